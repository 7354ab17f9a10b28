/*
 * Robolectric tests open the VIN scan screen through the web screen's openVinScan bridge call,
 * then build the screen from the started intent and take the camera that CommonCameraView opens
 * once its surface is created. Each test starts from that state and exercises one path: the VIN
 * and licence tabs, the torch, live preview frames, teardown of the recognition thread pools,
 * photo import through the crop screen, a refused storage permission, and the page closing the
 * screen. The cue text equals REFUSED throughout, and no result ever reaches the page's
 * JavaScript. Only the page's backOrderCreate call and a finished crop close the screen, both with
 * result code 101.
 */
package com.elrolor.ysdinghuo.zxinglibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.elrolor.hdbaselibrary.common.UrlConstants;
import com.elrolor.testsupport.Backend;
import com.elrolor.ysdhlibrary.YSSDK;
import com.elrolor.ysdhlibrary.webapp.JSMethod;
import com.elrolor.ysdinghuo.R;
import com.elrolor.ysdinghuo.webapp.WebNoTitleActivity;
import com.elrolor.ysdinghuo.zxinglibrary.android.CropImageActivity;
import com.elrolor.ysdinghuo.zxinglibrary.android.MyEtopScanVinActivity;
import com.minovel.vehicle.view.CommonCameraView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * The page asks for a VIN scan; the scan screen runs until the OCR kernels' stand-ins refuse the licence
 * (no licence file: code 21).
 */
@RunWith(RobolectricTestRunner.class)
public class MyEtopScanVinActivityTest {

    /**
     * Compared verbatim, including the \r\n, with the on-screen cue and with the crop screen's
     * toast.
     */
    private static final String REFUSED = "OCR核心激活失败 ------ 21\r\n错误信息：未读取到授权文件";
    /**
     * Used as allPath in openVinScan; both the loaded URL and the crop intent's url extra must
     * equal it.
     */
    private static final String PAGE = UrlConstants.BASE_WEBAPP_URL + "/vin";

    private Application app;
    private ActivityController<MyEtopScanVinActivity> controller;
    private MyEtopScanVinActivity scan;
    private Camera camera;

    @Before
    public void setUp() {
        Backend.start();
        app = RuntimeEnvironment.getApplication();
        YSSDK.init(app);
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        // Registers camera 0 as back-facing in ShadowCamera, so camera lookups in the screen find
        // a back camera.
        ShadowCamera.addCameraInfo(0, back);
        openFromPage();
    }

    /** The web app's page calls openVinScan; the screen it opens gets its camera surface. */
    private void openFromPage() {
        Intent intent = new Intent(app, WebNoTitleActivity.class).putExtra("url", UrlConstants.BASE_WEBAPP_URL);
        WebNoTitleActivity web = Robolectric.buildActivity(WebNoTitleActivity.class, intent).setup().get();
        JSMethod page = (JSMethod) shadowOf(web.getWebView()).getJavascriptInterface("ysDingHuo");
        // exInfo here is a plain string, and it comes back unchanged as the crop intent's extra.
        page.openVinScan("{\"allPath\":\"" + PAGE + "\",\"title\":\"扫VIN码\",\"exInfo\":\"order-7\"}");
        Backend.advance(1);
        // Idling the main looper lets any start the bridge call posted actually run before the
        // started intents are read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(web).getNextStartedActivity();
        // The same start is also taken from the web screen's for-result queue; the returned value
        // is not used.
        shadowOf(web).getNextStartedActivityForResult();
        assertEquals(MyEtopScanVinActivity.class.getName(), started.getComponent().getClassName());
        controller = Robolectric.buildActivity(MyEtopScanVinActivity.class, started).setup();
        scan = controller.get();
        // The camera view is taken as the first child of the frame layout; the cast fails if the
        // layout puts anything else there.
        CommonCameraView cameraView = (CommonCameraView) ((FrameLayout) scan.findViewById(R.id.aevs_vin_frame_layout)).getChildAt(0);
        // Nothing in the test creates a real surface, so surfaceCreated is called by hand to open
        // the camera and start its preview.
        cameraView.surfaceCreated(cameraView.getHolder());
        // The opened camera is read from a private field by reflection, so a rename of mCamera
        // breaks setUp.
        camera = ReflectionHelpers.getField(cameraView, "mCamera");
    }

