/*
 * Robolectric tests drive the QR scan screen the way the web app reaches it: setUp opens the web
 * screen, calls its bridge's openAppScan, builds the scan activity from the intent that call
 * started, and hands the preview surface to every registered callback so the camera opens. Tests
 * then push preview frames, a typed code, a touch, a picked picture or a page bridge call into
 * that screen. They check what comes out: JavaScript evaluated in the scan screen's WebView,
 * toasts, vibration, camera focus areas and the activity result. Decoding finishes off the test
 * thread, so waitFor polls the main looper until the expected outcome shows.
 */
package com.elrolor.ysdinghuo.zxinglibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Looper;
import android.os.Vibrator;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.EditText;

import com.elrolor.hdbaselibrary.common.UrlConstants;
import com.elrolor.testsupport.Backend;
import com.elrolor.ysdhlibrary.YSSDK;
import com.elrolor.ysdhlibrary.webapp.JSMethod;
import com.elrolor.ysdhlibrary.webapp.YSDHWebView;
import com.elrolor.ysdinghuo.R;
import com.elrolor.ysdinghuo.webapp.WebNoTitleActivity;
import com.elrolor.ysdinghuo.zxinglibrary.android.CaptureActivity;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;
import com.google.zxing.qrcode.encoder.ByteMatrix;
import com.google.zxing.qrcode.encoder.Encoder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class CaptureActivityTest {

    /**
     * Passed as allPath to openAppScan; the first test checks that the scan screen's own WebView
     * loaded exactly this URL.
     */
    private static final String SCAN_PAGE = "http://127.0.0.1/webapp/#/order/scan";

    private CaptureActivity scanner;
    private YSDHWebView page;

    @Before
    public void setUp() throws Exception {
        Backend.start();
        YSSDK.init(RuntimeEnvironment.getApplication());
        // the web app asks for a scan through the bridge of the screen it runs in
        Intent web = new Intent(RuntimeEnvironment.getApplication(), WebNoTitleActivity.class)
                .putExtra("url", UrlConstants.BASE_WEBAPP_URL);
        WebNoTitleActivity webApp = Robolectric.buildActivity(WebNoTitleActivity.class, web).setup().get();
        JSMethod bridge = (JSMethod) shadowOf(webApp.getWebView()).getJavascriptInterface("ysDingHuo");
        // The argument is JSON whose exInfo value is itself a JSON string, hence the doubly
        // escaped quotes around orderId.
        bridge.openAppScan("{\"allPath\":\"" + SCAN_PAGE + "\",\"title\":\"扫码下单\",\"exInfo\":\"{\\\"orderId\\\":7}\"}");
        Backend.advance(1);
        // The intent the web screen started is reused unchanged to build the scanner, so the scan
        // screen receives whatever extras the bridge put in it.
        Intent scan = shadowOf(webApp).getNextStartedActivity();
        assertEquals(CaptureActivity.class.getName(), scan.getComponent().getClassName());
        scanner = Robolectric.buildActivity(CaptureActivity.class, scan).setup().get();
        page = scanner.getWebView();
        // the system reports the preview surface, and the camera opens on it
        SurfaceView preview = scanner.findViewById(R.id.sv_ltda_preview);
        SurfaceHolder holder = preview.getHolder();
        // Iterating over a copy keeps the loop from failing if a callback adds or removes
        // callbacks while surfaceCreated runs.
        for (SurfaceHolder.Callback callback : new ArrayList<>(shadowOf(preview).getFakeSurfaceHolder().getCallbacks())) {
            callback.surfaceCreated(holder);
        }
    }

    /**
     * Reads the camera manager's private field by reflection, so renaming that field breaks every
     * test that uses it.
     */
    private Camera camera() {
        return ReflectionHelpers.getField(scanner.getCameraManager(), "camera");
    }

    /**
     * Up to 250 rounds of a 20 ms sleep plus a main-looper idle, about 5 s in all, so messages
     * posted from the decoding thread (toasts, JavaScript calls) get run. The condition is checked
     * before each sleep, and the final assertion fails the test if it never became true.
     */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 250 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    /** A 640x480 camera frame (NV21) whose picture, turned upright, shows a QR code of text inside the scan box. */
    private byte[] frameWithQrCode(String text) throws Exception {
        // ZXing's encoder at the lowest error-correction level; the matrix holds 1 for each dark
        // module.
        ByteMatrix code = Encoder.encode(text, ErrorCorrectionLevel.L).getMatrix();
        Rect box = scanner.getCameraManager().getFramingRectInPreview();
        // Module size in pixels, chosen so the code plus 8 spare modules (4 on each side) fits the
        // box's smaller side. For example, a 21-module code in a box whose smaller side is 290
        // gets 290 / 29 = 10 px per module. A box smaller than the code width plus 8 would give 0
        // and draw nothing.
        int scale = Math.min(box.width(), box.height()) / (code.getWidth() + 8);
        // Left and top place the code's centre on the box's centre in upright coordinates.
        int left = box.centerX() - code.getWidth() * scale / 2;
        int top = box.centerY() - code.getHeight() * scale / 2;
        int width = 640;
        int height = 480;
        // NV21 stores width*height luma bytes followed by half as many chroma bytes (460800 in
        // all). Only the luma plane is drawn into, and the 0xff fill makes the rest of the picture
        // white.
        byte[] data = new byte[width * height * 3 / 2];
        Arrays.fill(data, (byte) 0xff);
        // Upright (0, 0) lands at camera row 479, column 0. This keeps every index inside the luma
        // plane only while left + x stays below 480 and top + y below 640.
        for (int y = 0; y < code.getHeight() * scale; y++) {
            for (int x = 0; x < code.getWidth() * scale; x++) {
                if (code.get(x / scale, y / scale) == 1) {
                    // upright point (px, py) is camera point (py, height - 1 - px)
                    data[(height - 1 - (left + x)) * width + top + y] = 0;
                }
            }
        }
        return data;
    }

    @Test
    public void codeInPreviewFrameGoesToPageAndEmptyCodeIsRefused() throws Exception {
        assertEquals(SCAN_PAGE, shadowOf(page).getLastLoadedUrl());
        // A QR code holding the empty string is decoded but refused; the waitFor is needed because
        // the toast is posted from the decoding thread.
        shadowOf(camera()).invokePreviewCallback(frameWithQrCode(""));
        waitFor(() -> "这不是标准的商品二维码/条码".equals(ShadowToast.getTextOfLatestToast()));

        // scanning goes on 2 s later
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // After 2 s of main-looper time the scanner takes frames again, and this frame's text must
        // reach the page.
        shadowOf(camera()).invokePreviewCallback(frameWithQrCode("6901234567892"));
        waitFor(() -> shadowOf(page).getLastEvaluatedJavascript() != null);
        // The page receives its scanCallBack function called with the decoded text as a quoted
        // string.
        assertEquals("scanCallBack(\"6901234567892\")", shadowOf(page).getLastEvaluatedJavascript());
        Vibrator vibrator = (Vibrator) scanner.getSystemService(Context.VIBRATOR_SERVICE);
        // A successful scan also starts the vibrator, as reported by its shadow.
        assertTrue(shadowOf(vibrator).isVibrating());
    }

    @Test
    public void typedCodeGoesToPage() {
        View switchMode = scanner.findViewById(R.id.iv_addition);
        EditText code = scanner.findViewById(R.id.edt_code);
        // The addition icon toggles between camera scanning and the typed-code panel, hiding the
        // viewfinder while the panel shows.
        switchMode.performClick();
        assertEquals(View.VISIBLE, scanner.findViewById(R.id.ll_import_code).getVisibility());
        assertEquals(View.GONE, scanner.findViewById(R.id.viewfinder_view).getVisibility());

        // Committing an empty field only shows a toast; idling the main looper lets the toast
        // appear.
        scanner.findViewById(R.id.bt_commit).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("请输入条形码", ShadowToast.getTextOfLatestToast());

        code.setText("AB-12 条3");
        // The field filters its input as it is set: the hyphen, the space and the non-Latin
        // character are dropped, leaving AB123.
        assertEquals("AB123", code.getText().toString());
        scanner.findViewById(R.id.bt_commit).performClick();
        // No idle is needed here: the committed code is already in the WebView's evaluated
        // JavaScript when the click returns.
        assertEquals("scanCallBack(\"AB123\")", shadowOf(page).getLastEvaluatedJavascript());
        scanner.findViewById(R.id.btn_clean).performClick();
        assertEquals("", code.getText().toString());

        // Clicking the same icon again restores scanning; isShown also requires every ancestor to
        // be visible, not only the view itself.
        switchMode.performClick();
        assertEquals(View.GONE, scanner.findViewById(R.id.ll_import_code).getVisibility());
        assertTrue(scanner.findViewById(R.id.viewfinder_view).isShown());
        assertTrue(scanner.findViewById(R.id.textview2).isShown());
    }

    @Test
    public void touchFocusesThereAndCameraRefocusesEveryThreeSeconds() {
        Camera camera = camera();
        View viewfinder = scanner.findViewById(R.id.viewfinder_view);
        // the screen is 320 x 470; the camera's picture lies turned by 90 degrees, in -1000..1000
        viewfinder.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 160, 100, 0));
        // Touching the viewfinder sets a focus area and requests autofocus at once.
        assertTrue(shadowOf(camera).hasRequestedAutoFocus());
        Rect area = camera.getParameters().getFocusAreas().get(0).rect;
        // The expected square is 200 wide around (-574, 0): camera x comes from screen y (100 *
        // 2000 / 470 - 1000 ≈ -574) and camera y from screen x (1000 - 160 * 2000 / 320 = 0).
        assertEquals(new Rect(-674, -100, -474, 100), area);
        shadowOf(camera).invokeAutoFocusCallback(true, camera);
        // Answering the autofocus callback clears the shadow's request flag, so the check after 3
        // s can only pass on a new request.
        assertFalse(shadowOf(camera).hasRequestedAutoFocus());

        // the periodic focus aims at the scan box's top left corner
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue(shadowOf(camera).hasRequestedAutoFocus());
        // With the same mapping, the box corner (40, 30) gives camera x 30 * 2000 / 470 - 1000 ≈
        // -872 and camera y 1000 - 40 * 2000 / 320 = 750. A 200-wide square around that point is
        // the rect expected next.
        assertEquals(new Rect(40, 30, 280, 150), scanner.getCameraManager().getFramingRect());
        assertEquals(new Rect(-972, 650, -772, 850), camera.getParameters().getFocusAreas().get(0).rect);
    }

    @Test
    public void pickedPictureIsDecodedWhileTheScreenGoesOn() throws Exception {
        Intent pick = new Intent(Intent.ACTION_PICK).setType("image/*");
        // Request code 10 ties the picked-picture result back to this pick.
        scanner.startActivityForResult(pick, 10);
        File picture = new File(scanner.getCacheDir(), "code.png");
        // The picture file is empty (0 bytes), so decoding it has to fail.
        new FileOutputStream(picture).close();
        shadowOf(scanner).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        // the result returns at once; the outcome follows from the decoding thread
        assertNull(ShadowToast.getTextOfLatestToast());
        waitFor(() -> "抱歉，解析失败,换个图片试试.".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void pageClosesScannerWithResult101() {
        // The bridge object lives in the scan screen's own WebView, not in the web screen that
        // opened it.
        JSMethod bridge = (JSMethod) shadowOf(page).getJavascriptInterface("ysDingHuo");
        bridge.backOrderCreate();
        // Idling lets the main-thread work of the bridge call run before finishing and the result
        // code are checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(scanner.isFinishing());
        assertEquals(101, shadowOf(scanner).getResultCode());
    }
}
