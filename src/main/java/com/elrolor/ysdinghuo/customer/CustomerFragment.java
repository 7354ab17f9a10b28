/*
 * Shows the customer list: it checks the logged-in user's permission, loads customer records page
 * by page from CustomerService into a SuperRecyclerView, and opens the detail, add, setting and
 * search screens from taps. Every load goes through searchList. A refresh, a filter choice or a
 * return from the add screen replaces the list, and load more appends to it. After each load, the
 * adapter's row count is compared to the server's total to decide whether load more stays on.
 * currentPage and the three filter fields are shared state: refresh and filter set the page to 1,
 * load more advances it, and pull-to-refresh reuses the last chosen filters.
 */
package com.elrolor.ysdinghuo.customer;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.gson.Gson;
import com.malinskiy.superrecyclerview.OnMoreListener;
import com.malinskiy.superrecyclerview.SuperRecyclerView;
import com.elrolor.hdbaselibrary.common.callback.YRequestCallback;
import com.elrolor.hdbaselibrary.common.toast.ToastManager;
import com.elrolor.hdbaselibrary.userinfo.bean.UserInfoBean;
import com.elrolor.ysdhlibrary.YSSDK;
import com.elrolor.ysdhlibrary.oauth.OAuthService;
import com.elrolor.ysdhlibrary.provider.customer.CustomerService;
import com.elrolor.ysdhlibrary.provider.customer.bean.CustomerRankingBean;
import com.elrolor.ysdhlibrary.provider.customer.bean.GetCustomerListResult;
import com.elrolor.ysdinghuo.BaseFragment;
import com.elrolor.ysdinghuo.R;
import com.elrolor.ysdinghuo.common.SearchInputActivity;
import com.elrolor.ysdinghuo.customer.adapter.CustomerListAdapter;
import com.elrolor.ysdinghuo.customer.view.CustomerFragmentFilterView;
import com.elrolor.ysdinghuo.setting.SettingActivity;
import com.elrolor.yunshllibrary.recyclerview.OnItemClickListener;
import com.elrolor.yunshllibrary.utils.LogUtils;

import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

/**
 * 客户管理
 */
@ContentView(R.layout.layout_fragment_customer)
public class CustomerFragment extends BaseFragment {

    @ViewInject(R.id.tv_title)
    private TextView mTextViewTitle;// 标题

    @ViewInject(R.id.iv_search)
    private ImageView mImageViewSearch;


    @ViewInject(R.id.tv_add)
    private TextView tv_add;

    @ViewInject(R.id.super_recycle_view)
    private SuperRecyclerView mSuperRecyclerView;

    @ViewInject(R.id.iv_setting)
    private ImageView iv_setting;

    @ViewInject(R.id.iv_filter)
    private ImageView iv_filter;

    /**
     * The rows last loaded. Item taps index into it and load more appends to it. It stays null
     * until a refresh returns at least one row.
     */
    private List<CustomerRankingBean> customers;

    /**
     * Fetched again from OAuthService by every searchList call and every onResume, and sent to the
     * setting screen as JSON.
     */
    private UserInfoBean userInfoBean;

    private CustomerListAdapter customerListAdapter;

    @ViewInject(R.id.tv_null)
    private TextView tv_null;

    //客户筛选框
    private CustomerFragmentFilterView customerFragmentFilterView;
    /**
     * Filter values from the last choice in the filter dialog; null means no filter.
     * Pull-to-refresh reads them, so a refresh keeps the current filter.
     */
    private String mTypeId, mAreaId, mLoginStatus;//筛选条件

    /**
     * Passed to searchList as its type, which decides whether the response replaces the rows or is
     * appended to them.
     */
    private final int TYPE_PULL_REFRESH = 1; //下拉刷新
    private final int TYPE_PULL_MORE = 2; //上拉加载

    @ViewInject(R.id.ll_no_permission)
    private LinearLayout mLayoutNoPermission;

    @ViewInject(R.id.ll_have_permission)
    private LinearLayout mLayoutHavePermission;

