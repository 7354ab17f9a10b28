/*
 * Reads the image bounds, picks a power-of-two sample factor, and decodes the downscaled bitmap.
 * It then gives its ARGB pixels to a new MultiFormatReader with TRY_HARDER and reports through the
 * callback. The callback runs on this background thread, so callers that touch views must post to
 * the UI thread themselves.
 */
package com.elrolor.ysdinghuo.zxinglibrary.decode;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.util.EnumMap;
import java.util.Map;

/**
 * 从图片文件中识别条码/二维码
 */
public class DecodeImgThread extends Thread {

    /** 图片较长的一边缩到不超过这个像素数再识别 */
    private static final int MAX_SIZE = 1024;

    private final String imgPath;
    private final DecodeImgCallback callback;

    public DecodeImgThread(String imgPath, DecodeImgCallback callback) {
        this.imgPath = imgPath;
        this.callback = callback;
    }

    @Override
    public void run() {
        Result result = null;
        // A null path goes straight to the failure callback.
        if (imgPath != null) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(imgPath, options);
            // Example: for 4000 x 3000, 4000 and 2000 both exceed 1024, so sample ends at 4 (1000
            // px). An unreadable file leaves outWidth at -1, the loop never runs, and the null
            // bitmap below leads to failure.
            int sample = 1;
            while (Math.max(options.outWidth, options.outHeight) / sample > MAX_SIZE) {
                sample *= 2;
            }
            options.inJustDecodeBounds = false;
            options.inSampleSize = sample;
            Bitmap bitmap = BitmapFactory.decodeFile(imgPath, options);
            if (bitmap != null) {
                int width = bitmap.getWidth();
                int height = bitmap.getHeight();
                int[] pixels = new int[width * height];
                bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
                Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
                // No format list is given, so the reader tries all its formats. TRY_HARDER spends
                // extra time, which suits a single still image.
                hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
                hints.put(DecodeHintType.CHARACTER_SET, "UTF-8");
                try {
                    result = new MultiFormatReader().decode(
                            new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(width, height, pixels))), hints);
                } catch (Exception e) {
                    result = null;
                }
            }
        }
        if (result != null) {
            callback.onImageDecodeSuccess(result);
        } else {
            callback.onImageDecodeFailed();
        }
    }
}
