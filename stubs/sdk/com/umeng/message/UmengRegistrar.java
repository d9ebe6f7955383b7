/*
 * Stand-in for com.umeng.message.UmengRegistrar of the Umeng push SDK, which no registry serves.
 * No push service here: the registration id is a random token made once and kept on the device.
 */
package com.umeng.message;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class UmengRegistrar {

    public static String getRegistrationId(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("umeng_message", Context.MODE_PRIVATE);
        String id = preferences.getString("registration_id", "");
        if (id.length() == 0) {
            id = UUID.randomUUID().toString().replace("-", "");
            preferences.edit().putString("registration_id", id).commit();
        }
        return id;
    }
}
