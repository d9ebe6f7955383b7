/*
 * Stand-in for com.umeng.socialize.sso.UMSsoHandler of the Umeng share SDK, which no registry
 * serves. Platform sign-in is an outside service and is not done here: the handlers are inert,
 * and sharing goes through Android's share intent (see UMSocialService).
 */
package com.umeng.socialize.sso;

import android.content.Intent;

public class UMSsoHandler {

    public void addToSocialSDK() {
    }

    public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
    }
}
