package com.lanvotra.huodongji.util;

import android.util.Base64;

import org.json.JSONException;
import org.json.JSONObject;

public class UpYunUtils {

    /** The UpYun form-upload policy: Base64 of {"bucket","expiration","save-key"}. */
    public static String makePolicy(String saveKey, long expiration, String bucket) throws UpYunException {
        try {
            JSONObject policy = new JSONObject();
            policy.put("bucket", bucket);
            policy.put("expiration", expiration);
            policy.put("save-key", saveKey);
            return Base64.encodeToString(policy.toString().getBytes("UTF-8"), Base64.NO_WRAP);
        } catch (JSONException e) {
            throw new UpYunException(e.toString());
        } catch (java.io.UnsupportedEncodingException e) {
            throw new UpYunException(e.toString());
        }
    }
}
