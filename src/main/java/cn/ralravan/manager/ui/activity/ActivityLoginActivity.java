/*
 * Login screen: it reads and trims the mobile and password fields, rejects blank input with a
 * toast, and sends a LOGIN request. On success it stores the parsed LoginStatus and moves to the
 * main screen. Building the screen also posts a Logout event on the default EventBus, so
 * subscribers hear it every time this screen is created, including when FieldActivity's logout
 * path leads here through StadiumActivity.
 */
package cn.ralravan.manager.ui.activity;

import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import cn.ralravan.manager.net.IRequestCallback;
import cn.ralravan.manager.net.TaskMethod;
import cn.ralravan.manager.net.model.Logout;
import cn.ralravan.manager.net.model.login.LoginStatus;
import cn.ralravan.manager.utils.LoginUtils;
import cn.ralravan.manager.utils.ModelUtils;

import com.anzewei.commonlibs.utils.UpdateUtils;
import com.ralravan.manager.R;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.Map;

public class ActivityLoginActivity extends BaseActivity implements View.OnClickListener, IRequestCallback
{

	private TextView txtUser;
	private TextView txtPwd;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		txtUser = (TextView)findViewById(R.id.txt_user);
		txtPwd = (TextView)findViewById(R.id.txt_pwd);
		findViewById(R.id.btn_login).setOnClickListener(this);
		getSupportActionBar().setDisplayHomeAsUpEnabled(false);
		// Posted on every creation, including when the system recreates the activity, not only
		// when the user logs out.
		EventBus.getDefault().post(new Logout());
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.btn_login:
				doLogin();
				break;
		}
	}

	protected void doLogin()
	{
		String userNameStr = txtUser.getText().toString().trim();
		String passwordStr = txtPwd.getText().toString().trim();

		if (checkInput(userNameStr, passwordStr))
		{
			login(userNameStr, passwordStr);
		}
	}

	/**
	 * The user name is checked first, so with both fields blank only the user-name toast appears;
	 * the result is true only when both trimmed values are non-empty.
	 */
	public boolean checkInput(String strUserName, String strPassword)
	{
		boolean pass = false;
		if (TextUtils.isEmpty(strUserName))
		{
			Toast.makeText(this, R.string.user_name_empty, Toast.LENGTH_SHORT).show();
		}
		else if (TextUtils.isEmpty(strPassword))
		{
			Toast.makeText(this, R.string.password_empty, Toast.LENGTH_SHORT).show();
		}
		else
		{
			pass = true;
		}

		return pass;
	}

	private void login(String userNameStr, String passwordStr)
	{
		Map<String, String> params = new HashMap<String, String>();
		params.put("mobile", userNameStr);
		params.put("password", passwordStr);
		params.put("uuid", Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID));
		params.put("version_name", UpdateUtils.getVersionName(this));
		// This activity is passed as both context and callback, so the reply comes back through
		// onSuccess or onError below.
		TaskMethod.LOGIN.newRequest(params, this, this).execute();
	}

	@Override
	public void onPreExe(TaskMethod method)
	{
	}

	@Override
	public void onSuccess(TaskMethod method, Object result, String message)
	{
		LoginStatus status = ModelUtils.getModelFromResponse(result, LoginStatus.class);
		LoginUtils.saveUserInfo(status, this);
		// finish is called before gotoMain, so this screen is already closing when the main screen
		// is started.
		finish();
		gotoMain();
	}

	@Override
	public boolean onError(TaskMethod method, int errorCode, String errorMessage)
	{
		return false;
	}
}
