/*
 * Shows one user's profile as an eight-row list. For the viewer's own profile, each row opens an
 * editor or an avatar picker. Data comes from a cached profile, or from the server when none is
 * cached, and a single profile handler fills profileModel, refreshes the adapter and re-caches the
 * result. Editor results return through onActivityResult, which updates profileModel locally,
 * refreshes the list, posts the change to the server and caches again; a successful server write
 * triggers a full refetch. Changing the avatar runs camera or gallery, then crop, compress, upload
 * and refetch, and tempFile and cropPath survive page recreation through the saved instance state.
 * When another user's profile is viewed, the rows are disabled and the first menu item stays
 * visible.
 */
package com.lanvotra.huodongji.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.lanvotra.huodongji.ActionSheet;
import com.lanvotra.huodongji.Huodongji;
import com.lanvotra.huodongji.ProgressHUD;
import com.lanvotra.huodongji.R;
import com.lanvotra.huodongji.model.ConfigModel;
import com.lanvotra.huodongji.model.ProfilePlusModel;
import com.lanvotra.huodongji.model.RelationModel;
import com.lanvotra.huodongji.model.ReportModel;
import com.lanvotra.huodongji.model.SchoolEntity;
import com.lanvotra.huodongji.util.ToastUtil;
import com.lanvotra.huodongji.view.PMAlertDialogView;

import java.io.File;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity holding both the profile list and the avatar and editor flows; profileModel is the
 * shared state that every handler and adapter row reads and writes.
 */
public class UserDataPlusActivity extends FragmentActivity {
	/**
	 * Comes from the "type" intent extra (default 0). Any value other than OTHERUSERDATA leaves
	 * rows clickable, and any value other than SELFDATA shows the first menu item, so a missing
	 * extra behaves like another user's page for the menu but like one's own for the rows.
	 */
	public int type;
	private ListView dataListView;
	private DataPlusAdapter dataAdapter;
	/**
	 * Id of the profile to load and refetch, from the "userId" extra with default 0. Server edits
	 * use the logged-in id from preferences instead.
	 */
	private int userId;
	private ConfigModel configModel;
	private ReportModel reportModel;
	private RelationModel relationModel;
	private Context mContext;
	private Button applyBtn;
	private int applyStatus;

	public final static int SELFDATA = 1;
	public final static int OTHERUSERDATA = 2;

	// 以下为头像选择，拍照，修改所需的变量
	private ProfilePlusModel profileModel;
	private String cameraPath;
	private ProgressHUD progressHUD;
	/**
	 * Request codes for the gallery pick, camera capture and crop. These return RESULT_OK, unlike
	 * the editor codes 100, 101, 102, 201 and 401, which are matched on custom result codes.
	 */
	private final static int selectCode = 123;
	private final static int cameraCode = 124;
	private final static int picCode = 125;
	/**
	 * Camera output file, assigned just before the camera is launched and read back when
	 * cameraCode returns.
	 */
	private File tempFile;
	/**
	 * Destination of the crop, chosen before the crop starts and opened when picCode returns.
	 */
	private String cropPath;
	private String picPath;

