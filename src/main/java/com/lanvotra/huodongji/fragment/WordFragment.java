/*
 * Loads, shows and pages one topic's feed list, either newest (type 0) or hot (any other type),
 * and lets the user vote on each row. getNewestData and getMoreData send FeedModel requests with
 * the stored location. Their JSON handlers then replace or extend feedArray and post a message to
 * handler, which tells FeedAdapter to redraw. FeedAdapter draws photo rows and text rows from the
 * same array. A vote updates the local like state and the shared static point lists at once, then
 * goes to the server. The arguments bundle must be set before onCreateView, because init reads
 * type and topicId from it, and the broadcast receiver stays registered from onCreate until
 * onDestroy.
 */
package com.lanvotra.huodongji.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import cn.smssdk.EventHandler;
import cn.smssdk.gui.LoginPage;

import com.andtinder.model.CardModel;
import com.andtinder.view.SimpleCardStackAdapter;
import com.charon.pulltorefreshlistview.PullRefreshAndLoadMoreListView;
import com.charon.pulltorefreshlistview.PullToRefreshListView;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.lanvotra.huodongji.Huodongji;
import com.lanvotra.huodongji.ProgressHUD;
import com.lanvotra.huodongji.R;
import com.lanvotra.huodongji.activity.FeedDetailActivity;
import com.lanvotra.huodongji.activity.LoginActivity;
import com.lanvotra.huodongji.activity.RegisterStepOneActivity;
import com.lanvotra.huodongji.model.FeedModel;
import com.lanvotra.huodongji.util.DistanceUtil;
import com.lanvotra.huodongji.util.ImgUtil;
import com.lanvotra.huodongji.view.PMAlertDialogView;
import com.lanvotra.huodongji.view.PhotoScanView;
import com.umeng.socialize.controller.UMSocialService;

import java.util.HashMap;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows one topic's feed list, newest or hot, with pull-to-refresh, load-more, in-row like and
 * dislike buttons and a full-screen photo view.
 */
public class WordFragment extends Fragment {
    // the fragment initialization parameters
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    public static final String TAG = WordFragment.class.getName();

    private ProgressHUD dialog;

    private Context mContext;
    private UMSocialService mController;

    // handler message codes: 0 refreshes and scrolls to top, 1 only refreshes
    private final int MSG_REFRESH_TO_TOP = 0;
    private final int MSG_REFRESH = 1;
    private int dateSetLimit = MSG_REFRESH_TO_TOP;

    public SimpleCardStackAdapter adapter;

    /**
     * Built in init and read by handler, so it is null until the view exists; handler checks for
     * that.
     */
    public FeedAdapter feedAdapter;
    /**
     * The pull-to-refresh list; it has a header row, so its positions run one ahead of feedArray
     * indexes.
     */
    public PullRefreshAndLoadMoreListView dataListView;
    private PhotoScanView photoScanView;
    /**
     * Paging cursor sent to the server: in newest mode it is the id of the last loaded row, in hot
     * mode the next page number; getNewestData resets it to 0.
     */
    public int skipId;
    /**
     * Counts the load-more responses with status 200 since the last getNewestData; hot mode asks
     * for page skipPage+1.
     */
    public int skipPage;
    /**
     * Rows from the server, shared by the adapter, the click handlers and the paging code; a
     * newest response replaces it and a load-more response appends to it.
     */
    public JSONArray feedArray;
    public FeedModel feedModel;
    /**
     * Base taken from the last newest response and passed to ImgUtil.getRealImagePath for every
     * avatar and photo path; it stays null until the first successful load.
     */
    public String domain;
    /**
     * Read from the arguments in init: type picks the newest or hot request and topicId goes with
     * each request.
     */
    public int type,topicId;

    private String mParam1;
    private String mParam2;

    /**
     * Only read by onButtonPressed and cleared in onDetach.
     */
    private OnFragmentInteractionListener mListener;

    private Menu mMenu;
    private View baseView;
    private SwipeRefreshLayout swipeRefreshLayout;

