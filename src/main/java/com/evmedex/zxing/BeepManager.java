/*
 * Gives scan-success feedback with sound and vibration. Each call reads both preferences again, so
 * a changed setting applies on the next scan. The MediaPlayer is created lazily on the first beep
 * and reused until close releases it. Both methods synchronize on the instance, so close cannot
 * release the player while it is being started.
 */
package com.evmedex.zxing;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Vibrator;
import android.preference.PreferenceManager;

import com.evmedex.evydress.R;

/**
 * 扫描成功时播放提示音（R.raw.ok）并振动，按设置 preferences_play_beep / preferences_vibrate（默认都开）。
 */
final class BeepManager {

    static final String KEY_PLAY_BEEP = "preferences_play_beep";
    static final String KEY_VIBRATE = "preferences_vibrate";
    private static final long VIBRATE_DURATION = 200L;

    private final Activity activity;
    private MediaPlayer mediaPlayer;

    BeepManager(Activity activity) {
        this.activity = activity;
    }

    synchronized void playBeepSoundAndVibrate() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        AudioManager audioManager = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        // 静音/振动模式下不响
        if (prefs.getBoolean(KEY_PLAY_BEEP, true) && audioManager.getRingerMode() == AudioManager.RINGER_MODE_NORMAL) {
            if (mediaPlayer == null) {
                // MediaPlayer.create returns null when the sound cannot be prepared; in that case
                // the sound is skipped but vibration still happens.
                mediaPlayer = MediaPlayer.create(activity, R.raw.ok);
            }
            if (mediaPlayer != null) {
                // Rewinds the player so a repeated beep always starts from the beginning.
                mediaPlayer.seekTo(0);
                mediaPlayer.start();
            }
        }
        if (prefs.getBoolean(KEY_VIBRATE, true)) {
            Vibrator vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
            if (vibrator != null) {
                // Vibrates for 200 ms; this call requires the VIBRATE permission.
                vibrator.vibrate(VIBRATE_DURATION);
            }
        }
    }

    synchronized void close() {
        if (mediaPlayer != null) {
            // Once the player is released, the next beep creates a new one.
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }
}
