/*
 * Collects a reply, shown against a 140-character counter, and posts it for a photo through
 * ReplyModel.addReply. The photo, recipient, type and owner come from the launching Intent in
 * init. The send item rejects empty text, shows progressHUD and passes getAddReplyResponseHandler,
 * which closes the screen with result code 1001 when the server reports status 200.
 */
package com.lanvotra.huodongji.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.lanvotra.huodongji.ProgressHUD;
import com.lanvotra.huodongji.R;
import com.lanvotra.huodongji.model.ReplyModel;
import com.lanvotra.huodongji.util.ToastUtil;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class AddReplyActivity extends Activity {

	private TextView textView;
	private ReplyModel replyModel;
	private TextView limitTextView;
	/**
	 * These fields are static, so every instance shares them and each onCreate overwrites them
	 * from its own Intent.
	 */
	private static int photoId;
	private static int type;
	private ProgressHUD progressHUD;
	private Context mContext;
	private static String toNickname;
	private static int toUserId;
	private static int ownerId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_reply);
		mContext = this;
		findView();
		init();
		try {
			getActionBar().setHomeButtonEnabled(true);
			getActionBar().setDisplayHomeAsUpEnabled(false);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void findView() {
		textView = (TextView) findViewById(R.id.word_text_field);
		limitTextView = (TextView) findViewById(R.id.limit_text);
	}

	private void init() {
		Intent intent = getIntent();
		// Each numeric extra falls back to 1 when absent.
		photoId = intent.getIntExtra("photoId", 1);
		toUserId = intent.getIntExtra("toUserId", 1);
		toNickname = intent.getStringExtra("toNickName");
		type = intent.getIntExtra("type", 1);
		ownerId = intent.getIntExtra("ownerId", 1);
		// Type 3 gets the anonymous title. Any other type shows the nickname, and string
		// concatenation turns a missing toNickName into the text null.
		if (type == 3) {
			// 匿名
			setTitle("匿名评论");
		} else {
			setTitle("回复" + toNickname);
		}

		limitTextView.setText("0/140");
		// The counter shows the current length over 140 after each edit, so five typed characters
		// show 5/140. It only displays the count.
		textView.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				AddReplyActivity.this.limitTextView.setText(textView
						.length() + "/140");
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		replyModel = new ReplyModel();
	}

	@Override
	public boolean onCreateOptionsMenu(final Menu menu) {
		getMenuInflater().inflate(R.menu.send_menu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			this.onBackPressed();
			return true;
		case R.id.action_save:
			if (textView.length() == 0) {
				Toast.makeText(this, "评论内容不能为空哦～", Toast.LENGTH_LONG).show();
			} else {
				progressHUD = ProgressHUD.show(mContext, "发送中，请稍后...", true,
						true, null);
				// Type 2 puts the reply marker and nickname in front of the text, so nickname abc
				// and text hi are sent as 回复@abc：hi. Other types send the text unchanged.
				if (type == 2) {
					replyModel.addReply(photoId, "回复@" + toNickname + "："
							+ textView.getText().toString(), toUserId, type,
							ownerId, this.getAddReplyResponseHandler());
				} else {
					replyModel.addReply(photoId, textView.getText().toString(),
							toUserId, type, ownerId,
							this.getAddReplyResponseHandler());
				}
			}
			break;

		}
		return super.onOptionsItemSelected(item);
	}

	public AsyncHttpResponseHandler getAddReplyResponseHandler() {
		return new JsonHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				try {
					int status = response.getInt("status");
					if(status == 200){
						Intent intent = new Intent();
						progressHUD.dismiss();
						ToastUtil.show(mContext, "发布成功");
						// The caller receives result code 1001 with an empty Intent.
						setResult(1001,intent);   
						finish();
					}else{
						progressHUD.dismiss();
					}
				} catch (JSONException e) {
				}
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				progressHUD.dismiss();
				ToastUtil.show(mContext, "发布失败，再试试看吧～");
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONObject errorResponse) {
				// A failure with a JSON body reuses the string overload, so it gets the same
				// dismiss and toast.
				onFailure(statusCode, headers, (String) null, throwable);
			}

		};
	}

}
