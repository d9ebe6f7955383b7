/*
 * Loads a JSON list of feeds from FeedModel, picking the request by the intent's "type" value, and
 * shows them through an inner adapter with a photo row layout and a text row layout. A refresh
 * replaces feedArray and a load-more appends to it, while skipId and skipPage carry the paging
 * position between calls. The network handlers and the one-second timer tasks each post message 1
 * to handler, which makes the adapter redraw from feedArray. Like and dislike taps write to shared
 * state on Huodongji.huodongji and the static point lists of FeedFragment, and getView reads them
 * back. Two broadcast receivers are registered in initView and unregistered in onDestroy, so
 * initView must have run before the activity is destroyed.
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
import com.lanvotra.huodongji.util.DistanceUtil;
import com.lanvotra.huodongji.util.ImgUtil;
import com.lanvotra.huodongji.view.PhotoScanView;
import com.umeng.socialize.controller.UMSocialService;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows one feed list, chosen by the "type" extra, with pull-to-refresh and load-more. Each
 * instance holds its own feedArray, reset in onCreate.
 */
public class FeedPlusActivity extends Activity {
    /**
     * Backing list for the adapter: index i is the data for adapter row i. The refresh handler
     * swaps in a new array, and the load-more handler appends to this one.
     */
    public JSONArray feedArray;
    /**
     * Set from the refresh response's "domain" and combined with relative paths by
     * ImgUtil.getRealImagePath. It stays null until a refresh succeeds, and load-more responses
     * never change it.
     */
    private String domain;
	public FeedModel feedModel;
	public FeedAdapter feedAdapter;
	public PullRefreshAndLoadMoreListView dataListView;
	/**
	 * Cursor sent with each request. It is 0 for a refresh, the last item's id (or remarkId for
	 * type 1) for a load-more, and a page number for the hot types 3, 5 and 9.
	 */
	public int skipId;
	/**
	 * Pages appended since the last refresh. Only getNewestData resets it to 0, and only for the
	 * hot types.
	 */
	public int skipPage;
	
	/**
	 * Picks the FeedModel call in getNewestData and getMoreData. Value 7 also uses topicId, value
	 * 8 uses x_position and y_position, and any value without its own branch falls through to
	 * getMyFeeds.
	 */
	public int type;
	public int topicId;
	/**
	 * These default to "100" and "20" and are replaced only for type 8. getStringExtra returns
	 * null when the extra is absent, so type 8 then sends null coordinates.
	 */
	public String x_position;
	public String y_position;
	
	private Context mContext;
	private UMSocialService mController;
	private Menu mMenu;
	
	public String pageTitle;
	
	private View baseView;
    private PhotoScanView photoScanView;
    
    private RefreshFeedsBroadcastReceiver refreshFeedsBroadcastReceiver;
  	private PhotoAdjustBroadcastReceiver photoAdjustBroadcastReceiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		feedModel = new FeedModel();
		feedArray = new JSONArray();
		setContentView(R.layout.list_pullandmore);
		mContext = this;

		// When the extra is missing this is 0, which selects getNewFeeds.
		type = getIntent().getIntExtra("type", 0);
		topicId = 0;
		x_position = "100";
		y_position = "20";
		if(type == 7) {
			topicId = getIntent().getIntExtra("topicId", 0);
		} else if (type == 8){
			x_position = getIntent().getStringExtra("x_position");
			y_position = getIntent().getStringExtra("y_position");
		}
		pageTitle = getIntent().getStringExtra("pageTitle");
		
		// getActionBar returns null when the window has no action bar. The catch lets onCreate
		// continue without the title in that case.
		try {
			getActionBar().setHomeButtonEnabled(true);
			getActionBar().setDisplayHomeAsUpEnabled(false);
			setTitle(pageTitle);
		} catch (Exception e) {
			e.printStackTrace();
		}


