/*
 * Shows one feed card, passed as a Parcelable under "photoData", above its replies, and lets the
 * user reply, report or see who liked it. Replies load as in the all-replies list: getNewestData
 * asks from skip id 0 and replaces replyArray, getMoreData passes the last held reply's id and
 * appends, and each response refreshes domain. isVisitor, based on the stored userId, picks the
 * visitor or member request and sends visitors to a login notice instead of the reply and report
 * screens. A posted reply comes back through onActivityResult and reloads the first page.
 */
package com.lanvotra.huodongji.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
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
import com.lanvotra.huodongji.fragment.FeedFragment;
import com.lanvotra.huodongji.model.ReplyModel;
import com.lanvotra.huodongji.util.ImgUtil;
import com.lanvotra.huodongji.util.TimeUtil;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One feed with its replies. Adapter row 0 is the feed itself; row n shows reply n-1. The list's
 * own pull header takes list position 0, so the feed is list position 1 and reply k is k+2.
 */
public class FeedDetailActivity extends Activity {
	private Context mContext;
	/**
	 * Read once in onCreate; the header row, the clicks and every menu action read from it.
	 */
	private CardModel card;
	private ReplyModel replyModel;
	private PullRefreshAndLoadMoreListView dataListView;
	private DetailAdapter detailAdapter;
	/**
	 * Reply k sits at adapter row k + 1, after the feed row.
	 */
	private JSONArray replyArray;
	private String domain;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feed_detail);
		mContext = this;
		setTitle("详情");
		try {
			getActionBar().setHomeButtonEnabled(true);
			getActionBar().setDisplayHomeAsUpEnabled(false);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Needs an Intent with extras; getExtras returns null without them, and this line would
		// then throw.
		card = (CardModel) getIntent().getExtras().getParcelable("photoData");
		replyModel = new ReplyModel();
		replyArray = new JSONArray();

		dataListView = (PullRefreshAndLoadMoreListView) findViewById(R.id.data_listView);
		detailAdapter = new DetailAdapter();
		dataListView.setAdapter(detailAdapter);
		dataListView.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				getNewestData();
			}
		});
		dataListView.setOnLoadMoreListener(new PullRefreshAndLoadMoreListView.OnLoadMoreListener() {
			@Override
			public void onLoadMore() {
				getMoreData();
			}
		});
		dataListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Positions count the pull header: tapping the first reply gives position 2, which
				// maps to index 0. Position 0, the header itself, matches neither branch and does
				// nothing.
				if (position == 1) {
					// 作者的主页
					if (card.getIs_anonymous() == 0) {
						// Type 2 with ownerId opens the author's own feed; anonymous feeds skip
						// it.
						Intent intent = new Intent(mContext, FeedActivity.class);
						intent.putExtra("type", 2);
						intent.putExtra("ownerId", card.getUserId());
						intent.putExtra("obNickname", card.getNickname());
						intent.putExtra("avatar", card.getAvatar());
						startActivity(intent);
					}
				} else if (position > 1) {
					// 回复某条评论的人
					try {
						JSONObject reply = replyArray.getJSONObject(position - 2);
						// Type 2 addresses the reply's author, not the feed's owner.
						addReply(2, reply.getInt("userId"), reply.getString("nickname"));
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		});
		getNewestData();
	}

	private boolean isVisitor() {
		// 0 is also what getInt returns when no userId was ever stored, so a fresh install counts
		// as a visitor.
		return Huodongji.preferences.getInt("userId", 0) == 0;
	}

	public void getNewestData() {
		if (isVisitor()) {
			replyModel.getVisitorReplyList(card.getId(), 0, getReplyResponseHandler(true));
		} else {
			replyModel.getReplyList(card.getId(), 0, getReplyResponseHandler(true));
		}
	}

	public void getMoreData() {
		int skipId = 0;
		try {
			if (replyArray.length() > 0) {
				// Falls back to 0 when no replies are held, so a load-more then asks for the first
				// page again.
				skipId = replyArray.getJSONObject(replyArray.length() - 1).getInt("id");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if (isVisitor()) {
			replyModel.getVisitorReplyList(card.getId(), skipId, getReplyResponseHandler(false));
		} else {
			replyModel.getReplyList(card.getId(), skipId, getReplyResponseHandler(false));
		}
	}

	/**
	 * newest replaces the replies, otherwise the page is appended.
	 */
	public AsyncHttpResponseHandler getReplyResponseHandler(final boolean newest) {
		return new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				try {
					// Any other status leaves the held replies as they were.
					if (response.getInt("status") == 200) {
						JSONArray result = response.getJSONArray("result");
						domain = response.getString("domain");
						if (newest) {
							// A refresh drops all earlier pages, including those loaded with
							// getMoreData.
							replyArray = result;
						} else {
							for (int i = 0; i < result.length(); i++) {
								replyArray.put(result.getJSONObject(i));
							}
						}
						detailAdapter.notifyDataSetChanged();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
			}

			@Override
			public void onFinish() {
				// onFinish runs after success or failure, so the spinner always stops.
				if (newest) {
					dataListView.onRefreshComplete();
				} else {
					dataListView.onLoadMoreComplete();
				}
			}
		};
	}

	/**
	 * type 1 replies to the feed, type 2 to the author of a reply.
	 */
	private void addReply(int type, int toUserId, String toNickName) {
		// Visitors get the login notice, and no reply screen opens.
		if (isVisitor()) {
			FeedFragment.loginNotice(mContext);
			return;
		}
		Intent intent = new Intent(mContext, AddReplyActivity.class);
		intent.putExtra("photoId", card.getId());
		intent.putExtra("toUserId", toUserId);
		intent.putExtra("toNickName", toNickName);
		intent.putExtra("type", type);
		intent.putExtra("ownerId", card.getUserId());
		// Request code 100 is the one onActivityResult checks.
		startActivityForResult(intent, 100);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// AddReplyActivity answers 1001 after a reply was posted
		if (requestCode == 100 && resultCode == 1001) {
			getNewestData();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.feed_detail, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			onBackPressed();
			return true;
		case R.id.action_reply:
			// Type 1 addresses the feed's author, using the same placeholder nickname the header
			// shows for anonymous feeds.
			addReply(1, card.getUserId(), card.getIs_anonymous() == 0 ? card.getNickname() : "匿名");
			return true;
		case R.id.action_report:
			if (isVisitor()) {
				FeedFragment.loginNotice(mContext);
			} else {
				Intent intent = new Intent(mContext, AddReportActivity.class);
				// Type 1 with sourceId reports the feed itself.
				intent.putExtra("type", 1);
				intent.putExtra("sourceId", card.getId());
				startActivity(intent);
			}
			return true;
		case R.id.action_likers:
			Intent intent = new Intent(mContext, RecordActivity.class);
			// 4 for visitors and 3 for logged-in users selects the likers list variant in
			// RecordActivity.
			intent.putExtra("type", isVisitor() ? 4 : 3);
			intent.putExtra("feedId", card.getId());
			startActivity(intent);
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	private class DetailAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// The extra row is the feed header at row 0; with no replies the list still shows the
			// feed.
			return replyArray.length() + 1;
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
		public int getItemViewType(int position) {
			// Separate view types keep a header view from being recycled as a reply row and the
			// other way round; getViewTypeCount must return 2 to match.
			return position == 0 ? 0 : 1;
		}

		@Override
		public int getViewTypeCount() {
			return 2;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			LayoutInflater inflater = LayoutInflater.from(mContext);
			if (position == 0) {
				if (convertView == null) {
					convertView = inflater.inflate(R.layout.feed_detail_header, parent, false);
				}
				ImageView avatarView = (ImageView) convertView.findViewById(R.id.detail_avatar);
				TextView nicknameView = (TextView) convertView.findViewById(R.id.detail_nickname);
				ImageView photoView = (ImageView) convertView.findViewById(R.id.detail_photo);
				if (card.getIs_anonymous() == 0) {
					nicknameView.setText(card.getNickname());
					String avatar = card.getAvatar();
					if (avatar != null && !avatar.contentEquals("")) {
						ImageLoader.getInstance().displayImage(avatar, avatarView, Huodongji.options);
					}
				} else {
					nicknameView.setText("匿名");
					avatarView.setImageResource(R.drawable.user);
				}
				((TextView) convertView.findViewById(R.id.detail_text)).setText(card.getTitle());
				// Type 0 shows the image; other types hide the view so no stale image stays on it.
				if (card.getType() == 0) {
					photoView.setVisibility(View.VISIBLE);
					ImageLoader.getInstance().displayImage(card.getImage(), photoView, Huodongji.options);
				} else {
					photoView.setVisibility(View.GONE);
				}
				((TextView) convertView.findViewById(R.id.detail_counts)).setText(TimeUtil.getTimePass(card.getPublishTime())
						+ "  " + card.getLikeNum() + " 赞  " + card.getReplyNum() + " 评论");
				return convertView;
			}
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.reply_item, parent, false);
			}
			try {
				// Row 1 holds reply 0, so the index is the row minus one.
				bindReply(convertView, replyArray.getJSONObject(position - 1), domain);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return convertView;
		}
	}

	/**
	 * Fills a reply_item row; AllRepliesActivity uses it too.
	 */
	public static void bindReply(View row, JSONObject reply, String domain) throws JSONException {
		((TextView) row.findViewById(R.id.reply_nickname)).setText(reply.getString("nickname"));
		((TextView) row.findViewById(R.id.reply_text)).setText(reply.getString("text"));
		((TextView) row.findViewById(R.id.reply_time)).setText(TimeUtil.getTimePass(reply.getString("created_at")));
		// Fills every field on each call, because recycled rows still carry the previous reply's
		// values.
		ImageView avatarView = (ImageView) row.findViewById(R.id.reply_avatar);
		// The avatar path is resolved against domain before it is loaded.
		String imgPath = ImgUtil.getRealImagePath(domain, reply.getString("avatar"));
		// A null or empty path shows the default user picture, which also clears an avatar left on
		// a recycled row.
		if (imgPath != null && !imgPath.contentEquals("")) {
			ImageLoader.getInstance().displayImage(imgPath, avatarView, Huodongji.options);
		} else {
			avatarView.setImageResource(R.drawable.user);
		}
	}
}
