/*
 * Shows a dashboard of sales statistics: a header with order count, order amount and received
 * amount for one chosen period, and six cards (revenue trend, customer ranking, goods sales,
 * customer average price, returns and salesperson performance), each filled from HomeService with
 * its own period filter. init sets up views, listeners and default filters in that order, then
 * loadData checks the user's permission and sends one asynchronous request per card. Each card
 * runs the same cycle: its load method starts a loading view and hides its error layout, and the
 * callback stops the loading view, shows data or the error layout, and ends any pull-to-refresh.
 * Each card's chosen period lives in a mBean field, so popups, retry taps, tab taps and refreshes
 * all query with that card's current period.
 */
package com.elrolor.ysdinghuo.home;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.gson.Gson;
import com.elrolor.hdbaselibrary.common.callback.YRequestCallback;
import com.elrolor.hdbaselibrary.common.dialog.BaseDialogManager;
import com.elrolor.hdbaselibrary.common.dialog.YunBaseDialog;
import com.elrolor.hdbaselibrary.common.toast.ToastManager;
import com.elrolor.hdbaselibrary.userinfo.bean.UserInfoBean;
import com.elrolor.ysdhlibrary.YSDHUtil;
import com.elrolor.ysdhlibrary.YSSDK;
import com.elrolor.ysdhlibrary.oauth.OAuthService;
import com.elrolor.ysdhlibrary.provider.home.HomeService;
import com.elrolor.ysdhlibrary.provider.home.bean.CustomerOrderBean;
import com.elrolor.ysdhlibrary.provider.home.bean.CustomerPriceBean;
import com.elrolor.ysdhlibrary.provider.home.bean.ManageStatisticsBean;
import com.elrolor.ysdhlibrary.provider.home.bean.OrderReturnBean;
import com.elrolor.ysdhlibrary.provider.home.bean.RevenueTrendBean;
import com.elrolor.ysdhlibrary.provider.home.bean.SalemanPerformanceBean;
import com.elrolor.ysdinghuo.BaseFragment;
import com.elrolor.ysdinghuo.R;
import com.elrolor.ysdinghuo.home.adapter.GoodsSaleAdapter;
import com.elrolor.ysdinghuo.home.adapter.HomeSpinnerAdapter;
import com.elrolor.ysdinghuo.home.adapter.PerformanceAdapter;
import com.elrolor.ysdinghuo.home.bean.TimeFilterBean;
import com.elrolor.ysdinghuo.setting.SettingActivity;
import com.elrolor.ysdinghuo.widgets.AnalyzeTabView;
import com.elrolor.ysdinghuo.widgets.HomeDataLoadingView;
import com.elrolor.ysdinghuo.widgets.cartogram.ArcView;
import com.elrolor.ysdinghuo.widgets.cartogram.LineGraphicView;
import com.elrolor.yunshllibrary.permission.MPermission;
import com.elrolor.yunshllibrary.rxbus.RxBus;
import com.elrolor.yunshllibrary.rxbus.SubscriptionBean;
import com.elrolor.yunshllibrary.storage.LogManager;
import com.elrolor.yunshllibrary.utils.LogUtils;
import com.elrolor.yunshllibrary.utils.TextUtil;
import com.elrolor.yunshllibrary.view.ElroLorPopupWinow;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * The layout comes from the ContentView annotation and the annotated fields are filled by xUtils
 * view injection; every method below dereferences them, so injection must be done before init.
 */
@ContentView(R.layout.layout_fragment_home)
public class HomeFragment extends BaseFragment {

