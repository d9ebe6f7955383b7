/*
 * Shows a pull-to-refresh, load-more list of feed posts for one user's page: a header row with the
 * owner's nickname and avatar, then photo or text cards. onCreate reads the owner and mode from
 * the Intent. initView registers two broadcast receivers, wires the list listeners and requests
 * the first page. FeedModel responses replace or extend feedArray and post a message to the
 * handler, which makes FeedAdapter redraw; paging is keyed by the id of the last loaded item.
 * Votes are recorded locally through Huodongji and FeedFragment's static point lists, shown at
 * once as a ±1 on the card's score, and sent with FeedModel.choosePhoto.
 */
package com.lanvotra.huodongji.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.andtinder.model.CardModel;
import com.charon.pulltorefreshlistview.PullRefreshAndLoadMoreListView;
import com.charon.pulltorefreshlistview.PullToRefreshListView;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.lanvotra.huodongji.Huodongji;
import com.lanvotra.huodongji.R;
import com.lanvotra.huodongji.fragment.FeedFragment;
import com.lanvotra.huodongji.model.FeedModel;
import com.lanvotra.huodongji.util.ImgUtil;
import com.lanvotra.huodongji.util.TimeUtil;
import com.lanvotra.huodongji.view.PhotoScanView;
import com.umeng.socialize.controller.UMSocialService;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FeedActivity extends Activity{
	/**
	 * This page's own list, so a page opened over it leaves it alone. onCreate resets it, and the
	 * adapter, click listener and vote methods all index into it.
	 */
	public JSONArray feedArray;
	/**
	 * Issues every network call of this page: the two feed queries and the vote request.
	 */
	public FeedModel feedModel;
	/**
	 * Paging cursor sent with each feed query: 0 asks for the newest page, otherwise it holds the
	 * id of the last item already in feedArray.
	 */
	public int skipId;
	private Context mContext;
	/*
	 * 类型 type 1:用户的主页 2:某人的主页
	 */ 
	public int type;
	/**
	 * User whose feeds are listed when type is not 1; it is compared with the stored userId to
	 * pick the title, and passed to HisDataActivity as obUserId.
	 */
	public int ownerId;
	public PullRefreshAndLoadMoreListView dataListView;
	public FeedAdapter feedAdapter;
	/**
	 * Nickname and avatar URL of the page owner, taken from the Intent and shown in adapter row 0;
	 * the avatar is used as given, not joined with domain.
	 */
	public String obNickname;
	public String avatar;
	/**
	 * Base read from the newest-page response and joined with relative photo and avatar paths
	 * through ImgUtil.getRealImagePath; load-more responses keep the value from the last refresh.
	 */
	private String domain;
	private RefreshFeedsBroadcastReceiver refreshFeedsBroadcastReceiver;
	private PhotoAdjustBroadcastReceiver photoAdjustBroadcastReceiver;
	
	/**
	 * Full-screen image layer shown when a card's photo is tapped.
	 */
	private PhotoScanView photoScanView;
	private Menu mMenu;
	
	private UMSocialService mController;
	
	private View baseView;
	
	 @Override
	 protected void onCreate(Bundle savedInstanceState) {
	     super.onCreate(savedInstanceState);
	     feedModel = new FeedModel();
	     feedArray = new JSONArray();
	 
	     setContentView(R.layout.list_pullandmore); 
	 
	     mContext = this;
	     // Missing extras fall back to type 2 and ownerId 1.
	     type = this.getIntent().getIntExtra("type",2);
	     ownerId = this.getIntent().getIntExtra("ownerId", 1);
	     obNickname = this.getIntent().getStringExtra("obNickname");
	     avatar = this.getIntent().getStringExtra("avatar");
	     
	     // The title is set inside the same try as the action bar calls, so if one of those calls
	     // throws, the title step is skipped too.
	     try{
			this.getActionBar().setHomeButtonEnabled(true);
			this.getActionBar().setDisplayHomeAsUpEnabled(false);
	    	 // The stored userId defaults to 0, so with nothing saved only an ownerId of 0 counts
	    	 // as the user's own page.
	    	 if(ownerId == Huodongji.preferences.getInt("userId", 0)){
	    		 this.setTitle("我的主页");
	    	 }else{
	    		 this.setTitle(obNickname+"的主页");
	    	 }
	    	
			
	     }catch(Exception e){
	    	 e.printStackTrace();
	     }
	   
	     // findView must run before initView, which attaches the adapter and listeners to
	     // dataListView.
	     findView();
	     initView();
	 }
	 
	 @Override 
	 public void onDestroy(){
		 super.onDestroy();
		 // Both receivers are registered in initView during onCreate; unregistering a receiver
		 // that was never registered throws IllegalArgumentException, so this relies on onCreate
		 // having finished.
		 mContext.unregisterReceiver(refreshFeedsBroadcastReceiver);
		 mContext.unregisterReceiver(photoAdjustBroadcastReceiver);
	 }
	 
	 private void findView() {
		 dataListView = (PullRefreshAndLoadMoreListView)findViewById(R.id.data_listView);
		 photoScanView = (PhotoScanView) findViewById(R.id.photoScanView);
	 }
	 
	 private void initView() {
		 
		 /*
		  * 新图片下载后的更新广播
		  */
		 IntentFilter photoDownloadFilter;
		 photoDownloadFilter = new IntentFilter();
		 photoDownloadFilter.addAction("app.yueqi.action.PHOTO_DOWNLOAD_BROADCAST_MSG");
		 refreshFeedsBroadcastReceiver = new RefreshFeedsBroadcastReceiver();
		 // Any broadcast with this action reloads the first page through
		 // RefreshFeedsBroadcastReceiver.
		 mContext.registerReceiver(refreshFeedsBroadcastReceiver, photoDownloadFilter);
		 
		 IntentFilter photoAdjustFilter;
		 photoAdjustFilter = new IntentFilter();
		 photoAdjustFilter.addAction("app.yueqi.action.DETAIL_PHOTO_ADJUST_BROADCAST_MSG");
		 photoAdjustBroadcastReceiver = new PhotoAdjustBroadcastReceiver();
		 // Pairs with the photo tap in getView: the tap hides the action bar, and a broadcast with
		 // this action shows it again.
		 mContext.registerReceiver(photoAdjustBroadcastReceiver, photoAdjustFilter);
		 
		 feedAdapter = new FeedAdapter(mContext, dataListView);
		 dataListView.setAdapter(feedAdapter);
		 
		 dataListView.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
				@Override
				public void onRefresh() {
					// The real list update comes from the response handler's own message; the
					// one-second task below only ends the pull-to-refresh state, redraws and
					// scrolls to the top, whether or not the request has returned by then.
					getNewestData();
					new AsyncTask<Void, Void, Void>() {
						@Override
						protected Void doInBackground(Void... params) {
							// Simulates a background job.
							SystemClock.sleep(1000);
							
							return null;
						}

						@Override
						protected void onPostExecute(Void result) {
							super.onPostExecute(result);
							Message message=new Message();
		    				message.what=1;
		    				handler.sendMessage(message);
							dataListView.onRefreshComplete();
							dataListView.setSelection(0);
						}

					}.execute();
					
				}
			});
		 
		 // Set a listener to be invoked when more items should be loaded.
			dataListView.setOnLoadMoreListener(new PullRefreshAndLoadMoreListView.OnLoadMoreListener() {
				@Override
				public void onLoadMore() {
					// getMoreData sends nothing when feedArray is empty, but LoadDataTask still
					// runs and ends the load-more state after its pause.
					getMoreData();
					new LoadDataTask().execute();
					
				}
			});
		 
		 dataListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					/*
					 * 如果不是头部才处理
					 */
					if(position != 1){
						try{
							// List positions here run one ahead of the adapter's (getView reads
							// index position - 1, this reads position - 2), so position 1 is
							// adapter row 0, the owner header, and feed item k sits at position k
							// + 2. Position 0 or a position past the data gives an out-of-range
							// index; the JSONException is caught and printed and nothing opens.
							JSONObject dataJson = feedArray.getJSONObject(position-2);
							// Every key is read before the intent is built, so a post lacking any
							// of them throws here and the tap does nothing beyond the printed
							// trace.
							int photoId = dataJson.getInt("id");
							int userId = dataJson.getInt("userId");
							String avatar = dataJson.getString("avatar");
							String publishTime = dataJson.getString("created_at");
							String distance = dataJson.getString("distance");
							int readNum = dataJson.getInt("read_num");
							int likeNum = dataJson.getInt("like_num");
							int replyNum = dataJson.getInt("reply_num");
							int hotter = dataJson.getInt("hotter");
							int is_anonymous = dataJson.getInt("is_anonymous");
							int type = dataJson.getInt("type");
							String text = dataJson.getString("text");
							String nickname = dataJson.getString("nickname");
							String photoUrl = dataJson.getString("photo_url");
							// Relative paths are resolved against the domain from the last
							// refresh.
							String abUrl = ImgUtil.getRealImagePath(domain, photoUrl);
							String abAvatarUrl = ImgUtil.getRealImagePath(domain, avatar);
							CardModel cardModel = new CardModel(text,nickname,photoId,userId,
									readNum,likeNum,distance,
									publishTime,  nickname, abAvatarUrl,
									abUrl, userId, userId, nickname, 3, domain,type,replyNum,hotter,is_anonymous);
							Bundle bundle = new Bundle();
							bundle.putParcelable("photoData", cardModel);
							Intent intent = new Intent(Huodongji.mainContext, FeedDetailActivity.class);
							intent.putExtras(bundle);
							Huodongji.mainContext.startActivity(intent);
						}catch(Exception e){
							e.printStackTrace();
						}
					}else{
						// The owner header opens HisDataActivity with this page's extras (isFriend among them).
						startActivity(new Intent(mContext, HisDataActivity.class).putExtras(getIntent()).putExtra("obUserId", ownerId));
					}
				
				}

			});
		 
		 // Loads the first page as soon as the list is wired up.
		 this.getNewestData();
	 }
	 
	 /*
	  * 获取最新的照片的数据
	  */
		 public void getNewestData(){
			 // Resetting the cursor to 0 asks for the newest page, and its response replaces
			 // feedArray instead of appending.
			 skipId = 0;
			 try{
				 // type 1 lists the user's own feeds; any other value lists ownerId's feeds. Both
				 // send the saved "longtitude" and "latitude" strings, or the defaults when none
				 // are stored.
				 if(type == 1){
					// 获取自己的新鲜事
					 feedModel.getMyFeeds(skipId, Huodongji.preferences.getString("longtitude", "100"),Huodongji.preferences.getString("latitude","20"), getNewestFeedResponseHandler());
				 }else{
					// 获得某人的新鲜事
					 feedModel.getUserFeeds(skipId, ownerId, Huodongji.preferences.getString("longtitude", "100"),Huodongji.preferences.getString("latitude","20"), getNewestFeedResponseHandler());
				 }
			 }catch(Exception e){
				 e.printStackTrace();
			 }
		
		 }
	 
	 public void getMoreData(){
		 try{
		 // The cursor is the id of the last loaded item; on an empty feedArray the index is -1,
		 // getJSONObject throws, and the empty catch sends no request.
		 skipId = feedArray.getJSONObject(feedArray.length()-1).getInt("id");
		 if(type == 1){
			// 获取自己的新鲜事
			 feedModel.getMyFeeds(skipId, Huodongji.preferences.getString("longtitude", "100"),Huodongji.preferences.getString("latitude","20"), getMoreFeedResponseHandler());
		 }else{
			// 获得某人的新鲜事
			 feedModel.getUserFeeds(skipId, ownerId, Huodongji.preferences.getString("longtitude", "100"),Huodongji.preferences.getString("latitude","20"), getMoreFeedResponseHandler());
		 }
		 }catch(Exception e){}
	}
		
	 /*
		 * 刷新的Handler
		 */
		final Handler handler= new Handler(){
	        @Override
	        public void handleMessage(Message msg) {
	            // The handler is created on the main thread together with the activity, so a what
	            // == 1 message redraws the list on the UI thread even when posted from a network
	            // callback or a task; other codes are ignored. The null check covers a message
	            // arriving before initView sets feedAdapter.
	            switch(msg.what){
	                case 1:
	                	if(feedAdapter != null){
	                		feedAdapter.notifyDataSetChanged();
	                	}
	                    break;
	            }
	            super.handleMessage(msg);
	        }
		};
		 
		 /**
		  * Builds a new callback for each newest-page request; a failure leaves the list as it is.
		  */
		 public AsyncHttpResponseHandler getNewestFeedResponseHandler(){
				AsyncHttpResponseHandler responseHandler=new JsonHttpResponseHandler(){

					@Override
					public void onFailure(int statusCode,
							org.apache.http.Header[] headers,
							String responseString, Throwable throwable) {
						

					}

					@Override
					public void onSuccess(int statusCode,
							org.apache.http.Header[] headers,
							JSONObject response) {
						try {
							int status=response.getInt("status");
							// The body's own status field, not the HTTP code, decides success; any
							// other value or a JSONException leaves feedArray and domain
							// unchanged.
							if(status==200){
							// Replaces the whole list, so pages added by getMoreData are dropped
							// and paging restarts from this page's last id.
							feedArray= response.getJSONArray("result");
							domain = response.getString("domain");
							
							// These static lists belong to FeedFragment and are shared with it, so
							// clearing them here also affects that screen; they hold the ids that
							// likeClick and dislikeClick added.
							FeedFragment.pointAddArray.clear();
							FeedFragment.pointMinusArray.clear();
							/*
							*  更新List
							*/
							Message message=new Message();
							message.what=1;
							// Posted rather than calling notifyDataSetChanged directly, so the
							// redraw runs on the handler's thread.
							handler.sendMessage(message);
							}
						} catch (JSONException e) {
						}	
					}
				};
				return responseHandler;
			}
		 
		 /**
		  * Callback for a load-more request: items go after the existing ones, and domain is not
		  * read from this response.
		  */
		 public AsyncHttpResponseHandler getMoreFeedResponseHandler(){
				AsyncHttpResponseHandler responseHandler=new JsonHttpResponseHandler(){

					@Override
					public void onFailure(int statusCode,
							org.apache.http.Header[] headers,
							String responseString, Throwable throwable) {
						

					}

					@Override
					public void onSuccess(int statusCode,
							org.apache.http.Header[] headers,
							JSONObject response) {
						try {
							int status=response.getInt("status");
							if(status==200){
							JSONArray array= response.getJSONArray("result");
							// Appends in the order received; an empty result leaves the list as it
							// was but still posts a redraw.
							for(int i=0;i<array.length();i++){
								
									feedArray.put(array.getJSONObject(i));
								
							}
							/*
							*  更新List
							*/
							Message message=new Message();
							message.what=1;
							handler.sendMessage(message);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}	
					}
				};
				return responseHandler;
			}
		 
			
			
		

		@Override
		public void onActivityResult(int requestCode, int resultCode, Intent data) {
			  // Only request code 100 together with result code 1000 reloads the first page; every
			  // other result is ignored.
			  if(requestCode == 100 && resultCode == 1000){
					// 重新刷新
					this.getNewestData();
				}
				
		}
		
		/*
		 * 刷新数据
		 */
		public void refreshData(){
	        // The request is asynchronous, so the redraw posted after the one-second sleep may
	        // still show the old data; the response handler posts its own redraw when the data
	        // arrives. The sleep blocks whichever thread calls this method.
	        this.getNewestData();
			// Simulates a background job.
			SystemClock.sleep(1000);
			
			Message message=new Message();
			message.what=1;
			handler.sendMessage(message);
			dataListView.setSelection(0);
		}
		
		@Override
		public boolean onOptionsItemSelected(MenuItem item) {
			switch (item.getItemId()) {
			// The home icon, made clickable in onCreate, acts like the back key.
			case android.R.id.home:
				this.onBackPressed();
				return true;
			default:
				return super.onOptionsItemSelected(item);
			}
		}
		
		 // Waits briefly, then refreshes the list and ends the load-more state
		  private class LoadDataTask extends AsyncTask<Void, Void, Void> {
		 
			  @Override
		      protected Void doInBackground(Void... params) {
				  	// A cancelled task skips the pause.
				  	if(!isCancelled())
		          SystemClock.sleep(1000);
		          
		          return null;
		      }
		 
		      @Override
		      protected void onPostExecute(Void result) {
		    	  Message message=new Message();
				  message.what=1;
				  handler.sendMessage(message);
		    	  dataListView.onLoadMoreComplete();
		          super.onPostExecute(result);
		      }
		 
		      /**
		       * Cancelling also ends the load-more state, so the list leaves loading mode whether
		       * or not the task completes.
		       */
		      @Override
		      protected void onCancelled() {
		    	  dataListView.onLoadMoreComplete();
		      }
		       
		}
		  
		private class RefreshFeedsBroadcastReceiver extends BroadcastReceiver {

			@Override
			public void onReceive(Context context, Intent intent) {
				String action = intent.getAction();
				//此处接收广播了，就刷新一下
				if("app.yueqi.action.PHOTO_DOWNLOAD_BROADCAST_MSG".equals(action)){
					// A photo-download broadcast reloads the newest page, discarding any pages
					// loaded beyond it.
					getNewestData();
				}
				
			}
		}
		
		/*
		 * 照片缩放的广播
		 */
		private class PhotoAdjustBroadcastReceiver extends BroadcastReceiver {

			@Override
			public void onReceive(Context context, Intent intent) {
				String action = intent.getAction();
				if("app.yueqi.action.DETAIL_PHOTO_ADJUST_BROADCAST_MSG".equals(action)){
					/*
					 * 恢复状态栏
					 */
					FeedActivity.this.getActionBar().show();
				}
				
			}
		}
		
		/**
		 * Reads the activity's feedArray, domain and owner fields directly, so it always draws the
		 * current list, and any change to feedArray needs a what == 1 message to show. Row 0 is
		 * the owner header and row n shows feedArray item n - 1; for example 5 loaded posts give 6
		 * rows.
		 */
		private class FeedAdapter extends BaseAdapter {
			LayoutInflater inflater;
			private Context mContext;
			private PullToRefreshListView mListView;
			/**
			 * Three view types: TYPE_1 (0) photo card, TYPE_2 (1) text card, TYPE_3 (2) owner
			 * header; ListView requires every returned view type to lie in 0..VIEW_TYPE - 1.
			 */
			final int VIEW_TYPE = 3;
			final int TYPE_1 = 0;
			final int TYPE_2 = 1;
			final int TYPE_3 = 2;
			
			public FeedAdapter(Context context, PullToRefreshListView listView) {
				mContext = context;
				
				
				mListView = listView;
			}

			@Override
			public int getCount() {
				// the dataset plus the avatar header row
				return feedArray.length() + 1;
			}

			/**
			 * Returns the position itself; the code here reads row data from feedArray instead.
			 */
			@Override
			public Object getItem(int position) {
				return position;
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public int getItemViewType(int position) {
				// TYPE_2 is kept as the fallback when the item cannot be read.
				int type = TYPE_2;
				try{
					if(position == 0){
						type = TYPE_3;
					}else{
						JSONObject photo = feedArray.getJSONObject(position - 1);
						// The post's own type field is used directly as the view type, so 0 draws
						// the photo layout and 1 the text layout.
						type = photo.getInt("type");
					}
				}catch(Exception e){
					e.printStackTrace();
				}
				
				return type;
			}

			@Override 
			public int getViewTypeCount() {
				return VIEW_TYPE;
			}
			
			/**
			 * Views of one photo card, looked up once at inflation and kept in the row's tag.
			 */
			public class ViewHolder1{
				ImageView avatarView;
				TextView distanceTextView;
				TextView nicknameTextView;
				TextView wordTextView;
				ImageView photoView;
				TextView readNumTextView;
				TextView hotterTextView;
				ImageButton upperBtn;
				ImageButton lowerBtn;
				View color_banner;
			}
			
			/**
			 * The ViewHolder1 set without the photo view, for text cards.
			 */
			public class ViewHolder2{
				ImageView avatarView;
				View color_banner;
				TextView distanceTextView;
				TextView nicknameTextView;
				TextView wordTextView;
				TextView readNumTextView;
				TextView hotterTextView;
				ImageButton upperBtn;
				ImageButton lowerBtn;
			}
			
			/**
			 * Views of the owner header row.
			 */
			public class ViewHolder3{
				ImageView avatarView;
				TextView nicknameTextView;
				}
			
			@Override
			public View getView(final int position, View convertView, ViewGroup parent) {
				ViewHolder1 holder1  = null;
				ViewHolder2 holder2  = null;
				ViewHolder3 holder3  = null;
				int type = getItemViewType(position);
				// ListView hands back only a view created for the same view type, so the tag can
				// be cast to the holder matching type without a check.
				if (convertView == null) {

					inflater = LayoutInflater.from(mContext);
					
					switch (type) {
					case TYPE_1:
						
						convertView = inflater.inflate(R.layout.fragment_photo_item, parent, false);
						holder1 = new ViewHolder1();
						holder1.color_banner = convertView.findViewById(R.id.photo_item_bac);
						holder1.wordTextView = (TextView) convertView.findViewById(R.id.word_text);
						holder1.nicknameTextView = (TextView) convertView.findViewById(R.id.personName);
						holder1.distanceTextView = (TextView) convertView.findViewById(R.id.distance);
						holder1.readNumTextView = (TextView) convertView.findViewById(R.id.feed_hot);
						holder1.avatarView = (ImageView) convertView.findViewById(R.id.avatar);
						holder1.photoView = (ImageView) convertView.findViewById(R.id.photoImage);
						holder1.hotterTextView = (TextView)convertView.findViewById(R.id.hotter);
						holder1.upperBtn = (ImageButton)convertView.findViewById(R.id.upperBtn);
						holder1.lowerBtn = (ImageButton)convertView.findViewById(R.id.lowerBtn);
						convertView.setTag(holder1);
						break;
						
					case TYPE_2:
						
						convertView = inflater.inflate(R.layout.fragment_text_item, parent, false);
						holder2 = new ViewHolder2();
						holder2.color_banner = convertView.findViewById(R.id.word_item_bac);
						holder2.wordTextView = (TextView) convertView.findViewById(R.id.word_text);
						holder2.nicknameTextView = (TextView) convertView.findViewById(R.id.personName);
						holder2.distanceTextView = (TextView) convertView.findViewById(R.id.distance);
						holder2.readNumTextView = (TextView) convertView.findViewById(R.id.feed_hot);
						holder2.hotterTextView = (TextView) convertView.findViewById(R.id.hotter);
						holder2.avatarView = (ImageView) convertView.findViewById(R.id.avatar);
						holder2.upperBtn = (ImageButton)convertView.findViewById(R.id.upperBtn);
						holder2.lowerBtn = (ImageButton)convertView.findViewById(R.id.lowerBtn);
						convertView.setTag(holder2);
						break;
					
					case TYPE_3:
						
						convertView = inflater.inflate(R.layout.feed_avatar_item, parent, false);
						holder3 = new ViewHolder3();
						holder3.nicknameTextView = (TextView) convertView.findViewById(R.id.itemNameView);
						holder3.avatarView = (ImageView) convertView.findViewById(R.id.list_avatar_imageview);
						convertView.setTag(holder3);
						break;
					}
				} else {
					switch (type) {
						case TYPE_1:
							holder1 =  (ViewHolder1) convertView.getTag();
							break;
						case TYPE_2:
							holder2 =  (ViewHolder2) convertView.getTag();
							break;
						case TYPE_3:
							holder3 =  (ViewHolder3) convertView.getTag();
							break;
					}
				}

				// Row 0 is bound through holder3; the other rows use holder1 or holder2 chosen by
				// type.
				if(position == 0){
					try{
						holder3.nicknameTextView.setText(obNickname);
						ImageLoader.getInstance().displayImage(avatar, holder3.avatarView,Huodongji.options);
					}catch(Exception e){
						e.printStackTrace();
					}
				}else{
					try {
						JSONObject feedJson = feedArray.getJSONObject(position-1);
						// When is_anonymous is not 0, the card shows a fixed label and the default
						// avatar instead of the poster's.
						int is_anonymous = feedJson.getInt("is_anonymous");
						
						switch (type) {
						case TYPE_1:
							if(is_anonymous == 0){
								holder1.nicknameTextView.setText(feedJson.getString("nickname"));
								String imgPath = ImgUtil.getRealImagePath(domain,feedJson.getString("avatar"));
								if(imgPath != null && !imgPath.contentEquals("")){
									ImageLoader.getInstance().displayImage(imgPath, holder1.avatarView,Huodongji.options);
								}
							}else{
								holder1.nicknameTextView.setText("匿名");
								holder1.avatarView.setImageResource(R.drawable.user);
							}
							
							holder1.wordTextView.setText(feedJson.getString("text"));
							// Despite the field name, this view shows the time elapsed since
							// created_at.
							holder1.distanceTextView.setText(TimeUtil.getTimePass(feedJson.getString("created_at")));
							// Shows the reply count with a comment label, e.g. reply_num 3 gives
							// "3 评论".
							holder1.readNumTextView.setText(feedJson.getInt("reply_num") + " 评论");
									
							// The shown score includes the local vote: with hotter 7 it reads 8
							// when checkAddPoint reports this id, 6 when only checkMinusPoint
							// does, otherwise 7. The add check is tested first, so it wins if both
							// report the id.
							int hotter1 = feedJson.getInt("hotter");
							String hotterString1 = "";
							if(FeedFragment.checkAddPoint(1, feedJson.getString("id"))){
								hotterString1 = String.valueOf(hotter1 + 1);
							}else{
								if(FeedFragment.checkMinusPoint(1, feedJson.getString("id"))){
									hotterString1 = String.valueOf(hotter1 - 1);
								}else{
									hotterString1 = String.valueOf(hotter1);
								}
								
							}
							
							holder1.hotterTextView.setText(hotterString1);
							
							// Final so the click listener can capture it; an empty path skips
							// loading and makes the tap do nothing.
							final String photoPath  = ImgUtil.getRealImagePath(domain,feedJson.getString("photo_url"));
							if(photoPath != null && !photoPath.contentEquals("")){
								ImageLoader.getInstance().displayImage(photoPath, holder1.photoView,Huodongji.options);
							}
							holder1.photoView.setOnClickListener(new View.OnClickListener() {
								
								@Override
								public void onClick(View v) {
									if(photoPath != null && !photoPath.contentEquals("")){
										// After this, the action bar stays hidden until the
										// photo-adjust broadcast shows it again.
										photoScanView.setImage(photoPath);
										photoScanView.setVisibility(View.VISIBLE);
										/*
										 * 隐藏状态栏
										 */
										FeedActivity.this.getActionBar().hide();
									}
									
								}
							});
							
							// Focusable buttons in a list row stop the row from receiving item
							// clicks, so both are made non-focusable to keep onItemClick working.
							holder1.upperBtn.setFocusable(false);
							
							holder1.lowerBtn.setFocusable(false);
							
							// 判断是否已经点赞了
							if(Huodongji.huodongji.checkIfLike(1,feedJson.getString("id"))){
								// Once the post is liked or disliked, the matching button is
								// selected and both are disabled, allowing one vote per post;
								// every branch sets both flags because a recycled row may still
								// carry another post's state.
								holder1.upperBtn.setSelected(true);
								holder1.lowerBtn.setSelected(false);
								// 设置为不可用
								holder1.upperBtn.setEnabled(false);
								holder1.lowerBtn.setEnabled(false);
							}else{
								if(Huodongji.huodongji.checkIfDislike(1,feedJson.getString("id"))){
									holder1.lowerBtn.setSelected(true);
									holder1.upperBtn.setSelected(false);
										// 设置为不可用
									holder1.upperBtn.setEnabled(false);
									holder1.lowerBtn.setEnabled(false);
								}else{
									holder1.upperBtn.setSelected(false);
									holder1.lowerBtn.setSelected(false);
										// 设置为可用
									holder1.upperBtn.setEnabled(true);
									holder1.lowerBtn.setEnabled(true);
								}
								
								
								
							}
							
							// Each listener captures this row's adapter position, which likeClick
							// and dislikeClick map to index position - 1.
							holder1.upperBtn.setOnClickListener(new View.OnClickListener() {
								
								@Override
								public void onClick(View v) {
									likeClick(position);
									
								}
							});
							
							holder1.lowerBtn.setOnClickListener(new View.OnClickListener() {
								
								@Override
								public void onClick(View v) {
									dislikeClick(position);
									
								}
							});
							
							break;
							
						// Same binding as the photo card, minus the photo and its full-screen
						// viewer.
						case TYPE_2:
							if(is_anonymous == 0){
								holder2.nicknameTextView.setText(feedJson.getString("nickname"));
								String imgPath = ImgUtil.getRealImagePath(domain,feedJson.getString("avatar"));
								if(imgPath != null && !imgPath.contentEquals("")){
									ImageLoader.getInstance().displayImage(imgPath, holder2.avatarView,Huodongji.options);
								}
							}else{
								holder2.nicknameTextView.setText("匿名");
								holder2.avatarView.setImageResource(R.drawable.user);
							}
							
							holder2.wordTextView.setText(feedJson.getString("text"));
							holder2.distanceTextView.setText(TimeUtil.getTimePass(feedJson.getString("created_at")));
							holder2.readNumTextView.setText(feedJson.getInt("reply_num") + " 评论");
							int hotter = feedJson.getInt("hotter");
							String hotterString = "";
							if(FeedFragment.checkAddPoint(1, feedJson.getString("id"))){
								hotterString = String.valueOf(hotter + 1);
							}else{
								if(FeedFragment.checkMinusPoint(1, feedJson.getString("id"))){
									hotterString = String.valueOf(hotter - 1);
								}else{
									hotterString = String.valueOf(hotter);
								}
								
							}
							
							holder2.hotterTextView.setText(hotterString);
							
							holder2.upperBtn.setFocusable(false);
							
							holder2.lowerBtn.setFocusable(false);
							
							// 判断是否已经点赞了
							if(Huodongji.huodongji.checkIfLike(1,feedJson.getString("id"))){
								holder2.upperBtn.setSelected(true);
								holder2.lowerBtn.setSelected(false);
									// 设置为不可用
								holder2.upperBtn.setEnabled(false);
								holder2.lowerBtn.setEnabled(false);
							}else{
								if(Huodongji.huodongji.checkIfDislike(1,feedJson.getString("id"))){
									holder2.lowerBtn.setSelected(true);
									holder2.upperBtn.setSelected(false);
										// 设置为不可用
									holder2.upperBtn.setEnabled(false);
									holder2.lowerBtn.setEnabled(false);
								}else{
									holder2.upperBtn.setSelected(false);
									holder2.lowerBtn.setSelected(false);
										// 设置为可用
									holder2.upperBtn.setEnabled(true);
									holder2.lowerBtn.setEnabled(true);
								}
								
							}
							
							
							holder2.upperBtn.setOnClickListener(new View.OnClickListener() {
								
								@Override
								public void onClick(View v) {
									likeClick(position);
									
								}
							});
							
							holder2.lowerBtn.setOnClickListener(new View.OnClickListener() {
								
								@Override
								public void onClick(View v) {
									dislikeClick(position);
									
								}
							});
							
							break;

						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					
					
				}

						
				return convertView;

			}
			
			
			
		}
		
		/**
		 * Records the like locally first, in Huodongji and FeedFragment.pointAddArray, and
		 * redraws, so the card changes before the request goes out; choosePhoto then gets the
		 * numeric id with 1 for a like. An id that is not an integer throws after the local
		 * record, and no request is sent.
		 */
		private void likeClick(int position){
				try{
					JSONObject feedJson = feedArray.getJSONObject(position-1);
					Huodongji.huodongji.addLike(1, feedJson.getString("id"));
					FeedFragment.pointAddArray.add(feedJson.getString("id"));
					feedAdapter.notifyDataSetChanged();
					int feedId = Integer.parseInt(feedJson.getString("id"));
					feedModel.choosePhoto(feedId, 1, FeedFragment.getLikeResponseHandler());
				}catch(Exception e){
					e.printStackTrace();
				}
		}
		
		/**
		 * Mirrors likeClick for a dislike, using pointMinusArray and code 2.
		 */
		private void dislikeClick(int position){
				try{
					JSONObject feedJson = feedArray.getJSONObject(position-1);
					Huodongji.huodongji.addDislike(1, feedJson.getString("id"));
					FeedFragment.pointMinusArray.add(feedJson.getString("id"));
					feedAdapter.notifyDataSetChanged();
					int feedId = Integer.parseInt(feedJson.getString("id"));
					feedModel.choosePhoto(feedId, 2, FeedFragment.getLikeResponseHandler());
				}catch(Exception e){
					e.printStackTrace();
				}
		}
}
