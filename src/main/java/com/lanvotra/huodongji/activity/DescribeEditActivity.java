/*
 * Edits a signature text with a 40-character counter. The starting text comes from the intent,
 * newlines are stripped as the user types, and the save item returns the text to the caller. The
 * intent's type decides the result: 1 returns the text under "describe" with code 1001, and 2
 * returns it under "expect" with code 1002.
 */
package com.lanvotra.huodongji.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.TextView;

import com.lanvotra.huodongji.R;

public class DescribeEditActivity extends Activity {

	private EditText textView;
	private TextView describeLimitTextView;
	private String originDescribe;//需要编辑的内容,如果有
	private int type;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_describe_edit);

		findView();
		init();
		
		try{
        	getActionBar().setHomeButtonEnabled(true); 
        	getActionBar().setDisplayHomeAsUpEnabled(false); //将默认的返回图标去掉.  
        }catch(Exception e){
        	e.printStackTrace();
        }
	}

	private void findView() {
		textView = (EditText) findViewById(R.id.itemname);
		describeLimitTextView = (TextView) findViewById(R.id.describe_limit_text);
	}

	private void init() {
		// Null when the caller sends no text; the field then starts empty and the counter shows
		// 0/40.
		originDescribe = getIntent().getStringExtra("oringinDescribe");
		type = getIntent().getIntExtra("type", 0);//1-describe，2-expect
		setTitle("个性签名");
		textView.setHint("40个字以内");
		textView.setText(originDescribe);
		if(originDescribe == null){
			describeLimitTextView.setText("0/40");
		}else{
			describeLimitTextView.setText(originDescribe.length() + "/40");
		}
		
		textView.addTextChangedListener(new TextWatcher() {

			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {
				
			}

			@Override
			public void onTextChanged(CharSequence s, int start,
					int before, int count) {
				
				//内容显示
				describeLimitTextView.setText(DescribeEditActivity.this.textView.length() + "/40");
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
				// 去掉换行符
				int length = s.length();  
				// Walks backwards so that removing a character never shifts one that is still to
				// be checked. The replace call fires this watcher again, and that second pass
				// removes the newlines before this one, so the text may now be shorter.
				for(int i = length; i>0; i--){
					// For "a\nb\n" (length 4), i=4 removes the last newline. The nested pass then
					// removes the other, leaving "ab", so i=3 is skipped by the length check.
					if(i <= s.length() && s.subSequence(i-1,i).toString().equals("\n")){
						s.replace(i-1,i, "");
					}
				}
			}
		});
	}

	 @Override
	    public boolean onCreateOptionsMenu(Menu menu) {
	        // Inflate the menu; this adds items to the action bar if it is present.
	        getMenuInflater().inflate(R.menu.describe_edit, menu);
	        return true;
	    }

	    @Override
	    public boolean onOptionsItemSelected(MenuItem item) {
	        boolean result = true;
	        switch(item.getItemId()){
	            case android.R.id.home:
	                onBackPressed();
	                break;
	            case R.id.action_save:
	            	// For any type other than 1 or 2, save does nothing and the activity stays
	            	// open.
	            	if(type == 1){
	            		Intent intent = new Intent();
		                String describeStr = textView.getText().toString();
		                intent.putExtra("describe", describeStr);
		                setResult(1001, intent);
		                finish();
	            	}else if(type == 2){
	            		Intent intent = new Intent();
		                String expectStr = textView.getText().toString();
		                intent.putExtra("expect", expectStr);
		                setResult(1002, intent);
		                finish();
	            	}
	                break;
	            default:
	                result =super.onOptionsItemSelected(item);
	                break;
	        }

	        return result;
	    }

}
