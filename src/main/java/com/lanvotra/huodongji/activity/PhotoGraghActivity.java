/*
 * Shows one user's photos in a grid that loads more pages when pulled up, and lets the owner add,
 * view and delete photos while other users can report the owner. Each request asks the server for
 * photoCount entries from offset start, and one response handler appends them to photoList, which
 * both the adapter and the delete code read. Tapping a cell opens PhotoScanView and records
 * scanPosition, which every later delete uses. Adding runs through two action sheets, then the
 * camera or gallery, then onActivityResult, which sends an avatar to cropping or compresses a
 * photo before opening UploadPhotoActivity. A finished photo upload reloads the list from offset
 * zero.
 */
package com.lanvotra.huodongji.activity;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.provider.MediaStore.Images.Media;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.lanvotra.huodongji.ActionSheet;
import com.lanvotra.huodongji.ActionSheet.ActionSheetListener;
import com.lanvotra.huodongji.Huodongji;
import com.lanvotra.huodongji.ProgressHUD;
import com.lanvotra.huodongji.R;
import com.lanvotra.huodongji.model.ConfigModel;
import com.lanvotra.huodongji.model.PhotoModel;
import com.lanvotra.huodongji.model.SquareLayout;
import com.lanvotra.huodongji.util.MD5;
import com.lanvotra.huodongji.view.PMAlertDialogView;
import com.lanvotra.huodongji.view.PhotoScanView;
import com.lanvotra.huodongji.view.PhotoScanView.DeletePhotoListener;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 照片墙
 */
public class PhotoGraghActivity extends FragmentActivity{

	/**
	 * Pull-up grid whose mode is reset after every successful page: PULL_FROM_END while full pages
	 * keep arriving, DISABLED once a short page arrives.
	 */
	private PullToRefreshGridView gridView;
	
	/**
	 * Output file handed to the camera before launch; onActivityResult reads it back under
	 * cameraCode.
	 */
	private File tempFile;
	
	private Context mContext;
	
	//上传照片或头像
	private int uploadType;
	
	/**
	 * Owner of the wall, from the "userId" extra with default 0; compared with the stored "userId"
	 * preference to decide whether the owner's menu is shown.
	 */
	private int obUserId;
	
	/**
	 * Page size from the "photoCount" extra; every request asks for this many entries from offset
	 * start.
	 */
	private int photoCount;
	
	/**
	 * The upload tags are UploadPhotoActivity's (set the avatar, publish the photo that the wall
	 * lists); the request codes only need to differ from each other.
	 */
	private static final int UPLOAD_TAG_AVATAR = UploadPhotoActivity.UPLOAD_TAG_MODIFY;
	private static final int UPLOAD_TAG_PHOTO = UploadPhotoActivity.UPLOAD_TAG_ADD;
	/**
	 * Gallery pick result.
	 */
	private static final int selectCode = 123;
	/**
	 * Camera capture result.
	 */
	private static final int cameraCode = 124;
	/**
	 * Crop result for the avatar path.
	 */
	private static final int picCode = 125;
	/**
	 * Return from UploadPhotoActivity after a photo upload, which triggers the full reload.
	 */
	private static final int picUpload = 126;
	
	private AlertDialog dialog;
	/**
	 * Shown before the first load and before each reload; both the success and failure callbacks
	 * of the list handler dismiss it.
	 */
	private ProgressHUD mProgressHUD;
	private PopupWindow popup;
	
	/**
	 * Source image for the avatar crop, either the camera file or the gallery path.
	 */
	private String cameraPath;
	/**
	 * Crop destination in the cache folder; it is null when Huodongji.getPhotoFile throws.
	 */
	private String cropPath;
	
	/**
	 * Captured in onCreateOptionsMenu; items 0 and 1 are switched on and off when the viewer opens
	 * or a photo is deleted.
	 */
	private Menu mMenu;
	
	/**
	 * Full-size overlay viewer; its delete listener and the delete menu action both remove the
	 * photo at scanPosition.
	 */
	private PhotoScanView photoScanView;
	
	/**
	 * Made visible by createPhoto only while photoList is empty.
	 */
	private TextView noUploadPhotoText;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout must be set before findView, and findView must run before init, because init
		// uses the views it finds.
		super.onCreate( savedInstanceState );
		setContentView( R.layout.activity_photo_gragh );
		mContext = this;
		findView();
		init();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	private void findView() {
		gridView = (PullToRefreshGridView)findViewById( R.id.photoGridView );
		photoScanView = (PhotoScanView)findViewById( R.id.photoScanView );
		noUploadPhotoText = (TextView)findViewById( R.id.noUploadPhotoText );
	}

