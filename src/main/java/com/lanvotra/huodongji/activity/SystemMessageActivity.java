/*
 * Shows a pull-to-refresh, load-more list of system messages fetched through MessageModel.
 * getNewestData asks the model for messages, and the JSON handler replaces the static feedArray
 * with the response's "result" array, then posts a what=1 message to handler, which tells the
 * adapter to redraw. The adapter reads every row straight from feedArray, so that array is the
 * state shared between the network callback and the list. The refresh and load-more listeners each
 * wait one second in the background, then post the same redraw message and end the list's loading
 * indicator.
 */
package com.lanvotra.huodongji.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.charon.pulltorefreshlistview.PullRefreshAndLoadMoreListView;
import com.charon.pulltorefreshlistview.PullToRefreshListView;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.lanvotra.huodongji.R;
import com.lanvotra.huodongji.model.MessageModel;
import com.lanvotra.huodongji.util.TimeUtil;
import com.umeng.socialize.controller.UMSocialService;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SystemMessageActivity extends Activity {

    private Context mContext;
    private UMSocialService mController;
    public MessageModel messageModel;
    public MessageAdapter messageAdapter;
    public PullRefreshAndLoadMoreListView dataListView;
    /**
     * Static, so one array is shared by every instance of the activity. The adapter's row count is
     * its length.
     */
    public static JSONArray feedArray;
    private View baseView;

    /**
     * Created while the activity is being built on the main thread, so messages sent from
     * callbacks or onPostExecute run the redraw on that thread.
     */
    final Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // 1 is the only code sent anywhere in this class. Any other code is ignored.
                case 1:
                    //更新UI

                    if (messageAdapter != null) messageAdapter.notifyDataSetChanged();
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        messageModel = new MessageModel();
        // Reset before initView attaches the adapter, so getCount has a non-null array and returns
        // 0 until the first response arrives.
        feedArray = new JSONArray();

        setContentView(R.layout.list_pullandmore);
        mContext = this;
        // getActionBar returns null when the theme has no action bar. The resulting exception is
        // printed and setup continues.
        try {
            getActionBar().setHomeButtonEnabled(true);
            getActionBar().setDisplayHomeAsUpEnabled(false);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // findView must run first, because initView uses dataListView.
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
        messageAdapter = new MessageAdapter(mContext, dataListView);
        dataListView.setAdapter(messageAdapter);
        dataListView.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The request and the one-second timer run independently. The timed redraw shows
                // whatever feedArray holds at that moment, and the response posts its own redraw
                // whenever it arrives.
                getNewestData();

                //  刷新数据，然后让刷新视图消失
                new AsyncTask<Void, Void, Void>() {
                    @Override
                    protected Void doInBackground(Void... params) {
                        // 休眠一秒种，显示刷新
                        SystemClock.sleep(1000);
                        return null;
                    }

                    @Override
                    protected void onPostExecute(Void result) {
                        super.onPostExecute(result);
                        Message message = new Message();
                        message.what = 1;
                        handler.sendMessage(message);
                        // Hides the refresh header, then scrolls back to the first row.
                        dataListView.onRefreshComplete();
                        dataListView.setSelection(0);
                    }
                }.execute();
            }
        });
        dataListView.setOnLoadMoreListener(new PullRefreshAndLoadMoreListView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                getMoreData();
                // After one second, LoadDataTask posts a redraw and hides the load-more footer.
                new LoadDataTask().execute();
            }
        });
        dataListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
            }
        });
        // Initial load when the screen opens.
        getNewestData();
    }

    public void getNewestData() {
        try {
            // Any exception from the model is swallowed, and the list stays as it was.
            messageModel.getSystemMessage(getNewestFeedResponseHandler());
        } catch (Exception e) {
        }

    }

    public void getMoreData() {
    }

    public AsyncHttpResponseHandler getNewestFeedResponseHandler() {
        return new JsonHttpResponseHandler()
        {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                // called when response HTTP status is "200 OK"
                try {
                    // Checks the "status" field in the body, not the HTTP code. Any other body
                    // status leaves feedArray unchanged, and a missing field throws a
                    // JSONException, which is caught.
                    if(response.getInt("status") == 200){
                        // If "result" is missing, the JSONException is thrown before feedArray is
                        // touched, so the shown rows stay.
                        feedArray = response.getJSONArray("result");
                        final Message message = new Message();
                        message.what = 1;
                        handler.sendMessage(message);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable)
            {
            }
        };

    }

    /**
     * Stands in a one-second wait for load-more. If the task was cancelled before it started, the
     * wait is skipped. onCancelled also ends the footer, so it does not stay visible.
     */
    private class LoadDataTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... params) {
            if (!isCancelled()) {
                SystemClock.sleep(1000);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            final Message message = new Message();
            message.what = 1;
            handler.sendMessage(message);
            dataListView.onLoadMoreComplete();
            super.onPostExecute(result);
        }

        @Override
        protected void onCancelled() {
            dataListView.onLoadMoreComplete();
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only this request/result pair reloads the list; every other result is ignored.
        if (requestCode == 100) {
            if (resultCode == 1000) {
                //刷新数据
                getNewestData();
            }
        }
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean returnValue = true;
        switch (item.getItemId()) {
            // The action-bar home button behaves like the back key. Other items fall back to the
            // default handling.
            case android.R.id.home:
                this.onBackPressed();
                break;
            default:
                returnValue = super.onOptionsItemSelected(item);
                break;
        }
        return returnValue;

    }

    /**
     * Waits one second on the calling thread, then redraws and scrolls to the top. Because the
     * request is asynchronous, the redraw can run before the response has replaced feedArray.
     */
    public void refreshData() {
        getNewestData();
        SystemClock.sleep(1000);
        final Message message = new Message();
        message.what = 1;
        handler.sendMessage(message);
        dataListView.setSelection(0);
    }

    /**
     * Each row is read by position directly from feedArray. getItem and getItemId both return the
     * position itself, not the JSON object.
     */
    private class MessageAdapter extends BaseAdapter {

        LayoutInflater inflater;
        private Context mContext;
        private PullToRefreshListView mListView;

        public MessageAdapter(Context context, PullToRefreshListView listView) {
            this.mContext = context;
            this.mListView = listView;
        }

        /**
         * Holds the row's subviews, found once when the row is inflated and reused through the
         * view's tag.
         */
        public class ViewHolder {
            View color_banner;
            TextView wordTextView, nicknameTextView, distanceTextView, readNumTextView;
            ImageView avatarView;
        }

        @Override
        public int getCount() {//获取数据的长度
            return feedArray.length();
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
            ViewHolder holder;

            // A layout is inflated only when the list has no recycled view to offer.
            if (convertView == null) {
                inflater = LayoutInflater.from(mContext);//初始化布局
                convertView = inflater.inflate(R.layout.system_message_item, parent, false);
                holder = new ViewHolder();

                holder.color_banner = (View) convertView.findViewById(R.id.word_item_bac);
                holder.wordTextView = (TextView) convertView.findViewById(R.id.word_text);
                holder.nicknameTextView = (TextView) convertView.findViewById(R.id.personName);
                holder.distanceTextView = (TextView) convertView.findViewById(R.id.distance);
                holder.avatarView = (ImageView) convertView.findViewById(R.id.avatar);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // If "text" or "created_at" is missing, the exception is swallowed. Fields set before
            // the failure keep their new values; later ones keep whatever the recycled view showed
            // before.
            try {
                JSONObject transferredFeed = feedArray.getJSONObject(position);

                // The sender name is fixed for every row.
                holder.nicknameTextView.setText("系统助手");

                holder.wordTextView.setText(transferredFeed.getString("text"));

                holder.distanceTextView.setText(TimeUtil.getTimePass(transferredFeed.getString("created_at")));
            }catch (Exception e)
            {

            }

            return convertView;
        }


    }


}
