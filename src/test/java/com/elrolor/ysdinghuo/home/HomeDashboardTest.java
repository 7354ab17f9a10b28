/*
 * Robolectric tests for the manager dashboard fragment inside HomePageActivity, run against the
 * StubServer from Backend.start. setUp fixes the server clock to one moment so each period always
 * resolves to the same figures. It also initialises the SDK and logs in as manager. Each test
 * calls open, which builds the activity with the stored user info as its data extra and takes the
 * first fragment's view. Tests drive the cards through taps, period popups and tab strips, read
 * chart and listener internals by reflection, and swap server routes for failing or empty
 * handlers. Those routes are restored with HomeRoutes in finally blocks, so the normal data is
 * back even if an assertion fails.
 */
package com.elrolor.ysdinghuo.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.elrolor.hdbaselibrary.userinfo.bean.UserInfoBean;
import com.elrolor.testsupport.Answer;
import com.elrolor.testsupport.Backend;
import com.elrolor.ysdhlibrary.YSSDK;
import com.elrolor.ysdhlibrary.oauth.OAuthService;
import com.elrolor.ysdhlibrary.provider.home.HomeService;
import com.elrolor.ysdhlibrary.provider.home.bean.ManageStatisticsBean;
import com.elrolor.ysdhlibrary.provider.home.bean.RevenueTrendBean;
import com.elrolor.ysdhlibrary.webapp.JSMethod;
import com.elrolor.ysdinghuo.R;
import com.elrolor.ysdinghuo.auth.LoginWebActivity;
import com.elrolor.ysdinghuo.home.bean.TimeFilterBean;
import com.elrolor.ysdinghuo.widgets.cartogram.LineGraphicView;
import com.elrolor.yunshllibrary.storage.ShareDataManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.List;

import stubserver.HomeRoutes;
import stubserver.StubServer;

/**
 * The manager's native home (HomePageActivity with the stored user as "data") and its dashboard, against
 * the stand-in's figures for Wednesday 2025-06-18 (the week from Monday 06-16).
 */
@RunWith(RobolectricTestRunner.class)
public class HomeDashboardTest {

    /**
     * Error panels of the six cards, in the same order as CARD_PATHS; the fifth pairs with
     * /getOrderReturnData.
     */
    private static final int[] ERRORS = {R.id.ll_load_error_one, R.id.ll_load_error_two, R.id.ll_load_error_three,
            R.id.ll_load_error_four, R.id.ll_load_error_five, R.id.ll_load_error_six};
    /**
     * Server routes that feed the six cards; failCards(CARD_PATHS) makes every one of them fail.
     */
    private static final String[] CARD_PATHS = {"/getRevenueTrend", "/getCustomerOrderStatistics", "/getGoodsSaleData",
            "/getCustomerPriceData", "/getOrderReturnData", "/getPerformanceStatistics"};

