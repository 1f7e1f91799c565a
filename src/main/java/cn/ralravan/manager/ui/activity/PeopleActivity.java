/*
 * Picks the person a booking is for and returns it to the caller as a "people" extra with
 * RESULT_OK. It loads the current stadium's members into a filterable list with an A–Z side index
 * and filters that list as a mobile number is typed. An exactly 11-character entry reveals an Add
 * button, which leads to a nickname dialog and an ADD_MEMBER request. A letter overlay is attached
 * to the window in onResume, removed in onPause, and shown briefly while the index is touched.
 */
package cn.ralravan.manager.ui.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cn.ralravan.lib.utils.UIUtil;
import cn.ralravan.lib.view.MyLetterListView;
import cn.ralravan.manager.net.IRequestCallback;
import cn.ralravan.manager.net.TaskMethod;
import cn.ralravan.manager.net.model.People;
import cn.ralravan.manager.ui.adapter.ItemPeopleAdapter;
import cn.ralravan.manager.utils.LoginUtils;
import cn.ralravan.manager.utils.ModelUtils;

import com.ralravan.manager.R;

import java.util.HashMap;

/** 输入预定人界面 **/
public class PeopleActivity extends BaseActivity implements IRequestCallback, View.OnClickListener,
		AdapterView.OnItemClickListener
{

	/* 排序的右侧字母 **/
	private MyLetterListView			mLetterListView;
	
	private ListView                mLsvPeople;
	private TextView				mOverlay;
	private OverlayThread			mOverlayThread;
	private Handler					mHandler;
	private EditText                mEdtMobile;
	private Button                  mbtnAdd;
	private String                  mNickname;
	private ItemPeopleAdapter        mPeopleAdapter;
	

	/**
	 * Side-bar letters: entry 0 jumps to the top of the list, and every other entry is looked up
	 * by its first character among the adapter's groups.
	 */
	private final String[]	mWordsArr	= { "↑", "#", "A", "B", "C", "D", "E", "F", "G", "H", "I", "J",
			"K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z" };

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_people);

		
		mLsvPeople = (ListView)findViewById(R.id.friend_list_view);
        mbtnAdd = (Button)findViewById(R.id.btn_add);
        mLsvPeople.setOnItemClickListener(this);

	

		mPeopleAdapter = new ItemPeopleAdapter(this);
		mLsvPeople.setAdapter(mPeopleAdapter);
		

		mHandler = new Handler();
		mOverlayThread = new OverlayThread();
        mEdtMobile = (EditText)findViewById(R.id.edt_mobile);
        // The watcher calls showLetterIndex, which uses mLetterListView, so initRightAZ must keep
        // running in onCreate before any edit can reach this code.
        mEdtMobile.addTextChangedListener(new TextWatcher()
       	 {

       		@Override
       		public void beforeTextChanged(CharSequence s, int start, int count, int after)
       		{
       		}

       		@Override
       		public void onTextChanged(CharSequence s, int start, int before, int count)
       		{

       		}

       		@Override
       		public void afterTextChanged(Editable s)
       		{
       			String inputStr = s.toString();
       			inputStr = inputStr.trim();
       			// Only exactly 11 characters after trimming show the Add button; 10 or 12 hide it,
       			// and INVISIBLE keeps its space so the row does not shift.
       			if(inputStr.length()==11)
       			{
       			mbtnAdd.setVisibility(View.VISIBLE);
				}
       			else
       			{
       			
       				mbtnAdd.setVisibility(View.INVISIBLE);
       				}
       			
       			filterPeople(inputStr);

       		}
       	});
        

		initRightAZ();
		request();
	}

  
	
    private void filterPeople(String inputStr)
   	{
   		mPeopleAdapter.getFilter().filter(inputStr);
   		// The letter index shows only while the box is empty and is hidden while a filter is
   		// active.
   		showLetterIndex(TextUtils.isEmpty(inputStr));
       }
    
	private void showLetterIndex(boolean visible)
	{
		if (visible)
		{
			mLetterListView.setVisibility(View.VISIBLE);
			
			
		}
		else
		{
			mLetterListView.setVisibility(View.GONE);
		
		}

	}


	private void request()
	{
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("stadium_id", LoginUtils.getCurrentStadiumId(this));
		TaskMethod.MEMBER_LIST.newRequest(params, this, this).execute();
	}

	/**
	 * 字母选择浮层的显示
	 */
	@Override
	protected void onResume()
	{
		super.onResume();
		// The overlay is its own window that is neither focusable nor touchable, so it floats over
		// the list without taking input; mOverlay already exists because initRightAZ runs in
		// onCreate.
		WindowManager.LayoutParams lp = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.TYPE_APPLICATION,
				WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
				PixelFormat.TRANSLUCENT);

		WindowManager windowManager = (WindowManager)getSystemService(Context.WINDOW_SERVICE);
		windowManager.addView(mOverlay, lp);
	}

	/** 字母选择浮层的移除 **/
	@Override
	public void onPause()
	{
		super.onPause();
		WindowManager windowManager = (WindowManager)getSystemService(Context.WINDOW_SERVICE);
		// Pairs with the add in onResume; WindowManager rejects adding a view that is still
		// attached, so the two calls must stay balanced.
		windowManager.removeView(mOverlay);
	}

	/**
	 * 初始化字母数据
	 */
	private void initRightAZ()
	{
		mLetterListView = (MyLetterListView)findViewById(R.id.index_view);
		mLetterListView.setLetters(mWordsArr);
		mLetterListView.setOnTouchingLetterChangedListener(new LetterListViewListener());
		// Inflated with no parent because it is added straight to the window in onResume; it stays
		// invisible until a letter is touched.
		mOverlay = (TextView)LayoutInflater.from(this).inflate(R.layout.overlay, null);
		mOverlay.setVisibility(View.INVISIBLE);
	}

	/**
	 * 字母列表点击事件
	 */
	private class LetterListViewListener implements MyLetterListView.OnTouchingLetterChangedListener
	{
		@Override
		public void onTouchingLetterChanged(final String s)
		{
			// Touching "↑" selects row 0 and leaves the overlay alone; touching "C" asks the
			// adapter for the group starting with 'C', and a negative position (no such group)
			// does nothing.
			if (s.equals(mWordsArr[0]))
			{
				
					mLsvPeople.setSelection(0); // 滑到 "↑" 选择最顶层
				
			}
			else
			{
				int position = mPeopleAdapter.getGroupPosition(s.charAt(0));
				if (position >= 0)
				{
					// Header rows come before adapter rows in the ListView, so the adapter
					// position is shifted by the header count.
					mLsvPeople.setSelection(mLsvPeople.getHeaderViewsCount() + position);
					mOverlay.setText(s);
					mOverlay.setVisibility(View.VISIBLE);
					// Removing the pending hide restarts the 1500 ms timer: touching B and then D
					// half a second later hides the overlay 1.5 s after D, not after B.
					mHandler.removeCallbacks(mOverlayThread);
					mHandler.postDelayed(mOverlayThread, 1500);
				}
			}
		}

		
	}

	/**
	 * 隐藏字母提示框
	 */
	private class OverlayThread implements Runnable
	{

		@Override
		public void run()
		{
			// Posted through mHandler, which was created in onCreate on the main thread, so it can
			// change the view here.
			mOverlay.setVisibility(View.GONE);
		}
	}

	@Override
	public void onPreExe(TaskMethod method)
	{

	}

	@Override
	public void onSuccess(TaskMethod method, Object result, String message)
	{
		switch (method)
		{
			case MEMBER_LIST:
				// Clearing first means a repeated MEMBER_LIST reply replaces the list instead of
				// adding to it.
				mPeopleAdapter.clear();
				mPeopleAdapter.addAll(ModelUtils.getModelListFromResponse(result, People.class));
				break;
			case ADD_MEMBER:
				// The result is built from the nickname saved in showInput and the current mobile
				// text, not from the reply; PreOrderActivity reads this "people" extra in
				// onActivityResult.
				People people = new People();
				Intent intent = new Intent();
				people.setNickname(mNickname);
				people.setMobile(mEdtMobile.getText().toString());
				intent.putExtra("people", people);
				setResult(RESULT_OK, intent);
				finish();
				break;
		}
	}



	@Override
	public boolean onError(TaskMethod method, int errorCode, String errorMessage)
	{
		return false;
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.btn_add:
				// If the adapter has any rows, the user must confirm before the nickname prompt
				// opens; with none, the prompt opens directly.
				if (mPeopleAdapter.getCount() > 0)
				{
					new AlertDialog.Builder(this).setMessage(String.format("%s已存在，是否覆盖？", mEdtMobile.getText()))
							.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener()
							{
								@Override
								public void onClick(DialogInterface dialog, int which)
								{
									showInput();
								}
							}).setNegativeButton(R.string.no, null).show();
				}
				else
				{
					showInput();
				}

				break;
		}
	}

	private void showInput()
	{
		final EditText e = new EditText(this);
		int padding = UIUtil.dp2px(this, 10);
		e.setPadding(padding, padding, padding, padding);
		e.setBackgroundResource(R.drawable.input_bg);
		new AlertDialog.Builder(this).setView(e).setTitle("输入预订人昵称").setPositiveButton(R.string.ok, new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				// An empty nickname opens showInputError, whose OK reopens this dialog, so the
				// loop ends only with a non-empty name or Cancel.
				if (TextUtils.isEmpty(e.getText()))
				{
					showInputError();
				}
				else
				{
					// Kept in a field because the ADD_MEMBER success handler needs it after the
					// request returns.
					mNickname = e.getText().toString();
					HashMap<String, String> params = new HashMap<String, String>();
					params.put("mobile", mEdtMobile.getText().toString());
					params.put("nickname", mNickname);
					params.put("stadium_id", LoginUtils.getCurrentStadiumId(PeopleActivity.this));
					TaskMethod.ADD_MEMBER.newRequest(params, PeopleActivity.this, PeopleActivity.this)
							.execute();
				}
			}
		}).setNegativeButton(R.string.cancel, null).show();
	}

					private void showInputError()
					{
						new AlertDialog.Builder(this).setMessage("必须录入预订人")
								.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener()
								{
									@Override
									public void onClick(DialogInterface dialog, int which)
									{
										showInput();
									}
								}).show();
					}

					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id)
					{
						People people = mPeopleAdapter.getItem(position);
						Intent intent = new Intent();
						intent.putExtra("people", people);
						setResult(RESULT_OK, intent);
						finish();
					
					}

				}
