/*
 * Tests PrinterManager: reconnecting a saved printer, sending label and picture jobs as text
 * commands over the Bluetooth socket, and dropping the connection. The status and result callbacks
 * append strings to events, so each test can assert the exact order of connect and per-page
 * outcomes. Printer.received reads back the bytes the app wrote. Most tests first store a device
 * JSON under "device" and call check, waiting for the callback that the pool-thread connect
 * produces. Two tests enter through the web page's ysDingHuo bridge and one through the home
 * screen's goods tab.
 */
package com.elrolor.ysdinghuo.print;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.util.Base64;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.elrolor.testsupport.Views;
import com.elrolor.hdbaselibrary.common.UrlConstants;
import com.elrolor.hdbaselibrary.print.entity.LabelBean;
import com.elrolor.hdbaselibrary.userinfo.bean.UserInfoBean;
import com.elrolor.testsupport.Answer;
import com.elrolor.testsupport.Backend;
import com.elrolor.ysdhlibrary.YSSDK;
import com.elrolor.ysdhlibrary.oauth.OAuthService;
import com.elrolor.ysdhlibrary.webapp.JSMethod;
import com.elrolor.ysdhlibrary.webapp.YSDHWebView;
import com.elrolor.ysdinghuo.R;
import com.elrolor.ysdinghuo.goods.GoodsFragment;
import com.elrolor.ysdinghuo.home.HomePageActivity;
import com.elrolor.ysdinghuo.webapp.WebNoTitleActivity;
import com.elrolor.yunshllibrary.storage.ShareDataManager;
import com.google.gson.Gson;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class PrinterManagerTest {

    /**
     * Entries read "connect <bool>" or "page <curPage> <isNormal> <err>"; an empty err leaves a
     * trailing space, as in "page 1 true ".
     */
    private final List<String> events = new ArrayList<>();

    private final PrinterManager.IPrinterStatus status = new PrinterManager.IPrinterStatus() {
        // Status reports are ignored; only connect outcomes are logged.
        @Override
        public void onStatus(boolean isNormal, String error) {
        }

        @Override
        public void onConnect(boolean isConnect) {
            events.add("connect " + isConnect);
        }
    };

    /**
     * Logs every page callback with its page number, so a two-page job that succeeds yields two
     * entries.
     */
    private final PrinterManager.IPrinterResult result = new PrinterManager.IPrinterResult() {
        @Override
        public void onPrint(boolean isNormal, LabelBean labelBean, String err) {
            events.add("page " + labelBean.getCurPage() + " " + isNormal + " " + err);
        }
    };

    @Before
    public void setUp() {
        YSSDK.init(RuntimeEnvironment.getApplication());
        shadowOf(Printer.adapter()).setEnabled(true);
        // Only names the remote device at Printer.MAC; its address reaches PrinterManager through
        // the JSON saved in connectSavedPrinter.
        Printer.device(Printer.MAC, "Printer_A1");
    }

    @After
    public void tearDown() {
        PrinterManager.getInstance().disconnect();
    }

    private void connectSavedPrinter() throws Exception {
        ShareDataManager.getInstance().save(RuntimeEnvironment.getApplication(), "device", "{\"name\":\"Printer_A1\",\"address\":\"" + Printer.MAC + "\"}");
        // Counting events before the call lets waitFor stop on any new connect callback, true or
        // false, instead of a fixed sleep.
        int before = events.size();
        PrinterManager.getInstance().check(RuntimeEnvironment.getApplication(), status);
        Printer.waitFor(() -> events.size() > before);
    }

    private static LabelBean label(String json) {
        // Gson fills LabelBean from the given keys; in the startPrintLabel tests curPage is not
        // given, yet the callbacks report pages 1 and 2.
        return new Gson().fromJson(json, LabelBean.class);
    }

    @Test
    public void checkReconnectsTheSavedPrinterOrSaysNotConnected() throws Exception {
        // With nothing saved, "connect false" is asserted right after check with no waiting, so
        // this branch reports synchronously.
        PrinterManager.getInstance().check(RuntimeEnvironment.getApplication(), status);
        assertEquals(Arrays.asList("connect false"), events);

        connectSavedPrinter();
        assertEquals(Arrays.asList("connect false", "connect true"), events);
        assertTrue(PrinterManager.getInstance().getPrinterStatus());
        assertEquals(Printer.MAC, PrinterManager.getInstance().getmCurBluetoothMac());
    }

    @Test
    public void startPrintLabelPrints40x30PageByPage() throws Exception {
        connectSavedPrinter();
        // page 2 gives two callbacks, curPage 1 then 2, each with an empty error.
        PrinterManager.getInstance().startPrintLabel(label("{\"page\":2,\"url\":\"http://q/1\",\"format\":\"红色 XL\"}"), result);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(Arrays.asList("connect true", "page 1 true ", "page 2 true "), events);
        String page = "SIZE 40 mm,30 mm\r\nGAP 1 mm,0 mm\r\nDIRECTION 1,0\r\nREFERENCE 0,0\r\nSET TEAR ON\r\nCLS\r\n"
                + "QRCODE 60,23,L,6,A,0,\"http://q/1\"\r\nTEXT 60,206,\"TSS24.BF2\",0,1,1,\"红色 XL\"\r\n"
                + "PRINT 1,1\r\nSOUND 2,100\r\nCASHDRAWER 1,255,255\r\n";
        // Both pages send the identical 40x30 block (QR at 60,23, format text at 60,206), so the
        // socket holds that block twice; received decodes it as GB18030 so the Chinese text
        // compares equal.
        assertEquals(page + page, Printer.received());
    }

    @Test
    public void startPrintLabelWithoutPrinterReportsIt() throws Exception {
        PrinterManager.getInstance().startPrintLabel(label("{\"page\":2,\"url\":\"u\",\"format\":\"f\"}"), result);
        shadowOf(Looper.getMainLooper()).idle();
        // Without a connection the job stops after the first page: one failure entry with curPage
        // 1, not two.
        assertEquals(Arrays.asList("page 1 false 打印机未连接"), events);
    }

    @Test
    public void printLabelPrints70x50() throws Exception {
        connectSavedPrinter();
        PrinterManager.getInstance().printLabel(label("{\"page\":3,\"curPage\":2,\"url\":\"u\",\"format\":\"f\",\"no\":\"D001\","
                + "\"huo_hao\":\"H9\",\"rcv_name_phone\":\"张三 13800000000\",\"address\":\"杭州\"}"));
        // Read straight after printLabel with no idling, so this call writes to the socket before
        // returning.
        String sent = Printer.received();
        assertTrue(sent, sent.startsWith("SIZE 70 mm,50 mm\r\n"));
        // In the 70x50 layout the QR sits top left, the order fields run down x 210, recipient and
        // address move to x 20, and curPage 2 over page 3 prints as "2/3" at 470,355.
        assertTrue(sent, sent.contains("QRCODE 20,20,L,7,A,0,\"u\"\r\nTEXT 210,20,\"TSS24.BF2\",0,2,2,\"\"\r\n"
                + "TEXT 210,80,\"TSS24.BF2\",0,1,1,\"单号: D001\"\r\nTEXT 210,125,\"TSS24.BF2\",0,1,1,\"货号: H9\"\r\n"
                + "TEXT 210,170,\"TSS24.BF2\",0,1,1,\"规格: f\"\r\nTEXT 20,240,\"TSS24.BF2\",0,1,1,\"张三 13800000000\"\r\n"
                + "TEXT 20,290,\"TSS24.BF2\",0,1,1,\"地址: 杭州\"\r\nTEXT 470,355,\"TSS24.BF2\",0,1,1,\"2/3\"\r\nPRINT 1,1\r\n"));
    }

    @Test
    public void pagePrintsAPictureAndHearsTheResult() throws Exception {
        Backend.start();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebNoTitleActivity.class).putExtra("url", UrlConstants.BASE_WEBAPP_URL);
        WebNoTitleActivity page = Robolectric.buildActivity(WebNoTitleActivity.class, intent).setup().get();
        connectSavedPrinter();

        // a 16x2 picture, written as a real PNG (the page sends a data URL)
        BufferedImage picture = new BufferedImage(16, 2, BufferedImage.TYPE_INT_RGB);
        // A 16x2 all-black RGB image, encoded with NO_WRAP so the data URL has no line breaks.
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(picture, "png", png);
        JSMethod js = (JSMethod) shadowOf(page.getWebView()).getJavascriptInterface("ysDingHuo");
        js.printImg("data:image/png;base64," + Base64.encodeToString(png.toByteArray(), Base64.NO_WRAP));

        // Only the header is compared; the raster bytes after it are not. In the TSPL BITMAP
        // command the width is given in bytes, so 16 pixels at 8 per byte give width 2, then
        // height 2.
        byte[] head = "SIZE 2 mm,1 mm\r\nGAP 1 mm,0 mm\r\nCLS\r\nBITMAP 0,0,2,2,0,".getBytes("GB18030");
        byte[] sent = Printer.receivedBytes();
        assertArrayEquals(head, Arrays.copyOf(sent, head.length));
        // The page's callback receives the result as a JSON string argument, hence the escaped
        // quotes.
        assertTrue(shadowOf(page.getWebView()).getLastEvaluatedJavascript().contains("printImgAppCallback(\"{\\\"success\\\":true}\")"));
    }

    @Test
    public void leavingTheAppFromTheGoodsTabDisconnectsThePrinter() throws Exception {
        Backend.start();
        connectSavedPrinter();
        // The goods tab needs a logged-in user; Answer collects the login result from the test
        // backend.
        YSSDK.getService(OAuthService.class).login("manager", "123456", new Answer<UserInfoBean>());
        HomePageActivity home = Robolectric.buildActivity(HomePageActivity.class).setup().get();
        LinearLayout bar = home.findViewById(R.id.ll_tab_bar);
        for (int i = 0; i < bar.getChildCount(); i++) {
            // Tabs are matched by their label text because their order in the bar is not fixed
            // here.
            if ("商品".equals(((TextView) bar.getChildAt(i)).getText().toString())) {
                bar.getChildAt(i).performClick();
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        for (Fragment f : home.getSupportFragmentManager().getFragments()) {
            if (f instanceof GoodsFragment) {
                // Calls the bridge of the goods tab's web view with 1 and no extra data, which
                // leads to the dialog confirmed below.
                YSDHWebView web = f.getView().findViewById(R.id.ysdh_webview);
                ((JSMethod) shadowOf(web).getJavascriptInterface("ysDingHuo")).jsCallAppParam(1, null);
            }
        }
        Backend.advance(1);
        shadowOf(Looper.getMainLooper()).idle();
        // The printer stays connected until the dialog is confirmed, so the disconnect belongs to
        // the confirm action.
        assertTrue(PrinterManager.getInstance().getPrinterStatus());
        Views.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定").performClick();

        assertFalse(PrinterManager.getInstance().getPrinterStatus());
        assertFalse(Printer.socket().isConnected());
        // The current MAC is reset to an empty string, not null.
        assertEquals("", PrinterManager.getInstance().getmCurBluetoothMac());
    }
}
