package com.lanvotra.huodongji;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.MediaStore;

import com.lanvotra.huodongji.model.AccountModel;
import com.lanvotra.huodongji.model.CommonDefine;
import com.lanvotra.huodongji.service.Uploader;
import com.lanvotra.huodongji.util.MD5;
import com.loopj.android.http.JsonHttpResponseHandler;

import org.apache.http.Header;
import org.json.JSONObject;
import org.robolectric.Robolectric;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicInteger;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Test helper: a fresh stub server for each test, the app pointed at it, and waiting for async work. */
public final class Harness {

    private static StubServer server;

    private Harness() {
    }

    /** Starts a new stub server, points the app at it and clears the app's preferences. */
    public static StubServer start() throws Exception {
        if (server != null) {
            server.stop();
        }
        server = new StubServer(0);
        server.start();
        CommonDefine.URL_SERVER_BIANQU = server.url();
        Uploader.host = server.url();
        Robolectric.setupContentProvider(MediaStoreStandIn.class, MediaStore.AUTHORITY);
        if (Huodongji.editor != null) {
            Huodongji.editor.clear().commit();
        }
        return server;
    }

    /**
     * Registers a user by phone through the app's AccountModel (so the app holds the session
     * cookie) and stores the app's credentials as a phone login does. Password "123456",
     * phone "1380000" + the user id's place in the store. Returns the new user id.
     */
    public static int signIn(StubServer server, String nickname) throws Exception {
        final AtomicInteger userId = new AtomicInteger();
        String phone = "1380000" + (1000 + server.store.users.size());
        String passwordMd5 = MD5.getMD5("123456");
        new AccountModel().registerByPhone(2, 86, phone, passwordMd5, nickname, "token", "", "100", "20", "0000",
                new JsonHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                        userId.set(response.optJSONObject("result").optInt("userId"));
                    }
                });
        waitFor(() -> userId.get() != 0);
        Huodongji.editor.putInt("userId", userId.get()).putString("passwordMd5", passwordMd5)
                .putInt("loginType", 1).putInt("zone", 86).putString("phone", phone)
                .putString("myNickName", nickname).commit();
        return userId.get();
    }

    /** Runs the main looper until the condition holds; fails after ten seconds. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            assertTrue("condition not met in time", System.currentTimeMillis() < end);
            Thread.sleep(10);
        }
    }

    /**
     * Plays the camera or the crop app: answers the next activity started for result (of this
     * action) with a small picture written at its EXTRA_OUTPUT.
     */
    public static void answerWithPicture(Activity activity, String action) throws Exception {
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).getNextStartedActivity();
        assertEquals(action, request.getAction());
        FileOutputStream file = new FileOutputStream(((Uri) request.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        file.write(jpeg(Color.BLUE));
        file.close();
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, new Intent());
    }

    public static byte[] jpeg(int color) {
        Bitmap bitmap = Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, bytes);
        return bytes.toByteArray();
    }

    /**
     * The host's MediaStore, which Robolectric lacks: for a targetSdk under 30 Android asks it to
     * scan a camera's file:// output and passes on the Uri it answers; this one answers the file's.
     */
    public static class MediaStoreStandIn extends ContentProvider {
        @Override
        public Bundle call(String method, String path, Bundle extras) {
            Bundle answer = new Bundle();
            answer.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(path)));
            return answer;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
