/*
 * Robolectric tests for the orders tab of HomePageActivity, run against the StubServer from
 * Backend.start and its orders table. openOrders logs in, builds the home, taps the orders tab and
 * keeps both the OrderFragment and its view. Helpers lay the SuperRecyclerView out on a fixed 480
 * by 800 area so rows exist, read order numbers from the adapter and click rows. Tests add or
 * remove orders directly in the server table, fire the pull-to-refresh listener by reflection and
 * advance the main looper by set durations. This lets them check paging, refresh timing,
 * filtering, search and opening the web detail page.
 */
package com.elrolor.ysdinghuo.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.elrolor.hdbaselibrary.common.UrlConstants;
import com.elrolor.hdbaselibrary.userinfo.bean.UserInfoBean;
import com.elrolor.testsupport.Answer;
import com.elrolor.testsupport.Backend;
import com.elrolor.ysdhlibrary.YSSDK;
import com.elrolor.ysdhlibrary.oauth.OAuthService;
import com.elrolor.ysdhlibrary.provider.order.bean.OrderBean;
import com.elrolor.ysdinghuo.R;
import com.elrolor.ysdinghuo.common.SearchInputActivity;
import com.elrolor.ysdinghuo.home.HomePageActivity;
import com.elrolor.ysdinghuo.order.adapter.OrderListAdapter;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.malinskiy.superrecyclerview.SuperRecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import stubserver.OrderRoutes;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class OrderFragmentTest {

    /**
     * Set in setUp; tests edit its tables and swap its routes.
     */
    private StubServer server;
    private HomePageActivity home;
    private OrderFragment orders;
    private View tab;

    @Before
    public void setUp() {
        server = Backend.start();
        YSSDK.init(RuntimeEnvironment.getApplication());
    }

    /** Logs in, opens the native home and taps its orders tab. */
    private void openOrders(String login) {
        // The login result goes into an Answer that is never read.
        YSSDK.getService(OAuthService.class).login(login, "123456", new Answer<UserInfoBean>());
        home = Robolectric.buildActivity(HomePageActivity.class).setup().get();
        clickTab("订单");
        // Keeps the last OrderFragment found; if none is attached, orders and tab stay null.
        for (Fragment f : home.getSupportFragmentManager().getFragments()) {
            if (f instanceof OrderFragment) {
                orders = (OrderFragment) f;
                tab = f.getView();
            }
        }
    }

    /**
     * Clicks every tab bar child whose text equals title, then idles so the fragment switch
     * completes before the caller looks for the fragment.
     */
    private void clickTab(String title) {
        LinearLayout bar = home.findViewById(R.id.ll_tab_bar);
        for (int i = 0; i < bar.getChildCount(); i++) {
            if (title.equals(((TextView) bar.getChildAt(i)).getText().toString())) {
                bar.getChildAt(i).performClick();
            }
        }
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private SuperRecyclerView list() {
        return tab.findViewById(R.id.recv_data);
    }

    /** Lays the list out on a screen's height. */
    private static RecyclerView layout(SuperRecyclerView list) {
        RecyclerView rv = list.getRecyclerView();
        // The explicit measure and layout give the RecyclerView a size so it creates visible row
        // children. clickRow and the scroll tests rely on these children existing.
        rv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 480, 800);
        return rv;
    }

    /** The order numbers in the list's rows, in order. */
    private static List<String> shown(SuperRecyclerView list) {
        List<String> numbers = new ArrayList<>();
        // Reads the adapter's data rather than laid-out rows, so rows off screen are counted too.
        for (OrderBean order : ((OrderListAdapter) list.getAdapter()).getDatas()) {
            numbers.add(order.getOrder_num_());
        }
        return numbers;
    }

    private static void clickRow(SuperRecyclerView list, int position) {
        // position indexes laid-out children, which equals the adapter position only while the
        // list is unscrolled.
        layout(list).getChildAt(position).performClick();
    }

    private JsonObject addOrder(String number, String time) {
        JsonObject o = new JsonObject();
        // The id is the next free one from StubServer.nextId on the orders table. Every field but
        // the number and time is fixed, and a later create time makes the order the newest.
        o.addProperty("id_", StubServer.nextId(server.table("orders")));
        o.addProperty("order_num_", number);
        o.addProperty("company_id_", 1);
        o.addProperty("client_id_", 1);
        o.addProperty("seller_id_", 6);
        o.addProperty("status_", 21);
        o.addProperty("finance_status_", 1);
        o.addProperty("order_total_", 66.0);
        o.addProperty("create_time_", time);
        server.table("orders").add(o);
        return o;
    }

    @Test
    public void listsTheCompanysOrdersNewestFirstAndLoadsMoreOnScrolling() {
        openOrders("manager");

        assertEquals("示例厨具公司", ((TextView) tab.findViewById(R.id.tv_title)).getText().toString());
        List<String> page1 = shown(list());
        // The first page holds 30 orders, newest first.
        assertEquals(30, page1.size());
        assertEquals("XS00001", page1.get(0));

        // Scrolling to the last row of page one and laying out again puts its end on screen, which
        // requests page two. Idling delivers it, giving 43 in all, so page two holds 13.
        layout(list()).scrollToPosition(29);
        layout(list());
        idle();
        List<String> all = shown(list());
        assertEquals(43, all.size());
        assertEquals("XS00011", all.get(42));
    }

    @Test
    public void pullToRefreshReloadsPageOneOnceASecondAfterTheLastPull() {
        openOrders("manager");
        // The added order's later create time puts it first once page one is reloaded.
        addOrder("XS00099", "2025-07-01 09:00:00");
        SwipeRefreshLayout.OnRefreshListener pull = ReflectionHelpers.getField(list().getSwipeToRefresh(), "mListener");

        // Two pulls 800 ms apart: the reload waits a second after the last pull. After the second
        // 800 ms the list is unchanged, and 300 ms later, 1100 ms after the last pull, the new
        // order is first.
        pull.onRefresh();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(800));
        pull.onRefresh();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(800));
        assertEquals("XS00001", shown(list()).get(0));

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertEquals("XS00099", shown(list()).get(0));
    }

    @Test
    public void aFailedReloadStopsTheSpinnerAndSaysWhy() {
        openOrders("manager");
        // The list route now throws, so the refresh fails; finally re-registers OrderRoutes to
        // restore it.
        server.on("/getSaleOrderList", c -> {
            throw new StubServer.Failed("服务繁忙");
        });
        try {
            SwipeRefreshLayout refresh = list().getSwipeToRefresh();
            refresh.setRefreshing(true);
            ((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(refresh, "mListener")).onRefresh();
            // Idles a full second so the reload delayed after the pull has run and failed.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
            assertFalse(refresh.isRefreshing());
            assertEquals("服务繁忙", ShadowToast.getTextOfLatestToast());
        } finally {
            new OrderRoutes().register(server);
        }
    }

    @Test
    public void anEmptyListSaysSo() {
        JsonArray orders = server.table("orders");
        // Empties the orders table in place before the tab opens, so the very first load returns
        // nothing.
        while (orders.size() > 0) {
            orders.remove(0);
        }
        openOrders("manager");

        // An empty first page shows the empty text and hides the list.
        assertEquals(View.VISIBLE, tab.findViewById(R.id.tv_null).getVisibility());
        assertEquals(View.GONE, list().getVisibility());
    }

    @Test
    public void withoutOrderPermissionTheNoPermissionPanelShows() {
        // chen1 lacks the order permission, so the panel shows and the list is hidden.
        openOrders("chen1");

        assertEquals(View.VISIBLE, tab.findViewById(R.id.ll_no_permission).getVisibility());
        assertEquals(View.GONE, list().getVisibility());
    }

    @Test
    public void comingBackToTheTabReloadsItFromPageOne() {
        openOrders("manager");
        // Loads page two first, so returning to 30 rows later proves a reload from page one rather
        // than a kept list.
        layout(list()).scrollToPosition(29);
        layout(list());
        idle();
        addOrder("XS00099", "2025-07-01 09:00:00");

        // Leaving for the goods tab and coming back reloads page one, so the new order is on top.
        clickTab("商品");
        clickTab("订单");

        assertEquals(30, shown(list()).size());
        assertEquals("XS00099", shown(list()).get(0));
    }

    @Test
    public void theFilterReachesTheServerAndReloadsTheList() {
        openOrders("manager");
        tab.findViewById(R.id.iv_filter).performClick();
        View panel = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();

        // Each pick opens a popup picker and clicks row index 3 from its top.
        pick(panel, R.id.nnvi_cu_order_status, 3);   // 待发货 (61)
        pick(panel, R.id.nnvi_cu_fukuan_status, 3);  // 已收款 (100)
        panel.findViewById(R.id.tv_start_time).performClick();
        // The date dialog is searched depth-first for DatePicker and Button views: the start
        // picker, the end picker, then the first button found.
        Dialog dates = ShadowDialog.getLatestDialog();
        List<View> views = new ArrayList<>();
        collect(dates.getWindow().getDecorView(), views);
        ((DatePicker) views.get(0)).updateDate(2024, 2, 1);
        ((DatePicker) views.get(1)).updateDate(2024, 3, 30);
        views.get(2).performClick();
        panel.findViewById(R.id.iv_select).performClick(); // mine only
        panel.findViewById(R.id.btn_confirm).performClick();
        // Confirm sends all the filters in one request, and only one order matches them all.
        idle();

        assertEquals("2024-03-01", ((TextView) panel.findViewById(R.id.tv_start_time)).getText().toString());
        List<String> found = shown(list());
        assertEquals(1, found.size());
        assertEquals("XS00014", found.get(0));
    }

    /** Opens a status picker of the filter panel and taps its row. */
    private static void pick(View panel, int field, int row) {
        panel.findViewById(field).performClick();
        View picker = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        clickRow((SuperRecyclerView) picker.findViewById(R.id.super_recycle_view), row);
    }

    /**
     * Depth-first walk that stops at DatePicker and Button views without descending into them, so
     * their inner children are never collected.
     */
    private static void collect(View view, List<View> found) {
        if (view instanceof DatePicker || view instanceof Button) {
            found.add(view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), found);
            }
        }
    }

    @Test
    public void searchFindsOrdersByNumber() {
        openOrders("manager");
        // Search opens SearchInputActivity with type 2 for orders.
        tab.findViewById(R.id.iv_search).performClick();
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(2, intent.getIntExtra("type", 0));

        SearchInputActivity search = Robolectric.buildActivity(SearchInputActivity.class, intent).setup().get();
        EditText text = search.findViewById(R.id.edt_search);
        // Part of an order number is enough: this text finds only XS00019.
        text.setText("0019");
        // Sending the search IME action runs the search as the keyboard's search key would.
        text.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        idle();

        List<String> found = shown((SuperRecyclerView) search.findViewById(R.id.super_recycle_view));
        assertEquals(1, found.size());
        assertEquals("XS00019", found.get(0));
    }

    @Test
    public void tappingAnOrderOpensItsPageOfTheWebApp() {
        openOrders("manager");
        // Row 0 is the newest order, whose id is 1, so the detail screen loads the order detail
        // route with order_=1.
        clickRow(list(), 0);

        Intent intent = shadowOf(home).getNextStartedActivity();
        OrderDetailActivity detail = Robolectric.buildActivity(OrderDetailActivity.class, intent).setup().get();
        assertEquals(UrlConstants.BASE_WEBAPP_URL + "/OrderDetail?order_=1",
                shadowOf(detail.getWebView()).getLastLoadedUrl());
    }
}
