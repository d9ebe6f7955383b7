/*
 * Stand-in for com.umeng.socialize.weixin.controller.UMWXHandler of the Umeng share SDK (no
 * registry serves it); inert like the other sign-in handlers, see UMSsoHandler.
 */
package com.umeng.socialize.weixin.controller;

import android.content.Context;

import com.umeng.socialize.sso.UMSsoHandler;

public class UMWXHandler extends UMSsoHandler {

    public UMWXHandler(Context context, String appId, String appSecret) {
    }

    public void setToCircle(boolean toCircle) {
    }

    public void setTitle(String title) {
    }

    public void setTargetUrl(String targetUrl) {
    }
}
