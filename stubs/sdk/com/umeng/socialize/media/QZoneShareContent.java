/*
 * Stand-in for com.umeng.socialize.media.QZoneShareContent of the Umeng share SDK, which no registry serves:
 * the text and link shared to QZONE.
 */
package com.umeng.socialize.media;

import com.umeng.socialize.bean.SHARE_MEDIA;

public class QZoneShareContent extends ShareContent {

    public QZoneShareContent() {
        super(SHARE_MEDIA.QZONE);
    }
}
