/*
 * Owns one Camera and hands out preview frames one at a time. requestPreviewFrame stores the
 * target handler and message code and arms a one-shot callback; the callback clears the handler
 * before sending, so each request yields at most one frame. Calls need the order openDriver,
 * startPreview, then requestPreviewFrame, and stopPreview and closeDriver drop any pending
 * request. Scan rectangles are computed in screen pixels and scaled into the rotated frame for
 * decoding, while handleFocus maps touches into the camera's area coordinates.
 */
package com.elrolor.ysdinghuo.zxinglibrary.camera;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.SurfaceHolder;

import com.elrolor.ysdinghuo.zxinglibrary.bean.ZxingConfig;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 管理相机：打开、预览、取一帧、对焦，以及扫描框的位置。
 * 界面竖屏，相机横向出图，预览旋转 90 度显示；扫描框和触摸点都按屏幕坐标给出。
 */
public class CameraManager {

    private static final String TAG = CameraManager.class.getSimpleName();
    /** 对焦区域的半径（相机坐标 -1000..1000） */
    private static final int FOCUS_AREA_RADIUS = 100;

    private final Context context;
    private final ZxingConfig config;
    /**
     * Captured once at construction; used to size the scan rects and to scale them into the
     * preview.
     */
    private final Point screenResolution;
    private Camera camera;
    /**
     * Null until openDriver runs. Without it, the frame callback sends nothing and
     * getFramingRectInPreview returns null.
     */
    private Point previewResolution;
    private boolean previewing;
    /**
     * Set by requestPreviewFrame and cleared on delivery, stop or close; null means no frame is
     * wanted.
     */
    private Handler previewHandler;
    private int previewMessage;

    private final Camera.PreviewCallback previewCallback = new Camera.PreviewCallback() {
        @Override
        public void onPreviewFrame(byte[] data, Camera camera) {
            // 只交出请求过的一帧
            Handler handler = previewHandler;
            // Clearing before sending means a late second callback finds null and drops its frame.
            previewHandler = null;
            if (handler != null && previewResolution != null) {
                handler.obtainMessage(previewMessage, previewResolution.x, previewResolution.y, data).sendToTarget();
            }
        }
    };

    public interface FocusCallback {
        void focusSuccess();
    }

    public CameraManager(Context context, ZxingConfig config) {
        this.context = context;
        this.config = config;
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        screenResolution = new Point(metrics.widthPixels, metrics.heightPixels);
    }

    public synchronized boolean isOpen() {
        return camera != null;
    }

    public synchronized void openDriver(SurfaceHolder holder) throws IOException {
        if (camera == null) {
            // Camera.open() with no argument opens the first back-facing camera and returns null
            // when there is none, hence the IOException.
            camera = Camera.open();
            if (camera == null) {
                throw new IOException("No back-facing camera");
            }
        }
        camera.setPreviewDisplay(holder);
        Camera.Parameters parameters = camera.getParameters();
        // When no size is offered, the camera keeps its default, which is still read back below.
        Camera.Size size = bestPreviewSize(parameters.getSupportedPreviewSizes());
        if (size != null) {
            parameters.setPreviewSize(size.width, size.height);
        }
        if (parameters.getSupportedFocusModes() != null
                && parameters.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
            parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
        }
        camera.setParameters(parameters);
        // Only the on-screen preview is rotated for portrait; frames delivered to the callback
        // stay landscape, which is why DecodeHandler rotates them.
        camera.setDisplayOrientation(90);
        // Read back after setParameters, so previewResolution holds what the camera accepted.
        Camera.Size previewSize = camera.getParameters().getPreviewSize();
        previewResolution = new Point(previewSize.width, previewSize.height);
    }

    /** 宽高比最接近屏幕（竖屏的高/宽）的预览尺寸，一样接近时取大的 */
    private Camera.Size bestPreviewSize(List<Camera.Size> sizes) {
        if (sizes == null) {
            return null;
        }
        // Example on a 1080 x 2340 screen (ratio 2.167): 1280x720 (diff 0.389) is taken first.
        // 1920x1080 has the same diff and a larger area, so it replaces it. 2160x1080 (diff 0.167)
        // then wins, being more than 0.01 better. Ties within 0.01 favor the larger size.
        float screenRatio = (float) Math.max(screenResolution.x, screenResolution.y)
                / Math.min(screenResolution.x, screenResolution.y);
        Camera.Size best = null;
        float bestDiff = Float.MAX_VALUE;
        for (Camera.Size size : sizes) {
            float diff = Math.abs((float) Math.max(size.width, size.height) / Math.min(size.width, size.height) - screenRatio);
            if (best == null || diff < bestDiff - 0.01f
                    || (diff < bestDiff + 0.01f && size.width * size.height > best.width * best.height)) {
                best = size;
                bestDiff = Math.min(diff, bestDiff);
            }
        }
        return best;
    }

    public synchronized void closeDriver() {
        if (camera != null) {
            camera.setPreviewCallback(null);
            camera.release();
            camera = null;
            previewing = false;
            // Dropping the pending handler means a frame requested before close is never
            // delivered.
            previewHandler = null;
        }
    }

