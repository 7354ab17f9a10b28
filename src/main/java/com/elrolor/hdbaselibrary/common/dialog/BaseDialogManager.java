/*
 * Singleton entry point that hands out a fresh YunBaseDialog.Builder on each call, so builder
 * settings never carry over between dialogs.
 */
package com.elrolor.hdbaselibrary.common.dialog;

import android.content.Context;

/**
 * 对话框入口
 */
public class BaseDialogManager {

    private static final BaseDialogManager instance = new BaseDialogManager();

    public static BaseDialogManager getInstance() {
        return instance;
    }

    public YunBaseDialog.Builder getBuilder(Context context) {
        return new YunBaseDialog.Builder(context);
    }
}
