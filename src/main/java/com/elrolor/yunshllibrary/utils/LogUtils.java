/*
 * Thin wrappers over android.util.Log. String.valueOf turns a null message into "null", so Log
 * never gets null. The one-argument w uses the YSDH tag.
 */
package com.elrolor.yunshllibrary.utils;

import android.util.Log;

/**
 * 日志
 */
public class LogUtils {

    private static final String TAG = "YSDH";

    public static void w(String tag, String msg) {
        Log.w(tag, String.valueOf(msg));
    }

    public static void w(String msg) {
        Log.w(TAG, String.valueOf(msg));
    }

    public static void d(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }
}
