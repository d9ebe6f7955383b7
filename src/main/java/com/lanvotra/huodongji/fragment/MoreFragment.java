/*
 * Shows a settings-style list backed by MoreAdapter and turns each row tap into an action: opening
 * an account, about or feedback screen, checking for updates through ConfigModel, opening the
 * app-market page, or opening the social share panel. The update check sends its result to a JSON
 * callback, which shows either a toast or a dialog that can open the download URL. The share panel
 * is set up on the UMSocialService held in mController. Because SSO logins return through
 * onActivityResult, which reads the same controller, mController is already fetched in onCreate.
 * The static mContext is set in onCreateView and is used by init, the adapter and every callback.
 */
package com.lanvotra.huodongji.fragment;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.charon.pulltorefreshlistview.PullToRefreshListView;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.lanvotra.huodongji.Huodongji;
import com.lanvotra.huodongji.R;
import com.lanvotra.huodongji.activity.AboutActivity;
import com.lanvotra.huodongji.activity.AccountActivity;
import com.lanvotra.huodongji.activity.FeedbackActivity;
import com.lanvotra.huodongji.adapter.MoreAdapter;
import com.lanvotra.huodongji.model.CommonDefine;
import com.lanvotra.huodongji.model.ConfigModel;
import com.lanvotra.huodongji.view.PMAlertDialogView;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.media.QQShareContent;
import com.umeng.socialize.media.QZoneShareContent;
import com.umeng.socialize.media.RenrenShareContent;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.sso.QZoneSsoHandler;
import com.umeng.socialize.sso.RenrenSsoHandler;
import com.umeng.socialize.sso.SinaSsoHandler;
import com.umeng.socialize.sso.TencentWBSsoHandler;
import com.umeng.socialize.sso.UMQQSsoHandler;
import com.umeng.socialize.sso.UMSsoHandler;
import com.umeng.socialize.weixin.controller.UMWXHandler;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class MoreFragment extends Fragment {
	/**
	 * Set to true when an update check starts. Every way the check can end sets it back to false:
	 * already up to date, either dialog button, a non-200 body status, a JSON error, or a request
	 * failure.
	 */
	private boolean isChecking;

	private View baseView;

	private UMSocialService mController;
	private ListView listView;
	// 数据
	private MoreAdapter moreAdapter;
	private ConfigModel configModel;

	// 下拉刷新
	private SwipeRefreshLayout swipeRefreshLayout;
	private PullToRefreshListView dataListView;

	// the fragment initialization parameters
	private static final String ARG_PARAM1 = "param1";
	private static final String ARG_PARAM2 = "param2";
	private static final String TAG = "MoreFragment";

	private String mParam1;
	private String mParam2;

	/**
	 * Static, so every instance shares one value, and the most recently created view replaces it.
	 */
	public static Context mContext;

	public static final int WEB_USERGUIDE = 1;
	public static final int WEB_USERPROTOCOL = 2;

	private OnFragmentInteractionListener mListener;

	/**
	 * Use this factory method to create a new instance of this fragment using
	 * the provided parameters.
	 * 
	 * @param param1
	 *            Parameter 1.
	 * @param param2
	 *            Parameter 2.
	 * @return A new instance of fragment MoreFragment.
	 */
	public static MoreFragment newInstance(String param1, String param2) {
		// The parameters go in the arguments Bundle so they survive re-creation of the fragment;
		// onCreate reads them back.
		MoreFragment fragment = new MoreFragment();
		Bundle args = new Bundle();
		args.putString(ARG_PARAM1, param1);
		args.putString(ARG_PARAM2, param2);
		fragment.setArguments(args);
		return fragment;
	}

	public MoreFragment() {
		// Required empty public constructor
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Arguments are null when the fragment is built with the no-arg constructor instead of
		// newInstance; both params then stay null.
		if (getArguments() != null) {
			mParam1 = getArguments().getString(ARG_PARAM1);
			mParam2 = getArguments().getString(ARG_PARAM2);
		}
		// Fetching the service here means onActivityResult has a non-null controller even if the
		// share board was never opened.
		mController = UMServiceFactory.getUMSocialService("com.umeng.share");
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// This must run before findView and init, because MoreAdapter and the row intents are
		// built from mContext.
		mContext = getActivity();
		// Inflate the layout for this fragment
		baseView = inflater.inflate(R.layout.activity_setting, container, false);
		findView();
		init();
		return baseView;
	}

	private void findView() {
		listView = (ListView) baseView.findViewById(R.id.settingListView);
	}

	private void init() {
		configModel = new ConfigModel();
		isChecking = false;
		moreAdapter = new MoreAdapter(mContext);
		listView.setOverScrollMode(View.OVER_SCROLL_ALWAYS);
		listView.setAdapter(moreAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Rows are matched by the MoreAdapter constants. Positions not listed here do
				// nothing when tapped.
				if (position == MoreAdapter.ACCOUNT_MANAGE) {//用户绑定
					Intent intent = new Intent(mContext, AccountActivity.class);
					startActivity(intent);
				} else if (position == MoreAdapter.ABOUT_BIANQU) {// 关于
					Intent intent = new Intent(mContext, AboutActivity.class);
					startActivity(intent);
				} else if (position == MoreAdapter.FEEDBACK) {// 意见反馈
					Intent intent = new Intent(mContext,
							FeedbackActivity.class);
					startActivity(intent);
				} else if (position == MoreAdapter.CHECK_VERSION) {// 版本更新
					isChecking = true;
					// The callback is built fresh for each tap. A second tap while a check is
					// running sends another request.
					configModel.checkUpdate(2, Huodongji.version,
							checkUpdateResponseHandler(view));
				} else if (position == MoreAdapter.REMARK_APP) {// 去应用市场评分
					try {
						// The market: URI needs an app-store app on the device. Without one,
						// startActivity throws ActivityNotFoundException, which is caught and
						// shown as a toast.
						startActivity(new Intent(Intent.ACTION_VIEW,
								Uri.parse("market://details?id=" + mContext.getPackageName())));
					} catch (ActivityNotFoundException e) {
						Toast.makeText(mContext, "没有找到应用市场", Toast.LENGTH_SHORT).show();
					}
				} else if (position == MoreAdapter.SHARE) {
					openShareBoard();
				}
			}

		});
	}

	// 检查更新回调
	private AsyncHttpResponseHandler checkUpdateResponseHandler(final View view) {
		// Expects a body with an int status and a result object holding needUpdate, plus updateUrl
		// and description when an update exists. Any missing key throws JSONException, which the
		// catch below handles.
		return new JsonHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject res) {
				try {
					// This status comes from the JSON body, not the HTTP code. For example, an
					// HTTP 200 reply whose body has status 500 goes to the else branch.
					if (res.getInt("status") == 200) {
						JSONObject result = res.getJSONObject("result");
						Boolean needUpdate = result.getBoolean("needUpdate");
						if (!needUpdate) {
							isChecking = false;
							Toast.makeText(mContext, "当前已是最新版本",
									Toast.LENGTH_SHORT).show();
						} else {
							// Declared final because the anonymous "update" listener captures it.
							final String updateUrl = result
									.getString("updateUrl");
							String description = result
									.getString("description");
							// The description is the message. The left button only closes the
							// dialog; the right button closes it and then opens updateUrl.
							PMAlertDialogView.show(mContext, description,
									"检测到新版本，是否更新？", "暂不更新", "更新",
									new View.OnClickListener() {

										@Override
										public void onClick(View v) {
											isChecking = false;
											PMAlertDialogView.cancelView();
										}
									}, new View.OnClickListener() {

										@Override
										public void onClick(View v) {
											isChecking = false;
											PMAlertDialogView.cancelView();
											Uri uri = Uri.parse(updateUrl);
											// ACTION_VIEW on the URL lets a browser or another
											// handling app fetch the update.
											startActivity(new Intent(
													Intent.ACTION_VIEW, uri));
										}
									});
						}
					} else {
						isChecking = false;
						System.out.println("获取数据失败");
					}
				} catch (JSONException e) {
					isChecking = false;
					System.out.println(e);
				}
			}

			// Only resets the flag, so a failed request shows the user nothing.
			@Override
			public void onFailure(int statusCode, Header[] headers,
					String res, Throwable throwable) {
				isChecking = false;
			}
		};
	}

	private void openShareBoard() {
		// Uses the same descriptor as onCreate, so this is the controller that onActivityResult
		// reads.
		mController = UMServiceFactory.getUMSocialService("com.umeng.share");
		// 设置分享内容
		String shareContent = "推荐基于地理位置的照片分享与社交应用@边趣，每个用户可以将照片传播给附近的4个用户，由他们决定是继续传播给下4个用户还是忽略，所有照片传播周期为24小时，越有趣的照片传播越广。够young够simple够有趣你就来！\n"
				+ CommonDefine.URL_SHARE_DOMAIN + "/bianqu";
		// Default text plus link, for platforms that get no media object of their own below.
		mController.setShareContent(shareContent);
		// 设置分享图片
		mController.setShareImage(new UMImage(mContext, R.drawable.icon));

		mController
				.setAppWebSite(SHARE_MEDIA.RENREN, CommonDefine.URL_SHARE_DOMAIN + "/bianqu");

		mController.getConfig().enableSIMCheck(false);
        // Sina and Tencent Weibo get SSO handlers through the config only. QQ, QZone and Renren
        // are also added with addToSocialSDK.
        mController.getConfig().setSsoHandler(new SinaSsoHandler());
        mController.getConfig().setSsoHandler(new TencentWBSsoHandler());

		// 添加微信平台
		String appId = "YOUR_WEIXIN_APP_ID";
		// Two WeChat handlers share the app id. This one shares to chat; the second has
		// setToCircle(true) for Moments. Both use the text without the link as the title and the
		// link as the target URL.
		UMWXHandler wxHandler = new UMWXHandler(mContext, appId, null);
		wxHandler.addToSocialSDK();
		String weixinShareContent = "推荐基于地理位置的照片分享与社交应用@边趣，每个用户可以将照片传播给附近的4个用户，由他们决定是继续传播给下4个用户还是忽略，所有照片传播周期为24小时，越有趣的照片传播越广。够young够simple够有趣你就来！";
		String weixinShareUrl = CommonDefine.URL_SHARE_DOMAIN + "/bianqu";
		wxHandler.setTitle(weixinShareContent);
		wxHandler.setTargetUrl(weixinShareUrl);

		// 支持微信朋友圈
		UMWXHandler wxCircleHandler = new UMWXHandler(mContext, appId, null);
		wxCircleHandler.setToCircle(true);
		wxCircleHandler.addToSocialSDK();
		wxCircleHandler.setTitle(weixinShareContent);
		wxCircleHandler.setTargetUrl(weixinShareUrl);

		// 参数1为当前Activity， 参数2为开发者在QQ互联申请的APP ID，参数3为开发者在QQ互联申请的APP kEY.
		String appId_QQ = "YOUR_QQ_APP_ID";
		String appKey = "YOUR_QQ_APP_KEY";
		UMQQSsoHandler qqSsoHandler = new UMQQSsoHandler(getActivity(),
				appId_QQ, appKey);
		qqSsoHandler.addToSocialSDK();

		// 设置QQ分享内容
		QQShareContent qqShareContent = new QQShareContent();
		qqShareContent.setShareContent(weixinShareContent);
		qqShareContent.setTitle(weixinShareContent);
		qqShareContent.setShareImage(new UMImage(mContext,
				R.drawable.icon));
		qqShareContent.setTargetUrl(weixinShareUrl);
		// Each setShareMedia call gives one platform its own content object. QQ and QZone use the
		// link-free text, while Renren uses the full shareContent that already includes the link.
		mController.setShareMedia(qqShareContent);

		// 设置QQ空间的分享内容
		QZoneSsoHandler qZoneSsoHandler = new QZoneSsoHandler(getActivity(),
				"YOUR_QQ_APP_ID", "YOUR_QQ_APP_KEY");
		qZoneSsoHandler.addToSocialSDK();

		// 设置QQ空间分享内容
		QZoneShareContent qzone = new QZoneShareContent();
		qzone.setShareContent(weixinShareContent);
		qzone.setTargetUrl(weixinShareUrl);
		qzone.setTitle(weixinShareContent);
		qzone.setShareImage(new UMImage(mContext,
				R.drawable.icon));
		mController.setShareMedia(qzone);

		// 人人网的sso授权
		RenrenSsoHandler renrenSsoHandler = new RenrenSsoHandler(mContext,
				"YOUR_RENREN_APP_ID", "YOUR_RENREN_API_KEY",
				"YOUR_RENREN_SECRET_KEY");
		// 配置人人网分享内容
		RenrenShareContent renren = new RenrenShareContent();
		renren.setShareContent(shareContent);
		renren.setTargetUrl(weixinShareUrl);
		renren.setShareImage(new UMImage(mContext,
				R.drawable.icon));
		renrenSsoHandler.addToSocialSDK();
		// The Renren handler is registered both with the SDK and in the config, so getSsoHandler
		// can find it in onActivityResult.
		mController.getConfig().setSsoHandler(renrenSsoHandler);
		// 设置人人网分享内容
		mController.setShareMedia(renren);
		// Sets the same Renren site URL as the earlier call, since both strings are built from
		// URL_SHARE_DOMAIN plus "/bianqu".
		mController.setAppWebSite(SHARE_MEDIA.RENREN, weixinShareUrl);
		
		// 设置打开分享面板上的平台按键，并指定顺序
        mController.getConfig().setPlatforms(SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.WEIXIN, 
                                                SHARE_MEDIA.SINA, SHARE_MEDIA.TENCENT, 
                                                SHARE_MEDIA.QQ, SHARE_MEDIA.QZONE,
                                                SHARE_MEDIA.RENREN, SHARE_MEDIA.DOUBAN
                                                );
        mController.getConfig().setPlatformOrder(SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.WEIXIN, 
                SHARE_MEDIA.SINA, SHARE_MEDIA.TENCENT, 
                SHARE_MEDIA.QQ, SHARE_MEDIA.QZONE,
                SHARE_MEDIA.RENREN, SHARE_MEDIA.DOUBAN
                );
		mController.openShare(getActivity(), false);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		/** 使用SSO授权必须添加如下代码 */
		UMSsoHandler ssoHandler = mController.getConfig().getSsoHandler(
				requestCode);
		if (ssoHandler != null) {
			ssoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
	}

	/**
	 * Does nothing unless a listener is set, and the shown code never assigns mListener.
	 */
	public void onButtonPressed(Uri uri) {
		if (mListener != null) {
			mListener.onFragmentInteraction(uri);
		}
	}

	@Override
	public void onDetach() {
		super.onDetach();
		// Clearing the listener on detach keeps the fragment from holding a reference to a host it
		// has left.
		mListener = null;
	}

	/**
	 * Callback for passing interactions in this fragment to its host.
	 */
	public interface OnFragmentInteractionListener {
		/**
		 * Lets the host receive a URI from onButtonPressed.
		 */
		public void onFragmentInteraction(Uri uri);
	}

}
