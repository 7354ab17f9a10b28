/*
 * Three-way request outcome; ElroLorAction routes thrown errors to onException.
 */
package com.elrolor.hdbaselibrary.common.callback;

/**
 * 请求回调：成功、服务器返回失败、网络或其他异常
 */
public interface YRequestCallback<T> {

    void onSuccess(T entity);

    void onFailed(int code, String msg);

    void onException(Throwable e);
}
