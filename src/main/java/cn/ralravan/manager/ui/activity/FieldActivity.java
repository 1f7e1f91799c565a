/*
 * Screen for one stadium, opened from StadiumActivity with stadium_id and stadium_name extras. It
 * hands the id to LoginUtils, uses the name as the title, and builds two tabs, booking and order
 * list, whose fragments get the same id and name as arguments. The options menu offers logout:
 * after confirmation it overwrites the stored user key and starts StadiumActivity for a result,
 * which makes that screen forward to login.
 */
package cn.ralravan.manager.ui.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTabHost;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TabHost;
import android.widget.TextView;

import cn.ralravan.manager.ui.fragment.FiledFragment;
import cn.ralravan.manager.ui.fragment.OrderFragment;
import cn.ralravan.manager.utils.LoginUtils;

import com.ralravan.manager.R;

public class FieldActivity extends BaseActivity
{
	private String mStadium;
	private String mStadiumId;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_filed);

		mStadium = getIntent().getStringExtra("stadium_name");
		mStadiumId = getIntent().getStringExtra("stadium_id");
		// Stored before the fragments are built; PeopleActivity takes stadium_id for its requests
		// from LoginUtils.getCurrentStadiumId rather than from its intent.
		LoginUtils.setCurrentStadiumId(this, mStadiumId);
		setTitle(mStadium);

		final FragmentTabHost tabHost = (FragmentTabHost)findViewById(R.id.pager);
		tabHost.setup(this, getSupportFragmentManager(), android.R.id.tabcontent);

		Bundle args = new Bundle();
		args.putString("stadium_id", mStadiumId);
		args.putString("stadium_name", mStadium);

		tabHost.addTab(tabHost.newTabSpec("预订场地").setIndicator(createTab("预订场地")), FiledFragment.class,
			args);

		tabHost.addTab(tabHost.newTabSpec("订单列表").setIndicator(createTab("订单列表")), OrderFragment.class,
			args);

		tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener()
		{
			@Override
			public void onTabChanged(String tabId)
			{
				// Marks the indicator view of the newly current tab as selected, so the tab_item
				// layout can draw its selected state.
				tabHost.getTabWidget().getChildAt(tabHost.getCurrentTab()).setSelected(true);
			}

		});

		// TextUtils.equals treats null as unequal to "0", so the up button is hidden both for any
		// other stored id and for a missing one; only an exact "0" keeps it.
		if (!TextUtils.equals("0", LoginUtils.getKeyStadiumId(this)))
		{
			getSupportActionBar().setDisplayHomeAsUpEnabled(false);
		}
	}

	

	private View createTab(String name)
	{
		TextView view = (TextView)View.inflate(this, R.layout.tab_item, null);
		view.setText(name);
		return view;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_filed, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		int id = item.getItemId();
		boolean processed;
		// 退出登录
		if (id == R.id.action_exit)
		{
			new AlertDialog.Builder(this).setMessage("是否要退出登录？")
				.setNegativeButton(R.string.cancel, null).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener()
				{

					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						logout();
					}
				}).show();
			processed = true;
		}
		else
		{
			processed = super.onOptionsItemSelected(item);
		}
		return processed;
	}

	private void logout()
	{
		LoginUtils.setUserKey(this, "");
		Intent intent = new Intent(this, StadiumActivity.class);
		// Using startActivityForResult makes getCallingActivity non-null in StadiumActivity, which
		// then finishes and opens the login screen instead of the stadium list.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivityForResult(intent, 1);
		finish();
		
	}
}