    /**
     * True while the page is hidden; setUserVisibleHint sets it on hide and clears it on show, so
     * a reload happens only on a hidden-to-visible change.
     */
    private boolean isViewHint;
    @ViewInject(R.id.tv_head_today)
    private TextView mTextViewToday;
    @ViewInject(R.id.tv_head_this_week)
    private TextView mTextViewThisWeek;
    @ViewInject(R.id.tv_head_this_month)
    private TextView mTextViewThisMonth;
    @ViewInject(R.id.tv_head_this_year)
    private TextView mTextViewThisYear;
    @ViewInject(R.id.tv_order_count)
    private TextView mTextViewOrderCount;
    @ViewInject(R.id.tv_order_amount)
    private TextView mTextViewOrderAmount;
    @ViewInject(R.id.tv_receive_amount)
    private TextView mTextViewReceiveAmount;
    @ViewInject(R.id.atv_customer_order)
    private AnalyzeTabView mTabViewCustomerOrder;
    @ViewInject(R.id.atv_goods_sale)
    private AnalyzeTabView mTabViewGoodsSale;
    @ViewInject(R.id.atv_revenue_trend)
    private AnalyzeTabView mTabViewRevenueTrend;
    @ViewInject(R.id.tv_customer_order)
    private TextView mTextViewCustomerOrder;
    @ViewInject(R.id.tv_customer_price)
    private TextView mTextViewCustomerPriceTime;
    @ViewInject(R.id.tv_revenue_trend)
    private TextView mTextViewRevenueTrend;
    @ViewInject(R.id.tv_goods_sale)
    private TextView mTextViewGoodsSale;
    @ViewInject(R.id.tv_performance_statistics)
    private TextView mTextViewPerformanceStatistics;
    /**
     * Retry layouts for the six cards, numbered in loadData order; each is shown by its own card's
     * failure callbacks, and clicking it re-runs only that card's load through onClick.
     */
    @ViewInject(R.id.ll_load_error_one)
    private LinearLayout mLayoutErrorOne;
    @ViewInject(R.id.ll_load_error_two)
    private LinearLayout mLayoutErrorTwo;
    @ViewInject(R.id.ll_load_error_three)
    private LinearLayout mLayoutErrorThree;
    @ViewInject(R.id.ll_load_error_four)
    private LinearLayout mLayoutErrorFour;
    @ViewInject(R.id.ll_load_error_five)
    private LinearLayout mLayoutErrorFive;
    @ViewInject(R.id.ll_load_error_six)
    private LinearLayout mLayoutErrorSix;
    @ViewInject(R.id.ll_revenue_trend)
    private LinearLayout mLayoutTrend;
    @ViewInject(R.id.lgv_revenue_trend)
    private LineGraphicView mViewRevenueTrend;
    @ViewInject(R.id.ll_customer_order)
    private LinearLayout mLayoutCustomerOrder;
    @ViewInject(R.id.arc_view)
    private ArcView mViewCustomerOrderStatistics;
    @ViewInject(R.id.arc_view_goods_sale)
    private ArcView mArcViewGoodsSale;
    @ViewInject(R.id.recv_goods_sale)
    private RecyclerView mRecyclerViewSale;
    @ViewInject(R.id.ll_goods_sale)
    private LinearLayout mLayoutGoodsSale;
    @ViewInject(R.id.ll_customer_price)
    private LinearLayout mLayoutCustomerPrice;
    @ViewInject(R.id.ll_order_return)
    private LinearLayout mLayoutOrderReturn;
    @ViewInject(R.id.ll_performance_statistics)
    private LinearLayout mLayoutPerformanceStatistics;
    /**
     * Loading indicators one to six, paired by number with the error layouts and with the cards in
     * loadData order.
     */
    @ViewInject(R.id.hdlv_one)
    private HomeDataLoadingView mLoadingViewOne;
    @ViewInject(R.id.hdlv_two)
    private HomeDataLoadingView mLoadingViewTwo;
    @ViewInject(R.id.hdlv_three)
    private HomeDataLoadingView mLoadingViewThree;
    @ViewInject(R.id.hdlv_four)
    private HomeDataLoadingView mLoadingViewFour;
    @ViewInject(R.id.hdlv_five)
    private HomeDataLoadingView mLoadingViewFive;
    @ViewInject(R.id.hdlv_sixth)
    private HomeDataLoadingView mLoadingViewSix;
    @ViewInject(R.id.tv_customer_price_count)
    private TextView mTextViewCustomerPriceCount;
    @ViewInject(R.id.tv_order_average_amount)
    private TextView mTextViewOrderAverageAmount;
    @ViewInject(R.id.tv_customer_order_count)
    private TextView mTextViewCustomerAverageOrderCount;
    @ViewInject(R.id.iv_customer_price_explain)
    private ImageView mImageViewPriceExplain;
    @ViewInject(R.id.ll_customer_price_area)
    private LinearLayout mLayoutCustomerPriceArea;
    @ViewInject(R.id.tv_return_customer_count)
    private TextView mTextViewReturnCustomerCount;
    @ViewInject(R.id.tv_return_amount)
    private TextView mTextViewReturnAmount;
    @ViewInject(R.id.tv_return_count)
    private TextView mTextViewReturnCount;
    @ViewInject(R.id.ll_order_return_area)
    private LinearLayout mLayoutOrderReturnArea;
    @ViewInject(R.id.tv_order_return)
    private TextView mTextViewOrderReturn;
    @ViewInject(R.id.spl_refresh)
    private SwipeRefreshLayout mLayoutRefresh;
    @ViewInject(R.id.ll_customer_order_detail)
    private LinearLayout mLayoutOrderDetail;
    @ViewInject(R.id.recv_performance_statistics)
    private RecyclerView mRecyclerViewPerformance;
    @ViewInject(R.id.iv_performance_explain)
    private ImageView mImageViewPerformanceExplain;
    /**
     * Text of the empty-state layouts: the first belongs to the goods single item list, the second
     * to the performance list.
     */
    @ViewInject(R.id.tv_null_data_one)
    private TextView mTextViewNullDataOne;
    @ViewInject(R.id.tv_null_data_two)
    private TextView mTextViewNullDataTwo;
    /**
     * Shown instead of the refresh layout when loadData finds no user or no permission 9.
     */
    @ViewInject(R.id.ll_no_permission)
    private LinearLayout mLayoutNoPermission;
    @ViewInject(R.id.iv_setting)
    private ImageView mImageViewSetting;
    @ViewInject(R.id.tv_title)
    private TextView mTextViewTitle;
    @ViewInject(R.id.ll_null_data_one)
    private LinearLayout mLayoutNullDataOne;
    @ViewInject(R.id.ll_null_data_two)
    private LinearLayout mLayoutNullDataTwo;

