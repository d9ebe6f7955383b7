/*
 * Builds and shows a modal progress dialog in code: no title bar, and a centred vertical layout
 * with a spinner above the message. The cancelable flag and the cancel listener are applied before
 * the dialog is shown.
 */
package com.lanvotra.huodongji;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * A small modal dialog with a spinner and a message, shown while a request runs.
 */
public class ProgressHUD extends Dialog {

    public ProgressHUD(Context context) {
        super(context);
    }

    public static ProgressHUD show(Context context, String message, boolean indeterminate, boolean cancelable,
            DialogInterface.OnCancelListener cancelListener) {
        ProgressHUD dialog = new ProgressHUD(context);
        // Window features must be requested before setContentView, or Android throws.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        // The padding is in raw pixels.
        layout.setPadding(40, 40, 40, 40);
        ProgressBar progressBar = new ProgressBar(context);
        progressBar.setIndeterminate(indeterminate);
        layout.addView(progressBar);
        TextView messageView = new TextView(context);
        messageView.setText(message);
        layout.addView(messageView);
        dialog.setContentView(layout);
        dialog.setCancelable(cancelable);
        // Runs when the dialog is cancelled, for example by the back key, which only works when
        // cancelable is true.
        dialog.setOnCancelListener(cancelListener);
        dialog.show();
        return dialog;
    }
}