	private void init() {
		// 显示左上角返回
		try {
			// getActionBar returns null when the theme has no action bar; the catch absorbs the
			// resulting exception so the rest of init still runs.
			ActionBar ab = getActionBar();
			ab.setDisplayShowHomeEnabled( false );
			ab.setHomeButtonEnabled( true );
			ab.setDisplayHomeAsUpEnabled( true );
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		//data
		obUserId = getIntent().getIntExtra( "userId", 0 );
		start = getIntent().getIntExtra( "start", 0 );
		photoCount = getIntent().getIntExtra( "photoCount", 0 );
		photoList = new ArrayList<PhotoEnity>();
		photoModel = new PhotoModel();
		// The HUD is created before the request so the handler always has one to dismiss.
		mProgressHUD = ProgressHUD.show( mContext, "加载中，请稍后...", true, true,  null);
		// The first page uses the same handler factory as the pull-up loads, so every page is
		// appended to photoList.
		photoModel.getServerPhoto(obUserId,start,photoCount, getPhotoResponseHandler());
		//end data
		
		gridView.setMode( Mode.PULL_FROM_END );
		gridView.setShowIndicator( false );
		gridView.getLoadingLayoutProxy().setPullLabel( "加载更多..." );
		gridView.getLoadingLayoutProxy().setReleaseLabel( "放开以加载" );
		gridView.setOnRefreshListener( new OnRefreshListener2<GridView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
				
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
				//上拉刷新
				photoModel.getServerPhoto(obUserId,start,photoCount, getPhotoResponseHandler());
			}
		} );
		
