/*
 * Makes sure the named folder exists; mkdirs also builds any missing parents, and its false result
 * when the folder already exists is ignored.
 */
package com.elrolor.yunshllibrary.storage;

import android.content.Context;

import java.io.File;

/**
 * 应用的文件目录：外部存储下以 dirName 命名的文件夹（没有外部存储时用内部目录）
 */
public class StorageManager {

    public static void initFilePath(Context context, String dirName) {
        File base = context.getExternalFilesDir(null);
        if (base == null) {
            base = context.getFilesDir();
        }
        new File(base, dirName).mkdirs();
    }
}
