/*
 * Builds an ACTION_VIEW intent for a file or web address, typed with the MIME type that
 * MimeTypeMap gives for its extension.
 */
package com.elrolor.ysdinghuo.webapp;

import android.content.Intent;
import android.net.Uri;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.util.Locale;

/**
 * 打开文件：按文件的扩展名给出交给别的应用查看它的 Intent
 */
public class OpenFileUtil {

    /**
     * 网址或本地路径；扩展名认不出的返回 null
     */
    public static Intent openFile(String path) {
        if (path == null) {
            return null;
        }
        // Strings containing a scheme separator are parsed as given; anything else is treated as a
        // local path and wrapped as a file URI.
        Uri uri = path.contains("://") ? Uri.parse(path) : Uri.fromFile(new File(path));
        String name = uri.getLastPathSegment() == null ? "" : uri.getLastPathSegment();
        // Only the part after the last dot counts, lowercased so "Report.PDF" looks up "pdf"; a
        // name without a dot looks up an empty string.
        String extension = name.contains(".") ? name.substring(name.lastIndexOf('.') + 1).toLowerCase(Locale.ROOT) : "";
        String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        if (type == null) {
            return null;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // Lets the app that handles the intent read the URI.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.setDataAndType(uri, type);
        return intent;
    }
}