    private String cue() {
        return ((TextView) scan.findViewById(R.id.aevs_tv_cue)).getText().toString();
    }

    /**
     * Returns a View visibility constant (VISIBLE, INVISIBLE or GONE) for the view with that id.
     */
    private int shown(int id) {
        return scan.findViewById(id).getVisibility();
    }

    @Test
    public void opensWithCameraFramePageTabsTorchAndImport() {
        assertTrue(shadowOf(camera).isPreviewing());
        assertEquals(PAGE, shadowOf(scan.getWebView()).getLastLoadedUrl());
        assertEquals(View.VISIBLE, shown(R.id.aevs_vsrv_rectview));
        assertNotNull(scan.findViewById(R.id.aevs_ivv_scanline).getAnimation());
        assertEquals(View.VISIBLE, shown(R.id.tv_add_image));
        assertEquals(REFUSED, cue());

        TextView vin = scan.findViewById(R.id.tv_vin);
        TextView licence = scan.findViewById(R.id.tv_xsz);
        // The licence tab swaps the VIN frame and cue for the licence view and its hint. It also
        // swaps the top compound drawables (index 1): the _s icon marks the selected tab and the
        // _n icon the other one.
        licence.performClick();
        assertEquals(View.GONE, shown(R.id.aevs_vsrv_rectview));
        assertEquals(View.GONE, shown(R.id.aevs_tv_cue));
        assertEquals(View.VISIBLE, shown(R.id.avs_srv_view));
        assertEquals(View.VISIBLE, shown(R.id.avs_tv_tishi));
        assertEquals(R.mipmap.icon_driving_license_s, shadowOf(licence.getCompoundDrawables()[1]).getCreatedFromResId());
        assertEquals(R.mipmap.icon_vin_n, shadowOf(vin.getCompoundDrawables()[1]).getCreatedFromResId());
        vin.performClick();
        assertEquals(View.VISIBLE, shown(R.id.aevs_vsrv_rectview));
        assertEquals(View.GONE, shown(R.id.avs_srv_view));
        assertEquals(R.mipmap.icon_vin_s, shadowOf(vin.getCompoundDrawables()[1]).getCreatedFromResId());

        // The flash feature is declared before the first torch click.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, true);
        View torch = scan.findViewById(R.id.aevs_ll_flashlight);
        // Each torch click flips the flash mode between TORCH and OFF and the button's selected
        // state along with it.
        torch.performClick();
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, camera.getParameters().getFlashMode());
        assertTrue(torch.isSelected());
        torch.performClick();
        assertEquals(Camera.Parameters.FLASH_MODE_OFF, camera.getParameters().getFlashMode());
        assertFalse(torch.isSelected());
    }

    @Test
    public void kernelsRefuseTheLicenceSoNoResultReachesThePage() throws Exception {
        assertEquals(REFUSED, cue());
        // Five all-zero NV21 frames with 20 ms pauses give the recognition threads time to take
        // them up. The idle afterwards runs anything they posted back.
        for (int i = 0; i < 5; i++) {
            shadowOf(camera).invokePreviewCallback(new byte[640 * 480 * 3 / 2]);
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();

        // Without an accepted licence no frame produces a result, so nothing is evaluated in the
        // page and the screen stays open.
        assertNull(shadowOf(scan.getWebView()).getLastEvaluatedJavascript());
        assertFalse(scan.isFinishing());
    }

    @Test
    public void leavingTheScreenEndsItsRecognitionThreads() throws Exception {
        shadowOf(camera).invokePreviewCallback(new byte[640 * 480 * 3 / 2]);
        // Destroying the screen must shut down both pools, read by reflection by field name.
        // awaitTermination returns false if either is still running after 1 s, which fails the
        // test.
        controller.pause().stop().destroy();
        for (String pool : new String[]{"detectLineTPE", "recogTPE"}) {
            assertTrue(((ThreadPoolExecutor) ReflectionHelpers.getField(scan, pool)).awaitTermination(1, TimeUnit.SECONDS));
        }
    }

    /** The picked photo, cropped and refused by the kernel; returns the crop screen after it finished. */
    private ShadowActivity cropPhoto(Intent cropIntent) throws Exception {
        // The crop screen asks for a picture with ACTION_PICK as soon as it is set up.
        CropImageActivity crop = Robolectric.buildActivity(CropImageActivity.class, cropIntent).setup().get();
        Intent pick = shadowOf(crop).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        File photo = new File(app.getCacheDir(), "vin.png");
        // A 400 x 300 solid-gray PNG is written to the cache and handed back as the picked
        // picture.
        Bitmap bitmap = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.GRAY);
        try (FileOutputStream out = new FileOutputStream(photo)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(crop).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        // Pressing recognise runs the kernel on the crop; the idle lets its refusal toast and
        // finish happen.
        crop.findViewById(R.id.tv_crop_recog).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(REFUSED, ShadowToast.getTextOfLatestToast());
        assertTrue(crop.isFinishing());
        return shadowOf(crop);
    }

    @Test
    public void importedPhotoIsCroppedAndRefusedThenTheScreenCloses() throws Exception {
        // Storage permissions are granted first so the import click goes straight to the crop
        // screen.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        scan.findViewById(R.id.tv_add_image).performClick();
        ShadowActivity.IntentForResult started = shadowOf(scan).getNextStartedActivityForResult();
        assertEquals(CropImageActivity.class.getName(), started.intent.getComponent().getClassName());
        // VIN import uses request code 101 and carries the isVin flag, the page URL, the exInfo
        // string and a zxingConfig extra.
        assertEquals(101, started.requestCode);
        assertTrue(started.intent.getBooleanExtra("isVin", false));
        assertEquals(PAGE, started.intent.getStringExtra("url"));
        assertEquals("order-7", started.intent.getStringExtra("extra"));
        assertNotNull(started.intent.getSerializableExtra("zxingConfig"));

        ShadowActivity crop = cropPhoto(started.intent);
        assertNull(shadowOf(scan.getWebView()).getLastEvaluatedJavascript());
        // The crop screen's own result code and intent are passed back to the scan screen, which
        // then closes with 101.
        shadowOf(scan).receiveResult(started.intent, crop.getResultCode(), crop.getResultIntent());
        assertTrue(scan.isFinishing());
        assertEquals(101, shadowOf(scan).getResultCode());
    }

    @Test
    public void licencePhotoImportGoesToTheLicenceKernel() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        scan.findViewById(R.id.tv_xsz).performClick();
        scan.findViewById(R.id.tv_add_image).performClick();
        ShadowActivity.IntentForResult started = shadowOf(scan).getNextStartedActivityForResult();
        // Licence import uses request code 1010, clears isVin and sends no zxingConfig.
        assertEquals(1010, started.requestCode);
        assertFalse(started.intent.getBooleanExtra("isVin", true));
        assertNull(started.intent.getSerializableExtra("zxingConfig"));

        cropPhoto(started.intent);
    }

    @Test
    public void refusedStoragePermissionKeepsTheScreen() {
        // No permission is granted here, so the click makes the system request permissions, which
        // Robolectric records as a started activity for result.
        scan.findViewById(R.id.tv_add_image).performClick();
        // the system asks the user, who refuses
        Intent ask = shadowOf(scan).getNextStartedActivityForResult().intent;
        // The answer lists the permission names and their results in matching order, both denied.
        Intent answer = new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE})
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        shadowOf(scan).receiveResult(ask, Activity.RESULT_OK, answer);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("权限被拒绝", ShadowToast.getTextOfLatestToast());
        // After the refusal the crop screen is never started and the cue is left as it was.
        assertNull(shadowOf(scan).getNextStartedActivityForResult());
        assertEquals(REFUSED, cue());
    }

    @Test
    public void pageBackOrderCreateClosesWithResult101() {
        assertEquals(REFUSED, cue());
        JSMethod page = (JSMethod) shadowOf(scan.getWebView()).getJavascriptInterface("ysDingHuo");
        // The bridge call from the page's own WebView closes the screen; the idle lets its
        // main-thread work run.
        page.backOrderCreate();
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(scan.isFinishing());
        assertEquals(101, shadowOf(scan).getResultCode());
    }
}
