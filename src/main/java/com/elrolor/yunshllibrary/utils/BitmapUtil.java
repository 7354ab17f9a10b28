package com.elrolor.yunshllibrary.utils;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Puts bitmaps into the system gallery.
 */
public class BitmapUtil {

    /**
     * Writes the bitmap as a JPEG into the public DCIM folder and adds it to the media store under
     * the title and description; returns the file's URI as a string, or null if it can't be written.
     */
    public static String insertImage(ContentResolver cr, Bitmap source, String title, String description) {
        File file = write(source);
        if (file == null) {
            return null;
        }
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DATA, file.getAbsolutePath());
        values.put(MediaStore.Images.Media.TITLE, title);
        values.put(MediaStore.Images.Media.DESCRIPTION, description);
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        try {
            cr.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        } catch (RuntimeException e) {
            // the file stays; the gallery finds it on its next scan
        }
        return Uri.fromFile(file).toString();
    }

    /**
     * As insertImage, but returns the file's path (what the share SDKs take) and has the gallery
     * scan it at once; null if it can't be written.
     */
    public static String insertImage1(ContentResolver cr, Bitmap source, String title, String description, Activity activity) {
        String uri = insertImage(cr, source, title, description);
        if (uri == null) {
            return null;
        }
        activity.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse(uri)));
        return Uri.parse(uri).getPath();
    }

    private static File write(Bitmap source) {
        if (source == null) {
            return null;
        }
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        if (!dir.exists() && !dir.mkdirs()) {
            return null;
        }
        File file = new File(dir, "IMG_" + System.currentTimeMillis() + ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            source.compress(Bitmap.CompressFormat.JPEG, 90, out);
            return file;
        } catch (IOException e) {
            return null;
        }
    }
}
