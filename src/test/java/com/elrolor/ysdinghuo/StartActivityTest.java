/*
 * Drives the launch screen from the launcher intent under Robolectric with the stub backend. It
 * covers the first-run agreement dialog, its two policy links, refusing or agreeing, and the
 * routing that follows one second later. Backend holds the route timer until Backend.advance, so a
 * test can check that nothing has started before the delay and can find the next intent after it.
 * routeWith skips the agreement and stores a user JSON, so each user type's destination can be
 * checked.
 */
package com.elrolor.ysdinghuo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.webkit.WebView;
import android.widget.TextView;

import com.elrolor.testsupport.Views;
import com.elrolor.hdbaselibrary.common.UrlConstants;
import com.elrolor.testsupport.Backend;
import com.elrolor.ysdhlibrary.webapp.JSMethod;
import com.elrolor.ysdinghuo.auth.LoginWebActivity;
import com.elrolor.ysdinghuo.home.HomePageActivity;
import com.elrolor.ysdinghuo.home.PrivacyWebActivity;
import com.elrolor.ysdinghuo.home.YinsiWebActivity;
import com.elrolor.ysdinghuo.webapp.WebNoTitleActivity;
import com.elrolor.yunshllibrary.storage.ShareDataManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.Arrays;
import java.util.Comparator;

@RunWith(RobolectricTestRunner.class)
public class StartActivityTest {

    private Application app;

    @Before
    public void setUp() {
        Backend.start();
        app = RuntimeEnvironment.getApplication();
    }

    /**
     * setup() creates, starts and resumes the activity, so the dialog and the route timer are in
     * place when it returns.
     */
    private StartActivity launch() {
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(app, StartActivity.class);
        return Robolectric.buildActivity(StartActivity.class, intent).setup().get();
    }

    private static void click(Dialog dialog, String button) {
        // Finds the button by its visible text, as a user would, and clicks it.
        Views.find(dialog.getWindow().getDecorView(), button).performClick();
    }

    private static ClickableSpan[] links(TextView content) {
        final Spanned text = (Spanned) content.getText();
        ClickableSpan[] links = text.getSpans(0, text.length(), ClickableSpan.class);
        // Sorted by start position so index 0 is the first link in the text, the service
        // agreement.
        Arrays.sort(links, Comparator.comparingInt(text::getSpanStart));
        return links;
    }

    private static String covered(TextView content, ClickableSpan link) {
        Spanned text = (Spanned) content.getText();
        // The exact text the span covers, e.g. 《服务协议》.
        return text.subSequence(text.getSpanStart(link), text.getSpanEnd(link)).toString();
    }

