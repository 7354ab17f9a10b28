/*
 * Builds a full-screen filter panel in a PopupWindow that collects either order filters or
 * customer filters and passes them to a setContent callback. The constructor inflates the layout,
 * builds the popup and looks up the views. Each show() displays the popup, sets which section is
 * visible from the type given at construction, and attaches the listeners. Each filter row opens a
 * lazily created CustomerFilterView whose selection callback stores a label and an id in this
 * object's fields; the two date fields open a TimeSelectorDialog. Confirm sends the stored ids to
 * the callback, reset clears them and sends nulls, and a tap outside the panel clears them without
 * calling back.
 */
package com.elrolor.ysdinghuo.customer.view;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.malinskiy.superrecyclerview.SuperRecyclerView;
import com.elrolor.hdbaselibrary.ui.LoadingDialog;
import com.elrolor.hdbaselibrary.ui.NormalNameValueItem;
import com.elrolor.hdbaselibrary.ui.ThrottleButton;
import com.elrolor.ysdinghuo.R;
import com.elrolor.ysdinghuo.widgets.TimeSelectorDialog;
import com.elrolor.yunshllibrary.utils.TimeUtil;

public class CustomerFragmentFilterView {
    /**
     * The mode is chosen by comparing the constructor's type with this value: an equal type gives
     * the order panel, and any other value gives the customer panel with type, status and area
     * rows.
     */
    public static int type_order = 100;
    private final Activity mContext;
    private PopupWindow mPopupWindow;
    /**
     * Picks which listener the area picker gets: 1 keeps the picker's string id as it is, and any
     * other value (2 by default) takes a long id and maps 0 to null.
     */
    private int selectLevel = 2;
    private LinearLayout ll_cu_type_staus_area, ll_tbt, ll_order;
    private SuperRecyclerView super_recycle_view;
    private TextView ll_tv_title, tv_start_time, tv_end_time;
    private NormalNameValueItem nnvi_cu_filter_type, nnvi_cu_filter_status, nnvi_cu_filter_area, nnvi_cu_order_status, nnvi_cu_fukuan_status;
    private ImageView iv_select;
    private ThrottleButton btn_confirm, btn_reset;
    private setContent setContent;
    /**
     * Fixed at construction, so one instance always builds the same kind of filter; it is checked
     * in initData, confirm and resetFilter.
     */
    private final int curOrderType;
    /**
     * Each picker is created on the first tap of its row and then reused. resetFilter sets them
     * all back to null, so the next tap builds a fresh picker.
     */
    private CustomerFilterView customertypeFilterView;
    private CustomerFilterView customerstatusFilterView;
    private CustomerFilterView customerareaFilterView;
    private CustomerFilterView customerorderFilterView;
    private CustomerFilterView customerfukuanFilterView;
    private View view_other;
    private String nnvi_cu_fukuan_status_str;
    private String nnvi_cu_order_status_str;
    private String nnvi_cu_filter_status_str;
    private String nnvi_cu_filter_type_str;
    private String nnvi_cu_filter_area_str;
    private String nnviCuType_id;//客户类别id
    private String nnviCuArea_id;//区域id
    private String login_status_;//登录状态id
    /**
     * Holds the toggle state from the last confirm, so initData can restore iv_select when the
     * panel is shown again.
     */
    private boolean is_select;
    private String nnvi_cu_order_status_id;
    private String nnvi_cu_fukuan_status_id;
    private View parentView;
    /**
     * Dates formatted as yyyy-MM-dd by the date dialog. They stay null until a range is picked and
     * are sent only in order mode.
     */
    private String mStartTimeStr;
    private String mEndTimeStr;

    /**
     * The views are inflated and looked up here, so resetFilter can run before the first show().
     * Listeners are only attached in show().
     */
    public CustomerFragmentFilterView(Activity context, int type, View parentView) {
        this.mContext = context;
        this.parentView = parentView;
        this.curOrderType = type;
        View view = View.inflate(context, R.layout.view_customerfilter, null);
        initPopWindow(view);
        initContentView(view);
    }

    public void setSelectLevel(int level) {
        this.selectLevel = level;
    }

