/*
 * Tests the scan screen, which lists discovered devices, marks the saved or connected one as
 * selected, connects on a row tap and stores the chosen device under "device". Devices arrive
 * through Printer.found broadcasts, while discovery state comes from the shadow adapter and
 * ACTION_DISCOVERY_FINISHED broadcasts. Connection results show as toasts, which toastSays polls
 * for because the socket opens on a ThreadPool task. The rescan tests check that selection and
 * disconnect handling follow the printer itself, not the row it held before the list was rebuilt.
 */
package com.elrolor.ysdinghuo.print;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.elrolor.hdbaselibrary.common.UrlConstants;
import com.elrolor.testsupport.Backend;
import com.elrolor.ysdhlibrary.YSSDK;
import com.elrolor.ysdhlibrary.webapp.JSMethod;
import com.elrolor.ysdinghuo.R;
import com.elrolor.ysdinghuo.webapp.WebNoTitleActivity;
import com.elrolor.yunshllibrary.storage.ShareDataManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.CountDownLatch;

@RunWith(RobolectricTestRunner.class)
public class ScanPrintActivityTest {

    /**
     * A saved device that is found last but still listed first.
     */
    private static final String OLD = "00:11:22:33:44:99";

    /**
     * Assigned by open; every helper below needs it.
     */
    private ScanPrintActivity screen;

    @Before
    public void setUp() {
        YSSDK.init(RuntimeEnvironment.getApplication());
        shadowOf(Printer.adapter()).setEnabled(true);
    }

    @After
    public void tearDown() {
        PrinterManager.getInstance().disconnect();
    }

    private void open(Intent intent) {
        screen = Robolectric.buildActivity(ScanPrintActivity.class, intent).setup().get();
        // Runs posted startup work, such as starting discovery or asking to enable Bluetooth,
        // before the test continues.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private View row(int position) {
        // Measuring and laying out at 480x800 makes the list create its rows, so child index
        // equals adapter position.
        RecyclerView list = screen.findViewById(R.id.recv_devices);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        return list.getChildAt(position);
    }

    private int rows() {
        return ((RecyclerView) screen.findViewById(R.id.recv_devices)).getAdapter().getItemCount();
    }

    private static String name(View row) {
        return ((TextView) row.findViewById(R.id.tv_device_name)).getText().toString();
    }

    /**
     * Toasts arrive only after the pool-thread connect posts back, so this idles the main looper
     * until the latest toast matches, failing after about 5 s.
     */
    private static void toastSays(String text) throws Exception {
        Printer.waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /**
     * Leaves the outcome unchecked, so callers can set up success or refusal first.
     */
    private void connectFoundPrinter() throws Exception {
        open(new Intent(RuntimeEnvironment.getApplication(), ScanPrintActivity.class));
        Printer.found(Printer.device(Printer.MAC, "Printer_A1"));
        row(0).performClick();
    }

    @Test
    public void pageListsDevicesSavedFirstAndConnectsTheTappedOne() throws Exception {
        ShareDataManager.getInstance().save(RuntimeEnvironment.getApplication(), "device", "{\"name\":\"Printer_Old\",\"address\":\"" + OLD + "\"}");
        Backend.start();
        Intent web = new Intent(RuntimeEnvironment.getApplication(), WebNoTitleActivity.class).putExtra("url", UrlConstants.BASE_WEBAPP_URL);
        // Saving the old device before the page opens the screen is what makes it the preselected
        // first row.
        WebNoTitleActivity page = Robolectric.buildActivity(WebNoTitleActivity.class, web).setup().get();
        ((JSMethod) shadowOf(page.getWebView()).getJavascriptInterface("ysDingHuo")).findBleDevices("");
        // The screen is opened with the intent the page started after findBleDevices.
        open(shadowOf(page).getNextStartedActivity());
        Printer.found(Printer.device(Printer.MAC, "Printer_A1"));
        Printer.found(Printer.device("00:11:22:33:44:66", "WX-band"));
        Printer.found(Printer.device(OLD, "Printer_Old"));

        // Three devices were found but WX-band is not listed, leaving 2 rows.
        assertEquals(2, rows());
        // The saved device comes first and is selected, even though it was found last.
        assertEquals("Printer_Old", name(row(0)));
        assertTrue(row(0).isSelected());
        assertEquals("Printer_A1", name(row(1)));

        // Tapping connects Printer_A1; selection moves to its row and the saved JSON now holds its
        // address.
        row(1).performClick();
        toastSays("连接成功");
        assertTrue(row(1).isSelected());
        assertFalse(row(0).isSelected());
        assertTrue(ShareDataManager.getInstance().getPara("device").contains(Printer.MAC));
    }

    @Test
    public void bluetoothOffAsksToTurnItOnAndScansOnceItIs() {
        shadowOf(Printer.adapter()).setEnabled(false);
        open(new Intent(RuntimeEnvironment.getApplication(), ScanPrintActivity.class));
        Intent ask = shadowOf(screen).getNextStartedActivity();
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, ask.getAction());

        // a switched-off adapter discovers nothing; the user turns Bluetooth on from the prompt
        Printer.adapter().cancelDiscovery();
        // Delivering RESULT_OK for the enable prompt must start discovery, which the cancel above
        // makes observable.
        shadowOf(Printer.adapter()).setEnabled(true);
        shadowOf(screen).receiveResult(ask, Activity.RESULT_OK, null);
        assertTrue(Printer.adapter().isDiscovering());
    }

