/*
 * Tests the Bluetooth printer list screen under Robolectric. Each test seeds the shadow adapter
 * with bonded devices, then opens the screen either through the web page's goPrint bridge call or
 * directly. The test grants the permissions the screen asks for, then drives rows of its list. The
 * connection is made off the main thread, so tests alternate Printer.waitFor with main-looper
 * idling before they check whether the screen finished, what PrintService saved and which row
 * buttons show. tearDown disconnects the shared PrinterManager instance so one test's connection
 * does not leak into the next.
 */
package com.elrolor.ysdinghuo.print;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.elrolor.hdbaselibrary.common.UrlConstants;
import com.elrolor.hdbaselibrary.print.PrintService;
import com.elrolor.testsupport.Backend;
import com.elrolor.ysdhlibrary.YSSDK;
import com.elrolor.ysdhlibrary.webapp.JSMethod;
import com.elrolor.ysdinghuo.R;
import com.elrolor.ysdinghuo.webapp.WebNoTitleActivity;
import com.malinskiy.superrecyclerview.SuperRecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;
import java.util.HashSet;

import allelin.widget.TitlePanelLayout;

@RunWith(RobolectricTestRunner.class)
public class BlueToothPrinterListActivityTest {

    /**
     * The exact permissions, in order, that open expects the screen to request; assertArrayEquals
     * compares them element by element.
     */
    private static final String[] PERMISSIONS = {Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.READ_PHONE_STATE};

    /**
     * Assigned by open, so row, text and every screen assertion need open to have run first.
     */
    private BlueToothPrinterListActivity screen;

    @Before
    public void setUp() {
        YSSDK.init(RuntimeEnvironment.getApplication());
        // Two bonded devices: Printer_A1 at Printer.MAC and a headset at another address; the list
        // assertions later expect the headset not to appear.
        shadowOf(Printer.adapter()).setEnabled(true);
        shadowOf(Printer.adapter()).setBondedDevices(new HashSet<>(Arrays.asList(
                Printer.device(Printer.MAC, "Printer_A1"), Printer.device("00:11:22:33:44:66", "Headset"))));
    }

    @After
    public void tearDown() {
        // The same PrinterManager instance serves every test, so without this a connected printer
        // would carry into the next test.
        PrinterManager.getInstance().disconnect();
    }

