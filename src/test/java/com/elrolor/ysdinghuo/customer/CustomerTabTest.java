/*
 * Drives the customers tab of the home screen end to end against a local stub server, checking
 * that it pages, refreshes, filters, searches, opens customers and adds them. Each test first logs
 * in through openTab, which builds the home activity and keeps the customer fragment's view in the
 * tab field. The small static helpers then act on that view: find walks the view tree for a text,
 * tap climbs from it to something clickable, and popup and list fetch what the last step showed.
 * Work posted to the main looper only runs when idle is called, so each action is followed by an
 * idle before anything is asserted.
 */
package com.elrolor.ysdinghuo.customer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.text.InputType;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.elrolor.hdbaselibrary.ui.NormalNameValueItem;
import com.elrolor.testsupport.Answer;
import com.elrolor.testsupport.Backend;
import com.elrolor.ysdhlibrary.YSSDK;
import com.elrolor.ysdhlibrary.oauth.OAuthService;
import com.elrolor.ysdhlibrary.provider.customer.CustomerService;
import com.elrolor.ysdhlibrary.provider.customer.bean.CustomerRankingBean;
import com.elrolor.ysdhlibrary.provider.customer.bean.GetCustomerListResult;
import com.elrolor.ysdinghuo.common.SearchInputActivity;
import com.google.gson.JsonObject;
import com.elrolor.ysdinghuo.R;
import com.elrolor.ysdinghuo.home.HomePageActivity;
import com.elrolor.ysdinghuo.widgets.SideBar;
import com.malinskiy.superrecyclerview.SuperRecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

