/*
 * A fragment that shows a paged list of sale orders for the signed-in user, with pull-to-refresh,
 * load-more, a filter popup, search and settings. init builds the views and then loads page 1.
 * getData re-reads the user info and either requests currentPage with the current filter fields or
 * shows the no-permission layout. setOrderData replaces the list for page 1, appends later pages,
 * and keeps a load-more listener only while the server total exceeds the items loaded. currentPage
 * is shared state: load-more advances it, and refresh, filtering and a return to visibility reset
 * it to 1.
 */
package com.elrolor.ysdinghuo.order;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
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
import com.elrolor.ysdhlibrary.provider.order.OrderService;
import com.elrolor.ysdhlibrary.provider.order.bean.GetOrderListResult;
import com.elrolor.ysdinghuo.BaseFragment;
import com.elrolor.ysdinghuo.R;
import com.elrolor.ysdinghuo.common.SearchInputActivity;
import com.elrolor.ysdinghuo.customer.view.CustomerFragmentFilterView;
import com.elrolor.ysdinghuo.order.adapter.OrderListAdapter;
import com.elrolor.ysdinghuo.setting.SettingActivity;
import com.elrolor.yunshllibrary.recyclerview.OnItemClickListener;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.layout_fragment_order)
public class OrderFragment extends BaseFragment {

    @ViewInject(R.id.tv_title)
    private TextView mTextViewTitle;
    @ViewInject(R.id.iv_search)
    private ImageView mImageViewSearch;
    @ViewInject(R.id.ll_no_permission)
    private LinearLayout mLayoutNoPermission;
    @ViewInject(R.id.iv_setting)
    private ImageView imageViewSetting;
    @ViewInject(R.id.recv_data)
    private SuperRecyclerView recyclerViewData;

    private OrderListAdapter mAdapter;

    private boolean isInit;//页面是否初始化
    private boolean isViewHint;//页面是否被隐藏

    private UserInfoBean userInfoBean;
    /**
     * A 1-based page number sent with each request. A failed request steps it back one page, but
     * never below 1.
     */
    private int currentPage;
    @ViewInject(R.id.tv_null)
    private TextView tv_null;

    private CustomerFragmentFilterView customerFragmentFilterView;
    private boolean isMine;
    /**
     * The four filter fields stay null until the filter popup reports a choice. Null statuses are
     * then stored as "0", while the times are stored as given.
     */
    private String mStartTimeStr;
    private String mEndTimeStr;
    private String mOrderStatus;
    private String mFinanceStatus;

    @ViewInject(R.id.iv_filter)
    private ImageView iv_filter;

