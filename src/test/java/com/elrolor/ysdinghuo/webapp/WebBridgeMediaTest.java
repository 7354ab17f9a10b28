/*
 * Drives the web-app screen's bridge object directly, as the page's script would, and checks what
 * lands on the Android side. setUp starts the stub backend, initialises the SDK and its WeChat id,
 * and hooks ShadowMediaPlayer so that every player created is recorded. It then opens the screen
 * and takes the interface registered under "ysDingHuo". Each test calls bridge methods, lets
 * posted work run by advancing the backend clock or idling the main looper, and then inspects the
 * started intents, toasts, evaluated JavaScript, popup windows, played sounds or the stub's
 * tables.
 */
package com.elrolor.ysdinghuo.webapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.os.Looper;
import android.util.Base64;
import android.webkit.MimeTypeMap;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.elrolor.hdbaselibrary.common.UrlConstants;
import com.elrolor.testsupport.Answer;
import com.elrolor.testsupport.Backend;
import com.elrolor.ysdhlibrary.YSSDK;
import com.elrolor.ysdhlibrary.oauth.OAuthService;
import com.elrolor.ysdhlibrary.webapp.JSMethod;
import com.elrolor.ysdinghuo.R;
import com.elrolor.ysdinghuo.common.ImageViewPagerActivity;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import stubserver.StubServer;

/**
 * The web app's image, document, sound, push, location, orientation and pay calls, the test playing the
 * page through JSMethod (window.ysDingHuo).
 */
@RunWith(RobolectricTestRunner.class)
public class WebBridgeMediaTest {

