/*
 * Stand-in for com.umeng.fb.model.Reply of the Umeng feedback SDK, which no registry serves:
 * one reply the user wrote.
 */
package com.umeng.fb.model;

public class Reply {

    final String content;

    Reply(String content) {
        this.content = content;
    }
}
