package com.minovel.vin;

import android.content.Context;

import java.io.File;

/**
 * Stand-in for com.minovel.vin.VINAPI, the licensed VIN recognition kernel (a native library with
 * its licence and nc_vin model files), which no registry serves. No licence can pass here: init
 * always refuses (21 when the licence file is missing from the cache dir, 24 when it is there but
 * cannot be verified), and recognition on the refused kernel returns that code and no text.
 */
public class VINAPI {
    private static VINAPI vinApi;
    private int initCode = -10;

    public static VINAPI getVinInstance() {
        synchronized (VINAPI.class) {
            if (vinApi == null) {
                vinApi = new VINAPI();
            }
        }
        return vinApi;
    }

    public int initVinKernal(Context context) {
        File licence = new File(context.getCacheDir(), "499FB9C1423C955FFA52.lic");
        initCode = licence.exists() ? 24 : 21;
        return initCode;
    }

    public void VinSetRecogParam(int param) {
    }

    public void VinSetROI(int[] borders, int width, int height) {
    }

    public int VinRecognizeNV21Android(byte[] nv21, int width, int height, char[] result, int resultLen, int[] lineWarp, int orientation) {
        return initCode;
    }

    public String VinGetResult() {
        return "";
    }
}
