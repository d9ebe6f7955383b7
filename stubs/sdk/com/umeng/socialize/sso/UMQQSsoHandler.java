/* Stand-in for com.umeng.socialize.sso.UMQQSsoHandler of the Umeng share SDK (no registry serves it); inert, see UMSsoHandler. */
package com.umeng.socialize.sso;

import android.app.Activity;

public class UMQQSsoHandler extends UMSsoHandler {

    public UMQQSsoHandler(Activity activity, String appId, String appKey) {
    }
}
