/*
 * First registration step: it takes a nickname and shows a clickable agreement link that opens
 * UserGuideActivity with type 2. The menu's next action requires a non-blank nickname, stores it
 * under "personName" and opens RegisterStepTwoActivity. Back and the home button both ask for
 * confirmation before leaving.
 */
package com.lanvotra.huodongji.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.lanvotra.huodongji.Huodongji;
import com.lanvotra.huodongji.ProgressHUD;
import com.lanvotra.huodongji.R;

import org.apache.http.client.HttpClient;
import org.apache.http.impl.client.DefaultHttpClient;

public class RegisterStepOneActivity extends FragmentActivity{

	private EditText nicknameField;
	private ProgressHUD progressHUD;

	HttpClient httpClient = new DefaultHttpClient();
	private Context mContext;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		try {
			getActionBar().setHomeButtonEnabled(true);
		} catch (Exception e) {
			e.printStackTrace();
		}
		setContentView(R.layout.activity_register_step_one);
		
		getActionBar().setHomeButtonEnabled(true);
		getActionBar().setDisplayHomeAsUpEnabled(false);

		nicknameField = (EditText) findViewById(R.id.activity_sign_nickname);

		TextView tv = (TextView) findViewById(R.id.agreement_tip_2);
		String agreementText = "《隐私政策与用户协议》";
		// The span covers the whole text, from index 0 to its length, so any tap on it opens the
		// agreement.
		SpannableString spanString = new SpannableString(agreementText);
		ClickableSpan clickableSpan = new ClickableSpan() {
			@Override
			public void onClick(View widget) {
				Intent intent = new Intent(
						RegisterStepOneActivity.this,
						UserGuideActivity.class);
				intent.putExtra("type", 2);
				startActivity(intent);
			}
		};
		spanString.setSpan(clickableSpan, 0, agreementText.length(),
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		tv.setText(spanString);
		// Without LinkMovementMethod, taps on a ClickableSpan would not reach onClick.
		tv.setMovementMethod(LinkMovementMethod.getInstance());
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.sign, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean hasDone = true;
		String personNameStr;
		switch (item.getItemId()) {
		case R.id.action_next_step:

			personNameStr = nicknameField.getText().toString().trim();
			// The nickname is trimmed first, so one made only of spaces is rejected too. The
			// method returns false and the screen stays.
			if (TextUtils.isEmpty(personNameStr)) {
				Toast.makeText(this, "请填写名称", Toast.LENGTH_LONG).show();
				hasDone = false;
				break;
			}

			// 存到preference中
			Huodongji.editor.putString("personName", personNameStr);
			// commit writes synchronously, so the name is saved before the next step starts.
			Huodongji.editor.commit();
			
			Intent intent = new Intent(this, RegisterStepTwoActivity.class);
			startActivity(intent);

			break;
		// Goes through the overridden onBackPressed, so the home button also shows the
		// confirmation dialog.
		case	android.R.id.home:
			onBackPressed();
			break;
		default:
			hasDone = super.onOptionsItemSelected(item);
			break;
		}
		return hasDone;
	}

	@Override
	public void onBackPressed(){
		// super is not called, so back never closes the screen directly; only the confirm button
		// finishes it, and cancel just closes the dialog.
		new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT).setTitle("确定放弃注册？").setPositiveButton("确定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				finish();
			}
		}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {

			}
		}).create().show();
	}

}