		//删除照片
		photoScanView.setDeletePhotoListener( new DeletePhotoListener() {
			
			@Override
			public void deletePhoto() {
				// Same steps as deletePhoto: the server request is sent, the entry is removed at
				// once without waiting for the reply, and start is decremented. After two full
				// pages of 12, start and the list size are both 24; one delete brings both to 23.
				PhotoEnity photo = photoList.get(scanPosition);
				photoModel.delServerPhotoRecord( obUserId, photo.photoId, delPhotoResponseHandler() );
				photoList.remove( scanPosition );
				if(start>0) start = start-1;
				createPhoto();
			}
		} );
		
	}
	
	private int start;
	
	private PhotoModel photoModel;
	
	/**
	 * Reports the server result only as a toast; the photo stays out of the grid whichever
	 * callback runs.
	 */
	private AsyncHttpResponseHandler delPhotoResponseHandler(){
		return new JsonHttpResponseHandler(){

			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject out) {
				try {
					int status = out.getInt( "status" );
					if(status==200){
						Toast.makeText( mContext, "删除成功", Toast.LENGTH_SHORT).show();
					}else{
						Toast.makeText( mContext, "删除失败", Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					System.out.println(e);
				}
			}
			
			@Override 
			public void onFailure(int statusCode, Header[] headers, String string, Throwable t) {
				Toast.makeText( mContext, "删除失败", Toast.LENGTH_SHORT).show();
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable t, JSONObject errorResponse) {
				// Routes the JSON-error overload to the string overload so both failure kinds show
				// the same toast.
				onFailure(statusCode, headers, (String) null, t);
			}
			
		};
	}
	
	
	private ArrayList<PhotoEnity> photoList;
	
	/**
	 * A new handler is made for every request; it parses the page, appends it and decides whether
	 * paging stays on.
	 */
	private AsyncHttpResponseHandler getPhotoResponseHandler(){
		return new JsonHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject out) {
				// The HUD and pull spinner are ended before parsing, so they also end when the
				// JSON turns out malformed.
				mProgressHUD.dismiss();
				gridView.onRefreshComplete();
				int status;
				try {
					status = out.getInt( "status" );
					// Both "domain" and "photos" are read before the status check, so a reply
					// missing either key throws JSONException and appends nothing.
					String domain = out.getString( "domain" );
					JSONArray array = out.getJSONArray( "photos" );
					if(status==200){
						final int arrayLength = array.length();
						for (int i = 0; i < arrayLength; i++) {
							PhotoEnity photoEnity = new PhotoEnity();
							JSONObject object = array.getJSONObject( i );
							photoEnity.photoId = object.getInt( "PhotoId" );
							String url = object.getString( "url" );
							// Relative URLs get the server domain prefixed: with url "a/b.jpg" the
							// stored URL is domain followed by "a/b.jpg". Values that already
							// contain "://" are kept as they are.
							if(!url.contains( "://" )){
								url = domain+url;
							}
							photoEnity.url = url;
							
							photoList.add( photoEnity );
						}
						createPhoto();
						
						// A full page means more may exist. With start 0 and photoCount 12, 12
						// entries move start to 12 and keep pull-up on; 7 entries turn paging off.
						if(start+photoCount==photoList.size()){
							start = start+photoCount;
							gridView.setMode( Mode.PULL_FROM_END );
						}else{
							gridView.setMode( Mode.DISABLED );
						}
						
					}
				} catch (JSONException e) {
					System.out.println(e);
				}
			}
			
			// A failed request leaves the list and the paging mode as they were, so the user can
			// pull again.
			@Override
            public void onFailure(int statusCode, Header[] headers, String result, Throwable throwable) {
				mProgressHUD.dismiss();
				gridView.onRefreshComplete();
            }
			
			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				onFailure(statusCode, headers, (String) null, throwable);
			}
			
		};
	}
	
	
	/**
	 * Builds the adapter on first use and only notifies it afterwards; it also replaces the item
	 * click listener on every call.
	 */
	private void createPhoto(){
		if (photoList.size() == 0) {
			noUploadPhotoText.setVisibility( View.VISIBLE ); // 是空数据就显示----
		} else {
			noUploadPhotoText.setVisibility( View.INVISIBLE );
		}
		if (photoAdapter == null) {
			photoAdapter = new PhotoAdapter( mContext );
			gridView.setAdapter( photoAdapter );
		} else {
			photoAdapter.notifyDataSetChanged();
		}
		
		//点击展示照片
		gridView.setOnItemClickListener( new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				
				Options bfoOptions = new Options();
				
				bfoOptions.inJustDecodeBounds = true;
				BitmapFactory.decodeFile( photoList.get(position).filePath, bfoOptions);
				int w = bfoOptions.outWidth;
				int h = bfoOptions.outHeight;
				
				int scale = (int) ((double) (h * w) * Huodongji.maxMemory / 65536.0);
				bfoOptions.inSampleSize = Huodongji.computeSampleSize(bfoOptions, -1, scale);
				bfoOptions.inJustDecodeBounds = false;
				
				// The viewer is given the remote URL, not the cached file path.
				photoScanView.setImage( photoList.get(position).url );
				photoScanView.setVisibility( View.VISIBLE );
				// Remembered so that a later delete removes the photo now on screen.
				scanPosition = position;
				// For the owner, opening the viewer hides item 0 and shows item 1, the reverse of
				// the state set in onCreateOptionsMenu.
				if(obUserId==Huodongji.preferences.getInt( "userId", 0 )){
					mMenu.getItem( 0 ).setVisible( false );
					mMenu.getItem( 0 ).setEnabled( false );
					mMenu.getItem( 1 ).setVisible( true );
					mMenu.getItem( 1 ).setEnabled( true );
				}
				
			}
		} );
		
	}
	
	private PhotoAdapter photoAdapter;
	
	/**
	 * Reads the outer photoList directly, so notifyDataSetChanged reflects every add, remove or
	 * clear. getItem returns the position, not the entity.
	 */
	class PhotoAdapter extends BaseAdapter {
		private Context context;
		
		PhotoAdapter(Context context) {
			this.context = context;
		}

		@Override
		public int getCount() {
			return photoList.size();
		}

		@Override
		public Object getItem(int item) {
			return item;
		}

		@Override
		public long getItemId(int id) {
			return id;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			final PhotoEnity photoEnity = photoList.get( position );
			
			// Recycled cells are SquareLayouts that carry their ImageView as their tag; the cast
			// relies on every convertView having come from this adapter.
			SquareLayout squareLayout = (SquareLayout)convertView;
			ImageView view;
			
			if (squareLayout == null) {
				squareLayout = new SquareLayout( mContext );
				squareLayout.setLayoutParams( new GridView.LayoutParams( GridView.LayoutParams.FILL_PARENT, GridView.LayoutParams.FILL_PARENT ) );
				view = new ImageView( context );
				squareLayout.setTag( view );
			} else {
				view = (ImageView) squareLayout.getTag();
				// The same ImageView is detached and added again, so a recycled cell never holds
				// two image views.
				squareLayout.removeAllViews();
			}
			
			view.setLayoutParams( new LayoutParams( LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT ) );
			view.setScaleType( ImageView.ScaleType.FIT_XY );
			view.setBackgroundColor( getResources().getColor( R.color.grays ) );
			// The position tag lets the queued message check that the cell still shows this photo.
			view.setTag( position );
			squareLayout.addView( view );

			String md5;
			if(photoEnity.url==null){
				md5 = null;
			}else{
				// The MD5 of the URL is the memory-cache key; a null URL gives a null key.
				md5 = MD5.getMD5(photoEnity.url);
			}
			final Bitmap bitmapCache = Huodongji.getBitmapFromMemCache( md5 );
			final ImageView image = view;
			
			// Handler() binds to the thread that creates it; getView runs on the UI thread, so the
			// message is handled there after getView has returned.
			Handler handler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					switch (msg.what) {
					case 1:
						// Drops the message if the cell was recycled for another position before
						// it ran.
						if (((Integer) image.getTag()).intValue() != position) {
							return;
						}
						String filePath = msg.getData().getString( "file" );
						// A memory-cached bitmap is shown directly; otherwise the file is measured
						// first and then decoded with a sample size.
						if (bitmapCache != null) {
							image.setImageBitmap( bitmapCache );
							photoEnity.filePath = filePath;
						}else{
							Options bfoOptions = new Options();
							
							bfoOptions.inJustDecodeBounds = true;
							BitmapFactory.decodeFile( filePath, bfoOptions);
							
							// The pixel budget for computeSampleSize is 300 × 300 scaled by
							// maxMemory / 65536: a maxMemory of 131072 gives 180000.
							int scale = (int) (300.0 * 300 * Huodongji.maxMemory / 65536.0);
							bfoOptions.inSampleSize = Huodongji.computeSampleSize(bfoOptions, -1, scale);
							bfoOptions.inJustDecodeBounds = false;
							
							try {
								Bitmap bitmap = BitmapFactory.decodeFile( filePath, bfoOptions);
								image.setImageBitmap( bitmap );
								// Caching under the URL's MD5 lets the next getView for this photo
								// skip decoding.
								Huodongji.addBitmapToMemoryCache( MD5.getMD5(photoEnity.url), bitmap );
								photoEnity.filePath = filePath;
							} catch (OutOfMemoryError e) {
								image.setImageBitmap( null );
							}
						}
						break;
					}
					super.handleMessage( msg );
				}
			};
			// A photo counts as downloaded when a file named by the URL's MD5 exists under the
			// external cache's image folder.
			File filePhoto = new File(getApplicationContext().getExternalCacheDir().getAbsolutePath() + "/image/", MD5.getMD5(photoEnity.url) );
			File fileCache = new File(getApplicationContext().getExternalCacheDir().getAbsolutePath() + "/cache/", MD5.getMD5(photoEnity.url) );
			// If the file is not on disk yet, the cell is fetched by the image loader, which also
			// replaces the previous photo of a recycled cell.
			if (!filePhoto.exists()) {
				System.out.println( "正在下载保存" );
				ImageLoader.getInstance().displayImage( photoEnity.url, image, Huodongji.options );
			} else {
				// The file path reaches the handler through the message Bundle under "file".
				Message msg = new Message();
				msg.what = 1;
				Bundle bundle = new Bundle();
				bundle.putString( "file", filePhoto.getAbsolutePath() );
				msg.setData( bundle );
				handler.sendMessage( msg );
			}
			
			return squareLayout;
		}
	}
	
	
