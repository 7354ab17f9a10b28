/*
 * Holds a weak reference to the current web activity for code that needs one, and turns base64
 * image text from the page into a Bitmap.
 */
package com.elrolor.ysdinghuo.webapp;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import java.lang.ref.WeakReference;

/**
 * 网页用到的文件：在前面的网页界面（由它打开文件），网页传来的 base64 图片
 */
public class FileUtil {

    /**
     * Weak, so an activity held here can still be garbage collected after it is destroyed;
     * getActivity then returns null.
     */
    private static WeakReference<Activity> activity = new WeakReference<>(null);

    public static Activity getActivity() {
        return activity.get();
    }

    public static void setActivity(Activity current) {
        activity = new WeakReference<>(current);
    }

    /**
     * 网页给的图片（base64，可带 "data:image/...;base64," 头）；不是图片时返回 null
     */
    public static Bitmap base64ToBitmap(String base64) {
        if (base64 == null) {
            return null;
        }
        try {
            // Everything after the first comma is decoded; with no comma, indexOf gives -1, so +1
            // starts at 0 and the whole string is decoded.
            byte[] bytes = Base64.decode(base64.substring(base64.indexOf(',') + 1), Base64.DEFAULT);
            // This call returns null itself when the bytes are not an image format it can read.
            return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }
}