    /**
     * The popup fills the window, takes focus and closes on outside touches. PopupWindow needs a
     * background drawable to handle outside touches and back presses on older Android versions, so
     * a transparent one is set.
     */
    private void initPopWindow(View contentView) {
        mPopupWindow = new PopupWindow(mContext);
        mPopupWindow.setContentView(contentView);
        mPopupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        mPopupWindow.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        mPopupWindow.setFocusable(true);
        mPopupWindow.setTouchable(true);
        mPopupWindow.setOutsideTouchable(true);
        mPopupWindow.setAnimationStyle(R.style.popup_right_to_left_anim);
        mPopupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    private void initContentView(View contentView) {
        view_other = contentView.findViewById(R.id.view_other);
        super_recycle_view = contentView.findViewById(R.id.super_recycle_view);
        ll_tv_title = contentView.findViewById(R.id.ll_tv_title);
        ll_tbt = contentView.findViewById(R.id.ll_tbt);
        btn_confirm = contentView.findViewById(R.id.btn_confirm);
        btn_reset = contentView.findViewById(R.id.btn_reset);
        ll_order = contentView.findViewById(R.id.ll_order);
        iv_select = contentView.findViewById(R.id.iv_select);
        tv_start_time = contentView.findViewById(R.id.tv_start_time);
        tv_end_time = contentView.findViewById(R.id.tv_end_time);
        nnvi_cu_order_status = contentView.findViewById(R.id.nnvi_cu_order_status);
        nnvi_cu_fukuan_status = contentView.findViewById(R.id.nnvi_cu_fukuan_status);
        nnvi_cu_filter_type = contentView.findViewById(R.id.nnvi_cu_filter_type);
        nnvi_cu_filter_area = contentView.findViewById(R.id.nnvi_cu_filter_area);
        nnvi_cu_filter_status = contentView.findViewById(R.id.nnvi_cu_filter_status);
        ll_cu_type_staus_area = contentView.findViewById(R.id.ll_cu_type_staus_area);
    }

    /**
     * The popup is anchored to the top of parentView's window. initData and setListeners run on
     * every show, and setListeners replaces the click listeners attached by the previous show.
     */
    public void show() {
        if (mPopupWindow != null) {
            mPopupWindow.showAtLocation(parentView, Gravity.TOP, 0, 0);
        }
        LoadingDialog.Build(mContext).setContent("正在获取");
        initData();
        setListeners();
    }

    private void setListeners() {
        tv_start_time.setOnClickListener(setTimeClick);
        tv_end_time.setOnClickListener(setTimeClick);
        // The toggle only flips its own selected state. The value is read and stored in is_select
        // only when confirm is pressed.
        iv_select.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                iv_select.setSelected(!iv_select.isSelected());
            }
        });
        nnvi_cu_fukuan_status.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each filter row opens its picker the same way: create the picker if needed, pass
                // the current selection so it can be marked, then show it. The select listener is
                // attached again after show, on every tap.
                if (customerfukuanFilterView == null) {
                    customerfukuanFilterView = new CustomerFilterView(mContext, CustomerFilterView.type_money_status, parentView);
                }
                customerfukuanFilterView.setIsSelect(nnvi_cu_fukuan_status_str);
                customerfukuanFilterView.setView_other_tran();
                customerfukuanFilterView.show();
                customerfukuanFilterView.setStatusSelectListener(new CustomerFilterView.OnStatusSelectListener() {

                    @Override
                    public void onSelect(String status_str, String id) {
                        // Both the label and the id are stored: the label is what initData puts
                        // back on the row, and the id is what confirm sends.
                        nnvi_cu_fukuan_status_str = status_str;
                        nnvi_cu_fukuan_status.setContent(nnvi_cu_fukuan_status_str);
                        nnvi_cu_fukuan_status_id = id;
                    }
                });
            }
        });
        nnvi_cu_order_status.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (customerorderFilterView == null) {
                    customerorderFilterView = new CustomerFilterView(mContext, CustomerFilterView.type_order_status, parentView);
                }
                // Unlike the payment row, this picker is given the stored id, not the stored
                // label.
                customerorderFilterView.setIsSelect(nnvi_cu_order_status_id);
                customerorderFilterView.setView_other_tran();
                customerorderFilterView.show();
                customerorderFilterView.setStatusSelectListener(new CustomerFilterView.OnStatusSelectListener() {
                    @Override
                    public void onSelect(String name, String id) {
                        nnvi_cu_order_status_str = name;
                        nnvi_cu_order_status.setContent(nnvi_cu_order_status_str);
                        nnvi_cu_order_status_id = id;
                    }
                });
            }
        });
        nnvi_cu_filter_type.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (customertypeFilterView == null) {
                    customertypeFilterView = new CustomerFilterView(mContext, CustomerFilterView.type_kehu, parentView);
                }
                customertypeFilterView.setIsSelect(nnviCuType_id);
                customertypeFilterView.setView_other_tran();
                customertypeFilterView.show();
                customertypeFilterView.setIdSelectListener(new CustomerFilterView.OnIdSelectListener() {
                    @Override
                    public void onSelect(String name, long id) {
                        nnvi_cu_filter_type_str = name;
                        nnvi_cu_filter_type.setContent(nnvi_cu_filter_type_str);
                        // An id of 0 is stored as null, so that choice sends no type filter; for
                        // example, id 42 is stored as "42".
                        if (id == 0)
                            nnviCuType_id = null;
                        else
                            nnviCuType_id = String.valueOf(id);
                    }
                });
            }
        });
        btn_confirm.setOnThrottleClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With no callback set, confirm does nothing and the popup stays open. The toggle
                // is copied to is_select before the callback so a later show restores it.
                if (setContent != null) {
                    mPopupWindow.dismiss();
                    is_select = iv_select.isSelected();
                    // Order mode sends the toggle, order and payment ids and both dates; customer
                    // mode sends type, area and login status ids. Any of them may be null, meaning
                    // no filter.
                    if (curOrderType == type_order)
                        setContent.status(iv_select.isSelected(), nnvi_cu_order_status_id, nnvi_cu_fukuan_status_id, mStartTimeStr, mEndTimeStr);
                    else
                        setContent.typeOrAreaContent(nnviCuType_id, nnviCuArea_id, login_status_);
                }
            }
        });
        // Tapping the dimmed area outside the panel dismisses the popup and clears every selected
        // id, and their labels read "全部" again, so a later confirm sends what the labels show.
        // The dates and toggle stay as they were.
        view_other.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mPopupWindow.dismiss();
                login_status_ = null;
                nnviCuArea_id = null;
                nnviCuType_id = null;
                nnvi_cu_order_status_id = null;
                nnvi_cu_fukuan_status_id = null;
                nnvi_cu_filter_type.setContent("全部");
                nnvi_cu_filter_status.setContent("全部");
                nnvi_cu_filter_area.setContent("全部");
                nnvi_cu_fukuan_status.setContent("全部");
                nnvi_cu_order_status.setContent("全部");
            }
        });
        nnvi_cu_filter_area.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (customerareaFilterView == null) {
                    customerareaFilterView = new CustomerFilterView(mContext, CustomerFilterView.type_area, parentView);
                }
                customerareaFilterView.setIsSelect(nnviCuArea_id);
                customerareaFilterView.setView_other_tran();
                customerareaFilterView.show();
                // selectLevel is read on each tap, so a setSelectLevel call before the tap decides
                // which listener is attached.
                if (selectLevel == 1) {
                    customerareaFilterView.setStatusSelectListener(new CustomerFilterView.OnStatusSelectListener() {
                        @Override
                        public void onSelect(String name, String id) {
                            nnvi_cu_filter_area_str = name;
                            nnvi_cu_filter_area.setContent(nnvi_cu_filter_area_str);
                            nnviCuArea_id = id;
                        }
                    });
                } else {
                    customerareaFilterView.setIdSelectListener(new CustomerFilterView.OnIdSelectListener() {
                        @Override
                        public void onSelect(String name, long id) {
                            nnvi_cu_filter_area_str = name;
                            nnvi_cu_filter_area.setContent(nnvi_cu_filter_area_str);
                            // As with the type row, id 0 becomes null so that choice sends no area
                            // filter.
                            if (id == 0)
                                nnviCuArea_id = null;
                            else
                                nnviCuArea_id = String.valueOf(id);
                        }
                    });
                }
            }
        });
        nnvi_cu_filter_status.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (customerstatusFilterView == null) {
                    // Only this row passes a literal number as the picker type; the other rows use
                    // constants on CustomerFilterView.
                    customerstatusFilterView = new CustomerFilterView(mContext, 33, parentView);
                }
                customerstatusFilterView.setIsSelect(login_status_);
                customerstatusFilterView.setView_other_tran();
                customerstatusFilterView.show();
                customerstatusFilterView.setStatusSelectListener(new CustomerFilterView.OnStatusSelectListener() {
                    @Override
                    public void onSelect(String name, String id) {
                        nnvi_cu_filter_status_str = name;
                        nnvi_cu_filter_status.setContent(nnvi_cu_filter_status_str);
                        // A picked id of "3" clears the login status filter to null; any other id
                        // is stored unchanged. The id must not be null, or equals throws.
                        if (id.equals("3"))
                            login_status_ = null;
                        else
                            login_status_ = String.valueOf(id);
                    }
                });
            }
        });
        btn_reset.setOnThrottleClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reset needs the callback as well: without one it does nothing, because
                // resetFilter calls the callback itself.
                if (setContent != null) {
                    mPopupWindow.dismiss();
                    resetFilter();
                }
            }
        });
    }

    /**
     * Clears the labels, dates, toggle, every id and every cached picker, then reports the empty
     * filter through the callback. setContent must be set before this runs, because it is called
     * without a null check. The saved label strings are kept.
     */
    public void resetFilter() {
        // The row views come from findViewById in the constructor, so this returns early only when
        // the area row was not found in the layout.
        if (nnvi_cu_filter_area == null) return;
        nnvi_cu_filter_type.setContent("全部");
        nnvi_cu_filter_status.setContent("全部");
        nnvi_cu_filter_area.setContent("全部");
        nnvi_cu_fukuan_status.setContent("全部");
        nnvi_cu_order_status.setContent("全部");
        tv_start_time.setText("");
        tv_end_time.setText("");
        is_select = false;
        iv_select.setSelected(false);
        nnvi_cu_order_status_id = null;
        nnvi_cu_fukuan_status_id = null;
        login_status_ = null;
        nnviCuArea_id = null;
        nnviCuType_id = null;
        customerfukuanFilterView = null;
        customerorderFilterView = null;
        customerareaFilterView = null;
        customertypeFilterView = null;
        customerstatusFilterView = null;
        mStartTimeStr = null;
        mEndTimeStr = null;
        // Order mode passes the cleared toggle state, which is false here, plus four nulls;
        // customer mode passes three nulls.
        if (curOrderType == type_order)
            setContent.status(iv_select.isSelected(), null, null, null, null);
        else
            setContent.typeOrAreaContent(null, null, null);
    }

    /**
     * Order mode shows the order section and restores the toggle. Order and payment labels come
     * back from their saved text only while an id is stored, and the type, status and area labels
     * are set from their saved text when their ids are null. Customer mode only shows its section
     * and leaves the row labels as they are.
     */
    private void initData() {
        if (curOrderType == type_order) {
            ll_tv_title.setText("订单筛选");
            super_recycle_view.setVisibility(View.GONE);
            ll_order.setVisibility(View.VISIBLE);
            ll_tbt.setVisibility(View.VISIBLE);
            iv_select.setSelected(is_select);
            if (nnvi_cu_order_status_id != null) {
                nnvi_cu_order_status.setContent(nnvi_cu_order_status_str);
            }
            if (nnvi_cu_fukuan_status_id != null) {
                nnvi_cu_fukuan_status.setContent(nnvi_cu_fukuan_status_str);
            }
            if (login_status_ == null) {
                nnvi_cu_filter_status.setContent(nnvi_cu_filter_status_str);
            }
            if (nnviCuArea_id == null) {
                nnvi_cu_filter_area.setContent(nnvi_cu_filter_area_str);
            }
            if (nnviCuType_id == null) {
                nnvi_cu_filter_type.setContent(nnvi_cu_filter_type_str);
            }
        } else {
            ll_tv_title.setText("客户筛选");
            super_recycle_view.setVisibility(View.GONE);
            ll_cu_type_staus_area.setVisibility(View.VISIBLE);
            ll_tbt.setVisibility(View.VISIBLE);
        }
    }

    public void setSetContent(setContent setContent) {
        this.setContent = setContent;
    }

    /**
     * Every tap builds a new TimeSelectorDialog. Both date fields share this listener, so either
     * one picks the whole range and fills both fields.
     */
    private View.OnClickListener setTimeClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            TimeSelectorDialog timeSelectorDialog = new TimeSelectorDialog(mContext);
            timeSelectorDialog.setBindClickListener(new TimeSelectorDialog.BindClickListener() {
                @Override
                public void selectTime(long start, long end) {
                    // The two long values from the dialog are formatted with the pattern
                    // yyyy-MM-dd. The same strings are shown in the fields and sent on confirm.
                    mStartTimeStr = TimeUtil.format(start, "yyyy-MM-dd");
                    mEndTimeStr = TimeUtil.format(end, "yyyy-MM-dd");
                    tv_start_time.setText(mStartTimeStr);
                    tv_end_time.setText(mEndTimeStr);
                }
            });
            timeSelectorDialog.show(mContext, parentView, false);
        }
    };

    /**
     * The receiver of the filter results. status is called in order mode and typeOrAreaContent in
     * customer mode, from both confirm and reset. A null argument means that filter is not
     * applied.
     */
    public interface setContent {
        void status(boolean isMine, String order_status, String fukuan_status, String startTime, String endTime);

        void typeOrAreaContent(String type, String area, String login_status);
    }
}
