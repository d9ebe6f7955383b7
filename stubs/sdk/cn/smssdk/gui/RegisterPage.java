/*
 * Stand-in for the phone-verification page (pageType 2) of the app's customised GUI module of
 * Mob's SMS-verification SDK, which no registry serves. No SMS is sent: a dialog takes the phone
 * number, the code and a new password, stores them as the prefs "zone", "phone", "checkcode" and
 * "passwordMd5" (the server checks the code), and calls back afterEvent(3, -1, {"country",
 * "phone"}). AccountActivity's callback then resets the password or binds the phone itself; for
 * any other caller (LoginActivity's "忘记密码？", whose callback does nothing) the page resets
 * the password through /user/reset-user-password and stores the prefs only once it is accepted.
 */
package cn.smssdk.gui;

import android.app.AlertDialog;
import android.content.Context;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.lanvotra.huodongji.Huodongji;
import com.lanvotra.huodongji.model.AccountModel;
import com.lanvotra.huodongji.util.MD5;
import com.lanvotra.huodongji.util.ToastUtil;
import com.loopj.android.http.JsonHttpResponseHandler;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

import cn.smssdk.EventHandler;

public class RegisterPage {

    /** 2: verify a phone number and set a new password. */
    public int pageType;

    private EventHandler callback;

    public void setRegisterCallback(EventHandler callback) {
        this.callback = callback;
    }

    public void show(final Context context) {
        final EditText phoneText = new EditText(context);
        phoneText.setHint("手机号");
        phoneText.setInputType(InputType.TYPE_CLASS_PHONE);
        final EditText codeText = new EditText(context);
        codeText.setHint("验证码");
        codeText.setInputType(InputType.TYPE_CLASS_NUMBER);
        final EditText passwordText = new EditText(context);
        passwordText.setHint("新密码");
        passwordText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(phoneText);
        layout.addView(codeText);
        layout.addView(passwordText);

        final AlertDialog dialog = new AlertDialog.Builder(context)
                .setTitle("验证手机号")
                .setView(layout)
                .setPositiveButton("确定", null)
                .setNegativeButton("取消", null)
                .show();
        // Set after show() so that a refused or failed reset leaves the dialog open.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String phone = phoneText.getText().toString().trim();
                String checkcode = codeText.getText().toString().trim();
                String password = passwordText.getText().toString().trim();
                if (TextUtils.isEmpty(phone)) {
                    ToastUtil.show(context, "请输入手机号");
                    return;
                }
                if (TextUtils.isEmpty(checkcode)) {
                    ToastUtil.show(context, "请输入验证码");
                    return;
                }
                if (TextUtils.isEmpty(password)) {
                    ToastUtil.show(context, "请输入新密码");
                    return;
                }
                final String passwordMd5 = MD5.getMD5(password);
                // By name: AccountActivity's own callback reads the stored values and calls the server.
                if (pageType != 2 || context.getClass().getName().equals("com.lanvotra.huodongji.activity.AccountActivity")) {
                    store(phone, checkcode, passwordMd5);
                    LoginPage.callBack(callback, phone);
                    dialog.dismiss();
                    return;
                }
                LoginPage.callBack(callback, phone);
                new AccountModel().resetPassword(86, phone, passwordMd5, 2, checkcode, new JsonHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                        try {
                            int status = response.getInt("status");
                            if (status == 200) {
                                store(phone, checkcode, passwordMd5);
                                dialog.dismiss();
                                ToastUtil.show(context, "密码修改成功，请使用新设的密码登录");
                            } else {
                                LoginPage.showFailure(context, response);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        });
    }

    /** The verified phone, its code and the new password, as the prefs that the app reads. */
    private static void store(String phone, String checkcode, String passwordMd5) {
        Huodongji.editor.putInt("zone", 86);
        Huodongji.editor.putString("phone", phone);
        Huodongji.editor.putString("checkcode", checkcode);
        Huodongji.editor.putString("passwordMd5", passwordMd5);
        Huodongji.editor.commit();
    }
}
