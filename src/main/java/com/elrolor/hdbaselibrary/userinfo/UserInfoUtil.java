/*
 * Keeps the signed-in user between launches. saveUserInfo writes the bean as Gson JSON through
 * ShareDataManager and passes its tokens to ToKenUtil. deleteUserInfo removes the JSON and both
 * tokens, and getCompanyId parses the stored JSON again on every call.
 */
package com.elrolor.hdbaselibrary.userinfo;

import android.content.Context;

import com.google.gson.Gson;
import com.elrolor.hdbaselibrary.YSContext;
import com.elrolor.hdbaselibrary.retrofit.ToKenUtil;
import com.elrolor.hdbaselibrary.userinfo.bean.UserInfoBean;
import com.elrolor.yunshllibrary.storage.ShareDataManager;

/**
 * 本地保存登录的用户：JSON 存在 "user_info" 下，同时保存它的 token
 */
public class UserInfoUtil {

    private static final String KEY_USER_INFO = "user_info";

    public static void saveUserInfo(UserInfoBean bean) {
        if (bean == null) return;
        ShareDataManager.getInstance().save(getContext(), KEY_USER_INFO, new Gson().toJson(bean));
        // Each token is saved only when present, so a bean without a refresh token leaves any
        // refresh token stored earlier in place.
        if (bean.getToken_() != null) {
            ToKenUtil.saveToken(bean.getToken_());
        }
        if (bean.getRefresh_token_() != null) {
            ToKenUtil.saveRefreshToken(bean.getRefresh_token_());
        }
    }

    public static void deleteUserInfo() {
        ShareDataManager.getInstance().delete(getContext(), KEY_USER_INFO);
        ToKenUtil.deleteToken();
        ToKenUtil.deleteRefreshToken();
    }

    public static long getCompanyId() {
        String json = ShareDataManager.getInstance().getPara(KEY_USER_INFO);
        // With no stored user, or with JSON that parses to null, the company id is 0.
        if (json == null) return 0;
        UserInfoBean bean = new Gson().fromJson(json, UserInfoBean.class);
        return bean == null ? 0 : bean.getCompany_id_();
    }

    private static Context getContext() {
        try {
            return YSContext.getLibrary().getContext();
        } catch (IllegalAccessException e) {
            return null;
        }
    }
}
