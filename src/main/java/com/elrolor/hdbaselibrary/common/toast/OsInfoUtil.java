/*
 * Detects vendor systems: one check is a case-insensitive substring match on Build.MANUFACTURER,
 * and the other looks for a non-empty vendor version property.
 */
package com.elrolor.hdbaselibrary.common.toast;

import android.os.Build;
import android.text.TextUtils;

import java.lang.reflect.Method;

/**
 * 系统定制版本的判断
 */
public class OsInfoUtil {

    public static boolean checkIsMeizuRom() {
        return Build.MANUFACTURER != null && Build.MANUFACTURER.toLowerCase().contains("meizu");
    }

    public static boolean isMIUI() {
        return !TextUtils.isEmpty(getSystemProperty("ro.miui.ui.version.name"));
    }

    private static String getSystemProperty(String key) {
        try {
            // android.os.SystemProperties is hidden API and is reached by reflection; any failure
            // makes the property count as absent.
            Class<?> properties = Class.forName("android.os.SystemProperties");
            Method get = properties.getMethod("get", String.class);
            return (String) get.invoke(null, key);
        } catch (Exception e) {
            return null;
        }
    }
}
