package com.lanvotra.huodongji;

import android.os.Looper;

import com.lanvotra.huodongji.model.CommonDefine;

import java.util.concurrent.Callable;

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
        if (Huodongji.editor != null) {
            Huodongji.editor.clear().commit();
        }
        return server;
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
