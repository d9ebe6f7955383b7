/*
 * Uploads an image to UpYun storage and then hands the stored result on according to uploadTag.
 * The image path comes from the launching intent or from a gallery pick. The upload has two steps:
 * UploadTask builds a policy for a timestamped key, uploadSignature posts that policy to the app
 * server for a signature, and Uploader.upload sends the file with both. onPostExecute keeps the
 * string returned as photoUploadedUrl. It then saves it as the avatar in preferences (SIGN), posts
 * it as a feed through FeedModel (ADD), or sends it to AccountModel.setAvatar (MODIFY), with
 * asyncHttpResponseHandler receiving the server's answer for the last two. SOURCE_FILE and
 * photoUploadedUrl are static, so every instance shares them.
 */
package com.lanvotra.huodongji.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.lanvotra.huodongji.Huodongji;
import com.lanvotra.huodongji.ProgressHUD;
import com.lanvotra.huodongji.R;
import com.lanvotra.huodongji.model.AccountModel;
import com.lanvotra.huodongji.model.CommonDefine;
import com.lanvotra.huodongji.model.FeedModel;
import com.lanvotra.huodongji.model.PhotoModel;
import com.lanvotra.huodongji.service.Uploader;
import com.lanvotra.huodongji.util.ToastUtil;
import com.lanvotra.huodongji.util.UpYunException;
import com.lanvotra.huodongji.util.UpYunUtils;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class UploadPhotoActivity extends Activity implements View.OnClickListener {
    private static final String TAG = "UploadPhotoActivity";
    /**
     * Values of uploadTag that choose what onPostExecute does with the result. Any other value,
     * such as the intent default of 0, still uploads, but only dismisses the progress HUD
     * afterwards.
     */
    public final static int UPLOAD_TAG_SIGN = 100;
    public final static int UPLOAD_TAG_ADD = 101;
    public final static int UPLOAD_TAG_MODIFY = 102;


    private static String requestURL = "http://192.168.1.212:8011/pd/upload/fileUpload.do";
    /**
     * The same name goes into the policy and into Uploader.upload.
     */
    private static final String BUCKET = "YOUR_UPYUN_BUCKET"; // 空间名
    /**
     * How long a policy stays valid, in seconds (about 13.9 hours). Each upload's policy expires
     * this long after the upload is made.
     */
    private static final long EXPIRATION = 50000;// 请求有效时长（秒），失效时间为上传时的unix时间戳加上它

    //原图片保存路径（手机终端）
    public static String SOURCE_FILE;
    //终端上传后的图片地址段（图片在服务器上的路径）
    private static String photoUploadedUrl;


    private String text;
    /**
     * Set only by addPhoto. It chooses which FeedModel call posts the photo.
     */
    private int feedType;
    /**
     * Used only when feedType is outside 0 to 2.
     */
    private String x_position;
    private String y_position;
    private int topicId;

    /**
     * null means no usable image. The upload button refuses to start while it is null.
     */
    private String picPath = null;
    public int uploadTag;

    private Button selectImage;
    private Button uploadImage;
    private ImageView imageView;
    private Bitmap photoPic;
    private ProgressHUD progressHUD;

    /**
     * Called synchronously by uploadSignature from UploadTask's background thread.
     */
    HttpClient httpClient = new DefaultHttpClient();

    public Context mContext;
    private AsyncHttpResponseHandler asyncHttpResponseHandler;
    private FeedModel feedModel;
    private PhotoModel photoModel;
    private AccountModel accountModel;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_upload_photo);
        mContext = this;
        selectImage = (Button) this.findViewById(R.id.selectImage);
        uploadImage = (Button) this.findViewById(R.id.uploadImage);
        selectImage.setOnClickListener(this);
        uploadImage.setOnClickListener(this);
        imageView = (ImageView) findViewById(R.id.imageView);
        Intent intent = getIntent();
        // If the intent has no "photo" extra, picPath is null, and uploading is refused until a
        // gallery pick succeeds.
        picPath = (String) intent.getSerializableExtra("photo");
        System.out.println("上传时候的文件路径是" + picPath);
        ContentResolver cr = getContentResolver();
        imageView.setImageDrawable(Huodongji.getDrawablePhoto(picPath));
        // SOURCE_FILE is static, so the last assignment by any instance wins. UploadTask takes it
        // when it is created, so a later assignment does not change a task already started.
        SOURCE_FILE = picPath;
        photoModel = new PhotoModel();
        // The default of 0 matches none of the tag constants.
        uploadTag = intent.getIntExtra("uploadType", 0);
        // In screen mode the server's acceptance closes the screen with RESULT_OK, so the wall
        // reloads; a refusal or a failure keeps it open.
        asyncHttpResponseHandler = new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                // optInt gives 0 when "status" is missing, so a body without it counts as a
                // failure.
                if (response.optInt("status") == 200) {
                    setResult(RESULT_OK);
                    finish();
                } else {
                    Toast.makeText(mContext, "上传失败，可能是网络问题", Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                Toast.makeText(mContext, "上传失败，可能是网络问题", Toast.LENGTH_LONG).show();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // A non-JSON failure body is routed into the JSON overload, so both failure cases
                // show the same toast.
                onFailure(statusCode, headers, throwable, (JSONObject) null);
            }
        };
        try {
            getActionBar().setDisplayShowHomeEnabled(false);
            getActionBar().setDisplayHomeAsUpEnabled(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean returnValue = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                this.onBackPressed();
                break;
            default:
                returnValue = super.onOptionsItemSelected(item);
                break;
        }
        return returnValue;

    }

    //上传完成后删除缓存的图片
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Runs on every destroy, whether or not an upload finished. Files under cache/cache in the
        // external cache directory are removed.
        File tempPath = new File(getApplicationContext().getExternalCacheDir().getAbsolutePath(), "/cache/");
        Huodongji.deleteFile(tempPath);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.selectImage:
                Intent intent = new Intent();
                intent.setType("image/*");
                intent.setAction(Intent.ACTION_PICK);
                // onActivityResult does not check this request code; it handles any RESULT_OK.
                startActivityForResult(intent, 123);
                break;
            case R.id.uploadImage:
                if (picPath == null) {
                    Toast.makeText(this, "请选择照片！", Toast.LENGTH_SHORT).show();
                    break;
                }
                // The HUD is dismissed in onPostExecute on both success and failure. The
                // programmatic entry points start no HUD, so onPostExecute checks for null.
                progressHUD = ProgressHUD.show(mContext, "上传中，请稍后...", true, true, null);
                File file = new File(picPath);
                // Must be set before the task is created, because the task copies SOURCE_FILE into
                // its own field at construction.
                SOURCE_FILE = file.getAbsolutePath();
                new UploadTask().execute();
                break;
        }
    }

    /**
     * 从其他Activity过来的上传图片
     *
     * @param filepath
     */
    public void uploadFromActivity(String filepath, String text, int fromType, AsyncHttpResponseHandler asyncHttpResponseHandler) {
        // An empty text becomes the default caption. The caption is only used in the ADD branch,
        // and feedType keeps its previous value here, so an ADD upload started this way uses
        // whatever feedType was last set (0 by default, the stored-coordinate call).
        File file = new File(filepath);
        SOURCE_FILE = file.getAbsolutePath();
        uploadTag = fromType;
        if (TextUtils.isEmpty(text)) {
            this.text = "分享照片";
        } else {
            this.text = text;
        }

        this.asyncHttpResponseHandler = asyncHttpResponseHandler;
        new UploadTask().execute();
    }

    /**
     * 添加照片
     *
     * @param filepath
     * @param text
     * @param x_position
     * @param y_position
     */
    public void addPhoto(String filepath, String text, int type, int topicId, String x_position, String y_position, AsyncHttpResponseHandler asyncHttpResponseHandler) {
        // Fills every field the ADD branch reads before starting the task. These fields are read
        // again in onPostExecute, so a second call before the first upload finishes replaces the
        // values the first one will use.
        File file = new File(filepath);
        SOURCE_FILE = file.getAbsolutePath();
        uploadTag = UPLOAD_TAG_ADD;
        if (TextUtils.isEmpty(text)) {
            this.text = "分享照片";
        } else {
            this.text = text;
        }

        feedType = type;
        this.x_position = x_position;
        this.y_position = y_position;
        this.topicId = topicId;
        this.asyncHttpResponseHandler = asyncHttpResponseHandler;
        new UploadTask().execute();
    }

    /**
     * 选择图库返回
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK is handled. Any exception below (no stored path, an unreadable stream)
        // shows the invalid-image alert.
        if (resultCode == RESULT_OK) {
            // The MediaStore DATA column is queried to get the file path used for the upload. The
            // preview is decoded separately from the content stream.
            Uri uri = data.getData();
            Log.e(TAG, "uri = " + uri);
            try {
                String[] projection = {MediaStore.Images.Media.DATA};
                Cursor cursor = managedQuery(uri, projection, null, null, null);
                if (cursor != null) {
                    ContentResolver cr = getContentResolver();
                    int columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                    cursor.moveToFirst();
                    String path = cursor.getString(columnIndex);
                    // The check is a suffix match in any case: "a.jpg", "a.JPEG" and "a.png" pass.
                    String name = path.toLowerCase();
                    if (name.endsWith("jpg") || name.endsWith("jpeg") || name.endsWith("png")) {
                        picPath = path;
                        InputStream in = cr.openInputStream(uri);
                        Bitmap bitmap = BitmapFactory
                                .decodeStream(in);
                        in.close();
                        imageView.setImageBitmap(bitmap);
                    } else {
                        alert();
                    }
                } else {
                    alert();
                }
            } catch (Exception e) {
                alert();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void alert() {
        Dialog dialog = new AlertDialog.Builder(this).setTitle("提示")//设置对话框标题

                .setMessage("您选择的不是有效的图片")//设置显示的内容

                .setPositiveButton("确定", new DialogInterface.OnClickListener() {//添加确定按钮

                    @Override
                    public void onClick(DialogInterface dialog, int which) {//确定按钮的响应事件

                        // Clearing picPath also drops any earlier valid selection or intent path,
                        // so uploading is refused until a new valid pick.
                        picPath = null;
                    }

                }).create();//创建

        dialog.show();
    }

    public class UploadTask extends AsyncTask<Void, Void, String> {
        /**
         * Copied on the thread that creates the task, so later changes to SOURCE_FILE do not
         * affect this upload.
         */
        private final String sourceFile = SOURCE_FILE;

        @Override
        protected String doInBackground(Void... params) {
            String result = null;
            try {
                // The key is the current millisecond time under /android, for example
                // /android/1234567890123.jpg. It always ends in .jpg, even for a PNG.
                String saveKey = File.separator + "android" + File.separator + System.currentTimeMillis() + ".jpg";
                // The expiry is in seconds: with now at 1,000,000 s, the policy expires at
                // 1,050,000.
                String policy = UpYunUtils.makePolicy(saveKey, System.currentTimeMillis() / 1000 + EXPIRATION, BUCKET);
                String signature = uploadSignature(policy);
                // A missing signature skips the upload. The null result then shows the failure
                // toast.
                if (signature == null) {
                    result = null;
                } else {
                    result = Uploader.upload(policy, signature, BUCKET, sourceFile);
                }
            } catch (UpYunException e) {
                e.printStackTrace();
            }
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // Any non-null string from Uploader.upload counts as success.
            if (result != null) {
                if (progressHUD != null) progressHUD.dismiss();
                System.out.println("上传结果为" + result);
                photoUploadedUrl = result;
                if (uploadTag == UPLOAD_TAG_SIGN) {
                    ToastUtil.show(mContext, "头像上传成功");
                    Huodongji.editor.putString("myAvatarUrl", photoUploadedUrl);
                    Huodongji.editor.commit();
                } else if (uploadTag == UPLOAD_TAG_ADD) {
                    feedModel = new FeedModel();
                    /**
                     * type=0,地图上
                     *          type=1,在主题下
                     *          type=2,匿名发
                     */
                    if (feedType == 0) {
                        feedModel.addPhoto(text, photoUploadedUrl, Huodongji.preferences.getString("longtitude", "100"), Huodongji.preferences
                                .getString("latitude", "20"), asyncHttpResponseHandler);
                    } else if (feedType == 1) {
                        feedModel.addPhotoByTopic(text, topicId, photoUploadedUrl, Huodongji.preferences.getString("longtitude", "100"), Huodongji.preferences
                                .getString("latitude", "20"), asyncHttpResponseHandler);
                    } else if (feedType == 2) {
                        feedModel.addPhotoByAnonymous(text, photoUploadedUrl, Huodongji.preferences.getString("longtitude", "100"), Huodongji.preferences
                                .getString("latitude", "20"), asyncHttpResponseHandler);
                    } else {
                        feedModel.addPhoto(text, photoUploadedUrl, x_position, y_position, asyncHttpResponseHandler);
                    }
                } else if(uploadTag == UPLOAD_TAG_MODIFY){
                    accountModel=new AccountModel();
                    accountModel.setAvatar(photoUploadedUrl,asyncHttpResponseHandler);
                }
            } else {
                if (progressHUD != null) progressHUD.dismiss();
                Toast.makeText(mContext, "上传失败，可能是网络问题", Toast.LENGTH_LONG).show();
            }
        }

    }

    /**
     * Blocks until the server answers, so it is called from doInBackground. It returns the
     * signature only when both the HTTP code and the body's "status" are 200. Any exception,
     * whether network or JSON, yields null.
     */
    public String uploadSignature(String policy) {
        String responseData = null;
        try {
            HttpPost post = new HttpPost(CommonDefine.URL_SERVER_BIANQU + CommonDefine.URL_GET_SIGN_UPLOAD);

            List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("policy", policy));

            post.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
            HttpResponse response = httpClient.execute(post);

            if (response.getStatusLine().getStatusCode() == 200) {
                String responseBody = EntityUtils.toString(response.getEntity());
                JSONObject jsonObject = new JSONObject(responseBody);
                int status = jsonObject.getInt("status");
                if (status == 200) {
                    responseData = jsonObject.getString("signature");
                } else {
                    responseData = null;
                }
            }
        } catch (Exception e) {
        }
        return responseData;
    }
}