    /**
     * Advances the main looper's clock by millis and runs whatever became due, which is how posted
     * delays such as the 5000 ms steps below get executed.
     */
    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Opens the list, as the page's goPrint or the settings entry does, and grants what it asks for. */
    private void open(Intent intent) {
        screen = Robolectric.buildActivity(BlueToothPrinterListActivity.class, intent).setup().get();
        // Lets the screen's posted startup work, including the permission request checked next,
        // run before asserting.
        idle(1000);
        assertArrayEquals(PERMISSIONS, shadowOf(screen).getLastRequestedPermission().requestedPermissions);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISSIONS);
        // Granting in the shadow application does not call the screen back, so the result is
        // delivered by hand with both entries 0, the value of PackageManager.PERMISSION_GRANTED.
        screen.onRequestPermissionsResult(100, PERMISSIONS, new int[]{0, 0});
    }

    private View row(int position) {
        RecyclerView list = ((SuperRecyclerView) screen.findViewById(R.id.srv)).getRecyclerView();
        // Robolectric only creates RecyclerView children once the list is measured and laid out;
        // at a fixed 480x800 the few rows all fit, so child index equals adapter position.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        return list.getChildAt(position);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void pageListsPrintersAndConnectsOneThenCloses() throws Exception {
        Backend.start();
        Intent web = new Intent(RuntimeEnvironment.getApplication(), WebNoTitleActivity.class).putExtra("url", UrlConstants.BASE_WEBAPP_URL);
        WebNoTitleActivity page = Robolectric.buildActivity(WebNoTitleActivity.class, web).setup().get();
        ((JSMethod) shadowOf(page.getWebView()).getJavascriptInterface("ysDingHuo")).goPrint();
        // The intent the page started after goPrint is the one used to open the list, so this
        // covers the page-to-screen path.
        open(shadowOf(page).getNextStartedActivity());
        Printer.found(Printer.device("00:11:22:33:44:77", "Printer_B2"));
        Printer.found(Printer.device("00:11:22:33:44:88", "Phone"));

        // Bonded Printer_A1 plus found Printer_B2 make 2 rows; the bonded headset and the found
        // phone are left out.
        assertEquals(2, ((SuperRecyclerView) screen.findViewById(R.id.srv)).getAdapter().getItemCount());
        assertEquals("Printer_A1", text(row(0), R.id.device_name));
        assertEquals("MAC地址:" + Printer.MAC, text(row(0), R.id.device_mac));
        assertEquals("Printer_B2", text(row(1), R.id.device_name));

        row(0).findViewById(R.id.btn_connect).performClick();
        // The progress dialog's content view is a ViewGroup whose second child is the status
        // TextView.
        ViewGroup dialog = (ViewGroup) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("正在连接", ((TextView) dialog.getChildAt(1)).getText().toString());
        idle(1000);
        // The socket opens on a pool thread; waitFor idles the looper every 20 ms, up to 250 times
        // (about 5 s), until PrinterManager reports Printer.MAC as current.
        Printer.waitFor(() -> Printer.MAC.equals(PrinterManager.getInstance().getmCurBluetoothMac()));
        // The two idles run the delayed steps after connecting, at the end of which a screen
        // opened without the "setting" extra finishes and the address is stored in PrintService.
        idle(5000);
        idle(1000);
        assertTrue(screen.isFinishing());
        assertEquals(Printer.MAC, YSSDK.getService(PrintService.class).getPrintInfoBean().getAddress());
    }

    @Test
    public void failedConnectionIsReported() throws Exception {
        // Makes the RFCOMM socket for Printer.MAC throw on connect, so tapping the first row
        // fails.
        Printer.refuses();
        open(new Intent(RuntimeEnvironment.getApplication(), BlueToothPrinterListActivity.class));
        row(0).findViewById(R.id.btn_connect).performClick();
        idle(1000);
        // The failure is detected once the connecting dialog is dismissed; only then is the
        // toast's second child checked for the failure text.
        Printer.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        View toast = ShadowToast.getLatestToast().getView();
        assertEquals("连接失败，请检查打印机或重新连接!", ((TextView) ((ViewGroup) toast).getChildAt(1)).getText().toString());
        assertFalse(screen.isFinishing());
    }

    @Test
    public void fromSettingsStaysOpenAndDisconnectForgetsThePrinter() throws Exception {
        // With "setting" true the screen stays open after a successful connect, so the same row
        // can be checked for its disconnect state.
        open(new Intent(RuntimeEnvironment.getApplication(), BlueToothPrinterListActivity.class).putExtra("setting", true));
        row(0).findViewById(R.id.btn_connect).performClick();
        idle(1000);
        Printer.waitFor(() -> Printer.MAC.equals(PrinterManager.getInstance().getmCurBluetoothMac()));
        idle(5000);
        idle(1000);
        assertFalse(screen.isFinishing());

        // The connected row hides its connect button; after disconnect both the manager's status
        // and the saved print info are cleared and the button shows again.
        assertEquals(View.GONE, row(0).findViewById(R.id.btn_connect).getVisibility());
        row(0).findViewById(R.id.btn_disconnect).performClick();
        idle(1000);
        assertFalse(PrinterManager.getInstance().getPrinterStatus());
        assertNull(YSSDK.getService(PrintService.class).getPrintInfoBean());
        assertEquals(View.VISIBLE, row(0).findViewById(R.id.btn_connect).getVisibility());
    }

    @Test
    public void aTitlePanelMadeInCodeTakesItsTitle() {
        // Built with only a context, as code would create it, instead of inflated from XML.
        TitlePanelLayout panel = new TitlePanelLayout(RuntimeEnvironment.getApplication());
        panel.setTitle("打印机");
        assertEquals("打印机", ((TextView) panel.findViewById(R.id.tv_title_panel)).getText().toString());
        assertEquals(View.VISIBLE, panel.findViewById(R.id.view_backtrack).getVisibility());
    }
}
