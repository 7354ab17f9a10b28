/*
 * Checks for a newer app. checkAppVersion asks the main API for the release with platform
 * "android". haveNew compares a version string with the installed versionName, read through the
 * context given to the constructor. openLinkBySystem hands a URL to whichever app handles
 * ACTION_VIEW.
 */
package com.elrolor.ysdhlibrary.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.elrolor.hdbaselibrary.common.appinfo.AppInfoBean;
import com.elrolor.hdbaselibrary.common.callback.ElroLorAction;
import com.elrolor.hdbaselibrary.common.callback.ElroLorResult;
import com.elrolor.hdbaselibrary.common.callback.YRequestCallback;
import com.elrolor.hdbaselibrary.retrofit.Network;
import com.elrolor.yunshllibrary.utils.TextUtil;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * 应用配置：检查新版本，用系统打开下载链接
 */
public class ConfigManager {

    private Context context;

    public ConfigManager(Context context) {
        this.context = context;
    }

    /**
     * The request runs on the io scheduler and the callback on the main thread. A result marked as
     * failed goes to onFailed with its status and message, and Observable errors go to the
     * ElroLorAction. A null callback is allowed.
     */
    public void checkAppVersion(final YRequestCallback<AppInfoBean> callback) {
        Network.getApi(IYSDingHuoApi.class)
                .checkAppVersion("android")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<ElroLorResult<AppInfoBean>>() {
                    @Override
                    public void call(ElroLorResult<AppInfoBean> result) {
                        if (result.isSuccess()) {
                            if (callback != null) {
                                callback.onSuccess(result.data);
                            }
                        } else {
                            if (callback != null) {
                                callback.onFailed(result.status, result.message);
                            }
                        }
                    }
                }, new ElroLorAction(callback));
    }

    /**
     * 服务器的版本号是否比安装的新，逐段按数字比较，如 3.10.0 比 3.4.5 新
     */
    public boolean haveNew(String version) {
        if (TextUtil.isEmpty(version)) {
            return false;
        }
        String current;
        try {
            // Any failure while reading the installed version counts as no update rather than
            // throwing.
            current = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception e) {
            return false;
        }
        if (TextUtil.isEmpty(current)) {
            return false;
        }
        String[] news = version.trim().split("\\.");
        String[] olds = current.trim().split("\\.");
        // Example: "3.10.0" against "3.4.5" is equal at 3, then 10 > 4, so the result is true. A
        // missing segment counts as 0, so "2.1" against "2.1.0" gives false.
        for (int i = 0; i < Math.max(news.length, olds.length); i++) {
            int n = i < news.length ? toInt(news[i]) : 0;
            int o = i < olds.length ? toInt(olds[i]) : 0;
            if (n != o) {
                return n > o;
            }
        }
        return false;
    }

    private int toInt(String part) {
        try {
            // Non-digits are dropped first, so "5-beta" reads as 5; a part with no digits, or one
            // too large for int, reads as 0.
            return Integer.parseInt(part.replaceAll("[^0-9]", ""));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public void openLinkBySystem(String url, Context context) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // Starting an activity from a non-Activity context needs FLAG_ACTIVITY_NEW_TASK, or
        // startActivity throws.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
