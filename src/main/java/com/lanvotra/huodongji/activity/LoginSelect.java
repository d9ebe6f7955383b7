/*
 * Entry screen that offers registration or login. findView binds the two buttons and init then
 * attaches their listeners; this order is needed because init uses the bound fields. Register
 * opens RegisterStepOneActivity. Login branches on the loginType saved by the previous sign-in: it
 * opens the SMS SDK phone LoginPage when there is no saved type or the type is 3 or 4, and
 * LoginActivity otherwise. Back ends the whole process, and an inner listener enables the
 * indicator for the selected pager page.
 */
package com.lanvotra.huodongji.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerTitleStrip;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;

import cn.smssdk.EventHandler;
import cn.smssdk.gui.LoginPage;

import com.lanvotra.huodongji.Huodongji;
import com.lanvotra.huodongji.R;

import java.util.HashMap;

public class LoginSelect extends Activity {
	private ViewPager mViewPager;
	private PagerTitleStrip mPagerTitleStrip;
	private ImageView mPage0;
	private ImageView mPage1;
	private ImageView mPage2;
	private ImageView mPage3;
	private ImageView mPage4;
	private Button registerBtn, loginBtn;
	private Context mContext;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// This must run before setContentView, because a window feature can't be requested after
		// content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login_select);

		mContext = this;
		findView();
		init();

	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	private void findView() {
		registerBtn = (Button) findViewById(R.id.registerBtn);
		loginBtn = (Button) findViewById(R.id.loginBtn);
	}

	private void init() {
		registerBtn.setOnClickListener(registerBtnOnClickListener);
		loginBtn.setOnClickListener(loginBtnOnClickListener);
	}

	private View.OnClickListener registerBtnOnClickListener = new View.OnClickListener() {

		public void onClick(View v) {
			Intent intent = new Intent(mContext, RegisterStepOneActivity.class);
			startActivity(intent);

		}
	};

	private View.OnClickListener loginBtnOnClickListener = new View.OnClickListener() {

		public void onClick(View v) {

			// 没有登录记录或上次为腾讯、微信登录时显示手机号登录页，否则进入LoginActivity
			int loginType = Huodongji.preferences.getInt("loginType", 0);
			// The default 0 applies when nothing is stored. A type of 1 (phone), 2 (email, saved
			// by LoginPlusActivity) or any other value goes to LoginActivity, which pre-fills the
			// saved account.
			if ((loginType == 0) || (loginType == 3) || (loginType == 4)) {
				LoginPage loginPage = new LoginPage();
				loginPage.pageType = 1;
				loginPage.setRegisterCallback(new EventHandler() {

					public void afterEvent(int event, int result, Object data) {
						// 解析注册结果
						if (result == -1) {
							@SuppressWarnings("unchecked")
							HashMap<String, Object> phoneMap = (HashMap<String, Object>) data;
							String country = (String) phoneMap.get("country");
							String phone = (String) phoneMap.get("phone");
							System.out.println("哈哈哈哈哈哈");
						}
					}
				});
				loginPage.show(mContext);
			} else {
				Intent intent = new Intent(mContext, LoginActivity.class);
				startActivity(intent);
			}
		}
	};

	@Override
	public void onBackPressed() {
		// System.exit ends the whole process, not just this activity, so Back on this screen
		// closes the app.
		System.exit(0);
	}

	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

		public void onPageScrollStateChanged(int state) {

		}

		public void onPageScrolled(int page, float positionOffset, int positionOffsetPixels) {

		}

		/**
		 * Exactly one of the five indicators is enabled, the one matching page 0 to 4; any other
		 * page index changes nothing.
		 */
		public void onPageSelected(int page) {
			switch (page) {
			case 0:
				mPage0.setEnabled(true);
				mPage1.setEnabled(false);
				mPage2.setEnabled(false);
				mPage3.setEnabled(false);
				mPage4.setEnabled(false);
				break;
			case 1:
				mPage0.setEnabled(false);
				mPage1.setEnabled(true);
				mPage2.setEnabled(false);
				mPage3.setEnabled(false);
				mPage4.setEnabled(false);
				break;
			case 2:
				mPage0.setEnabled(false);
				mPage1.setEnabled(false);
				mPage2.setEnabled(true);
				mPage3.setEnabled(false);
				mPage4.setEnabled(false);
				break;
			case 3:
				mPage0.setEnabled(false);
				mPage1.setEnabled(false);
				mPage2.setEnabled(false);
				mPage3.setEnabled(true);
				mPage4.setEnabled(false);
				break;
			case 4:
				mPage0.setEnabled(false);
				mPage1.setEnabled(false);
				mPage2.setEnabled(false);
				mPage3.setEnabled(false);
				mPage4.setEnabled(true);
				break;
			default:
				break;
			}
		}

	};
}
