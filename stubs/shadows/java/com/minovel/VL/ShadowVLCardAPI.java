package com.minovel.VL;

import android.content.Context;
import android.graphics.Bitmap;
import android.telephony.TelephonyManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.File;

/**
 * Stand-in for libAndroidVLCard, the licensed driving-licence recognition kernel behind
 * VLCardAPI's native methods, which no registry serves. A Robolectric shadow (named in
 * robolectric.properties) takes the place of the library load and of each native method.
 * No licence can pass here: init always refuses (21 when the licence file is missing, 24 when it
 * is there but cannot be verified); on the refused kernel detection and recognition return that
 * code and no result text.
 */
@Implements(VLCardAPI.class)
public class ShadowVLCardAPI {
    private int initCode = -10;

    @Implementation
    protected static void __staticInitializer__() {
    }

    @Implementation
    protected int VLKernalInit(String str, String path, String strName, int a, int b, TelephonyManager tm, Context context) {
        initCode = new File(path).exists() ? 24 : 21;
        return initCode;
    }

    @Implementation
    protected void VLKernalUnInit() {
    }

    @Implementation
    protected int VLRecognizePhoto(byte[] phoneBuf, int bufSize) {
        return initCode;
    }

    @Implementation
    protected int VLRecognizeBitmapImage(Bitmap bmp) {
        return initCode;
    }

    @Implementation
    protected int VLRecognizeImageFileW(String fName) {
        return initCode;
    }

    @Implementation
    protected int VLRecognizeDPImageFile(String dpfName) {
        return initCode;
    }

    @Implementation
    protected int VLRecognizeDPBitmapImage(Bitmap bmp) {
        return initCode;
    }

    @Implementation
    protected int VLRecognizeDPPhoto(byte[] dpPhoneBuf, int dpbufSize) {
        return initCode;
    }

    @Implementation
    protected String VLGetResult(int index) {
        return "";
    }

    @Implementation
    protected String VLGetDPResult(int index) {
        return "";
    }

    @Implementation
    protected String VLGetEndTime() {
        return "";
    }

    @Implementation
    protected int VLDetectLine(byte[] pic_data, int width, int height, int[] vertical, int[] horizontal) {
        return initCode;
    }

    @Implementation
    protected int VLDPDetectLine(byte[] pic_data, int width, int height, int[] vertical, int[] horizontal) {
        return initCode;
    }
}
