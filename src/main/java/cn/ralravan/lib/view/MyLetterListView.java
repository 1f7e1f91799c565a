/*
 * Divides its height into equal bands, one per letter, draws each letter centred in its band, and
 * maps a touch's y to a band. The listener hears a letter only when the touched band differs from
 * mChoose, the last one reported, which an up or cancel resets so the next touch reports again.
 */
package cn.ralravan.lib.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A column of letters; touching or sliding over one reports it. The letters come from
 * setLetters or from android:entries in the layout.
 */
public class MyLetterListView extends View {

    public interface OnTouchingLetterChangedListener {
        void onTouchingLetterChanged(String s);
    }

    private String[] mLetters = new String[0];
    private OnTouchingLetterChangedListener mListener;
    private int mChoose = -1;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public MyLetterListView(Context context) {
        this(context, null);
    }

    public MyLetterListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // entries is read once here; a later setLetters replaces them.
        TypedArray a = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.entries});
        CharSequence[] entries = a.getTextArray(0);
        a.recycle();
        if (entries != null) {
            mLetters = new String[entries.length];
            for (int i = 0; i < entries.length; i++) {
                mLetters[i] = entries[i].toString();
            }
        }
        mPaint.setColor(Color.DKGRAY);
        mPaint.setTextAlign(Paint.Align.CENTER);
        // 12 sp: scaledDensity applies the user's font scale as well as the screen density.
        mPaint.setTextSize(12 * context.getResources().getDisplayMetrics().scaledDensity);
    }

    public void setLetters(String[] letters) {
        mLetters = letters;
        invalidate();
    }

    public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener listener) {
        mListener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mLetters.length == 0) {
            return;
        }
        float height = (float) getHeight() / mLetters.length;
        for (int i = 0; i < mLetters.length; i++) {
            // The baseline sits a third of the text size below the band's centre; with height 280
            // and 28 letters each band is 10 px, so letter 2 centres at 25.
            canvas.drawText(mLetters[i], getWidth() / 2f, height * i + height / 2 + mPaint.getTextSize() / 3, mPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            mChoose = -1;
            return true;
        }
        // Without letters, or before layout gives a height, there is no band to pick and no
        // division by zero.
        if (mLetters.length == 0 || getHeight() == 0) {
            return true;
        }
        // On a 280 px view with 28 letters, y 215 gives 215 / 280 * 28 = 21.5, band 21; the clamp
        // maps touches above or below the view to the first or last letter.
        int index = (int) (event.getY() / getHeight() * mLetters.length);
        index = Math.max(0, Math.min(mLetters.length - 1, index));
        if (index != mChoose) {
            mChoose = index;
            if (mListener != null) {
                mListener.onTouchingLetterChanged(mLetters[index]);
            }
        }
        return true;
    }
}
