/*
 * Stand-in for cn.smssdk.framework.utils.R of Mob's SMS-verification SDK, which no registry
 * serves: the app's id resource by name (0 when there is none).
 */
package cn.smssdk.framework.utils;

import android.content.Context;

public class R {

    public static int getIdRes(Context context, String name) {
        return context.getResources().getIdentifier(name, "id", context.getPackageName());
    }
}
