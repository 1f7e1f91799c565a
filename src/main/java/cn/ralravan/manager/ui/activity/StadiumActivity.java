/*
 * List of stadiums: it loads STADIUM_LIST into an adapter and opens FieldActivity with the tapped
 * stadium's id and name. When it was started for a result, as FieldActivity's logout does, it
 * finishes at once and opens the login screen instead.
 */
package cn.ralravan.manager.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.ralravan.lib.view.IPageListener;
import cn.ralravan.lib.view.PageListLoader;
import cn.ralravan.manager.net.IRequestCallback;
import cn.ralravan.manager.net.TaskMethod;
import cn.ralravan.manager.net.model.Stadium;
import cn.ralravan.manager.ui.ActivityTrans;
import cn.ralravan.manager.ui.adapter.ItemFiledAdapter;
import cn.ralravan.manager.utils.ModelUtils;

import java.util.HashMap;

/** 选择场地的界面 **/
public class StadiumActivity extends BaseActivity implements IPageListener, IRequestCallback, AdapterView.OnItemClickListener {

	private ListView mListView;
	private ItemFiledAdapter mArrayAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// getCallingActivity is non-null only for startActivityForResult launches, which separates
		// the logout path from a normal launch.
		if (getCallingActivity() != null) {
			finish();
			startActivityByClass(ActivityLoginActivity.class);
		} else {
			getSupportActionBar().setDisplayHomeAsUpEnabled(false);
			mListView = new ListView(this);
			setContentView(mListView);
			mArrayAdapter = new ItemFiledAdapter(this);
			mListView.setAdapter(mArrayAdapter);
			mListView.setOnItemClickListener(this);
			request(0);
		}
	}

	private void request(int start) {
		HashMap<String, String> params = new HashMap<String, String>();
		TaskMethod.STADIUM_LIST.newRequest(params, this, this).execute();

	}

	@Override
	public void onRefresh(PageListLoader listLoader) {
	}

	@Override
	public void onLoading(PageListLoader listLoader) {
	}

	@Override
	public void onPreExe(TaskMethod method) {
	}

	@Override
	public void onSuccess(TaskMethod method, Object result, String message) {
		// Rows are appended, not replaced, so each successful reply adds to what is already shown.
		mArrayAdapter.addAll(ModelUtils.getModelListFromResponse(result, Stadium.class));
	}

	@Override
	public boolean onError(TaskMethod method, int errorCode, String errorMessage) {
		return false;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Stadium stadium = mArrayAdapter.getItem(position);
		Bundle bundle = new Bundle();
		// These keys match the extras that FieldActivity.onCreate reads.
		bundle.putString("stadium_id", stadium.getId());
		bundle.putString("stadium_name", stadium.getName());
		ActivityTrans.startActivity(StadiumActivity.this, FieldActivity.class, 0, bundle);
	}

}
