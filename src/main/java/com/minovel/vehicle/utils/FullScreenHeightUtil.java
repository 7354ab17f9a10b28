/*
 * Reports the full display height in pixels and whether the system resources ask for a navigation
 * bar.
 */
package com.minovel.vehicle.utils;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;

public class FullScreenHeightUtil {

    /**
     * The whole display height in pixels, navigation bar included.
     */
    public static int getHeightDpi(Activity activity) {
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getRealMetrics(metrics);
        return metrics.heightPixels;
    }

    public static boolean checkDeviceHasNavigationBar(Context context) {
        Resources resources = context.getResources();
        // If the framework lacks that resource, the id is 0 and the answer is false without
        // reading it.
        int id = resources.getIdentifier("config_showNavigationBar", "bool", "android");
        return id > 0 && resources.getBoolean(id);
    }
}
