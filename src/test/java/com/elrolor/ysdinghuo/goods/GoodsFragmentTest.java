/*
 * Robolectric tests for the goods tab of HomePageActivity. Each test logs in through OAuthService
 * against the backend that Backend.start runs, builds the home activity, taps the goods tab and
 * takes the GoodsFragment's web view. The tests then act as the loaded page by calling the
 * JSMethod object registered on that view under the name ysDingHuo. They check the activity the
 * tab starts, the toast, popup or dialog it shows, or the printer state. setUp has to run before
 * openGoods, because the SDK must be initialised with the application before its services are
 * fetched.
 */
package com.elrolor.ysdinghuo.goods;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.elrolor.testsupport.Views;
import com.elrolor.hdbaselibrary.common.UrlConstants;
import com.elrolor.hdbaselibrary.userinfo.bean.UserInfoBean;
import com.elrolor.testsupport.Answer;
import com.elrolor.testsupport.Backend;
import com.elrolor.ysdhlibrary.YSSDK;
import com.elrolor.ysdhlibrary.oauth.OAuthService;
import com.elrolor.ysdhlibrary.webapp.JSMethod;
import com.elrolor.ysdhlibrary.webapp.YSDHWebView;
import com.elrolor.ysdinghuo.R;
import com.elrolor.ysdinghuo.auth.LoginWebActivity;
import com.elrolor.ysdinghuo.common.ImageViewPagerActivity;
import com.elrolor.ysdinghuo.home.HomePageActivity;
import com.elrolor.ysdinghuo.print.PrinterManager;
import com.elrolor.ysdinghuo.setting.SettingActivity;
import com.elrolor.ysdinghuo.webapp.WebHaveTitleActivity;
import com.elrolor.ysdinghuo.webapp.WebNoTitleActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The goods tab: the web app's goods list; the test plays the page by calling JSMethod (window.ysDingHuo).
 */
@RunWith(RobolectricTestRunner.class)
public class GoodsFragmentTest {

    /**
     * Set by openGoods. Every test calls it first, and until then home, tab and web are null.
     */
    private HomePageActivity home;
    private View tab;
    private YSDHWebView web;

    /**
     * Starts the backend and then initialises the SDK on the Robolectric application, which the
     * login in openGoods needs.
     */
    @Before
    public void setUp() {
        Backend.start();
        YSSDK.init(RuntimeEnvironment.getApplication());
    }

    /** Logs in, opens the native home and taps its goods tab. */
    private void openGoods(String login) {
        // Logs in before the home is built so the home sees a user. The result goes into an Answer
        // that is never read, so a failed login only shows up in later assertions.
        YSSDK.getService(OAuthService.class).login(login, "123456", new Answer<UserInfoBean>());
        home = Robolectric.buildActivity(HomePageActivity.class).setup().get();
        LinearLayout bar = home.findViewById(R.id.ll_tab_bar);
        // Clicks every tab bar child whose text equals the label and does not stop at the first
        // match. Each child is cast to TextView, so a non-text child would throw
        // ClassCastException.
        for (int i = 0; i < bar.getChildCount(); i++) {
            if ("商品".equals(((TextView) bar.getChildAt(i)).getText().toString())) {
                bar.getChildAt(i).performClick();
            }
        }
        // Runs pending main-looper tasks so the fragment switch caused by the tap completes and
        // the fragment has a view before it is searched for.
        shadowOf(Looper.getMainLooper()).idle();
        // Keeps the view of the last GoodsFragment found. If none is attached, tab stays null and
        // the findViewById below throws NullPointerException.
        for (Fragment f : home.getSupportFragmentManager().getFragments()) {
            if (f instanceof GoodsFragment) {
                tab = f.getView();
            }
        }
        web = tab.findViewById(R.id.ysdh_webview);
    }

    private JSMethod page() {
        // Fetches the object the tab added to its web view as the JavaScript interface, so the
        // test calls exactly what the page's script would.
        return (JSMethod) shadowOf(web).getJavascriptInterface("ysDingHuo");
    }

    /** The page's call reaches the tab on the main thread a moment later. */
    private void call(int type, String params) {
        // Type codes used below are 0 to open a page, 1 to ask about exiting, 2 to log out, 8 to
        // share a goods item and 9 to open settings. params is a JSON string or null.
        page().jsCallAppParam(type, params);
        // Steps the backend on by one so the delayed main-thread delivery has happened before the
        // caller asserts.
        Backend.advance(1);
    }

    private Intent next() {
        // Pops the next intent the home started. Each call consumes one intent and returns null
        // when none is left, so a missing navigation fails with NullPointerException in the
        // caller.
        return shadowOf(home).getNextStartedActivity();
    }

