/*
 * Generic server envelope; every status other than 1, including 0, counts as failure.
 */
package com.elrolor.hdbaselibrary.common.callback;

/**
 * 服务器返回的结果：status 1 为成功
 */
public class ElroLorResult<T> {

    public int status;

    public String message;

    public T data;

    public boolean isSuccess() {
        return status == 1;
    }
}