    /**
     * Created and registered in onCreate, unregistered in onDestroy, so it hears broadcasts for
     * the whole fragment lifetime.
     */
    private RefreshFeedsBroadcastReceiver refreshFeedsBroadcastReceiver;
    
    
    
    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment WordFragment.
     */
    public static WordFragment newInstance(String param1, String param2) {
        WordFragment fragment = new WordFragment();
        Bundle args = new Bundle();
        // Both arguments must be decimal integer strings; Integer.parseInt throws
        // NumberFormatException on anything else, before any fragment is returned. The keys "type"
        // and "topicId" are the ones init reads back.
        args.putInt("type", Integer.parseInt(param1));
        args.putInt("topicId", Integer.parseInt(param2));
        fragment.setArguments(args);
        return fragment;
    }
    public WordFragment() {
        // Required empty public constructor
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
        // One FeedModel per instance, used for every feed request and vote sent from this
        // fragment.
        feedModel = new FeedModel();
        // Reset here so a new instance starts with an empty list.
        feedArray = new JSONArray();
        refreshFeedsBroadcastReceiver = new RefreshFeedsBroadcastReceiver();
        IntentFilter intentFilter = new IntentFilter("app.yueqi.action.PHOTO_DOWNLOAD_BROADCAST_MSG");
        intentFilter.addAction("app.yueqi.action.DETAIL_PHOTO_ADJUST_BROADCAST_MSG");
        // Registering with the activity needs getActivity() to be non-null, which holds in
        // onCreate; the matching unregister in onDestroy must use the same receiver object, or the
        // activity keeps a leaked receiver.
        getActivity().registerReceiver(refreshFeedsBroadcastReceiver, intentFilter);

    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        getActivity().unregisterReceiver(refreshFeedsBroadcastReceiver);
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        mContext = getActivity();
        // mContext, set just above, is the context used by the adapter and by loginNotice later.
        baseView = inflater.inflate(R.layout.list_pullandmore, container, false);
        // findView has to run before init, because init sets the adapter and listeners on
        // dataListView.
        findView();
        init();
        return baseView;
    }
    private void findView() {
        dataListView = (PullRefreshAndLoadMoreListView)baseView.findViewById(R.id.data_listView);
        photoScanView = (PhotoScanView)baseView.findViewById(R.id.photoScanView);
    }
    private void init() {
        // The arguments bundle must be set. Absent keys read as 0, which means the newest feeds of
        // topic 0.
        type = getArguments().getInt("type");
        topicId = getArguments().getInt("topicId");
        // The adapter reads feedArray directly, so from here on any change to the array must be
        // followed by notifyDataSetChanged through handler.
        feedAdapter = new FeedAdapter(mContext,dataListView);
        dataListView.setAdapter(feedAdapter);
        dataListView.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener(){
            @Override
            public void onRefresh() {
                //获得新的Feed
                getNewestData();

                // A fixed one-second wait closes the refresh spinner whether or not the request
                // has answered; the MSG_REFRESH it posts only redraws what feedArray holds at that
                // moment. The network response posts its own MSG_REFRESH_TO_TOP when it comes.
                new AsyncTask<Void, Void, Void>(){
                    @Override
                    protected Void doInBackground(Void... params) {
                        SystemClock.sleep(1000);
                        return null;
                    }
                    @Override
                    protected void onPostExecute(Void result) {
                        super.onPostExecute(result);
                        Message message;
                        message = new Message();
                        message.what = MSG_REFRESH;
                        handler.sendMessage(message);

                        // Ends the header animation and jumps back to the first row, after the
                        // list has been redrawn.
                        dataListView.onRefreshComplete();
                        dataListView.setSelection(0);
                    }
                }.execute();
            }
        });
        dataListView.setOnLoadMoreListener(new PullRefreshAndLoadMoreListView.OnLoadMoreListener(){
            @Override
            public void onLoadMore() {
                // Starts the paged request; LoadDataTask below only times the footer and does not
                // wait for this response.
                getMoreData();
                new LoadDataTask().execute();
            }
        });

