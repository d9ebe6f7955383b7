/*
 * Stand-in for com.umeng.socialize.bean.SHARE_MEDIA of the Umeng share SDK, which no registry
 * serves: the share platforms the app configures, with the names the share board shows.
 */
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
    WEIXIN_CIRCLE("微信朋友圈"),
    WEIXIN("微信"),
    SINA("新浪微博"),
    TENCENT("腾讯微博"),
    QQ("QQ"),
    QZONE("QQ空间"),
    RENREN("人人网"),
    DOUBAN("豆瓣");

    private final String displayName;

    SHARE_MEDIA(String displayName) {
        this.displayName = displayName;
    }

    @Override
    public String toString() {
        return displayName;
    }
}