    /**
     * The application, reused for broadcasts, system services, the package manager and permission
     * grants.
     */
    private Application app;
    private StubServer server;
    /**
     * The screen under test; its web view carries the bridge and receives loaded URLs and
     * evaluated JS.
     */
    private WebNoTitleActivity web;
    /**
     * The same object the page reaches as window.ysDingHuo, so these calls take the page's path.
     */
    private JSMethod page;
    /**
     * Filled in creation order by the create listener in setUp, so played() lists sounds in the
     * order their players were made.
     */
    private final List<ShadowMediaPlayer> players = new ArrayList<>();

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        server = Backend.start();
        YSSDK.init(app);
        YSSDK.initWeChat(app.getString(R.string.wx_id));
        // Every media source reports a duration of 300 with no preparation delay, so raw resources
        // can be prepared and started without real audio.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(300, 0));
        // Records each new player's shadow; played() reads them later.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        web = Robolectric.buildActivity(WebNoTitleActivity.class,
                new Intent(app, WebNoTitleActivity.class).putExtra("url", UrlConstants.BASE_WEBAPP_URL)).setup().get();
        // The interface is looked up from the shadow web view under the page's name, not
        // constructed by the test.
        page = (JSMethod) shadowOf(web.getWebView()).getJavascriptInterface("ysDingHuo");
    }

    private static String toast() {
        // Idles first, because toasts posted from bridge calls appear only after the queued
        // main-thread work runs.
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowToast.getTextOfLatestToast();
    }

    /** The sounds started so far. */
    private List<Integer> played() {
        // Every recorded player must have reached STARTED, so a player that was created but never
        // started fails the test instead of being left out; the result holds raw resource ids.
        List<Integer> sounds = new ArrayList<>();
        for (ShadowMediaPlayer player : players) {
            assertEquals(ShadowMediaPlayer.State.STARTED, player.getState());
            sounds.add(player.getSourceResId());
        }
        return sounds;
    }

    private String lastJs() {
        // JavaScript posted to the main thread is evaluated only once the looper is idled.
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(web.getWebView()).getLastEvaluatedJavascript();
    }

    @Test
    public void bigImagesOpenAtTheTappedOneAndPageBySwiping() {
        // The images are served by the stub backend, so the viewer can load them.
        String img = StubServer.url() + "/img/";
        // Index 1 picks the second of three images.
        page.goBigImage(1, "[\"" + img + "1.png\",\"" + img + "2.png\",\"" + img + "3.png\"]");
        Intent intent = shadowOf(web).getNextStartedActivity();
        assertEquals(ImageViewPagerActivity.class.getName(), intent.getComponent().getClassName());
        // The image list travels in a bundle extra named "bundle" under the key "list_image".
        assertEquals(3, intent.getBundleExtra("bundle").getStringArrayList("list_image").size());
        ImageViewPagerActivity viewer = Robolectric.buildActivity(ImageViewPagerActivity.class, intent).setup().get();
        ViewPager pager = viewer.findViewById(R.id.vp_image);
        TextView index = viewer.findViewById(R.id.tv_index);
        // The pager position is zero-based while the label is one-based, so index 1 shows "2/3".
        assertEquals(1, pager.getCurrentItem());
        assertEquals("2/3", index.getText().toString());
        pager.setCurrentItem(2);
        // Moving the pager to item 2 is expected to update the label to "3/3".
        assertEquals("3/3", index.getText().toString());
    }

    @Test
    public void documentOpensInTheAppForItsTypeElseTheUserIsTold() {
        // Maps the pdf extension to a MIME type so the screen can derive the type from the URL.
        shadowOf(MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("pdf", "application/pdf");
        // Installs a viewer activity whose filter accepts VIEW of https data with that type, so
        // resolving the intent finds a handler.
        ComponentName reader = new ComponentName("com.example.reader", "com.example.reader.ViewActivity");
        IntentFilter pdf = new IntentFilter(Intent.ACTION_VIEW);
        pdf.addCategory(Intent.CATEGORY_DEFAULT);
        pdf.addDataScheme("https");
        try {
            pdf.addDataType("application/pdf");
        } catch (IntentFilter.MalformedMimeTypeException e) {
            throw new IllegalStateException(e);
        }
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(reader);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(reader, pdf);

        page.openDoc("https://files.example/price-list.pdf");
        Intent opened = shadowOf(web).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("https://files.example/price-list.pdf", opened.getDataString());
        // The opened intent must carry both the URL and the derived type.
        assertEquals("application/pdf", opened.getType());

        // Type 17 on the generic call takes the same route; the extension has neither a MIME
        // mapping nor a handler, so only a toast is expected.
        page.jsCallAppParam(17, "https://files.example/notes.xyz");
        Backend.advance(1);
        assertEquals("没有可以打开此文件的应用", toast());
    }

    @Test
    public void soundsPlay() {
        page.playMsgAudio();
        page.playOrderAudio();
        page.playAskPriceAudio();
        // Each method plays its own raw resource, in call order.
        assertEquals(List.of(R.raw.notification_s, R.raw.cfcp_dd, R.raw.cfcp_xjd), played());
    }

    @Test
    public void pushMessageNamingASoundPlaysIt() {
        // A base intent limited to this app's package; each broadcast copies it with a different
        // extra.
        Intent message = new Intent("cn.jpush.android.intent.MESSAGE_RECEIVED").setPackage(app.getPackageName());
        app.sendBroadcast(new Intent(message).putExtra("cn.jpush.android.EXTRA", "{\"sound\":\"cfcp_xjd.mp3\"}"));
        app.sendBroadcast(new Intent(message).putExtra("cn.jpush.android.EXTRA", "{\"title\":\"无声消息\"}"));
        app.sendBroadcast(new Intent(message).putExtra("cn.jpush.android.EXTRA", "{\"sound\":\"order_sound.mp3\"}"));
        shadowOf(Looper.getMainLooper()).idle();
        // Three messages yield exactly two sounds. The named cfcp_xjd comes first, then
        // notification_s from one of the two later messages, so one of those two plays nothing.
        assertEquals(List.of(R.raw.cfcp_xjd, R.raw.notification_s), played());
    }

    @Test
    public void positionGoesBackToThePageOrThePageIsToldItWasRefused() {
        // Location permission has not been granted yet, so the first call is expected to ask for
        // it.
        page.getPosition("");
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.PermissionsRequest request = shadowOf(web).getLastRequestedPermission();
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, request.requestedPermissions[0]);
        web.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        // The refusal reaches the page as status 0; the JSON is escaped once more because it is
        // passed as a JavaScript string argument.
        assertEquals("getPositionAppCallback(\"{\\\"status\\\":0,\\\"message\\\":\\\"没有定位权限\\\"}\")", lastJs());

        // Grants permission and fakes an enabled GPS provider with a last known fix.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(31.2304);
        here.setLongitude(121.4737);
        shadowOf(locations).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        page.getPosition("");
        // With permission granted, the call answers at once with status 1 and the coordinates of
        // the last known fix.
        assertEquals("getPositionAppCallback(\"{\\\"status\\\":1,\\\"latitude\\\":31.2304,\\\"longitude\\\":121.4737}\")", lastJs());
    }

    @Test
    public void orientationTurnsAndMacIsAnswered() {
        // One form takes a JSON object with a direction field.
        page.changeOrientation("{\"direction\":\"landscape\"}");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, web.getRequestedOrientation());
        // The other form takes the direction as a plain string plus a second argument.
        page.changeOrientation("portrait", "");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, web.getRequestedOrientation());

        // The MAC address comes from the WifiManager connection info and is returned
        // synchronously.
        WifiInfo wifi = ShadowWifiInfo.newInstance();
        shadowOf(wifi).setMacAddress("a4:5e:60:c1:22:01");
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifi);
        assertEquals("a4:5e:60:c1:22:01", page.loadMac(""));
    }

    /** Presses a button of the share panel that the last call opened. */
    private String share(int target) {
        // The panel is the latest popup window, which must be showing before the press and hidden
        // after it.
        PopupWindow panel = shadowOf(app).getLatestPopupWindow();
        assertTrue(panel.isShowing());
        panel.getContentView().findViewById(target).performClick();
        assertFalse(panel.isShowing());
        // Returns the toast the press produced.
        return toast();
    }

    @Test
    public void sharingOffersWeChatAndQqAndSavesThePageImage() {
        // Logs in first; the Answer is not checked.
        YSSDK.getService(OAuthService.class).login("manager", "123456", new Answer<>());
        // Type 8: the message field holds a goods item as a JSON string, hence the second level of
        // escaping.
        page.jsCallAppParam(8, "{\"message\":\"{\\\"id_\\\":7,\\\"name_\\\":\\\"不锈钢炒锅\\\",\\\"price_\\\":128.5}\"}");
        Backend.advance(1);
        assertEquals("您还未安装QQ客户端", share(R.id.tv_qq));

        page.shareUrl("{\"title_\":\"新品上架\",\"url_\":\"" + UrlConstants.WebURLBuyer + "/GoodsList\"}");
        Backend.advance(1);
        assertEquals("您还未安装微信客户端", share(R.id.tv_wx));

        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // Encodes a real 8x8 PNG as a data URL so the screen can decode it into an image.
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        String image = "data:image/png;base64," + Base64.encodeToString(png.toByteArray(), Base64.NO_WRAP);
        page.shareToImg(image);
        Backend.advance(1);
        // Clears earlier toasts so the checked one must come from this press.
        ShadowToast.reset();
        assertEquals("您还未安装微信客户端", share(R.id.tv_wxpy));

        File gallery = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        // The DCIM file count taken before saving; saving must add exactly one file.
        int before = gallery.list().length;
        page.saveDomToImg(image);
        Backend.advance(1);
        assertEquals("已保存到相册", toast());
        assertEquals(before + 1, gallery.list().length);
    }

    @Test
    public void payOpensTheWeChatPayPageOrSaysWeChatIsMissing() {
        // No WeChat client is installed, so both payment calls only toast.
        page.applyWxPay("{\"appid\":\"wx0000000000000000\",\"prepayid\":\"wx201\",\"package\":\"Sign=WXPay\"}");
        assertEquals("您还未安装微信客户端", toast());
        ShadowToast.reset();
        page.callWechatMini("{\"userName\":\"gh_000000000000\",\"path\":\"pages/index\"}");
        assertEquals("您还未安装微信客户端", toast());

        // As the buyer, adds order 901 with finance_status_ 1 to the stub's orders table.
        YSSDK.getService(OAuthService.class).login("buyer", "123456", new Answer<>());
        JsonObject order = new JsonObject();
        order.addProperty("id_", 901);
        order.addProperty("company_id_", 1);
        order.addProperty("client_id_", 11);
        order.addProperty("finance_status_", 1);
        server.table("orders").add(order);
        page.applyWxPayByOrderId("901");
        String payPage = shadowOf(web.getWebView()).getLastLoadedUrl();
        // Paying by order id loads the stub's checkmweb page in the web view with a prepay id
        // starting "wx".
        assertTrue(payPage, payPage.startsWith(StubServer.url() + "/wxpay/checkmweb?prepay_id=wx"));
        // The redirect back to the order detail page is URL-encoded as the last parameter.
        assertTrue(payPage.endsWith("&redirect_url="
                + URLEncoder.encode(UrlConstants.WebURLBuyer + "/OrderDetail?order_=901", StandardCharsets.UTF_8)));
        // The load also carries the buyer web address as its Referer header.
        assertEquals(UrlConstants.WebURLBuyer, shadowOf(web.getWebView()).getLastAdditionalHttpHeaders().get("Referer"));

        // Changes the row object added above; the next call is expected to see the order as paid
        // and only toast.
        order.addProperty("finance_status_", 100);
        page.applyWxPayByOrderId("901");
        assertEquals("订单已付款", toast());
    }
}
