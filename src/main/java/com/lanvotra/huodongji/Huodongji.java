package com.lanvotra.huodongji;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.util.DisplayMetrics;

import com.lanvotra.huodongji.model.CommonDefine;
import com.lanvotra.huodongji.model.ProfilePlusModel;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.PersistentCookieStore;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.HashMap;
import java.util.Map;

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
        options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).build();
        ImageLoader.getInstance().init(new ImageLoaderConfiguration.Builder(this).defaultDisplayImageOptions(options).build());
    }

    public static void post(String path, RequestParams params, AsyncHttpResponseHandler handler) {
        client.post(CommonDefine.URL_SERVER_BIANQU + path, params, handler);
    }

    private static final Map<Integer, ProfilePlusModel> userProfiles = new HashMap<Integer, ProfilePlusModel>();

    public static void addUserProfile(ProfilePlusModel profile) {
        userProfiles.put(profile.getUserId(), profile);
    }

    public static ProfilePlusModel getExistUserProfile(int userId) {
        return userProfiles.get(userId);
    }
}
