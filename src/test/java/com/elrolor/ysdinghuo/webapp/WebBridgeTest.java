/*
 * Drives the web-app screens through the bridge object and numbered jsCallAppParam calls, checking
 * navigation, account switching, stored values, the settings screen, the address switch, dialing
 * and the cache. setUp starts the stub backend, initialises the SDK and fixes the manager and
 * buyer web addresses to example hosts, so expected URLs can be built from MGR and BUYER. tearDown
 * puts the addresses back. Helpers open screens, reach each screen's bridge, post a numbered call
 * and advance the backend clock, read the next started intent or toast, log in through the stub,
 * and fill in dialogs. A custom WebView shadow records the web contents debugging flag.
 */
package com.elrolor.ysdinghuo.webapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.elrolor.hdbaselibrary.common.UrlConstants;
import com.elrolor.hdbaselibrary.config.ReplaceApiActivity;
import com.elrolor.hdbaselibrary.retrofit.ToKenUtil;
import com.elrolor.hdbaselibrary.userinfo.bean.UserInfoBean;
import com.elrolor.testsupport.Answer;
import com.elrolor.testsupport.Backend;
import com.elrolor.ysdhlibrary.YSSDK;
import com.elrolor.ysdhlibrary.oauth.OAuthService;
import com.elrolor.ysdhlibrary.webapp.JSMethod;
import com.elrolor.ysdinghuo.R;
import com.elrolor.ysdinghuo.auth.LoginWebActivity;
import com.elrolor.ysdinghuo.common.BaseWebActivity;
import com.elrolor.ysdinghuo.print.BlueToothPrinterListActivity;
import com.elrolor.ysdinghuo.setting.SettingActivity;
import com.elrolor.yunshllibrary.rxbus.RxBus;
import com.elrolor.yunshllibrary.rxbus.SubscriptionBean;
import com.elrolor.yunshllibrary.storage.ShareDataManager;
import com.google.gson.Gson;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.util.ArrayList;
import java.util.List;

import rx.Subscription;
import stubserver.StubServer;

/**
 * The web app's page, account and settings calls: the test plays the page by calling JSMethod (window.ysDingHuo).
 */
@RunWith(RobolectricTestRunner.class)
public class WebBridgeTest {

    /**
     * MGR ends with a slash and BUYER does not, so expectations are written MGR + "home" but BUYER
     * + "/OrderList".
     */
    private static final String MGR = "https://mgr.kitchenmall.example/";
    private static final String BUYER = "https://m.kitchenmall.example";

