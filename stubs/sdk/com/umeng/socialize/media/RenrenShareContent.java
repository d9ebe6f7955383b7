/*
 * Stand-in for com.umeng.socialize.media.RenrenShareContent of the Umeng share SDK, which no registry serves:
 * the text and link shared to RENREN.
 */
package com.umeng.socialize.media;

import com.umeng.socialize.bean.SHARE_MEDIA;

public class RenrenShareContent extends ShareContent {

    public RenrenShareContent() {
        super(SHARE_MEDIA.RENREN);
    }
}
