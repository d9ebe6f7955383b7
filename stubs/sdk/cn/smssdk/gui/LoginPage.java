/*
 * Stand-in for the phone-login page of the app's customised GUI module of Mob's SMS-verification
 * SDK, which no registry serves. No SMS is sent: a dialog takes the phone number and password,
 * logs in through the app's own server (/user/login-by-phone), stores the login, opens
 * MainActivity and calls back afterEvent(3, -1, {"country", "phone"}). "邮箱登录" opens the
 * e-mail login screen.
 */
package cn.smssdk.gui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.lanvotra.huodongji.Huodongji;
import com.lanvotra.huodongji.activity.MainActivity;
import com.lanvotra.huodongji.model.AccountModel;
import com.lanvotra.huodongji.util.MD5;
import com.lanvotra.huodongji.util.ToastUtil;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.umeng.message.UmengRegistrar;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;

import cn.smssdk.EventHandler;

public class LoginPage {

    /** 1 log in, 2 change account; both log in by phone. */
    public int pageType;

    private EventHandler callback;

    public void setRegisterCallback(EventHandler callback) {
        this.callback = callback;
    }

    public void show(final Context context) {
        final EditText phoneText = new EditText(context);
        phoneText.setHint("手机号");
        phoneText.setInputType(InputType.TYPE_CLASS_PHONE);
        final EditText passwordText = new EditText(context);
        passwordText.setHint("密码");
        passwordText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(phoneText);
        layout.addView(passwordText);

        final AlertDialog dialog = new AlertDialog.Builder(context)
                .setTitle("手机号登录")
                .setView(layout)
                .setPositiveButton("登录", null)
                .setNegativeButton("取消", null)
                .setNeutralButton("邮箱登录", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        Intent intent = new Intent();
                        intent.setClassName(context, "com.lanvotra.huodongji.activity.LoginPlusActivity");
                        context.startActivity(intent);
                    }
                })
                .show();
        // Set after show() so that a refused or failed login leaves the dialog open.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final String phone = phoneText.getText().toString().trim();
                String password = passwordText.getText().toString().trim();
                if (TextUtils.isEmpty(phone)) {
                    ToastUtil.show(context, "请输入手机号");
                    return;
                }
                if (TextUtils.isEmpty(password)) {
                    ToastUtil.show(context, "请输入密码");
                    return;
                }
                final String passwordMd5 = MD5.getMD5(password);
                new AccountModel().loginByPhone(86, phone, passwordMd5, 2, UmengRegistrar.getRegistrationId(context),
                        Huodongji.preferences.getString("longtitude", "100"),
                        Huodongji.preferences.getString("latitude", "20"),
                        new JsonHttpResponseHandler() {
                            @Override
                            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                                try {
                                    int status = response.getInt("status");
                                    if (status == 200) {
                                        JSONObject result = response.getJSONObject("result");
                                        Huodongji.editor.putInt("userId", Integer.parseInt(result.getString("userId")));
                                        Huodongji.editor.putString("passwordMd5", passwordMd5);
                                        Huodongji.editor.putInt("accountStatus", Integer.parseInt(result.getString("accountStatus")));
                                        Huodongji.editor.putInt("loginType", 1);
                                        Huodongji.editor.putInt("zone", 86);
                                        Huodongji.editor.putString("phone", phone);
                                        Huodongji.editor.commit();
                                        context.sendBroadcast(new Intent("app.yueqi.action.LOGIN_SUCCESS_BROADCAST_MSG"));
                                        dialog.dismiss();
                                        Intent intent = new Intent(context, MainActivity.class);
                                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                        context.startActivity(intent);
                                        callBack(callback, phone);
                                    } else {
                                        showFailure(context, response);
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        });
            }
        });
    }

    /** The server's refusal: 401 unknown phone, 402 wrong password, another code, or an unknown status. */
    static void showFailure(Context context, JSONObject response) throws JSONException {
        if (response.getInt("status") == 500) {
            int returnCode = response.getInt("returnCode");
            if (returnCode == 401) {
                ToastUtil.show(context, "用户不存在");
            } else if (returnCode == 402) {
                ToastUtil.show(context, "密码错误");
            } else {
                ToastUtil.show(context, "网络故障");
            }
        } else {
            ToastUtil.show(context, "未知错误");
        }
    }

    /** Tells the caller the phone is verified: result -1 with its country and phone. */
    static void callBack(EventHandler callback, String phone) {
        if (callback != null) {
            HashMap<String, Object> data = new HashMap<String, Object>();
            data.put("country", "86");
            data.put("phone", phone);
            callback.afterEvent(3, -1, data);
        }
    }
}