    private Application app;
    private StubServer server;
    private HomePageActivity home;
    private View page;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        server = Backend.start();
        YSSDK.init(app);
        // advanceClock takes a delta, so subtracting server.now() moves the clock exactly to the
        // fixed moment, built in the system time zone. Today, week, month and year then give the
        // same results on every run.
        server.advanceClock(LocalDateTime.of(2025, 6, 18, 10, 0).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli()
                - server.now());
        // Every test starts as manager; a test that needs another user logs in again before
        // calling open.
        login("manager");
    }

    private void login(String account) {
        YSSDK.getService(OAuthService.class).login(account, "123456", new Answer<UserInfoBean>());
    }

    private void open() {
        // The user_info value is read at call time, so a login or logout between two opens changes
        // what the next one passes.
        Intent intent = new Intent(app, HomePageActivity.class).putExtra("data", ShareDataManager.getInstance().getPara("user_info"));
        home = Robolectric.buildActivity(HomePageActivity.class, intent).setup().get();
        // Idles the main looper so the cards' requests have returned and their views are filled
        // before any assertion.
        shadowOf(Looper.getMainLooper()).idle();
        // Assumes the dashboard is the first fragment the home adds.
        page = home.getSupportFragmentManager().getFragments().get(0).getView();
    }

    private <V extends View> V view(int id) {
        return page.findViewById(id);
    }

    private String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    /** Taps the card's period and picks the label in the popup. */
    private void pick(int periodId, String label) {
        // Opens the period popup, then clicks every row whose TimeFilterBean name equals the
        // label. If no row matches, nothing is clicked and the card keeps its period.
        view(periodId).performClick();
        ListView list = shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.listview_popup);
        for (int i = 0; i < list.getCount(); i++) {
            if (((TimeFilterBean) list.getItemAtPosition(i)).getName().equals(label)) {
                list.performItemClick(null, i, i);
            }
        }
    }

    /** Taps a view bound by @Event; xUtils drops a tap that follows another within 300 ms. */
    private void tap(int id) throws InterruptedException {
        // Sleeps just past the 300 ms window so the tap counts even right after a previous one.
        // Each call therefore costs real wall time.
        Thread.sleep(310);
        view(id).performClick();
    }

    /**
     * Clicks the child at position in a tab strip; position 0 is the tab shown at start.
     */
    private void tab(int tabsId, int position) {
        ((ViewGroup) view(tabsId)).getChildAt(position).performClick();
    }

    /**
     * getDeclaredField only sees fields declared on type itself, so the caller must pass the
     * declaring class, not the owner's runtime class.
     */
    private static Object field(Object owner, Class<?> type, String name) throws Exception {
        Field f = type.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(owner);
    }

    private Intent next() {
        return shadowOf(home).getNextStartedActivity();
    }

    /**
     * Each listed route now throws StubServer.Failed, so its card receives a failure carrying that
     * message.
     */
    private void failCards(String... paths) {
        for (String path : paths) {
            server.on(path, c -> {
                throw new StubServer.Failed("服务繁忙");
            });
        }
    }

    @Test
    public void headerShowsThisMonthAtStart() {
        open();
        // Month is selected at start, and the three header figures are its order amount, order
        // count and received amount.
        assertTrue(view(R.id.tv_head_this_month).isSelected());
        assertEquals("6760", text(R.id.tv_order_amount));
        assertEquals("7", text(R.id.tv_order_count));
        assertEquals("6150", text(R.id.tv_receive_amount));
    }

    @Test
    public void headerPeriodsSendTheirCodesAndOthersAreRefused() throws Exception {
        open();
        // Each tap switches the header period in turn. Year is the first to show amounts large
        // enough to be written in ten-thousand units with up to two decimals.
        tap(R.id.tv_head_today);
        assertEquals("1900 2 1500", text(R.id.tv_order_amount) + " " + text(R.id.tv_order_count) + " " + text(R.id.tv_receive_amount));
        tap(R.id.tv_head_this_week);
        assertEquals("3130 4 2520", text(R.id.tv_order_amount) + " " + text(R.id.tv_order_count) + " " + text(R.id.tv_receive_amount));
        tap(R.id.tv_head_this_year);
        assertTrue(view(R.id.tv_head_this_year).isSelected() && !view(R.id.tv_head_this_month).isSelected());
        assertEquals("1.2万 9 1.14万", text(R.id.tv_order_amount) + " " + text(R.id.tv_order_count) + " " + text(R.id.tv_receive_amount));

        Answer<ManageStatisticsBean> four = new Answer<>();
        // Calling the service directly with code 4 shows the server rejects it, with the code
        // echoed at the end of the failure message.
        YSSDK.getService(HomeService.class).getManageStatistics(4, four);
        assertEquals("不支持的时间类型4", four.failMessage);
    }

    @Test
    @SuppressWarnings("unchecked")
    public void revenueTrendRedrawsForThePeriodAndTheTab() throws Exception {
        open();
        LineGraphicView chart = view(R.id.lgv_revenue_trend);
        // mDatas is the chart's point list; the month period gives 30 entries.
        assertEquals(30, ((List<RevenueTrendBean>) field(chart, LineGraphicView.class, "mDatas")).size());

        pick(R.id.ll_revenue_trend, "本周");
        assertEquals("本周", text(R.id.tv_revenue_trend));
        List<RevenueTrendBean> week = (List<RevenueTrendBean>) field(chart, LineGraphicView.class, "mDatas");
        assertEquals(7, week.size());
        // Index 2 is today, the third day of the Monday-based week. Its first series value equals
        // today's header order amount, 1900.
        assertEquals("周三", week.get(2).getUnderContent(1));
        assertEquals(1900, week.get(2).getValue(1), 0);

        tab(R.id.atv_revenue_trend, 1);
        // The second tab sets currentType to 2, so the chart plots getValue(2). For today that is
        // 1500, matching today's received amount.
        assertEquals(2, field(chart, LineGraphicView.class, "currentType"));
        assertEquals(1500, week.get(2).getValue(2), 0);

        // a period of one entry draws too
        chart.setData(week.subList(2, 3));
        // Draws onto an off-screen 480 by 300 bitmap; passing means a single-point series draws
        // without throwing.
        chart.draw(new Canvas(Bitmap.createBitmap(480, 300, Bitmap.Config.ARGB_8888)));
    }

    @Test
    public void customerRankingByAreaAndLevelWithItsPagedDetail() {
        open();
        // The arc view exposes its slices as name-and-amount lines in its content description,
        // which the test reads instead of pixels.
        assertEquals("城东区 4220\n城西区 2030\n城北区 510", view(R.id.arc_view).getContentDescription());
        tab(R.id.atv_customer_order, 1);
        assertEquals("一级客户 5180\n二级客户 1230\n三级客户 350", view(R.id.arc_view).getContentDescription());
        // This week only two customer levels have orders, so the third drops out instead of
        // showing zero.
        pick(R.id.ll_customer_order, "本周");
        assertEquals("一级客户 1900\n二级客户 1230", view(R.id.arc_view).getContentDescription());

        view(R.id.ll_customer_order_detail).performClick();
        Intent detail = next();
        assertEquals(CustomerOrderRankingActivity.class.getName(), detail.getComponent().getClassName());
        // The detail intent carries the chosen period as type, and the ranking screen's title then
        // names the week.
        assertEquals(2, detail.getIntExtra("type", 0));
        CustomerOrderRankingActivity ranking = Robolectric.buildActivity(CustomerOrderRankingActivity.class, detail).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("客户销售排行（本周）", ((TextView) ranking.findViewById(R.id.tv_title)).getText().toString());
        RecyclerView rows = ranking.findViewById(R.id.recv_data);
        // Four customer rows are laid out for this week, the first being the largest amount, 1500.
        assertEquals(4, rows.getChildCount());
        assertEquals("东街饭店", ((TextView) rows.getChildAt(0).findViewById(R.id.tv_name)).getText().toString());
        assertEquals("1500", ((TextView) rows.getChildAt(0).findViewById(R.id.tv_value)).getText().toString());
    }

    @Test
    public void goodsSalesByCategoryAndItemWithItsPagedDetail() throws Exception {
        open();
        // Tab 0 shows categories in the arc view; tab 1 hides it and shows the item list, here 5
        // items.
        assertEquals("炉具 5000\n锅具 1060\n刀具 700", view(R.id.arc_view_goods_sale).getContentDescription());
        tab(R.id.atv_goods_sale, 1);
        RecyclerView items = view(R.id.recv_goods_sale);
        assertEquals(View.VISIBLE, items.getVisibility());
        assertEquals(View.GONE, view(R.id.arc_view_goods_sale).getVisibility());
        assertEquals(5, items.getAdapter().getItemCount());

        tap(R.id.ll_goods_sale_detail);
        // The detail intent is built into its own activity. Twelve items at ten a page means the
        // second page holds two.
        GoodsSaleListActivity list = Robolectric.buildActivity(GoodsSaleListActivity.class, next()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView rows = list.findViewById(R.id.recv_data);
        // ten a page: the second page follows once the end of the first is on screen
        assertEquals("燃气灶", ((TextView) rows.getChildAt(0).findViewById(R.id.tv_name)).getText().toString());
        // Scrolling to position 9 puts the last row of page one on screen, which requests page
        // two; idling delivers it.
        rows.scrollToPosition(9);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(12, rows.getAdapter().getItemCount());
        rows.scrollToPosition(11);
        shadowOf(Looper.getMainLooper()).idle();
        // Uses findViewHolderForAdapterPosition because, after scrolling, adapter position 11 is
        // not child 11.
        assertEquals("磨刀石", ((TextView) rows.findViewHolderForAdapterPosition(11).itemView.findViewById(R.id.tv_name)).getText().toString());
    }

    @Test
    public void unitPriceReturnsAndPerformanceCardsWithTheirExplanations() {
        open();
        // The average order amount is the month's 6760 over its 7 orders, 965.714…, rounded to two
        // decimals as 965.71.
        assertEquals("965.71 1352 1.4", text(R.id.tv_order_average_amount) + " " + text(R.id.tv_customer_price_count)
                + " " + text(R.id.tv_customer_order_count));
        assertEquals("2 170 3", text(R.id.tv_return_customer_count) + " " + text(R.id.tv_return_amount) + " " + text(R.id.tv_return_count));
        RecyclerView people = view(R.id.recv_performance_statistics);
        assertEquals("张销售", ((TextView) people.getChildAt(0).findViewById(R.id.tv_name)).getText().toString());
        assertEquals("4570", ((TextView) people.getChildAt(0).findViewById(R.id.tv_amount)).getText().toString());

        // Each explain icon opens its own dialog, so the latest dialog is read after each click.
        view(R.id.iv_customer_price_explain).performClick();
        Dialog price = ShadowDialog.getLatestDialog();
        assertEquals("客单价说明", ((TextView) price.findViewById(R.id.tv_title)).getText().toString());
        view(R.id.iv_performance_explain).performClick();
        assertEquals("业绩统计说明", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_title)).getText().toString());

        // today's two orders go: today has no performance
        server.table("orders").remove(0);
        server.table("orders").remove(0);
        pick(R.id.ll_performance_statistics, "今日");
        assertEquals(View.VISIBLE, view(R.id.ll_null_data_two).getVisibility());
        assertEquals("今日暂无数据", text(R.id.tv_null_data_two));
    }

    @Test
    public void pullToRefreshReloadsTheCardsAndARetryReloadsItsCard() throws Exception {
        // Only the returns card fails at open, so the fifth error panel shows while the other
        // cards load.
        failCards("/getOrderReturnData");
        try {
            open();
            assertEquals(View.VISIBLE, view(R.id.ll_load_error_five).getVisibility());
            // Restores the normal handler before the retry tap so the reload succeeds; the finally
            // repeats it in case an assertion fails first.
            new HomeRoutes().register(server);
            tap(R.id.ll_load_error_five);
            assertEquals(View.GONE, view(R.id.ll_load_error_five).getVisibility());
            assertEquals("2 170 3", text(R.id.tv_return_customer_count) + " " + text(R.id.tv_return_amount) + " " + text(R.id.tv_return_count));
        } finally {
            new HomeRoutes().register(server);
        }

        // With one return order gone, the pulled reload changes the returns card from 2, 170, 3 to
        // 1, 90, 2.
        server.table("return_orders").remove(0);
        SwipeRefreshLayout refresh = view(R.id.spl_refresh);
        refresh.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) field(refresh, SwipeRefreshLayout.class, "mListener")).onRefresh();
        assertEquals("1 90 2", text(R.id.tv_return_customer_count) + " " + text(R.id.tv_return_amount) + " " + text(R.id.tv_return_count));
        assertTrue(!refresh.isRefreshing());
    }

    @Test
    public void noFiguresForThePeriodIsNoLoadError() {
        // These handlers return null, an empty result. The card must treat it as no data rather
        // than a failure, so no error panel or toast appears.
        server.on("/getOrderReturnData", c -> null);
        server.on("/getManageStatistics", c -> null);
        try {
            open();
            assertEquals(View.GONE, view(R.id.ll_load_error_five).getVisibility());
            assertNull(ShadowToast.getTextOfLatestToast());
        } finally {
            new HomeRoutes().register(server);
        }
    }

    @Test
    public void titleIsTheCompanyAndSettingsOpenWithTheUser() {
        open();
        // The title is the user's company, the same value serialized as company_name_ in the
        // settings extra.
        assertEquals("示例厨具公司", text(R.id.tv_title));
        view(R.id.iv_setting).performClick();
        Intent settings = next();
        assertEquals("com.elrolor.ysdinghuo.setting.SettingActivity", settings.getComponent().getClassName());
        assertTrue(settings.getStringExtra("userinfo").contains("\"company_name_\":\"示例厨具公司\""));
    }

    @Test
    public void withoutPermissionNineOrAUserNoCardAsks() {
        // Every card route fails, so any card that still requested data would show its error
        // panel; the loops check that none did.
        failCards(CARD_PATHS);
        try {
            // chen1 lacks the dashboard permission. After logout, open passes no user and the
            // no-permission panel shows again.
            login("chen1");
            open();
            assertEquals(View.VISIBLE, view(R.id.ll_no_permission).getVisibility());
            assertEquals(View.GONE, view(R.id.spl_refresh).getVisibility());
            for (int error : ERRORS) {
                assertEquals(View.GONE, view(error).getVisibility());
            }

            YSSDK.getService(OAuthService.class).logout();
            open();
            assertEquals(View.VISIBLE, view(R.id.ll_no_permission).getVisibility());
            for (int error : ERRORS) {
                assertEquals(View.GONE, view(error).getVisibility());
            }
        } finally {
            new HomeRoutes().register(server);
        }
    }

    @Test
    public void theWebPageHidesAndShowsTheTabBar() {
        open();
        View bar = home.findViewById(R.id.ll_tab_bar);
        // tabbarHide(1) hides the home's tab bar and 0 shows it again, even from a JSMethod built
        // with null arguments.
        new JSMethod(null, null).tabbarHide(1);
        assertEquals(View.GONE, bar.getVisibility());
        new JSMethod(null, null).tabbarHide(0);
        assertEquals(View.VISIBLE, bar.getVisibility());
    }

    @Test
    public void anExpiredLoginClosesHomeForTheLoginPage() throws Exception {
        open();
        // Moving the clock past StubServer.TOKEN_TTL expires the login. The refresh's next request
        // then fails, so the home finishes and starts the login page.
        server.advanceClock(StubServer.TOKEN_TTL + 1);
        SwipeRefreshLayout refresh = view(R.id.spl_refresh);
        ((SwipeRefreshLayout.OnRefreshListener) field(refresh, SwipeRefreshLayout.class, "mListener")).onRefresh();
        assertTrue(home.isFinishing());
        assertEquals(LoginWebActivity.class.getName(), next().getComponent().getClassName());
    }
}