import stubserver.CustomerRoutes;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class CustomerTabTest {

    /**
     * Started fresh for each test, with its tables open for the tests to edit before or between
     * screen actions.
     */
    private StubServer server;
    private HomePageActivity home;
    private View tab;

    @Before
    public void setUp() {
        // The stub backend has to be up before the SDK is initialised, so that every later service
        // call reaches it.
        server = Backend.start();
        YSSDK.init(RuntimeEnvironment.getApplication());
    }

    /** Logs in, opens the native home and its customers tab. */
    private void openTab(String login) {
        // Logs in with an empty callback and ignores its result. The account chosen decides which
        // company's customers the tab shows and whether the customer permission is granted.
        YSSDK.getService(OAuthService.class).login(login, "123456", new Answer<>());
        home = Robolectric.buildActivity(HomePageActivity.class).setup().get();
        // The tab is reached by clicking its label in the bottom bar, just as a user would, rather
        // than by switching fragments directly.
        click(find(home.findViewById(R.id.ll_tab_bar), "客户"));
        // The last CustomerFragment among the attached fragments wins. If none is attached, tab
        // stays null and the first lookup in a test fails.
        for (Fragment f : home.getSupportFragmentManager().getFragments()) {
            if (f instanceof CustomerFragment) {
                tab = f.getView();
            }
        }
    }

    static void idle() {
        // Runs every task already queued on the main looper, including posted server replies and
        // adapter updates, without moving the fake clock.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void click(View view) {
        view.performClick();
        idle();
    }

    /** The TextView showing exactly this text, or null. */
    static TextView find(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Taps the row (or view) that shows the text. */
    static void tap(View root, String text) {
        // Starts at the matching TextView and climbs one parent at a time until a view has a click
        // listener. List rows are usually clickable on the row itself rather than on the label.
        View view = find(root, text);
        while (!view.hasOnClickListeners()) {
            ViewParent parent = view.getParent();
            view = (View) parent;
        }
        click(view);
    }

    /** What the latest popup (a filter panel or list) shows. */
    static View popup() {
        // Idles first so that a popup opened by the previous click has actually been shown before
        // the latest one is read.
        idle();
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    }

    static RecyclerView list(View root) {
        return ((SuperRecyclerView) root.findViewById(R.id.super_recycle_view)).getRecyclerView();
    }

    static String row(RecyclerView list, int position) {
        // Returns a view holder only for a position that is laid out, so positions off screen have
        // to be scrolled into view before they can be read.
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.tv_name)).getText().toString();
    }

    @Test
    public void listsTheCompanysCustomersPageByPageUnderTheCompanyName() {
        openTab("manager");
        assertEquals("示例厨具公司", ((TextView) tab.findViewById(R.id.tv_title)).getText().toString());
        RecyclerView list = list(tab);
        assertEquals("老街面馆", row(list, 0));
        // The first page holds 10 rows.
        assertEquals(10, list.getAdapter().getItemCount());
        // scrolled to the end, the list asks for more: all 15 of the company, none of another
        list.scrollBy(0, 100000);
        idle();
        list.scrollBy(0, 100000);
        idle();
        assertEquals(15, list.getAdapter().getItemCount());
        assertEquals("北街面馆", row(list, 14));

        // Renaming customer 15 on the server and then expecting the new name at row 0 shows that a
        // refresh drops the loaded pages and puts that record first again.
        StubServer.find(server.table("customers"), "id_", "15").addProperty("name_", "老街新馆");
        // The refresh listener is a private field of SwipeRefreshLayout, so it is read by
        // reflection to start a pull-to-refresh without simulating a swipe gesture.
        SwipeRefreshLayout.OnRefreshListener refresh = ReflectionHelpers.getField(
                ((SuperRecyclerView) tab.findViewById(R.id.super_recycle_view)).getSwipeToRefresh(), "mListener");
        refresh.onRefresh();
        idle();
        assertEquals(10, list.getAdapter().getItemCount());
        assertEquals("老街新馆", row(list, 0));

        // Moving every customer to another company leaves this company with none, so the next
        // refresh has to show the empty-state view.
        server.table("customers").getAsJsonArray().forEach(c -> c.getAsJsonObject().addProperty("company_id_", 2));
        refresh.onRefresh();
        idle();
        assertEquals(View.VISIBLE, tab.findViewById(R.id.tv_null).getVisibility());
    }

    @Test
    public void withoutTheCustomerPermissionTheNoPermissionPanelShows() {
        // This account lacks the customer permission, so the tab swaps the list panel for the
        // no-permission panel.
        openTab("supplier");
        assertEquals(View.VISIBLE, tab.findViewById(R.id.ll_no_permission).getVisibility());
        assertEquals(View.GONE, tab.findViewById(R.id.ll_have_permission).getVisibility());
    }

    @Test
    public void filterByTypeAreaAndAccountStatusThenReset() {
        openTab("manager");
        click(tab.findViewById(R.id.iv_filter));
        View panel = popup();
        assertEquals("客户筛选", ((TextView) panel.findViewById(R.id.ll_tv_title)).getText().toString());
        // Each filter field opens its own chooser popup, while the panel variable keeps pointing
        // at the filter panel so that later fields can be opened from it.
        click(panel.findViewById(R.id.nnvi_cu_filter_type));
        assertEquals("客户类型", ((TextView) popup().findViewById(R.id.ll_tv_title)).getText().toString());
        tap(popup(), "一级客户");
        click(panel.findViewById(R.id.nnvi_cu_filter_area));
        tap(popup(), "城东区");
        click(panel.findViewById(R.id.nnvi_cu_filter_status));
        tap(popup(), "启用");
        // After a choice the filter panel shows the chosen label, which the check confirms for the
        // area.
        assertTrue(find(panel, "城东区") != null);
        click(panel.findViewById(R.id.btn_confirm));

        RecyclerView list = list(tab);
        // Only one customer matches all three conditions together.
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("东街饭店", row(list, 0));

        click(tab.findViewById(R.id.iv_filter));
        // Reset both clears the choices and reloads, so the list returns to the first unfiltered
        // page of 10.
        click(popup().findViewById(R.id.btn_reset));
        assertEquals(10, list.getAdapter().getItemCount());
        assertEquals("老街面馆", row(list, 0));
    }

    @Test
    public void theFilterReachesTheServerAndAllAreasSendsNoArea() {
        openTab("manager");
        CustomerService service = YSSDK.getService(CustomerService.class);
        Answer<GetCustomerListResult> found = new Answer<>();
        // Calls the service directly, with page 1 and exactly one of the next three arguments set
        // each time. Each filter alone narrows the total, to 5, 3 and 5 matches.
        service.searchCustomerList(1, "2", null, null, found);
        assertEquals(5, found.data.getTotalResult());
        service.searchCustomerList(1, null, "3", null, found);
        assertEquals(3, found.data.getTotalResult());
        service.searchCustomerList(1, null, null, "1", found);
        assertEquals(5, found.data.getTotalResult());

        click(tab.findViewById(R.id.iv_filter));
        View panel = popup();
        click(panel.findViewById(R.id.nnvi_cu_filter_area));
        // Choosing the "all" area must send no area at all. A full first page of 10, with no
        // empty-state view, proves that no filter was applied.
        tap(popup(), "全部");
        click(panel.findViewById(R.id.btn_confirm));
        assertEquals(View.GONE, tab.findViewById(R.id.tv_null).getVisibility());
        assertEquals(10, list(tab).getAdapter().getItemCount());
    }

    @Test
    public void searchFindsCustomersByWhatIsTypedAndOpensOne() {
        openTab("manager");
        click(tab.findViewById(R.id.iv_search));
        Intent intent = shadowOf(home).getNextStartedActivity();
        // The search screen is started with type 1, which the test passes on when it builds that
        // screen from the same intent.
        assertEquals(1, intent.getIntExtra("type", 0));
        SearchInputActivity search = Robolectric.buildActivity(SearchInputActivity.class, intent).setup().get();
        EditText input = search.findViewById(R.id.edt_search);
        input.setText("酒店");
        // The search runs on the keyboard's search action, not on each typed character.
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        idle();
        RecyclerView list = list(search.getWindow().getDecorView());
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("金街酒店", row(list, 0));
        assertEquals("如家酒店西街店", row(list, 1));

        // A phone number finds its customer as well, here a single row.
        input.setText("13800000002");
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        idle();
        assertEquals(1, list.getAdapter().getItemCount());
        click(list.findViewHolderForAdapterPosition(0).itemView);
        Intent detail = shadowOf(search).getNextStartedActivity();
        // The tapped result opens the detail screen with the whole customer object as a
        // serializable extra.
        assertEquals("东街饭店", ((CustomerRankingBean) detail.getSerializableExtra("CustomerListAllBean")).getName_());
    }

    @Test
    public void aTapOpensTheCustomerWithItsOrders() {
        openTab("manager");
        // Row 4 may be below the visible area, so it is scrolled into view first to give it a view
        // holder to click.
        list(tab).scrollToPosition(4);
        idle();
        assertEquals("东街饭店", row(list(tab), 4));
        click(list(tab).findViewHolderForAdapterPosition(4).itemView);
        Intent intent = shadowOf(home).getNextStartedActivity();
        // The detail screen is built from the started intent and idled, so that its own server
        // request for salesman and orders has finished before anything is checked.
        CustomerDetailActivity detail = Robolectric.buildActivity(CustomerDetailActivity.class, intent).setup().get();
        idle();
        assertEquals("东街饭店", ((TextView) detail.findViewById(R.id.tv_name)).getText().toString());
        assertTrue(find(detail.findViewById(R.id.tv_salesman).getRootView(), "业务员：张销售") != null);
        RecyclerView orders = list(detail.getWindow().getDecorView());
        assertEquals(3, orders.getAdapter().getItemCount());
        // Each order row is a single TextView whose text begins with the order number.
        assertTrue(((TextView) orders.findViewHolderForAdapterPosition(0).itemView).getText().toString().startsWith("XS00001"));
    }

    /**
     * Fills a name-value form item through setContent, the same method the chooser popups use to
     * write into it.
     */
    static void type(Activity activity, int id, String text) {
        ((NormalNameValueItem) activity.findViewById(id)).setContent(text);
    }

    static String content(Activity activity, int id) {
        return ((NormalNameValueItem) activity.findViewById(id)).getContent();
    }

    @Test
    public void addsACustomerThatTheListThenShows() {
        openTab("manager");
        click(tab.findViewById(R.id.tv_add));
        ShadowActivity.IntentForResult started = shadowOf(home).getNextStartedActivityForResult();
        // Masking keeps the low 16 bits, where the fragment's own request code sits, because
        // androidx stores the fragment's index in the bits above it when a fragment starts an
        // activity for a result.
        assertEquals(88, started.requestCode & 0xffff);
        AddNewCustomerActivity add = Robolectric.buildActivity(AddNewCustomerActivity.class, started.intent).setup().get();
        type(add, R.id.nnvi_cu_name, "新开小馆");
        click(add.findViewById(R.id.nnvi_cu_type));
        // The type chooser used by the add form offers no "all" entry, unlike the filter panel.
        assertNull(find(popup(), "全部"));
        tap(popup(), "三级客户");
        assertEquals("三级客户", content(add, R.id.nnvi_cu_type));
        click(add.findViewById(R.id.nnvi_cu_area));
        ((ExpandableListView) popup().findViewById(R.id.expandable_list)).expandGroup(0);
        tap(popup(), "南湖");
        assertEquals("南湖", content(add, R.id.nnvi_cu_area));
        type(add, R.id.nnvi_cu_connectmen, "钱多");
        type(add, R.id.nnvi_cu_phone, "13911112222");
        type(add, R.id.nnvi_cu_email, "xinkai@mail.example");

        click(add.findViewById(R.id.nnvi_belong_employee));
        RecyclerView employees = popup().findViewById(R.id.recv_employee_list);
        assertEquals("阿强", row(employees, 0));
        assertEquals("陈晨", row(employees, 1));
        // the side bar's "Z" scrolls the first Z name (张销售) into view
        SideBar sideBar = popup().findViewById(R.id.sidebar);
        // The touch lands in the middle of the 26th of 27 equal bands down the side bar's height
        // (25.5 / 27). That band's letter makes the list jump so that its first name sits at
        // position 6.
        sideBar.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, sideBar.getHeight() * 25.5f / 27, 0));
        idle();
        assertEquals("张销售", row(employees, 6));
        tap(popup(), "李四");
        assertEquals("李四", content(add, R.id.nnvi_belong_employee));

        click(add.findViewById(R.id.cb_show_money));
        assertEquals(View.VISIBLE, add.findViewById(R.id.ll_password).getVisibility());
        type(add, R.id.nnvi_cu_login_account, "xinkai");
        EditText pass = add.findViewById(R.id.edt_pass);
        pass.setText("abc123");
        // Clicking this icon switches the password field to a visible-password input type, which
        // is checked through the variation bits alone.
        click(add.findViewById(R.id.iv_clear2));
        assertEquals(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD, pass.getInputType() & InputType.TYPE_MASK_VARIATION);
        click(add.findViewById(R.id.btn_save));
        // A successful save finishes the form. The saved record then carries the MD5 of the
        // password as lowercase hex, the chosen salesman's name and the area's id, 5 for the
        // chosen area.
        assertTrue(add.isFinishing());
        JsonObject saved = StubServer.find(server.table("customers"), "name_", "新开小馆");
        assertEquals(StubServer.md5Lower("abc123"), saved.get("password_").getAsString());
        assertEquals("李四", saved.get("business_user_name_").getAsString());
        assertEquals(5, saved.get("area_id_").getAsLong());

        // Delivers an OK result for the add request back to the home screen. The tab reloads, and
        // the new customer comes first.
        shadowOf(home).receiveResult(started.intent, Activity.RESULT_OK, null);
        idle();
        assertEquals("新开小馆", row(list(tab), 0));
    }

    @Test
    public void salesmenWithoutALetterOrNameListFirstUnderHashInTheServersOrder() {
        // Three extra employees, one with an empty name, are added before the page loads. The
        // chooser must list all three first, in the order the server returns them, ahead of the
        // names that start with a letter.
        for (String name : new String[] {"1号店员", "", "2号店员"}) {
            JsonObject employee = new JsonObject();
            employee.addProperty("id_", StubServer.nextId(server.table("employees")));
            employee.addProperty("name_", name);
            employee.addProperty("company_id_", 1);
            server.table("employees").add(employee);
        }
        openTab("manager");
        // The form is built without an intent, which these tests use to check the pickers and
        // validation on their own.
        AddNewCustomerActivity add = Robolectric.buildActivity(AddNewCustomerActivity.class).setup().get();
        click(add.findViewById(R.id.nnvi_belong_employee));
        RecyclerView employees = popup().findViewById(R.id.recv_employee_list);
        assertEquals("1号店员", row(employees, 0));
        assertEquals("", row(employees, 1));
        assertEquals("2号店员", row(employees, 2));
        assertEquals("阿强", row(employees, 3));
    }

    /** Taps save a second after the last tap (the button lets one tap through a second). */
    static String save(Activity add) {
        // Advances the fake clock by a full second before each tap, because the save button
        // ignores taps that come within a second of the last one it accepted.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        click(add.findViewById(R.id.btn_save));
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void theFormRefusesEachWrongOrMissingField() {
        openTab("manager");
        AddNewCustomerActivity add = Robolectric.buildActivity(AddNewCustomerActivity.class).setup().get();
        // The fields are checked one at a time in a fixed order: name, type, area, contact, phone,
        // phone format, email format, then the login account and password. Each save reports only
        // the first problem it finds.
        assertEquals("请输入客户名称", save(add));
        type(add, R.id.nnvi_cu_name, "新开小馆");
        assertEquals("请选择客户类型", save(add));
        type(add, R.id.nnvi_cu_type, "一级客户");
        assertEquals("请选择归属区域", save(add));
        type(add, R.id.nnvi_cu_area, "城北区");
        assertEquals("请输入联系人", save(add));
        type(add, R.id.nnvi_cu_connectmen, "钱多");
        assertEquals("请输入联系人手机号码", save(add));
        type(add, R.id.nnvi_cu_phone, "1391111");
        assertEquals("请输入有效的联系人手机号码", save(add));
        type(add, R.id.nnvi_cu_phone, "13911112222");
        type(add, R.id.nnvi_cu_email, "xinkai@");
        assertEquals("请输入有效的邮箱", save(add));
        // An empty email is allowed, which moves the check on to the login section opened by the
        // checkbox.
        type(add, R.id.nnvi_cu_email, "");
        ((CheckBox) add.findViewById(R.id.cb_show_money)).setChecked(true);
        assertEquals("请输入登录账号", save(add));
        // A phone number is accepted as a login account until a password is given. Only then does
        // the form refuse a phone number as the account.
        type(add, R.id.nnvi_cu_login_account, "13911112222");
        assertEquals("请输入登录密码", save(add));
        ((EditText) add.findViewById(R.id.edt_pass)).setText("abc123");
        assertEquals("登录账号不能是手机号", save(add));
        type(add, R.id.nnvi_cu_login_account, "buyer");
        // "buyer" already exists on the server, so this last check is made against the server, and
        // the form stays open.
        assertEquals("登录账号已存在", save(add));
        assertFalse(add.isFinishing());
    }

    @Test
    public void theFilterClosedByItsDimmedAreaConfirmsWhatItShows() {
        openTab("manager");
        click(tab.findViewById(R.id.iv_filter));
        View panel = popup();
        click(panel.findViewById(R.id.nnvi_cu_filter_type));
        tap(popup(), "一级客户");
        // Tapping the dimmed area outside the panel closes it without confirming.
        click(panel.findViewById(R.id.view_other));

        click(tab.findViewById(R.id.iv_filter));
        // When the panel reopens, the unconfirmed type choice is gone, and confirming gives the
        // unfiltered first page of 10.
        assertTrue(find(panel, "一级客户") == null);
        click(panel.findViewById(R.id.btn_confirm));
        assertEquals(10, list(tab).getAdapter().getItemCount());
    }

    @Test
    public void aFailedRefreshSaysWhy() {
        openTab("manager");
        // Replaces the list route with one that throws, so the next refresh fails with this
        // message, and the page shows that message as a toast.
        server.on("/searchCustomerList", c -> {
            throw new StubServer.Failed("服务繁忙");
        });
        try {
            SwipeRefreshLayout.OnRefreshListener refresh = ReflectionHelpers.getField(
                    ((SuperRecyclerView) tab.findViewById(R.id.super_recycle_view)).getSwipeToRefresh(), "mListener");
            refresh.onRefresh();
            idle();
            assertEquals("服务繁忙", ShadowToast.getTextOfLatestToast());
        } finally {
            // Restores the normal customer routes in finally, so the server works again even when
            // an assertion above fails.
            new CustomerRoutes().register(server);
        }
    }
}
