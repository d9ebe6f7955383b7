/*
 * Stand-in for com.umeng.socialize.weixin.media.CircleShareContent of the Umeng share SDK, which no registry serves:
 * the text and link shared to WEIXIN_CIRCLE.
 */
package com.umeng.socialize.weixin.media;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.ShareContent;

public class CircleShareContent extends ShareContent {

    public CircleShareContent() {
        super(SHARE_MEDIA.WEIXIN_CIRCLE);
    }
}