    @Test
    public void deviceWithoutBluetoothOpensWithAnEmptyList() {
        // With no Bluetooth the screen still opens, with nothing to list.
        ShadowBluetoothAdapter.setIsBluetoothSupported(false);
        open(new Intent(RuntimeEnvironment.getApplication(), ScanPrintActivity.class));
        assertEquals(0, rows());
    }

    @Test
    public void failedConnectionSaysSo() throws Exception {
        // The socket for Printer.MAC throws on connect, so the tap ends in the failure toast and
        // no row is selected.
        Printer.refuses();
        connectFoundPrinter();
        toastSays("连接失败");
        assertFalse(row(0).isSelected());
    }

    @Test
    public void printerGoingAwayIsReportedAndForgotten() throws Exception {
        connectFoundPrinter();
        toastSays("连接成功");
        // Closing the socket's input feeder ends its stream, which the screen reports as a
        // disconnect: it deselects the row and stores "" under "device".
        Printer.goesAway();
        toastSays("打印机断开连接");
        assertFalse(row(0).isSelected());
        assertEquals("", ShareDataManager.getInstance().getPara("device"));
    }

    @Test
    public void printerGoingAwayAfterARescanIsStillReported() throws Exception {
        open(new Intent(RuntimeEnvironment.getApplication(), ScanPrintActivity.class));
        Printer.found(Printer.device("00:11:22:33:44:77", "Printer_B1"));
        Printer.found(Printer.device("00:11:22:33:44:88", "Printer_C1"));
        Printer.found(Printer.device(Printer.MAC, "Printer_A1"));
        // Printer_A1 was found third, so it is row 2 before the rescan.
        row(2).performClick();
        toastSays("连接成功");
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
        shadowOf(Looper.getMainLooper()).idle();
        // Rescanning clears the list, so only the one device found again remains: 1 row.
        screen.findViewById(R.id.iv_scan).performClick();
        Printer.found(Printer.device(Printer.MAC, "Printer_A1"));

        // The disconnect is still reported and forgotten though the row list was rebuilt after
        // connecting.
        Printer.goesAway();
        toastSays("打印机断开连接");
        assertEquals(1, rows());
        assertEquals("", ShareDataManager.getInstance().getPara("device"));
    }

    @Test
    public void printerConnectingAfterARescanIsTheOneMarkedAndSaved() throws Exception {
        open(new Intent(RuntimeEnvironment.getApplication(), ScanPrintActivity.class));
        Printer.found(Printer.device("00:11:22:33:44:77", "Printer_B1"));
        Printer.found(Printer.device("00:11:22:33:44:88", "Printer_C1"));
        Printer.found(Printer.device(Printer.MAC, "Printer_A1"));
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
        shadowOf(Looper.getMainLooper()).idle();
        // the printer is slow to answer: its port opens only after the user rescanned
        CountDownLatch slow = new CountDownLatch(1);
        // The blocking task is queued first, and the test counts on the connection not completing
        // until countDown runs, after the rescan.
        ThreadPool.getInstantiation().addTask(() -> {
            try {
                slow.await();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        });
        row(2).performClick();
        screen.findViewById(R.id.iv_scan).performClick();
        // The rescan finds the devices in reverse order, so Printer_A1 moves from row 2 to row 0.
        Printer.found(Printer.device(Printer.MAC, "Printer_A1"));
        Printer.found(Printer.device("00:11:22:33:44:88", "Printer_C1"));
        Printer.found(Printer.device("00:11:22:33:44:77", "Printer_B1"));
        slow.countDown();

        toastSays("连接成功");
        // The connected printer's new row is the one marked, not its old position.
        assertTrue(row(0).isSelected());
        assertFalse(row(2).isSelected());
        assertTrue(ShareDataManager.getInstance().getPara("device").contains(Printer.MAC));
    }

    @Test
    public void scanIconScansAgain() {
        open(new Intent(RuntimeEnvironment.getApplication(), ScanPrintActivity.class));
        Printer.found(Printer.device(Printer.MAC, "Printer_A1"));
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
        shadowOf(Looper.getMainLooper()).idle();
        // Cancels discovery so the next assertion can only pass if tapping the scan icon starts
        // discovery again.
        Printer.adapter().cancelDiscovery();

        screen.findViewById(R.id.iv_scan).performClick();
        // Tapping the scan icon empties the list, starts discovery and animates the icon.
        assertEquals(0, rows());
        assertTrue(Printer.adapter().isDiscovering());
        assertNotNull(screen.findViewById(R.id.iv_scan).getAnimation());
    }
}
