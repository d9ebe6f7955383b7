/*
 * Stand-in for com.umeng.socialize.weixin.media.WeiXinShareContent of the Umeng share SDK, which no registry serves:
 * the text and link shared to WEIXIN.
 */
package com.umeng.socialize.weixin.media;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.ShareContent;

public class WeiXinShareContent extends ShareContent {

    public WeiXinShareContent() {
        super(SHARE_MEDIA.WEIXIN);
    }
}
