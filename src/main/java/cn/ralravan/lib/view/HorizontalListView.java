/*
 * Lays every adapter view side by side at full height and scrolls them by shifting their left
 * edges by mOffset. setAdapter registers mObserver, and each data change rebuilds all children
 * from the adapter without reusing views, then reapplies the checked index. Once a finger passes
 * the touch slop the view intercepts the gesture from its children and moves change mOffset within
 * the content width. An up without a drag checks the child under the finger and calls
 * performItemClick.
 */
package cn.ralravan.lib.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AdapterView;
import android.widget.ListAdapter;

/**
 * Shows every item of its adapter in one row that can be dragged sideways. A tap checks the item
 * (its view is selected) and reports it to the OnItemClickListener.
 */
public class HorizontalListView extends AdapterView<ListAdapter> {

    private ListAdapter mAdapter;
    /**
     * Starts at 0 and survives rebuilds, so after a data change the same position is selected
     * again.
     */
    private int mCheckedIndex;
    /**
     * Pixels the row is scrolled left; onLayout puts the first child's left edge at -mOffset.
     */
    private int mOffset;
    private float mDownX;
    private float mLastX;
    /**
     * Set once a gesture moves past mTouchSlop from mDownX; while set, moves scroll and the up is
     * not taken as a tap.
     */
    private boolean mDragging;
    private final int mTouchSlop;

    private final DataSetObserver mObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            rebuild();
        }

        @Override
        public void onInvalidated() {
            rebuild();
        }
    };

    public HorizontalListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    public ListAdapter getAdapter() {
        return mAdapter;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        if (mAdapter != null) {
            mAdapter.unregisterDataSetObserver(mObserver);
        }
        mAdapter = adapter;
        // The adapter must be non-null; the previous one is unregistered first so its changes no
        // longer trigger rebuilds.
        mAdapter.registerDataSetObserver(mObserver);
        rebuild();
    }

    @Override
    public View getSelectedView() {
        // getChildAt gives null for an index outside the children.
        return getChildAt(mCheckedIndex);
    }

    @Override
    public void setSelection(int position) {
        mCheckedIndex = position;
        for (int i = 0; i < getChildCount(); i++) {
            // Only the child at position ends up selected; a position outside the children leaves
            // every child unselected.
            getChildAt(i).setSelected(i == position);
        }
    }

    public int getCheckedIndex() {
        return mCheckedIndex;
    }

    private void rebuild() {
        removeAllViewsInLayout();
        for (int i = 0; i < mAdapter.getCount(); i++) {
            // Passing null as convertView makes every child a new view; addViewInLayout adds
            // without a layout pass per child, so requestLayout below lays them out once.
            View child = mAdapter.getView(i, null, this);
            LayoutParams params = child.getLayoutParams();
            addViewInLayout(child, i, params != null ? params : generateDefaultLayoutParams(), true);
        }
        // New children start unselected, so the checked index has to be applied again.
        setSelection(mCheckedIndex);
        requestLayout();
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int height = getMeasuredHeight();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int width = child.getLayoutParams().width;
            // A positive layout width is used exactly; zero or a negative constant such as
            // wrap_content lets the child measure its content width. Every child gets the view's
            // own measured height.
            child.measure(width > 0 ? MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY)
                            : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Children sit edge to edge from -mOffset: widths 100 and 120 with mOffset 50 span -50 to
        // 50 and 50 to 170.
        int x = -mOffset;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.layout(x, 0, x + child.getMeasuredWidth(), child.getMeasuredHeight());
            x += child.getMeasuredWidth();
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            // The down is recorded here because a child that handles it keeps it from
            // onTouchEvent.
            mDownX = mLastX = event.getX();
            mDragging = false;
        }
        // Children keep taps; the parent takes the gesture only when a move goes farther than the
        // slop from the down point, and onTouchEvent then gets the rest.
        return event.getActionMasked() == MotionEvent.ACTION_MOVE && Math.abs(event.getX() - mDownX) > mTouchSlop;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = mLastX = event.getX();
                mDragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // The |= keeps the flag set even if the finger comes back within the slop.
                mDragging |= Math.abs(event.getX() - mDownX) > mTouchSlop;
                if (mDragging) {
                    int width = 0;
                    for (int i = 0; i < getChildCount(); i++) {
                        width += getChildAt(i).getMeasuredWidth();
                    }
                    // The offset moves by the finger's travel since the last event, clamped to 0
                    // through content width minus view width; content 1000, view 400, offset 550
                    // and a 100 px swipe left give 650, clamped to 600.
                    mOffset = Math.max(0, Math.min(width - getWidth(), mOffset + Math.round(mLastX - event.getX())));
                    requestLayout();
                }
                mLastX = event.getX();
                break;
            case MotionEvent.ACTION_UP:
                // A drag ends the loop at once, so it never selects; a tap hits the child whose
                // shifted left and right bounds hold x.
                for (int i = 0; !mDragging && i < getChildCount(); i++) {
                    View child = getChildAt(i);
                    if (event.getX() >= child.getLeft() && event.getX() < child.getRight()) {
                        setSelection(i);
                        performItemClick(child, i, mAdapter.getItemId(i));
                    }
                }
                break;
        }
        // Returning true keeps this view receiving the rest of every gesture that reaches it.
        return true;
    }
}
