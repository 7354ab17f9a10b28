/*
 * Shows one customer's details, read from the intent as a serialized CustomerRankingBean, and
 * pages through that customer's orders. initViews reads the customer, fills the header text views
 * and attaches a CustomerOrderAdapter. initData then asks for page 1. Each successful reply either
 * replaces or extends the adapter's rows. After every reply a load-more listener is armed while
 * fewer rows are shown than the server's total, so reaching the end of the list requests the next
 * page. The empty-text view takes the list's place when there are no rows.
 */
package com.elrolor.ysdinghuo.customer;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.elrolor.hdbaselibrary.common.callback.YRequestCallback;
import com.elrolor.hdbaselibrary.common.toast.ToastManager;
import com.elrolor.ysdhlibrary.YSSDK;
import com.elrolor.ysdhlibrary.provider.customer.CustomerService;
import com.elrolor.ysdhlibrary.provider.customer.bean.CustomerRankingBean;
import com.elrolor.ysdhlibrary.provider.order.bean.GetOrderListResult;
import com.elrolor.ysdinghuo.BaseActivity;
import com.elrolor.ysdinghuo.R;
import com.elrolor.ysdinghuo.customer.adapter.CustomerOrderAdapter;
import com.elrolor.ysdinghuo.widgets.TitlePanelLayout;
import com.malinskiy.superrecyclerview.OnMoreListener;
import com.malinskiy.superrecyclerview.SuperRecyclerView;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

/**
 * 客户详情：客户的资料（来自列表的 "CustomerListAllBean"）和它的订单（分页）
 */
@ContentView(R.layout.layout_activity_customer_detail)
public class CustomerDetailActivity extends BaseActivity {

    @ViewInject(R.id.tpl_title)
    private TitlePanelLayout tplTitle;

    @ViewInject(R.id.tv_name)
    private TextView tvName;

    @ViewInject(R.id.tv_contact)
    private TextView tvContact;

    @ViewInject(R.id.tv_type_area)
    private TextView tvTypeArea;

    @ViewInject(R.id.tv_salesman)
    private TextView tvSalesman;

    @ViewInject(R.id.tv_email)
    private TextView tvEmail;

    @ViewInject(R.id.super_recycle_view)
    private SuperRecyclerView mSuperRecyclerView;

    @ViewInject(R.id.tv_null)
    private TextView tv_null;

    /**
     * Set in initViews. loadOrders reads its id, so initViews has to run before initData.
     */
    private CustomerRankingBean customer;
    private CustomerOrderAdapter orderAdapter;
    /**
     * The last page requested. The load-more listener adds one to it, so it is set when a request
     * starts, not when the reply arrives.
     */
    private int page = 1;

    @Override
    public void initViews() {
        customer = (CustomerRankingBean) getIntent().getSerializableExtra("CustomerListAllBean");
        tvName.setText(customer.getName_());
        // Nulls become empty strings first, because String.format would otherwise print the word
        // null in that slot.
        tvContact.setText(getString(R.string.customer_contact_phone, text(customer.getContact_()), text(customer.getPhone_())));
        tvTypeArea.setText(getString(R.string.customer_type_area, text(customer.getType_name_()), text(customer.getArea_name_())));
        tvSalesman.setText(getString(R.string.customer_salesman) + "：" + text(customer.getBusiness_user_name_()));
        tvEmail.setText(getString(R.string.customer_email) + "：" + text(customer.getEmail_()));
        orderAdapter = new CustomerOrderAdapter(this);
        mSuperRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mSuperRecyclerView.setAdapter(orderAdapter);
    }

    private static String text(String s) {
        return s == null ? "" : s;
    }

    @Override
    public void bindEvents() {
        tplTitle.setOnClickBacktrack(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public void initData() {
        loadOrders(1);
    }

    /**
     * The parameter shadows the field. The callback uses the parameter to choose between replacing
     * and appending rows; the field is what the next load-more reads.
     */
    private void loadOrders(final int page) {
        this.page = page;
        YSSDK.getService(CustomerService.class).searchCustomerOrderList(page, customer.getId_(),
                new YRequestCallback<GetOrderListResult>() {
                    @Override
                    public void onSuccess(GetOrderListResult result) {
                        // Page 1 replaces any rows and later pages append. Example with 20 orders
                        // per page and a total of 45: page 1 gives 20 rows, and since 20 < 45 the
                        // listener is armed. Page 2 makes 40, so it stays armed. Page 3 makes 45,
                        // so the listener is removed.
                        if (page == 1) {
                            orderAdapter.setDatas(result.getData());
                        } else {
                            orderAdapter.addDatas(result.getData());
                        }
                        boolean empty = orderAdapter.getItemCount() == 0;
                        tv_null.setVisibility(empty ? View.VISIBLE : View.GONE);
                        mSuperRecyclerView.setVisibility(empty ? View.GONE : View.VISIBLE);
                        // Stops the load-more spinner that ran while the page was being fetched.
                        mSuperRecyclerView.hideMoreProgress();
                        if (orderAdapter.getItemCount() < result.getTotalResult()) {
                            // Re-armed after each reply. The 1 makes it fire once the last visible
                            // row is within one row of the end.
                            mSuperRecyclerView.setupMoreListener(new OnMoreListener() {
                                @Override
                                public void onMoreAsked(int overallItemsCount, int itemsBeforeMore, int maxLastVisiblePosition) {
                                    loadOrders(CustomerDetailActivity.this.page + 1);
                                }
                            }, 1);
                        } else {
                            mSuperRecyclerView.removeMoreListener();
                        }
                    }

                    @Override
                    public void onFailed(int code, String msg) {
                        // Only the server's message is shown; the rows already listed are left as
                        // they were.
                        ToastManager.getInstance().showToast(msg);
                    }

                    @Override
                    public void onException(Throwable ex) {
                        // The exception is only logged, so the user sees no message.
                        ex.printStackTrace();
                    }
                });
    }

    @Override
    public String getName() {
        return "CustomerDetailActivity";
    }

    @Override
    public boolean isBar() {
        return false;
    }
}
