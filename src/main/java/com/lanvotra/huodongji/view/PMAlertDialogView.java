package com.lanvotra.huodongji.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

/**
 * A confirm dialog: the left button is cancel, the right one confirm. A null left text gives one
 * button. A click runs the given listener; the callers close the dialog with cancelView().
 */
public class PMAlertDialogView {

    private static AlertDialog dialog;

    public static void show(Context context, String message, String title, String leftButtonText,
            String rightButtonText, final View.OnClickListener leftListener, final View.OnClickListener rightListener) {
        cancelView();
        AlertDialog.Builder builder = new AlertDialog.Builder(context).setTitle(title).setMessage(message);
        if (leftButtonText != null) {
            builder.setNegativeButton(leftButtonText, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface d, int which) {
                    click(d, which, leftListener);
                }
            });
        }
        builder.setPositiveButton(rightButtonText, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface d, int which) {
                click(d, which, rightListener);
            }
        });
        dialog = builder.show();
    }

    private static void click(DialogInterface d, int which, View.OnClickListener listener) {
        if (listener != null) {
            listener.onClick(((AlertDialog) d).getButton(which));
        } else {
            cancelView();
        }
    }

    public static void cancelView() {
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }
}
