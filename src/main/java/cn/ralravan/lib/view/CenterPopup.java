/*
 * Shows a short text in a 200 by 100 dp popup centred over the activity's window, then hides it
 * again through a delayed handler message. The constructor casts the context to Activity to get
 * the decor view used as anchor. Calling showText again while the popup is visible changes the
 * text and restarts the one-second timer.
 */
package cn.ralravan.lib.view;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.ralravan.lib.utils.UIUtil;

import com.ralravan.lib.R;

public class CenterPopup extends PopupWindow{

	protected View anchor;
	private TextView mTextView;
	private Handler mHandler=new Handler(){

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			dismiss();
		}
		
	};

	public CenterPopup(Context context) {
		super(context);
		// The context must be an Activity, or this cast throws ClassCastException.
		anchor=((Activity)context).getWindow().getDecorView();
		setFocusable(false);
		setTouchable(true);
		setWidth(UIUtil.dp2px(context, 200));
		setHeight(UIUtil.dp2px(context, 100));
		setBackgroundDrawable(context.getResources().getDrawable(R.drawable.mask));
		setOutsideTouchable(false);
		mTextView=(TextView) View.inflate(context, R.layout.center_pop, null);
		setContentView(mTextView);
	}
	
	
	/**
	 * Shows the text in the middle of the window and hides it again after one second.
	 * @param msg
	 */
	public void showText(String msg)
	{
		mTextView.setText(msg);
		showAtLocation(anchor, Gravity.CENTER, 0, 0);
		// Dropping any pending message first restarts the countdown: a second call at 0.8 s keeps
		// the popup up until 1.8 s instead of 1 s.
		mHandler.removeMessages(0);
		mHandler.sendEmptyMessageDelayed(0, 1000);
	}
	
	
	
}
