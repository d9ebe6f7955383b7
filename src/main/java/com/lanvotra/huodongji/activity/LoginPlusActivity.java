/*
 * Logs a user in with an email address and password. onCreate sets up the title bar, titled for
 * email login, and the back button, reads the stored coordinates and the push registration id, and
 * hooks up the login button and a keyboard-hiding layout. onClick validates the trimmed fields,
 * hashes the password into passwordMd5 and calls AccountModel.login, and the handler from
 * loginResponseHandler reads that field back on success. A successful response saves the account,
 * hash, ids, phone and a loginType of 2 into shared preferences, then broadcasts the login and
 * opens MainActivity; errors become toasts.
 */
package com.lanvotra.huodongji.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.lanvotra.huodongji.Huodongji;
import com.lanvotra.huodongji.R;
import com.lanvotra.huodongji.model.AccountModel;
import com.lanvotra.huodongji.model.ConfigModel;
import com.lanvotra.huodongji.model.ProfileModel;
import com.lanvotra.huodongji.util.MD5;
import com.umeng.message.UmengRegistrar;

import org.apache.http.Header;
import org.apache.http.client.HttpClient;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginPlusActivity extends Activity implements View.OnClickListener {
	private Context mContext;

	private int type;

	private EditText inAccount, inPassword;

	private Button loginButton;

	private String nickname, avatar;

	private AccountModel accountModel;
	private ProfileModel profileModel;
	private ConfigModel configModel;

	private String openId;
	private int gender;
	private String birthday;

	private String passwordMd5;
	private String deviceToken;

	private String x_position;
	private String y_position;

	HttpClient httpClient = new DefaultHttpClient();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		setContentView(R.layout.activity_login_plus);
		// The back and title ids are resolved by name at run time through the SMS SDK resource
		// helper, not through R.id constants.
		int llBackId = cn.smssdk.framework.utils.R.getIdRes(mContext, "ll_back");
		View llBack = findViewById(llBackId);

		int tvTitleId = cn.smssdk.framework.utils.R.getIdRes(mContext, "tv_title");
		TextView tv = (TextView) findViewById(tvTitleId);
		// The title is set only when the name resolved to a positive id.
		if(tvTitleId > 0)
		{
			tv.setText("邮箱登录");
		}
		
		// Back closes this activity without setting a result.
		llBack.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View view)
			{
				finish();
			}
		});

		inAccount = (EditText) findViewById(R.id.activity_login_input_account);
		inPassword = (EditText) findViewById(R.id.activity_login_input_password);

		loginButton = (Button) findViewById(R.id.activity_login_btn_login);

		findViewById(R.id.activity_login_btn_login)
				.setOnClickListener(this);

		accountModel = new AccountModel();

		x_position = Huodongji.preferences.getString("longtitude", "100");
		y_position = Huodongji.preferences.getString("latitude", "20");

		// umeng deviceToken
		deviceToken = UmengRegistrar.getRegistrationId(mContext);
		// A null or empty registration id ends up as the fixed fallback token: null makes equals
		// throw into the catch, and empty matches the test.
		try {
			if (deviceToken.equals("") || TextUtils.isEmpty(deviceToken)) {
				deviceToken = "111111";
			}
		} catch (Exception e) {
			e.printStackTrace();
			deviceToken = "111111";
		}

		type = getIntent().getIntExtra("type", 0);

		// 点击空白处收起键盘
		RelativeLayout layout = (RelativeLayout) findViewById(R.id.activity_login_lay);
		layout.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				View focus = getCurrentFocus();
				if (focus != null) {
					inputMethodManager.hideSoftInputFromWindow(focus.getWindowToken(),
							InputMethodManager.HIDE_NOT_ALWAYS);
				}
			}
		});

	}


	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			onBackPressed();
			break;

		default:
			return super.onOptionsItemSelected(item);
		}
		return true;
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.activity_login_btn_login:
			// 取两个字符串的时候要先去空格再判断非空
			String accountStr = inAccount.getText().toString().trim();
			String passwordStr = inPassword.getText().toString().trim();

			// The case where both fields are empty is checked first and has its own message;
			// otherwise the first missing field is reported. A request is sent only when both
			// fields are non-empty after trimming.
			if (TextUtils.isEmpty(accountStr) && TextUtils.isEmpty(passwordStr)) {
				Toast.makeText(this, "邮箱和密码不能为空", Toast.LENGTH_LONG).show();
			} else if (TextUtils.isEmpty(accountStr)) {
				Toast.makeText(this, "请输入电子邮箱", Toast.LENGTH_LONG).show();
			} else if (TextUtils.isEmpty(passwordStr)) {
				Toast.makeText(this, "请输入密码", Toast.LENGTH_LONG).show();
			} else {
				// The trimmed account text is sent as the login name, and the hash stays in
				// passwordMd5 for the handler.
				passwordMd5 = MD5.getMD5(passwordStr);
				// type为设备，默认android为2
				accountModel.login(accountStr, passwordMd5,
						2, deviceToken, x_position, y_position,
						loginResponseHandler());
			}

			break;
		}
	}

	/**
	 * Uses the same status and returnCode mapping as the login screen's handler. A JSONException,
	 * including one from a missing bianquId, zone or phone in result, is only logged, and the
	 * commit below is then skipped.
	 */
	public AsyncHttpResponseHandler loginResponseHandler() {
		return new JsonHttpResponseHandler() {

			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				try {
					int status = response.getInt("status");
					if (status == 200) {
						// 登录成功之后将用户账号密码以及其他信息都存储下来
						// 先将用户id存储下来
						Huodongji.editor.putInt("userId", Integer
								.parseInt(response.getJSONObject("result")
										.getString("userId")));
						// 将登录用户账号存储下来
						Huodongji.editor.putString("username", inAccount
								.getText().toString().trim());
						// 将密码的md5存储下来
						Huodongji.editor.putString("passwordMd5", passwordMd5);
						// 将accountStatus存储到本地
						Huodongji.editor.putInt("accountStatus",
								Integer.parseInt(response
										.getJSONObject("result")
										.getString("accountStatus")));
						// 将bianquId存储下来
						Huodongji.editor.putInt("bianquId", response
								.getJSONObject("result").getInt("bianquId"));
						// 邮箱登录记为2
						Huodongji.editor.putInt("loginType", 2);

						// 存储区号与手机号
						Huodongji.editor.putInt("zone", response
								.getJSONObject("result").getInt("zone"));
						Huodongji.editor.putString("phone", response
								.getJSONObject("result").getString("phone"));

						// Committing before the broadcast means any receiver that reads
						// preferences sees the new session.
						Huodongji.editor.commit();
						sendBroadcast(new Intent("app.yueqi.action.LOGIN_SUCCESS_BROADCAST_MSG"));

						startActivity(new Intent(mContext, MainActivity.class));
						finish();
					} else if (status == 500) {
						int returnCode = response.getInt("returnCode");
						if (returnCode == 401) {
							Toast.makeText(mContext, "用户不存在",
									Toast.LENGTH_LONG).show();
						} else if (returnCode == 402) {
							Toast.makeText(mContext, "密码错误", Toast.LENGTH_LONG)
									.show();
						} else {
							Toast.makeText(mContext, "网络故障", Toast.LENGTH_LONG)
									.show();
						}
					} else {
						Toast.makeText(mContext, "未知错误", Toast.LENGTH_LONG).show();
					}
				}

				catch (JSONException e) {
					e.printStackTrace();
				}
			}

			// A failure that arrives with a JSON body shows the network-fault toast.
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONObject response) {
				Toast.makeText(mContext, "网络故障", Toast.LENGTH_LONG).show();
			}
		};
	}
}