    @Test
    public void showsTheWebGoodsListWithALoadingPanelUntilItHasLoaded() {
        openGoods("manager");

        // Robolectric loads nothing, so the test fires onPageFinished by hand to check that the
        // loading panel goes away.
        assertEquals(UrlConstants.BASE_WEBAPP_URL + "/GoodsList", shadowOf(web).getLastLoadedUrl());
        assertEquals(View.VISIBLE, tab.findViewById(R.id.rl_loading).getVisibility());
        shadowOf(web).getWebViewClient().onPageFinished(web, shadowOf(web).getLastLoadedUrl());
        assertEquals(View.GONE, tab.findViewById(R.id.rl_loading).getVisibility());
    }

    @Test
    public void withoutGoodsPermissionTheNoPermissionPanelShows() {
        // With chen1 the no-permission panel replaces the content panel, and no URL is ever loaded
        // into the web view.
        openGoods("chen1");

        assertEquals(View.VISIBLE, tab.findViewById(R.id.ll_no_permission).getVisibility());
        assertEquals(View.GONE, tab.findViewById(R.id.rl_have_permission).getVisibility());
        assertNull(shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void aGoodsDetailPageOpensInItsOwnWebScreen() {
        openGoods("manager");
        // Type 0 opens an untitled web screen whose url extra joins pathname and query as
        // path?query, here /GoodsDetail?id=5.
        call(0, "{\"pathname\":\"/GoodsDetail\",\"query\":\"id=5\"}");

        Intent intent = next();
        assertEquals(WebNoTitleActivity.class.getName(), intent.getComponent().getClassName());
        assertTrue(intent.getStringExtra("url").contains("/GoodsDetail?id=5"));
    }

    @Test
    public void logoutOpensTheLoginPage() {
        openGoods("manager");
        // Logging out both starts the login page and finishes the home activity.
        call(2, null);

        assertEquals(LoginWebActivity.class.getName(), next().getComponent().getClassName());
        assertTrue(home.isFinishing());
    }

    @Test
    public void cleanCacheSaysSo() {
        openGoods("manager");
        // cleanCache is called directly rather than through call, so only the main looper needs
        // idling before the toast is read.
        page().cleanCache();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("清除成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void bigImagesOpenAtTheTappedOne() {
        openGoods("manager");
        // The first argument is the start index: with two URLs in the JSON array, the viewer gets
        // both in list_image and starts at index 1.
        page().goBigImage(1, "[\"http://127.0.0.1/1.png\",\"http://127.0.0.1/2.png\"]");

        Intent intent = next();
        assertEquals(ImageViewPagerActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(2, intent.getBundleExtra("bundle").getStringArrayList("list_image").size());
        assertEquals(1, intent.getBundleExtra("bundle").getInt("index"));
    }

    @Test
    public void goWebOpensATitledPageWithTheTitleAndUrlThePageSends() {
        openGoods("manager");
        // goWeb passes the url and title unchanged into the extras of a titled web screen.
        page().goWeb("http://127.0.0.1/help.html", "帮助");

        Intent intent = next();
        assertEquals(WebHaveTitleActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("帮助", intent.getStringExtra("title"));
        assertEquals("http://127.0.0.1/help.html", intent.getStringExtra("url"));
    }

    @Test
    public void goodsShareOpensTheSharePanel() {
        openGoods("manager");
        // The message field holds the goods item as an escaped JSON string nested in the outer
        // JSON. Type 8 opens a popup window whose content contains tv_wx.
        call(8, "{\"message\":\"{\\\"id_\\\":5,\\\"name_\\\":\\\"炒锅\\\",\\\"price_\\\":99.0}\"}");

        View panel = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        assertNotNull(panel.findViewById(R.id.tv_wx));
    }

    @Test
    public void goSettingOpensSettingsWithTheUser() {
        openGoods("manager");
        // The logged-in user is serialized into the userinfo extra, so the manager's display name
        // appears in it.
        call(9, null);

        Intent intent = next();
        assertEquals(SettingActivity.class.getName(), intent.getComponent().getClassName());
        assertTrue(intent.getStringExtra("userinfo").contains("王经理"));
    }

    @Test
    public void goBackAsksAndOnYesDisconnectsThePrinterAndClosesTheApp() {
        openGoods("manager");
        // A connected device is set first so the test can see whether confirming the exit clears
        // it.
        PrinterManager.getInstance().setConnectDevice(BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:55"));
        // Cancelling the dialog keeps the activity running and the device connected.
        call(1, null);
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertNotNull(Views.find(dialog, "是否退出云上订货？"));
        Views.find(dialog, "取消").performClick();
        assertFalse(home.isFinishing());
        assertNotNull(PrinterManager.getInstance().getConnectDevice());

        // A second type 1 call raises a new dialog, so the latest dialog is fetched again rather
        // than reusing the cancelled one; confirming finishes the home and clears the device.
        call(1, null);
        Views.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定").performClick();
        assertTrue(home.isFinishing());
        assertNull(PrinterManager.getInstance().getConnectDevice());
    }
}
