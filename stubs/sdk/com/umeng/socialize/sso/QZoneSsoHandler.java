/* Stand-in for com.umeng.socialize.sso.QZoneSsoHandler of the Umeng share SDK (no registry serves it); inert, see UMSsoHandler. */
package com.umeng.socialize.sso;

import android.app.Activity;

public class QZoneSsoHandler extends UMSsoHandler {

    public QZoneSsoHandler(Activity activity, String appId, String appKey) {
    }
}
