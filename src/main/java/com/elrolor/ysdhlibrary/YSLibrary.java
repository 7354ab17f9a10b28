/*
 * Holds one Context for the library: init, called by YSSDK.init, keeps the application context,
 * and getContext returns null until then.
 */
package com.elrolor.ysdhlibrary;

import android.content.Context;

/**
 * 库的 Context，由 YSSDK.init 设置
 */
public class YSLibrary {

    private static final YSLibrary library = new YSLibrary();

    private Context context;

    public static YSLibrary getLibrary() {
        return library;
    }

    static void init(Context context) {
        library.context = context.getApplicationContext();
    }

    public Context getContext() {
        return context;
    }
}
