package com.lanvotra.huodongji;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.LruCache;

import com.lanvotra.huodongji.model.CommonDefine;
import com.lanvotra.huodongji.model.ProfilePlusModel;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.PersistentCookieStore;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public class Huodongji extends Application {

    public static Huodongji huodongji;
    public static SharedPreferences preferences;
    public static SharedPreferences.Editor editor;
    public static Context mainContext;
    public static DisplayImageOptions options;
    public static DisplayMetrics metrics;
    public static int version;

    private static AsyncHttpClient client;

    @Override
    public void onCreate() {
        super.onCreate();
        huodongji = this;
        userProfiles = new HashMap<Integer, ProfilePlusModel>();
        preferences = getSharedPreferences("huodongji", Context.MODE_PRIVATE);
        editor = preferences.edit();
        metrics = getResources().getDisplayMetrics();
        try {
            version = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            version = 0;
        }
        client = new AsyncHttpClient();
        client.setCookieStore(new PersistentCookieStore(this));
        options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true)
                .showImageForEmptyUri(R.drawable.user).build();
        ImageLoader.getInstance().init(new ImageLoaderConfiguration.Builder(this).defaultDisplayImageOptions(options).build());
    }

    public static void post(String path, RequestParams params, AsyncHttpResponseHandler handler) {
        client.post(CommonDefine.URL_SERVER_BIANQU + path, params, handler);
    }

    /** The heap limit in KB; PhotoGraghActivity scales its sample sizes by maxMemory / 65536 (64 MB). */
    public static int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);

    /** Decoded thumbnails, keyed by MD5 of the photo url, sized in KB up to an eighth of the heap. */
    private static LruCache<String, Bitmap> memCache = new LruCache<String, Bitmap>(maxMemory / 8) {
        @Override
        protected int sizeOf(String key, Bitmap bitmap) {
            return bitmap.getByteCount() / 1024;
        }
    };

    /** A new file for the camera to write to, in the external cache's camera folder. */
    public static File getCameraFile() {
        return new File(getPhotoFile(huodongji.getExternalCacheDir().getAbsolutePath() + "/camera/"));
    }

    /** Creates dirPath if needed and returns a new timestamped .jpg path in it. */
    public static String getPhotoFile(String dirPath) {
        File dir = new File(dirPath);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        String name = "IMG_" + new SimpleDateFormat("yyyyMMdd_HHmmss_SSS", Locale.US).format(new Date()) + ".jpg";
        return new File(dir, name).getAbsolutePath();
    }

    /** Starts the system crop of srcPath (square), written to dstPath; the result comes back under requestCode. */
    public static void doCropPhoto(Activity activity, String srcPath, String dstPath, int requestCode) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(Uri.fromFile(new File(srcPath)), "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("scale", true);
        intent.putExtra("return-data", false);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(dstPath)));
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        activity.startActivityForResult(intent, requestCode);
    }

    /** The image at path decoded at a sample size that keeps it near a million pixels; null if it cannot be read. */
    public static Bitmap compImage(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        options.inSampleSize = computeSampleSize(options, -1, 1024 * 1024);
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, options);
    }

    public static Drawable getDrawablePhoto(String path) {
        Bitmap bitmap = compImage(path);
        return bitmap == null ? null : new BitmapDrawable(huodongji.getResources(), bitmap);
    }

    /** Deletes a file, or a folder with everything in it. */
    public static void deleteFile(File file) {
        if (file.isDirectory()) {
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    deleteFile(child);
                }
            }
        }
        file.delete();
    }

    /**
     * The inSampleSize that brings the decoded image to at most maxNumOfPixels pixels, without
     * its short side going under minSideLength (-1 for either: no bound). A power of two up to 8,
     * then a multiple of 8.
     */
    public static int computeSampleSize(BitmapFactory.Options options, int minSideLength, int maxNumOfPixels) {
        double width = options.outWidth;
        double height = options.outHeight;
        int sample = 1;
        if (maxNumOfPixels > 0) {
            sample = Math.max(1, (int) Math.ceil(Math.sqrt(width * height / maxNumOfPixels)));
        }
        if (minSideLength > 0) {
            sample = Math.min(sample, Math.max(1, (int) (Math.min(width, height) / minSideLength)));
        }
        if (sample <= 8) {
            int power = 1;
            while (power < sample) {
                power <<= 1;
            }
            return power;
        }
        return (sample + 7) / 8 * 8;
    }

    public static Bitmap getBitmapFromMemCache(String key) {
        return key == null ? null : memCache.get(key);
    }

    public static void addBitmapToMemoryCache(String key, Bitmap bitmap) {
        if (key != null && bitmap != null && memCache.get(key) == null) {
            memCache.put(key, bitmap);
        }
    }

    public static void clearMemCache() {
        memCache.evictAll();
    }

    /*
     * Votes cast on this device, kept in the preferences as a string set per kind ("like_<kind>",
     * "dislike_<kind>"), so that a reload still shows them.
     */
    public boolean checkIfLike(int kind, String id) {
        return preferences.getStringSet("like_" + kind, new HashSet<String>()).contains(id);
    }

    public boolean checkIfDislike(int kind, String id) {
        return preferences.getStringSet("dislike_" + kind, new HashSet<String>()).contains(id);
    }

    public void addLike(int kind, String id) {
        addVote("like_" + kind, id);
    }

    public void addDislike(int kind, String id) {
        addVote("dislike_" + kind, id);
    }

    private void addVote(String key, String id) {
        Set<String> ids = new HashSet<String>(preferences.getStringSet(key, new HashSet<String>()));
        ids.add(id);
        preferences.edit().putStringSet(key, ids).commit();
    }

    private static Map<Integer, ProfilePlusModel> userProfiles;

    public static void addUserProfile(ProfilePlusModel profile) {
        userProfiles.put(profile.getUserId(), profile);
    }

    public static ProfilePlusModel getExistUserProfile(int userId) {
        return userProfiles.get(userId);
    }
}
