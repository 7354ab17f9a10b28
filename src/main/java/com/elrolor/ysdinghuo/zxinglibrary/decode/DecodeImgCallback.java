/*
 * Receives DecodeImgThread's outcome; exactly one method is called per run, on that thread.
 */
package com.elrolor.ysdinghuo.zxinglibrary.decode;

import com.google.zxing.Result;

/**
 * 图片解码的结果
 */
public interface DecodeImgCallback {

    void onImageDecodeSuccess(Result result);

    void onImageDecodeFailed();
}
