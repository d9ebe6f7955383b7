/*
 * Stand-in for com.umeng.fb.model.Conversation of the Umeng feedback SDK, which no registry
 * serves. The user's replies are kept on the device (SharedPreferences "umeng_fb"); sync marks
 * the unsent ones as sent and reports them on the main thread. No developer replies come here.
 */
package com.umeng.fb.model;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class Conversation {

    public interface SyncListener {
        void onSendUserReply(List<Reply> replyList);

        void onReceiveDevReply(List<DevReply> replyList);
    }

    private final SharedPreferences preferences;

    public Conversation(Context context) {
        preferences = context.getSharedPreferences("umeng_fb", Context.MODE_PRIVATE);
    }

    public void addUserReply(String content) {
        int count = preferences.getInt("count", 0);
        preferences.edit().putString("reply." + count, content).putInt("count", count + 1).commit();
    }

    public void sync(final SyncListener listener) {
        int count = preferences.getInt("count", 0);
        final List<Reply> sent = new ArrayList<Reply>();
        for (int i = preferences.getInt("sent", 0); i < count; i++) {
            sent.add(new Reply(preferences.getString("reply." + i, "")));
        }
        preferences.edit().putInt("sent", count).commit();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onSendUserReply(sent);
                listener.onReceiveDevReply(new ArrayList<DevReply>());
            }
        });
    }
}
