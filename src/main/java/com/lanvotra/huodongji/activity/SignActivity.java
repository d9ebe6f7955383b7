/*
 * Runs an email sign-up screen. A single page that cannot be swiped collects the email, the
 * password twice, a nickname and an avatar taken with the camera or picked from the gallery.
 * Avatar requests chain through onActivityResult: the camera or picker result goes to a crop step,
 * and the crop result is compressed, shown, stored as picPath and uploaded. Commit validates the
 * form, requires picPath, and posts a form on a background task using the shared httpClient. On
 * success it stores the returned ids and credentials in the app preferences and starts
 * MainActivity.
 */
package com.lanvotra.huodongji.activity;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.DisplayMetrics;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.lanvotra.huodongji.ActionSheet;
import com.lanvotra.huodongji.Huodongji;
import com.lanvotra.huodongji.ProgressHUD;
import com.lanvotra.huodongji.R;
import com.lanvotra.huodongji.adapter.SignViewAdapter;
import com.lanvotra.huodongji.model.CommonDefine;
import com.lanvotra.huodongji.model.ConfigModel;
import com.lanvotra.huodongji.model.ProfileModel;
import com.lanvotra.huodongji.util.MD5;
import com.lanvotra.huodongji.util.ToastUtil;
import com.lanvotra.huodongji.view.RoundedImageView;
import com.umeng.message.UmengRegistrar;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class SignActivity extends FragmentActivity implements View.OnClickListener {
	/**
	 * Request codes that onActivityResult switches on: gallery pick, camera capture, and the crop
	 * step that both of them lead into.
	 */
	private static final int selectCode = 123;// 选择照片的请求值
	private static final int cameraCode = 124;// 摄像头拍照的请求值
	private static final int picCode = 125;// 裁剪照片的请求值
	private static boolean hasDealWithAvatar = false;
	private Context mContext;
	private ProfileModel profileModel;
	private ConfigModel configModel;
	private ViewPager viewPager;
	private SignViewAdapter adapter;
	/**
	 * createAccount is the only page in the pager, and every form field is looked up from it;
	 * onBackPressed sets it to null before finishing.
	 */
	private View createAccount, perfectAccount, uploadAvatar;
	private AlertDialog dialog;
	private ImageView avatar;
	/**
	 * File the camera writes into through EXTRA_OUTPUT; it is set in showDialog and read back when
	 * the camera result arrives, so it must keep its value between those two calls.
	 */
	private File tempFile;
	/**
	 * cameraPath is the source image, cropPath the crop output and picPath the compressed final
	 * file; commit treats a non-null picPath as proof that an avatar was chosen.
	 */
	private String cameraPath, cropPath, picPath;
	private ProgressHUD progressHUD;
	private byte[] avatarBytes;
	// account string
	private String accountString, accountPassword, accountConfirmPassword,
			accountNickName, accountBirthday;
	private String gender;

	private AlertDialog dialog1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		try {
			getActionBar().setHomeButtonEnabled(true);
		} catch (Exception e) {
			e.printStackTrace();
		}
		setContentView(R.layout.activity_sign);
		getActionBar().setHomeButtonEnabled(true);
		getActionBar().setDisplayHomeAsUpEnabled(false);

		viewPager = (ViewPager) findViewById(R.id.activity_sign_view_pager);
		// Consuming every touch stops the user from swiping the pager, so the single form page
		// stays in place.
		viewPager.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
		DisplayMetrics dm = new DisplayMetrics();
		((WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE))
				.getDefaultDisplay().getMetrics(dm);
		int screenHeight = dm.heightPixels;
		int width = dm.widthPixels;
		// Screens 480 px wide or narrower get a separate layout: a 480 px screen takes the _480
		// variant and a 720 px screen the normal one. Later lookups use the same view ids
		// whichever layout was inflated.
		if (width<=480) {
			createAccount = getLayoutInflater().inflate(
					R.layout.activity_sign_view_create_account_480, null);
		}else {
			createAccount = getLayoutInflater().inflate(
					R.layout.activity_sign_view_create_account, null);
		}
		avatar = (RoundedImageView) createAccount
				.findViewById(R.id.activity_sign_avatar);

		List<View> views = new ArrayList<View>();
		views.add(createAccount);
		adapter = new SignViewAdapter(views);
		// Clicks that the adapter forwards reach this activity's onClick, which dispatches on the
		// view id.
		adapter.setOnSignViewClickListener(this);
		viewPager.setAdapter(adapter);

		profileModel = new ProfileModel();
		configModel = new ConfigModel();
		TextView tv = (TextView) createAccount
				.findViewById(R.id.agreement_tip_2);
		String agreementText = "《隐私政策与用户协议》";
		SpannableString agreementSpan = new SpannableString(agreementText);
		// The whole text is one clickable span that opens the user guide with type 2; the
		// LinkMovementMethod set below is what lets the TextView deliver span clicks.
		agreementSpan.setSpan(new ClickableSpan() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(SignActivity.this,
						UserGuideActivity.class);
				intent.putExtra("type", 2);
				startActivity(intent);
			}
		}, 0, agreementText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		tv.setText(agreementSpan);
		tv.setMovementMethod(LinkMovementMethod.getInstance());
	}

	@Override
	public void onClick(View v) {
		// The fields are read on every click, including the one that hides the keyboard, so
		// accountString stays current for the check in onBackPressed.
		TextView account = (TextView) createAccount
				.findViewById(R.id.activity_sign_view_create_account_account);
		TextView password = (TextView) createAccount
				.findViewById(R.id.activity_sign_view_create_account_password);
		TextView confirm_password = (TextView) createAccount
				.findViewById(R.id.activity_sign_view_create_account_confirm_password);
		TextView nickname = (TextView) createAccount
				.findViewById(R.id.activity_sign_nickname);
		accountString = account.getText().toString().trim();
		accountPassword = password.getText().toString().trim();
		accountConfirmPassword = confirm_password.getText().toString().trim();
		switch (v.getId()) {
		case R.id.activity_sign_layout:// 隐藏软键盘
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			View focus = getCurrentFocus();
			if (focus != null) {
				imm.hideSoftInputFromWindow(focus.getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);
			}
			break;
		case R.id.activity_sign_view_create_account_commit:// 创建帐号
			accountNickName = nickname.getText().toString().trim();
			Pattern p = Pattern
					.compile("^([a-zA-Z0-9_\\-\\.]+)@((\\[[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.)|(([a-zA-Z0-9\\-]+\\.)+))([a-zA-Z]{2,4}|[0-9]{1,3})(\\]?)$");
			Matcher mc = p.matcher(accountString);
			if (mc.matches()) {
				// Checks stop at the first failure and show a toast, in this order: empty
				// password, mismatch, empty nickname, no avatar. Both passwords are trimmed before
				// they are compared, so trailing spaces cause no mismatch.
				if (TextUtils.isEmpty(accountPassword)) {
					Toast.makeText(this, "密码不能为空", Toast.LENGTH_LONG).show();
					return;
				}
				if (!accountConfirmPassword.equals(accountPassword)) {
					Toast.makeText(this, "两次输入的密码不一致", Toast.LENGTH_LONG).show();
					return;
				}
				if (TextUtils.isEmpty(accountNickName)) {
					Toast.makeText(this, "请设置你的昵称", Toast.LENGTH_LONG).show();
					return;
				}
				if (picPath == null) {
					Toast.makeText(this, "请设置你的头像", Toast.LENGTH_LONG).show();
					return;
				}
				// The task returns one of the codes below; ERROR_NETWORK and ERROR_UNKNOWN both
				// end in the same retry toast.
				AsyncTask<String, Void, Integer> register = new AsyncTask<String, Void, Integer>() {
					private final int OK = 0;
					private final int EXIST_ACCOUNT = 1;
					private final int ERROR_NETWORK = 3;
					private final int ERROR_UNKNOWN = 4;
					private ProgressDialog dialog;

					@Override
					protected void onPreExecute() {
						dialog = ProgressDialog.show(SignActivity.this, null,
								"正在传送数据到服务器...");
					}

					@Override
					protected Integer doInBackground(String... params) {
						int deviceType = 2;
						try {
							// The other form values come from preferences: the avatar URL is read
							// from myAvatarUrl (empty if absent) rather than taken from picPath,
							// and the coordinates fall back to "100" and "20" when none are
							// stored.
							String avatarUrl = Huodongji.preferences.getString(
									"myAvatarUrl", "");
							String deviceToken = UmengRegistrar
									.getRegistrationId(SignActivity.this);
							String x_position = Huodongji.preferences
									.getString("longtitude", "100");
							String y_position = Huodongji.preferences
									.getString("latitude", "20");
							HttpPost httppost = new HttpPost(
									CommonDefine.URL_SERVER_BIANQU
											+ CommonDefine.URL_SERVER_REGISTER);
							List<NameValuePair> formParams = new ArrayList<NameValuePair>();
							// params[0] is the email and params[1] the password, matching the
							// execute call; only the MD5 of the password is sent and later stored.
							String passwordMd5 = MD5.getMD5(params[1]);
							formParams.add(new BasicNameValuePair("userName",
									params[0]));
							formParams.add(new BasicNameValuePair("passwordMd5",
									passwordMd5));
							formParams.add(new BasicNameValuePair("deviceType",
									String.valueOf(deviceType)));
							formParams.add(new BasicNameValuePair("deviceToken",
									deviceToken));
							formParams.add(new BasicNameValuePair("nickname",
									accountNickName));
							formParams.add(new BasicNameValuePair("avatar", avatarUrl));
							formParams.add(new BasicNameValuePair("x_position",
									x_position));
							formParams.add(new BasicNameValuePair("y_position",
									y_position));
							httppost.setEntity(new UrlEncodedFormEntity(formParams,
									"UTF-8"));
							HttpResponse httpResponse = httpClient
									.execute(httppost);
							// Status is checked at two levels: the HTTP code must be 200, then the
							// JSON status must be 200 for success. Otherwise a JSON returnCode of
							// 200 means the account already exists, and any other value is
							// unknown.
							if (httpResponse.getStatusLine().getStatusCode() == 200) {
								String res = EntityUtils.toString(httpResponse
										.getEntity());
								org.json.JSONObject result = new org.json.JSONObject(
										res);
								int status = result.getInt("status");
								if (status == 200) {
									// userId and accountStatus arrive as strings and are parsed
									// here; a non-numeric value throws and ends in the catch as
									// ERROR_UNKNOWN.
									Huodongji.editor.putInt("userId", Integer
											.parseInt(result
													.getJSONObject("result")
													.getString("userId")));
									Huodongji.editor
											.putInt("accountStatus",
													Integer.parseInt(result
															.getJSONObject(
																	"result")
															.getString(
																	"accountStatus")));
									Huodongji.editor.putString("username",
											params[0]);
									Huodongji.editor.putString("passwordMd5",
											passwordMd5);
									// 邮箱注册记为2
									Huodongji.editor.putInt("loginType", 2);
									// commit writes synchronously, so the preferences are saved
									// before onPostExecute starts MainActivity.
									Huodongji.editor.commit();
									return OK;
								} else {
									int returnCode = result
											.getInt("returnCode");
									if (returnCode == 200) {
										return EXIST_ACCOUNT;
									} else {
										return ERROR_UNKNOWN;
									}
								}
							} else {
								return ERROR_NETWORK;
							}
						} catch (Exception e) {
							// Any failure in the try block, including JSON or number parsing,
							// shows the network-error toast and then, through ERROR_UNKNOWN, the
							// retry toast in onPostExecute.
							e.printStackTrace();
							// Toasts must be shown on the UI thread
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									Toast.makeText(SignActivity.this, "网络错误",
											Toast.LENGTH_LONG).show();
								}
							});
							return ERROR_UNKNOWN;
						}
					}

					@Override
					protected void onPostExecute(Integer result) {
						// Runs on the UI thread; both dialogs are dismissed before the result is
						// checked, so neither stays up after a failure.
						if (dialog != null) {
							dialog.dismiss();
						}
						if (dialog1 != null) {
							dialog1.dismiss();
						}
						if (result == OK) {
							Intent intent = new Intent(SignActivity.this,
									MainActivity.class);
							startActivity(intent);
							// The shared client is shut down only on success; the failure paths
							// leave it open, so a later commit uses it again.
							httpClient.getConnectionManager().shutdown();
							setResult(RESULT_OK);
							finish();
						} else if (result == EXIST_ACCOUNT) {
							Toast.makeText(SignActivity.this, "账号已存在，请直接登录",
									Toast.LENGTH_LONG).show();
						} else {
							Toast.makeText(SignActivity.this, "网络出现问题，请再试一次",
									Toast.LENGTH_LONG).show();
						}
					}
				};
				// Runs with the email and password that were read at the top of this click.
				register.execute(accountString, accountPassword);
			} else {
				Toast.makeText(this, "请填写正确的邮箱地址", Toast.LENGTH_LONG).show();
			}
			break;
		case R.id.activity_sign_avatar:// 上传头像
			showDialog();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled or failed results are ignored, and the paths keep their earlier values.
		if (resultCode == RESULT_OK) {// 响应返回值RESULT_OK
			switch (requestCode) {
			case selectCode:// 从相册返回
				// 获得图片的url
				Uri uri = data.getData();
				// Resolves the picked content URI to a file path through the DATA column; if there
				// is no row or the path is empty, nothing happens.
				String[] projection = { MediaStore.Images.Media.DATA };
				Cursor cursor = getContentResolver().query(uri, projection, null,
						null, null);
				if (cursor != null && cursor.moveToFirst()) {
					String pathStr = cursor.getString(cursor
							.getColumnIndex(MediaStore.Images.Media.DATA));
					if (!TextUtils.isEmpty(pathStr)) {
						System.out.println("选中的图片名称是：" + pathStr);
						// The extension check ignores case: IMG.JPG becomes img.jpg and passes,
						// while photo.gif shows the alert.
						String name = pathStr.toLowerCase();
						if (!(name.endsWith("jpg") || name.endsWith("jpeg") || name
								.endsWith("png"))) {
							alert();
						} else {
							cameraPath = pathStr;
							// The crop output goes into a cache folder under external storage, and
							// the crop result comes back with picCode.
							cropPath = Huodongji.getPhotoFile(getApplicationContext().getExternalCacheDir().getAbsolutePath()
									+ "/cache/");
							Huodongji.doCropPhoto(this, cameraPath,
									cropPath, picCode);
						}
					}
				}
				if (cursor != null) {
					cursor.close();
				}
				break;

			case cameraCode:// 从照相返回
				// The camera wrote its image to tempFile, so that path becomes the crop source.
				cameraPath = tempFile.getAbsolutePath();
				cropPath = Huodongji.getPhotoFile(getApplicationContext().getExternalCacheDir()
						.getAbsolutePath() + "/cache/");
				Huodongji.doCropPhoto(this, cameraPath, cropPath, picCode);
				break;
			case picCode:
				// Goes on only if the crop step produced the file at cropPath; otherwise the
				// previous avatar stays.
				File fileCrop = new File(cropPath);
				if (fileCrop.exists()) {
					// The compressed bitmap is saved to a new file whose path becomes picPath; a
					// null bitmap leaves picPath unchanged.
					Bitmap photoPic = Huodongji.compImage(cropPath);
					if (photoPic != null) {
						File file = PhotoGraghActivity.bitmapToFile(photoPic);
						picPath = file.getAbsolutePath();
						avatar.setImageDrawable(Huodongji
								.getDrawablePhoto(picPath));

						ToastUtil.show(mContext, "上传头像中");
						// The upload starts at once, before commit; the callbacks of its handler
						// are empty, so this activity does not track when it finishes.
						uploadPhoto(picPath);

					}
					if (photoPic != null) {
						File file = PhotoGraghActivity.bitmapToFile(photoPic);
						picPath = file.getAbsolutePath();
						avatar.setImageDrawable(Huodongji
								.getDrawablePhoto(picPath));
					}
				}
				break;
			}
		}
	}

	/**
	 * Tells the user that the pick was not a jpg, jpeg or png file; confirming the dialog clears
	 * cameraPath.
	 */
	private void alert() {
		Dialog dialog = new android.app.AlertDialog.Builder(this)
				.setTitle("提示").setMessage("您选择的不是有效的图片")
				.setPositiveButton("确定", new Dialog.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {
						cameraPath = null;
					}

				}).create();
		dialog.show();
	}

	private void showDialog() {
		// The theme is set on the activity context before the action sheet is built from that
		// context.
		mContext.setTheme(R.style.ActionSheetStyleIOS7);
		ActionSheet
				.createBuilder(mContext, getSupportFragmentManager())
				.setCancelButtonTitle("取消")
				.setOtherButtonTitles("摄像头拍照", "从相册选择")
				.setCancelableOnTouchOutside(true)
				.setListener(new ActionSheet.ActionSheetListener() {
					@Override
					public void onOtherButtonClick(ActionSheet actionSheet,
							int index) {
						// The index follows the order of setOtherButtonTitles: 0 is the camera and
						// 1 is the gallery.
						switch (index) {
						case 0:
							// The camera writes the full image into tempFile instead of returning
							// it, so the file is kept in a field for onActivityResult.
							tempFile = Huodongji.getCameraFile();
							Intent intentCamera = new Intent(
									"android.media.action.IMAGE_CAPTURE");
							intentCamera.putExtra(MediaStore.EXTRA_OUTPUT,
									Uri.fromFile(tempFile));
							startActivityForResult(intentCamera, cameraCode);
							break;
						case 1:
							Intent intentSelect = new Intent();
							intentSelect.setType("image/*");
							intentSelect.setAction(Intent.ACTION_PICK);
							startActivityForResult(intentSelect, selectCode);
							break;
						}
					}

					@Override
					public void onDismiss(ActionSheet actionSheet,
							boolean isCancel) {

					}
				}).show();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;
		switch (item.getItemId()) {
		// Home goes through onBackPressed, so the same prompt to abandon sign-up applies.
		case android.R.id.home:
			onBackPressed();
			break;

		default:
			result = super.onOptionsItemSelected(item);
			break;
		}
		return result;
	}

	@Override
	public void onBackPressed() {
		// accountString stays null until a click first reads the form. Before that, or when the
		// email is empty, back exits at once; otherwise the user must confirm giving up.
		if (TextUtils.isEmpty(accountString)) {
			finish();
		} else {
			new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT)
					.setTitle("确定放弃注册？")
					.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {
								public void onClick(
										DialogInterface dialog, int whichButton) {
									createAccount = null;
									finish();
								}
							})
					.setNegativeButton("取消",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
								}
							}).create().show();
		}
	}

	/**
	 * Reads status from a JSON response but does nothing with it; JSON errors are swallowed.
	 */
	public AsyncHttpResponseHandler getSignResponseHandler() {
		JsonHttpResponseHandler handler = new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				try {
					int status = response.getInt("status");
				} catch (JSONException e) {

				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {

			}
		};
		return handler;
	}

	/**
	 * Handler passed to the avatar upload; both of its callbacks do nothing.
	 */
	public AsyncHttpResponseHandler getAddAvatarResponseHandler() {

		JsonHttpResponseHandler addAvatarResponseHandler = new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {

			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
			}
		};
		return addAvatarResponseHandler;
	}

	/**
	 * Creates an UploadPhotoActivity object directly and gives it this activity as context. It
	 * then calls the upload with the sign tag, an empty second argument and the avatar handler.
	 */
	public void uploadPhoto(String filepath) {
		UploadPhotoActivity upload = new UploadPhotoActivity();
		upload.mContext = this;
		upload.uploadFromActivity(filepath, "", UploadPhotoActivity.UPLOAD_TAG_SIGN,
				getAddAvatarResponseHandler());

	}

	/**
	 * Date dialog whose title is always the under-18 warning and whose choice is clamped: a future
	 * day snaps to today, and a day less than 18 years back snaps to the same day 18 years ago.
	 */
	class CustomerDatePickerDialog extends DatePickerDialog {
		private int mYear;
		private int mMonth;
		private int mDay;

		public CustomerDatePickerDialog(Context context,
				OnDateSetListener callBack, int year, int monthOfYear,
				int dayOfMonth) {
			super(context, callBack, year, monthOfYear, dayOfMonth);
		}

		@Override
		public void setTitle(CharSequence title) {
			super.setTitle("未满18周岁者请勿使用本应用");
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			// Before the normal button handling, a LIMIT flag on the enclosing activity is reset
			// to NO_LIMIT.
			if (dateSetLimit == DATE_SET_LIMIT) {
				dateSetLimit = DATE_SET_NO_LIMIT;
			}
			super.onClick(dialog, which);
		}

		/**
		 * Keeps the last date it saw and returns true only when the new one differs, so a repeated
		 * callback with the same date does no work.
		 */
		private boolean isDateChanged(int year, int month, int day) {
			if (mYear != year || mMonth != month || mDay != day) {
				mYear = year;
				mMonth = month;
				mDay = day;
				return true;
			} else {
				return false;
			}
		}

		@Override
		public void onDateChanged(DatePicker view, int year, int month, int day) {
			if (isDateChanged(year, month, day)) {
				if (isDateAfter(year, month, day)) {
					Calendar mCalendar = Calendar.getInstance();
					view.init(mCalendar.get(Calendar.YEAR),
							mCalendar.get(Calendar.MONTH),
							mCalendar.get(Calendar.DAY_OF_MONTH), this);
				} else if (!isEighteenYearsAgo(year, month, day)) {
					Calendar eighteenYearsCalendar = Calendar.getInstance();
					// roll changes only the year field, giving today's month and day 18 years
					// back.
					eighteenYearsCalendar.roll(Calendar.YEAR, -18);
					view.init(eighteenYearsCalendar.get(Calendar.YEAR),
							eighteenYearsCalendar.get(Calendar.MONTH),
							eighteenYearsCalendar.get(Calendar.DAY_OF_MONTH),
							this);
				}
			}
		}

		/**
		 * Compares midnight of the chosen day with the current moment, so today does not count as
		 * after, and only days strictly in the future do.
		 */
		private boolean isDateAfter(int year, int month, int day) {
			Calendar mCalendar = Calendar.getInstance();
			Calendar tempCalendar = Calendar.getInstance();
			tempCalendar.set(year, month, day, 0, 0, 0);
			return tempCalendar.after(mCalendar);
		}

		/**
		 * The cutoff keeps the current time of day, so the day exactly 18 years back, taken at
		 * midnight, is not after the cutoff and passes.
		 */
		private boolean isEighteenYearsAgo(int year, int month, int day) {
			Calendar eighteenYearsCalendar = Calendar.getInstance();
			eighteenYearsCalendar.roll(Calendar.YEAR, -18);
			Calendar tempCalendar = Calendar.getInstance();
			tempCalendar.set(year, month, day, 0, 0, 0);
			return !tempCalendar.after(eighteenYearsCalendar);
		}
	}

	/**
	 * Values for dateSetLimit; the dialog's onClick is the only code that changes the flag.
	 */
	private final int DATE_SET_NO_LIMIT = 0;
	private final int DATE_SET_LIMIT = 1;
	private int dateSetLimit = DATE_SET_NO_LIMIT;
	/**
	 * Shared by every registration task and shut down after the first successful one.
	 */
	HttpClient httpClient = new DefaultHttpClient();
}
