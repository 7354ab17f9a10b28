/*
 * Search screen for either customers or orders. initViews picks one adapter from the "type" extra;
 * bindEvents wires the cancel button, the keyboard search action and item clicks; initData
 * searches at once when keywords were passed. search() stores the requested page in a field, and
 * the result callbacks read it through showPage to decide between replacing and appending rows.
 * showMore then compares the rows held with the server total to install or remove the load-more
 * listener, which asks search() for the next page.
 */
package com.elrolor.ysdinghuo.common;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.elrolor.hdbaselibrary.common.callback.YRequestCallback;
import com.elrolor.hdbaselibrary.common.toast.ToastManager;
import com.elrolor.ysdhlibrary.YSSDK;
import com.elrolor.ysdhlibrary.provider.customer.CustomerService;
import com.elrolor.ysdhlibrary.provider.customer.bean.GetCustomerListResult;
import com.elrolor.ysdhlibrary.provider.order.OrderService;
import com.elrolor.ysdhlibrary.provider.order.bean.GetOrderListResult;
import com.elrolor.ysdinghuo.BaseActivity;
import com.elrolor.ysdinghuo.R;
import com.elrolor.ysdinghuo.customer.CustomerDetailActivity;
import com.elrolor.ysdinghuo.customer.adapter.CustomerListAdapter;
import com.elrolor.ysdinghuo.order.OrderDetailActivity;
import com.elrolor.ysdinghuo.order.adapter.OrderListAdapter;
import com.elrolor.yunshllibrary.recyclerview.OnItemClickListener;
import com.elrolor.yunshllibrary.recyclerview.BaseRecyclerViewAdapter;
import com.elrolor.yunshllibrary.utils.TextUtil;
import com.malinskiy.superrecyclerview.OnMoreListener;
import com.malinskiy.superrecyclerview.SuperRecyclerView;

import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

/**
 * 搜索页：按输入的文字找（type 1 客户，type 2 订单），结果分页显示，点一条打开它
 */
@ContentView(R.layout.layout_activity_search_input)
public class SearchInputActivity extends BaseActivity {

    /**
     * Any other type value creates no adapter, and search then sends nothing.
     */
    public static final int TYPE_CUSTOMER = 1;
    public static final int TYPE_ORDER = 2;

    @ViewInject(R.id.edt_search)
    private EditText mEditTextSearch;

    @ViewInject(R.id.tv_cancel)
    private TextView mTextViewCancel;

    @ViewInject(R.id.super_recycle_view)
    private SuperRecyclerView mSuperRecyclerView;

    @ViewInject(R.id.tv_null)
    private TextView tv_null;

    private int type;
    /**
     * Written by search() before each request and read again when the result arrives, so the page
     * number is taken at response time.
     */
    private int page = 1;
    private CustomerListAdapter customerListAdapter;
    private OrderListAdapter orderListAdapter;

    /**
     * keywords：打开时已填好的文字（可为 null），有则马上搜
     */
    public static void start(Activity activity, int type, String keywords) {
        Intent intent = new Intent(activity, SearchInputActivity.class);
        intent.putExtra("type", type);
        // May be null. initData searches only when the value is non-empty.
        intent.putExtra("keywords", keywords);
        activity.startActivity(intent);
    }

    @Override
    public void initViews() {
        // A missing extra falls back to customer search.
        type = getIntent().getIntExtra("type", TYPE_CUSTOMER);
        mSuperRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        if (type == TYPE_CUSTOMER) {
            customerListAdapter = new CustomerListAdapter(this);
            mSuperRecyclerView.setAdapter(customerListAdapter);
        } else if (type == TYPE_ORDER) {
            orderListAdapter = new OrderListAdapter(this);
            mSuperRecyclerView.setAdapter(orderListAdapter);
            // Only order search changes the hint and the empty-result text. Customer search keeps
            // the layout's own texts.
            mEditTextSearch.setHint(R.string.order_search_hint);
            tv_null.setText(R.string.order_search_empty);
        }
    }

