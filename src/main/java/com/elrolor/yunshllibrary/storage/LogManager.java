/*
 * Writes warnings to logcat and, once init has set the file, also appends them with a timestamp to
 * log.txt in the cache directory. Before init, messages go to logcat only.
 */
package com.elrolor.yunshllibrary.storage;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 日志：写到 logcat，并追加到缓存目录下的 log.txt
 */
public class LogManager {

    private static final LogManager instance = new LogManager();

    private File logFile;

    public static void init(Context context) {
        instance.logFile = new File(context.getCacheDir(), "log.txt");
    }

    public static LogManager getInstance() {
        return instance;
    }

    public void w(String tag, String msg) {
        Log.w(tag, msg);
        if (logFile == null) return;
        String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date());
        // Opened in append mode and closed after each line, so each message is flushed to the file
        // as it is written.
        try (FileWriter writer = new FileWriter(logFile, true)) {
            writer.write(time + " " + tag + ": " + msg + "\n");
        } catch (IOException e) {
            // A failed write is reported to logcat only and never reaches the caller.
            Log.w("LogManager", e);
        }
    }
}
