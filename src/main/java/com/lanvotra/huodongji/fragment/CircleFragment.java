package com.lanvotra.huodongji.fragment;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.Menu;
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
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.lanvotra.huodongji.Huodongji;
import com.lanvotra.huodongji.R;
import com.lanvotra.huodongji.activity.LoginActivity;
import com.lanvotra.huodongji.activity.MessageActivity;
import com.lanvotra.huodongji.activity.RecordActivity;
import com.lanvotra.huodongji.activity.RegisterStepOneActivity;
import com.lanvotra.huodongji.activity.SystemMessageActivity;
import com.lanvotra.huodongji.model.RecordModel;
import com.lanvotra.huodongji.view.BadgeView;
import com.lanvotra.huodongji.view.PMAlertDialogView;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.sso.UMSsoHandler;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CircleFragment extends Fragment {
	private static final String TAG = "MoreFragment";
	private static final String ARG_PARAM1 = "param1";
	private static final String ARG_PARAM2 = "param2";
	public static String domain;
	public static JSONArray friendArray;
	public static JSONArray applyArray;
	public static JSONArray appliedArray;
	public static ArrayList<String> readArray;

	private String mParam1;
	private String mParam2;

	private SwipeRefreshLayout swipeRefreshLayout;

	public static Context mContext;

	private View baseView;
	private BadgeView replyBadge;
	private BadgeView spreadBadge;
	private BadgeView systemBadge;

	private int replyNum;
	private int spreadNum;
	private int systemNum;

	private ListView listView;

	private TextView noFriendView;

	private OnFragmentInteractionListener mListener;
	private InfoAdapter infoAdapter;
	private RecordModel recordModel;

	final Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				if (infoAdapter != null) {
					infoAdapter.notifyDataSetChanged();
				}
				break;
			}
			super.handleMessage(msg);
		}
	};

	Runnable runnableUi = new Runnable() {
		@Override
		public void run() {
			notifyChange();
		}

	};

	private UMSocialService mController;
	private Menu mMenu;
	private int skipId;

	public static CircleFragment newInstance(String param1, String param2) {
		CircleFragment fragment = new CircleFragment();
		Bundle args = new Bundle();
		args.putString(ARG_PARAM1, param1);
		args.putString(ARG_PARAM2, param2);
		fragment.setArguments(args);
		return fragment;
	}

	public CircleFragment() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getArguments() != null) {
			mParam1 = getArguments().getString(ARG_PARAM1);
			mParam2 = getArguments().getString(ARG_PARAM2);
		}
		recordModel = new RecordModel();
		mController = UMServiceFactory.getUMSocialService("com.umeng.share");
		friendArray = new JSONArray();
		applyArray = new JSONArray();
		appliedArray = new JSONArray();
		readArray = new ArrayList<>();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mContext = getActivity();
		baseView = inflater.inflate(R.layout.activity_setting, container, false);
		findView();
		init();
		getData();
		return baseView;
	}

	private void findView() {
		listView = (ListView) baseView.findViewById(R.id.settingListView);
	}

	private void init() {
		infoAdapter = new InfoAdapter(mContext);
		listView.setOverScrollMode(View.OVER_SCROLL_NEVER);
		listView.setAdapter(infoAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if (position == InfoAdapter.REPLY) {
					if (Huodongji.preferences.getInt("userId", 0) != 0) {
						Intent intent = new Intent(mContext,
								MessageActivity.class);
						startActivity(intent);
						replyBadge.hide();
					} else {
						loginNotice();
					}
				} else if (position == InfoAdapter.LIKE) {
					if (Huodongji.preferences.getInt("userId", 0) != 0) {
						Intent intent = new Intent(mContext,
								RecordActivity.class);
						intent.putExtra("type", 2);
						startActivity(intent);
						spreadBadge.hide();
					} else {
						loginNotice();
					}
				} else if (position == InfoAdapter.SYSTEM) {
					if (Huodongji.preferences.getInt("userId", 0) != 0) {
						Intent intent = new Intent(mContext,
								SystemMessageActivity.class);
						startActivity(intent);
						systemBadge.hide();
					} else {
						loginNotice();
					}
				}
			}
		});
	}

	private void loginNotice() {
		PMAlertDialogView.show(mContext, "登录后可使用全部功能。", "未登录", "注册", "登录",
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						PMAlertDialogView.cancelView();
						Intent intent = new Intent(mContext,
								RegisterStepOneActivity.class);
						startActivity(intent);
					}
				}, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						PMAlertDialogView.cancelView();
						int loginType = Huodongji.preferences.getInt(
								"loginType", 0);
						if (loginType == 0 || loginType == 3 || loginType == 4) {
							LoginPage loginPage = new LoginPage();
							loginPage.pageType = 1;
							loginPage.setRegisterCallback(new EventHandler() {
								public void afterEvent(int event, int result,
										Object data) {
									// -1: 操作完成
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
						} else {
							Intent intent = new Intent(mContext,
									LoginActivity.class);
							startActivity(intent);
						}
					}
				});
	}

	public void getData() {
		recordModel.newRecord(newRecordResponseHandler());
	}

	public AsyncHttpResponseHandler newRecordResponseHandler() {
		AsyncHttpResponseHandler responseHandler = new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				try {
					if (response.getInt("status") == 200) {
						spreadNum = response.getInt("newSpreadNum");
						replyNum = response.getInt("newReplyNum");
						systemNum = response.getInt("newSystemNum");
						new Thread() {
							@Override
							public void run() {
								handler.post(runnableUi);
							}
						}.start();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					String errString, Throwable throwable) {
			}
		};

		return responseHandler;
	}

	public void notifyChange() {
		infoAdapter.notifyDataSetChanged();
	}

	public void getMoreData() {
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		UMSsoHandler ssoHandler = mController.getConfig().getSsoHandler(
				requestCode);
		if (ssoHandler != null) {
			ssoHandler.authorizeCallBack(requestCode, resultCode, data);
		}

	}

	public void onButtonPressed(Uri uri) {
		if (mListener != null) {
			mListener.onFragmentInteraction(uri);
		}
	}

	@Override
	public void onDetach() {
		super.onDetach();
		mListener = null;
	}

	public interface OnFragmentInteractionListener {
		public void onFragmentInteraction(Uri uri);
	}

	private class InfoAdapter extends BaseAdapter {
		protected static final String TAG = "InfoAdapter";
		public static final int HEADER_0 = 0;
		public static final int REPLY = 1;
		public static final int HEADER_2 = 2;
		public static final int LIKE = 3;
		public static final int HEADER_4 = 4;
		public static final int SYSTEM = 5;

		private Context mContext;
		private PullToRefreshListView mListView;

		public InfoAdapter(Context context) {
			mContext = context;
		}

		@Override
		public int getCount() {
			return 6;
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
			TextView nameText = new TextView(mContext);
			ImageView flagView = new ImageView(mContext);
			TextView messageText = new TextView(mContext);

			View view;

			if (position == HEADER_0 || position == HEADER_2
					|| position == HEADER_4) {
				view = View.inflate(mContext, R.layout.list_header_item_1, null);
			} else {
				view = View.inflate(mContext, R.layout.fragment_data_item, null);
				flagView = (ImageView) view.findViewById(R.id.flagImageView);
				nameText = (TextView) view.findViewById(R.id.dataname);
				messageText = (TextView) view.findViewById(R.id.message_text);
			}

			if (position == REPLY) {
				nameText.setText("评论");
				flagView.setImageResource(R.drawable.reply_icon);

				replyBadge = new BadgeView(mContext, messageText);
				replyBadge.setText(String.valueOf(replyNum));
				if (replyNum > 0) {
					messageText.setVisibility(View.VISIBLE);
					replyBadge.show();
				} else {
					messageText.setVisibility(View.GONE);
				}

			} else if (position == LIKE) {
				nameText.setText("赞");
				flagView.setImageResource(R.drawable.yes_icon);

				spreadBadge = new BadgeView(mContext, messageText);
				spreadBadge.setText(String.valueOf(spreadNum));
				if (spreadNum > 0) {
					messageText.setVisibility(View.VISIBLE);
					spreadBadge.show();
				} else {
					messageText.setVisibility(View.GONE);
				}

			} else if (position == SYSTEM) {
				nameText.setText("系统");
				flagView.setImageResource(R.drawable.message_icon);

				systemBadge = new BadgeView(mContext, messageText);
				systemBadge.setText(String.valueOf(systemNum));

				if (systemNum > 0) {
					messageText.setVisibility(View.VISIBLE);
					systemBadge.show();
				} else {
					messageText.setVisibility(View.GONE);
				}
			}

			return view;
		}
	}
}