    public synchronized void startPreview() {
        if (camera != null && !previewing) {
            camera.startPreview();
            previewing = true;
        }
    }

    public synchronized void stopPreview() {
        if (camera != null && previewing) {
            // Disarms a pending one-shot callback before stopping.
            camera.setOneShotPreviewCallback(null);
            camera.stopPreview();
            previewing = false;
        }
        // Cleared even when preview was not running, so no old request survives a stop.
        previewHandler = null;
    }

    /** 下一帧预览图送到 handler，消息的 obj 为图像数据，arg1/arg2 为相机出图的宽高 */
    public synchronized void requestPreviewFrame(Handler handler, int message) {
        // Ignored unless the camera is open and previewing; the caller then gets no frame and no
        // message at all.
        if (camera != null && previewing) {
            previewHandler = handler;
            previewMessage = message;
            camera.setOneShotPreviewCallback(previewCallback);
        }
    }

    /** 扫描框（display 为 1 时）：上方居中的横条，适合条形码 */
    public synchronized Rect getFramingRect() {
        // Example: 1080 px wide at density 3 gives width 810, height 405, left 135 and top 90, so
        // Rect(135, 90, 945, 495).
        int width = screenResolution.x * 3 / 4;
        int height = width / 2;
        int left = (screenResolution.x - width) / 2;
        int top = (int) (30 * context.getResources().getDisplayMetrics().density);
        return new Rect(left, top, left + width, top + height);
    }

    /** 全屏扫描时的扫描框：屏幕中间的正方形 */
    public synchronized Rect getCenterFramingRect() {
        // Example on 1080 x 2340: side 675, left 202, top 832, so Rect(202, 832, 877, 1507).
        int size = screenResolution.x * 5 / 8;
        int left = (screenResolution.x - size) / 2;
        int top = (screenResolution.y - size) / 2;
        return new Rect(left, top, left + size, top + size);
    }

    /** 当前显示方式的扫描框 */
    public Rect getScanRect() {
        // A null config is treated like any display other than 1.
        return config != null && config.getDisplay() == 1 ? getFramingRect() : getCenterFramingRect();
    }

    /** 扫描框在旋转成竖向的预览图中的位置 */
    public synchronized Rect getFramingRectInPreview() {
        if (previewResolution == null) {
            return null;
        }
        Rect rect = getScanRect();
        // 旋转后预览图的宽是相机出图的高
        int width = previewResolution.y;
        int height = previewResolution.x;
        // Each axis is scaled on its own, multiplying before dividing. Example: a 1920 x 1080
        // preview turns into 1080 x 1920. On a 1080 x 2340 screen, Rect(202, 832, 877, 1507)
        // becomes (202, 682, 877, 1236), so a screen square is not square in the frame.
        return new Rect(rect.left * width / screenResolution.x, rect.top * height / screenResolution.y,
                rect.right * width / screenResolution.x, rect.bottom * height / screenResolution.y);
    }

    /** 在屏幕坐标 (x, y) 处对焦，对焦成功时回调 */
    public synchronized void handleFocus(Activity activity, float x, float y, final FocusCallback callback) {
        if (camera == null || !previewing) {
            return;
        }
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        // 竖屏的纵向是相机的横向，竖屏的横向是相机纵向的反方向
        int cameraX = clamp((int) (y / metrics.heightPixels * 2000 - 1000));
        int cameraY = clamp((int) ((1 - x / metrics.widthPixels) * 2000 - 1000));
        // Each edge is clamped separately, so near the border the area shrinks instead of
        // shifting; a center of 950 gives a right edge of 1000, not 1050.
        Rect area = new Rect(clamp(cameraX - FOCUS_AREA_RADIUS), clamp(cameraY - FOCUS_AREA_RADIUS),
                clamp(cameraX + FOCUS_AREA_RADIUS), clamp(cameraY + FOCUS_AREA_RADIUS));
        try {
            // Stops any focus in progress so this autofocus uses the new areas.
            camera.cancelAutoFocus();
            Camera.Parameters parameters = camera.getParameters();
            List<Camera.Area> areas = new ArrayList<>();
            areas.add(new Camera.Area(area, 1000));
            // Areas are set only where the device reports support; autoFocus runs either way.
            if (parameters.getMaxNumFocusAreas() > 0) {
                parameters.setFocusAreas(areas);
            }
            if (parameters.getMaxNumMeteringAreas() > 0) {
                parameters.setMeteringAreas(areas);
            }
            camera.setParameters(parameters);
            camera.autoFocus(new Camera.AutoFocusCallback() {
                @Override
                public void onAutoFocus(boolean success, Camera camera) {
                    if (success && callback != null) {
                        callback.focusSuccess();
                    }
                }
            });
        } catch (RuntimeException e) {
            Log.w(TAG, "focus failed", e);
        }
    }

    private static int clamp(int value) {
        return Math.max(-1000, Math.min(1000, value));
    }
}
