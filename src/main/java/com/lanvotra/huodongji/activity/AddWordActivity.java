/*
 * Posts a text entry to a topic through FeedModel.addTextByTopic, along with a stored longitude
 * and latitude. init reads topicId from the Intent and sets up a live character counter. The send
 * item rejects empty text, shows progressHUD and passes getAddWordsResponseHandler. On status 200
 * that handler sends the refresh broadcast, returns result code 1000 and finishes.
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
import com.lanvotra.huodongji.Huodongji;
import com.lanvotra.huodongji.ProgressHUD;
import com.lanvotra.huodongji.R;
import com.lanvotra.huodongji.model.FeedModel;
import com.lanvotra.huodongji.util.ToastUtil;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class AddWordActivity extends Activity {


	private TextView limitTextView;
	private FeedModel feedModel;
	private int topicId;
	private TextView textView;
	private ProgressHUD progressHUD;
	private Context mContext;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_word);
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
		// Defaults to 0 when the Intent carries no topicId.
		topicId = getIntent().getIntExtra("topicId", 0);

		limitTextView.setText("0/140");
		textView.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Redraws the n/140 counter from the field length after each change. The count is
				// shown but not enforced here.
				AddWordActivity.this.limitTextView.setText(textView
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

		feedModel = new FeedModel();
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
				Toast.makeText(this, "内容不能为空哦～", Toast.LENGTH_LONG).show();
			} else {
				// progressHUD is assigned before the request so every response branch can dismiss
				// it.
				progressHUD = ProgressHUD.show(mContext, "发送中，请稍后...", true,
						true, null);
				
				// The coordinates come from Huodongji.preferences as strings. When the keys
				// longtitude or latitude are missing, the defaults 100 and 20 are sent.
				feedModel.addTextByTopic(textView.getText().toString(), topicId,  
						Huodongji.preferences.getString("longtitude", "100"), 
						Huodongji.preferences.getString("latitude", "20"), this.getAddWordsResponseHandler());
			}
			break;

		}
		return super.onOptionsItemSelected(item);
	}
	
	public AsyncHttpResponseHandler getAddWordsResponseHandler() {
	    return new JsonHttpResponseHandler() {

	        @Override
	        public void onSuccess(int statusCode, Header[] headers,
	                JSONObject response) {
	            try {
	                int status = response.getInt("status");
	                if (status == 200){
	                	Intent intent = new Intent();
                        // The same broadcast action as the photo screen is sent through
                        // Huodongji.mainContext before the result is set.
                        intent.setAction("app.yueqi.action.PHOTO_DOWNLOAD_BROADCAST_MSG");
                        Huodongji.mainContext.sendBroadcast(intent);
                       
	                	Intent resultIntent = new Intent();
	                	progressHUD.dismiss();
						ToastUtil.show(mContext, "发布成功");
						 // Result code 1000 with an empty Intent tells the caller the post went
						 // through.
						 setResult(1000,resultIntent);   
						finish();
					}else if(status == 201){
						progressHUD.dismiss();
						ToastUtil.show(mContext, "您的发布权限已被限制");
					}else if(status == 202){
						progressHUD.dismiss();
						ToastUtil.show(mContext, "内容有违规嫌疑，发布不成功");
					}else {
						progressHUD.dismiss();
						ToastUtil.show(mContext, "发送不成功");
					}
	            } catch (JSONException e) {
	                e.printStackTrace();
	            }
	        }

	        @Override
	        public void onFailure(int statusCode, Header[] headers,
	                String responseString, Throwable throwable) {
	            // Transport or HTTP errors close progressHUD and keep the typed text, so it can be
	            // sent again.
	            progressHUD.dismiss();
	            ToastUtil.show(mContext, "发布失败，再试试看");
	        }

	    };
	}

}
