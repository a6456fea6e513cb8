/*
 * Closes the given activity whether one of a dialog's buttons is pressed or the dialog is
 * cancelled, so one instance can serve as both listeners of a dialog.
 */
package com.evmedex.zxing;

import android.app.Activity;
import android.content.DialogInterface;

/**
 * 对话框确定或取消时关闭扫描界面。
 */
public final class FinishListener implements DialogInterface.OnClickListener, DialogInterface.OnCancelListener {

    private final Activity activityToFinish;

    public FinishListener(Activity activityToFinish) {
        this.activityToFinish = activityToFinish;
    }

    @Override
    public void onCancel(DialogInterface dialogInterface) {
        activityToFinish.finish();
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        activityToFinish.finish();
    }
}