    private Application app;
    private StubServer server;
    private OAuthService oauth;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        server = Backend.start();
        YSSDK.init(app);
        oauth = YSSDK.getService(OAuthService.class);
        // These static addresses are overwritten before every test so the expected URLs match.
        UrlConstants.WebURLManage = MGR;
        UrlConstants.WebURLBuyer = BUYER;
        UrlConstants.BASE_WEBAPP_URL = MGR + "home";
    }

    @After
    public void tearDown() {
        UrlConstants.WebURLManage = MGR;
        UrlConstants.WebURLBuyer = BUYER;
        // BASE_WEBAPP_URL goes back to the bare manager root, not MGR + "home";
        // pageReadsAndStoresItsValues switches it to BUYER.
        UrlConstants.BASE_WEBAPP_URL = MGR;
    }

    private <T extends BaseWebActivity> T open(Class<T> type, Intent intent) {
        // setup() runs create, start and resume, so the web view has already loaded its first URL
        // on return.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private WebNoTitleActivity open(String url) {
        return open(WebNoTitleActivity.class, new Intent(app, WebNoTitleActivity.class).putExtra("url", url));
    }

    private static JSMethod page(BaseWebActivity screen) {
        // Each screen has its own web view and so its own bridge object.
        return (JSMethod) shadowOf(screen.getWebView()).getJavascriptInterface("ysDingHuo");
    }

    /** The page's call reaches the screen on the main thread a moment later. */
    private static void call(BaseWebActivity screen, int type, String params) {
        page(screen).jsCallAppParam(type, params);
        Backend.advance(1);
    }

    private static Intent next(Activity screen) {
        return shadowOf(screen).getNextStartedActivity();
    }

    private static String toast() {
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowToast.getTextOfLatestToast();
    }

    private UserInfoBean login(String account) {
        Answer<UserInfoBean> answer = new Answer<>();
        oauth.login(account, "123456", answer);
        // Reads the Answer right after login returns, so the login is expected to have completed
        // by then; a failed login leaves data unset.
        return answer.data;
    }

    /**
     * Walks the tree depth-first, parent before children, so fields come back in layout order;
     * answerDialog relies on this order.
     */
    private static <T extends View> List<T> views(View root, Class<T> type, List<T> found) {
        if (type.isInstance(root)) {
            found.add(type.cast(root));
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                views(((ViewGroup) root).getChildAt(i), type, found);
            }
        }
        return found;
    }

    /** Fills the latest dialog's fields and presses its "确定". */
    private static void answerDialog(String... values) {
        View root = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        List<EditText> fields = views(root, EditText.class, new ArrayList<EditText>());
        // Values map to fields in order; more values than fields would throw, and fewer leave the
        // remaining fields as they are.
        for (int i = 0; i < values.length; i++) {
            fields.get(i).setText(values[i]);
        }
        // Presses every button whose text equals the label, not just the first one.
        for (Button b : views(root, Button.class, new ArrayList<Button>())) {
            if ("确定".contentEquals(b.getText())) {
                b.performClick();
            }
        }
    }

    @Test
    public void pageOpensPagesRefreshesTheOneBelowAndGoesBack() {
        login("manager");
        WebNoTitleActivity home = open(MGR + "home");

        call(home, 0, "{\"pathname\":\"/order/detail\",\"query\":\"id=3\",\"exInfo\":\"from-home\"}");
        Intent detail = next(home);
        assertEquals(WebNoTitleActivity.class.getName(), detail.getComponent().getClassName());
        // The pathname loses its leading slash, the query follows "?", and company=1 is appended:
        // "/order/detail" with "id=3" becomes MGR + "order/detail?id=3&company=1".
        assertEquals(MGR + "order/detail?id=3&company=1", detail.getStringExtra("url"));
        WebNoTitleActivity second = open(WebNoTitleActivity.class, detail);
        assertEquals(MGR + "order/detail?id=3&company=1", shadowOf(second.getWebView()).getLastLoadedUrl());
        // exInfo set on the first screen must be readable through the second screen's bridge.
        assertEquals("from-home", page(second).loadExInfo());

        page(home).openScan("{\"path\":\"/scan/result\",\"title\":\"扫码结果\"}");
        Backend.advance(1);
        // The scan path resolves against MGR in the same way; the title is not checked.
        assertEquals(MGR + "scan/result", next(home).getStringExtra("url"));

        page(home).goWeb("https://files.example/guide.html", "使用说明");
        WebHaveTitleActivity titled = open(WebHaveTitleActivity.class, next(home));
        // goWeb opens the titled screen with the given title in tv_title.
        assertEquals("使用说明", ((TextView) titled.findViewById(R.id.tv_title)).getText().toString());
        assertEquals("https://files.example/guide.html", shadowOf(titled.getWebView()).getLastLoadedUrl());

        call(home, 11, null);
        // Type 11 needs no parameters and opens the buyer's order list.
        assertEquals(BUYER + "/OrderList", next(home).getStringExtra("url"));

        call(second, 12, null);
        // Type 12 sent from the upper screen makes the screen below it load the page's refresh
        // function.
        assertEquals("javascript:refreshWebView()", shadowOf(home.getWebView()).getLastLoadedUrl());

        // Type 1 steps back in web history while it can; once it cannot, the screen finishes.
        shadowOf(second.getWebView()).setCanGoBack(true);
        call(second, 1, null);
        assertEquals(1, shadowOf(second.getWebView()).getGoBackInvocations());
        assertFalse(second.isFinishing());
        shadowOf(second.getWebView()).setCanGoBack(false);
        call(second, 1, null);
        assertTrue(second.isFinishing());
    }

    @Test
    public void accountLoginRegisterBindLogoutAndExperience() {
        LoginWebActivity loginPage = open(LoginWebActivity.class, new Intent(app, LoginWebActivity.class));
        assertEquals(MGR + "login", shadowOf(loginPage.getWebView()).getLastLoadedUrl());
        call(loginPage, 7, null);
        // Type 7 opens the register page of the manager web app.
        assertEquals(MGR + "register", next(loginPage).getStringExtra("url"));

        // the page has logged the buyer in and hands over the user
        UserInfoBean buyer = login("buyer");
        // Deletes the stored user so the state afterwards can only come from the type 15 payload.
        ShareDataManager.getInstance().delete(app, "user_info");
        call(loginPage, 15, new Gson().toJson(buyer));
        assertEquals("李采购", oauth.getUserInfo().getName_());
        // Type 15 stores the handed-over buyer, opens the buyer web app and closes the login
        // screen.
        assertEquals(BUYER, next(loginPage).getStringExtra("url"));
        assertTrue(loginPage.isFinishing());

        WebNoTitleActivity shop = open(BUYER);
        call(shop, 16, "13900000009");
        // Type 16 stores the bound phone number on the current user.
        assertEquals("13900000009", oauth.getUserInfo().getBind_phone_());
        call(shop, 2, null);
        // Type 2 clears the user, opens the login screen and finishes the shop screen.
        assertNull(oauth.getUserInfo());
        assertEquals(LoginWebActivity.class.getName(), next(shop).getComponent().getClassName());
        assertTrue(shop.isFinishing());

        UserInfoBean manager = login("manager");
        WebNoTitleActivity home = open(MGR + "home");
        // Type 4 with an empty object switches the manager to an experience buyer; loadExperience
        // then reports "1".
        call(home, 4, "{}");
        assertEquals("体验采购商", oauth.getUserInfo().getName_());
        assertEquals("1", page(home).loadExperience());
        assertEquals(BUYER, next(home).getStringExtra("url"));

        WebNoTitleActivity experience = open(BUYER);
        // The message value is the user's JSON encoded again as a JSON string, hence toJson
        // applied twice.
        call(experience, 13, "{\"message\":" + new Gson().toJson(new Gson().toJson(manager)) + "}");
        assertEquals("王经理", oauth.getUserInfo().getName_());
        assertEquals("0", page(experience).loadExperience());
        // Type 13 restores the manager, resets loadExperience to "0" and reopens the manager home.
        assertEquals(MGR + "home", next(experience).getStringExtra("url"));

        WebNoTitleActivity again = open(MGR + "home");
        // Type 6 with the buyer's JSON leaves an experience user in place and opens the buyer web
        // app.
        call(again, 6, "{\"message\":" + new Gson().toJson(new Gson().toJson(buyer)) + "}");
        assertTrue(oauth.getUserInfo().isExperience());
        assertEquals(BUYER, next(again).getStringExtra("url"));
    }

    @Test
    public void pageReadsAndStoresItsValues() {
        login("manager");
        WebNoTitleActivity web = open(MGR + "home");
        JSMethod page = page(web);

        // loadUser returns exactly the stored user_info string.
        assertEquals(ShareDataManager.getInstance().getPara("user_info"), page.loadUser());
        assertTrue(page.loadUser().contains("王经理"));
        assertEquals(ToKenUtil.getToken(), page.loadToken());
        assertEquals("当前版本：V3.4.5", page.loadVersion());
        assertEquals("0", page.loadExperience());
        assertEquals("", page.loadClient());
        assertEquals("", page.loadExInfo());
        // The industry reported depends on the package value saved under scan_list11: one value
        // gives "" and the other gives "dengshi".
        ShareDataManager.getInstance().save(app, "scan_list11", "com.elrolor.chefcp");
        assertEquals("", page.industry());
        ShareDataManager.getInstance().save(app, "scan_list11", "com.elrolor.dmyx");
        assertEquals("dengshi", page.industry());

        final List<SubscriptionBean> events = new ArrayList<>();
        // Subscribed only around the two tabbarHide calls, so those are the events read below.
        Subscription s = RxBus.getInstance().toObservable().subscribe(events::add);
        page.tabbarHide(1);
        page.tabbarHide(0);
        s.unsubscribe();
        // The events carry code 5, with content true for 1 and false for 0.
        assertEquals(5, events.get(0).getCode());
        assertEquals(true, events.get(0).getContent());
        assertEquals(false, events.get(1).getContent());

        // Saving a user with type_ 3 turns the status bar white with dark icons, switches
        // BASE_WEBAPP_URL to BUYER and stores the new user.
        page.saveUserInfo("{\"id_\":2,\"type_\":3,\"name_\":\"李采购\"}");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Color.WHITE, web.getWindow().getStatusBarColor());
        assertTrue((web.getWindow().getDecorView().getSystemUiVisibility() & View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR) != 0);
        assertEquals(BUYER, UrlConstants.BASE_WEBAPP_URL);
        assertEquals("李采购", oauth.getUserInfo().getName_());
        // The colour sets the status bar, and titleColor 1 clears the light-status-bar flag.
        page.changeAppBar("{\"color\":\"#E84C3D\",\"titleColor\":1}");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Color.parseColor("#E84C3D"), web.getWindow().getStatusBarColor());
        assertEquals(0, web.getWindow().getDecorView().getSystemUiVisibility() & View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);

        String scanned = "[{\"code\":\"6901234567892\",\"count\":2}]";
        page.saveScanList(scanned);
        // Saving is posted, so the clock is advanced before reading the list back.
        Backend.advance(1);
        assertEquals(scanned, page.loadScanList());
        // backOrderCreate returns the saved list and then finishes the screen.
        assertEquals(scanned, page.backOrderCreate());
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(web.isFinishing());
    }

    @Test
    public void settingsChangeNamePhoneAndPasswordThenLogOut() {
        login("manager");
        WebNoTitleActivity home = open(MGR + "home");
        // Type 9 opens settings and passes the current user as JSON in the "userinfo" extra.
        call(home, 9, null);
        Intent intent = next(home);
        assertEquals(SettingActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("王经理", new Gson().fromJson(intent.getStringExtra("userinfo"), UserInfoBean.class).getName_());
        SettingActivity setting = Robolectric.buildActivity(SettingActivity.class, intent).setup().get();
        TextView name = setting.findViewById(R.id.tv_name);
        assertEquals("王经理", name.getText().toString());
        assertEquals("示例厨具公司", ((TextView) setting.findViewById(R.id.tv_company)).getText().toString());

        setting.findViewById(R.id.rl_name).performClick();
        // A rename shows in the view, in the stub's user 1 row and in the stored user.
        answerDialog("王总");
        assertEquals("修改成功", toast());
        assertEquals("王总", name.getText().toString());
        assertEquals("王总", server.userById(1).get("name_").getAsString());
        assertEquals("王总", oauth.getUserInfo().getName_());

        setting.findViewById(R.id.rl_phone).performClick();
        // A number that is too short is rejected, and tv_phone keeps the old value.
        answerDialog("1380000");
        assertEquals("手机号格式不正确", toast());
        assertEquals("13800000001", ((TextView) setting.findViewById(R.id.tv_phone)).getText().toString());

        setting.findViewById(R.id.rl_password).performClick();
        // Three fields in layout order; a wrong first value is reported as an error and nothing
        // changes.
        answerDialog("000000", "654321", "654321");
        assertEquals("原密码错误", toast());
        setting.findViewById(R.id.rl_password).performClick();
        answerDialog("123456", "654321", "654321");
        assertEquals("密码修改成功", toast());
        // The stub keeps the new password as its lowercase MD5 hex.
        assertEquals(StubServer.md5Lower("654321"), server.userById(1).get("password_").getAsString());

        setting.findViewById(R.id.rl_printer).performClick();
        Intent printers = next(setting);
        assertEquals(BlueToothPrinterListActivity.class.getName(), printers.getComponent().getClassName());
        // The printer list is opened with setting=true.
        assertTrue(printers.getBooleanExtra("setting", false));

        // Logging out clears the user, opens the login screen and finishes settings.
        setting.findViewById(R.id.tv_logout).performClick();
        assertNull(oauth.getUserInfo());
        assertEquals(LoginWebActivity.class.getName(), next(setting).getComponent().getClassName());
        assertTrue(setting.isFinishing());
    }

    @Test
    public void ipSettingSwitchesAddressesForTheNextStart() {
        WebNoTitleActivity home = open(MGR + "home");
        page(home).openIpSetting();
        Intent intent = next(home);
        assertEquals(ReplaceApiActivity.class.getName(), intent.getComponent().getClassName());
        ReplaceApiActivity replace = Robolectric.buildActivity(ReplaceApiActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        String api = StubServer.url() + "/";
        ((EditText) replace.findViewById(R.id.et_api)).setText(api);
        ((EditText) replace.findViewById(R.id.et_api_webapp)).setText("http://127.0.0.1:7005/shop");
        ((EditText) replace.findViewById(R.id.et_api_webapp_mgr)).setText("http://127.0.0.1:7004/");
        // Applying the change updates the current static addresses and saves all three under their
        // storage keys.
        replace.findViewById(R.id.but_api).performClick();
        assertEquals("切换成功!", toast());
        assertEquals(api, UrlConstants.URL);
        // BASE_WEBAPP_URL takes the manager web address, not the shop address.
        assertEquals("http://127.0.0.1:7004/", UrlConstants.BASE_WEBAPP_URL);
        assertEquals(api, ShareDataManager.getInstance().getPara("ysdh_base_url"));
        assertEquals("http://127.0.0.1:7005/shop", ShareDataManager.getInstance().getPara("ysdh_base_web_url_buy"));
        assertEquals("http://127.0.0.1:7004/", ShareDataManager.getInstance().getPara("ysdh_base_web_url_mgr"));
    }

    @Test
    public void pageCallsThePhoneAndClearsTheCache() {
        WebNoTitleActivity web = open(MGR + "home");
        // Type 10 opens the dialer with the number rather than placing a call.
        call(web, 10, "{\"message\":\"13800000001\"}");
        Intent dial = next(web);
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:13800000001", dial.getDataString());

        page(web).cleanCache();
        assertEquals("清除成功", toast());
        // cleanCache both toasts and clears the web view's cache.
        assertTrue(shadowOf(web.getWebView()).wasClearCacheCalled());
    }

    /** Keeps what the web view was told about web contents debugging. */
    @Implements(WebView.class)
    public static class DebuggingShadow extends ShadowWebView {
        /**
         * Stays null until the method is called, so null means the flag was never set.
         */
        static Boolean enabled;

        @Implementation
        public static void setWebContentsDebuggingEnabled(boolean on) {
            enabled = on;
        }
    }

    @Test
    @Config(shadows = DebuggingShadow.class)
    public void webContentsDebuggingIsOffInAReleaseBuild() {
        open(MGR + "home");
        assertEquals(Boolean.FALSE, DebuggingShadow.enabled);
    }
}
