/*
 * Finishes the activity after five minutes (300000 ms) with no call to onActivity. A single
 * runnable is posted on the main looper; each activity or resume cancels and reposts it, and pause
 * and shutdown cancel it.
 */
package com.evmedex.zxing;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

/**
 * 扫描界面无操作 5 分钟后自动关闭；每次解码（onActivity）或回到界面时重新计时。
 */
final class InactivityTimer {

    private static final long INACTIVITY_DELAY_MS = 5 * 60 * 1000L;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable finishTask;

    InactivityTimer(final Activity activity) {
        finishTask = new Runnable() {
            @Override
            public void run() {
                activity.finish();
            }
        };
    }

    void onActivity() {
        // Removing first keeps at most one finish pending, however often this is called.
        handler.removeCallbacks(finishTask);
        handler.postDelayed(finishTask, INACTIVITY_DELAY_MS);
    }

    void onResume() {
        onActivity();
    }

    void onPause() {
        handler.removeCallbacks(finishTask);
    }

    void shutdown() {
        handler.removeCallbacks(finishTask);
    }
}
