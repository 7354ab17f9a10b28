/*
 * Shows a full-screen filter popup with one pick list, chosen by the list type given to the
 * constructor, and reports the picked row to a listener. The constructor inflates the layout,
 * builds the PopupWindow and binds its views, but loads nothing. show() displays the popup, then
 * initData fills the list and setListeners makes the outside area dismiss it. Customer types and
 * areas are fetched once through HomeService and cached in fields, while the three status lists
 * are fixed rows built once. The have_Area_child and have_all_grade flags and both listeners are
 * read during or after show(), so set them before calling it.
 */
package com.elrolor.ysdinghuo.customer.view;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.malinskiy.superrecyclerview.SuperRecyclerView;
import com.elrolor.hdbaselibrary.common.callback.YRequestCallback;
import com.elrolor.hdbaselibrary.common.toast.ToastManager;
import com.elrolor.hdbaselibrary.ui.LoadingDialog;
import com.elrolor.ysdhlibrary.YSSDK;
import com.elrolor.ysdhlibrary.provider.customer.bean.CustomerAreaBean;
import com.elrolor.ysdhlibrary.provider.customer.bean.CustomerTypeBean;
import com.elrolor.ysdhlibrary.provider.home.HomeService;
import com.elrolor.ysdinghuo.R;
import com.elrolor.ysdinghuo.customer.adapter.CustomerAreaAdapter;
import com.elrolor.ysdinghuo.customer.adapter.CustomerAreaChildAdapter;
import com.elrolor.ysdinghuo.customer.adapter.CustomerTypeAdapter;
import com.elrolor.ysdinghuo.home.adapter.CusGoodsFilterRightAdapter;
import com.elrolor.yunshllibrary.utils.TextUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Popup filter panel that slides in from the right and offers one list chosen by the list type
 * passed in: customer type, area, order status, payment status, or account status for any other
 * value. A pick dismisses the popup and then reports the name and id to whichever listener is set.
 */
public class CustomerFilterView {
    //type_kehu 客户类型
    public static final int type_kehu = 100;
    //type_area 区域类型
    public static final int type_area = 101;
    //type_order_status 订单
    public static final int type_order_status = 102;
    //type_money_status 收款
    public static final int type_money_status = 103;
    /**
     * Read only in the type fetch callback, so it trims the list once; later shows reuse the
     * already trimmed cached list.
     */
    private boolean have_all_grade;//为true时去掉第0项"全部"

    private final Activity mContext;

    private View parentView;

    private PopupWindow mPopupWindow;
    /**
     * 100 to 103 pick the customer type, area, order status and payment lists, and any other value
     * falls through to the account status list.
     */
    private final int listType;

    private TextView ll_tv_title;
    private SuperRecyclerView super_recycle_view;
    private View view_other;
    private CustomerAreaAdapter customerAreaAdapter;

    private CustomerTypeAdapter adapter;
    /**
     * Null means not fetched yet, which triggers a network request; once assigned, the same list
     * object is reused on every later show().
     */
    private List<CustomerTypeBean> customerTypeBeanList;
    private List<CustomerAreaBean> customerAreaBeanList;
    private ArrayList<CustomerAreaBean> customerStatusBeanList;//"3","全部","true"  //"1","启用","false"  //"0","停用","false"
    private ArrayList<CustomerAreaBean> customerOrderStatusBeanList;//  "0","全部","true"   "21,31","待审核","false" 41待出库 61待发货  "81","待收货","false"  "100","已完成","false" "999","已取消"
    private ArrayList<CustomerAreaBean> customerMoneyBeanList;//  ="0","全部","true"  "1","待收款","false"  "50","部分收款","false"  "100","已收款","false"  "999","已取消"
    /**
     * Picks the grouped ExpandableListView for areas instead of the flat recycler list; it is read
     * again inside the async callback, so changing it while a fetch is in flight changes how the
     * result is shown.
     */
    private boolean have_Area_child;
    private ExpandableListView expandable_list;
    private CustomerAreaChildAdapter customerAreaChildAdapter;
    private String isSelect;

    /**
     * Only the alpha changes; view_other still takes taps and dismisses the popup through the
     * listener set in setListeners.
     */
    public void setView_other_tran() {
        view_other.setAlpha(0.0f);
    }

    /**
     * Used by the customer type and area lists, which report a numeric id.
     */
    public interface OnIdSelectListener {
        void onSelect(String name, long category_id);
    }

    //字符串 类型
    public interface OnStatusSelectListener {
        /**
         * Used by the status lists and, when no id listener is set, by the flat area list; the id
         * can be a comma-joined string such as "21,31".
         */
        void onSelect(String name, String category_id);
    }

