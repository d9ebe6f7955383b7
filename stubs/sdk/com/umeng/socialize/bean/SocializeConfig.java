/*
 * Stand-in for the share configuration of the Umeng share SDK, which no registry serves: it keeps
 * the platforms the share board lists. Sign-in (SSO) is not done here, so no handler waits for an
 * activity result.
 */
package com.umeng.socialize.bean;

import com.umeng.socialize.sso.UMSsoHandler;

public class SocializeConfig {

    private SHARE_MEDIA[] platforms = new SHARE_MEDIA[0];

    public void enableSIMCheck(boolean check) {
    }

    public void setSsoHandler(UMSsoHandler handler) {
    }

    public UMSsoHandler getSsoHandler(int requestCode) {
        return null;
    }

    public void setPlatforms(SHARE_MEDIA... platforms) {
        this.platforms = platforms;
    }

    public void setPlatformOrder(SHARE_MEDIA... platforms) {
        this.platforms = platforms;
    }

    public SHARE_MEDIA[] getPlatforms() {
        return platforms;
    }
}
