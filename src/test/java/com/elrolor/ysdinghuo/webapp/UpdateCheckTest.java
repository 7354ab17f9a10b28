/*
 * Checks the update prompt that appears when the web-app screen opens, using ConfigRoutes to
 * publish a version on the stub backend. openWebApp builds the screen, moves the backend clock
 * forward and drains the main looper, so the version check and any dialog it produces finish
 * before the assertions run. A forced release must show a single button that opens the download
 * and closes the dialog. An optional release must hide that button and offer a right-hand update
 * button. When nothing is published, no dialog may appear.
 */
package com.elrolor.ysdinghuo.webapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.elrolor.hdbaselibrary.common.UrlConstants;
import com.elrolor.testsupport.Backend;
import com.elrolor.ysdhlibrary.YSSDK;
import com.elrolor.ysdinghuo.R;
import com.elrolor.ysdinghuo.YSApplication;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import stubserver.ConfigRoutes;

@RunWith(RobolectricTestRunner.class)
public class UpdateCheckTest {

    /**
     * Passed to publish and expected back as the data of the started view intent.
     */
    private static final String APK = "http://127.0.0.1/download/ysdh-3.5.0.apk";

    @Before
    public void setUp() {
        Backend.start();
        YSSDK.init(RuntimeEnvironment.getApplication());
        // Set before every test so each one starts from the same static value, whatever an earlier
        // test left behind.
        YSApplication.isFirstIn = true;
    }

    private WebNoTitleActivity openWebApp() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebNoTitleActivity.class)
                .putExtra("url", UrlConstants.BASE_WEBAPP_URL);
        WebNoTitleActivity screen = Robolectric.buildActivity(WebNoTitleActivity.class, intent).setup().get();
        // Advancing the backend clock by 5000 lets the screen's timed startup work run; idling the
        // looper then delivers the results and shows any dialog.
        Backend.advance(5000);
        shadowOf(Looper.getMainLooper()).idle();
        return screen;
    }

    @Test
    public void forcedUpdateShowsOneButtonThatOpensTheDownload() {
        // The third argument is the forced flag. The non-empty notes are expected to appear
        // verbatim as the dialog's content.
        ConfigRoutes.publish("android", "3.5.0", true, "修复了下单问题", APK);
        WebNoTitleActivity screen = openWebApp();

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // In the forced case the two-button row and the close icon are both hidden, so but_one is
        // the only control left.
        assertEquals(View.GONE, dialog.findViewById(R.id.ll_bottom).getVisibility());
        assertEquals(View.GONE, dialog.findViewById(R.id.iv_close).getVisibility());
        assertEquals("修复了下单问题", ((TextView) dialog.findViewById(R.id.tv_content)).getText().toString());
        dialog.findViewById(R.id.but_one).performClick();

        Intent opened = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals(APK, opened.getDataString());
        // Pressing the button dismisses the dialog as well as opening the link.
        assertFalse(dialog.isShowing());
    }

    @Test
    public void optionalUpdateOffersLaterAndUpdate() {
        ConfigRoutes.publish("android", "3.5.0", false, "", APK);
        WebNoTitleActivity screen = openWebApp();

        Dialog dialog = ShadowDialog.getLatestDialog();
        // In the optional case the single button is hidden, and the choice comes from the bottom
        // row instead.
        assertEquals(View.GONE, dialog.findViewById(R.id.but_one).getVisibility());
        // With empty notes the content falls back to a fixed text ending in the published version,
        // here v3.5.0.
        assertEquals("已更新到v3.5.0", ((TextView) dialog.findViewById(R.id.tv_content)).getText().toString());
        // but_right is the update choice and opens the same download address.
        dialog.findViewById(R.id.but_right).performClick();
        assertEquals(APK, shadowOf(screen).getNextStartedActivity().getDataString());
    }

    @Test
    public void sameVersionShowsNothing() {
        openWebApp();
        // Nothing is published in this test, so getLatestDialog must return null.
        assertNull(ShadowDialog.getLatestDialog());
    }
}