// menu actionbar
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The owner gets the photo_gragh_my menu with item 0 enabled and item 1 disabled, and
		// PhotoScanView gets flag 1; other users get photo_gragh and flag 0.
		mMenu = menu;
		
		if(obUserId==Huodongji.preferences.getInt( "userId", 0 )){
			getMenuInflater().inflate( R.menu.photo_gragh_my, menu );
			mMenu.getItem( 0 ).setVisible( true );
			mMenu.getItem( 0 ).setEnabled( true );
			mMenu.getItem( 1 ).setVisible( false );
			mMenu.getItem( 1 ).setEnabled( false );
			photoScanView.setMenu( mMenu, 1 );
		}else{
			getMenuInflater().inflate( R.menu.photo_gragh, menu );
			photoScanView.setMenu( mMenu, 0 );
		}
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			onBackPressed();
			return true;
		case R.id.action_report:
			// The ActionSheet style is set on the activity each time before a sheet is built, here
			// and in showDialog.
			mContext.setTheme( R.style.ActionSheetStyleIOS7 );
			ActionSheet.createBuilder( mContext, getSupportFragmentManager() ).setCancelButtonTitle( "取消" ).setOtherButtonTitles( "包含色情内容", "包含广告内容","包含虚假信息" )
			.setCancelableOnTouchOutside( true ).setListener( new ActionSheetListener() {
				@Override
				public void onOtherButtonClick(ActionSheet actionSheet, int index) {
					// The index sent is the button's position in the title list, from 0 to 2.
					new ConfigModel().reportUser(obUserId, index, reportUserResponseHandler());
				}
				
				@Override
				public void onDismiss(ActionSheet actionSheet, boolean isCancle) {
				}
			} ).show();
			return true;
		case R.id.action_add_photo: //添加照片
			showDialog();
			return true;
		case R.id.action_del_photo: //删除照片
			// Cancel only closes the dialog; confirm deletes the viewed photo and then closes it.
			PMAlertDialogView.show( mContext, "确定删除此照片？", "删除照片", "取消", "确定", new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					PMAlertDialogView.cancelView();
				}
			}, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					deletePhoto();
					// After deleting, the viewer is hidden and items 0 and 1 go back to their
					// onCreateOptionsMenu state.
					photoScanView.setVisibility( View.GONE );
					mMenu.getItem( 0 ).setVisible( true );
					mMenu.getItem( 0 ).setEnabled( true );
					mMenu.getItem( 1 ).setVisible( false );
					mMenu.getItem( 1 ).setEnabled( false );
					PMAlertDialogView.cancelView();
				}
			} );
			return true;
		default:
			return super.onOptionsItemSelected( item );
		}
	}
	
	private int scanPosition;
	/**
	 * Deletes the photo at scanPosition on the server and locally; it relies on scanPosition
	 * having been set by a tap on the grid.
	 */
	public void deletePhoto(){
		PhotoEnity photo = photoList.get(scanPosition);
		photoModel.delServerPhotoRecord( obUserId, photo.photoId, delPhotoResponseHandler() );
		photoList.remove( scanPosition );
		if(start>0) start = start-1;
		createPhoto();
	}
	
	/**
	 * Shows a long toast for success, for a non-200 status and for network failure alike.
	 */
	public AsyncHttpResponseHandler reportUserResponseHandler(){
		return new JsonHttpResponseHandler(){
			
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject out) {
				try {
					System.out.println( out );
					int status = out.getInt( "status" );
					if(status==200){
						Toast.makeText( mContext, "举报成功，感谢你的帮助", Toast.LENGTH_LONG).show();
					}else{
						Toast.makeText( mContext, "举报没有成功，可能是网络出现问题", Toast.LENGTH_LONG).show();
					}
				} catch (JSONException e) {
					System.out.println(e);
				}
			};
			
			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				Toast.makeText( mContext, "举报没有成功，可能是网络出现问题", Toast.LENGTH_LONG).show();
			};
			
			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				onFailure(statusCode, headers, (String) null, throwable);
			}
			
		};
	}
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled or failed result is ignored for every request code.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case cameraCode:
				// uploadType, set in showDialog, decides between cropping for the avatar and
				// compressing for a photo.
				switch (uploadType) {
				case UPLOAD_TAG_AVATAR:
					cameraPath = tempFile.getAbsolutePath();
					try {
						cropPath = Huodongji.getPhotoFile(getApplicationContext().getExternalCacheDir().getAbsolutePath() + "/cache/" );
					} catch (Exception e) {
						e.printStackTrace();
						cropPath = null;
					}
					// The crop activity writes to cropPath and returns under picCode.
					Huodongji.doCropPhoto(this, cameraPath, cropPath, picCode);
					break;
				case UPLOAD_TAG_PHOTO:
					// A null result from compImage ends handling without opening the upload page.
					Bitmap bm = Huodongji.compImage(tempFile.getAbsolutePath());
					if (bm == null)
						return;
					File thumbPhotoFile = bitmapToFile(bm);
					//上传照片 - 调转页面
					Intent intent = new Intent(mContext, UploadPhotoActivity.class);
					intent.putExtra( "uploadType", uploadType);
					Bundle bundle = new Bundle();
					// The upload page gets the file path as a String under "photo".
					bundle.putSerializable("photo", thumbPhotoFile.getAbsolutePath());
					intent.putExtras(bundle);
					// Started for a result so that its return arrives as picUpload and reloads the
					// grid.
					this.startActivityForResult( intent, picUpload);
					break;
				default:
					break;
				}
				break;
			case selectCode:
				Uri uri = data.getData();

				String[] proj = { Media.DATA };
				// The picked content URI is queried for its Media.DATA column to get a file path.
				Cursor cursor = getContentResolver().query( uri, proj, null, null, null );
				if (cursor != null && cursor.moveToFirst()) {
					String path = cursor.getString( cursor.getColumnIndex( Media.DATA ) );
					Log.d( "Paomo", "Select:" + path );
					// Only paths ending in jpg, jpeg or png (in any case) go on. Any other selection
					// is ignored without a message.
					String name = path == null ? "" : path.toLowerCase();
					if (!TextUtils.isEmpty( path )
							&& (name.endsWith( "jpg" ) || name.endsWith( "jpeg" ) || name.endsWith( "png" ))) {
						switch (uploadType) {
						case UPLOAD_TAG_AVATAR:
							cameraPath = path;
							try {
								cropPath = Huodongji.getPhotoFile(getApplicationContext().getExternalCacheDir().getAbsolutePath() + "/cache/" );
							} catch (Exception e) {
								e.printStackTrace();
								cropPath = null;
							}
							Huodongji.doCropPhoto(this, cameraPath, cropPath, picCode);
							break;
						case UPLOAD_TAG_PHOTO:
							// A null bitmap leaves the switch without uploading; the cursor is
							// still closed below.
							Bitmap bm = Huodongji.compImage(path);
							if (bm == null)
								break;
							File thumbPhotoFile = bitmapToFile(bm);
							//上传照片
							Intent intent = new Intent(mContext, UploadPhotoActivity.class);
							intent.putExtra( "uploadType", uploadType);
							Bundle bundle = new Bundle();
							bundle.putSerializable("photo", thumbPhotoFile.getAbsolutePath());
							intent.putExtras(bundle);
							this.startActivityForResult( intent, picUpload);
							
							break;
						}
					}
				}
				// The cursor is closed on every path of this case, including ignored selections.
				if (cursor != null) {
					cursor.close();
				}
				break;
			case picCode:
				// Needs both a non-null result Intent and an existing crop file. The upload page
				// is opened with startActivity, so the avatar path never comes back as picUpload.
				if (data != null) {
					File photoFile = new File(cropPath);
					if(photoFile.exists()){
						Intent intent1 = new Intent(mContext, UploadPhotoActivity.class);
						intent1.putExtra( "uploadType", uploadType);
						Bundle bundle1 = new Bundle();
						bundle1.putSerializable("photo", photoFile.getAbsolutePath());
						intent1.putExtras(bundle1);
						this.startActivity( intent1 );
					}
				}
			break;
			case picUpload:
				//更新相关数据
				Log.d( "Paomo", "照片已经上传完成" );
				
				// Reload after an upload: the offset goes back to zero and the list is emptied
				// before the first page is fetched again.
				mProgressHUD = ProgressHUD.show( mContext, "加载中，请稍后...", true, true,  null);
				start = 0;
				photoList.clear();
				// Notifying before the request keeps the grid in step with the emptied list while
				// it waits.
				if (photoAdapter != null) photoAdapter.notifyDataSetChanged();
				
				// The memory cache is cleared so that images are decoded again on the next bind.
				Huodongji.clearMemCache();
				photoModel.getServerPhoto(obUserId,start, photoCount, getPhotoResponseHandler());

				break;
			}
		}
	}
	
	
	/**
	 * Writes the bitmap as a quality 100 JPEG named Cache_yyyyMMdd_HHmmss.jpg in the external
	 * cache's cache folder. Two calls in the same second share one name, and the second write
	 * overwrites the first. Returns null only when an exception reaches the outer catch.
	 */
	public static File bitmapToFile(Bitmap bitmap) {
		File file = null;
		Date date = new Date(System.currentTimeMillis());
		SimpleDateFormat dateFormat = new SimpleDateFormat( "'Cache'_yyyyMMdd_HHmmss" );
		
		try {
			// Creates the folder when it is absent so the file can be created inside it.
			File imagepath = new File( Huodongji.huodongji.getApplicationContext().getExternalCacheDir().getAbsolutePath() , "/cache/" );
			if (!imagepath.exists())
				imagepath.mkdirs();
			
			file = new File( Huodongji.huodongji.getApplicationContext().getExternalCacheDir().getAbsolutePath() + "/cache/" , dateFormat.format(date) + ".jpg");
			try {
				file.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
			
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			bitmap.compress( Bitmap.CompressFormat.JPEG, 100, bos );
			byte[] bitmapdata = bos.toByteArray();
			
			FileOutputStream fos = null;
			try {
				fos = new FileOutputStream( file );
				fos.write( bitmapdata );
				fos.close();
			} catch (Exception e) {
				e.printStackTrace();
				try {
					if (fos != null) fos.close();
				} catch (IOException e1) {
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			file = null;
		}
		return file;
	}
	
	/**
	 * The first sheet sets uploadType (avatar or photo); the second opens the camera or the
	 * gallery. Both end in onActivityResult, where uploadType chooses the path.
	 */
	private void showDialog() {
		mContext.setTheme( R.style.ActionSheetStyleIOS7 );
		ActionSheet.createBuilder( mContext, getSupportFragmentManager() )
		.setCancelButtonTitle( "取消" )
		.setOtherButtonTitles( "设置头像", "上传照片" ).setCancelableOnTouchOutside( true )
		.setListener( new ActionSheetListener() {
			@Override
			public void onOtherButtonClick(ActionSheet actionSheet, int index) {
				switch (index) {
				case 0: // 设置头像
					uploadType = UPLOAD_TAG_AVATAR;
					ActionSheet.createBuilder( mContext, getSupportFragmentManager() )
							.setCancelButtonTitle( "取消" )
							.setOtherButtonTitles( "拍照", "相册选择" )
							.setCancelableOnTouchOutside( true )
							.setListener( new ActionSheetListener() {
								@Override
								public void onOtherButtonClick(ActionSheet actionSheet,
										int index) {
									switch (index) {
									case 0:
										// A new camera file is made on each capture and passed as
										// EXTRA_OUTPUT, so the camera writes the full image where
										// onActivityResult will read it.
										tempFile = Huodongji.getCameraFile();
										Intent intent = new Intent(
												MediaStore.ACTION_IMAGE_CAPTURE);
										intent.putExtra( MediaStore.EXTRA_OUTPUT,	Uri.fromFile( tempFile ) );
										startActivityForResult( intent, cameraCode );
										break;
									case 1:
										Intent intent1 = new Intent();
										intent1.setType( "image/*" );
										intent1.setAction( Intent.ACTION_PICK );
										startActivityForResult( intent1, selectCode );
										break;
									}
								}

								@Override
								public void onDismiss(ActionSheet actionSheet,
										boolean isCancle) {
								}
							}).show();
					break;
				case 1:
					uploadType = UPLOAD_TAG_PHOTO;
					ActionSheet.createBuilder( mContext, getSupportFragmentManager() )
							.setCancelButtonTitle( "取消" )
							.setOtherButtonTitles( "拍照", "相册选择" )
							.setCancelableOnTouchOutside( true )
							.setListener( new ActionSheetListener() {
								@Override
								public void onOtherButtonClick(ActionSheet actionSheet,
										int index) {
									switch (index) {
									case 0:
										tempFile = Huodongji.getCameraFile();
										Intent intent = new Intent(
												MediaStore.ACTION_IMAGE_CAPTURE);
										intent.putExtra( MediaStore.EXTRA_OUTPUT,	Uri.fromFile( tempFile ) );
										startActivityForResult( intent, cameraCode );
										break;
									case 1:
										Intent intent1 = new Intent();
										intent1.setType( "image/*" );
										intent1.setAction( Intent.ACTION_PICK );
										startActivityForResult( intent1,	selectCode );
										break;
									}
								}

								@Override
								public void onDismiss(ActionSheet actionSheet,
										boolean isCancle) {
								}
							}).show();
					break;
				}
			}
			
			@Override
			public void onDismiss(ActionSheet actionSheet, boolean isCancle) {}
		} ).show();
	}
	
	/**
	 * photoId is what deletion sends to the server; url is absolute once the domain is added;
	 * filePath is set only after a disk file has been shown in the grid.
	 */
	class PhotoEnity {
		String filePath;
		int photoId;
		String url;
	}
	
}
