package com.minovel.vehicle.utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Names and saves captured pictures under the SDK's image folder.
 */
public class StreamUtil {

    /**
     * Writes the JPEG bytes to dir + pictureName(prefix) and returns that path, or "" when the
     * file cannot be written.
     */
    public String saveBitmapFile(byte[] jpeg, String dir, String prefix) {
        String path = dir + pictureName(prefix);
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(new File(path));
            out.write(jpeg);
            return path;
        } catch (IOException e) {
            e.printStackTrace();
            return "";
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public static String pictureName(String prefix) {
        return prefix + "_" + new SimpleDateFormat("yyyyMMdd_HHmmss_SSS", Locale.US).format(new Date()) + ".jpg";
    }
}