		// findView must run first because initView hands dataListView to the adapter and attaches
		// listeners to it.
		findView();
		initView();
	}
	
	@Override
	public void onDestroy(){
		super.onDestroy();
		
		// Each receiver is registered exactly once, in initView. Unregistering here stops
		// broadcasts from reaching a destroyed activity.
		mContext.unregisterReceiver(refreshFeedsBroadcastReceiver);
		mContext.unregisterReceiver(photoAdjustBroadcastReceiver);
	}

	private void findView() {
		dataListView = (PullRefreshAndLoadMoreListView) findViewById(R.id.data_listView);
		photoScanView = (PhotoScanView)findViewById(R.id.photoScanView);
	}

	private void initView() {
	    // This receiver reloads the list whenever the photo download action is broadcast.
	    IntentFilter photoDownloadFilter = new IntentFilter();
        photoDownloadFilter.addAction("app.yueqi.action.PHOTO_DOWNLOAD_BROADCAST_MSG");
        refreshFeedsBroadcastReceiver = new RefreshFeedsBroadcastReceiver();
        mContext.registerReceiver(refreshFeedsBroadcastReceiver, photoDownloadFilter);
        
        // This receiver shows the action bar again after the full-screen photo view has hidden it.
        IntentFilter photoAdjustFilter = new IntentFilter();
        photoAdjustFilter.addAction("app.yueqi.action.DETAIL_PHOTO_ADJUST_BROADCAST_MSG");
        photoAdjustBroadcastReceiver = new PhotoAdjustBroadcastReceiver();
        mContext.registerReceiver(photoAdjustBroadcastReceiver, photoAdjustFilter);
	    
	    
		// The adapter reads the feedArray field on every call, not a saved copy, so an array
		// swapped in by the refresh handler appears on the next redraw.
		feedAdapter = new FeedAdapter(this, dataListView);
		dataListView.setAdapter(feedAdapter);
		dataListView.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {

			@Override
			public void onRefresh() {
				// The request and the timer task run independently. The task closes the refresh
				// header after one second whether or not the response has arrived, and the
				// response handler posts its own redraw when it lands.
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
						
						// 通知程序数据已更新
						Message message = new Message();
						message.what = 1;
						handler.sendMessage(message);
						
						dataListView.onRefreshComplete();
						// Jumps back to the first row so the fresh items are in view.
						dataListView.setSelection(0);
					}
					
				}.execute();
			}
		});
		
		// 启动加载更多
		dataListView.setOnLoadMoreListener(new PullRefreshAndLoadMoreListView.OnLoadMoreListener() {
			@Override
			public void onLoadMore() {
				// As with refresh, LoadDataTask closes the load-more footer after about one
				// second, and the appended rows are drawn when the response handler posts.
				getMoreData();
				new LoadDataTask().execute();
			}
		});
		
		dataListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                try {
                	// The list's positions run one ahead of feedArray's indexes here, so the row
                	// at position 1 reads index 0. A missing key throws, and the tap is dropped
                	// after the trace is printed.
                	JSONObject dataJson = feedArray.getJSONObject(position-1);
                	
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
            		// Both paths in the item are relative and are resolved against the domain from
            		// the last refresh.
            		String abUrl = ImgUtil.getRealImagePath(domain, photoUrl);
            		String abAvatarUrl = ImgUtil.getRealImagePath(domain, avatar);
                	
                	// The argument order must match the CardModel constructor. nickname and userId
                	// are each passed in more than one slot.
                	CardModel cardModel = new CardModel(text, nickname, photoId, 
                			userId, readNum, likeNum, distance, publishTime, 
                			nickname, abAvatarUrl, abUrl, userId, userId,
                			nickname, 3, domain, type, replyNum, hotter, is_anonymous);
                	
                	Bundle bundle = new Bundle();
	                bundle.putParcelable("photoData", cardModel);
	                // The detail screen is started from the application's main context, not from
	                // this activity, so the result code never comes back to onActivityResult.
	                Intent intent = new Intent(Huodongji.mainContext, FeedDetailActivity.class);
	                intent.putExtras(bundle);
	                Huodongji.mainContext.startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
		
		// 初次启动时，获取更新数据
		getNewestData();
	}
	
	public void getNewestData() {
    	// A refresh always starts from cursor 0, so the server returns the first batch again.
    	skipId = 0;
    	
    	try{
	    	// Each branch except type 8 sends the stored location, keyed "longtitude" and
	    	// "latitude", falling back to "100" and "20" when nothing is stored.
	    	if (type == 0) {
	    		feedModel.getNewFeeds(skipId, Huodongji.preferences.getString("longtitude", "100"), Huodongji.preferences.getString("latitude", "20"), getNewestFeedResponseHandler());
	    	} else if (type == 1) {
	    		feedModel.getMyYesFeeds(skipId, Huodongji.preferences.getString("longtitude", "100"), Huodongji.preferences.getString("latitude", "20"), getNewestFeedResponseHandler());
	    	} else if (type == 2) {
	    		feedModel.getMyRepliedFeeds(skipId, Huodongji.preferences.getString("longtitude", "100"), Huodongji.preferences.getString("latitude", "20"), getNewestFeedResponseHandler());
	    	} else if (type == 3 || type == 5 || type == 9) {
	    		// The hot types page by number, not by item id, so the count restarts at 0 here.
	    		skipPage = 0;
	    		feedModel.getHotFeeds(skipPage, type, Huodongji.preferences.getString("longtitude", "100"), Huodongji.preferences.getString("latitude", "20"), getNewestFeedResponseHandler());
	    	} else if (type == 4) {
	    		feedModel.getAllNewFeeds(skipId, Huodongji.preferences.getString("longtitude", "100"), Huodongji.preferences.getString("latitude", "20"), getNewestFeedResponseHandler());
	    	} else if (type == 6) {
	    		feedModel.getAnonymousFeeds(skipId, Huodongji.preferences.getString("longtitude", "100"), Huodongji.preferences.getString("latitude", "20"), getNewestFeedResponseHandler());
	    	} else if (type == 7) {
	    		feedModel.getFeedsByTopic(topicId, skipId, Huodongji.preferences.getString("longtitude", "100"), Huodongji.preferences.getString("latitude", "20"), getNewestFeedResponseHandler());
	    	} else if (type == 8) {
	    		// Uses the coordinates read from the intent in onCreate rather than the stored
	    		// location.
	    		feedModel.getFeedsByPosition(skipId, x_position, y_position, getNewestFeedResponseHandler());
	    	} else {
	    		feedModel.getMyFeeds(skipId, Huodongji.preferences.getString("longtitude", "100"), Huodongji.preferences.getString("latitude", "20"), getNewestFeedResponseHandler());
	    	}
    	}catch (Exception e) {
    		
    	}
    }
    
    public void getMoreData() {
    	try {
	    	// The cursor is the last loaded item, which is valid because items are only appended
	    	// in server order. With an empty list the cursor is 0, the same as a refresh.
	    	if (feedArray.length() > 0) {
	    		if (type == 1) {
	    			// For type 1, items are paged by their "remarkId" field rather than "id".
	    			skipId = feedArray.getJSONObject(feedArray.length()-1).getInt("remarkId");
	    		} else {
	    			skipId = feedArray.getJSONObject(feedArray.length()-1).getInt("id");
	    		}
	    	} else {
	    		skipId = 0;
	    	}
	    	
	    	if (type == 0) {
	    		feedModel.getNewFeeds(skipId, Huodongji.preferences.getString("longtitude", "100"), Huodongji.preferences.getString("latitude", "20"), getMoreFeedResponseHandler());
	    	} else if (type == 1) {
	    		feedModel.getMyYesFeeds(skipId, Huodongji.preferences.getString("longtitude", "100"), Huodongji.preferences.getString("latitude", "20"), getMoreFeedResponseHandler());
	    	} else if (type == 2) {
	    		feedModel.getMyRepliedFeeds(skipId, Huodongji.preferences.getString("longtitude", "100"), Huodongji.preferences.getString("latitude", "20"), getMoreFeedResponseHandler());
	    	} else if (type == 3 || type == 5 || type == 9) {
	    		// This overrides the id cursor computed above. For example, right after a refresh
	    		// skipPage is 0, so page 1 is requested. The success handler then raises skipPage
	    		// to 1, and the next load-more asks for page 2.
	    		skipId = skipPage + 1;
	    		feedModel.getHotFeeds(skipId, type, Huodongji.preferences.getString("longtitude", "100"), Huodongji.preferences.getString("latitude", "20"), getMoreFeedResponseHandler());
	    	} else if (type == 4) {
	    		feedModel.getAllNewFeeds(skipId, Huodongji.preferences.getString("longtitude", "100"), Huodongji.preferences.getString("latitude", "20"), getMoreFeedResponseHandler());
	    	} else if (type == 6) {
	    		feedModel.getAnonymousFeeds(skipId, Huodongji.preferences.getString("longtitude", "100"), Huodongji.preferences.getString("latitude", "20"), getMoreFeedResponseHandler());
	    	} else if (type == 7) {
	    		feedModel.getFeedsByTopic(topicId, skipId, Huodongji.preferences.getString("longtitude", "100"), Huodongji.preferences.getString("latitude", "20"), getMoreFeedResponseHandler());
	    	} else if (type == 8) {
	    		feedModel.getFeedsByPosition(skipId, x_position, y_position, getMoreFeedResponseHandler());
	    	}  else {
	    		feedModel.getMyFeeds(skipId, Huodongji.preferences.getString("longtitude", "100"), Huodongji.preferences.getString("latitude", "20"), getMoreFeedResponseHandler());
	    	}
    	}catch (Exception e) {
    		
    	}
    }
    
    /**
     * Replaces the list only when the body's "status" is 200. Any other status, a parse error or
     * an HTTP failure leaves the old rows on screen.
     */
    public AsyncHttpResponseHandler getNewestFeedResponseHandler() {
    	return new JsonHttpResponseHandler() {
			
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				try {
					if(response.getInt("status") == 200) {
						// The whole array is replaced, not merged, so rows loaded by earlier
						// load-mores are dropped.
						feedArray = response.getJSONArray("result");
						
						domain = response.getString("domain");
						try {
							// Clearing the static vote lists means getView stops adding +1 or -1
							// to the freshly loaded "hotter" counts. pointMinusArray is cleared
							// only when pointAddArray is not null.
							if (FeedFragment.pointAddArray != null) {
								FeedFragment.pointAddArray.clear();
								FeedFragment.pointMinusArray.clear();
							}
						}catch (Exception e1) {
							e1.printStackTrace();
						}
						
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
    
    /**
     * Appends each item of "result" to the end of feedArray, keeping the server's order so
     * getMoreData's last-item cursor stays correct.
     */
    public AsyncHttpResponseHandler getMoreFeedResponseHandler() {
    	return new JsonHttpResponseHandler() {
			
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				try {
					if(response.getInt("status") == 200) {
						// The count rises only on status 200 with a result list. A failed or rejected
						// page is asked for again on the next load-more. Only the hot types read skipPage.
						JSONArray resultList = response.getJSONArray("result");
						skipPage = skipPage + 1;
						
						for (int i=0; i<resultList.length(); i++) {
							feedArray.put(resultList.getJSONObject(i));
						}
						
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
    
    /**
     * Created while the activity is built on the main thread, so handleMessage runs there and may
     * touch the adapter. Message 1 is the only one this class sends.
     */
    final Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// A message that arrives before initView has created the adapter is ignored.
				if (feedAdapter != null) {
					feedAdapter.notifyDataSetChanged();
				}
				break;
			}
			super.handleMessage(msg);
		}
	};
  
	@Override  
	public void onActivityResult(int requestCode, int resultCode, Intent data) {  
	    // Only request code 100 combined with result code 1000 triggers a reload. Any other result
	    // is ignored.
	    if(requestCode==100 && resultCode==1000){
	        getNewestData();
	    }
	} 
    
    /**
     * Blocks the calling thread for one second, then posts a redraw. The request started by
     * getNewestData finishes on its own schedule and posts its own redraw.
     */
    public void refreshData() {
    	getNewestData();
		SystemClock.sleep(1000);
        
        // 通知程序数据已更新
        Message message = new Message();
        message.what = 1;
        handler.sendMessage(message);
        
        dataListView.setSelection(0);
	}
   
    private class RefreshFeedsBroadcastReceiver extends BroadcastReceiver{

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // The action is checked again even though the filter already limits this receiver to
            // that one action.
            if("app.yueqi.action.PHOTO_DOWNLOAD_BROADCAST_MSG".equals(action)) {
            	getNewestData();
            }
        }
        
    }
   
    private class PhotoAdjustBroadcastReceiver extends BroadcastReceiver{

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if("app.yueqi.action.DETAIL_PHOTO_ADJUST_BROADCAST_MSG".equals(action)) {
                // This undoes the getActionBar().hide() done when a photo is opened in
                // photoScanView.
                getActionBar().show();
            }
        }
        
    }
    
	/**
	 * The home button set up in onCreate acts like the back key and closes this screen.
	 */
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:  
			onBackPressed();
			return true;
			
		default:
			return super.onOptionsItemSelected(item);
		}
	}
	

	private class FeedAdapter extends BaseAdapter {

		LayoutInflater inflater;
		private PullToRefreshListView mListView;
		private Context mContext;

		/**
		 * The count of 2 only covers the values 0 (photo layout) and 1 (text layout) that
		 * getItemViewType may return from an item's "type" field.
		 */
		final int VIEW_TYPE = 2;  
	    final int TYPE_1 = 0;  
	    final int TYPE_2 = 1;
		
		public FeedAdapter(Context context, PullToRefreshListView listView) {
			mContext = context;
			mListView = listView;
		}
		
		@Override
		public int getCount() {
			return feedArray.length();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position itself, not the JSON item. Callers read feedArray directly.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
		
		@Override  
		public int getItemViewType(int position) {  
			// When the item or its "type" field can't be read, the row falls back to 1, the text
			// layout.
			int itemType = 1;
			try {
				JSONObject feedJson = feedArray.getJSONObject(position);
				itemType = feedJson.getInt("type");
			}catch (Exception e) {
				e.printStackTrace();
			}
			return itemType;
		}  

		@Override  
		public int getViewTypeCount() {  
			return VIEW_TYPE;  
		} 

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
		    ViewHolder1 holder1 = null;
            ViewHolder2 holder2 = null;
			int type = getItemViewType(position);  
	        // ListView recycles views per view type, so a recycled convertView already holds the
	        // holder class that matches this type.
	        if(convertView == null){  
	            inflater = LayoutInflater.from(mContext);
	            switch(type){  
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
	                holder1.hotterTextView = (TextView) convertView.findViewById(R.id.hotter);
	                holder1.upperBtn = (ImageButton) convertView.findViewById(R.id.upperBtn);
	                holder1.lowerBtn = (ImageButton) convertView.findViewById(R.id.lowerBtn);
	                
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
	                holder2.avatarView = (ImageView) convertView.findViewById(R.id.avatar);
	                holder2.hotterTextView = (TextView) convertView.findViewById(R.id.hotter);
	                holder2.upperBtn = (ImageButton) convertView.findViewById(R.id.upperBtn);
	                holder2.lowerBtn = (ImageButton) convertView.findViewById(R.id.lowerBtn);
	                
	                convertView.setTag(holder2);
	                break;
	            }
	        }else{
	        	switch (type) {
				case TYPE_1:
					holder1 = (ViewHolder1) convertView.getTag();
					break;
				case TYPE_2:
					holder2 = (ViewHolder2) convertView.getTag();
					break;
				}
                
	        }
	        
			// Any exception while binding, such as a missing key, leaves the row partly filled,
			// and that row is returned as it is.
			try {
				JSONObject feedJson = feedArray.getJSONObject(position);

				int is_anonymous = feedJson.getInt("is_anonymous");
				switch(type){  
				case TYPE_1:
				// Anonymous items show a fixed label and the bundled user icon instead of the
				// poster's name and avatar. The avatar is only loaded when the resolved path is
				// non-empty.
				if (is_anonymous == 0) {
                    holder1.nicknameTextView.setText(feedJson.getString("nickname"));
                    String imgPath = ImgUtil.getRealImagePath(
    				          FeedPlusActivity.this.domain,
                            feedJson.getString("avatar"));
                    if (imgPath != null && !imgPath.contentEquals("")) {
                        ImageLoader.getInstance().displayImage(
                        		imgPath,
                            holder1.avatarView, Huodongji.options);
                    }
                } else {
                    holder1.nicknameTextView.setText("匿名");
                    holder1.avatarView.setImageResource(R.drawable.user);
                }

                holder1.wordTextView.setText(feedJson.getString("text"));
                holder1.distanceTextView.setText(DistanceUtil.showDistance(feedJson
                        .getString("distance")));
                // The view named for reads shows the reply count.
                holder1.readNumTextView.setText(feedJson.getInt("reply_num")+" 评论");
                
                // The shown score adds this session's vote. For example, with hotter 5 the row
                // shows 6 if the id is in pointAddArray, 4 if it is in pointMinusArray, and 5
                // otherwise.
                int hotter = feedJson.getInt("hotter");
                String hotterString;
                if (FeedFragment.checkAddPoint(1, feedJson.getString("id"))) {
                	hotterString = String.valueOf(hotter + 1);
                }else if (FeedFragment.checkMinusPoint(1, feedJson.getString("id"))) {
                	hotterString = String.valueOf(hotter - 1);
                } else {
                	hotterString = String.valueOf(hotter);
                }
                
                holder1.hotterTextView.setText(hotterString);
                
                final String photoPath = ImgUtil.getRealImagePath(
                        FeedPlusActivity.this.domain, feedJson.getString("photo_url"));
                if (photoPath != null && !photoPath.contentEquals("")) {
                    ImageLoader.getInstance().displayImage(photoPath,
                            holder1.photoView, Huodongji.options);
                }
                // Opens the full-size image in the overlay and hides the action bar. The adjust
                // broadcast shows the bar again.
                holder1.photoView.setOnClickListener(new View.OnClickListener() {
				          
				          @Override
				          public void onClick(View view) {
				            if (photoPath != null && !photoPath.contentEquals("")) {
				              photoScanView.setImage(photoPath);
				              photoScanView.setVisibility(View.VISIBLE);
				              getActionBar().hide();
				            }
				          }
				        });
                
                // 设置是否喜欢或者不喜欢
                holder1.upperBtn.setFocusable(false);
                holder1.lowerBtn.setFocusable(false);
                // Once an item has been liked or disliked, both buttons are disabled and only the
                // chosen one is selected. Otherwise both are enabled and neither is selected.
                if (Huodongji.huodongji.checkIfLike(1, feedJson.getString("id"))) {
                	holder1.upperBtn.setSelected(true);
                	holder1.lowerBtn.setSelected(false);
                	
                	holder1.upperBtn.setEnabled(false);
                	holder1.lowerBtn.setEnabled(false);
                } else if (Huodongji.huodongji.checkIfDislike(1, feedJson.getString("id"))) {
                	holder1.lowerBtn.setSelected(true);
                	holder1.upperBtn.setSelected(false);
                	
                	holder1.upperBtn.setEnabled(false);
                	holder1.lowerBtn.setEnabled(false);
                } else {
                	holder1.upperBtn.setSelected(false);
                	holder1.lowerBtn.setSelected(false);
                	
                	holder1.upperBtn.setEnabled(true);
                	holder1.lowerBtn.setEnabled(true);
                }
                
                // The listeners are set again on every bind because a recycled row still carries
                // listeners for its old position. position is final so each listener keeps its own
                // row.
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
				// Text rows bind the same fields as photo rows, minus the photo and its tap.
				case TYPE_2:
					if (is_anonymous == 0) {
                        holder2.nicknameTextView.setText(feedJson.getString("nickname"));
                        String imgPath = ImgUtil.getRealImagePath(
        				          FeedPlusActivity.this.domain,
                                feedJson.getString("avatar"));
                        if (imgPath != null && !imgPath.contentEquals("")) {
                            ImageLoader.getInstance().displayImage(
                            		imgPath,
                                holder2.avatarView, Huodongji.options);
                        }
                    } else {
                        holder2.nicknameTextView.setText("匿名");
                        holder2.avatarView.setImageResource(R.drawable.user);
                    }

                    holder2.wordTextView.setText(feedJson.getString("text"));
                    holder2.distanceTextView.setText(DistanceUtil.showDistance(feedJson
                            .getString("distance")));
                    
                    holder2.readNumTextView.setText(feedJson.getInt("reply_num")+" 评论");
                    
                    int hotter2 = feedJson.getInt("hotter");
                    String hotterString2;
                    if (FeedFragment.checkAddPoint(1, feedJson.getString("id"))) {
                    	hotterString2 = String.valueOf(hotter2 + 1);
                    }else if (FeedFragment.checkMinusPoint(1, feedJson.getString("id"))) {
                    	hotterString2 = String.valueOf(hotter2 - 1);
                    } else {
                    	hotterString2 = String.valueOf(hotter2);
                    }
                    
                    holder2.hotterTextView.setText(hotterString2);
                    
                    // 设置是否喜欢或者不喜欢
                    holder2.upperBtn.setFocusable(false);
                    holder2.lowerBtn.setFocusable(false);
                    if (Huodongji.huodongji.checkIfLike(1, feedJson.getString("id"))) {
                    	holder2.upperBtn.setSelected(true);
                    	holder2.lowerBtn.setSelected(false);
                    	
                    	holder2.upperBtn.setEnabled(false);
                    	holder2.lowerBtn.setEnabled(false);
                    } else if (Huodongji.huodongji.checkIfDislike(1, feedJson.getString("id"))) {
                    	holder2.lowerBtn.setSelected(true);
                    	holder2.upperBtn.setSelected(false);
                    	
                    	holder2.upperBtn.setEnabled(false);
                    	holder2.lowerBtn.setEnabled(false);
                    } else {
                    	holder2.upperBtn.setSelected(false);
                    	holder2.lowerBtn.setSelected(false);
                    	
                    	holder2.upperBtn.setEnabled(true);
                    	holder2.lowerBtn.setEnabled(true);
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
			}
			return convertView;
		}
		
		/**
		 * Views of a photo row, kept in the row's tag so they are looked up only when the row is
		 * inflated.
		 */
		public class ViewHolder1 {
            public TextView wordTextView;
            public TextView distanceTextView;
            public TextView nicknameTextView;
            public ImageView photoView;
            public ImageView avatarView;
            public TextView readNumTextView;
            public ImageButton upperBtn;
            public ImageButton lowerBtn;
            public View color_banner;
            public TextView hotterTextView;
        }
        
        /**
         * Views of a text row. This is the same as ViewHolder1 but without photoView.
         */
        public class ViewHolder2 {
            public TextView wordTextView;
            public TextView distanceTextView;
            public TextView nicknameTextView;
            public ImageView avatarView;
            public TextView readNumTextView;
            public ImageButton upperBtn;
            public ImageButton lowerBtn;
            public View color_banner;
            public TextView hotterTextView;
        }

	}
	
	/**
	 * Records the like locally first, then redraws so the row shows +1 and disabled buttons, and
	 * only then sends the vote. The local marks stay in place even if the request step throws.
	 */
	private void likeClick(int index) {
		try {
			JSONObject feedJson = feedArray
					.getJSONObject(index);
			Huodongji.huodongji.addLike(1, feedJson.getString("id"));
			FeedFragment.pointAddArray.add(feedJson.getString("id"));
			feedAdapter.notifyDataSetChanged();
			
			// The id is stored as a string in the JSON and is parsed to an int for choosePhoto.
			// Vote code 1 is a like, and dislikeClick sends 2.
			int feedId = Integer.parseInt(feedJson.getString("id"));
			feedModel.choosePhoto(feedId, 1, FeedFragment.getLikeResponseHandler());
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}

	/**
	 * Same steps as likeClick but with the dislike marks. The shown score drops by one through
	 * pointMinusArray.
	 */
	private void dislikeClick(int index) {
		try {
			JSONObject feedJson = feedArray
					.getJSONObject(index);
			Huodongji.huodongji.addDislike(1, feedJson.getString("id"));
			FeedFragment.pointMinusArray.add(feedJson.getString("id"));
			feedAdapter.notifyDataSetChanged();
			
			int feedId = Integer.parseInt(feedJson.getString("id"));
			feedModel.choosePhoto(feedId, 2, FeedFragment.getLikeResponseHandler());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * A one-second timer used after load-more. On the main thread it posts a redraw and closes the
	 * load-more footer, whether or not the data has arrived.
	 */
	private class LoadDataTask extends
	AsyncTask<Void, Void, Void> {
	@Override
	protected Void doInBackground(Void... params) {
		// Skips the wait when the task was cancelled before it started sleeping.
		if (!isCancelled()) {
			SystemClock.sleep(1000);
		}
		return null;
	}
	
	@Override
	protected void onPostExecute(Void result) {
		
		// 通知程序数据已更新
		Message message = new Message();
		message.what = 1;
		handler.sendMessage(message);
		
		dataListView.onLoadMoreComplete();
		
		super.onPostExecute(result);
	}
	
	@Override
	protected void onCancelled() {
		// A cancelled task still closes the footer, so the list is never left stuck in the loading
		// state.
		dataListView.onLoadMoreComplete();
	}
}

}
