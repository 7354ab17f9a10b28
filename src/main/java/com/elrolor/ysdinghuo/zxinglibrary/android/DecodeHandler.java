/*
 * Decodes one preview frame per DECODE message on the thread owning its looper. It answers the
 * result handler with DECODE_SUCCEEDED carrying the Result, or with DECODE_FAILED. One
 * MultiFormatReader is configured in the constructor and reused for every frame. A looper runs
 * messages one at a time, so two frames never use it at once.
 */
package com.elrolor.ysdinghuo.zxinglibrary.android;

import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.elrolor.ysdinghuo.zxinglibrary.bean.ZxingConfig;
import com.elrolor.ysdinghuo.zxinglibrary.camera.CameraManager;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.util.EnumMap;
import java.util.EnumSet;
import java.util.Map;
import java.util.Set;

/**
 * 解码线程上的 Handler：把一帧预览图转成竖向，按扫描框（或全屏）识别，结果发回 CaptureActivityHandler。
 */
final class DecodeHandler extends Handler {

    private final Handler resultHandler;
    private final CameraManager cameraManager;
    private final ZxingConfig config;
    private final MultiFormatReader reader = new MultiFormatReader();

    DecodeHandler(Looper looper, Handler resultHandler, CameraManager cameraManager, ZxingConfig config) {
        super(looper);
        this.resultHandler = resultHandler;
        this.cameraManager = cameraManager;
        this.config = config;
        // QR codes are always enabled; the common 1D formats are added only when decodeBarCode is
        // set.
        Set<BarcodeFormat> formats = EnumSet.of(BarcodeFormat.QR_CODE);
        if (config.isDecodeBarCode()) {
            formats.addAll(EnumSet.of(BarcodeFormat.EAN_13, BarcodeFormat.EAN_8, BarcodeFormat.UPC_A,
                    BarcodeFormat.UPC_E, BarcodeFormat.CODE_128, BarcodeFormat.CODE_39, BarcodeFormat.CODE_93,
                    BarcodeFormat.ITF, BarcodeFormat.CODABAR));
        }
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        hints.put(DecodeHintType.POSSIBLE_FORMATS, formats);
        hints.put(DecodeHintType.CHARACTER_SET, "UTF-8");
        reader.setHints(hints);
    }

    @Override
    public void handleMessage(Message message) {
        if (message.what == CaptureActivityHandler.DECODE) {
            // arg1 and arg2 are the camera frame's width and height, as CameraManager's callback
            // sends them.
            Result result = decode((byte[]) message.obj, message.arg1, message.arg2);
            if (result != null) {
                Message.obtain(resultHandler, CaptureActivityHandler.DECODE_SUCCEEDED, result).sendToTarget();
            } else {
                Message.obtain(resultHandler, CaptureActivityHandler.DECODE_FAILED).sendToTarget();
            }
        }
    }

    /** data 为相机横向出图（亮度在前），width/height 为其宽高 */
    private Result decode(byte[] data, int width, int height) {
        // Only the luminance plane (the first width*height bytes) is read, so a shorter or null
        // buffer counts as a failed frame.
        if (data == null || data.length < width * height) {
            return null;
        }
        // 顺时针转 90 度，与竖屏上看到的一致
        byte[] rotated = new byte[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                // Pixel (x, y) moves to row x, column height-1-y. For example, in a 4 x 2 frame,
                // (0, 0) lands at index 1, the top-right of the new 2 x 4 image.
                rotated[x * height + height - 1 - y] = data[y * width + x];
            }
        }
        int rotatedWidth = height;
        int rotatedHeight = width;
        // Full-screen mode and a missing preview size both fall back to the whole rotated frame.
        // intersect also trims a frame that sticks out of the image; it edits the fresh Rect
        // returned by CameraManager.
        Rect rect = config.isFullScreenScan() ? null : cameraManager.getFramingRectInPreview();
        if (rect == null || !rect.intersect(0, 0, rotatedWidth, rotatedHeight)) {
            rect = new Rect(0, 0, rotatedWidth, rotatedHeight);
        }
        // The final false means the image is not mirrored horizontally.
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(rotated, rotatedWidth, rotatedHeight,
                rect.left, rect.top, rect.width(), rect.height(), false);
        try {
            return reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
        } catch (ReaderException e) {
            return null;
        } finally {
            // Runs after success and failure alike, so the reused reader starts each frame fresh.
            reader.reset();
        }
    }
}
