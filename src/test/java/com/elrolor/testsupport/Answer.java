/*
 * Test callback that keeps whatever a service call reported: the success flag and data, the
 * failure code and message, or the exception.
 */
package com.elrolor.testsupport;

import com.elrolor.hdbaselibrary.common.callback.YRequestCallback;

/** Records what a service call answered. */
public class Answer<T> implements YRequestCallback<T> {

    public boolean succeeded;
    public T data;
    /**
     * Boxed, so it stays null until onFailed runs.
     */
    public Integer failCode;
    public String failMessage;
    public Throwable error;

    @Override
    public void onSuccess(T entity) {
        succeeded = true;
        data = entity;
    }

    @Override
    public void onFailed(int code, String msg) {
        failCode = code;
        failMessage = msg;
    }

    @Override
    public void onException(Throwable e) {
        error = e;
    }
}
