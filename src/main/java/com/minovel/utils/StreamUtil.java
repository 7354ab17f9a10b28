/*
 * File helpers for the recognition engine: copying a named asset into the cache directory and
 * building timestamped photo file names.
 */
package com.minovel.utils;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 识别内核用到的文件
 */
public class StreamUtil {

    /**
     * 把 assets 里名为 assetName 的文件复制到缓存目录（识别内核在那里读它）；assets 里没有就什么也不做
     */
    public static void initLicenseFile(Context context, String assetName) {
        File target = new File(context.getCacheDir(), assetName);
        // Resources open in order, so the target file is created only after the asset opens; a
        // missing asset leaves any earlier copy untouched.
        try (InputStream in = context.getAssets().open(assetName);
             OutputStream out = new FileOutputStream(target)) {
            // Copied in 8 KB chunks until read returns -1 at the end of the stream.
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
        } catch (IOException e) {
            // 没有这个 asset
        }
    }

    /**
     * 拍照文件名：前缀加时间
     */
    public static String pictureName(String prefix) {
        // Prefix "scan" gives scan_ followed by the yyyyMMdd_HHmmss time and .jpg; two calls
        // within the same second give the same name.
        return prefix + "_" + new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.CHINA).format(new Date()) + ".jpg";
    }
}
