/*
 * Lists replies from ReplyModel.getAllReplies in a list that refreshes on pull and loads more at
 * its end. The first load and every pull call getData(true), which asks from skip id 0 and
 * replaces the held array. Load-more calls getData(false), which passes the last held reply's id
 * and appends the page it gets back. Each successful response also sets domain, which
 * FeedDetailActivity.bindReply uses for every row's avatar.
 */
package com.lanvotra.huodongji.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.charon.pulltorefreshlistview.PullRefreshAndLoadMoreListView;
import com.charon.pulltorefreshlistview.PullToRefreshListView;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.lanvotra.huodongji.R;
import com.lanvotra.huodongji.model.ReplyModel;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every reply to my posts, newest page first, paged by the last reply's id.
 */
public class AllRepliesActivity extends Activity {
	private Context mContext;
	private ReplyModel replyModel;
	private PullRefreshAndLoadMoreListView dataListView;
	private ReplyAdapter replyAdapter;
	/**
	 * Starts empty so getCount is 0 before the first response; it is replaced on refresh and
	 * appended to on load-more.
	 */
	private JSONArray replyArray;
	/**
	 * Null until the first successful response.
	 */
	private String domain;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.list_pullandmore);
		mContext = this;
		setTitle("全部评论");
		// getActionBar returns null when the theme has no action bar; the catch keeps that from
		// stopping onCreate.
		try {
			getActionBar().setHomeButtonEnabled(true);
			getActionBar().setDisplayHomeAsUpEnabled(false);
		} catch (Exception e) {
			e.printStackTrace();
		}
		replyModel = new ReplyModel();
		replyArray = new JSONArray();
		dataListView = (PullRefreshAndLoadMoreListView) findViewById(R.id.data_listView);
		replyAdapter = new ReplyAdapter();
		dataListView.setAdapter(replyAdapter);
		dataListView.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				getData(true);
			}
		});
		dataListView.setOnLoadMoreListener(new PullRefreshAndLoadMoreListView.OnLoadMoreListener() {
			@Override
			public void onLoadMore() {
				getData(false);
			}
		});
		getData(true);
	}

	/**
	 * newest asks for the first page and replaces the list; otherwise the page after the last
	 * reply held is appended.
	 */
	private void getData(final boolean newest) {
		// 0 asks for the first page.
		int skipId = 0;
		try {
			// With nothing held, a load-more sends the same request as a refresh, skipId 0.
			if (!newest && replyArray.length() > 0) {
				skipId = replyArray.getJSONObject(replyArray.length() - 1).getInt("id");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		replyModel.getAllReplies(skipId, getResponseHandler(newest));
	}

	private AsyncHttpResponseHandler getResponseHandler(final boolean newest) {
		return new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				try {
					// Any other status leaves the list and domain untouched.
					if (response.getInt("status") == 200) {
						JSONArray result = response.getJSONArray("result");
						domain = response.getString("domain");
						if (newest) {
							// The response's array becomes the list itself, so earlier pages are
							// dropped.
							replyArray = result;
						} else {
							for (int i = 0; i < result.length(); i++) {
								replyArray.put(result.getJSONObject(i));
							}
						}
						replyAdapter.notifyDataSetChanged();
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
				// Stops whichever indicator the request started; onFinish runs after success and
				// after failure alike.
				if (newest) {
					dataListView.onRefreshComplete();
				} else {
					dataListView.onLoadMoreComplete();
				}
			}
		};
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			onBackPressed();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	private class ReplyAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return replyArray.length();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position, not the reply; rows read replyArray directly.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Recycled rows are reused as they are; bindReply overwrites every field, including
			// the avatar.
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(R.layout.reply_item, parent, false);
			}
			try {
				FeedDetailActivity.bindReply(convertView, replyArray.getJSONObject(position), domain);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return convertView;
		}
	}
}
