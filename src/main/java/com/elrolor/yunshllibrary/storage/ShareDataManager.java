/*
 * Stores strings and longs in one private preferences file. Writers pass a Context, and the first
 * non-null one seeds the stored application Context. Readers pass none and rely on the stored one,
 * so a read before any init or save finds nothing and returns null or 0.
 */
package com.elrolor.yunshllibrary.storage;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 本地键值存储（SharedPreferences）。记下应用的 Context，读取时不用再传 Context
 */
public class ShareDataManager {

    private static final String NAME = "ysdh_share_data";

    private static final ShareDataManager instance = new ShareDataManager();

    private Context context;

    public static ShareDataManager getInstance() {
        return instance;
    }

    public void init(Context context) {
        // The application context is kept instead of the caller's, so the singleton does not hold
        // on to an activity.
        this.context = context.getApplicationContext();
    }

    private SharedPreferences preferences(Context context) {
        // The first non-null context passed in initialises the manager lazily.
        if (context != null && this.context == null) {
            init(context);
        }
        // A context passed in wins over the stored one; with neither, null comes back and the
        // caller's write or read is skipped.
        Context c = context != null ? context : this.context;
        return c == null ? null : c.getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    public void save(Context context, String key, String value) {
        SharedPreferences preferences = preferences(context);
        if (preferences != null) {
            preferences.edit().putString(key, value).apply();
        }
    }

    public void save(Context context, String key, long value) {
        SharedPreferences preferences = preferences(context);
        if (preferences != null) {
            preferences.edit().putLong(key, value).apply();
        }
    }

    public void delete(Context context, String key) {
        SharedPreferences preferences = preferences(context);
        if (preferences != null) {
            preferences.edit().remove(key).apply();
        }
    }

    /**
     * 没有保存过返回 null；保存的不是字符串时返回它的文字
     */
    public String getPara(String key) {
        SharedPreferences preferences = preferences(null);
        if (preferences == null) return null;
        // Read through getAll so that a value stored as any type can be turned into text; for
        // example, a stored long 42 gives "42".
        Object value = preferences.getAll().get(key);
        return value == null ? null : String.valueOf(value);
    }

    /**
     * 没有保存过返回 0
     */
    public long getParaLong(String key) {
        SharedPreferences preferences = preferences(null);
        if (preferences == null) return 0;
        Object value = preferences.getAll().get(key);
        // Stored numbers convert directly, while text is parsed: "15" gives 15 and "abc" gives 0.
        if (value instanceof Number) return ((Number) value).longValue();
        try {
            return value == null ? 0 : Long.parseLong(String.valueOf(value));
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
