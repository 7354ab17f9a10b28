/*
 * Reads versionName from the PackageManager entry of the calling app's own package, and returns an
 * empty string if that lookup throws NameNotFoundException.
 */
package com.elrolor.yunshllibrary.utils;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * 设备与安装信息
 */
public class DevicesUtil {

    /**
     * 本应用的版本名，取不到时返回空串
     */
    public static String getVersion(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
