/*
 * Runs a frame-by-frame decode loop between the camera, a dedicated "decode" thread and the UI.
 * Each request asks CameraManager for one preview frame addressed to DecodeHandler. DecodeHandler
 * answers on the main looper with a success or a failure, and a failure immediately requests the
 * next frame. quitSynchronously ends the loop by stopping the preview and the decode thread.
 */
package com.elrolor.ysdinghuo.zxinglibrary.android;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.elrolor.ysdinghuo.zxinglibrary.camera.CameraManager;
import com.google.zxing.Result;

/**
 * 扫码界面的主线程 Handler：向相机要预览帧，交给解码线程，识别成功后把结果交给界面。
 * 识别成功后停在 SUCCESS，界面调 restartPreviewAndDecode 才继续扫。
 */
public final class CaptureActivityHandler extends Handler {

    /**
     * Message codes shared with DecodeHandler: DECODE goes to the decode thread, and the other two
     * come back here.
     */
    static final int DECODE = 1;
    static final int DECODE_SUCCEEDED = 2;
    static final int DECODE_FAILED = 3;

    private enum State {
        PREVIEW, SUCCESS, DONE
    }

    private final CaptureActivity activity;
    private final CameraManager cameraManager;
    private final HandlerThread decodeThread;
    private final DecodeHandler decodeHandler;
    private State state;

    public CaptureActivityHandler(CaptureActivity activity, CameraManager cameraManager) {
        super(Looper.getMainLooper());
        this.activity = activity;
        this.cameraManager = cameraManager;
        decodeThread = new HandlerThread("decode");
        decodeThread.start();
        decodeHandler = new DecodeHandler(decodeThread.getLooper(), this, cameraManager, activity.config);
        // Starting in SUCCESS is what lets the restartPreviewAndDecode call below issue the first
        // frame request; startPreview must run before it, or the request is ignored.
        state = State.SUCCESS;
        cameraManager.startPreview();
        restartPreviewAndDecode();
    }

    @Override
    public void handleMessage(Message message) {
        switch (message.what) {
            case DECODE_SUCCEEDED:
                state = State.SUCCESS;
                activity.handleDecode((Result) message.obj);
                break;
            case DECODE_FAILED:
                // 这一帧没有识别出来，接着要下一帧
                state = State.PREVIEW;
                cameraManager.requestPreviewFrame(decodeHandler, DECODE);
                break;
            default:
                break;
        }
    }

    public void restartPreviewAndDecode() {
        // This only acts after a success. In PREVIEW a request is already pending, and in DONE the
        // loop has been shut down, so neither gets a second request.
        if (state == State.SUCCESS) {
            state = State.PREVIEW;
            cameraManager.requestPreviewFrame(decodeHandler, DECODE);
            activity.drawViewfinder();
        }
    }

    public void quitSynchronously() {
        state = State.DONE;
        cameraManager.stopPreview();
        decodeThread.quit();
        try {
            // Waits at most 500 ms for the decode thread to finish its current frame. If
            // interrupted, the interrupt flag is restored rather than swallowed.
            decodeThread.join(500L);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        // Drops results the decode thread posted before it stopped, so neither handleDecode nor a
        // new frame request follows shutdown.
        removeMessages(DECODE_SUCCEEDED);
        removeMessages(DECODE_FAILED);
    }
}
