/*
 * Stand-in for com.umeng.socialize.media.QQShareContent of the Umeng share SDK, which no registry serves:
 * the text and link shared to QQ.
 */
package com.umeng.socialize.media;

import com.umeng.socialize.bean.SHARE_MEDIA;

public class QQShareContent extends ShareContent {

    public QQShareContent() {
        super(SHARE_MEDIA.QQ);
    }
}
