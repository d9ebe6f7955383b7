/*
 * Shows the user's relationship list in one pull-to-refresh list: incoming friend requests first,
 * then requests the user has sent, then current friends. RelationModel.friendList fetches all
 * three. Its response handler replaces the shared static arrays and posts message 1 to the UI
 * handler, which makes CircleAdapter redraw from those arrays. Clicking a row either opens an
 * action sheet to accept or ignore a request, or opens FeedActivity for that user; accepting or
 * ignoring refetches on success. A login-success broadcast also triggers a refetch, and readArray
 * marks friends opened since the last successful fetch as read.
 */
package com.lanvotra.huodongji.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.charon.pulltorefreshlistview.PullRefreshAndLoadMoreListView;
import com.charon.pulltorefreshlistview.PullToRefreshListView;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.lanvotra.huodongji.ActionSheet;
import com.lanvotra.huodongji.Huodongji;
import com.lanvotra.huodongji.R;
import com.lanvotra.huodongji.model.HelpModel;
import com.lanvotra.huodongji.model.RelationModel;
import com.lanvotra.huodongji.util.ImgUtil;
import com.lanvotra.huodongji.util.TimeUtil;
import com.lanvotra.huodongji.util.ToastUtil;
import com.umeng.socialize.controller.UMSocialService;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CircleActivity extends FragmentActivity {
	
	private UMSocialService mController;
	private Context mContext;
	public CircleAdapter circleAdapter;
	private LoginSuccessBroadcastReceiver loginSuccessBroadcastReceiver;
	public PullRefreshAndLoadMoreListView dataListView;
	public HelpModel helpModel;
	/**
	 * Reset to 0 by every call to getNewestData.
	 */
	private int skipId;
	private RelationModel relationModel;
	private View baseView;
	/**
	 * Static so that the static checkRead and the adapter read the same data; every successful
	 * fetch replaces these arrays as a whole.
	 */
	public static JSONArray friendArray;
	public static JSONArray applyArray;
	public static JSONArray appliedArray;
	/**
	 * Holds user_id values as strings, because friend clicks add getString("user_id") and
	 * checkRead compares strings.
	 */
	public static ArrayList<String> readArray;//记录已读的好友列表
	/**
	 * Prefix passed with each avatar value to ImgUtil.getRealImagePath; it is set from the same
	 * response as the arrays.
	 */
	public static String domain;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        helpModel = new HelpModel();
        relationModel = new RelationModel();
        // Created before the adapter exists, so getCount returns 0 and checkRead has a list to
        // search before the first response arrives.
        friendArray = new JSONArray();
        applyArray = new JSONArray();
        appliedArray = new JSONArray();
        readArray = new ArrayList<String>();
        setContentView(R.layout.fragment_message);
        mContext = this;
        //显示actionbar的home图标
        try{
        	getActionBar().setHomeButtonEnabled(true); 
        	getActionBar().setDisplayHomeAsUpEnabled(false); //将默认的返回图标去掉.  
        }catch(Exception e){
        	e.printStackTrace();
        }
        // findView must run first because initView attaches the adapter and listeners to
        // dataListView, and the first fetch starts only after the adapter exists.
        findView();
        initView();
        getNewestData();
    }
	
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		
		// Matches the registerReceiver call in initView; unregistering here stops broadcasts from
		// reaching a destroyed activity.
		mContext.unregisterReceiver(loginSuccessBroadcastReceiver);
	}

	private void findView() {

		dataListView = (PullRefreshAndLoadMoreListView) findViewById(R.id.data_listView);
	}
	
	private void initView() {

		IntentFilter loginSuccessFilter = new IntentFilter();
		loginSuccessFilter.addAction("app.yueqi.action.LOGIN_SUCCESS_BROADCAST_MSG");
		loginSuccessBroadcastReceiver = new LoginSuccessBroadcastReceiver();
		mContext.registerReceiver(loginSuccessBroadcastReceiver, loginSuccessFilter);
		
		circleAdapter = new CircleAdapter(mContext,dataListView);
		dataListView.setAdapter(circleAdapter);
		dataListView.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// Starts the fetch and, separately, holds the refresh indicator for about a second
				// before redrawing and closing it; the fetch handler redraws again whenever its
				// response lands, so the two steps are not ordered.
				getNewestData();
				new AsyncTask<Void, Void, Void>() {

					@Override
					protected Void doInBackground(Void... params) {
						SystemClock.sleep(1000);
						return null;
					}

					@Override
					protected void onPostExecute(Void result) {
						super.onPostExecute(result);
						Message message = new Message();
						message.what = 1;
						handler.sendMessage(message);
						// Call onRefreshComplete when the list has been refreshed.
						dataListView.onRefreshComplete();
					}
				}.execute();
			}
		});

		dataListView.setOnLoadMoreListener(new PullRefreshAndLoadMoreListView.OnLoadMoreListener() {
			public void onLoadMore() {
				// LoadDataTask then waits about a second, redraws from the current arrays and ends
				// the load-more state.
				getMoreData();
				// Do the work to load more items at the end of list
				new LoadDataTask().execute();
			}
		});

		dataListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent,
					View view, int position, long id) {
				try {
					// Click positions here count one higher than adapter positions: with 2
					// incoming and 3 sent requests, positions 1–2 open the dialog, 3–5 map to
					// applyArray index 0–2, and 6 maps to friendArray index 0.
					if(position <= appliedArray.length()){
						//申请了的好友的处理
						showCustomDialog(position);
					}else if(position <= appliedArray.length() + applyArray.length()){
						//已发送申请的处理
						//跳转到个人主页
						JSONObject dataJson = applyArray.getJSONObject(position - appliedArray.length() - 1);
						int userId = dataJson.getInt("user_id");
						String avatar = dataJson.getString("avatar");
						String nickname = dataJson.getString("nickname");
						Intent intent = new Intent(mContext,FeedActivity.class);
						intent.putExtra("type", 2);
						intent.putExtra("isFriend", 0);
						intent.putExtra("ownerId",userId);
						intent.putExtra("obNickname", nickname);
						intent.putExtra("avatar", ImgUtil.getRealImagePath(domain, avatar));
						startActivity(intent);
					}else{
						//我关注的好友的处理，跳转到个人主页
						JSONObject dataJson = friendArray.getJSONObject(position - appliedArray.length() - applyArray.length() - 1);
						int userId = dataJson.getInt("user_id");
						String avatar = dataJson.getString("avatar");
						String nickname = dataJson.getString("nickname");
						Intent intent = new Intent(mContext,FeedActivity.class);
						intent.putExtra("type", 2);
						intent.putExtra("isFriend", 1);
						intent.putExtra("ownerId",userId);
						intent.putExtra("obNickname", nickname);
						intent.putExtra("avatar", ImgUtil.getRealImagePath(domain, avatar));
						startActivity(intent);
						
						// Marks this friend as read and redraws, so the row switches to the grey
						// 已读 label until the next successful fetch clears readArray.
						readArray.add(dataJson.getString("user_id"));
						Message message = new Message();
						message.what = 1;
						handler.sendMessage(message);
					}
					
				} catch (Exception e) {
					// A JSON error or an out-of-range index ends the click with only a stack
					// trace.
					e.printStackTrace();
				}
			}
		});
	}
	
	//弹出确认框
		private void showCustomDialog(final int position) {
			// Sets the activity's theme to the ActionSheet style before the sheet is built.
			mContext.setTheme(R.style.ActionSheetStyleIOS7); 
			ActionSheet
					.createBuilder(mContext, getSupportFragmentManager())
					.setCancelButtonTitle("取消")
					.setOtherButtonTitles("同意", "忽略", "TA的主页")
					.setCancelableOnTouchOutside(true)
					.setListener(new ActionSheet.ActionSheetListener() {

						@Override
						public void onDismiss(ActionSheet actionSheet,
								boolean isCancel) {

						}

						@Override
						public void onOtherButtonClick(
								ActionSheet actionSheet, int index) {
							// Index follows the order of setOtherButtonTitles: 0 sends
							// relationship 1, 1 sends relationship 2, and 2 opens the profile.
							switch (index) {
							case 0:
								try{
									//同意申请好友
									int obUserId = appliedArray.getJSONObject(position - 1).getInt("user_id");
									relationModel.setRelationship(obUserId, 1, agreeFriendResponseHandler());
								}catch(Exception e){
									e.printStackTrace();
								}
								break;
							case 1:
								try {
									//拒绝申请好友
									int obUserId = appliedArray.getJSONObject(position - 1).getInt("user_id");
									relationModel.setRelationship(obUserId, 2, ignoreFriendResponseHandler());
								} catch (Exception e) {
									e.printStackTrace();
								}
								break;
							case 2:
								//跳转到个人主页
								try {
									JSONObject dataJson = appliedArray.getJSONObject(position - 1);
									int userId = dataJson.getInt("user_id");
									String avatar = dataJson.getString("avatar");
									String nickname = dataJson.getString("nickname");
									Intent intent = new Intent(mContext,FeedActivity.class);
									intent.putExtra("type", 2);
									intent.putExtra("isFriend", 0);
									intent.putExtra("ownerId",userId);
									intent.putExtra("obNickname", nickname);
									intent.putExtra("avatar", ImgUtil.getRealImagePath(domain, avatar));
									startActivity(intent);
								} catch (Exception e) {
									e.printStackTrace();
								}
								break;
							}
						}
					}).show();
		}
		
		private AsyncHttpResponseHandler getFriendListResponseHandler() {
			return new JsonHttpResponseHandler(){
				@Override
				public void onSuccess(int statusCode, Header[] headers,
						JSONObject response) {
					try {
						// On any other status, the arrays, readArray and the list stay as they
						// were.
						if(response.getInt("status") == 200){
							friendArray = new JSONArray();
							applyArray = new JSONArray();
							appliedArray = new JSONArray();
							
							// If a later getJSONArray call throws, the arrays assigned so far keep
							// their new values and the rest stay as the empty arrays made above;
							// no redraw follows.
							friendArray = response.getJSONArray("myFriends");
							appliedArray = response.getJSONArray("appliedMessage");
							applyArray = response.getJSONArray("applyMessage");
							domain = response.getString("domain");
							
							// Read marks last only until a fetch succeeds; after that, getView
							// judges read state from publish_time and b_visit_time alone.
							readArray.clear();
							
							Message message = new Message();
							message.what = 1;
							handler.sendMessage(message);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				
				@Override
				public void onFailure(int statusCode, Header[] headers,
						String responseString, Throwable throwable) {
					
				}

			};
		}
		
		private AsyncHttpResponseHandler agreeFriendResponseHandler() {
			return new JsonHttpResponseHandler(){
				@Override
				public void onSuccess(int statusCode, Header[] headers,
						JSONObject response) {
					try {
						// On success, the list is fetched again, so its sections show the
						// relationship as the server now reports it.
						if(response.getInt("status") == 200){
							//成功
							ToastUtil.show(mContext, "已同意");
							getNewestData();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				
				@Override
				public void onFailure(int statusCode, Header[] headers,
						String responseString, Throwable throwable) {
					
				}

			};
		}
		
		private AsyncHttpResponseHandler ignoreFriendResponseHandler() {
			return new JsonHttpResponseHandler(){
				@Override
				public void onSuccess(int statusCode, Header[] headers,
						JSONObject response) {
					try {
						if(response.getInt("status") == 200){
							//成功
							ToastUtil.show(mContext, "已忽略");
							getNewestData();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				
				@Override
				public void onFailure(int statusCode, Header[] headers,
						String responseString, Throwable throwable) {
					
				}

			};
		}

		// 下拉刷新数据
		public void getNewestData() {
			// Exceptions from friendList are swallowed, so the list keeps its current data.
			skipId = 0;
			try {
				relationModel.friendList(getFriendListResponseHandler());
			} catch (Exception e) {
				
			}
		}

		// 加载更多
		public void getMoreData() {
			
		}
		
		//检测好友是否已读
		public static boolean checkRead(String userId){
			// Compares with String.equals, so a user_id of 42 must be passed as "42".
			if(readArray.contains(userId)){
				return true;
			}else{
				return false;
			}
		}

		// adapter
		private class CircleAdapter extends BaseAdapter {
			private Context mContext;
			private PullToRefreshListView mListView;

			public CircleAdapter(Context context,
					PullToRefreshListView listView) {
				mContext = context;
				mListView = listView;
			}

			@Override
			public int getCount() {
				// The rows run in this order: incoming requests, then sent requests, then friends.
				return friendArray.length() + appliedArray.length() + applyArray.length();
			}

			@Override
			public Object getItem(int position) {
				// Returns the position itself, not the row's JSON object.
				return position;
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(int position, View convertView,
					ViewGroup parent) {
				Holder holder;
				
				// Row views are inflated once and reused; the Holder saved in the tag spares the
				// findViewById lookups when a view is recycled.
				if (convertView == null) {
					holder = new Holder();
					convertView = View.inflate(mContext,
							R.layout.list_user_item, null);
					
					holder.textView = (TextView) convertView
							.findViewById(R.id.itemNameView);
					holder.tipView = (TextView) convertView
							.findViewById(R.id.tipView);
					holder.avatarView = (ImageView) convertView
							.findViewById(R.id.list_avatar_imageview);
					holder.user_cell_bac = (RelativeLayout) convertView
							.findViewById(R.id.user_cell_bac);
					
					convertView.setTag(holder);
				} else {
					 holder = (Holder) convertView.getTag();
				}
					
				//渲染数据
				try {
					// With 2 incoming and 3 sent requests, positions 0–1 read appliedArray,
					// positions 2–4 read applyArray at position - 2, and positions 5 and up read
					// friendArray at position - 5.
					if(position < appliedArray.length()){
						//申请了的好友
						JSONObject dataJson = appliedArray.getJSONObject(position);
						
						String imgPath = ImgUtil.getRealImagePath(domain,dataJson.getString("avatar"));
						// The fallback image also replaces a picture that a recycled view may
						// still show from an earlier row.
						if(imgPath != null && !imgPath.contentEquals("")){
							ImageLoader.getInstance()
									.displayImage(imgPath,holder.avatarView,Huodongji.options);
						}else{
							holder.avatarView
									.setImageResource(R.drawable.default_photo);
						}
						
						holder.textView.setText(dataJson.getString("nickname"));
						holder.tipView.setText("申请成为好友，是否同意？");
						holder.tipView.setTextColor(Color.parseColor("#FF4040"));
					}else if(position < appliedArray.length() + applyArray.length()){
						//我已经发送申请的好友
						JSONObject dataJson = applyArray.getJSONObject(position - appliedArray.length());
						
						String imgPath = ImgUtil.getRealImagePath(domain,dataJson.getString("avatar"));
						if(imgPath != null && !imgPath.contentEquals("")){
							ImageLoader.getInstance()
									.displayImage(imgPath,holder.avatarView,Huodongji.options);
						}else{
							holder.avatarView
									.setImageResource(R.drawable.default_photo);
						}
						
						holder.textView.setText(dataJson.getString("nickname"));
						holder.tipView.setText(TimeUtil.getTimePass(dataJson.getString("created_at")) + " - 申请已发送");
						holder.tipView.setTextColor(Color.parseColor("#09ace2"));
					}else{
						//好友列表
						JSONObject dataJson = friendArray.getJSONObject(position - appliedArray.length() - applyArray.length());
						
						String imgPath = ImgUtil.getRealImagePath(domain,dataJson.getString("avatar"));
						if(imgPath != null && !imgPath.contentEquals("")){
							ImageLoader.getInstance()
									.displayImage(imgPath,holder.avatarView,Huodongji.options);
						}else{
							holder.avatarView
									.setImageResource(R.drawable.default_photo);
						}
						
						holder.textView.setText(dataJson.getString("nickname"));
						// A friend counts as read if opened in this session or if
						// TimeUtil.isEarlyTime returns true for publish_time against b_visit_time;
						// otherwise the row shows red 未读.
						if(checkRead(dataJson.getString("user_id"))){
							holder.tipView.setText(TimeUtil.getTimePass(dataJson.getString("publish_time"))+ " - 已读");
							holder.tipView.setTextColor(Color.parseColor("#666666"));
						}else if(TimeUtil.isEarlyTime(dataJson.getString("publish_time"),dataJson.getString("b_visit_time"))){
							holder.tipView.setText(TimeUtil.getTimePass(dataJson.getString("publish_time"))+ " - 已读");
							holder.tipView.setTextColor(Color.parseColor("#666666"));
						}else{
							holder.tipView.setText(TimeUtil.getTimePass(dataJson.getString("publish_time")) + " - 未读");
							holder.tipView.setTextColor(Color.parseColor("#FF4040"));
						}
					}
				} catch (Exception e) {
					// A parse failure partway leaves the row partly filled, possibly with text
					// from the recycled view.
					e.printStackTrace();
				}

				return convertView;
			}

			class Holder {
				TextView textView;
				TextView tipView;
				ImageView avatarView;
				RelativeLayout user_cell_bac;
			}

			@Override
			public boolean areAllItemsEnabled() {
				return true;
			}
		}
	
	//用于更新ui
	final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// Guard for a message that arrives before initView has set circleAdapter.
				if(circleAdapter != null){
					circleAdapter.notifyDataSetChanged();
				}
				break;
			}
			
			super.handleMessage(msg);
		}
	};
	
	Runnable runnableUi = new Runnable() {
		public void run() {
			notifyChange();
		}
	};

	/**
	 * Must be called on the UI thread and only after initView, since it uses circleAdapter without
	 * a null check.
	 */
	public void notifyChange() {
		circleAdapter.notifyDataSetChanged();
	}
	
	//广播接收者
	private class LoginSuccessBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// A new login changes whose list applies, so the list is fetched again.
			if ("app.yueqi.action.LOGIN_SUCCESS_BROADCAST_MSG".equals(action)) {
				// 下拉刷新数据
				getNewestData();
			}
		}
	}
	
	// AsyncTask Used for scroll to bottom
	private class LoadDataTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {

			// A task cancelled before it starts skips the one-second wait.
			if (!isCancelled()) {
				SystemClock.sleep(1000);
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {

			Message message = new Message();
			message.what = 1;
			handler.sendMessage(message);
			
			// Call onLoadMoreComplete when the LoadMore task, has finished
			dataListView.onLoadMoreComplete();

			super.onPostExecute(result);
		}

		@Override
		protected void onCancelled() {
			// Notify the loading more operation has finished
			dataListView.onLoadMoreComplete();
		}
	}
	
	  @Override
	    public boolean onCreateOptionsMenu(Menu menu) {
	        // Inflate the menu; this adds items to the action bar if it is present.
	        getMenuInflater().inflate(R.menu.circle, menu);
	        return true;
	    }

	    @Override
	    public boolean onOptionsItemSelected(MenuItem item) {
	        boolean result = true;
	        switch(item.getItemId()){
	            case android.R.id.home:
	                // The home icon acts as the back button.
	                onBackPressed();
	                break;
	            default:
	                result =super.onOptionsItemSelected(item);
	                break;
	        }

	        return result;
	    }
}