    private OnIdSelectListener idSelectListener;
    private OnStatusSelectListener statusSelectListener;


    /**
     * Only builds the window and finds views; the adapters and data are created on each show().
     */
    public CustomerFilterView(Activity mContext, int listType, View parentView) {
        this.mContext = mContext;
        this.parentView = parentView;
        this.listType = listType;
        View contentView = View.inflate(mContext, R.layout.view_customerfilter, null);
        initPopWindow(contentView);
        initContentView(contentView);
    }

    /**
     * Runs on every show(), so each call sets a fresh layout manager and a new flat adapter and
     * re-attaches the chosen list.
     */
    private void initData() {
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mContext);

        super_recycle_view.setLayoutManager(linearLayoutManager);
        // Widens the load-more progress view to the full row width.
        super_recycle_view.getMoreProgressView().getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;

        customerAreaAdapter = new CustomerAreaAdapter(mContext);

        if (listType == type_kehu) {
            ll_tv_title.setText("客户类型");

            adapter = new CustomerTypeAdapter(mContext);
            super_recycle_view.setAdapter(adapter);
            getTypeList();
        } else if (listType == type_area) {
            ll_tv_title.setText("归属区域");

            // In grouped mode the recycler is hidden and the flat adapter is never attached; the
            // expandable list gets its adapter when the fetch succeeds.
            if (isHave_Area_child()){//是否有子区域
                expandable_list.setVisibility(View.VISIBLE);
                super_recycle_view.setVisibility(View.GONE);
            }else {
                super_recycle_view.setAdapter(customerAreaAdapter);
            }

            getAreaList();
        } else if (listType == type_order_status) {
            ll_tv_title.setText("订单状态");
            customerAreaAdapter = new CustomerAreaAdapter(mContext);
            super_recycle_view.setAdapter(customerAreaAdapter);
            getOrderStatusList();
        } else if (listType == type_money_status) {
            ll_tv_title.setText("收款状态");
            customerAreaAdapter = new CustomerAreaAdapter(mContext);
            super_recycle_view.setAdapter(customerAreaAdapter);
            getMoneyStatusList();
        } else {
            ll_tv_title.setText("账号状态");
            customerAreaAdapter = new CustomerAreaAdapter(mContext);
            super_recycle_view.setAdapter(customerAreaAdapter);
            getStatusList();
        }
    }

    /*"3","全部","true"  //"1","启用","false"  //"0","停用","false"*/
    private void getStatusList() {
        if (customerStatusBeanList == null) {
            customerStatusBeanList = new ArrayList<>();
            customerStatusBeanList.add(new CustomerAreaBean("3", "全部", true));
            customerStatusBeanList.add(new CustomerAreaBean("1", "启用", false));
            customerStatusBeanList.add(new CustomerAreaBean("0", "停用", false));
        }
        customerAreaAdapter.setDatas(customerStatusBeanList);
        customerAreaAdapter.setOnItemClickListener(new CusGoodsFilterRightAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // With no status listener set, a tap does nothing and the popup stays open.
                if (statusSelectListener != null) {
                    // Dismiss runs before the callback, so the listener sees a closed popup.
                    mPopupWindow.dismiss();
                    statusSelectListener.onSelect(customerStatusBeanList.get(position).getName(), customerStatusBeanList.get(position).getStatus_id());
                }
            }
        });
    }

    private void getOrderStatusList() {
        if (customerOrderStatusBeanList == null) {
            customerOrderStatusBeanList = new ArrayList<>();
            customerOrderStatusBeanList.add(new CustomerAreaBean("0", "全部", true));
            // The pending review row carries two codes in one string, passed to the listener
            // unchanged as "21,31".
            customerOrderStatusBeanList.add(new CustomerAreaBean("21,31", "待审核", false));
            customerOrderStatusBeanList.add(new CustomerAreaBean("41", "待出库", false));
            customerOrderStatusBeanList.add(new CustomerAreaBean("61", "待发货", false));
            customerOrderStatusBeanList.add(new CustomerAreaBean("81", "待收货", false));
            customerOrderStatusBeanList.add(new CustomerAreaBean("100", "已完成", false));
            customerOrderStatusBeanList.add(new CustomerAreaBean("999", "已取消", false));
        }
        customerAreaAdapter.setDatas(customerOrderStatusBeanList);
        customerAreaAdapter.setOnItemClickListener(new CusGoodsFilterRightAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                if (statusSelectListener != null) {
                    mPopupWindow.dismiss();
                    statusSelectListener.onSelect(customerOrderStatusBeanList.get(position).getName(), customerOrderStatusBeanList.get(position).getStatus_id());
                }
            }
        });
    }

    /**
     * Same pattern as the other fixed lists; tapping "部分收款" reports the id "50".
     */
    private void getMoneyStatusList() {
        if (customerMoneyBeanList == null) {
            customerMoneyBeanList = new ArrayList<>();
            customerMoneyBeanList.add(new CustomerAreaBean("0", "全部", true));
            customerMoneyBeanList.add(new CustomerAreaBean("1", "待收款", false));
            customerMoneyBeanList.add(new CustomerAreaBean("50", "部分收款", false));
            customerMoneyBeanList.add(new CustomerAreaBean("100", "已收款", false));
            customerMoneyBeanList.add(new CustomerAreaBean("999", "已取消", false));
        }
        customerAreaAdapter.setDatas(customerMoneyBeanList);
        customerAreaAdapter.setOnItemClickListener(new CusGoodsFilterRightAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                if (statusSelectListener != null) {
                    mPopupWindow.dismiss();
                    statusSelectListener.onSelect(customerMoneyBeanList.get(position).getName(), customerMoneyBeanList.get(position).getStatus_id());
                }
            }
        });
    }

    /**
     * A cached list is pushed straight to the flat adapter; in grouped mode the expandable list
     * keeps the adapter it got on the first fetch.
     */
    private void getAreaList() {
        if (customerAreaBeanList != null) {
            customerAreaAdapter.setDatas(customerAreaBeanList);
        } else {
            YSSDK.getService(HomeService.class).getCustomerArea(new YRequestCallback<List<CustomerAreaBean>>() {
                @Override
                public void onSuccess(List<CustomerAreaBean> list) {
                    customerAreaBeanList = list;
                    if (isHave_Area_child()) {
                        // list and customerAreaBeanList are the same object, so this also shrinks
                        // the cache; a fetched [X, A, B] becomes groups [A, B], and the removal
                        // happens only on this first fetch.
                        list.remove(0);
                        customerAreaChildAdapter = new CustomerAreaChildAdapter(customerAreaBeanList, mContext);
                        expandable_list.setGroupIndicator(null);
                        expandable_list.setAdapter(customerAreaChildAdapter);
                        customerAreaChildAdapter.setOnItemClickListener(new CustomerAreaChildAdapter.OnItemClickListener() {
                            @Override
                            public void onItemClick(int groupPosition, int childPosition) {
                                if (idSelectListener != null) {
                                    mPopupWindow.dismiss();
                                    // A child tap reports the child's own name and id, looked up
                                    // via the group position and then the child position.
                                    idSelectListener.onSelect(customerAreaBeanList.get(groupPosition).getChildren().get(childPosition).getName(),customerAreaBeanList.get(groupPosition).getChildren().get(childPosition).getId());
                                }
                            }

                            @Override
                            public void onItemGroupClick(int position) {
                                if (idSelectListener != null) {
                                    mPopupWindow.dismiss();
                                    // A group tap reports the group's name and id, so a whole area
                                    // can be picked as well as a sub-area.
                                    idSelectListener.onSelect(customerAreaBeanList.get(position).getName(),customerAreaBeanList.get(position).getId());
                                }
                            }

                        });
                    }else {

                        customerAreaAdapter.setDatas(customerAreaBeanList);
                    }
                }

                @Override
                public void onFailed(int code, String message) {
                    // On failure or exception the cache stays null, so the next show() tries the
                    // request again.
                    ToastManager.getInstance().showToast(message);
                }

                @Override
                public void onException(Throwable e) {
                    ToastManager.getInstance().showToast("网络异常，请稍后再试");
                    e.printStackTrace();
                }
            });
        }

        // Wired at once, even while the request is still pending; the handler reads
        // customerAreaBeanList at tap time, which is filled once the fetch returns.
        if (!isHave_Area_child()) {
            customerAreaAdapter.setOnItemClickListener(new CusGoodsFilterRightAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(int position) {
                    // The id listener wins if both are set; otherwise the status listener gets the
                    // row's childIds, or null when childIds is empty.
                    if (idSelectListener != null) {
                        mPopupWindow.dismiss();
                        idSelectListener.onSelect(customerAreaBeanList.get(position).getName(), customerAreaBeanList.get(position).getId());
                    } else if (statusSelectListener != null) {
                        mPopupWindow.dismiss();
                        if (TextUtil.isNotEmpty(customerAreaBeanList.get(position).getChildIds())) {
                            statusSelectListener.onSelect(customerAreaBeanList.get(position).getName(), customerAreaBeanList.get(position).getChildIds());
                        } else {
                            statusSelectListener.onSelect(customerAreaBeanList.get(position).getName(), null);
                        }
                    }
                }
            });
        }

    }

    /**
     * Fetches the customer types on first use and keeps them cached in customerTypeBeanList.
     */
    private void getTypeList() {

        if (customerTypeBeanList != null) {
            adapter.setDatas(customerTypeBeanList);
        } else {
            YSSDK.getService(HomeService.class).getCustomerType(new YRequestCallback<List<CustomerTypeBean>>() {
                @Override
                public void onSuccess(List<CustomerTypeBean> list) {
                    customerTypeBeanList = list;
                    // With have_all_grade true, the first fetched entry is dropped from the cached
                    // list itself.
                    if (isHave_all_grade())
                        customerTypeBeanList.remove(0);

                    // setDatas runs inside the callback, so the list stays empty until the
                    // response arrives.
                    adapter.setDatas(customerTypeBeanList);
                }

                @Override
                public void onFailed(int code, String message) {
                    ToastManager.getInstance().showToast(message);
                }

                @Override
                public void onException(Throwable e) {
                    ToastManager.getInstance().showToast("网络异常，请稍后再试");
                    e.printStackTrace();
                }
            });
        }

        // Positions index the possibly trimmed list, which matches what the adapter shows because
        // both hold the same list object.
        adapter.setOnItemClickListener(new CusGoodsFilterRightAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                if (idSelectListener != null) {
                    mPopupWindow.dismiss();
                    idSelectListener.onSelect(customerTypeBeanList.get(position).getName(), customerTypeBeanList.get(position).getId());
                }
            }
        });
    }

    /**
     * Called on every show(); it replaces the same click listener each time.
     */
    private void setListeners() {
        view_other.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPopupWindow.dismiss();
            }
        });
    }


    /**
     * These views come from view_customerfilter and must exist there, or the later setText and
     * setAdapter calls fail with a null reference.
     */
    private void initContentView(View contentView) {
        view_other = contentView.findViewById(R.id.view_other);
        super_recycle_view = contentView.findViewById(R.id.super_recycle_view);
        ll_tv_title = contentView.findViewById(R.id.ll_tv_title);
        expandable_list = contentView.findViewById(R.id.expandable_list);
    }

    /**
     * Width and height are MATCH_PARENT, so the popup covers the whole window and view_other fills
     * the area around the list.
     */
    private void initPopWindow(View contentView) {
        mPopupWindow = new PopupWindow(mContext);
        this.parentView = parentView;
        mPopupWindow.setContentView(contentView);
        mPopupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        mPopupWindow.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        // A focusable popup takes key input, so the back key closes it.
        mPopupWindow.setFocusable(true);
        mPopupWindow.setTouchable(true);
        // Transparent background so only the inflated layout is drawn, played with the enter and
        // exit animation style.
        mPopupWindow.setAnimationStyle(R.style.popup_right_to_left_anim);
        mPopupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    /**
     * The popup is shown before initData, so it can appear with an empty list that fills in when a
     * fetch completes.
     */
    public void show() {
        if (mPopupWindow != null)
            mPopupWindow.showAtLocation(parentView, Gravity.TOP, 0, 0);
        LoadingDialog.Build(mContext).setContent("正在获取");
        initData();
        setListeners();
    }

    /**
     * Must be set before a row is tapped; the handlers read this field at tap time rather than
     * when they are wired.
     */
    public void setIdSelectListener(OnIdSelectListener idSelectListener) {
        this.idSelectListener = idSelectListener;
    }

    public void setStatusSelectListener(OnStatusSelectListener statusSelectListener) {
        this.statusSelectListener = statusSelectListener;
    }

    public boolean isHave_Area_child() {
        return have_Area_child;
    }

    /**
     * Set before show(); initData and the area fetch callback read it to choose between the
     * grouped and the flat area list.
     */
    public void setHave_Area_child(boolean have_Area_child) {
        this.have_Area_child = have_Area_child;
    }

    public boolean isHave_all_grade() {
        return have_all_grade;
    }

    /**
     * Set before the first show(); the first type entry is dropped only when the fetched list
     * first arrives.
     */
    public void setHave_all_grade(boolean have_all_grade) {
        this.have_all_grade = have_all_grade;
    }

    public void setIsSelect(String isSelect) {
        this.isSelect = isSelect;

    }

}
