/*
 * Shows a pull-to-refresh, load-more list of records whose kind comes from the "type" extra: 1 is
 * visits, 2 is likes, and 3 and 4 are people who liked the feed given by "feedId". getNewestData
 * clears the paging cursor and sends a request whose handler replaces recordArray and stores
 * domain. getMoreData derives the cursor from the last record, and its handler appends to
 * recordArray. Both handlers post message 1 to handler, which makes NearUserAdapter redraw from
 * recordArray. Tapping a row opens FeedActivity for that user in types 1, 3 and 4, or
 * FeedDetailActivity built from the record in type 2.
 */
package com.lanvotra.huodongji.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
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
import com.lanvotra.huodongji.model.RecordModel;
import com.lanvotra.huodongji.util.ImgUtil;
import com.lanvotra.huodongji.util.TimeUtil;
import com.umeng.socialize.controller.UMSocialService;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RecordActivity extends Activity {
	private Context mContext;
	private int tempPage;

	private PullRefreshAndLoadMoreListView dataListView;
	private View baseView;
	private NearUserAdapter nearUserAdapter;
	/**
	 * This screen's own list. onCreate replaces it with an empty array, and the adapter, the
	 * click listener and the paging cursor all read it.
	 */
	private JSONArray recordArray;

	private UMSocialService mController;

	private int type;// 1显示访客记录，2显示点赞记录，3、4 显示赞过的人
	private int skipId;// 请求起始位置
	private RecordModel recordModel;
	/**
	 * Read from the intent only for types 3 and 4, defaulting to 1; other types never use it.
	 */
	private int feedId;
	/** 资源服务器域名 */
	private String domain;
	/**
	 * Paging cursor for type 1 only: null asks for the newest page, and the last record's
	 * updated_at asks for the page after it.
	 */
	private String dateTime;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		recordModel = new RecordModel();
		recordArray = new JSONArray();
		setContentView(R.layout.list_pullandmore);
		mContext = this;
		// A missing extra falls back to 1, the visit list; any value other than 1 or 2 gets the
		// third title.
		type = getIntent().getIntExtra("type", 1);
		if (type == 3||type==4) {
			feedId = getIntent().getIntExtra("feedId", 1);
		}
		if (type == 1) {
			setTitle("来访");
		} else if (type == 2) {
			setTitle("赞");
		} else {
			setTitle("赞过的人");
		}
		// getActionBar returns null when the theme has no action bar, and the catch lets onCreate
		// carry on to build the list.
		try {
			getActionBar().setHomeButtonEnabled(true);
			getActionBar().setDisplayHomeAsUpEnabled(false);
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Must run before initView, which uses dataListView to attach the adapter and listeners.
		findView();
		initView();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	private void findView() {
		dataListView = (PullRefreshAndLoadMoreListView) findViewById(R.id.data_listView);
	}

	private void initView() {
		nearUserAdapter = new NearUserAdapter(mContext, dataListView);
		dataListView.setAdapter(nearUserAdapter);
		dataListView
				.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
					@Override
					public void onRefresh() {
						// The request and the one-second task run independently: the spinner
						// closes after the delay whether or not a reply has come, and a later
						// reply still redraws the list through its own handler message.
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
								dataListView.onRefreshComplete();
								// Scrolls back to the top so the refreshed first rows are visible.
								dataListView.setSelection(0);
							}
						}.execute();
					}
				});
		dataListView
				.setOnLoadMoreListener(new PullRefreshAndLoadMoreListView.OnLoadMoreListener() {
					@Override
					public void onLoadMore() {
						// Sends the request for the next page, then LoadDataTask closes the
						// load-more footer after its delay.
						getMoreData();
						new LoadDataTask().execute();
					}
				});
		dataListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				try {

					// A tap on the header gives index -1, so getJSONObject throws and the catch
					// below ignores the tap.
					JSONObject dataJson = recordArray.getJSONObject(position - 1);// 减一是因为下拉刷新的时候，headview也算一个item
					// In these types each row is a user, so the tap opens that user's feed with an
					// absolute avatar path built from domain.
					if (type == 1 || type == 3 || type == 4) {
						int userId = dataJson.getInt("userId");
						String avatar = dataJson.getString("avatar");
						String nickname = dataJson.getString("nickname");

						Intent intent = new Intent(mContext,
								FeedActivity.class);
						intent.putExtra("type", 2);
						intent.putExtra("ownerId", userId);
						intent.putExtra("avatar",
								ImgUtil.getRealImagePath(domain, avatar));
						intent.putExtra("obNickname", nickname);
						startActivity(intent);
					} else {
						// In type 2 the photo's id, counts, text and url come from the record,
						// while the owner id, avatar and nickname are read from the signed-in
						// user's preferences.
						int photoId = dataJson.getInt("id");
						int userId = Huodongji.preferences
								.getInt("userId", 1);
						String avatar = Huodongji.preferences.getString(
								"myAvatarUrl", "");
						String publishTime = dataJson.getString("created_at");
						String distance = dataJson.getString("distance");
						int readNum = dataJson.getInt("read_num");
						int likeNum = dataJson.getInt("like_num");
						int replyNum = dataJson.getInt("reply_num");
						int hotter = dataJson.getInt("hotter");
						int is_anonymous = dataJson.getInt("is_anonymous");
						// This local shadows the activity's type field, so the CardModel below
						// gets the record's own type value.
						int type=dataJson.getInt("type");
						String text = dataJson.getString("text");
						String nickname = Huodongji.preferences.getString(
								"myNickName", "");
						String photoUrl = dataJson.getString("photo_url");
						String abUrl = ImgUtil.getRealImagePath(domain,
								photoUrl);
						String abAvatarUrl = ImgUtil.getRealImagePath(domain,
								avatar);
						CardModel photoData = new CardModel(text, nickname,
								photoId, userId, readNum, likeNum, distance,
								publishTime, nickname, abAvatarUrl, abUrl,
								userId, userId, nickname,
								4, domain,
								type, replyNum, hotter, is_anonymous);// 资源服务器域名
						Bundle bundle = new Bundle();
						bundle.putParcelable("photoData", photoData);
						// Started from Huodongji.mainContext rather than from this activity.
						Intent intent = new Intent(Huodongji.mainContext,
								FeedDetailActivity.class);
						intent.putExtras(bundle);
						Huodongji.mainContext.startActivity(intent);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

		// First load when the screen opens; the list stays empty until the reply arrives.
		getNewestData();
	}

	/**
	 * 加载最新的数据
	 */
	public void getNewestData() {
		// Resets both cursors so every type asks for its first page.
		skipId = 0;
		dateTime = null;
		try {
			// Type 1 pages by time; the others page by skipId and send the stored longtitude and
			// latitude, falling back to "100" and "20". Type 4 asks by visitor and any other type,
			// 3 in practice, asks by feed.
			if (type == 1) {
				recordModel.visitRecord(dateTime, getNewestResponseHandler());
			} else if (type == 2) {
				recordModel.spreadRecord(skipId, Huodongji.preferences
						.getString("longtitude", "100"), Huodongji.preferences
						.getString("latitude", "20"), getNewestResponseHandler());
			} else if (type==4){//访客点赞过的
				recordModel.likeRecordByVisitor(skipId, feedId, Huodongji.preferences
						.getString("longtitude", "100"), Huodongji.preferences
						.getString("latitude", "20"), getNewestResponseHandler());
			}
			else {//喜欢的人点赞过的
				recordModel.likeRecordByFeed(skipId, feedId, Huodongji.preferences
						.getString("longtitude", "100"), Huodongji.preferences
						.getString("latitude", "20"), getNewestResponseHandler());
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 
	 * 加载更多数据
	 */
	public void getMoreData() {
		try {
			// The cursor comes from the last record held: for example, a last record with
			// remark_id 57 makes skipId 57. With an empty list skipId is 0 and dateTime is "", not
			// the null used by getNewestData.
			if (recordArray.length() > 0) {
				JSONObject lastRecord = recordArray.getJSONObject(recordArray
						.length() - 1);
				if (type == 1) {
					dateTime = lastRecord.getString("updated_at");
				} else if (type == 2) {
					skipId = lastRecord.getInt("remark_id");
				} else {
					skipId = lastRecord.getInt("remark_id");
				}

			} else {
				skipId = 0;
				dateTime = "";
			}

			// Same choice of request as getNewestData, but the reply is appended rather than
			// replacing the list.
			if (type == 1) {
				recordModel.visitRecord(dateTime, getMoreResponseHandler());
			} else if (type == 2) {
				recordModel.spreadRecord(skipId, Huodongji.preferences
						.getString("longtitude", "100"), Huodongji.preferences
						.getString("latitude", "20"), getMoreResponseHandler());
			} else if (type==4){//访客点赞过的
				recordModel.likeRecordByVisitor(skipId, feedId, Huodongji.preferences
						.getString("longtitude", "100"), Huodongji.preferences
						.getString("latitude", "20"), getMoreResponseHandler());
			}
			else {//喜欢的人点赞过的
				recordModel.likeRecordByFeed(skipId, feedId, Huodongji.preferences
						.getString("longtitude", "100"), Huodongji.preferences
						.getString("latitude", "20"), getMoreResponseHandler());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 获取最新数据handler
	 */
	public AsyncHttpResponseHandler getNewestResponseHandler() {
		return new JsonHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				try {
					// Only status 200 replaces the list. A JSON error or a failed request is
					// dropped silently and the old rows stay.
					if (response.getInt("status") == 200) {
						recordArray = response.getJSONArray("result");
						// domain is updated only by this handler, so appended pages build their
						// image paths from the domain of the last full refresh.
						domain = response.getString("domain");
						Message message = new Message();
						message.what = 1;
						handler.sendMessage(message);
					}
				} catch (JSONException e) {
				}

			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
			}
		};
	}

	/**
	 * 获取更多数据handler
	 */
	public AsyncHttpResponseHandler getMoreResponseHandler() {
		return new JsonHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				try {
					if (response.getInt("status") == 200) {
						// Records are appended in the order received, after the ones already held.
						JSONArray resultList = response.getJSONArray("result");
						for (int i = 0; i < resultList.length(); i++) {
							recordArray.put(resultList.getJSONObject(i));
						}

						Message message = new Message();
						message.what = 1;
						handler.sendMessage(message);
					}
				} catch (JSONException e) {
				}

			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
			}
		};
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only request code 100 with result 1000 reloads the list.
		if (requestCode == 100 && resultCode == 1000) {
			getNewestData();
		}
	}

	/**
	 * Blocks the calling thread for one second after sending the request, then redraws and scrolls
	 * to the top.
	 */
	public void refreshData() {
		getNewestData();
		SystemClock.sleep(1000);
		Message message = new Message();
		message.what = 1;
		handler.sendMessage(message);
		dataListView.setSelection(0);
	}

	/**
	 * Created with no Looper, so it is bound to the thread that builds the activity, the main
	 * thread; notifyDataSetChanged therefore runs where views may be touched.
	 */
	final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				if (nearUserAdapter != null) {
					nearUserAdapter.notifyDataSetChanged();
				}
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			onBackPressed();
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Caches a row's child views in the row's tag, so a recycled row skips findViewById.
	 */
	class Holder {
		ImageView avatarView;
		TextView textView;
		TextView tipView;
	}

	/**
	 * 记录列表adapter
	 * 
	 */
	private class NearUserAdapter extends BaseAdapter {
		private Context mContext;
		private PullToRefreshListView mListView;

		public NearUserAdapter(Context context,
				PullToRefreshListView listView) {
			this.mContext = context;
			this.mListView = listView;
		}

		@Override
		public int getCount() {
			// The adapter reads the activity's recordArray on every call, so swapping the array in
			// the handler needs only a notifyDataSetChanged.
			return recordArray.length() > 0 ? recordArray.length() : 0;
		}

		@Override
		public Object getItem(int position) {
			// Returns the position, not the record; the click listener reads recordArray itself.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Holder holder = null;
			// A new row is inflated only when there is no recycled view; otherwise the cached
			// Holder is reused.
			if (convertView == null) {
				holder = new Holder();
				convertView = View.inflate(mContext, R.layout.list_user_item,
						null);
				holder.textView = (TextView) convertView
						.findViewById(R.id.itemNameView);
				holder.tipView = (TextView) convertView
						.findViewById(R.id.tipView);
				holder.avatarView = (ImageView) convertView
						.findViewById(R.id.list_avatar_imageview);
				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}

			try {
				JSONObject recordJson = recordArray.getJSONObject(position);
				String imgPath = ImgUtil.getRealImagePath(domain,
						recordJson.getString("avatar"));
				// A null or empty path shows the default picture instead of calling the image
				// loader.
				if (imgPath == null || imgPath.contentEquals("")) {
					holder.avatarView.setImageResource(R.drawable.default_photo);
				} else {
					ImageLoader.getInstance().displayImage(imgPath,
							holder.avatarView, Huodongji.options);
				}
				holder.textView.setText(recordJson.getString("nickname"));
				// Type 1 shows the time elapsed since the visit's updated_at; every other type
				// uses spread_time.
				if (type == 1) {
					holder.tipView.setText(TimeUtil.getTimePass(recordJson
							.getString("updated_at")));
				} else {
					holder.tipView.setText(TimeUtil.getTimePass(recordJson
							.getString("spread_time")));
				}
				holder.tipView.setTextColor(Color.parseColor("#FF4040"));

			} catch (Exception e) {
				e.printStackTrace();
			}
			return convertView;
		}
	}

	/**
	 * 加载更多task
	 * 
	 */
	private class LoadDataTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {
			// Sleeps only if not cancelled, so a cancelled task returns at once.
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
			dataListView.onLoadMoreComplete();
			super.onPostExecute(result);
		}

		@Override
		protected void onCancelled() {
			// Also closes the footer on cancel, so it does not stay shown.
			dataListView.onLoadMoreComplete();
		}
	}
}
