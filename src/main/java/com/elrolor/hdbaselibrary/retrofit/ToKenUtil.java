/*
 * Reads and writes the access token and the refresh token under two fixed keys through
 * ShareDataManager. Reads need no Context, while writes and deletes take the application Context
 * from YSContext.
 */
package com.elrolor.hdbaselibrary.retrofit;

import android.content.Context;

import com.elrolor.hdbaselibrary.YSContext;
import com.elrolor.yunshllibrary.storage.ShareDataManager;

/**
 * 保存请求用的 token 和刷新用的 refresh token
 */
public class ToKenUtil {

    private static final String KEY_TOKEN = "ysdh_token";
    private static final String KEY_REFRESH_TOKEN = "ysdh_refresh_token";

    /**
     * Network's interceptor calls this on every request, so a newly saved token applies from the
     * next request.
     */
    public static String getToken() {
        return ShareDataManager.getInstance().getPara(KEY_TOKEN);
    }

    public static String getRefreshToken() {
        return ShareDataManager.getInstance().getPara(KEY_REFRESH_TOKEN);
    }

    public static void saveToken(String token) {
        ShareDataManager.getInstance().save(getContext(), KEY_TOKEN, token);
    }

    public static void saveRefreshToken(String refreshToken) {
        ShareDataManager.getInstance().save(getContext(), KEY_REFRESH_TOKEN, refreshToken);
    }

    public static void deleteToken() {
        ShareDataManager.getInstance().delete(getContext(), KEY_TOKEN);
    }

    public static void deleteRefreshToken() {
        ShareDataManager.getInstance().delete(getContext(), KEY_REFRESH_TOKEN);
    }

    /**
     * Returns null instead of throwing when YSContext.init has not run, and that null is passed on
     * to ShareDataManager.
     */
    private static Context getContext() {
        try {
            return YSContext.getLibrary().getContext();
        } catch (Exception e) {
            return null;
        }
    }
}
