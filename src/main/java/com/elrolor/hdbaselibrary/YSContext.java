/*
 * Holds the application Context for the library as a process-wide singleton: init must run before
 * getLibrary, which throws IllegalAccessException until then.
 */
package com.elrolor.hdbaselibrary;

import android.content.Context;

/**
 * 基础库的 Context，由 YSContext.init 设置；未设置时 getLibrary 抛出 IllegalAccessException
 */
public class YSContext {

    private static YSContext library;

    private final Context context;

    private YSContext(Context context) {
        this.context = context;
    }

    public static void init(Context context) {
        // The application Context is stored so the singleton does not keep an Activity alive;
        // calling init again replaces the earlier instance.
        library = new YSContext(context.getApplicationContext());
    }

    public static YSContext getLibrary() throws IllegalAccessException {
        if (library == null) {
            throw new IllegalAccessException("YSContext is not initialised");
        }
        return library;
    }

    public Context getContext() {
        return context;
    }

    public interface OnCallBack {
        void onNoLogin();
    }
}
