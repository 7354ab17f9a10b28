/*
 * Wraps the default hardware camera in a SurfaceView. When the surface exists, the camera is
 * opened and sizes are chosen through AdapterSizeUtil to fit the view and a quality grade. Preview
 * then starts, and each preview frame's bytes are passed to a PreviewFrameListener. After setup,
 * CameraSizeListener receives preview and picture sizes, or null when the camera cannot be opened.
 * If only plain auto focus is supported, a Timer re-triggers focus on the UI thread, and a capture
 * raises mTakingPicture to hold it off. surfaceDestroyed releases everything, and setPreviewCamera
 * restarts or reopens the camera afterward. Zoom and flash helpers need an open camera.
 */
package com.minovel.vehicle.view;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.Build;
import android.util.Log;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.minovel.vehicle.utils.AdapterSizeUtil;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class CommonCameraView extends SurfaceView implements SurfaceHolder.Callback, Camera.PreviewCallback {

    private final String TAG = "CommonCameraView";

    private SurfaceHolder mHolder;
    private Camera mCamera;

    /**
     * Only the identity of these grades matters. initCameraParam uses HIGH for the larger preview
     * band and treats any other value as the mid band. Picture sizes are set only for an exact
     * HIGH, MEDIUM or LOW.
     */
    public static final int HIGH = 0x006f;
    public static final int MEDIUM = 0x00de;
    public static final int LOW = 0x014d;

    private int preWidth, preHeight;
    private int pictureWidth, pictureHeight;

    /**
     * These are the chosen picture sizes for each grade. They persist across initCameraParam
     * calls. In the more-than-three branch a field is filled only while it is still null, so a
     * later call keeps earlier picks.
     */
    private Camera.Size high;
    private Camera.Size medium;
    private Camera.Size low;

    public PreviewFrameListener listener;
    public CameraSizeListener cameraSizeListener;
    private Activity activity;
    private String[] flashModes = {Camera.Parameters.FLASH_MODE_AUTO, Camera.Parameters.FLASH_MODE_ON, Camera.Parameters.FLASH_MODE_OFF, Camera.Parameters.FLASH_MODE_TORCH};

    private int surfaceWidth, surfaceHeight;
    private int cameraSizeGrade;
    private boolean isOnShutter = false;

    /**
     * Only setSeekNumber uses this field. The other methods read a fresh local Parameters each
     * time.
     */
    private Camera.Parameters parameters;

    /**
     * This is set when focus falls back to FOCUS_MODE_AUTO and is never cleared. Once set, every
     * later initCameraParam call starts the periodic focus timer.
     */
    private boolean mAutoFocus = false;
    private Timer mTimer;
    /**
     * Set while a capture waits for its own focus, so the periodic focus does not cancel it.
     */
    private boolean mTakingPicture = false;
    private ToneGenerator tone;

    /**
     * context is cast to Activity, so it must be one, because rotation and UI-thread posting need
     * it. width and height are the target shape for size matching, and grade should be HIGH,
     * MEDIUM or LOW.
     */
    public CommonCameraView(Context context, int width, int height, int grade) {
        super(context);
        activity = (Activity) context;
        surfaceWidth = width;
        surfaceHeight = height;
        cameraSizeGrade = grade;
        mHolder = getHolder();
        mHolder.addCallback(this);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // If a camera is already open, for example after setPreviewCamera, it is not opened again,
        // but it is still reconfigured below.
        if (mCamera == null) {
            try {
                mCamera = Camera.open();
                mCamera.setPreviewDisplay(holder);
            } catch (Exception e) {
                e.printStackTrace();
                if (mCamera != null) {
                    mCamera.release();
                    mCamera = null;
                }

                // On failure the listener receives null instead of a sizes array, and setup stops,
                // so initCameraParam never runs with a null camera.
                if (cameraSizeListener != null) {
                    cameraSizeListener.setCameraSize(null);
                }
                Log.e(TAG, "提示相机权限为打开");
                return;
            }
        }
        initCameraParam();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // The preview callback is cleared before release so frames stop arriving for a released
        // camera. The periodic focus and the shutter tone end with it; initCameraParam starts the
        // focus again.
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
        mTakingPicture = false;
        if (tone != null) {
            tone.release();
            tone = null;
        }
        if (mCamera != null) {
            mCamera.setPreviewCallback(null);
            mCamera.stopPreview();
            mCamera.release();
            mCamera = null;
        }
    }

    public void initCameraParam() {
        // Requires mCamera to be open. Both callers reach this point only after a successful open.
        Camera.Parameters parameters = mCamera.getParameters();
        List<Camera.Size> previewSizes = parameters.getSupportedPreviewSizes();
        List<Camera.Size> pictureSizes = parameters.getSupportedPictureSizes();

        AdapterSizeUtil util = new AdapterSizeUtil();
        List<Camera.Size> previewSize = util.getAdapterPreviewSize(previewSizes, surfaceWidth, surfaceHeight);
        // Candidates come widest first. The loop stops at the first height in the grade's band:
        // between 900 and 1300 for HIGH, and between 600 and 900 otherwise. With no hit, it ends
        // on the last, narrowest size. From 1920x1080 and 1280x720, HIGH takes 1920x1080 and any
        // other grade takes 1280x720.
        if (previewSize != null && previewSize.size() > 0) {
            if (previewSize.size() > 1) {
                for (Camera.Size size : previewSize) {
                    if (cameraSizeGrade == HIGH) {
                        if (size.height > 900 && size.height < 1300) {
                            preWidth = size.width;
                            preHeight = size.height;
                            break;
                        } else {
                            preWidth = size.width;
                            preHeight = size.height;
                        }
                    } else {
                        if (size.height > 600 && size.height < 900) {
                            preWidth = size.width;
                            preHeight = size.height;
                            break;
                        } else {
                            preWidth = size.width;
                            preHeight = size.height;
                        }
                    }
                }
            } else {
                preWidth = previewSize.get(0).width;
                preHeight = previewSize.get(0).height;
            }
        }

        List<Camera.Size> pictureSize = util.getAdapterPictureSize(pictureSizes, surfaceWidth, surfaceHeight);
        if (pictureSize != null && pictureSize.size() > 0) {
            // With one to three candidates, sizes are assigned by position, largest to high. With
            // two, medium and low share the smaller size.
            if (pictureSize.size() == 1) {
                high = pictureSize.get(0);
                medium = pictureSize.get(0);
                low = pictureSize.get(0);
            } else if (pictureSize.size() == 2) {
                high = pictureSize.get(0);
                medium = pictureSize.get(1);
                low = pictureSize.get(1);
            } else if (pictureSize.size() == 3) {
                high = pictureSize.get(0);
                medium = pictureSize.get(1);
                low = pictureSize.get(2);
            } else if (pictureSize.size() > 3) {
                // Bands are open at both ends, so heights of exactly 2000 or 3000 match none.
                // Because the list runs widest first, the first match in each band is its largest
                // size.
                for (Camera.Size size : pictureSize) {
                    if (size.height > 3000 && size.height < 4000) {
                        if (high == null) {
                            high = size;
                        }
                    } else if (size.height > 2000 && size.height < 3000) {
                        if (medium == null) {
                            medium = size;
                        }
                    } else if (size.height > 1000 && size.height < 2000) {
                        if (low == null) {
                            low = size;
                        }
                    }
                }
                // With no size in the top band, high becomes the widest candidate, and medium is
                // overwritten with the second widest even if a band match was found.
                if (high == null) {
                    high = pictureSize.get(0);
                    medium = pictureSize.get(1);
                }
                if (medium == null) {
                    // The index is (n+1)/2 truncated. Five candidates give index 3, and four give
                    // index 2.
                    medium = pictureSize.get((int) ((pictureSize.size() + 1) * 0.5));
                }
                if (low == null) {
                    low = pictureSize.get(pictureSize.size() - 1);
                }
            }

            // For a grade outside the three constants, the picture size keeps its previous value,
            // which is 0 on the first run.
            switch (cameraSizeGrade) {
                case HIGH:
                    pictureWidth = high.width;
                    pictureHeight = high.height;
                    break;
                case MEDIUM:
                    pictureWidth = medium.width;
                    pictureHeight = medium.height;
                    break;
                case LOW:
                    pictureWidth = low.width;
                    pictureHeight = low.height;
                    break;
            }

            // Preview and picture sizes are applied only when picture candidates exist. With none,
            // the camera keeps its own sizes, while the values reported below keep their earlier
            // values.
            parameters.setPreviewSize(preWidth, preHeight);
            parameters.setPictureSize(pictureWidth, pictureHeight);
        }
        parameters.setPictureFormat(ImageFormat.JPEG);
        Log.e("previewSize", "preWidth:" + preWidth + ",preHeight:" + preHeight);
        Log.e("pictureSize", "pictureWidth:" + pictureWidth + ",pictureHeight:" + pictureHeight);

        // Continuous picture focus needs no triggering, so it is preferred. The auto fallback
        // turns on the timer below. If neither mode is supported, the focus mode is left alone.
        List<String> focusModes = parameters.getSupportedFocusModes();
        if (focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
            parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
        } else if (focusModes.contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
            mAutoFocus = true;
            parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
        }

        // Orientation, callback and parameters are all set before startPreview, so the first frame
        // already uses the chosen sizes.
        mCamera.setDisplayOrientation(getPreviewRotateDegree());
        mCamera.setPreviewCallback(this);
        mCamera.setParameters(parameters);
        mCamera.startPreview();

        // The array order is preview width, preview height, picture width, picture height.
        if (cameraSizeListener != null) {
            cameraSizeListener.setCameraSize(new int[]{preWidth, preHeight, pictureWidth, pictureHeight});
        }

        if (mAutoFocus) {
            // Restarts auto focus every 2500 ms on the main thread, where the camera is used,
            // except while a capture waits for its own focus. One timer runs per open camera.
            // Cancelling first clears any pending request, and RuntimeException is caught because
            // the camera can refuse the call.
            if (mTimer != null) {
                mTimer.cancel();
            }
            mTimer = new Timer();
            mTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (mCamera != null && !mTakingPicture) {
                                try {
                                    mCamera.cancelAutoFocus();
                                    mCamera.autoFocus(null);
                                } catch (RuntimeException e) {
                                    Log.e(TAG, "对焦异常！");
                                }
                            }
                        }
                    });

                }
            }, 0, 2500);
        }

    }

    /**
     * Converts the display rotation to degrees and combines it with the sensor's mounting angle.
     * On the back-camera path, the result is (orientation - rotation + 360) % 360. With a 90
     * degree sensor, a display at ROTATION_0 gives 90, and one at ROTATION_90 gives 0.
     */
    private int getPreviewRotateDegree() {
        int rotation = 0;
        int rotateValue = activity.getWindowManager().getDefaultDisplay().getOrientation();
        switch (rotateValue) {
            case Surface.ROTATION_0:
                rotation = 0;
                break;
            case Surface.ROTATION_180:
                rotation = 180;
                break;
            case Surface.ROTATION_90:
                rotation = 90;
                break;
            case Surface.ROTATION_270:
                rotation = 270;
                break;
        }

        int backValue = 0;
        Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
        int frontValue;
        if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            Camera.getCameraInfo(Camera.CameraInfo.CAMERA_FACING_FRONT, cameraInfo); // 得到前置摄像头信息
            frontValue = cameraInfo.orientation;
            // The front path adds the angles, then mirrors the sum. A 270 degree sensor at
            // rotation 0 gives (360 - 270) % 360 = 90.
            backValue = (frontValue + rotation) % 360;
            backValue = (360 - backValue) % 360;
        } else {
            Camera.getCameraInfo(Camera.CameraInfo.CAMERA_FACING_BACK, cameraInfo);
            backValue = cameraInfo.orientation;
            backValue = (backValue - rotation + 360) % 360;
        }
        return backValue;

    }

    /**
     * number is expected on a 0 to 20 scale, mapped linearly onto 0 to getMaxZoom. With maxZoom 60
     * and number 10, the zoom is 60*10/20 = 30. Multiplying before dividing keeps integer
     * precision. Values above 20 exceed the camera's maximum zoom.
     */
    public void setSeekNumber(int number) {
        parameters = mCamera.getParameters();
        if (parameters != null) {
            int maxZoom = parameters.getMaxZoom();
            // Integer division rounds down. With maxZoom 30 and number 1, the zoom is 30/20 = 1.
            int zoom = maxZoom * number / 20;
            Log.e(String.valueOf(number), String.valueOf(zoom));
            parameters.setZoom(zoom);
            mCamera.setParameters(parameters);
        }
    }

    private Camera.ShutterCallback shutterCallback = new Camera.ShutterCallback() {
        @Override
        public void onShutter() {
            // One tone generator serves every shot; surfaceDestroyed releases it.
            if (tone == null) {
                tone = new ToneGenerator(AudioManager.STREAM_SYSTEM, 0);
            }
            tone.startTone(ToneGenerator.TONE_PROP_BEEP);
        }
    };

    /**
     * This takes effect on later captures by choosing between shutterCallback and no callback in
     * setTakePicture.
     */
    public void setOnShutter(boolean isOnShutter) {
        this.isOnShutter = isOnShutter;
    }

    /**
     * First switches to FOCUS_MODE_AUTO when it is supported, so the focus-before-capture path can
     * run. Does nothing when the camera is closed.
     */
    public void setTakePicture(final Camera.PictureCallback pictureCallback) {
        if (mCamera != null) {
            Camera.Parameters parameters = mCamera.getParameters();
            List<String> focusModes = parameters.getSupportedFocusModes();
            if (focusModes.contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
                parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
            }
            mCamera.setParameters(parameters);

            // Models whose Build.MODEL contains "MI" capture at once, without a focus pass.
            if (getSystemModel().contains("MI")) {
                mCamera.takePicture(isOnShutter ? shutterCallback : null, null, pictureCallback);
            } else {
                // The flag is raised before the focus request so the timer does not cancel it, and
                // it is cleared in the callback. If focus fails, no picture is taken and
                // pictureCallback is never called.
                mTakingPicture = true;
                mCamera.autoFocus(new Camera.AutoFocusCallback() {
                    @Override
                    public void onAutoFocus(boolean success, Camera camera) {
                        mTakingPicture = false;
                        if (success) {
                            mCamera.takePicture(isOnShutter ? shutterCallback : null, null, pictureCallback);
                        }
                    }
                });
            }
        }
    }

    //获取手机型号
    public String getSystemModel() {
        return Build.MODEL;
    }

    /**
     * Runs for every preview frame. The raw frame bytes go to the listener unchanged, and frames
     * are dropped when no listener is set.
     */
    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        if (listener != null) {
            listener.setPreviewFrame(data);
        }
    }

    public interface PreviewFrameListener {
        public void setPreviewFrame(byte[] data);
    }

    public void setOnPreviewFrameListener(PreviewFrameListener listener) {
        this.listener = listener;
    }

    /**
     * An open camera is restarted after a capture. Continuous focus is restored here because
     * setTakePicture may have switched to auto, and the preview callback is registered again. With
     * no camera, the view reopens it and runs full setup, reporting null on failure as
     * surfaceCreated does.
     */
    public void setPreviewCamera() {
        if (mCamera != null) {
            mCamera.startPreview();
            Camera.Parameters parameters = mCamera.getParameters();
            List<String> focusModes = parameters.getSupportedFocusModes();
            if (focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
            }
            mCamera.setParameters(parameters);
            mCamera.setPreviewCallback(this);
        } else {
            try {
                mHolder = getHolder();
                mHolder.addCallback(this);
                mCamera = Camera.open();
                mCamera.setPreviewDisplay(mHolder);
            } catch (Exception e) {
                e.printStackTrace();
                if (mCamera != null) {
                    mCamera.release();
                    mCamera = null;
                }
                if (cameraSizeListener != null) {
                    cameraSizeListener.setCameraSize(null);
                }
                Log.e(TAG, "提示相机权限为打开");
                return;
            }
            initCameraParam();
        }
    }

    /**
     * index selects from flashModes: 0 auto, 1 on, 2 off, 3 torch. Returns false without touching
     * the camera when there is no flash.
     */
    public boolean alterFlash(int index) {
        // Requires an open camera. index must be 0 to 3, or the array access throws.
        Camera.Parameters parameters = mCamera.getParameters();
        PackageManager pm = getContext().getPackageManager();
        if(pm.hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH)) {
            parameters.setFlashMode(flashModes[index]);
            mCamera.setParameters(parameters);
            return true;
        }
        return false;
    }

    public interface CameraSizeListener {
        public void setCameraSize(int[] size);
    }

    public void setOnCameraSizeListener(CameraSizeListener listener) {
        this.cameraSizeListener = listener;
    }

}
