package com.lanvotra.huodongji.util;

import android.content.Context;

import com.lanvotra.huodongji.Huodongji;

import java.io.File;

public class ConfigUtil {

    /** Deletes everything in the app's internal cache directory. */
    public static void cleanInternalCache(Context context) {
        File[] files = context.getCacheDir().listFiles();
        if (files != null) {
            for (File file : files) {
                Huodongji.deleteFile(file);
            }
        }
    }
}