    /**
     * The first load runs here with no filters, before the refresh listener is attached, so page 1
     * shows without a pull.
     */
    @Override
    public void init() {
        customerListAdapter = new CustomerListAdapter(getActivity());

        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        mSuperRecyclerView.setLayoutManager(layoutManager);
        // Stretches the load-more footer's progress view to the full row width.
        mSuperRecyclerView.getMoreProgressView().getLayoutParams().width = LinearLayout.LayoutParams.MATCH_PARENT;
        mSuperRecyclerView.setAdapter(customerListAdapter);
        currentPage = 1;//设置下拉的页数
        searchList(currentPage, null, null, null, TYPE_PULL_REFRESH);
        refreshListener = new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                currentPage = 1;//设置下拉的页数
                searchList(currentPage, mTypeId, mAreaId, mLoginStatus, TYPE_PULL_REFRESH);
                // 延时收起刷新头
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Runs 2000 ms after the pull, whether or not the request has returned.
                        mSuperRecyclerView.setRefreshing(false);
                    }
                }, 2000);

            }
        };
        mSuperRecyclerView.setRefreshListener(refreshListener);
        bindEvents();
    }


    private void bindEvents() {
        tv_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Request code 88 is matched in onActivityResult, where a RESULT_OK return reloads
                // page 1.
                startActivityForResult(new Intent(getActivity(), AddNewCustomerActivity.class), 88);
            }
        });
        /**
         * 筛选按钮
         */
        iv_filter.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // The filter view is built once and reused, so its selections persist between
                // openings until onActivityResult calls resetFilter.
                if (customerFragmentFilterView == null) {
                    customerFragmentFilterView = new CustomerFragmentFilterView(
                            getActivity(), 0, view);
                }
                customerFragmentFilterView.show();
                customerFragmentFilterView.setSelectLevel(1);
                customerFragmentFilterView
                        .setSetContent(new CustomerFragmentFilterView.setContent() {
                            @Override
                            public void typeOrAreaContent(String type, String area, String status) {
                                // The chosen values are kept for later refreshes, and the list
                                // reloads from page 1 with them.
                                currentPage = 1;//设置下拉的页数
                                mTypeId = type;
                                mAreaId = area;
                                mLoginStatus = status;
                                searchList(currentPage, type, area, status, TYPE_PULL_REFRESH);
                            }

                            // Left empty, so this callback has no effect on the customer list.
                            @Override
                            public void status(boolean isMine, String orderStatus,
                                               String financeStatus, String startTime, String endTime) {

                            }
                        });
            }
        });
        customerListAdapter.setOnItemClickListener(new OnItemClickListener() {


            @Override
            public void onItemClick(View view, int position) {
                Intent intent = new Intent();
                intent.setClass(getActivity(), CustomerDetailActivity.class);
                // Relies on customers holding the same list, in the same order, as the adapter
                // shows, so a position maps to the tapped row.
                intent.putExtra("CustomerListAllBean", customers.get(position));
                startActivity(intent);
            }
        });
        iv_setting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(CustomerFragment.this.getActivity(), SettingActivity.class);
                // The setting screen receives the last fetched user as a JSON string under the key
                // userinfo.
                intent.putExtra("userinfo", new Gson().toJson(userInfoBean));
                CustomerFragment.this.startActivity(intent);
            }
        });
        mImageViewSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SearchInputActivity.start(getActivity(), SearchInputActivity.TYPE_CUSTOMER, null);
            }
        });
    }


    //获取列表数据
    private void searchList(final int page, final String clientTypeId, final String clientRegionId,
                            final String loginStatus, final int type) {
        // The user is read again on every load, so a permission change shows at the next refresh
        // or page. Without permission 4 the list area is swapped for the no-permission layout and
        // no request is sent.
        userInfoBean = YSSDK.getService(OAuthService.class).getUserInfo();
        if (userInfoBean == null || !userInfoBean.havePermission(4)) {
            //屏蔽
            mLayoutHavePermission.setVisibility(View.GONE);
            mLayoutNoPermission.setVisibility(View.VISIBLE);
            return;
        }

        //显示
        mLayoutHavePermission.setVisibility(View.VISIBLE);
        mLayoutNoPermission.setVisibility(View.GONE);
        // The callback captures page and type, so each response is handled as the kind of load
        // that asked for it.
        YSSDK.getService(CustomerService.class).searchCustomerList(page, clientTypeId, clientRegionId, loginStatus,
                new YRequestCallback<GetCustomerListResult>() {
                    @Override
                    public void onSuccess(final GetCustomerListResult result) {
                        // A load-more page that a refresh has since replaced is dropped.
                        if (type == TYPE_PULL_MORE && page != currentPage) return;
                        if (type == TYPE_PULL_REFRESH) {
                            //刷新
                            if (result.getData().size() > 0) {
                                customers = result.getData();
                                customerListAdapter.setDatas(result.getData());
                                tv_null.setVisibility(View.GONE);
                                mSuperRecyclerView.setVisibility(View.VISIBLE);
                            } else {
                                // An empty refresh shows tv_null and hides the list, but leaves
                                // customers and the adapter data as they were.
                                tv_null.setVisibility(View.VISIBLE);
                                mSuperRecyclerView.setVisibility(View.GONE);
                            }
                        } else {
                            //加载
                            customers.addAll(result.getData());
                            // The whole appended list goes back to the adapter, so adapter
                            // positions and customers stay in step for item taps.
                            customerListAdapter.setDatas(customers);
                        }
                        // Example with a total of 45 and 20 rows per page: after 20 and after 40
                        // rows, load more stays on. Once 45 rows are shown, the else branch hides
                        // the footer and removes the listener.
                        if (customerListAdapter.getDatas().size() < result.getTotalResult()) {
                            // A new listener is installed after every successful load. It captures
                            // that load's filter values and result, so load more keeps the filters
                            // of the load that turned it on.
                            mSuperRecyclerView.setupMoreListener(new OnMoreListener() {
                                @Override
                                public void onMoreAsked(int overallItemsCount, int itemsBeforeMore, int maxLastVisiblePosition) {
                                    mSuperRecyclerView.showMoreProgress();
                                    // The page number advances before the request; a failure
                                    // steps it back.
                                    currentPage += 1;
                                    searchList(currentPage, clientTypeId, clientRegionId, loginStatus, TYPE_PULL_MORE);
                                    // The footer is hidden one second later, checked against the
                                    // total from the result that turned load more on, not against
                                    // the arrival of the new page.
                                    new Handler().postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (customerListAdapter.getDatas().size() <= result.getTotalResult()) {
                                                mSuperRecyclerView.hideMoreProgress();
                                            }
                                            LogUtils.e("result", "name3");
                                        }
                                    }, 1000);
                                }
                            }, 1);
                        } else {
                            // Everything is loaded, so the footer is hidden and load more stays
                            // off until a later load turns it on again.
                            mSuperRecyclerView.hideMoreProgress();
                            mSuperRecyclerView.removeMoreListener();
                        }
                    }

                    // A failure says so; a failed load-more steps its page back, so the failed
                    // page is the next one asked for.
                    @Override
                    public void onFailed(int code, String msg) {
                        ToastManager.getInstance().showToast(msg);
                        if (type == TYPE_PULL_MORE && page == currentPage) currentPage -= 1;
                    }

                    @Override
                    public void onException(Throwable ex) {
                        // Exceptions go through onFailed with a fixed network-error message and
                        // code 0, so a load more that throws also steps its page back.
                        onFailed(0, "网络异常，请稍后再试");
                    }
                });
    }

    /**
     * Set in init and handed to the recycler view as its only refresh listener.
     */
    private SwipeRefreshLayout.OnRefreshListener refreshListener;


    @Override
    public void onResume() {
        super.onResume();
        // The title shows the company name each time the fragment resumes. It is left unchanged
        // when no user is returned.
        userInfoBean = YSSDK.getService(OAuthService.class).getUserInfo();
        if (userInfoBean != null) {
            mTextViewTitle.setText(userInfoBean.getCompany_name_());
        }
    }

    /**
     * Number of the last requested page, starting at 1. Callbacks compare against it to drop
     * load-more pages that a refresh has overtaken.
     */
    private int currentPage = 1;//设置下拉的页数


    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // Only forwards to the superclass. A visibility change starts no load.
        super.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // After a customer is added, the filter view's selections are cleared and page 1 is
        // reloaded with null filters.
        if (requestCode == 88 && resultCode == Activity.RESULT_OK) {
            currentPage = 1;//设置下拉的页数
            if (customerFragmentFilterView != null) {
                customerFragmentFilterView.resetFilter();
            }
            searchList(currentPage, null, null, null, TYPE_PULL_REFRESH);
        }
    }
}
