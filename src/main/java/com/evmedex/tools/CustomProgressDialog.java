/*
 * Keeps one shared ProgressDialog in static fields: showprogress reuses it when the same context
 * is already showing it, and otherwise dismisses it and opens a new one; dismissprogress clears
 * both fields.
 */
package com.evmedex.tools;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * 网络请求时的进度框，同一时刻只保留一个。
 */
public class CustomProgressDialog {
    private static ProgressDialog dialog;
    private static Context owner;

    public static void showprogress(Context context, String message, boolean cancelable) {
        // owner is compared by reference, so only the same Context instance reuses the dialog.
        if (dialog != null && owner == context && dialog.isShowing()) {
            dialog.setMessage(message);
            return;
        }
        dismissprogress();
        dialog = new ProgressDialog(context);
        owner = context;
        dialog.setMessage(message);
        dialog.setCancelable(cancelable);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    public static void dismissprogress() {
        if (dialog == null) {
            return;
        }
        try {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        dialog = null;
        owner = null;
    }
}
