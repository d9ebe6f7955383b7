package com.lanvotra.huodongji;

import android.os.Looper;

import com.lanvotra.huodongji.model.AccountModel;
import com.lanvotra.huodongji.model.CommonDefine;
import com.lanvotra.huodongji.service.Uploader;
import com.lanvotra.huodongji.util.MD5;
import com.loopj.android.http.JsonHttpResponseHandler;

import org.apache.http.Header;
import org.json.JSONObject;

import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicInteger;

import stubserver.StubServer;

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
}
