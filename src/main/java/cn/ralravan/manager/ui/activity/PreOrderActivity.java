/*
 * Booking confirmation screen: it shows the stadium, slot text and price from extras built by
 * createBundle and lets the user pick the booker through PeopleActivity. It switches to the member
 * price when the booker is a member. Submitting sends the period id, date, mobile and nickname as
 * a SUBMIT request, and on success it sets RESULT_OK and shows the server message.
 */
package cn.ralravan.manager.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import cn.ralravan.manager.net.IRequestCallback;
import cn.ralravan.manager.net.TaskMethod;
import cn.ralravan.manager.net.model.People;
import cn.ralravan.manager.net.model.StadiumFiledTable;
import cn.ralravan.manager.net.model.StadiumFiledTableTimes;
import cn.ralravan.manager.ui.ActivityTrans;

import com.ralravan.manager.R;

import java.util.HashMap;

/** 预订的界面 **/
public class PreOrderActivity extends BaseActivity implements View.OnClickListener, IRequestCallback {
	private TextView txtName;
	private TextView txtStadium;
	private TextView txtLabel;
	private TextView txtMobile;
	private TextView txtTotal;

	private People mPeople;

	private String mDate;// 预定日期
	private String mPeriodId; // 场地时间表ID
	private String mPrice;// 球场默认价格
	private String mMemberPrice;// 会员价格

	/**
	 * The keys written here are the ones onCreate reads, so renaming one side breaks the other;
	 * the order line is the time text, a newline, then table name, field and people separated by
	 * spaces.
	 */
	public static Bundle createBundle(String stadium, String date, String timeDesc, StadiumFiledTable filedTable,
			StadiumFiledTableTimes time) {
		Bundle bundle = new Bundle();
		bundle.putString("stadium_name", stadium);
		bundle.putString("order", String.format("%s \n%s %s %s", timeDesc, filedTable.getName(),
				filedTable.getField(), filedTable.getPeople()));
		bundle.putString("order_date", date);
		bundle.putString("price", time.getPrice());
		bundle.putString("m_price", time.getMember_price());
		bundle.putString("id", time.getId());
		return bundle;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_preorder);

		txtName = (TextView) findViewById(R.id.txt_name);
		txtStadium = (TextView) findViewById(R.id.txt_stadium);
		txtMobile = (TextView) findViewById(R.id.txt_mobile);
		txtTotal = (TextView) findViewById(R.id.txt_total);
		txtLabel = (TextView) findViewById(R.id.label_price);

		// 缓存值
		mPeriodId = getIntent().getStringExtra("id");
		mDate = getIntent().getStringExtra("order_date");
		txtName.setText(getIntent().getStringExtra("stadium_name"));
		txtStadium.setText(getIntent().getStringExtra("order"));
		mMemberPrice = getIntent().getStringExtra("m_price");
		mPrice = getIntent().getStringExtra("price");
		txtTotal.setText(mPrice);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.ll_mobile:
			ActivityTrans.startActivity(this, PeopleActivity.class, 1);
			break;
		case R.id.btn_submit: {
			// In this class txtMobile is filled only in onActivityResult, together with mPeople,
			// so a non-empty field means mPeople is set before its getters are used.
			if (TextUtils.isEmpty(txtMobile.getText())) {
				showError("必须录入预订人");
			} else {
				HashMap<String, String> params = new HashMap<String, String>();
				params.put("period_id", mPeriodId);
				params.put("order_date", mDate);
				params.put("mobile", mPeople.getMobile());
				params.put("nickname", mPeople.getNickname());
				TaskMethod.SUBMIT.newRequest(params, this, this).execute();
			}
		}
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (resultCode == RESULT_OK) {
			// Any RESULT_OK is treated as a picked person whatever the requestCode, and data must
			// carry the "people" extra that PeopleActivity sets.
			mPeople = (People) data.getSerializableExtra("people");
			txtMobile.setText(mPeople.getMobile() + " " + mPeople.getNickname());
			// 显示价格
			if (mPeople.getIs_member() == 1) {
				txtTotal.setText(TextUtils.isEmpty(mMemberPrice) ? mPrice : mMemberPrice);
				txtLabel.setText(TextUtils.isEmpty(mMemberPrice) ? "总价:" : "会员价:");
			} else {
				txtTotal.setText(mPrice);
				txtLabel.setText("总价:");
			}
		}

	}

	@Override
	public void onPreExe(TaskMethod method) {

	}

	@Override
	public void onSuccess(TaskMethod method, Object result, String message) {
		switch (method) {
		case SUBMIT:
			setResult(RESULT_OK);
			showSuccess(message);
			break;
		}
	}

	@Override
	public boolean onError(TaskMethod method, int errorCode, String errorMessage) {
		return false;
	}
}