    @Override
    public void bindEvents() {
        mTextViewCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mEditTextSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the keyboard's search action starts a search, always from page 1. Returning
                // false leaves other actions to default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    search(1);
                    return true;
                }
                return false;
            }
        });
        // Listeners go only on the adapter that initViews created, so this needs initViews to have
        // run first.
        if (customerListAdapter != null) {
            customerListAdapter.setOnItemClickListener(new OnItemClickListener() {
                @Override
                public void onItemClick(View view, int position) {
                    Intent intent = new Intent(SearchInputActivity.this, CustomerDetailActivity.class);
                    // The clicked row object is passed to the detail screen as the
                    // "CustomerListAllBean" extra.
                    intent.putExtra("CustomerListAllBean", customerListAdapter.getItem(position));
                    startActivity(intent);
                }
            });
        }
        if (orderListAdapter != null) {
            orderListAdapter.setOnItemClickListener(new OnItemClickListener() {
                @Override
                public void onItemClick(View view, int position) {
                    // Only the order id goes to the detail screen.
                    OrderDetailActivity.start(SearchInputActivity.this, orderListAdapter.getOrder(position).getId_());
                }
            });
        }
    }

    @Override
    public void initData() {
        String keywords = getIntent().getStringExtra("keywords");
        if (TextUtil.isNotEmpty(keywords)) {
            // The box is filled first, because search() reads the text field, not the extra.
            mEditTextSearch.setText(keywords);
            search(1);
        }
    }

    private void search(int page) {
        this.page = page;
        String text = mEditTextSearch.getText().toString().trim();
        // Text is trimmed, so blank input sends no request and leaves the current list as it is.
        if (TextUtil.isEmpty(text)) {
            return;
        }
        if (type == TYPE_CUSTOMER) {
            searchCustomers(text);
        } else if (type == TYPE_ORDER) {
            searchOrders(text);
        }
    }

    private void searchCustomers(String text) {
        YSSDK.getService(CustomerService.class).searchCustomerList(page, text, null, null, null,
                new YRequestCallback<GetCustomerListResult>() {
                    @Override
                    public void onSuccess(GetCustomerListResult result) {
                        // Rows and the server's total count go to showPage.
                        showPage(customerListAdapter, result.getData(), result.getTotalResult());
                    }

                    @Override
                    public void onFailed(int code, String msg) {
                        ToastManager.getInstance().showToast(msg);
                    }

                    @Override
                    public void onException(Throwable ex) {
                        ex.printStackTrace();
                    }
                });
    }

    /**
     * 按订单号找销售订单
     */
    private void searchOrders(String text) {
        YSSDK.getService(OrderService.class).getSaleOrderList(page, false, null, null, null, null, text,
                new YRequestCallback<GetOrderListResult>() {
                    @Override
                    public void onSuccess(GetOrderListResult result) {
                        // Order results go through the same showPage path as customer results.
                        showPage(orderListAdapter, result.getData(), result.getTotalResult());
                    }

                    @Override
                    public void onFailed(int code, String msg) {
                        ToastManager.getInstance().showToast(msg);
                    }

                    @Override
                    public void onException(Throwable ex) {
                        ex.printStackTrace();
                    }
                });
    }

    /** The first page replaces the list, a later one is added to it. */
    private <T> void showPage(BaseRecyclerViewAdapter<T, ?> adapter, List<T> rows, int total) {
        // Example: page 1 returns 20 of 45 rows and replaces the list; page 2 then appends 20
        // more, so the adapter holds 40.
        if (page == 1) {
            adapter.setDatas(rows);
        } else {
            adapter.addDatas(rows);
        }
        // Compares the total count the adapter now holds, not just this response's rows.
        showMore(adapter.getItemCount(), total);
    }

    /**
     * 空结果显示提示；还有下一页时滑到底加载下一页
     */
    private void showMore(int shown, int total) {
        // An empty result swaps the list for the empty-text view.
        tv_null.setVisibility(shown == 0 ? View.VISIBLE : View.GONE);
        mSuperRecyclerView.setVisibility(shown == 0 ? View.GONE : View.VISIBLE);
        mSuperRecyclerView.hideMoreProgress();
        // Example: 40 rows shown of 45 keeps the listener, so reaching the end asks for the next
        // page; 45 of 45 removes it.
        if (shown < total) {
            mSuperRecyclerView.setupMoreListener(new OnMoreListener() {
                @Override
                public void onMoreAsked(int overallItemsCount, int itemsBeforeMore, int maxLastVisiblePosition) {
                    // Reads the page field when triggered, so it continues from the most recent
                    // search.
                    search(page + 1);
                }
            }, 1);
        } else {
            mSuperRecyclerView.removeMoreListener();
        }
    }

    @Override
    public String getName() {
        // Fixed name instead of the class name.
        return "SearchInputActivity";
    }

    @Override
    public boolean isBar() {
        return false;
    }
}
