/*
 * Lets the user take or pick one picture, crop it, add the text typed in word_text_field and post
 * it to a topic. Tapping the image view opens an action sheet. The camera branch writes into
 * tempFile and returns with cameraCode, and the gallery branch returns with selectCode. Both hand
 * a source path and a new cropPath to Huodongji.doCropPhoto, whose result arrives as picCode. That
 * step compresses the crop, saves it through PhotoGraghActivity.bitmapToFile and keeps the saved
 * path in picPath. The send menu item needs picPath before it shows progressHUD and calls
 * uploadPhoto, and the response handler finishes the screen on status 200.
 */
package com.lanvotra.huodongji.activity;

import android.app.AlertDialog;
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
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.lanvotra.huodongji.ActionSheet;
import com.lanvotra.huodongji.Huodongji;
import com.lanvotra.huodongji.ProgressHUD;
import com.lanvotra.huodongji.R;
import com.lanvotra.huodongji.model.FeedModel;
import com.lanvotra.huodongji.util.ToastUtil;

import java.io.File;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class AddPhotoActivity extends FragmentActivity {

	private FeedModel feedModel;
	private int topicId;
	private int type;
	private ImageView photoView;
	private String photoUrl;
	private String x_position;
	private String y_position;
	private ProgressHUD progressHUD;

	private TextView textView;
	private AlertDialog dialog;
	private Context mContext;

	/**
	 * Path of the compressed, saved picture, set in the picCode branch. It stays null until a crop
	 * comes back and compresses to a non-null bitmap, and the send action will not upload while it
	 * is null.
	 */
	private String picPath;

	private File tempFile; // 照相获取的照片临时文件
	/**
	 * Source image for the crop step: the camera temp file or the gallery path. alert() resets it
	 * to null.
	 */
	private String cameraPath;
	private String cropPath;

	/**
	 * Request codes given to startActivityForResult and matched in onActivityResult, so they must
	 * stay distinct.
	 */
	private static final int selectCode = 123;
	private static final int cameraCode = 124;
	private static final int picCode = 125;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_photo);
		mContext = this;
		findView();
		init();
		try {
			getActionBar().setHomeButtonEnabled(true);
			getActionBar().setDisplayHomeAsUpEnabled(false);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

	}

	private void findView() {
		textView = (TextView) findViewById(R.id.word_text_field);
		photoView = (ImageView) findViewById(R.id.imageView);
	}

	private void init() {
		// Missing extras fall back to 0 for type and topicId and to null for the two positions,
		// which go to the upload unchanged.
		type = getIntent().getIntExtra("type", 0);
		topicId = getIntent().getIntExtra("topicId", 0);
		x_position = getIntent().getStringExtra("x_position");
		y_position = getIntent().getStringExtra("y_position");
		feedModel = new FeedModel();
		photoView.setOnClickListener(addPhotoOnClickListener);
	}

	private View.OnClickListener addPhotoOnClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			showDialog();

		}
	};

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.send_menu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			this.onBackPressed();
			return true;
		case R.id.action_save:
			// A cancelled or failed pick leaves picPath null, so the user stays on this screen
			// with the toast.
			if (picPath == null) {
				Toast.makeText(this, "请选择照片！", Toast.LENGTH_SHORT).show();
			} else {
				// progressHUD has to be assigned before uploadPhoto, because every branch of the
				// response handler dismisses it.
				progressHUD = ProgressHUD.show(mContext, "发送中，请稍后...", true,
						true, null);
				uploadPhoto(picPath);
			}

			break;
		}
		return super.onOptionsItemSelected(item);
	}

	private void showDialog() {
		mContext.setTheme(R.style.ActionSheetStyleIOS7);
		ActionSheet
				.createBuilder(mContext, getSupportFragmentManager())
				.setCancelButtonTitle("取消")
				.setOtherButtonTitles("摄像头拍照", "从相册选择")
				.setCancelableOnTouchOutside(true)
				.setListener(new com.lanvotra.huodongji.ActionSheet.ActionSheetListener() {

					@Override
					public void onOtherButtonClick(ActionSheet actionSheet,
							int index) {

						switch (index) {
						case 0:
							// 拍照选取
							tempFile = Huodongji.getCameraFile();
							Intent intentCamera = new Intent(
									MediaStore.ACTION_IMAGE_CAPTURE);
							intentCamera.putExtra(MediaStore.EXTRA_OUTPUT,
									Uri.fromFile(tempFile));
							startActivityForResult(intentCamera, cameraCode);
							break;
						case 1:
							// 从相册选择
							Intent intentSelect = new Intent();
							intentSelect.setType("image/*");
							intentSelect.setAction(Intent.ACTION_PICK);
							startActivityForResult(intentSelect, selectCode);
							break;

						default:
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
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any result other than RESULT_OK, such as a cancelled camera or picker, is ignored, and
		// picPath and the preview stay as they were.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case selectCode:
				Uri uri = data.getData();
				String[] projection = { MediaStore.Images.Media.DATA };
				// The picked content Uri is turned into a file path through the MediaStore DATA
				// column. A null or empty cursor, or an empty path, skips cropping.
				Cursor cursor = this.getContentResolver().query(uri, projection,
						null, null, null);

				if (cursor != null && cursor.moveToFirst()) {
					int columnIndex = cursor
							.getColumnIndex(MediaStore.Images.Media.DATA);
					String pathStr = cursor.getString(columnIndex);
					if (!TextUtils.isEmpty(pathStr)) {
						System.out.println("选中的图片名称是：" + pathStr);
						// Only paths ending in "jpg", "jpeg" or "png" are cropped. The check
						// ignores case, so "a.JPG" and "a.jpeg" pass and "a.gif" shows the alert.
						String name = pathStr.toLowerCase();
						if (name.endsWith("jpg") || name.endsWith("jpeg") || name.endsWith("png")) {
							cameraPath = pathStr;
							cropPath = Huodongji
									.getPhotoFile(getApplicationContext()
											.getExternalCacheDir()
											.getAbsolutePath() + "/cache/");

							Huodongji.doCropPhoto(this, cameraPath, cropPath,
									picCode);
						} else {
							alert();
						}

					}
				}
				if (cursor != null) {
					cursor.close();
				}
				break;
			case cameraCode:
				// tempFile must already have been set by the camera choice in showDialog when this
				// result arrives.
				cameraPath = tempFile.getAbsolutePath();
				cropPath = Huodongji.getPhotoFile(getApplicationContext()
						.getExternalCacheDir().getAbsolutePath() + "/cache/");
				System.out.println("照片的绝对路径是：" + cameraPath);

				Huodongji.doCropPhoto(this, cameraPath, cropPath, picCode);
				break;
			case picCode:
				// The crop output is read from cropPath. If no file exists there, nothing changes.
				File cropFile = new File(cropPath);
				if (cropFile.exists()) {
					Bitmap photoPic = Huodongji.compImage(cropPath);
					if (photoPic != null) {
						// The compressed bitmap is written out again, and that new file, not
						// cropPath, becomes picPath for both the preview and the upload.
						File file = PhotoGraghActivity.bitmapToFile(photoPic);
						picPath = file.getAbsolutePath();
						System.out.println("裁减之后照片的保存绝对路径为" + file.getAbsolutePath());
						photoView.setImageDrawable(Huodongji
								.getDrawablePhoto(picPath));
					}
				}

				break;
			}
		}
	}

	private void alert() {
		Dialog dialog = new AlertDialog.Builder(this).setTitle("提示")
				.setMessage("您选择的不是有效的图片")
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// 点击“确认”后的操作
						cameraPath = null;

					}
				}).create();
		dialog.show();
	}

	public AsyncHttpResponseHandler getAddPhotoResponseHandler() {
		
		return new JsonHttpResponseHandler() {
			
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				try {
					// Status 200 sends the refresh broadcast through Huodongji.mainContext and
					// closes the screen. 201 and 202 keep it open with a toast, and any other
					// status only closes progressHUD.
					int status = response.getInt("status");
					if (status == 200){
						Intent intent = new Intent();
						intent.setAction("app.yueqi.action.PHOTO_DOWNLOAD_BROADCAST_MSG");
						Huodongji.mainContext.sendBroadcast(intent);
						progressHUD.dismiss();
						ToastUtil.show(mContext, "发布成功");
						finish();
					
					}else if(status == 201){
						progressHUD.dismiss();
						ToastUtil.show(mContext, "您的发布权限已被限制");
					}else if(status == 202){
						progressHUD.dismiss();
						ToastUtil.show(mContext, "内容有违规嫌疑，发布不成功");
					}else{
						progressHUD.dismiss();
					}
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				progressHUD.dismiss();
				ToastUtil.show(mContext, "发布失败，再试试看");
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONObject errorResponse) {
				// Failures that carry a JSON body go to the string overload, so both kinds show
				// the same toast.
				onFailure(statusCode, headers, (String) null, throwable);
			}
			
		};
	}
	
	public void uploadPhoto(String filepath){
    	// The upload goes through a UploadPhotoActivity made with new and given this activity as
    	// mContext. It sends the file path with the current text, type, topicId, positions and
    	// this screen's response handler.
    	UploadPhotoActivity uploadPhotoActivity = new UploadPhotoActivity();
    	uploadPhotoActivity.mContext = this;
    	uploadPhotoActivity.addPhoto(filepath, textView.getText().toString(), type, topicId, 
    			x_position, y_position, this.getAddPhotoResponseHandler());
	}
}
