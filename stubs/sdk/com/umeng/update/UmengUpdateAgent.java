/*
 * Stand-in for com.umeng.update.UmengUpdateAgent of the Umeng update SDK, which no registry
 * serves. forceUpdate asks the app's own server (ConfigModel.checkUpdate, platform 2 and the
 * app's version code) and reports to the listener: 0 an update exists, 1 up to date, 3 the check
 * failed. showUpdateDialog offers to open the update link.
 */
package com.umeng.update;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.lanvotra.huodongji.Huodongji;
import com.lanvotra.huodongji.model.ConfigModel;
import com.loopj.android.http.JsonHttpResponseHandler;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class UmengUpdateAgent {

    private static boolean updateAutoPopup = true;
    private static UmengUpdateListener updateListener;

    /** The check runs on any connection; the app passes false. */
    public static void setUpdateOnlyWifi(boolean updateOnlyWifi) {
    }

    public static void setUpdateAutoPopup(boolean autoPopup) {
        updateAutoPopup = autoPopup;
    }

    public static void setUpdateListener(UmengUpdateListener listener) {
        updateListener = listener;
    }

    public static void forceUpdate(final Context context) {
        new ConfigModel().checkUpdate(2, Huodongji.version, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                try {
                    if (response.getInt("status") != 200) {
                        report(context, 3, null);
                        return;
                    }
                    JSONObject result = response.getJSONObject("result");
                    if (!result.getBoolean("needUpdate")) {
                        report(context, 1, null);
                        return;
                    }
                    report(context, 0, new UpdateResponse(result.getString("updateUrl"), result.getString("description")));
                } catch (JSONException e) {
                    report(context, 3, null);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                report(context, 3, null);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                report(context, 3, null);
            }
        });
    }

    private static void report(Context context, int status, UpdateResponse response) {
        if (updateListener != null) {
            updateListener.onUpdateReturned(status, response);
        }
        // The stub folds every failure into 3: a non-200 status, a failed request or a malformed
        // answer. It never reports 2, which Umeng uses for "no Wi-Fi", because the Wi-Fi-only
        // setting is ignored here.
        if (status == 0 && updateAutoPopup) {
            showUpdateDialog(context, response);
        }
    }

    public static void showUpdateDialog(final Context context, final UpdateResponse response) {
        new AlertDialog.Builder(context)
                .setTitle("发现新版本")
                .setMessage(response.description)
                .setNegativeButton("以后再说", null)
                .setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The positive button hands the link to whatever app can view it, such as
                        // a browser. Umeng's own update dialog downloads the package itself
                        // instead.
                        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(response.updateUrl)));
                    }
                })
                .show();
    }
}
