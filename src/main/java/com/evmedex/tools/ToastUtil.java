/*
 * Keeps one shared Toast. The first call creates it, later calls only change its text and
 * duration, and reset drops it so the next call builds a new one, for example with another
 * Context.
 */
package com.evmedex.tools;

import android.content.Context;
import android.widget.Toast;

/**
 * 只保留一个 Toast，新提示替换旧提示的文字而不排队。
 */
public class ToastUtil {
    /**
     * Static, so the Context given on the first call stays referenced until reset.
     */
    private static Toast toast;

    public static Toast makeText(Context context, String text, int duration) {
        if (toast == null) {
            toast = Toast.makeText(context, text, duration);
        } else {
            toast.setText(text);
            toast.setDuration(duration);
        }
        return toast;
    }

    public static void reset() {
        toast = null;
    }
}
