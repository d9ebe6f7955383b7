/*
 * Shows a fixed nine-row "me" menu: header rows, a profile row with avatar and nickname, and rows
 * that open the user's feed, liked and commented lists, and settings. Every tappable row first
 * checks for a nonzero stored userId and otherwise opens a register-or-login dialog. Profile data
 * makes a round trip: getData fetches it from the server, writes avatar and name into shared
 * preferences, and the adapter reads them back from there when it redraws. Broadcast receivers
 * registered in init refetch after a login or redraw after a profile update, and onDestroy
 * unregisters both; returning from the data screen with result 1000 also triggers a refetch.
 */
package com.lanvotra.huodongji.fragment;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.smssdk.EventHandler;
import cn.smssdk.gui.LoginPage;

import com.charon.pulltorefreshlistview.PullToRefreshListView;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.lanvotra.huodongji.Huodongji;
import com.lanvotra.huodongji.R;
import com.lanvotra.huodongji.activity.FeedActivity;
import com.lanvotra.huodongji.activity.FeedPlusActivity;
import com.lanvotra.huodongji.activity.LoginActivity;
import com.lanvotra.huodongji.activity.RegisterStepOneActivity;
import com.lanvotra.huodongji.activity.SettingActivity;
import com.lanvotra.huodongji.activity.UserDataPlusActivity;
import com.lanvotra.huodongji.model.ConfigModel;
import com.lanvotra.huodongji.model.ProfilePlusModel;
import com.lanvotra.huodongji.view.PMAlertDialogView;
import com.umeng.socialize.controller.UMSocialService;