	// 生日选择框的限制状态
	private final int DATE_SET_NO_LIMIT = 0;
	private final int DATE_SET_LIMIT = 1;
	/**
	 * Read and reset to no-limit by the birthday dialog's onClick.
	 */
	private int dateSetLimit = DATE_SET_NO_LIMIT;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_data);
		mContext = this;
		// 相机或裁剪页面打开时本页可能被系统重建，恢复拍照和裁剪的文件路径
		if (savedInstanceState != null) {
			tempFile = (File) savedInstanceState.getSerializable("tempFile");
			cropPath = savedInstanceState.getString("cropPath");
		}
		// findView must run before init, because init attaches the adapter and the click listener
		// to dataListView.
		findView();
		init();
		try {
			// getActionBar can return null on a theme without an action bar; the catch absorbs
			// that. Enabling the home button routes its taps to android.R.id.home in
			// onOptionsItemSelected.
			getActionBar().setHomeButtonEnabled(true);
			getActionBar().setDisplayHomeAsUpEnabled(false);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// These keys must match the ones read back in onCreate, otherwise a camera or crop result
		// arriving after recreation would find tempFile or cropPath null.
		outState.putSerializable("tempFile", tempFile);
		outState.putString("cropPath", cropPath);
	}

	private void findView() {
		dataListView = (ListView) findViewById(R.id.data_listView);
	}

	private void init() {
		userId = this.getIntent().getIntExtra("userId", 0);
		type = this.getIntent().getIntExtra("type", 0);
		// 设置Title
		this.setTitle("个人信息");
		applyStatus = 0;
		configModel = new ConfigModel();
		reportModel = new ReportModel();
		// 初始化数据
		getData();
		dataAdapter = new DataPlusAdapter(mContext);
		dataListView.setAdapter(dataAdapter);
		dataListView.setOnItemClickListener(new onDataItemClickeListener());

	}

	/**
	 * Shows a toast only for status 200; other statuses are silent and JSON errors are only
	 * printed.
	 */
	private AsyncHttpResponseHandler getReportUserHandler() {
		return new JsonHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				try {
					int status = response.getInt("status");
					if (status == 200) {
						Toast.makeText(mContext, "举报成功", Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					System.out.println(e);
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				Toast.makeText(mContext, "网络不太好哟，举报失败了~~", Toast.LENGTH_LONG).show();
			}

		};
	}

	/**
	 * Shared by every profile edit. Status 200 triggers a full refetch through
	 * getProfileResponseHandler, so the server's version replaces the local edit. Any other status
	 * or a network failure only shows a toast and keeps the local change.
	 */
	public AsyncHttpResponseHandler setProfileResponseHandler() {
		return new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				try {
					int status = response.getInt("status");
					System.out.println(response);
					if (status == 200) {
						// 设置成功后重新拉取服务端的资料
						profileModel.getServerUserProfile(userId, getProfileResponseHandler());
					} else {
						Toast.makeText(mContext, "设置不成功", Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					System.out.println(e);
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				Toast.makeText(mContext, "设置不成功（网络问题）", Toast.LENGTH_SHORT).show();
			}

		};
	}

	/**
	 * If anything throws here, profileModel may stay null and getCount then shows no rows.
	 */
	private void getData() {
		try {
			profileModel = Huodongji.getExistUserProfile(userId);
			// 没有缓存时才向服务端请求
			if (profileModel == null) {
				profileModel = new ProfilePlusModel();
				profileModel.init();
				// Until this answer arrives, the rows show the freshly initialised model's values.
				profileModel.getServerUserProfile(userId, getProfileResponseHandler());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Copies every profile field into profileModel. The getInt, getString and getJSONObject calls
	 * throw JSONException when a key is missing, so a partial answer leaves profileModel
	 * half-updated, and the notify and cache steps below are skipped. Non-200 statuses and
	 * failures change nothing.
	 */
	public AsyncHttpResponseHandler getProfileResponseHandler() {
		return new JsonHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				try {
					int status = response.getInt("status");
					if (status == 200) {
						profileModel.setUserId(response.getJSONObject("profile").getInt("userId"));
						profileModel.setPersonName(response.getJSONObject("profile").getString("name"));
						profileModel.setAvatarUrl(response.getJSONObject("profile").getString("avatar"));
						profileModel.setIsFriend(response.getJSONObject("profile").getInt("isFriend"));
						profileModel.setGender(response.getJSONObject("profile").getInt("gender"));
						profileModel.setBirthday(response.getJSONObject("profile").getString("birthday"));
						JSONObject masterSchool = response.getJSONObject("profile").getJSONObject("schools")
								.getJSONObject("masterSchool");
						JSONObject collegeSchool = response.getJSONObject("profile").getJSONObject("schools")
								.getJSONObject("collegeSchool");
						JSONObject highSchool = response.getJSONObject("profile").getJSONObject("schools").getJSONObject(
								"highSchool");
						profileModel.setMasterSchool(masterSchool.getInt("schoolId"), masterSchool.getString("name"),
								masterSchool.getInt("startYear"), masterSchool.getInt("endYear"));
						profileModel.setCollegeSchool(collegeSchool.getInt("schoolId"), collegeSchool.getString("name"),
								collegeSchool.getInt("startYear"), collegeSchool.getInt("endYear"));
						profileModel.setHighSchool(highSchool.getInt("schoolId"), highSchool.getString("name"),
								highSchool.getInt("startYear"), highSchool.getInt("endYear"));
						profileModel.setNowPlace(response.getJSONObject("profile").getJSONObject("currentRegion")
								.getJSONObject("province").getInt("provinceId"), response.getJSONObject("profile")
								.getJSONObject("currentRegion").getJSONObject("province").getString("name"),
								response.getJSONObject("profile").getJSONObject("currentRegion")
										.getJSONObject("city").getInt("cityId"), response.getJSONObject("profile")
										.getJSONObject("currentRegion").getJSONObject("city").getString("name"));
						profileModel.setHomePlace(response.getJSONObject("profile").getJSONObject("hometown")
								.getJSONObject("province").getInt("provinceId"), response.getJSONObject("profile")
								.getJSONObject("hometown").getJSONObject("province").getString("name"),
								response.getJSONObject("profile").getJSONObject("hometown").getJSONObject(
								"city").getInt("cityId"), response.getJSONObject("profile").getJSONObject("hometown")
								.getJSONObject("city").getString("name"));
						profileModel.setDescription(response.getJSONObject("profile").getString("description"));
						// 通知界面更新数据
						dataAdapter.notifyDataSetChanged();
						// 缓存用户资料
						Huodongji.addUserProfile(profileModel);
						// Only the viewer's own profile updates the stored avatar URL and
						// nickname. commit writes the stored values synchronously. The broadcast
						// and result code 1000 signal that the own profile changed.
						if (type == SELFDATA) {
							Huodongji.editor.putString("myAvatarUrl", response.getJSONObject("profile").getString(
									"avatar"));
							Huodongji.editor.putString("myNickName", response.getJSONObject("profile").getString("name"));
							Huodongji.editor.commit();
							// 每次更新自己的资料都发送这个广播
							Intent intent = new Intent();
							intent.setAction("app.yueqi.action.UPDATE_PROFILE_BROADCAST_MSG");
							sendBroadcast(intent);
							setResult(1000);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
			}
		};
	}

	/**
	 * 弹出Dialog
	 */
	private void showDialog() {
		// The sheet theme is applied to the context before the builder reads it.
		mContext.setTheme(R.style.ActionSheetStyleIOS7);
		// 选择来源
		ActionSheet.createBuilder(mContext, getSupportFragmentManager()).setCancelButtonTitle("取消").setOtherButtonTitles(
				"摄像头拍照", "从相册选择").setCancelableOnTouchOutside(true).setListener(
				new ActionSheet.ActionSheetListener() {

					@Override
					public void onDismiss(ActionSheet actionSheet, boolean isCancel) {

					}

					@Override
					public void onOtherButtonClick(ActionSheet actionSheet, int index) {
						switch (index) {
							case 0:
								// tempFile is assigned before the camera starts, so the cameraCode
								// branch can read the photo path from it.
								tempFile = Huodongji.getCameraFile();
								Intent intentCamera = new Intent("android.media.action.IMAGE_CAPTURE");
								// 下面这句指定调用相机拍照后的照片存储的路径
								intentCamera.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(tempFile));
								startActivityForResult(intentCamera, cameraCode);
								break;
							case 1:
								Intent intentSelect = new Intent();
								intentSelect.setType("image/*");
								intentSelect.setAction(Intent.ACTION_PICK);
								startActivityForResult(intentSelect, selectCode);
								break;
							default:
								break;
						}
					}
				}).show();
	}

	/*
	 * 处理编辑页面的返回结果，以及拍照、选图和裁剪
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
		// Camera, gallery and crop answer with RESULT_OK (-1), while the editors answer with
		// custom codes such as 1000 to 1003. So editor results land in this branch and media
		// results in the else branch. For example, the school editor returning 1002 updates the
		// college entry.
		if (resultCode != Activity.RESULT_OK) {
			// 编辑页面以自定义的resultCode返回
			if (requestCode == 100) {
				if (resultCode == 1000) {
					String nameEdit = data.getStringExtra("name");
					// The server call and caching happen only when the name really changed.
					if (!nameEdit.equals(profileModel.getPersonName())) {
						profileModel.setPersonName(nameEdit);
						dataAdapter.notifyDataSetChanged();
						// Writes go to the logged-in user's id from preferences, not to the userId
						// extra.
						profileModel.setServerPersonName(Huodongji.preferences.getInt("userId", 0), nameEdit,
								setProfileResponseHandler());
						Huodongji.addUserProfile(profileModel);
					}
				}
			} else if (requestCode == 101) {
				if (resultCode == 1001) {
					profileModel.setNowPlace(data.getIntExtra("provinceId", 0), data.getStringExtra("provinceName"),
							data.getIntExtra("cityId", 0), data.getStringExtra("cityName"));
					dataAdapter.notifyDataSetChanged();
					// The second argument is 1 for the now-place update and 2 for the home place
					// below, matching request codes 101 and 102.
					profileModel.setServerCity(Huodongji.preferences.getInt("userId", 0), 1,
							data.getIntExtra("provinceId", 0), data.getIntExtra("cityId", 0),
							setProfileResponseHandler());
					Huodongji.addUserProfile(profileModel);
				}
			} else if (requestCode == 102) {
				if (resultCode == 1001) {
					profileModel.setHomePlace(data.getIntExtra("provinceId", 0), data.getStringExtra("provinceName"),
							data.getIntExtra("cityId", 0), data.getStringExtra("cityName"));
					dataAdapter.notifyDataSetChanged();
					profileModel.setServerCity(Huodongji.preferences.getInt("userId", 0), 2,
							data.getIntExtra("provinceId", 0), data.getIntExtra("cityId", 0),
							setProfileResponseHandler());
					Huodongji.addUserProfile(profileModel);
				}
			} else if (requestCode == 201) {
				if (resultCode == 1001) {
					SchoolEntity schoolEntity = (SchoolEntity) data.getSerializableExtra("school");
					// Result codes 1001, 1002 and 1003 map to high school, college and master; the
					// server call gets the matching level 1, 2 or 3.
					profileModel.setHighSchool(schoolEntity.schoolId, schoolEntity.schoolName, schoolEntity.startYear,
							schoolEntity.graduateYear);
					dataAdapter.notifyDataSetChanged();
					profileModel.setServerSchool(Huodongji.preferences.getInt("userId", 0), 1, schoolEntity.schoolId,
							schoolEntity.startYear, schoolEntity.graduateYear, setProfileResponseHandler());
					Huodongji.addUserProfile(profileModel);
				} else if (resultCode == 1002) {
					SchoolEntity schoolEntity = (SchoolEntity) data.getSerializableExtra("school");
					profileModel.setCollegeSchool(schoolEntity.schoolId, schoolEntity.schoolName,
							schoolEntity.startYear, schoolEntity.graduateYear);
					dataAdapter.notifyDataSetChanged();
					profileModel.setServerSchool(Huodongji.preferences.getInt("userId", 0), 2, schoolEntity.schoolId,
							schoolEntity.startYear, schoolEntity.graduateYear, setProfileResponseHandler());
					Huodongji.addUserProfile(profileModel);
				} else if (resultCode == 1003) {
					SchoolEntity schoolEntity = (SchoolEntity) data.getSerializableExtra("school");
					profileModel.setMasterSchool(schoolEntity.schoolId, schoolEntity.schoolName, schoolEntity.startYear,
							schoolEntity.graduateYear);
					dataAdapter.notifyDataSetChanged();
					profileModel.setServerSchool(Huodongji.preferences.getInt("userId", 0), 3, schoolEntity.schoolId,
							schoolEntity.startYear, schoolEntity.graduateYear, setProfileResponseHandler());
					Huodongji.addUserProfile(profileModel);
				}
			} else if (requestCode == 401) {
				if (resultCode == 1001) {
					String describe = data.getStringExtra("describe");
					// Like the name, the description is sent only when it differs from the current
					// one.
					if (!describe.equals(profileModel.getDescription())) {
						profileModel.setDescription(describe);
						dataAdapter.notifyDataSetChanged();
						profileModel.setServerDescription(Huodongji.preferences.getInt("userId", 0), describe,
								setProfileResponseHandler());
						Huodongji.addUserProfile(profileModel);
					}
				}
			}
		} else {
			switch (requestCode) {
				case selectCode:
					Uri uri = data.getData();
					String[] filePathColumns = { MediaStore.Images.Media.DATA };
					// Looks up the file path of the picked image through the media DATA column.
					Cursor cursor = getContentResolver().query(uri, filePathColumns, null, null, null);
					if (cursor != null && cursor.moveToFirst()) {
						int columnIndex = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
						String pathStr = cursor.getString(columnIndex);
						if (!TextUtils.isEmpty(pathStr)) {
							System.out.println("选中的图片名称是：" + pathStr);
							// The test is a case-sensitive suffix match, so a path ending in
							// "jpeg" or "JPG" is rejected and the alert is shown.
							if (!(pathStr.endsWith("jpg") || pathStr.endsWith("png"))) {
								alert();
								// The cursor is closed here because the early return skips the
								// close further down.
								cursor.close();
								return;
							} else {
								cameraPath = pathStr;
								// 获取裁剪后照片的路径
								cropPath = Huodongji.getPhotoFile(getApplicationContext().getExternalCacheDir().getAbsolutePath()
										+ "/cache/");
								Huodongji.doCropPhoto(this, cameraPath, cropPath, picCode);
							}
						}
					}
					// Closes the cursor on every path that does not return early, including an
					// empty result.
					if (cursor != null) {
						cursor.close();
					}
					break;
				case cameraCode:
					// tempFile is the file set in showDialog when the camera was chosen, kept
					// through onSaveInstanceState if this page was recreated meanwhile.
					cameraPath = tempFile.getAbsolutePath();
					// 获取裁剪后照片的路径
					cropPath = Huodongji.getPhotoFile(getApplicationContext().getExternalCacheDir().getAbsolutePath()
							+ "/cache/");
					Huodongji.doCropPhoto(this, cameraPath, cropPath, picCode);
					break;
				case picCode:
					// If the crop produced no file, or compImage returns null, nothing is uploaded
					// and no progress is shown.
					File fileCrop = new File(cropPath);
					if (fileCrop.exists()) {
						Bitmap photoPic = Huodongji.compImage(cropPath);
						if (photoPic != null) {
							// 当前选择头像的path
							File file = PhotoGraghActivity.bitmapToFile(photoPic);
							picPath = file.getAbsolutePath();
							// 显示进度并上传头像
							progressHUD = ProgressHUD.show(mContext, "正在修改头像", true, true, null);
							uploadPhoto(picPath);
						}
					}
					break;
				default:
					break;
			}

		}
	}

	/**
	 * 文件类型提醒
	 */
	private void alert() {
		// Shown for a non-jpg/png pick. Confirming clears cameraPath, so no earlier source path is
		// kept.
		Dialog dialog = new AlertDialog.Builder(this).setTitle("提示").setMessage("您选择的不是有效的图片").setPositiveButton("确定",
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						cameraPath = null;
					}
				}).create();
		dialog.show();
	}

	/**
	 * 上传头像到服务器
	 */
	public void uploadPhoto(String filepath) {
		// Instead of starting UploadPhotoActivity, this creates an instance directly, gives it
		// this activity as context and calls its upload method, with the result going to
		// getAddAvatarResponseHandler.
		UploadPhotoActivity uploadPhotoActivity = new UploadPhotoActivity();
		uploadPhotoActivity.mContext = this;
		uploadPhotoActivity.uploadFromActivity(filepath, "", UploadPhotoActivity.UPLOAD_TAG_MODIFY, getAddAvatarResponseHandler());
	}

	/**
	 * On status 200, the profile is refetched so the new avatar URL reaches the row, the cache
	 * and, for one's own profile, the stored avatar and broadcast.
	 */
	public AsyncHttpResponseHandler getAddAvatarResponseHandler() {
		return new JsonHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				try {
					int status = response.getInt("status");
					if (status == 200) {
						progressHUD.dismiss();
						ToastUtil.show(mContext, "修改成功");
						profileModel.getServerUserProfile(userId, getProfileResponseHandler());
					} else {
						progressHUD.dismiss();
					}
				} catch (JSONException e) {
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				progressHUD.dismiss();
				ToastUtil.show(mContext, "发布失败，再试试看");
			}
		};
	}

	// 数据列表的Adapter
	private class DataPlusAdapter extends BaseAdapter {
		protected static final String TAG = "DataPlusAdapter";
		private Context mContext;

		public DataPlusAdapter(Context context) {
			mContext = context;
		}

		// 列表行：分组头->头像->分组头->名称->现居->家乡->学校->简介
		public final static int HEADER_0 = 0;
		public final static int AVATAR = 1;
		public final static int HEADER_2 = 2;
		public final static int NAME = 3;
		public final static int NOW_PLACE = 4;
		public final static int HOME_PLACE = 5;
		public final static int SCHOOL = 6;
		public final static int DESCRIPTION = 7;

		@Override
		public boolean areAllItemsEnabled() {
			// Returning false makes the ListView ask isEnabled for each row.
			return false;
		}

		@Override
		public boolean isEnabled(int position) {
			// Another user's rows are all disabled, so no click reaches the listener. Otherwise
			// even the header rows are enabled, and a click on them is handled by the listener's
			// else branch.
			if (type == OTHERUSERDATA) {
				return false;
			} else {
				return true;
			}
		}

		@Override
		public int getCount() {
			// No rows are shown until a profile exists. After that there are always eight rows:
			// header, avatar, header, name, now place, home place, school, description.
			return profileModel == null ? 0 : 8;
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
			Holder holder;
			// 初始化view
			if (position == AVATAR) {
				// 需要刷新的数据定义为holder.xxx的类型
				convertView = View.inflate(mContext, R.layout.user_avatar_item, null);
				holder = new Holder();
				holder.avatar = (ImageView) convertView.findViewById(R.id.list_avatar_imageview);
				holder.data_name = (TextView) convertView.findViewById(R.id.itemNameView);
				holder.arrowImageView = (ImageView) convertView.findViewById(R.id.arrowImage);
				// Hides the edit arrow when the rows cannot be clicked.
				if (type == OTHERUSERDATA) {
					holder.arrowImageView.setVisibility(View.GONE);
				}
				convertView.setTag(holder);
			} else if (position == HEADER_0 || position == HEADER_2) {
				// 需要刷新的数据定义为holder.xxx的类型
				convertView = View.inflate(mContext, R.layout.list_header_item_1, null);
				holder = new Holder();
				convertView.setTag(holder);
			} else {
				// 需要刷新的数据定义为holder.xxx的类型
				convertView = View.inflate(mContext, R.layout.user_data_item, null);
				holder = new Holder();
				holder.data_name = (TextView) convertView.findViewById(R.id.dataname);
				holder.data_para = (TextView) convertView.findViewById(R.id.datapara);
				holder.arrowImageView = (ImageView) convertView.findViewById(R.id.arrowImage);
				if (type == OTHERUSERDATA) {
					holder.arrowImageView.setVisibility(View.GONE);
				}
				convertView.setTag(holder);
			}

			// 与holder定义属性
			if (position == AVATAR) {
				String imgPath = profileModel.getAvatarUrl();
				// A null or empty URL leaves the layout's default avatar image.
				if ((imgPath != null) && (!imgPath.contentEquals(""))) {
					ImageLoader.getInstance().displayImage(imgPath, holder.avatar, Huodongji.options);
				}
			} else if (position == NAME) {
				holder.data_name.setText("名称");
				if((profileModel.getPersonName() != null) && (!profileModel.getPersonName().equals(""))) {
					holder.data_para.setText(profileModel.getPersonName());
				} else {
					// Empty names read "请选择" on one's own page and "匿名" for any other type,
					// including 0.
					holder.data_para.setText((type == SELFDATA)?"请选择" : "匿名");
				}
			} else if (position == NOW_PLACE || position == HOME_PLACE) {
				holder.data_name.setText(position == NOW_PLACE ? "现居" : "家乡");
				// Both place rows show only the city name of the stored place.
				holder.data_para.setText((position == NOW_PLACE ? profileModel.getNowPlace() : profileModel.getHomePlace()).cityName);
			} else if (position == SCHOOL) {
				holder.data_name.setText("学校");
				holder.data_para.setText(profileModel.getSchoolName());
			} else if (position == DESCRIPTION) {
				holder.data_name.setText("简介");
				holder.data_para.setText(profileModel.getDescription());
			}
			return convertView;
		}

		class Holder {
			ImageView avatar;
			Button button;
			TextView data_name;
			TextView data_para;
			ImageView arrowImageView;
		}

		/**
		 * Computes an age in whole 365-day years between today and the birthday, falling back to a
		 * fixed default string when no birthday is stored. Both dates are reformatted, so times of
		 * day are dropped.
		 */
		private long calAges() {
			// 计算年龄
			SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
			ParsePosition pos1 = new ParsePosition(0);
			ParsePosition pos2 = new ParsePosition(0);

			Date mydate = new Date();

			// 当前日期 字符串格式化为yyyy-MM-dd形式
			String formatDate = formatter.format(mydate);
			// 生日
			// 1.字符串格式化为yyyy-MM-dd
			// 2.当前日期格式化为yyyy-MM-dd
			Date todayDate = formatter.parse(formatDate, pos1);
			Date birthDate = formatter.parse(profileModel.getBirthday() != null ? profileModel.getBirthday() : "1990-01-01", pos2);
			GregorianCalendar cal1 = new GregorianCalendar();
			GregorianCalendar cal2 = new GregorianCalendar();
			// 取当前的年份、月份、日期，放入cal1中
			cal1.setTime(todayDate);
			// 取生日中的年份、月份、天，放入cal2
			cal2.setTime(birthDate);
			// Milliseconds are reduced to days, then divided by 365 with truncation. For example,
			// 7305 days gives 7305 / 365 = 20, since the five leap days fall in the remainder.
			long age = (cal1.getTimeInMillis() - cal2.getTimeInMillis()) / 1000 / 3600 / 24 / 365;
			return age;
		}
	}

	// 监听事件，点击对应条目进入相应修改界面
	private class onDataItemClickeListener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			if (position == DataPlusAdapter.AVATAR) {
				showDialog();
			} else if (position == DataPlusAdapter.NAME) {
				Intent intent = new Intent(mContext, NameEditActivity.class);
				intent.putExtra("oringinName", profileModel.getPersonName());
				startActivityForResult(intent, 100);
			} else if (position == DataPlusAdapter.NOW_PLACE || position == DataPlusAdapter.HOME_PLACE) {
				Intent intent = new Intent(mContext, LoactionSelectActivity.class);
				intent.putExtra("type", 1);
				// locationType is 1 for the now-place row and 2 for the home row; the request code
				// 101 or 102 tells onActivityResult which place to update.
				intent.putExtra("locationType", position == DataPlusAdapter.NOW_PLACE ? 1 : 2);
				startActivityForResult(intent, position == DataPlusAdapter.NOW_PLACE ? 101 : 102);
			} else if (position == DataPlusAdapter.SCHOOL) {
				startActivityForResult(new Intent(mContext, RegisterSchoolActivity.class), 201);
			} else if (position == DataPlusAdapter.DESCRIPTION) {
				Intent intent = new Intent(mContext, DescribeEditActivity.class);
				intent.putExtra("type", 1);
				intent.putExtra("oringinDescribe", profileModel.getDescription());
				startActivityForResult(intent, 401);
			} else {
				// Only header rows reach here, because every other position is handled above; the
				// clicked header view is disabled.
				view.setEnabled(false);
			}
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.photo_gragh, menu);
		// The first menu item is hidden and disabled on one's own page and shown for any other
		// type.
		if(type == SELFDATA) {
			menu.getItem(0).setVisible(false);
			menu.getItem(0).setEnabled(false);
		} else {
			menu.getItem(0).setVisible(true);
			menu.getItem(0).setEnabled(true);
		}
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean ret = false;
		switch (item.getItemId()) {
			case android.R.id.home:
				onBackPressed();
				ret = true;
				break;
			case R.id.action_report:
				// 通过自定义View来定制Dialiog的内容
				PMAlertDialogView.show(mContext, "该用户有违规行为，如资料信息虚假、广告、恶意骚扰等。", "确定举报吗？", "取消",
						"确定", new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								PMAlertDialogView.cancelView();
							}
						}, new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								// 举报事件发生处
								reportModel.addReport(3, profileModel.getUserId(), getAddReportResponseHandler());
								PMAlertDialogView.cancelView();
							}

						});
				ret = true;
				break;
			default:
				ret = super.onOptionsItemSelected(item);
				break;
		}
		return ret;
	}

	/**
	 * Status 200 shows a toast and closes the page; other statuses and network failures only show
	 * a toast, and JSON errors are ignored.
	 */
	public AsyncHttpResponseHandler getAddReportResponseHandler() {
		return new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				try {
					int status = response.getInt("status");
					if (status == 200) {
						ToastUtil.show(mContext, "举报成功");
						finish();
					} else {
						ToastUtil.show(mContext, "举报失败");
					}
				} catch (JSONException e) {

				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				ToastUtil.show(mContext, "举报，再试试看");
			}
		};
	}

	// 设置生日的日期选择框
	class CustomerDatePickerDialog extends DatePickerDialog {

		private int mYear;
		private int mMonth;
		private int mDay;

		public CustomerDatePickerDialog(Context context, DatePickerDialog.OnDateSetListener callBack,
				int year, int monthOfYear, int dayOfMonth) {
			super(context, callBack, year, monthOfYear, dayOfMonth);
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			// The limit flag is reset before the normal button handling, so it is cleared whenever
			// a dialog button is pressed.
			if (dateSetLimit == DATE_SET_LIMIT) {
				dateSetLimit = DATE_SET_NO_LIMIT;
			}
			super.onClick(dialog, which);
		}

		/**
		 * Remembers the last date it saw and returns false when the same date is reported again.
		 * The fields start at 0, so the first real date always counts as changed.
		 */
		private boolean isDateChanged(int year, int month, int day) {
			if (mYear == year && mMonth == month && mDay == day) {
				return false;
			} else {
				mYear = year;
				mMonth = month;
				mDay = day;
				return true;
			}
		}

		@Override
		public void setTitle(CharSequence title) {
			// Ignores the title passed in and always shows "设置生日".
			super.setTitle("设置生日");
		}

		@Override
		public void onDateChanged(DatePicker view, int year, int month, int day) {
			if (isDateChanged(year, month, day)) {
				// 如果设置的日期在当前日期之后，默认成当前日期
				if (isDateAfter(year, month, day)) {
					Calendar mCalendar = Calendar.getInstance();
					view.init(mCalendar.get(Calendar.YEAR), mCalendar.get(Calendar.MONTH),
							mCalendar.get(Calendar.DAY_OF_MONTH), this);
				}
				// 限制生日在18年前或更早
				else if (!isEighteenYearsAgo(year, month, day)) {
					Calendar eighteenYearsCalendar = Calendar.getInstance();
					// roll on YEAR changes only the year field, keeping the current month and day.
					eighteenYearsCalendar.roll(Calendar.YEAR, -18);
					view.init(eighteenYearsCalendar.get(Calendar.YEAR), eighteenYearsCalendar
							.get(Calendar.MONTH), eighteenYearsCalendar.get(Calendar.DATE), this);

				}
			}
		}

		// 如果设置的日期在当前日期之后
		private boolean isDateAfter(int year, int month, int day) {
			Calendar mCalendar = Calendar.getInstance();
			Calendar tempCalendar = Calendar.getInstance();
			tempCalendar.set(year, month, day, 0, 0, 0);
			return tempCalendar.after(mCalendar);
		}

		/**
		 * True when the chosen day at 00:00:00 is not after the current moment minus eighteen
		 * years. For example, if that moment is 10:00 on some day, choosing that same day gives
		 * 00:00, which is not after 10:00, so the result is true.
		 */
		private boolean isEighteenYearsAgo(int year, int month, int day) {
			Calendar eighteenYearsCalendar = Calendar.getInstance();
			eighteenYearsCalendar.roll(Calendar.YEAR, -18);
			Calendar tempCalendar = Calendar.getInstance();
			tempCalendar.set(year, month, day, 0, 0, 0);
			if (tempCalendar.after(eighteenYearsCalendar)) {
				return false;
			}
			return true;
		}
	}

}
