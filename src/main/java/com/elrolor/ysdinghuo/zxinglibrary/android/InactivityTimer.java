/*
 * Schedules activity.finish five minutes after the latest onActivity or onResume call, on the main
 * looper. Each call removes the pending task before reposting it, so at most one finish is queued.
 * onPause and shutdown only cancel it.
 */
package com.elrolor.ysdinghuo.zxinglibrary.android;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

/**
 * 扫码界面一段时间没有扫到东西就关闭，免得相机一直开着
 */
final class InactivityTimer {

    private static final long INACTIVITY_DELAY_MS = 5 * 60 * 1000L;

    private final Activity activity;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable finishTask = new Runnable() {
        @Override
        public void run() {
            activity.finish();
        }
    };

    InactivityTimer(Activity activity) {
        this.activity = activity;
    }

    /** 有扫描结果时重新计时 */
    void onActivity() {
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
