/*
 * Robolectric tests build each of the vehicle screens directly from an intent and check how each
 * one behaves when its kernel refuses the licence with code 21. setUp registers camera 0 as
 * back-facing with orientation 90. openCamera stands in for the system by calling surfaceCreated
 * and then reads the opened camera by reflection. Live scanning must stay open without a dialog,
 * the shutter and album paths must finish with the error in the result intent, and the two system
 * screens must show the refusal text instead of starting anything. waitFor only polls and never
 * asserts, so each caller checks the outcome itself.
 */
package com.minovel.vehicle.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.minovel.vehicle.R;
import com.minovel.vehicle.view.CommonCameraView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

/**
 * The licence SDK's four screens, each started from an intent with its extras. The licence kernel's
 * stand-in refuses the licence (no licence file: code 21), and each screen ends where its code shows that.
 */
@RunWith(RobolectricTestRunner.class)
public class VehicleActivitiesTest {

    /**
     * The live scan screen shows this exact cue text; the other screens word the same refusal
     * differently.
     */
    private static final String REFUSED = "OCR核心激活失败 ------ 21\r\n错误信息：未读取到授权文件";

    @Before
    public void setUp() {
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        // Orientation 90 is reported for camera 0 in every test.
        back.orientation = 90;
        ShadowCamera.addCameraInfo(0, back);
    }

    /** The system creates the preview surface: the camera opens and starts its preview. */
    private static Camera openCamera(Activity activity, int frameLayoutId) {
        // The camera view must be the first child of the given frame layout.
        CommonCameraView cameraView = (CommonCameraView) ((FrameLayout) activity.findViewById(frameLayoutId)).getChildAt(0);
        cameraView.surfaceCreated(cameraView.getHolder());
        return ReflectionHelpers.getField(cameraView, "mCamera");
    }

    /**
     * Polls up to 500 times, idling the main looper and then sleeping 10 ms, about 5 s in all. It
     * returns quietly on timeout.
     */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    @Test
    public void liveScanShowsTheCameraAndStopsAtTheLicenceRefusal() throws Exception {
        // recogMode 2 is expected to select the deputy radio button.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VehicleScanActivity.class).putExtra("recogMode", 2);
        VehicleScanActivity activity = Robolectric.buildActivity(VehicleScanActivity.class, intent).setup().get();
        Camera camera = openCamera(activity, R.id.avs_frame_layout);

        assertTrue(shadowOf(camera).isPreviewing());
        assertTrue(((RadioButton) activity.findViewById(R.id.avs_rb_deputy)).isChecked());
        assertEquals(REFUSED, ((TextView) activity.findViewById(R.id.avs_tv_tishi)).getText().toString());

        // a preview frame reaches the refused kernel: no licence outline, so no picture is taken
        shadowOf(camera).invokePreviewCallback(new byte[640 * 480 * 3 / 2]);
        // The sleep gives the recognition thread time to handle the frame before the idle runs
        // what it posted.
        Thread.sleep(100);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(ShadowDialog.getLatestDialog());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void shutterPhotoReturnsTheLicenceErrorAsResult() throws Exception {
        // Built with no extras at all.
        final VehicleCameraActivity activity = Robolectric.buildActivity(VehicleCameraActivity.class).setup().get();
        Camera camera = openCamera(activity, R.id.avc_frame_layout);
        // This screen's cue uses its own wording of the code 21 refusal.
        assertEquals("激活失败 -- 21\r\n错误信息：未读取到授权文件", ((TextView) activity.findViewById(R.id.avc_tv_tishi)).getText().toString());

        activity.findViewById(R.id.avc_ib_photograph).performClick();
        // the periodic focus comes round while the picture is being focused
        Thread.sleep(2600);
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(camera).invokeAutoFocusCallback(true, camera);
        waitFor(activity::isFinishing);

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Intent result = shadowOf(activity).getResultIntent();
        // The kernel's error comes back as the single entry of listResult, and imgPath names a
        // file that exists on disk.
        assertEquals(Arrays.asList("图像不清晰或图像中未发现行驶证,ErrorCode：21"), result.getStringArrayListExtra("listResult"));
        assertTrue(new File(result.getStringExtra("imgPath")).isFile());
    }

    private static long focusTimers() {
        // java.util.Timer names its threads Timer-N by default, so this counts live timer threads
        // across the whole JVM.
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t.isAlive() && t.getName().startsWith("Timer-")).count();
    }

    @Test
    public void closedCameraLeavesNoFocusTimerRunning() throws Exception {
        // A baseline is taken first because timers from other work in the same JVM may already be
        // running.
        long before = focusTimers();
        VehicleCameraActivity activity = Robolectric.buildActivity(VehicleCameraActivity.class).setup().get();
        CommonCameraView cameraView = (CommonCameraView) ((FrameLayout) activity.findViewById(R.id.avc_frame_layout)).getChildAt(0);
        cameraView.surfaceCreated(cameraView.getHolder());
        // Destroying the surface must end the focus timer; waitFor allows the thread time to exit
        // before the count is compared.
        cameraView.surfaceDestroyed(cameraView.getHolder());
        waitFor(() -> focusTimers() == before);
        assertEquals(before, focusTimers());
    }

    @Test
    public void albumPhotoReturnsTheLicenceErrorAsResult() throws Exception {
        Intent pick = new Intent(Intent.ACTION_PICK).setType("image/*");
        ComponentName gallery = new ComponentName("com.android.gallery", "Gallery");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(gallery);
        IntentFilter filter = new IntentFilter(Intent.ACTION_PICK);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataType("image/*");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(gallery, filter);
        final VehicleCameraActivity activity = Robolectric.buildActivity(VehicleCameraActivity.class).setup().get();

        activity.findViewById(R.id.avc_ll_album).performClick();
        Intent started = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(pick.getAction(), started.getAction());
        File photo = new File(activity.getCacheDir(), "licence.jpg");
        // An empty file is enough: the refusal comes from the kernel, and imgPath is expected to
        // be the picked file's own path.
        new FileOutputStream(photo).close();
        shadowOf(activity).receiveResult(started, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        waitFor(activity::isFinishing);

        Intent result = shadowOf(activity).getResultIntent();
        assertEquals(Arrays.asList("图像不清晰或图像中未发现行驶证,ErrorCode：21"), result.getStringArrayListExtra("listResult"));
        assertEquals(photo.getPath(), result.getStringExtra("imgPath"));
    }

    private static String shownText(Activity activity) {
        ViewGroup content = activity.findViewById(android.R.id.content);
        // The text is read from the first child of the first view in the content frame.
        return ((TextView) ((ViewGroup) content.getChildAt(0)).getChildAt(0)).getText().toString();
    }

    @Test
    public void systemCameraScreenShowsTheRefusalInsteadOfTheCamera() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CameraRecogActivity.class).putExtra("recogMode", 1);
        CameraRecogActivity activity = Robolectric.buildActivity(CameraRecogActivity.class, intent).setup().get();

        assertEquals("OCR核心激活失败:21\r\n错误信息：未读取到授权文件", shownText(activity));
        // Neither the system camera nor any other screen is started once the refusal is shown.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void galleryScreenShowsTheRefusalInsteadOfThePicker() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EtRecogImgActivity.class).putExtra("recogMode", 2);
        EtRecogImgActivity activity = Robolectric.buildActivity(EtRecogImgActivity.class, intent).setup().get();

        assertEquals("OCR核心激活失败:21\r\n错误信息：未读取到授权文件", shownText(activity));
        // Likewise, the picker is never started once the refusal is shown.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
