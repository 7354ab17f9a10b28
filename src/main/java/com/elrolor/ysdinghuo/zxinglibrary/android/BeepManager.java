/*
 * Plays the feedback for a scan result: a short tone on the music stream and a vibration. The beep
 * setting only takes effect through updatePrefs, which rebuilds the shared ToneGenerator. The
 * vibrate flag is read on every playBeepSoundAndVibrate call. close releases the generator, and
 * all three methods share it under the object lock.
 */
package com.elrolor.ysdinghuo.zxinglibrary.android;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.Vibrator;

/**
 * 扫到结果时提示音和震动
 */
final class BeepManager {

    private static final int BEEP_MS = 150;
    private static final long VIBRATE_MS = 200L;

    private final Activity activity;
    private ToneGenerator toneGenerator;
    private boolean playBeep;
    private boolean vibrate;

    BeepManager(Activity activity) {
        this.activity = activity;
    }

    void setPlayBeep(boolean playBeep) {
        this.playBeep = playBeep;
    }

    void setVibrate(boolean vibrate) {
        this.vibrate = vibrate;
    }

    /** 按设置准备提示音；静音或震动模式下不响 */
    synchronized void updatePrefs() {
        // Releasing any earlier generator first means repeated calls never leave a second one
        // allocated. If the ringer check fails, the field stays null.
        close();
        if (playBeep) {
            AudioManager audioManager = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
            if (audioManager != null && audioManager.getRingerMode() == AudioManager.RINGER_MODE_NORMAL) {
                // The generator is created at half of the maximum volume.
                toneGenerator = new ToneGenerator(AudioManager.STREAM_MUSIC, ToneGenerator.MAX_VOLUME / 2);
            }
        }
    }

    synchronized void playBeepSoundAndVibrate() {
        // A null generator (beep off, quiet ringer, or after close) simply skips the tone.
        if (toneGenerator != null) {
            toneGenerator.startTone(ToneGenerator.TONE_PROP_BEEP, BEEP_MS);
        }
        if (vibrate) {
            Vibrator vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
            if (vibrator != null) {
                vibrator.vibrate(VIBRATE_MS);
            }
        }
    }

    synchronized void close() {
        if (toneGenerator != null) {
            toneGenerator.release();
            toneGenerator = null;
        }
    }
}