        // Opens the detail screen for the tapped row with the row's values packed into a
        // CardModel.
        dataListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {

                try {
                    // the list has a header row, so list positions are shifted by one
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
                    // Both URLs are built against domain, so they resolve only after a newest
                    // response has set it.
                    String abUrl = ImgUtil.getRealImagePath(domain, photoUrl);
                    String abAvatarUrl = ImgUtil.getRealImagePath(domain,avatar);

                    // The argument order must match the CardModel constructor; userId and nickname
                    // each fill more than one slot.
                    CardModel cardModel = new CardModel(text, nickname, photoId, userId,readNum,likeNum,distance,publishTime,nickname,abAvatarUrl,abUrl, userId, userId, nickname, 3,domain,type,replyNum,hotter,is_anonymous);
                    Bundle bundle = new Bundle();
                    bundle.putParcelable("photoData", cardModel);
                    // Starts the activity from the shared app context rather than from this
                    // fragment.
                    Intent intent = new Intent(Huodongji.mainContext,
                            FeedDetailActivity.class);
                    intent.putExtras(bundle);

                    Huodongji.mainContext.startActivity(intent);

                } catch (Exception e) {
                    e.printStackTrace();
                }


            }

        });
        // First load when the view is created; the list stays empty until the response arrives.
        getNewestData();
    }
    // 获得最新的数据
    public void getNewestData() {
        // Starting again from the top: the newest request sends cursor 0 and hot paging starts
        // over from page 1.
        skipId = 0;
        skipPage = 0;
        try {
            if (type == 0) {
                // Location comes from preferences; when none is saved the strings "100" and "20"
                // are sent in its place.
                feedModel.getFeedsByTopic(topicId, skipId, Huodongji.preferences.getString("longtitude", "100"), Huodongji.preferences.getString("latitude", "20"), getNewestFeedResponseHandler());
            }else {
                feedModel.getHotFeedsByTopic(topicId, skipId, Huodongji.preferences.getString("longtitude", "100"),Huodongji.preferences.getString("latitude", "20"), getNewestFeedResponseHandler());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
    // 获得更多的数据
    public void getMoreData() {

        try {
            // Newest mode uses the last row's id as the cursor; with rows of ids 30, 27 and 21
            // loaded, skipId becomes 21. With an empty list it falls back to 0, the same cursor as
            // a fresh load.
            if (feedArray.length() > 0)
                skipId = feedArray.getJSONObject(feedArray.length()-1).getInt("id");
            else
                skipId = 0;
            if (type == 0) {
                feedModel.getFeedsByTopic(topicId, skipId, Huodongji.preferences.getString("longtitude", "100"), Huodongji.preferences.getString("latitude", "20"), getMoreFeedResponseHandler());
            }else {
                // hot feeds are paged by page number instead of last id
                skipId = skipPage+1;
                // The page number overwrites the id computed above; after two successful load-more
                // responses skipPage is 2, so page 3 is asked for.
                feedModel.getHotFeedsByTopic(topicId, skipId, Huodongji.preferences.getString("longtitude", "100"), Huodongji.preferences.getString("latitude", "20"), getMoreFeedResponseHandler());
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    // 获得最新的Feed信息
    public AsyncHttpResponseHandler getNewestFeedResponseHandler(){
        return new JsonHttpResponseHandler(){

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                JSONArray resultJSONArray;
                try{
                    // Any status other than 200 leaves feedArray, domain and the point lists as
                    // they were.
                    if (response.getInt("status") == 200){
                        //清空目前的FeedArray
                        feedArray = new JSONArray();
                        resultJSONArray = response.getJSONArray("result");
                        // The array is replaced, not merged, so rows loaded by earlier load-more
                        // calls are dropped.
                        feedArray = resultJSONArray;
                        domain = response.getString("domain");//获得domain
                        // The point lists are static and shared with FeedFragment; clearing them
                        // removes the local +1/-1 adjustments, because fresh server counts already
                        // include the votes.
                        FeedFragment.pointAddArray.clear();
                        FeedFragment.pointMinusArray.clear();
                        Message message;
                        message = new Message();
                        message.what = MSG_REFRESH_TO_TOP;
                        handler.sendMessage(message);
                    }
                }catch (JSONException e) {
                }
            }

            // Network failures are ignored; the list keeps its current rows.
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {

            }
        };
    }


    // 获得更多的Feed信息
    public AsyncHttpResponseHandler getMoreFeedResponseHandler(){
        return new JsonHttpResponseHandler(){

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                JSONArray resultJSONArray;
                try{
                    if (response.getInt("status") == 200){
                        // The page counter moves only on status 200, even when the result array is
                        // empty, so the next hot request asks for the following page either way.
                        skipPage+=1;
                        resultJSONArray = response.getJSONArray("result");
                        for(int i=0;i<resultJSONArray.length();i++)
                        {
                            // Rows are appended in server order after the existing ones, which
                            // keeps the last row's id usable as the next cursor.
                            feedArray.put(resultJSONArray.getJSONObject(i));

                        }


                        Message message;
                        message = new Message();
                        message.what = MSG_REFRESH;
                        handler.sendMessage(message);
                    }
                }catch (JSONException e) {
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {

            }
        };
    }
    /**
     * Handler() binds to the looper of the thread that builds the fragment; the network callbacks
     * and AsyncTasks post here so adapter changes are made on that thread.
     */
    final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_REFRESH_TO_TOP:
                    // The null check covers messages that arrive before init has built the
                    // adapter.
                    if (feedAdapter!=null) {
                        feedAdapter.notifyDataSetChanged();
                        dataListView.setSelection(0);
                    }
                    break;
                case MSG_REFRESH:
                    if (feedAdapter!=null) {
                        feedAdapter.notifyDataSetChanged();
                    }
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };//end of handler

    /**
     * Reloads only for request code 100 with result code 1000; any other result leaves the list
     * alone.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 100 && resultCode == 1000) {
            getNewestData();
        }
    }

    /**
     * Public entry point for a full reload from outside the fragment.
     */
    public void refreshData(){
        getNewestData();
    }
    //----------------------------------------------------------------------------

    // 点赞和拍砖
    private void likeClick(int index){
        // A stored userId of 0 means no user, so the vote is refused and the login dialog is shown
        // instead.
        if (Huodongji.preferences.getInt("userId", 0) != 0) {
            try{
                // index is the adapter position passed from getView, which matches the feedArray
                // index with no header shift.
                JSONObject feedJson = feedArray.getJSONObject(index);

                // The local like record is written first, so the redraw below finds it and locks
                // both buttons on this row.
                Huodongji.huodongji.addLike(1, feedJson.getString("id"));
                // Adding the id here makes getView show hotter+1 for this row until the next
                // newest load clears the list.
                FeedFragment.pointAddArray.add(feedJson.getString("id"));
                feedAdapter.notifyDataSetChanged();

                int feedId = Integer.parseInt(feedJson.getString("id"));
                // The server gets code 1 for a like; the response is ignored, so the local state
                // stays as it is whatever the server answers.
                feedModel.choosePhoto(feedId,1,getLikeResponseHandler());
            }catch (Exception e){
                e.printStackTrace();
            }
        }else {
            loginNotice();
        }

    };
    /**
     * Mirror of likeClick: a dislike record, pointMinusArray so the row shows hotter-1, then code
     * 2 to the server.
     */
    private void dislikeClick(int index){
        if (Huodongji.preferences.getInt("userId", 0) != 0) {
            try{
                JSONObject feedJson = feedArray.getJSONObject(index);
                Huodongji.huodongji.addDislike(1, feedJson.getString("id"));
                FeedFragment.pointMinusArray.add(feedJson.getString("id"));
                feedAdapter.notifyDataSetChanged();
                int feedId = Integer.parseInt(feedJson.getString("id"));
                feedModel.choosePhoto(feedId,2,getLikeResponseHandler());
            }catch (Exception e){
                e.printStackTrace();
            }
        }else {
            loginNotice();
        }

    };

    /**
     * Static and used by both vote methods; both callbacks are empty, so vote results and failures
     * have no effect here.
     */
    public static AsyncHttpResponseHandler getLikeResponseHandler(){
        return new JsonHttpResponseHandler(){

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {

            }
        };
    }


    // 加载更多 触发这个类
    private class LoadDataTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            // The sleep only spaces out the footer animation; the real data comes through
            // getMoreFeedResponseHandler.
            if(!isCancelled()){
                SystemClock.sleep(1000);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            Message message;
            message = new Message();
            message.what = MSG_REFRESH;
            handler.sendMessage(message);
            // Closes the load-more footer after the redraw; it runs after the one-second wait
            // whether or not the request has answered.
            dataListView.onLoadMoreComplete();
            super.onPostExecute(result);
        }

        @Override
        protected void onCancelled() {
            // A cancelled task still closes the footer so the list can trigger load-more again,
            // but it skips the redraw.
            dataListView.onLoadMoreComplete();
        }

    }
    //----------------------------------------------------------------------

    private class FeedAdapter extends BaseAdapter {
        LayoutInflater inflater;
        final int VIEW_TYPE = 2;
        final int TYPE_1 = 0;
        final int TYPE_2 = 1;
        private Context mContext;
        private PullToRefreshListView mListView;

        public FeedAdapter(Context context, PullToRefreshListView listView) {
            mContext = context;
            mListView = listView;
        }

        @Override
        public int getCount() {
            // The row count follows feedArray, so the adapter must be notified after
            // the array is replaced or extended.
            return feedArray.length();
        }

        @Override
        public Object getItem(int position) {
            // Returns the position itself, not the JSON row; callers read feedArray directly.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        // 0 is a photo feed, 1 is a text feed
        @Override
        public int getItemViewType(int position) {
            int viewType;
            try {
                // The row's own type field is used as the view type, so it has to be 0 or 1 to fit
                // within getViewTypeCount.
                viewType = feedArray.getJSONObject(position).getInt("type");
            } catch (Exception e) {
                e.printStackTrace();
                // A row without a readable type is drawn with the text layout.
                viewType = 1;
            }
            return viewType;
        }

        @Override
        public int getViewTypeCount() {
            // Two layouts, so ListView keeps separate recycle pools and passes a convertView of
            // the matching type.
            return 2;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder1 holder1 = null;
            ViewHolder2 holder2 = null;
            int type = getItemViewType(position);
            // A new row inflates the layout for its type and caches its child views in a holder
            // stored as the tag.
            if (convertView == null) {
                inflater = LayoutInflater.from(mContext);
                switch (type) {
                    case 0:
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
                    case 1:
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
                    default:
                        break;
                }
            } else {
                // A recycled row already carries the holder for its type, so only that holder is
                // taken; the other one stays null.
                switch (type) {
                    case 0:
                        holder1 = (ViewHolder1) convertView.getTag();
                        break;
                    case 1:
                        holder2 = (ViewHolder2) convertView.getTag();
                        break;
                    default:
                        break;
                }
            }
            try {
                JSONObject feedJson = feedArray.getJSONObject(position);
                // Any missing key throws here or below, and the catch at the end returns the row
                // only partly bound.
                int is_anonymous = feedJson.getInt("is_anonymous");
                switch (type) {
                    case 0: {
                        // Named rows show the author's nickname and avatar; anonymous rows get the
                        // placeholder name and the default user drawable.
                        if (is_anonymous == 0) {
                            holder1.nicknameTextView.setText(feedJson.getString("nickname"));
                            String imgPath = ImgUtil.getRealImagePath(domain, feedJson.getString("avatar"));
                            if (imgPath != null && !imgPath.contentEquals("")) {
                                ImageLoader.getInstance().displayImage(imgPath, holder1.avatarView, Huodongji.options);
                            }
                        } else {
                            holder1.nicknameTextView.setText("匿名");
                            holder1.avatarView.setImageResource(R.drawable.user);
                        }
                        holder1.wordTextView.setText(feedJson.getString("text"));
                        holder1.distanceTextView.setText(DistanceUtil.showDistance(feedJson.getString("distance")));
                        holder1.readNumTextView.setText(feedJson.getInt("reply_num") + " 评论");
                        // show the local vote immediately, before the server count updates
                        int hotter = feedJson.getInt("hotter");
                        String hotterString;
                        // Adds the local vote to the server count: with hotter 5 the row shows 6
                        // after a local like, 4 after a local dislike, 5 otherwise.
                        if (FeedFragment.checkAddPoint(1, feedJson.getString("id"))) {
                            hotterString = String.valueOf(hotter + 1);
                        } else if (FeedFragment.checkMinusPoint(1, feedJson.getString("id"))) {
                            hotterString = String.valueOf(hotter - 1);
                        } else {
                            hotterString = String.valueOf(hotter);
                        }
                        holder1.hotterTextView.setText(hotterString);
                        // Final so the click listener below can capture the URL of this row's
                        // photo.
                        final String photoPath = ImgUtil.getRealImagePath(domain, feedJson.getString("photo_url"));
                        if (photoPath != null && !photoPath.contentEquals("")) {
                            ImageLoader.getInstance().displayImage(photoPath, holder1.photoView, Huodongji.options);
                        }
                        // Shows the photo full screen and hides the action bar; the
                        // DETAIL_PHOTO_ADJUST broadcast is what shows it again.
                        holder1.photoView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                String photoPathUrl = photoPath;
                                if (photoPathUrl != null && !photoPathUrl.contentEquals("")) {
                                    photoScanView.setImage(photoPathUrl);
                                    photoScanView.setVisibility(View.VISIBLE);
                                    getActivity().getActionBar().hide();
                                }
                            }
                        });
                        // Buttons in a list row would otherwise take focus and stop the row's item
                        // click from firing.
                        holder1.upperBtn.setFocusable(false);
                        holder1.lowerBtn.setFocusable(false);
                        // One vote per feed: once a like or dislike is recorded, the matching
                        // button shows selected and both are disabled; with no record both are
                        // enabled again, which also resets recycled rows.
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
                        // Listeners are set again on every bind because a recycled row now shows a
                        // different position.
                        holder1.upperBtn.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                likeClick(position);
                            }
                        });
                        holder1.lowerBtn.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                dislikeClick(position);
                            }
                        });
                        break;
                    }
                    // Text rows bind the same fields as photo rows but have no photo or
                    // full-screen view.
                    case 1: {
                        if (is_anonymous == 0) {
                            holder2.nicknameTextView.setText(feedJson.getString("nickname"));
                            String imgPath = ImgUtil.getRealImagePath(domain, feedJson.getString("avatar"));
                            if (imgPath != null && !imgPath.contentEquals("")) {
                                ImageLoader.getInstance().displayImage(imgPath, holder2.avatarView, Huodongji.options);
                            }
                        } else {
                            holder2.nicknameTextView.setText("匿名");
                            holder2.avatarView.setImageResource(R.drawable.user);
                        }
                        holder2.wordTextView.setText(feedJson.getString("text"));
                        holder2.distanceTextView.setText(DistanceUtil.showDistance(feedJson.getString("distance")));
                        holder2.readNumTextView.setText(feedJson.getInt("reply_num") + " 评论");
                        // Same local vote adjustment as the photo row.
                        int hotter2 = feedJson.getInt("hotter");
                        String hotterString2;
                        if (FeedFragment.checkAddPoint(1, feedJson.getString("id"))) {
                            hotterString2 = String.valueOf(hotter2 + 1);
                        } else if (FeedFragment.checkMinusPoint(1, feedJson.getString("id"))) {
                            hotterString2 = String.valueOf(hotter2 - 1);
                        } else {
                            hotterString2 = String.valueOf(hotter2);
                        }
                        holder2.hotterTextView.setText(hotterString2);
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
                            public void onClick(View view) {
                                likeClick(position);
                            }
                        });
                        holder2.lowerBtn.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                dislikeClick(position);
                            }
                        });
                        break;
                    }
                    default:
                        break;
                }
            } catch (Exception e) {
            }
            return convertView;
        }

        /**
         * Child views of a text row, found once at inflation and reused while the row is recycled.
         */
        public class ViewHolder2 {
            ImageView avatarView;
            View color_banner;
            TextView distanceTextView;
            TextView hotterTextView;
            ImageView lowerBtn;
            TextView nicknameTextView;
            TextView readNumTextView;
            ImageView upperBtn;
            TextView wordTextView;
        }

        /**
         * Same as ViewHolder2 plus the photo view for photo rows.
         */
        public class ViewHolder1 {
            ImageView avatarView;
            View color_banner;
            TextView distanceTextView;
            TextView hotterTextView;
            ImageView lowerBtn;
            TextView nicknameTextView;
            ImageView photoView;
            TextView readNumTextView;
            ImageView upperBtn;
            TextView wordTextView;
        }
    }

    public void onButtonPressed(Uri uri) {
        // Does nothing unless a listener has been set.
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }
    @Override
    public void onDetach() {
        super.onDetach();
        // Drops the activity reference when the fragment is detached.
        mListener = null;
    }
    private class RefreshFeedsBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // A new post reloads the first page; the photo view's closing shows the action bar again.
            if ("app.yueqi.action.PHOTO_DOWNLOAD_BROADCAST_MSG".equals(action)) {
                // Reloads the first page, dropping any pages loaded before.
                getNewestData();
            } else if ("app.yueqi.action.DETAIL_PHOTO_ADJUST_BROADCAST_MSG".equals(action)) {
                // Undoes the hide done when a photo was opened full screen.
                getActivity().getActionBar().show();
            }
        }
    }
    /**
     * Dialog offered when a vote is made without a logged-in user: one button opens registration,
     * the other logs in.
     */
    private void loginNotice() {
        PMAlertDialogView.show(mContext, "登录后可使用全部功能。",
                "未登录", "注册", "登录",
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Closes the dialog before moving on, so it is not left open behind the
                        // next screen.
                        PMAlertDialogView.cancelView();

                        Intent intent = new Intent(mContext,
                                RegisterStepOneActivity.class);
                        startActivity(intent);
                    }
                },
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        PMAlertDialogView.cancelView();

                        int loginType = Huodongji.preferences.getInt(
                                "loginType", 0);
                        // The stored login type picks the path: 0, 3 and 4 open the phone-number
                        // login page, any other value opens LoginActivity.
                        if (loginType != 0 && loginType != 3 && loginType != 4) {
                            Intent intent = new Intent(mContext,
                                    LoginActivity.class);
                            startActivity(intent);
                        } else {

                            LoginPage loginPage = new LoginPage();
                            // The page is set up and shown with this fragment's context; the
                            // callback only acts when the SDK reports result -1.
                            loginPage.pageType = 1;
                            loginPage.setRegisterCallback(new EventHandler() {
                                public void afterEvent(int event, int result,
                                                       Object data) {
                                    if (result == -1) {

                                        @SuppressWarnings("unchecked")
                                        HashMap<String, Object> phoneMap = (HashMap<String, Object>) data;
                                        String country = (String) phoneMap
                                                .get("country");
                                        String phone = (String) phoneMap
                                                .get("phone");

                                    }
                                }
                            });
                            loginPage.show(mContext);

                        }
                    }
                });
    }
    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     */
    public interface OnFragmentInteractionListener {
        /**
         * Called by onButtonPressed with the Uri it was given.
         */
        public void onFragmentInteraction(Uri uri);
    }
}