import java.util.HashMap;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class MyFragment extends Fragment {

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private static final String TAG = "MyFragment";

    /**
     * Static, so every instance shares it, and the last onCreateView to run decides which activity
     * it holds; init, the adapter, the dialogs and onDestroy's unregistering all use it.
     */
    public static Context mContext;
    private String mParam1;
    private String mParam2;


    private OnFragmentInteractionListener mListener;


    private View baseView;
    private ListView listView;
    private MyAdapter myAdapter;

    private ConfigModel configModel;
    private PullToRefreshListView dataListView;
    private SwipeRefreshLayout swipeRefreshLayout;

    public static final int WEB_USERGUIDE = 1;
    public static final int WEB_USERPROTOCOL = 2;

    private boolean isChecking;

    private ProgressDialog progDialog = null;

    private UMSocialService mController;

    private Handler handler = null;

    private UpdateProfileBroadcastReceiver updateProfileBroadcastReceiver;
    private LoginSuccessBroadcastReceiver loginSuccessBroadcastReceiver;

    /**
     * When run, redraws the menu rows from whatever the preferences currently hold.
     */
    Runnable runnableUi = new Runnable() {
        @Override
        public void run() {
            notifyChange();
        }
    };


    /**
     * The two strings go into the arguments bundle so they survive fragment recreation; onCreate
     * reads them back.
     */
    public static MyFragment newInstance(String param1, String param2) {
        MyFragment fragment = new MyFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }
    public MyFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are null when the fragment comes from the bare constructor, and then both
        // params stay null.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
        // A Handler built here binds to the looper of the calling thread, which for onCreate is
        // the main thread.
        handler = new Handler();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Must be set before init runs, because init builds the dialog, the adapter and the
        // receiver registrations from it.
        mContext = this.getActivity();
        baseView = inflater.inflate(R.layout.fragment_my, container, false);
        // findView has to come first, since init sets the adapter on the list it finds.
        findView();
        init();
        return baseView;
    }

    private void findView() {
        listView = (ListView) baseView.findViewById(R.id.settingListView);
    }

    private void init() {

        progDialog = new ProgressDialog(mContext);

        myAdapter = new MyAdapter(mContext);
        listView.setOverScrollMode(View.OVER_SCROLL_ALWAYS);
        listView.setAdapter(myAdapter);
        // The tab lives only while it is shown, so a login that ended on another tab was heard by
        // nobody: a signed-in user's name and avatar are fetched each time the list is built.
        if (Huodongji.preferences.getInt("userId", 0) != 0) {
            getData();
        }

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Rows are matched by the MyAdapter constants. Header rows 0, 2, 4 and 7 match no
                // branch, so tapping them does nothing.
                if (position == MyAdapter.MY_HOME){
                    // A stored userId of 0, the default when none is saved, means a guest; every
                    // row branch repeats this check.
                    if (Huodongji.preferences.getInt("userId", 0) != 0) {

                        Intent intent = new Intent(mContext, FeedActivity.class);
                        intent.putExtra("type", 1);
                        // Nickname and avatar come from the prefs that getData fills, so they are
                        // empty strings until a fetch has succeeded.
                        intent.putExtra("ownerId", Huodongji.preferences.getInt("userId", 0));
                        intent.putExtra("obNickname", Huodongji.preferences.getString("myNickName", ""));
                        intent.putExtra("avatar", Huodongji.preferences.getString("myAvatarUrl", ""));
                        startActivity(intent);

                    } else {
                        loginNotice();
                    }

                } else if (position == MyAdapter.MY_DATA) {
                    if (Huodongji.preferences.getInt("userId", 0) != 0) {
                        Intent intent = new Intent(mContext, UserDataPlusActivity.class);
                        intent.putExtra("userId", Huodongji.preferences.getInt("userId", 0));
                        intent.putExtra("type", UserDataPlusActivity.SELFDATA);
                        // Request code 101 is matched in onActivityResult, where result 1000
                        // triggers a profile refetch.
                        startActivityForResult(intent, 101);

                    } else {
                        loginNotice();
                    }

                } else if (position == MyAdapter.I_LIKED) {
                    if (Huodongji.preferences.getInt("userId", 0) != 0) {
                        Intent intent = new Intent(mContext, FeedPlusActivity.class);
                        intent.putExtra("type", 1);
                        intent.putExtra("pageTitle", "赞过");
                        startActivity(intent);

                    } else {
                        loginNotice();
                    }

                } else if (position == MyAdapter.I_REPLY) {
                    if (Huodongji.preferences.getInt("userId", 0) != 0) {
                        Intent intent = new Intent(mContext, FeedPlusActivity.class);
                        intent.putExtra("type", 2);
                        intent.putExtra("pageTitle", "评论过");
                        startActivity(intent);

                    } else {
                        loginNotice();
                    }

                }  else if (position == MyAdapter.SETTING) {
                    if (Huodongji.preferences.getInt("userId", 0) != 0) {
                        Intent intent = new Intent(mContext, SettingActivity.class);
                        startActivity(intent);

                    } else {
                        loginNotice();
                    }

                }

            }
        });


        // REGISTER FOR BROADCAST
        IntentFilter loginSuccessFilter = new IntentFilter();
        // The action string must match the sender's exactly; the receivers compare it again on
        // arrival.
        loginSuccessFilter.addAction("app.yueqi.action.LOGIN_SUCCESS_BROADCAST_MSG");
        loginSuccessBroadcastReceiver = new LoginSuccessBroadcastReceiver();
        // Registered on the hosting activity, so onDestroy must unregister through the same
        // mContext.
        mContext.registerReceiver(loginSuccessBroadcastReceiver, loginSuccessFilter);

        IntentFilter updateProfileFilter = new IntentFilter();
        updateProfileFilter.addAction("app.yueqi.action.UPDATE_PROFILE_BROADCAST_MSG");
        updateProfileBroadcastReceiver = new UpdateProfileBroadcastReceiver();
        mContext.registerReceiver(updateProfileBroadcastReceiver, updateProfileFilter);

    }

    /** Fetches the signed-in user's profile into the prefs the MY_DATA row reads, then redraws. */
    public void getData() {
        // The request is asynchronous: init returns at once, and the row shows the prefs' old
        // values until this callback redraws it.
        new ProfilePlusModel().getServerUserProfile(Huodongji.preferences.getInt("userId", 0), new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                try {
                    // Only a body whose status field is 200 updates anything; other statuses leave
                    // prefs and list as they were.
                    if (response.getInt("status") == 200) {
                        Huodongji.editor.putString("myAvatarUrl", response.getJSONObject("profile").getString("avatar"));
                        Huodongji.editor.putString("myNickName", response.getJSONObject("profile").getString("name"));
                        // Committing before the redraw matters, because getView reads the new name
                        // and avatar back from preferences.
                        Huodongji.editor.commit();
                        myAdapter.notifyDataSetChanged();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public void notifyChange() {
        myAdapter.notifyDataSetChanged();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // 101 is the MY_DATA row's request, and 1000 is the result code that asks for a fresh
        // profile.
        if (requestCode == 101) {
            if(resultCode == 1000) {
                getData();
            }
        }

    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the two registrations in init; a receiver left registered would keep calling
        // into a destroyed fragment.
        mContext.unregisterReceiver(loginSuccessBroadcastReceiver);
        mContext.unregisterReceiver(updateProfileBroadcastReceiver);
    }

    public void showDialog() {
        // Reuses the single dialog built in init; being cancelable lets the back key close it.
        progDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progDialog.setIndeterminate(false);
        progDialog.setCancelable(true);
        progDialog.setMessage("正在获取地址");
        progDialog.show();
    }

    public void dismissDialog() {
        // The null check covers calls made before init has created the dialog.
        if (progDialog != null) {
            progDialog.dismiss();
        }
    }

    public void onButtonPressed(Uri uri) {
        // Does nothing while no listener is set.
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    /**
     * Rows have fixed positions: each constant below is both a row index and the value the click
     * listener compares against, so moving a row means changing its constant, getCount and both
     * switches together.
     */
    private class MyAdapter extends BaseAdapter {

        public static final int HEADER_0 = 0;
        public static final int MY_DATA = 1;
        public static final int HEADER_2 = 2;
        public static final int MY_HOME = 3;
        public static final int HEADER_4 = 4;
        public static final int I_LIKED = 5;
        public static final int I_REPLY = 6;
        public static final int HEADER_7 = 7;
        public static final int SETTING = 8;

        protected static final String TAG = "MyAdapter";
        private Context mContext;
        private PullToRefreshListView mListView;

        public MyAdapter(Context context) {
            mContext = context;
        }

        @Override
        public boolean areAllItemsEnabled() {
            // Returning true makes the header rows clickable as well; the click listener simply
            // finds no branch for them.
            return true;
        }

        @Override
        public int getCount() {

            // Nine rows, indices 0 to 8, one for each position constant.
            return 9;

        }

        @Override
        public Object getItem(int position) {

            // The position itself serves as both item and id, because rows carry no data objects.
            return position;

        }

        @Override
        public long getItemId(int position) {

            return position;

        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // convertView is never reused, so each call inflates a fresh layout; these throwaway
            // views are placeholders that the inflated layout's views replace in whichever branch
            // runs, so the setters further down never act on null.
            TextView itemName = new TextView(mContext);

            ImageView itemAvatarImage = new ImageView(mContext);
            ImageView dataImage = new ImageView(mContext);



            View resultView;

            // Header rows get the header layout and no text or image.
            if (position == HEADER_0 || position == HEADER_2 || position == HEADER_4 || position == HEADER_7) {
                View headerView = View.inflate(mContext, R.layout.list_header_item_1, null);

                resultView = headerView;

            } else if (position == MY_DATA) {



                View avatarView = View.inflate(mContext, R.layout.list_avatar_item, null);

                itemName = (TextView) avatarView.findViewById(R.id.itemNameView);

                itemAvatarImage = (ImageView) avatarView.findViewById(R.id.list_avatar_imageview);


                resultView = avatarView;

            } else {
                // Every remaining row (3, 5, 6, 8) shares this layout and is filled in by position
                // below.
                View listItemView = View.inflate(mContext, R.layout.fragment_data_item, null);

                dataImage = (ImageView) listItemView.findViewById(R.id.flagImageView);
                itemName = (TextView) listItemView.findViewById(R.id.dataname);

                TextView infoText = new TextView(mContext);
                infoText = (TextView) listItemView.findViewById(R.id.message_text);

                resultView = listItemView;

            }


            if (position == MY_HOME) {
                dataImage.setImageResource(R.drawable.home_icon);
                itemName.setText("我的主页");
            }  else if (position == MY_DATA) {

                // Signed-in users see their stored avatar and nickname; guests get the user icon
                // and the guest label.
                if (Huodongji.preferences.getInt("userId", 0) != 0) {


                    String imgPath = Huodongji.preferences.getString("myAvatarUrl", "");
                    // Right after a login, before getData has returned, the URL is empty and the
                    // default photo shows until the next redraw.
                    if (imgPath != null && !imgPath.contentEquals("")){
                        // GET AVATAR
                        ImageLoader.getInstance().displayImage(imgPath, itemAvatarImage, Huodongji.options);
                    } else {
                        itemAvatarImage.setImageResource(R.drawable.default_photo);
                    }

                    String nickname = Huodongji.preferences.getString("myNickName", "");
                    itemName.setText(nickname);

                } else {
                    itemAvatarImage.setImageResource(R.drawable.user);
                    itemName.setText("游客");
                }

            } else if (position == I_LIKED) {
                dataImage.setImageResource(R.drawable.yes_icon);
                itemName.setText("赞过");
            } else if (position == I_REPLY) {
                dataImage.setImageResource(R.drawable.reply_icon);
                itemName.setText("评论过");
            } else if (position == SETTING) {
                dataImage.setImageResource(R.drawable.setting_icon);
                itemName.setText("设置");
            }

            return resultView;
        }
    }

    private class LoginSuccessBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // A login refetches the profile, and getData redraws the list once the fetch succeeds.
            if ("app.yueqi.action.LOGIN_SUCCESS_BROADCAST_MSG".equals(action)) {
                getData();
            }
        }
    }

    private class UpdateProfileBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("app.yueqi.action.UPDATE_PROFILE_BROADCAST_MSG".equals(action)) {

                // Only redraws from preferences without asking the server, so the new values must
                // already be saved; the null check covers a broadcast that arrives before init has
                // built the adapter.
                if (myAdapter != null) {
                    myAdapter.notifyDataSetChanged();
                }

            }
        }
    }


    private void loginNotice() {
        // A two-button dialog: the left button opens registration and the right one opens a login
        // screen.
        PMAlertDialogView.show(mContext,
                "登录后可使用全部功能。",
                "未登录",
                "注册",
                "登录",
                new View.OnClickListener() {//左互斥按钮的监听
                    @Override
                    public void onClick(View view) {
                        //互斥view消失
                        PMAlertDialogView.cancelView();
                        Intent intent = new Intent(mContext, RegisterStepOneActivity.class);
                        startActivity(intent);
                    }
                },

                new View.OnClickListener() {//右互斥按钮的监听
                    @Override
                    public void onClick(View view) {
                        //互斥的view消失
                        PMAlertDialogView.cancelView();

                        // loginType picks the login screen: 0, the default when nothing is stored,
                        // 3 or 4 open the SMS LoginPage, and any other value opens LoginActivity.
                        int loginType = Huodongji.preferences.getInt("loginType", 0);

                        if (loginType == 0 || loginType == 3 || loginType == 4) {
                            LoginPage loginPage = new LoginPage();
                            loginPage.pageType = 1;
                            loginPage.setRegisterCallback(new EventHandler() {
                                public void afterEvent(int event, int result, Object data) {
                                    // Only result -1 enters this branch, which reads the country
                                    // and phone strings out of the data map.
                                    if (result == -1) {
                                        @SuppressWarnings("unchecked")
                                        HashMap<String, Object> phoneMap = (HashMap<String, Object>) data;
                                        String country = (String) phoneMap.get("country");
                                        String phone = (String) phoneMap.get("phone");
                                    }
                                }
                            });
                            // Shown on the hosting activity held in mContext.
                            loginPage.show(mContext);

                        } else {

                            //跳转至登录页面
                            Intent intent = new Intent(mContext, LoginActivity.class);
                            startActivity(intent);

                        }
                    }
                }
        );
    }

    /**
     * For the hosting activity; onButtonPressed forwards a Uri to it when one is set.
     */
    public interface OnFragmentInteractionListener {
        public void onFragmentInteraction(Uri uri);
    }

}
