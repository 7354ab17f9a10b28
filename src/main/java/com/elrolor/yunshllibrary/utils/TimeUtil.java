/*
 * Formats epoch milliseconds in the device's default time zone with a new SimpleDateFormat on each
 * call, so callers on different threads never share a formatter.
 */
package com.elrolor.yunshllibrary.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 时间工具
 */
public class TimeUtil {

    /**
     * 毫秒时间按格式写成文字，如 format(t, "yyyy-MM-dd")
     */
    public static String format(long millis, String pattern) {
        return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date(millis));
    }
}
