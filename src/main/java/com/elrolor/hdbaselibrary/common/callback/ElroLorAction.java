/*
 * Error handler for RxJava subscriptions: an UnauthorizedException first tells every registered
 * ShouldProcessListener that the login is gone, and then every throwable, that one included, goes
 * to the callback's onException when a callback was given.
 */
package com.elrolor.hdbaselibrary.common.callback;

import com.elrolor.hdbaselibrary.exception.UnauthorizedException;
import com.elrolor.ysdhlibrary.YSSDK;

import java.util.ArrayList;
import java.util.List;

import rx.functions.Action1;

/**
 * 请求出错时的处理：登录失效通知所有 ShouldProcessListener，错误交给回调的 onException
 */
public class ElroLorAction implements Action1<Throwable> {

    /**
     * unlogin 的类型：服务器拒绝了当前的登录（过期或已退出）
     */
    public static final int UNLOGIN_UNAUTHORIZED = 1;

    private YRequestCallback callback;

    public ElroLorAction(YRequestCallback callback) {
        this.callback = callback;
    }

    @Override
    public void call(Throwable throwable) {
        if (throwable instanceof UnauthorizedException) {
            // Iterates over a copy, so a listener that registers or unregisters during unlogin
            // does not change the list being looped over.
            List<ShouldProcessListener> listeners = new ArrayList<>(YSSDK.getShouldProcessListeners());
            for (ShouldProcessListener listener : listeners) {
                listener.unlogin(UNLOGIN_UNAUTHORIZED);
            }
        }
        if (callback != null) {
            callback.onException(throwable);
        }
    }
}
