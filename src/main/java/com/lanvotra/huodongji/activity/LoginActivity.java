/*
 * Signs a returning user back in. onCreate fills the account field from the identity saved by the
 * last login and locks that field, reads the stored coordinates and the push registration id, and
 * wires the forgot-password link and a layout tap that hides the keyboard. The login button's
 * onClick checks the fields, hashes the password into passwordMd5, and sends either a phone login
 * or an account login through AccountModel, choosing by the stored loginType. The handler from
 * loginResponseHandler reads that same passwordMd5 field back, saves the session into shared
 * preferences and opens MainActivity, or shows a toast for the error code.
 */
package com.lanvotra.huodongji.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.smssdk.EventHandler;
import cn.smssdk.gui.LoginPage;
import cn.smssdk.gui.RegisterPage;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.lanvotra.huodongji.Huodongji;
import com.lanvotra.huodongji.R;
import com.lanvotra.huodongji.model.AccountModel;
import com.lanvotra.huodongji.util.MD5;
import com.umeng.message.UmengRegistrar;

import java.util.HashMap;

import org.apache.http.Header;
import org.apache.http.client.HttpClient;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends Activity implements View.OnClickListener
{
	/**
	 * Set to this activity in onCreate so that anonymous listeners and the response handler can
	 * pass it as a Context.
	 */
	private Context mContext;

	private EditText inAccount, inPassword;

	private Button loginButton;
	private ImageView avatarView;

	private AccountModel accountModel;

	/**
	 * Written in onClick before each request and read back by the response handler on success, so
	 * it holds the hash of the most recently submitted password.
	 */
	private String passwordMd5;
	/**
	 * Push registration id passed to both the phone login call and the account login call; it
	 * falls back to a fixed token when unavailable.
	 */
	private String deviceToken;

	/**
	 * Longitude and latitude as strings from preferences, defaulting to "100" and "20" when
	 * nothing is stored; both are sent with the login request.
	 */
	private String x_position;
	private String y_position;

	HttpClient httpClient = new DefaultHttpClient();

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		mContext = this;
		setContentView(R.layout.activity_login);

		getActionBar().setHomeButtonEnabled(true);
		getActionBar().setDisplayHomeAsUpEnabled(false);

		accountModel = new AccountModel();

		x_position = Huodongji.preferences.getString("longtitude", "100");
		y_position = Huodongji.preferences.getString("latitude", "20");

		//umeng deviceToken
		deviceToken = UmengRegistrar.getRegistrationId(this);
		// An empty id gets the fixed fallback. A null id makes equals throw, and the catch turns
		// that into the same fallback, so deviceToken is never null or empty after this block.
		try
				{
					if ( deviceToken.equals("") ||
							 TextUtils.isEmpty(deviceToken) )
						{
							deviceToken = "111111";
						}
				}
		catch ( Exception e )
				{
					e.printStackTrace();
					deviceToken = "111111";
				}

		inAccount = (EditText) findViewById(R.id.activity_login_input_account);
		inPassword = (EditText) findViewById(R.id.activity_login_input_password);

		loginButton = (Button) findViewById(R.id.activity_login_btn_login);

		avatarView = (ImageView) findViewById(R.id.activity_login_avatar);

		findViewById(R.id.activity_login_btn_login).setOnClickListener(this);

		String avatarPath = Huodongji.preferences.getString("myAvatarUrl", "");
		// Only a non-empty stored avatar URL is loaded; with the "" default the image view stays
		// as inflated.
		if ( (avatarPath != null) && (!avatarPath.contentEquals("")) )
			ImageLoader.getInstance().displayImage(avatarPath, avatarView, Huodongji.options);


		// 上次的登录方式，1为手机号登录
		int loginType = Huodongji.preferences.getInt("loginType", 0);
		// A loginType of 1 shows the saved phone, and any other value, including the default 0,
		// shows the saved username. Both branches make the field non-focusable, so the user can't
		// focus it to type a different account.
		if ( loginType == 1 )
			{
				inAccount.setText(Huodongji.preferences.getString("phone", ""));
				inAccount.setFocusable(false);
			}
		else
			{
				inAccount.setText(Huodongji.preferences.getString("username", ""));
				inAccount.setFocusable(false);
			}

		//忘记密码点击事件
		TextView tv = (TextView) findViewById(R.id.notice_change_account);
		String forgotText = "忘记密码？";
		// The span covers the whole text, from 0 to its length, so a tap anywhere on it opens a
		// RegisterPage with pageType 2. The LinkMovementMethod set below is what lets the
		// ClickableSpan receive taps.
		SpannableString forgotSpan = new SpannableString(forgotText);
		forgotSpan.setSpan(new ClickableSpan(){

			@Override
			public void onClick(View widget)
			{
				RegisterPage registerPage = new RegisterPage();
				registerPage.pageType = 2;
				registerPage.setRegisterCallback(new EventHandler(){

					public void afterEvent(int event, int result, Object data)
					{
						// 解析注册结果
						if ( result == -1 )
							{
								@SuppressWarnings("unchecked")
								HashMap<String, Object> phoneMap = (HashMap<String, Object>) data;
								String country = (String) phoneMap.get("country");
								String phone = (String) phoneMap.get("phone");
							}
					}
				});
				registerPage.show(mContext);
			}
		}, 0, forgotText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		tv.setText(forgotSpan);
		tv.setMovementMethod(LinkMovementMethod.getInstance());


		RelativeLayout layout = (RelativeLayout) findViewById(R.id.activity_login_lay);
		// Tapping empty layout space hides the soft keyboard. getCurrentFocus returns null when no
		// view has focus, hence the check.
		layout.setOnClickListener(new View.OnClickListener() {


			public void onClick(View v)
			{
				InputMethodManager inputMethodManager = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
				View focus = getCurrentFocus();
				if ( focus != null )
					inputMethodManager.hideSoftInputFromWindow(focus.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			}
		});
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.change_account, menu);
		return true;
	}

	/**
	 * Home acts like Back, action_next_step opens a LoginPage with pageType 2, and every other
	 * item goes to the superclass. The handled cases return true to mark the event as consumed.
	 */
	public boolean onOptionsItemSelected(MenuItem item)
	{
		switch ( item.getItemId() )
		{
		case android.R.id.home:
			onBackPressed();
			break;

		case R.id.action_next_step:

			LoginPage loginPage = new LoginPage();
			loginPage.pageType = 2;
			loginPage.setRegisterCallback(new EventHandler(){

				public void afterEvent(int event, int result, Object data)
				{
					// 解析注册结果
					if ( result == -1 )
						{
							@SuppressWarnings("unchecked")
							HashMap<String, Object> phoneMap = (HashMap<String, Object>) data;
							String country = (String) phoneMap.get("country");
							String phone = (String) phoneMap.get("phone");

						}
				}
			});
			loginPage.show(mContext);
			break;

		default:
			return super.onOptionsItemSelected(item);
		}
		return true;
	}

	/**
	 * Only the login button is registered with this listener. If the account or the password is
	 * empty after trimming, a toast is shown and no request is sent.
	 */
	public void onClick(View v)
	{
		switch ( v.getId() )
		{
		case R.id.activity_login_btn_login:
			// 取两个字符串的时候要先去空格再判断非空
			String accountStr = inAccount.getText().toString().trim();
			String passwordStr = inPassword.getText().toString().trim();

			if ( TextUtils.isEmpty(accountStr) )
				{
					Toast.makeText(this, "手机或邮箱不能为空", Toast.LENGTH_LONG).show();
				}
			else if ( TextUtils.isEmpty(passwordStr) )
				{
					Toast.makeText(this, "请输入密码", Toast.LENGTH_LONG).show();
				}
			else
				{
					// The hash is kept in a field so the response handler can store the same
					// value; the plain password is not kept.
					passwordMd5 = MD5.getMD5(passwordStr);
					// 如果为手机登陆
					int lastLoginWay = Huodongji.preferences.getInt("loginType", 0);
					// For a phone login the request uses the zone and phone saved from the
					// previous login, not the field's text. Zone defaults to 0 and phone to "" if
					// they are missing.
					if( lastLoginWay == 1)
					{
						int zone = Huodongji.preferences.getInt("zone", 0);
						String phone = Huodongji.preferences.getString("phone", "");
						accountModel.loginByPhone(zone, phone, passwordMd5, 2, deviceToken, x_position,
								y_position, loginResponseHandler());
					}
					else
					{
						// type为设备，默认android为2
						accountModel.login(inAccount.getText().toString(), passwordMd5, 2, deviceToken, x_position,
								y_position, loginResponseHandler());
					}
				}
			break;
		}
	}

	/**
	 * Builds a new JsonHttpResponseHandler for each request. A body status of 200 means success. A
	 * status of 500 with returnCode 401 or 402 shows the user-not-found or wrong-password toast,
	 * and any other returnCode shows the network-fault toast. Any other status shows the
	 * unknown-error toast. A JSONException, such as a missing key, is only logged and shows
	 * nothing.
	 */
	public AsyncHttpResponseHandler loginResponseHandler()
	{
		return new JsonHttpResponseHandler() {

			public void onSuccess(int statusCode, Header[] headers, JSONObject response)
			{
				try
				{
					int status = response.getInt("status");
					if ( status == 200 )
						{
							// 登录成功之后先把用户id存储下来
							Huodongji.editor.putInt("userId", Integer.parseInt(response.getJSONObject("result")
									.getString("userId")));
							// 将密码的md5存储下来
							Huodongji.editor.putString("passwordMd5", passwordMd5);
							// 将accountStatus存储到本地
							Huodongji.editor.putInt("accountStatus", Integer.parseInt(response.getJSONObject("result")
									.getString("accountStatus")));
							// commit writes synchronously, so the saved userId and hash are
							// already stored before the broadcast is sent and MainActivity starts.
							Huodongji.editor.commit();
							sendBroadcast(new Intent("app.yueqi.action.LOGIN_SUCCESS_BROADCAST_MSG"));

							Intent intent = new Intent(LoginActivity.this, MainActivity.class);
							startActivity(intent);

			finish();
					}
				else
					if ( status == 500 )
						{
							int returnCode = response.getInt("returnCode");
							if ( returnCode == 401 )
								{
									Toast.makeText(mContext, "用户不存在", Toast.LENGTH_LONG).show();
								}
							else
								if ( returnCode == 402 )
									{
										Toast.makeText(mContext, "密码错误", Toast.LENGTH_LONG).show();
									}
								else
									{
										Toast.makeText(mContext, "网络故障", Toast.LENGTH_LONG).show();
									}
						}
					else
						{
							Toast.makeText(mContext, "未知错误", Toast.LENGTH_LONG).show();
						}
			}

			catch ( JSONException e )
			{
				e.printStackTrace();
			}
			}

			// A failure delivered to this overload shows the same network-fault toast as an
			// unrecognised returnCode.
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject response)
			{
				Toast.makeText(mContext, "网络故障", Toast.LENGTH_LONG).show();
			}
		};
	}


}
