/*
 * Common part of the stand-ins for the Umeng share SDK's per-platform share contents (no registry
 * serves that SDK): the text and link given to one platform.
 */
package com.umeng.socialize.media;

import com.umeng.socialize.bean.SHARE_MEDIA;

public class ShareContent {

    public final SHARE_MEDIA platform;
    public String content = "";
    public String targetUrl;

    protected ShareContent(SHARE_MEDIA platform) {
        this.platform = platform;
    }

    public void setShareContent(String content) {
        this.content = content;
    }

    public void setTitle(String title) {
    }

    public void setTargetUrl(String targetUrl) {
        this.targetUrl = targetUrl;
    }

    public void setShareImage(UMImage image) {
    }
}
