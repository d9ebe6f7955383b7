package com.lanvotra.huodongji.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.charon.pulltorefreshlistview.PullToRefreshListView;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.lanvotra.huodongji.R;
import com.lanvotra.huodongji.model.ConfigModel;
import com.lanvotra.huodongji.view.BadgeView;
import com.lanvotra.huodongji.view.PMAlertDialogView;
import com.umeng.socialize.controller.UMSocialService;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class InfoActivity extends FragmentActivity {

	public static Context mContext;
	private InfoAdapter infoAdapter;
	private ListView listView;
	private boolean isChecking;

	private ConfigModel configModel;

	private BadgeView visitBadge;
	private BadgeView spreadBadge;
	private BadgeView replyBadge;
	private BadgeView systemBadge;
	
	private int visitNum;
	private int spreadNum;
	private int replyNum;
	private int systemNum;

	public static final int WEB_USERGUIDE = 1;
	public static final int WEB_USERPROTOCOL = 2;
	private UMSocialService mController;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting);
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
		listView = (ListView) findViewById(R.id.settingListView);
	}

	private void init() {
		isChecking = false;
		//获取动态各个对象数量
		Intent intent = getIntent();
		visitNum = intent.getIntExtra("visitNum", 0);
		spreadNum = intent.getIntExtra("spreadNum", 0);
		replyNum = intent.getIntExtra("replyNum", 0);
		systemNum = intent.getIntExtra("systemNum", 0);
		
		configModel = new ConfigModel();
		
		infoAdapter = new InfoAdapter(mContext);
		listView.setOverScrollMode(ListView.OVER_SCROLL_ALWAYS);
		listView.setAdapter(infoAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if(position == InfoAdapter.REPLY){//评论
					Intent intent = new Intent(mContext,MessageActivity.class);
					startActivity(intent);
					replyBadge.hide();
				}else if(position == InfoAdapter.LIKE){//被赞记录
					Intent intent = new Intent(mContext,RecordActivity.class);
					intent.putExtra("type", 2);
					startActivity(intent);
					spreadBadge.hide();
				}else if(position == InfoAdapter.VISIT){//来访记录
					Intent intent = new Intent(mContext,RecordActivity.class);
					intent.putExtra("type", 1);
					startActivity(intent);
					visitBadge.hide();
				}else if(position == InfoAdapter.SYSTEM){//系统消息
					Intent intent = new Intent(mContext,SystemMessageActivity.class);
					startActivity(intent);
					systemBadge.hide();
				}
			}
			
		});
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean ret = true;
		switch (item.getItemId()) {
		case android.R.id.home:
			onBackPressed();
			break;
		default:
			ret = super.onOptionsItemSelected(item);
		}
		return ret;
	}

	private AsyncHttpResponseHandler checkUpdateResponseHandler(final View view) {
		AsyncHttpResponseHandler asyncHttpResponseHandler = new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				try {
					if (response.getInt("status") == 200) {
						JSONObject result = response.getJSONObject("result");
						Boolean needUpdate = result.getBoolean("needUpdate");
						if (!needUpdate) {
							isChecking = false;
							Toast.makeText(mContext, "当前已是最新版本",
									Toast.LENGTH_SHORT).show();
						} else {
							final String updateUrl = result
									.getString("updateUrl");
							String description = result
									.getString("description");
							PMAlertDialogView.show(mContext, description,
									"检测到新版本，是否更新？", "暂不更新", "现在更新",
									new View.OnClickListener() {

										@Override
										public void onClick(View v) {
											isChecking = false;
											PMAlertDialogView.cancelView();
										}
									}, new View.OnClickListener() {

										@Override
										public void onClick(View v) {
											isChecking = false;
											PMAlertDialogView.cancelView();
											Uri uri = Uri.parse(updateUrl);
											startActivity(new Intent(
													Intent.ACTION_VIEW, uri));
										}
									});
						}
					} else {
						isChecking = false;
						System.out.println("获取数据失败");
					}
				} catch (JSONException e) {
					isChecking = false;
					System.out.println(e);
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				isChecking = false;
			}
		};
		return asyncHttpResponseHandler;
	}

	
	private class InfoAdapter extends BaseAdapter{
		
		private Context mContext;
		protected static final String TAG = "InfoAdapter";
		private PullToRefreshListView mListView;

		public static final int HEADER_0= 0;
		public static final int REPLY = 1;
		public static final int HEADER_2 = 2;
		public static final int LIKE = 3;
		public static final int HEADER_4 = 4;
		public static final int VISIT = 5;
		public static final int HEADER_6 = 6;
		public static final int SYSTEM = 7;
		
		public InfoAdapter(Context context) {
			mContext = context;
		}

		@Override
		public int getCount() {
			return 8;
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			TextView dataname = new TextView(mContext);
			ImageView flagImageView = new ImageView(mContext);
			TextView message = new TextView(mContext);
			View view = null;

	        if(position == HEADER_0 || position == HEADER_2 || position == HEADER_4 || position == HEADER_6){
					view = View.inflate(mContext,R.layout.list_header_item_1,null);
	        }else{
			view = View.inflate(mContext,R.layout.fragment_data_item,null);
	        flagImageView = (ImageView) view.findViewById(R.id.flagImageView);
			dataname = (TextView) view.findViewById(R.id.dataname);
			message = (TextView) view.findViewById(R.id.message_text);
	        }
			
			if (position == REPLY) {
				dataname.setText("评论");
				flagImageView.setImageResource(R.drawable.reply_icon);
				replyBadge = new BadgeView(mContext,message);
				replyBadge.setText(String.valueOf(replyNum));
				if(replyNum>0){
					message.setVisibility(View.VISIBLE);
					replyBadge.show();
				}else
					message.setVisibility(View.GONE);
			} else if (position == LIKE) {
				dataname.setText("赞");
				flagImageView.setImageResource(R.drawable.yes_icon);
				spreadBadge = new BadgeView(mContext,message);
				spreadBadge.setText(String.valueOf(spreadNum));
				if(spreadNum>0){
					message.setVisibility(View.VISIBLE);
					spreadBadge.show();
				}else
					message.setVisibility(View.GONE);
			} else if (position == VISIT) {
				dataname.setText("来访");
				flagImageView.setImageResource(R.drawable.visit_icon);
				visitBadge = new BadgeView(mContext,message);
				visitBadge.setText(String.valueOf(visitNum));
				if(visitNum>0){
					message.setVisibility(View.VISIBLE);
					visitBadge.show();
				}else
					message.setVisibility(View.GONE);
			} else if (position == SYSTEM) {
				dataname.setText("系统");
				flagImageView.setImageResource(R.drawable.message_icon);
				systemBadge = new BadgeView(mContext,message);
				systemBadge.setText(String.valueOf(systemNum));
				if(systemNum>0){
					message.setVisibility(View.VISIBLE);
					systemBadge.show();
				}else
					message.setVisibility(View.GONE);
			}
			
			return view;
		}
	}

}
