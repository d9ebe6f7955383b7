/*
 * Stand-in for com.umeng.socialize.media.UMImage of the Umeng share SDK, which no registry
 * serves. The share intent here carries text only, so the image is not kept.
 */
package com.umeng.socialize.media;

import android.content.Context;

public class UMImage {

    public UMImage(Context context, int resId) {
    }
}