    /**
     * Period choices offered by each card's popup, built in initData; the revenue trend list has
     * no 今日 entry, the other five list 今日, 本周, 本月 and 本年.
     */
    private List<TimeFilterBean> mRevenueTrendList, mCustomerOrderList, mGoodsSaleList,
            mCustomerPriceList, mOrderReturnList,mPerformanceStatisticsList;
    /**
     * The selected period of each card; each starts as the 本月 object placed in its list, is
     * replaced by popup picks, and its type is what every load, retry and refresh sends.
     */
    private TimeFilterBean mBeanRevenueTrend, mBeanCustomerOrder, mBeanGoodsSale,
            mBeanCustomerPrice, mBeanOrderReturn,mBeanPerformanceStatistics;
    /**
     * Customer ranking dimension, 1 or 2, set from the tab position plus one; it survives period
     * changes, retries and refreshes.
     */
    private int currentCustomerType;
    /**
     * Goods ranking mode, 1 or 2 as in the loadGoodsSaleData parameter doc; setGoodsSaleData reads
     * it when a response arrives to pick the arc chart or the list.
     */
    private int currentGoodsSaleType;
    /**
     * Latest popup built by showSelectTimeWindow; its cancel and item handlers dismiss whatever
     * this holds, and each new popup replaces it.
     */
    private ElroLorPopupWinow mPopupWindow;
    private GoodsSaleAdapter mGoodsSaleAdapter;
    /**
     * User info from OAuthService, re-read in loadData and onResume; used for the permission
     * check, the title and the settings screen.
     */
    private UserInfoBean userInfoBean;
    private PerformanceAdapter mPerformanceAdapter;

    public HomeFragment() {
    }

    /**
     * Order matters: the listeners bound in bindEvents read the lists and mBean fields that
     * initData creates, and initData's first loads push data into the adapters created by
     * initView.
     */
    @Override
    public void init() {
        initView();
        bindEvents();
        initData();
    }

    /**
     * Set once initView has run; setUserVisibleHint checks it so a visibility change that arrives
     * before the views are set up does not call loadData.
     */
    private boolean isInit;

    /**
     * Creates the two list adapters once; every later load only hands new rows to them through
     * setDatas.
     */
    private void initView() {
        isInit = true;
        mGoodsSaleAdapter = new GoodsSaleAdapter(getActivity());
        mRecyclerViewSale.setLayoutManager(new LinearLayoutManager(getActivity()));
        mRecyclerViewSale.setAdapter(mGoodsSaleAdapter);

        mPerformanceAdapter = new PerformanceAdapter(getActivity());
        mRecyclerViewPerformance.setLayoutManager(new LinearLayoutManager(getActivity()));
        mRecyclerViewPerformance.setAdapter(mPerformanceAdapter);

    }

