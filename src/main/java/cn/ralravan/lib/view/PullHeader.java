/*
 * Pull-to-load header that PageListLoader drives through the LoaderDecor calls. setState moves
 * between three states by swapping the arrow and the progress bar, rotating the arrow, and
 * choosing the hint text. dispatchDraw paints that text on the canvas after the children, using a
 * paint sized from the hint TextView, so the TextView does not show it itself. initView finds the
 * children and builds the animations, so setState and dispatchDraw rely on it having run outside
 * edit mode.
 */
package cn.ralravan.lib.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.drawable.Drawable;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralravan.lib.R;

public class PullHeader extends RelativeLayout implements PageListLoader.LoaderDecor 
{

	private String mstrTitle;
	
	private final int ROTATE_ANIM_DURATION = 180;
	// 0 = normal, 1 = ready to load, 2 = loading
	private int mState=0;
	
	private TextView mHintTextView;
	private ImageView mArrowImageView;
	private ProgressBar mProgressBar;
	private Animation mRotateUpAnim;
	private Animation mRotateDownAnim;
	
	/**
	 * Paints mstrTitle in dispatchDraw and is centre-aligned, so the x coordinate given to
	 * drawText is the text's midpoint.
	 */
	private TextPaint mPaint=new TextPaint();
	
	private int mScrollY;
	
	public PullHeader(Context context) {
		this(context, null);
	}

	public PullHeader(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public PullHeader(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context, attrs, defStyle);
	}
	
	private void initView(Context context,AttributeSet attrs, int defStyle)
	{
		inflate(context, R.layout.pinterset_header, this);
		// In the layout editor only the layout is inflated; the attribute lookup, child lookups
		// and paint setup are skipped, and dispatchDraw checks the same flag.
		if (isInEditMode()) 
		{
			return;
		}
		float density = context.getResources().getDisplayMetrics().density;
		// 15dp in pixels, rounded to nearest; at density 2 this gives (int)(30+0.5) = 30 px.
		int padding=(int) (15f*density+0.5f);
		setPadding(0, padding, 0, padding); 
		
		//拡展属性获取
		int attsRes[] = new int[] { R.attr.pullDrawable};
		// pullDrawable comes from the view's attributes, then the defStyle, then
		// R.style.pull_style; the TypedArray is recycled once it has been read.
		TypedArray typedAttrs = context.obtainStyledAttributes(attrs, attsRes, defStyle, R.style.pull_style);
		Drawable pullDrawable = typedAttrs.getDrawable(0);
		typedAttrs.recycle();
		mstrTitle=getResources().getString(R.string.pinter_pull_load);
		mArrowImageView = (ImageView)findViewById(R.id.pinterest_arrow);
		mHintTextView = (TextView)findViewById(R.id.pinterest_hint);
		mProgressBar = (ProgressBar)findViewById(R.id.pinterest_progressbar);
		mArrowImageView.setImageDrawable(pullDrawable);
		
		mPaint.setTextSize(mHintTextView.getTextSize());
		mPaint.setColor(Color.BLACK);
		mPaint.setTextAlign(Align.CENTER);
		mPaint.setAntiAlias(true);
		

		// Turns the arrow 180 degrees about its centre; setFillAfter keeps it flipped after the
		// 180 ms run, and the down animation reverses it.
		mRotateUpAnim = new RotateAnimation(0.0f, -180.0f
				, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		mRotateUpAnim.setDuration(ROTATE_ANIM_DURATION);
		mRotateUpAnim.setFillAfter(true);
		mRotateDownAnim = new RotateAnimation(-180.0f, 0.0f
				, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		mRotateDownAnim.setDuration(ROTATE_ANIM_DURATION);
		mRotateDownAnim.setFillAfter(true);
	}

	@Override
	public void scrollRate(int y) 
	{
	}

	@Override
	public void setState(int state) 
	{
		// Repeated calls with the same state during a drag return here, so they do not restart the
		// animation.
		if (state == mState)
		{
			return;
		}
		// Only state 2 shows the progress bar; any other value, including unknown ones, shows the
		// arrow.
		if(state==2)
		{
			mArrowImageView.clearAnimation();
			mArrowImageView.setVisibility(View.GONE);
			mProgressBar.setVisibility(View.VISIBLE);
		}
		else
		{
			mArrowImageView.setVisibility(View.VISIBLE);
			mProgressBar.setVisibility(View.GONE);
		}
		
		switch(state){
		case 0:
		{
			// Coming back from ready plays the reverse rotation; coming back from loading only
			// drops any leftover rotation.
			if (mState == 1)
			{
				mArrowImageView.startAnimation(mRotateDownAnim);
			} 
			else if(mState==2)
			{
				mArrowImageView.clearAnimation();
			}
			mstrTitle=getResources().getString(R.string.pinter_pull_load);
			break;
		}
		case 1:
		{
			if(mState!=1)
			{
				mArrowImageView.clearAnimation();
				mArrowImageView.startAnimation(mRotateUpAnim);
				mstrTitle=getResources().getString(R.string.pinter_pull_ready);
			}
			break;
		}
		case 2:
		{
			mstrTitle=getResources().getString(R.string.pinter_loading);
			break;
		}
		}
		// A value other than 0, 1 or 2 is still stored but leaves the title unchanged.
		mState = state;
	}
	
	@Override
	protected void dispatchDraw(Canvas canvas) 
	{
		super.dispatchDraw(canvas);
		if (!isInEditMode()) 
		{
			Paint.FontMetrics fm = mPaint.getFontMetrics();
			float fontHeight = fm.bottom - fm.top;
			// Baseline that centres the font box vertically: with height 100, bottom 4 and top
			// -16, it gives 100 - 40 - 4 = 56, so the box spans 40 to 60.
			float titleY=getHeight() - (getHeight() - fontHeight) /2 - fm.bottom;
			// The midpoint sits right of centre by the arrow's measured width.
			canvas.drawText(mstrTitle, getWidth() / 2+ mArrowImageView.getMeasuredWidth(), titleY, mPaint);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
	}
}