    @Test
    public void firstLaunchShowsTheAgreementThatBackAndOutsideTapsDoNotClose() {
        launch();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The dialog's title text.
        assertTrue(Views.find(dialog.getWindow().getDecorView(), "温馨提示") != null);
        TextView content = dialog.findViewById(R.id.tv_content);
        // The body opens with the app name followed by both policy titles.
        assertTrue(content.getText().toString()
                .startsWith("请您仔细阅读并确认" + app.getString(R.string.app_name) + "《服务协议》和《隐私政策》"));
        ClickableSpan[] links = links(content);
        assertEquals("《服务协议》", covered(content, links[0]));
        assertEquals("《隐私政策》", covered(content, links[1]));

        // A back press and an outside touch (ACTION_OUTSIDE) must both leave the dialog up, so the
        // user has to choose.
        dialog.onBackPressed();
        dialog.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_OUTSIDE, 0, 0, 0));
        assertTrue(dialog.isShowing());
    }

    @Test
    public void refusingClosesTheAppAndTheAgreementShowsAgainNextLaunch() {
        StartActivity start = launch();
        Dialog first = ShadowDialog.getLatestDialog();
        click(first, "不同意");
        // Refusing finishes the start screen without opening any other.
        assertTrue(start.isFinishing());
        assertNull(shadowOf(start).getNextStartedActivity());

        // The refusal saved nothing, so the next launch builds a new dialog.
        launch();
        Dialog second = ShadowDialog.getLatestDialog();
        assertNotSame(first, second);
        assertTrue(second.isShowing());
    }

    @Test
    public void agreeingSetsUpAndRoutesOneSecondLaterAndTheNextLaunchSkipsTheAgreement() {
        StartActivity start = launch();
        Dialog dialog = ShadowDialog.getLatestDialog();
        click(dialog, "同意");
        assertFalse(dialog.isShowing());
        // Agreeing creates the provider folder under external files and leaves the license file
        // absent from the cache. It also records isFirstIn as false.
        assertTrue(new File(app.getExternalFilesDir(null), "YSDHProvider").isDirectory());
        assertFalse(new File(app.getCacheDir(), "499FB9C1423C955FFA52.lic").exists());
        assertFalse(app.getSharedPreferences("myWelcome", Context.MODE_PRIVATE).getBoolean("isFirstIn", true));

        // Routing waits on a one-second timer, which fires only when Backend.advance moves the
        // test clock.
        assertNull(shadowOf(start).getNextStartedActivity());
        Backend.advance(1000);
        assertEquals(LoginWebActivity.class.getName(),
                shadowOf(start).getNextStartedActivity().getComponent().getClassName());
        assertTrue(start.isFinishing());

        StartActivity again = launch();
        // No new dialog was shown: the latest is still the first one, so the agreement was
        // skipped.
        assertTrue(ShadowDialog.getLatestDialog() == dialog);
        Backend.advance(1000);
        assertEquals(LoginWebActivity.class.getName(),
                shadowOf(again).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void agreementLinksOpenTitledPagesThatLoadTheirUrls() {
        StartActivity start = launch();
        TextView content = ShadowDialog.getLatestDialog().findViewById(R.id.tv_content);
        ClickableSpan[] links = links(content);

        // The first link opens PrivacyWebActivity. Its header starts as 服务协议 and is replaced by
        // the page's own title once the web view reports it.
        links[0].onClick(content);
        Intent agreement = shadowOf(start).getNextStartedActivity();
        PrivacyWebActivity privacy = Robolectric.buildActivity(PrivacyWebActivity.class, agreement).setup().get();
        WebView web = privacy.findViewById(R.id.web_view);
        TextView title = privacy.findViewById(R.id.tv_title);
        assertEquals("服务协议", title.getText().toString());
        assertEquals("http://www.startapp.example/agreement.html", shadowOf(web).getLastLoadedUrl());
        shadowOf(web).getWebChromeClient().onReceivedTitle(web, "用户服务协议");
        assertEquals("用户服务协议", title.getText().toString());

        // The second link opens YinsiWebActivity on the privacy policy page.
        links[1].onClick(content);
        YinsiWebActivity yinsi = Robolectric.buildActivity(YinsiWebActivity.class,
                shadowOf(start).getNextStartedActivity()).setup().get();
        assertEquals("隐私政策", ((TextView) yinsi.findViewById(R.id.tv_title)).getText().toString());
        assertEquals("http://www.startapp.example/Privacy.html",
                shadowOf((WebView) yinsi.findViewById(R.id.web_view)).getLastLoadedUrl());
    }

    /**
     * Marks the agreement as accepted, then stores the given user JSON or removes it when null. It
     * then launches, lets the one-second timer fire and returns the intent started.
     */
    private Intent routeWith(String userJson) {
        app.getSharedPreferences("myWelcome", Context.MODE_PRIVATE).edit().putBoolean("isFirstIn", false).commit();
        if (userJson == null) {
            ShareDataManager.getInstance().delete(app, "user_info");
        } else {
            ShareDataManager.getInstance().save(app, "user_info", userJson);
        }
        StartActivity start = launch();
        Backend.advance(1000);
        return shadowOf(start).getNextStartedActivity();
    }

    @Test
    public void routesByTheStoredUser() {
        // No stored user goes to the login page; type_ 3 and type_ 4 open the buyer and supplier
        // web apps by URL.
        assertEquals(LoginWebActivity.class.getName(), routeWith(null).getComponent().getClassName());
        assertEquals(UrlConstants.WebURLBuyer, routeWith("{\"type_\":3}").getStringExtra("url"));
        assertEquals(UrlConstants.WebURLManage + "supplier/home", routeWith("{\"type_\":4}").getStringExtra("url"));
        // type_ 1 is a manager; with isManagerH5 at its true default here, it opens
        // WebNoTitleActivity on the manager home.
        Intent manager = routeWith("{\"type_\":1}");
        assertEquals(WebNoTitleActivity.class.getName(), manager.getComponent().getClassName());
        assertEquals(UrlConstants.WebURLManage + "home", manager.getStringExtra("url"));

        WebNoTitleActivity web = Robolectric.buildActivity(WebNoTitleActivity.class, manager).setup().get();
        assertEquals(UrlConstants.WebURLManage + "home", shadowOf(web.getWebView()).getLastLoadedUrl());
        // The manager page gets a JSMethod bridge registered as ysDingHuo.
        assertTrue(shadowOf(web.getWebView()).getJavascriptInterface("ysDingHuo") instanceof JSMethod);

        // In the native home build a manager goes to HomePageActivity, which receives the stored
        // JSON unchanged as the data extra.
        UrlConstants.isManagerH5 = false;
        try {
            Intent home = routeWith("{\"type_\":1,\"id_\":7}");
            assertEquals(HomePageActivity.class.getName(), home.getComponent().getClassName());
            assertEquals("{\"type_\":1,\"id_\":7}", home.getStringExtra("data"));
        } finally {
            // isManagerH5 is static, so it is set back even when an assertion above fails.
            UrlConstants.isManagerH5 = true;
        }
    }
}