    /**
     * The number passed with each period list, 1 to 6, tells the popup's item handler which card's
     * selection, label and load to update; the explain icons open info dialogs, and the tabs,
     * refresh and detail rows re-query or navigate.
     */
    private void bindEvents() {
        mLayoutTrend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSelectTimeWindow(mRevenueTrendList, 1);
            }
        });

        mLayoutCustomerOrder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSelectTimeWindow(mCustomerOrderList, 2);
            }
        });

        mLayoutGoodsSale.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSelectTimeWindow(mGoodsSaleList, 3);
            }
        });

        mLayoutCustomerPrice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSelectTimeWindow(mCustomerPriceList, 4);
            }
        });

        mLayoutOrderReturn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSelectTimeWindow(mOrderReturnList, 5);
            }
        });

        mLayoutPerformanceStatistics.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSelectTimeWindow(mPerformanceStatisticsList, 6);
            }
        });

        mImageViewPriceExplain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shows the explanation layout's built-in title and text unchanged; the
                // performance icon below reuses this layout and overwrites both texts.
                View dialogView = LayoutInflater.from(getActivity()).inflate(R.layout.view_dialog_customer_price_analyze, null);
                BaseDialogManager.getInstance()
                        .getBuilder(getActivity())
                        .haveTitle(false)
                        .setMessageView(dialogView)
                        .setRightButtonText("我知道了")
                        .setButtonType(YunBaseDialog.Builder.DialogType.TYPE_RIGHT_BLUE)
                        .setOnClickListener(new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                        .create().show();
            }
        });

        mImageViewPerformanceExplain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reuses the customer price layout, so tv_title and tv_content must exist in it;
                // both are replaced before the dialog is built.
                View dialogView = LayoutInflater.from(getActivity()).inflate(R.layout.view_dialog_customer_price_analyze, null);
                TextView titleView = dialogView.findViewById(R.id.tv_title);
                TextView contentView = dialogView.findViewById(R.id.tv_content);
                titleView.setText("业绩统计说明");
                contentView.setText("业绩统计是所选择区间内，销售\n人员负责的客户实际的付款金额及\n订单数量！");
                BaseDialogManager.getInstance()
                        .getBuilder(getActivity())
                        .haveTitle(false)
                        .setMessageView(dialogView)
                        .setRightButtonText("我知道了")
                        .setButtonType(YunBaseDialog.Builder.DialogType.TYPE_RIGHT_BLUE)
                        .setOnClickListener(new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                        .create().show();
            }
        });

        // 收入趋势控制点击事件
        mTabViewRevenueTrend.setOnTabClickListener(new AnalyzeTabView.OnTabClickListener() {
            @Override
            public void onClick(View view, int position) {
                // Only redraws the trend already loaded, with no new request; tab positions 0, 1
                // and 2 become data types 1, 2 and 3, so tapping 订单量 (position 2) sets type 3.
                mViewRevenueTrend.setDataType(position + 1);
            }
        });

        // 客户排行
        mTabViewCustomerOrder.setOnTabClickListener(new AnalyzeTabView.OnTabClickListener() {
            @Override
            public void onClick(View view, int position) {
                // Stored before loading so later period changes, retries and refreshes keep this
                // dimension; the second tab, position 1, stores 2.
                currentCustomerType = position + 1;
                loadCustomerOrderStatistics(currentCustomerType, mBeanCustomerOrder.getType());
            }
        });

        // 商品排行
        mTabViewGoodsSale.setOnTabClickListener(new AnalyzeTabView.OnTabClickListener() {
            @Override
            public void onClick(View view, int position) {
                // Kept in the field because setGoodsSaleData checks it when the response arrives
                // to choose between arc chart (1) and list (2).
                currentGoodsSaleType = position + 1;
                loadGoodsSaleData(currentGoodsSaleType, mBeanGoodsSale.getType());
            }
        });

        // 设置刷新样式
        mLayoutRefresh.setColorSchemeResources(android.R.color.holo_blue_bright);
        mLayoutRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Rechecks permission and reloads all six cards; the header figures are not
                // reloaded, because loadData does not call getHeadData.
                loadData();
            }
        });

        // 客户排行详情
        mLayoutOrderDetail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The ranking screen receives the current period's type and label, for example 3
                // and 本月 before any popup pick.
                Intent intent = new Intent(getActivity(), CustomerOrderRankingActivity.class);
                intent.putExtra("type", mBeanCustomerOrder.getType());
                intent.putExtra("name", mBeanCustomerOrder.getName());
                startActivity(intent);
            }
        });

        mImageViewSetting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(getActivity(), SettingActivity.class);
                // The current user info travels to settings as a JSON string under the key
                // userinfo.
                intent.putExtra("userinfo", new Gson().toJson(userInfoBean));
                startActivity(intent);
            }
        });
    }

    /**
     * Each card gets a period list whose 本月 bean is also held as its selection, so list and
     * selection start out consistent. Then tab labels are set, the 本月 header tab is selected,
     * which by itself requests header figures through getHeadData(3) even when loadData later
     * finds no permission, and the cards load.
     */
    public void initData() {

        mRevenueTrendList = new ArrayList<>();
        // Type codes pair with labels as 1 今日, 2 本周, 3 本月, 5 本年; the header uses the same codes
        // through setHeadSelect.
        mBeanRevenueTrend = new TimeFilterBean(3, "本月");// 本月
        mRevenueTrendList.add(new TimeFilterBean(2, "本周"));
        mRevenueTrendList.add(mBeanRevenueTrend);
        mRevenueTrendList.add(new TimeFilterBean(5, "本年"));

        // 客户排行
        mCustomerOrderList = new ArrayList<>();
        mBeanCustomerOrder = new TimeFilterBean(3, "本月");// 本月
        mCustomerOrderList.add(new TimeFilterBean(1, "今日"));
        mCustomerOrderList.add(new TimeFilterBean(2, "本周"));
        mCustomerOrderList.add(mBeanCustomerOrder);
        mCustomerOrderList.add(new TimeFilterBean(5, "本年"));

        // 商品销售
        mGoodsSaleList = new ArrayList<>();
        mBeanGoodsSale = new TimeFilterBean(3, "本月");// 本月
        mGoodsSaleList.add(new TimeFilterBean(1, "今日"));
        mGoodsSaleList.add(new TimeFilterBean(2, "本周"));
        mGoodsSaleList.add(mBeanGoodsSale);
        mGoodsSaleList.add(new TimeFilterBean(5, "本年"));

        // 客户客单价
        mCustomerPriceList = new ArrayList<>();
        mBeanCustomerPrice = new TimeFilterBean(3, "本月");// 本月
        mCustomerPriceList.add(new TimeFilterBean(1, "今日"));
        mCustomerPriceList.add(new TimeFilterBean(2, "本周"));
        mCustomerPriceList.add(mBeanCustomerPrice);
        mCustomerPriceList.add(new TimeFilterBean(5, "本年"));

        // 退货统计
        mOrderReturnList = new ArrayList<>();
        mBeanOrderReturn = new TimeFilterBean(3, "本月");// 本月
        mOrderReturnList.add(new TimeFilterBean(1, "今日"));
        mOrderReturnList.add(new TimeFilterBean(2, "本周"));
        mOrderReturnList.add(mBeanOrderReturn);
        mOrderReturnList.add(new TimeFilterBean(5, "本年"));

        // 业绩统计
        mPerformanceStatisticsList = new ArrayList<>();
        mPerformanceStatisticsList.add(new TimeFilterBean(1, "今日"));
        mPerformanceStatisticsList.add(new TimeFilterBean(2, "本周"));
        mBeanPerformanceStatistics = new TimeFilterBean(3, "本月");// 本月
        mPerformanceStatisticsList.add(mBeanPerformanceStatistics);
        mPerformanceStatisticsList.add(new TimeFilterBean(5, "本年"));


        // 收入趋势中Tab
        mTabViewRevenueTrend.setData(new String[]{"订单金额", "收款金额", "订单量"});
        // Array order fixes the tab positions that the tab listeners turn into types, starting at
        // 1.
        mTabViewCustomerOrder.setData(new String[]{"客户区域", "客户等级"});
        mTabViewGoodsSale.setData(new String[]{"分类排行", "单品排行"});

        // 设置顶部tabl
        setHeadSelect(3);
        currentCustomerType = 1;
        // Empty-state texts match the default 本月 period; showSelectTimeWindow rewrites them from
        // the label picked later.
        mViewCustomerOrderStatistics.setNullDataString("本月暂无数据");
        mArcViewGoodsSale.setNullDataString("本月暂无数据");
        currentGoodsSaleType = 1;

        loadData();

        // Requested after the loads have been sent; the result is not read anywhere in this class.
        MPermission.with(getActivity()).permissions(Manifest.permission.WRITE_EXTERNAL_STORAGE).request();

        //获取渠道号
        try {
            // When the manifest declares no meta-data, metaData is null and getString throws; the
            // catch takes that and a missing package alike, so the channel lookup never stops
            // initData, and the value is only logged.
            ApplicationInfo app = getActivity().getPackageManager().getApplicationInfo(getActivity().getPackageName(), PackageManager.GET_META_DATA);
            Bundle bundle = app.metaData;
            String baiduChannel = bundle.getString("BaiduMobAd_CHANNEL");
            if (TextUtil.isNotEmpty(baiduChannel)) {
                LogUtils.w("baiduChannel is :" + baiduChannel);
                LogManager.getInstance().w("Baidu", "channel is " + baiduChannel);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Re-reads the user each time, so refreshes and page returns see permission changes. With
     * permission 9 the content is shown and all six cards load in parallel, each with its stored
     * dimension and period; without a user or without that permission only the no-permission
     * layout is shown and no card request is sent.
     */
    private void loadData() {
        userInfoBean = YSSDK.getService(OAuthService.class).getUserInfo();
        //判断有无访问首页权限
        if (userInfoBean != null && userInfoBean.havePermission(9)) {
            mLayoutNoPermission.setVisibility(View.GONE);
            mLayoutRefresh.setVisibility(View.VISIBLE);
            loadRevenueData(mBeanRevenueTrend.getType());
            loadCustomerOrderStatistics(currentCustomerType, mBeanCustomerOrder.getType());
            loadGoodsSaleData(currentGoodsSaleType, mBeanGoodsSale.getType());
            loadCustomerPriceData(mBeanCustomerPrice.getType());
            loadOrderReturnData(mBeanOrderReturn.getType());
            loadPerformanceData(mBeanPerformanceStatistics.getType());
        } else {
            //没有访问首页权限
            mLayoutNoPermission.setVisibility(View.VISIBLE);
            mLayoutRefresh.setVisibility(View.GONE);
        }
    }


    /**
     * Every callback of every request calls this, so the refresh spinner stops when the first of
     * the parallel requests finishes, not the last; the isRefreshing check turns the later calls
     * into no-ops.
     */
    public void stopRefresh() {
        if (mLayoutRefresh.isRefreshing()) {
            mLayoutRefresh.setRefreshing(false); // 不显示刷新
        }
    }

    /**
     * xUtils routes clicks on these ids here: header tabs change the header period, each error
     * layout retries only its own card with its stored selection, and the goods detail row opens
     * the full list.
     */
    @Event({R.id.tv_head_today
            , R.id.tv_head_this_week
            , R.id.tv_head_this_month
            , R.id.tv_head_this_year
            , R.id.ll_load_error_one
            , R.id.ll_load_error_two
            , R.id.ll_load_error_three
            , R.id.ll_load_error_four
            , R.id.ll_load_error_five
            , R.id.ll_load_error_six
            , R.id.ll_goods_sale_detail
    })
    private void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_head_today: // 今日统计
                setHeadSelect(1);
                break;
            case R.id.tv_head_this_week: // 本周
                setHeadSelect(2);
                break;
            case R.id.tv_head_this_month: // 本月
                setHeadSelect(3);
                break;
            case R.id.tv_head_this_year: // 本年
                setHeadSelect(4);
                break;
            case R.id.ll_load_error_one: // 收入趋势
                loadRevenueData(mBeanRevenueTrend.getType());
                break;
            case R.id.ll_load_error_two: // 客户区域排行
                loadCustomerOrderStatistics(currentCustomerType, mBeanCustomerOrder.getType());
                break;
            case R.id.ll_load_error_three: // 商品销售
                loadGoodsSaleData(currentGoodsSaleType, mBeanGoodsSale.getType());
                break;
            case R.id.ll_load_error_four: // 客户客单价
                loadCustomerPriceData(mBeanCustomerPrice.getType());
                break;
            case R.id.ll_load_error_five: // 退货
                loadOrderReturnData(mBeanOrderReturn.getType());
                break;
            case R.id.ll_load_error_six: // 业绩统计
                loadPerformanceData(mBeanPerformanceStatistics.getType());
                break;
            case R.id.ll_goods_sale_detail:
                // Like the customer ranking detail, the goods list screen gets the type and label
                // of the goods card's current period.
                Intent intent = new Intent(getActivity(), GoodsSaleListActivity.class);
                intent.putExtra("type", mBeanGoodsSale.getType());
                intent.putExtra("name", mBeanGoodsSale.getName());
                startActivity(intent);
                break;
        }
    }

    /**
     * 设置选中头
     *
     * @param position
     */
    private void setHeadSelect(int position) {
        // Marks one header tab selected and requests its figures. Positions 1 to 3 pass the same
        // number to getHeadData, but position 4 (本年) passes 5, the year code used in the period
        // lists; any other position changes nothing.
        if (position == 1) {
            mTextViewToday.setSelected(true);
            mTextViewThisMonth.setSelected(false);
            mTextViewThisWeek.setSelected(false);
            mTextViewThisYear.setSelected(false);
            getHeadData(1);

        } else if (position == 2) {
            mTextViewToday.setSelected(false);
            mTextViewThisMonth.setSelected(false);
            mTextViewThisWeek.setSelected(true);
            mTextViewThisYear.setSelected(false);
            getHeadData(2);

        } else if (position == 3) {
            mTextViewToday.setSelected(false);
            mTextViewThisMonth.setSelected(true);
            mTextViewThisWeek.setSelected(false);
            mTextViewThisYear.setSelected(false);
            getHeadData(3);
        } else if (position == 4) {
            mTextViewToday.setSelected(false);
            mTextViewThisMonth.setSelected(false);
            mTextViewThisWeek.setSelected(false);
            mTextViewThisYear.setSelected(true);
            getHeadData(5);
        }
    }

    /**
     * Builds a fresh bottom popup listing the given periods, and type picks which card a tap
     * updates: its mBean field, its label, its load and, for types 2 and 3, its empty-state text.
     * For example 本周 picked on the goods card (type 3) stores that bean, shows 本周, loads goods
     * data with type 2 and the current mode, and sets the arc text to 本周暂无数据.
     */
    private void showSelectTimeWindow(List<TimeFilterBean> listTime, final int type) {
        View view = View.inflate(getActivity(), R.layout.view_popup_select_listview, null);
        ListView listView = view.findViewById(R.id.listview_popup);
        final TextView cancel = view.findViewById(R.id.tv_popup_cancel);
        // A new adapter per popup, given the calling card's own list.
        final HomeSpinnerAdapter adapter = new HomeSpinnerAdapter(getActivity());
        listView.setAdapter(adapter);
        adapter.setDatas(listTime);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mPopupWindow != null) {
                    mPopupWindow.dismiss();
                }
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (type == 1) {
                    mBeanRevenueTrend = adapter.getItem(position);
                    mTextViewRevenueTrend.setText(mBeanRevenueTrend.getName());
                    loadRevenueData(mBeanRevenueTrend.getType());
                } else if (type == 2) {
                    mBeanCustomerOrder = adapter.getItem(position);
                    mTextViewCustomerOrder.setText(mBeanCustomerOrder.getName());
                    // The customer dimension is kept; only the period changes.
                    loadCustomerOrderStatistics(currentCustomerType, mBeanCustomerOrder.getType());
                    mViewCustomerOrderStatistics.setNullDataString(mBeanCustomerOrder.getName() + "暂无数据");
                } else if (type == 3) {
                    mBeanGoodsSale = adapter.getItem(position);
                    mTextViewGoodsSale.setText(mBeanGoodsSale.getName());
                    loadGoodsSaleData(currentGoodsSaleType, mBeanGoodsSale.getType());
                    mArcViewGoodsSale.setNullDataString(mBeanGoodsSale.getName() + "暂无数据");
                } else if (type == 4) {
                    mBeanCustomerPrice = adapter.getItem(position);
                    mTextViewCustomerPriceTime.setText(mBeanCustomerPrice.getName());
                    loadCustomerPriceData(mBeanCustomerPrice.getType());
                } else if (type == 5) {
                    mBeanOrderReturn = adapter.getItem(position);
                    mTextViewOrderReturn.setText(mBeanOrderReturn.getName());
                    loadOrderReturnData(mBeanOrderReturn.getType());
                } else if(type == 6){
                    mBeanPerformanceStatistics = adapter.getItem(position);
                    mTextViewPerformanceStatistics.setText(mBeanPerformanceStatistics.getName());
                    loadPerformanceData(mBeanPerformanceStatistics.getType());
                }
                if (mPopupWindow != null) {
                    mPopupWindow.dismiss();
                }
            }
        });

        // Full width and content height, sliding up from the bottom as set on the next line.
        mPopupWindow = new ElroLorPopupWinow(view
                , ViewGroup.LayoutParams.MATCH_PARENT
                , ViewGroup.LayoutParams.WRAP_CONTENT);
        mPopupWindow.setCommonConfig(getActivity(), ElroLorPopupWinow.AnimaDirect.DIRECT_BOTTOM_TOP);
        // The host activity must be HomePageActivity, whose root view anchors the popup; any other
        // host would throw ClassCastException on this cast.
        mPopupWindow.showAtLocation(((HomePageActivity) getActivity()).getRootView(),
                Gravity.BOTTOM, 0, 0);
    }


    /**
     * 获取头部item数据
     */
    public void getHeadData(int type) {
        // Fetches the header figures for one period code and formats each with formatHomeNumber; a
        // null bean keeps the previous figures. Failures only show a toast, the server message or
        // a network message, with no error layout.
        HomeService service = YSSDK.getService(HomeService.class);
        service.getManageStatistics(type, new YRequestCallback<ManageStatisticsBean>() {
            @Override
            public void onSuccess(ManageStatisticsBean bean) {
                stopRefresh();
                if (bean != null) {
                    mTextViewOrderAmount.setText(YSDHUtil.formatHomeNumber(bean.getCurrent_order_total_()));  // 订单金额
                    mTextViewOrderCount.setText(YSDHUtil.formatHomeNumber(bean.getSale_order_count_()));  // 订单数量
                    mTextViewReceiveAmount.setText(YSDHUtil.formatHomeNumber(bean.getIncome_total_()));  // 收到金额
                }
            }

            @Override
            public void onFailed(int code, String msg) {
                stopRefresh();
                ToastManager.getInstance().showToast(msg);
            }

            @Override
            public void onException(Throwable throwable) {
                stopRefresh();
                ToastManager.getInstance().showToast("网络异常，请稍后再试");
            }
        });
    }

    /**
     * 收入趋势
     *
     * @param dateType
     */
    private void loadRevenueData(int dateType) {
        // Hides graph and error layout while the request runs; on success the graph gets the whole
        // list and keeps whatever data type the revenue tabs last set.
        mLoadingViewOne.startLoading();
        mViewRevenueTrend.setVisibility(View.GONE);
        mLayoutErrorOne.setVisibility(View.GONE);
        HomeService service = YSSDK.getService(HomeService.class);
        service.getRevenueTrend(dateType, new YRequestCallback<List<RevenueTrendBean>>() {
            @Override
            public void onSuccess(List<RevenueTrendBean> datas) {
                mLayoutErrorOne.setVisibility(View.GONE);
                mViewRevenueTrend.setVisibility(View.VISIBLE);
                stopRefresh();
                mLoadingViewOne.stopLoading();
                mViewRevenueTrend.setData(datas);
            }

            @Override
            public void onFailed(int code, String msg) {
                stopRefresh();
                mLoadingViewOne.stopLoading();
                mLayoutErrorOne.setVisibility(View.VISIBLE);
            }

            @Override
            public void onException(Throwable throwable) {
                stopRefresh();
                mLayoutErrorOne.setVisibility(View.VISIBLE);
                mLoadingViewOne.stopLoading();
            }
        });
    }

    /**
     * 客户数量排行
     *
     * @param dateType
     */
    private void loadCustomerOrderStatistics(int orderType, int dateType) {
        // The arc chart goes INVISIBLE rather than GONE while loading, so its space stays
        // reserved. The service receives the period before the dimension, the reverse of this
        // method's parameter order.
        mLoadingViewTwo.startLoading();
        mViewCustomerOrderStatistics.setVisibility(View.INVISIBLE);
        mLayoutErrorTwo.setVisibility(View.GONE);
        HomeService service = YSSDK.getService(HomeService.class);
        service.getCustomerOrderStatistics(dateType, orderType, new YRequestCallback<List<CustomerOrderBean>>() {
            @Override
            public void onSuccess(List<CustomerOrderBean> beans) {
                mLayoutErrorTwo.setVisibility(View.GONE);
                mViewCustomerOrderStatistics.setVisibility(View.VISIBLE);
                stopRefresh();
                mLoadingViewTwo.stopLoading();
                mViewCustomerOrderStatistics.setData(beans);
            }

            @Override
            public void onFailed(int code, String msg) {
                mLayoutErrorTwo.setVisibility(View.VISIBLE);
                stopRefresh();
                mLoadingViewTwo.stopLoading();
            }

            @Override
            public void onException(Throwable throwable) {
                stopRefresh();
                mLoadingViewTwo.stopLoading();
                throwable.printStackTrace();
                mLayoutErrorTwo.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * 商品销售
     *
     * @param goodsType // 商品类型 1：分类排行，2：单品排行
     * @param dateType
     */
    private void loadGoodsSaleData(int goodsType, int dateType) {
        // The arc chart is hidden during loading and setGoodsSaleData decides on success whether
        // chart or list appears; on failure the chart stays hidden and only the error layout
        // shows.
        mLoadingViewThree.startLoading();
        mLayoutErrorThree.setVisibility(View.GONE);
        mArcViewGoodsSale.setVisibility(View.GONE);
        HomeService service = YSSDK.getService(HomeService.class);
        service.getGoodsSaleData(goodsType, dateType, new YRequestCallback<List<CustomerOrderBean>>() {
            @Override
            public void onSuccess(List<CustomerOrderBean> datas) {
                mLayoutErrorThree.setVisibility(View.GONE);
                stopRefresh();
                mLoadingViewThree.stopLoading();
                setGoodsSaleData(datas);
            }

            @Override
            public void onFailed(int code, String msg) {
                mLayoutErrorThree.setVisibility(View.VISIBLE);
                stopRefresh();
                mLoadingViewThree.stopLoading();
            }

            @Override
            public void onException(Throwable throwable) {
                mLayoutErrorThree.setVisibility(View.VISIBLE);
                stopRefresh();
                mLoadingViewThree.stopLoading();
                throwable.printStackTrace();
            }
        });
    }

    /**
     * 客户客单价
     */
    private void loadCustomerPriceData(int dateType) {

        // The figures area is hidden during loading and shown again on every outcome, so on
        // failure the error layout appears next to it; a null bean on success keeps the old
        // numbers.
        mLoadingViewFour.startLoading();
        mLayoutCustomerPriceArea.setVisibility(View.GONE);
        mLayoutErrorFour.setVisibility(View.GONE);
        HomeService service = YSSDK.getService(HomeService.class);
        service.getCustomerPriceData(dateType, new YRequestCallback<CustomerPriceBean>() {
            @Override
            public void onSuccess(CustomerPriceBean bean) {
                stopRefresh();
                mLoadingViewFour.stopLoading();
                mLayoutCustomerPriceArea.setVisibility(View.VISIBLE);
                mLayoutErrorFour.setVisibility(View.GONE);
                if (bean != null) {
                    mTextViewOrderAverageAmount.setText(YSDHUtil.formatHomeNumber(bean.getOrder_avg_total_()));
                    mTextViewCustomerPriceCount.setText(YSDHUtil.formatHomeNumber(bean.getClient_single_price_()));
                    mTextViewCustomerAverageOrderCount.setText(YSDHUtil.formatHomeNumber(bean.getOrder_avg_count_()));
                }
            }

            @Override
            public void onFailed(int code, String msg) {
                mLayoutErrorFour.setVisibility(View.VISIBLE);
                stopRefresh();
                mLoadingViewFour.stopLoading();
                mLayoutCustomerPriceArea.setVisibility(View.VISIBLE);
            }

            @Override
            public void onException(Throwable throwable) {
                mLayoutErrorFour.setVisibility(View.VISIBLE);
                stopRefresh();
                mLoadingViewFour.stopLoading();
                mLayoutCustomerPriceArea.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * 退货统计
     *
     * @param dateType
     */
    private void loadOrderReturnData(int dateType) {
        // Same cycle as the customer price card, filling return customer count, return amount and
        // return order count through formatHomeNumber; a null bean keeps the old values.
        mLoadingViewFive.startLoading();
        mLayoutOrderReturnArea.setVisibility(View.GONE);
        mLayoutErrorFive.setVisibility(View.GONE);
        HomeService service = YSSDK.getService(HomeService.class);
        service.getOrderReturnData(dateType, new YRequestCallback<OrderReturnBean>() {
            @Override
            public void onSuccess(OrderReturnBean orderReturnBean) {
                stopRefresh();
                mLoadingViewFive.stopLoading();
                mLayoutOrderReturnArea.setVisibility(View.VISIBLE);
                if (orderReturnBean != null) {
                    mTextViewReturnCustomerCount.setText(YSDHUtil.formatHomeNumber(orderReturnBean.getBack_client_count_()));
                    mTextViewReturnAmount.setText(YSDHUtil.formatHomeNumber(orderReturnBean.getBack_order_total_()));
                    mTextViewReturnCount.setText(YSDHUtil.formatHomeNumber(orderReturnBean.getBack_order_count_()));
                }
            }

            @Override
            public void onFailed(int code, String msg) {
                mLayoutErrorFive.setVisibility(View.VISIBLE);
                stopRefresh();
                mLoadingViewFive.stopLoading();
                mLayoutOrderReturnArea.setVisibility(View.VISIBLE);
            }

            @Override
            public void onException(Throwable throwable) {
                mLayoutErrorFive.setVisibility(View.VISIBLE);
                stopRefresh();
                mLoadingViewFive.stopLoading();
                mLayoutOrderReturnArea.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Unlike the other card loads, this one also toasts the server message on failure; the
     * performance list's visibility is never changed, so it keeps showing its last rows while
     * loading.
     */
    private void loadPerformanceData(int dateType) {
        mLoadingViewSix.startLoading();
        mLayoutErrorSix.setVisibility(View.GONE);
        HomeService service = YSSDK.getService(HomeService.class);
        service.getPerformanceStatistics(dateType, new YRequestCallback<List<SalemanPerformanceBean>>() {
            @Override
            public void onSuccess(List<SalemanPerformanceBean> datas) {
                mLayoutErrorSix.setVisibility(View.GONE);
                stopRefresh();
                mLoadingViewSix.stopLoading();
                setPerformanceData(datas);
            }

            @Override
            public void onFailed(int code, String msg) {
                mLayoutErrorSix.setVisibility(View.VISIBLE);
                stopRefresh();
                mLoadingViewSix.stopLoading();
                ToastManager.getInstance().showToast(msg);
            }

            @Override
            public void onException(Throwable throwable) {
                mLayoutErrorSix.setVisibility(View.VISIBLE);
                stopRefresh();
                mLoadingViewSix.stopLoading();
                throwable.printStackTrace();
            }
        });
    }

    /**
     * The adapter receives the rows in both modes. Mode 1 shows the arc chart and hides the
     * empty-state layout, the chart having its own null text; mode 2 shows the list and, if the
     * data is null or empty, the empty-state layout, for example 本月暂无数据.
     */
    private void setGoodsSaleData(List<CustomerOrderBean> datas) {
        mGoodsSaleAdapter.setDatas(datas);
        if (currentGoodsSaleType == 1) {
            mArcViewGoodsSale.setVisibility(View.VISIBLE);
            mRecyclerViewSale.setVisibility(View.GONE);
            mLayoutNullDataOne.setVisibility(View.GONE);
            mArcViewGoodsSale.setData(datas);
        } else {
            mArcViewGoodsSale.setVisibility(View.GONE);
            mRecyclerViewSale.setVisibility(View.VISIBLE);
            if (datas == null || datas.size() == 0) {
                mLayoutNullDataOne.setVisibility(View.VISIBLE);
                mTextViewNullDataOne.setText(mBeanGoodsSale.getName() + "暂无数据");
            }else{
                mLayoutNullDataOne.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Null or empty data shows the second empty-state layout labelled with the current performance
     * period, for example 本年暂无数据 after picking 本年.
     */
    private void setPerformanceData(List<SalemanPerformanceBean> datas) {
        mPerformanceAdapter.setDatas(datas);
        if (datas == null || datas.size() == 0) {
            mLayoutNullDataTwo.setVisibility(View.VISIBLE);
            mTextViewNullDataTwo.setText(mBeanPerformanceStatistics.getName() + "暂无数据");
        }else{
            mLayoutNullDataTwo.setVisibility(View.GONE);
        }
    }

    /**
     * Sets the title to the company name each time the fragment resumes; with no user the title
     * keeps its previous text.
     */
    @Override
    public void onResume() {
        super.onResume();

        userInfoBean = YSSDK.getService(OAuthService.class).getUserInfo();
        if(userInfoBean != null){
            mTextViewTitle.setText(userInfoBean.getCompany_name_());
        }
    }

    /**
     * Each time the page becomes visible it posts a SubscriptionBean built from 3 and true on
     * RxBus. It reloads all cards only when initView has run and the previous call hid the page:
     * hide then show reloads, while a first show or two shows in a row do not.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            RxBus.getInstance().send(SubscriptionBean.createSendBean(3, true));
            if (isInit) {
                if (isViewHint) {
                    loadData();
                }
            }
            isViewHint = false;
        } else {
            isViewHint = true;
        }

    }

}