    //异步发送消息处理器
    private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case 1:
                    getData();
                    break;
            }
        }
    };

    @Override
    public void init() {
        // initView must run first, because getData and its callbacks use the adapter and list
        // views that it sets up.
        initView();
        currentPage = 1;
        getData();
    }

    /**
     * Uses the page number reported in the result, not currentPage, to choose between replacing
     * and appending. Example: with a total of 45 and pages of 20, pages 1 and 2 keep load-more
     * active (45 > 20, then 45 > 40), and page 3 brings the count to 45, which removes it.
     */
    private void setOrderData(GetOrderListResult result){
        if(result.getCurrentPage() == 1){
            // An empty first page shows the empty text instead of the list. The adapter keeps its
            // old rows in that case.
            if(result.getData().size()<=0){
                recyclerViewData.setVisibility(View.GONE);
                tv_null.setVisibility(View.VISIBLE);
            }else {
                recyclerViewData.setVisibility(View.VISIBLE);
                tv_null.setVisibility(View.GONE);
                mAdapter.setDatas(result.getData());
            }
        }else {
            mAdapter.addDatas(result.getData());
        }
        // Stops the pull-to-refresh spinner after both first and later pages.
        recyclerViewData.setRefreshing(false);
        if(result.getTotalResult()>mAdapter.getItemCount()){
            recyclerViewData.setupMoreListener(new OnMoreListener() {
                @Override
                public void onMoreAsked(int overallItemsCount, int itemsBeforeMore, int maxLastVisiblePosition) {
                    // Advances the page before fetching. If that fetch fails, onFailed steps the
                    // page back.
                    currentPage++;
                    getData();
                }
            }, 1);
        }else {
            recyclerViewData.removeMoreListener();
            recyclerViewData.hideMoreProgress();
        }
    }

    private void initView(){
        // Marks the fragment initialised, so setUserVisibleHint will reload once the fragment
        // becomes visible again after being hidden.
        isInit = true;
        mAdapter = new OrderListAdapter(getActivity());
        recyclerViewData.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerViewData.setAdapter(mAdapter);
        recyclerViewData.setRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                resetFilter();
                currentPage = 1;
                // Drops any reload still pending, so several pulls within one second lead to a
                // single fetch.
                mHandler.removeMessages(1);
                mHandler.sendEmptyMessageDelayed(1,1000);
            }
        });
        mAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View v, int position) {
                // Opens the detail screen only when the adapter has an order at the tapped
                // position.
                if(mAdapter.getOrder(position)!=null)
                    OrderDetailActivity.start(getActivity(),mAdapter.getOrder(position).getId_());
            }
        });
        imageViewSetting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), SettingActivity.class);
                intent.putExtra("userinfo",new Gson().toJson(userInfoBean));
                startActivity(intent);
            }
        });
        iv_filter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Creates the filter popup on the first click and reuses it afterwards. The result
                // callback is attached again on every click, replacing the previous one.
                if(customerFragmentFilterView == null){
                    customerFragmentFilterView = new CustomerFragmentFilterView(getActivity(),CustomerFragmentFilterView.type_order,view);
                }
                customerFragmentFilterView.show();
                customerFragmentFilterView.setSetContent(new CustomerFragmentFilterView.setContent() {
                    @Override
                    public void typeOrAreaContent(String typeid, String areaid, String loginStatus) {

                    }

                    @Override
                    public void status(boolean isMine, String orderStatus, String financeStatus, String timeStart, String timeEnd) {
                        currentPage = 1;
                        mOrderStatus = orderStatus==null?"0":orderStatus;
                        mFinanceStatus= financeStatus==null?"0":financeStatus;
                        mStartTimeStr = timeStart;
                        mEndTimeStr = timeEnd;
                        // The parameter shadows the field, so the outer instance is named to store
                        // it.
                        OrderFragment.this.isMine = isMine;
                        getData();
                    }
                });
            }
        });
        mImageViewSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SearchInputActivity.start(getActivity(), SearchInputActivity.TYPE_ORDER, null);
            }
        });
    }

    private void getData(){
        // User info is fetched again on each load, so the permission check and the settings screen
        // follow the current sign-in.
        userInfoBean = YSSDK.getService(OAuthService.class).getUserInfo();
        //判断是否有订单权限
        if(userInfoBean!=null&&userInfoBean.havePermission(6)){
            recyclerViewData.setVisibility(View.VISIBLE);
            tv_null.setVisibility(View.GONE);
            mLayoutNoPermission.setVisibility(View.GONE);
            YSSDK.getService(OrderService.class).getSaleOrderList(currentPage, isMine, mStartTimeStr, mEndTimeStr, mOrderStatus, mFinanceStatus, null, new YRequestCallback<GetOrderListResult>() {
                @Override
                public void onSuccess(GetOrderListResult getOrderListResult) {
                    setOrderData(getOrderListResult);
                }

                // A failure says so, stops the refresh and load-more spinners, and steps back the
                // page that load-more advanced, so the failed page is the next one asked for.
                @Override
                public void onFailed(int code, String message) {
                    ToastManager.getInstance().showToast(message);
                    if (currentPage > 1) currentPage--;
                    recyclerViewData.setRefreshing(false);
                    recyclerViewData.hideMoreProgress();
                }

                @Override
                public void onException(Throwable ex) {
                    // Routes exceptions through onFailed with a fixed message, so they also step
                    // back the page and stop both spinners.
                    onFailed(0, "网络异常，请稍后再试");
                }
            });
        }else {
            recyclerViewData.setVisibility(View.GONE);
            tv_null.setVisibility(View.GONE);
            mLayoutNoPermission.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        userInfoBean = YSSDK.getService(OAuthService.class).getUserInfo();
        if(userInfoBean!=null){
            mTextViewTitle.setText(userInfoBean.getCompany_name_());
        }
    }
    /**
     * Reloads page 1 only on a return to visibility after the fragment has been initialised and
     * then hidden. The first time it becomes visible, the isViewHint flag is still false, so
     * nothing is fetched here and init's load stands. Each hide sets the flag, and the next time
     * the fragment is shown it clears the flag again.
     */
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if(isVisibleToUser){
            if(isInit&&isViewHint){
                currentPage = 1;
                getData();
            }
            isViewHint = false;
        }else {
            isViewHint = true;
        }
    }


    private void resetFilter(){
    }
}
