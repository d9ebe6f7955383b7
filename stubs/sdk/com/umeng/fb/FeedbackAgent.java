/*
 * Stand-in for com.umeng.fb.FeedbackAgent of the Umeng feedback SDK, which no registry serves.
 * It hands out the one conversation kept on the device.
 */
package com.umeng.fb;

import android.content.Context;

import com.umeng.fb.model.Conversation;

public class FeedbackAgent {

    private final Context context;

    public FeedbackAgent(Context context) {
        this.context = context;
    }

    public Conversation getDefaultConversation() {
        return new Conversation(context);
    }
}
