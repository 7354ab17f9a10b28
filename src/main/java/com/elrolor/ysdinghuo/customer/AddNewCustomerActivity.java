/*
 * Screen for entering a new customer and sending it to the server. Field views are bound by xUtils
 * annotations, and bindEvents wires every interaction. The type and area pickers and the
 * salesperson popup each write a shared field: nnviCuType_id, nnviCuArea_id or mCurrentEmployee.
 * The save handler reads those fields. It validates the form, builds a CustomerRankingBean,
 * serializes it with Gson and posts it through CustomerService.saveOrEdit. On success it returns
 * RESULT_OK to the caller and closes the screen.
 */
package com.elrolor.ysdinghuo.customer;

import android.app.Activity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.elrolor.hdbaselibrary.common.callback.YRequestCallback;
import com.elrolor.hdbaselibrary.common.toast.ToastManager;
import com.elrolor.hdbaselibrary.ui.NormalNameValueItem;
import com.elrolor.hdbaselibrary.ui.ThrottleButton;
import com.elrolor.ysdhlibrary.YSSDK;
import com.elrolor.ysdhlibrary.oauth.OAuthService;
import com.elrolor.ysdhlibrary.provider.customer.CustomerService;
import com.elrolor.ysdhlibrary.provider.customer.bean.CustomerRankingBean;
import com.elrolor.ysdhlibrary.provider.home.HomeService;
import com.elrolor.ysdhlibrary.provider.home.bean.EmployeeBean;
import com.elrolor.ysdinghuo.BaseActivity;
import com.elrolor.ysdinghuo.R;
import com.elrolor.ysdinghuo.customer.adapter.EmployeeListAdapter;
import com.elrolor.ysdinghuo.customer.view.CustomerFilterView;
import com.elrolor.ysdinghuo.widgets.SideBar;
import com.elrolor.ysdinghuo.widgets.TitlePanelLayout;
import com.elrolor.yunshllibrary.recyclerview.OnItemClickListener;
import com.elrolor.yunshllibrary.utils.TextUtil;
import com.elrolor.yunshllibrary.view.ElroLorEditText;
import com.elrolor.yunshllibrary.view.ElroLorPopupWinow;

import java.util.List;

import org.xutils.common.util.DensityUtil;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.layout_activity_addnewcustomer)
public class AddNewCustomerActivity extends BaseActivity {


    @ViewInject(R.id.btn_save)
    private ThrottleButton btnSave;

    @ViewInject(R.id.nnvi_cu_area)
    private NormalNameValueItem nnviCuArea;

    @ViewInject(R.id.nnvi_cu_type)
    private NormalNameValueItem nnviCuType;

    @ViewInject(R.id.nnvi_cu_connectmen)
    private NormalNameValueItem nnviCuConnectmen;

    @ViewInject(R.id.nnvi_cu_name)
    private NormalNameValueItem nnviCuName;

    @ViewInject(R.id.nnvi_cu_fapiao)
    private NormalNameValueItem nnviCuFapiao;

    @ViewInject(R.id.nnvi_cu_phone)
    private NormalNameValueItem nnviCuPhone;

    @ViewInject(R.id.nnvi_cu_email)
    private NormalNameValueItem nnviCuEmail;

    @ViewInject(R.id.nnvi_cu_qq)
    private NormalNameValueItem nnviCuQq;

    @ViewInject(R.id.nnvi_cu_wx)
    private NormalNameValueItem nnviCuWx;

    @ViewInject(R.id.nnvi_cu_alipay)
    private NormalNameValueItem nnviCuAlipay;

    @ViewInject(R.id.nnvi_cu_bank_name)
    private NormalNameValueItem nnviCuBankName;

    @ViewInject(R.id.nnvi_cu_bank_account)
    private NormalNameValueItem nnviCuBankAccount;

    @ViewInject(R.id.nnvi_cu_shibiehao)
    private NormalNameValueItem nnviCuShibiehao;

    @ViewInject(R.id.nnvi_cu_account_name)
    private NormalNameValueItem nnviCuAccountName;

    /**
     * 登录账号
     */
    @ViewInject(R.id.nnvi_cu_login_account)
    private NormalNameValueItem nnviCuLoginAccount;

    /**
     * 登录密码布局
     */
    @ViewInject(R.id.ll_password)
    private LinearLayout mLayoutPass;

    /**
     * 第二个小眼睛的点击事件
     */
    @ViewInject(R.id.iv_clear2)
    private ImageView mImageViewShowPass;

    /**
     * 登录密码输入框
     */
    @ViewInject(R.id.edt_pass)
    private ElroLorEditText mEditTextPass;

    /**
     * This checkbox decides whether the customer gets a login. It shows or hides the account and
     * password views, turns on the login checks in the save handler, and supplies the 1/0 flag in
     * the bean.
     */
    @ViewInject(R.id.cb_show_money)
    private CheckBox cbOpenLogin;

    @ViewInject(R.id.tpl_title)
    private TitlePanelLayout tplTitle;

    @ViewInject(R.id.nnvi_cu_tz_phone)
    private NormalNameValueItem nnvi_cu_tz_phone;

    @ViewInject(R.id.nnvi_cu_beiyong)
    private NormalNameValueItem nnvi_cu_beiyong;

    /**
     * 业务员
     */
    @ViewInject(R.id.nnvi_belong_employee)
    private NormalNameValueItem mItemEmployee;

    private CustomerFilterView customerFilterView;
    private CustomerFilterView customerAreaFilterView;

    /**
     * These ids are written only by the picker callbacks and stay 0 until a selection is made. The
     * save handler checks the picker text, not these ids.
     */
    private long nnviCuType_id;
    private long nnviCuArea_id;

    private long user_id;

    /**
     * The popup is built lazily on the first call to showEmployeeView and then reused.
     * mCurrentEmployee stays null while no salesperson is chosen.
     */
    private ElroLorPopupWinow mPopupWindowEmployee;
    private EmployeeBean mCurrentEmployee;

    @Override
    public void initViews() {
        // Caches the signed-in user's id from the OAuth service's user info.
        user_id= YSSDK.getService(OAuthService.class).getUserInfo().getId_();
    }

    @Override
    public void bindEvents() {
        tplTitle.setOnClickBacktrack(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        btnSave.setOnThrottleClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The checks run in a fixed order, and the first one that fails shows a toast and
                // returns, so nothing is sent. Name, type, area, contact and phone are required,
                // and the phone must also pass isPhoneNumber.
                if (TextUtil.isEmpty(nnviCuName.getContent())) {
                    ToastManager.getInstance().showToast(AddNewCustomerActivity.this, "请输入客户名称");
                    return;
                }
                if (TextUtil.isEmpty(nnviCuType.getContent())) {
                    ToastManager.getInstance().showToast(AddNewCustomerActivity.this, "请选择客户类型");
                    return;
                }
                if (TextUtil.isEmpty(nnviCuArea.getContent())) {
                    ToastManager.getInstance().showToast(AddNewCustomerActivity.this, "请选择归属区域");
                    return;
                }
                if (TextUtil.isEmpty(nnviCuConnectmen.getContent())) {
                    ToastManager.getInstance().showToast(AddNewCustomerActivity.this, "请输入联系人");
                    return;
                }
                if (TextUtil.isEmpty(nnviCuPhone.getContent())) {
                    ToastManager.getInstance().showToast(AddNewCustomerActivity.this, "请输入联系人手机号码");
                    return;
                }
                if (!TextUtil.isPhoneNumber(nnviCuPhone.getContent())) {
                    ToastManager.getInstance().showToast(AddNewCustomerActivity.this, "请输入有效的联系人手机号码");
                    return;
                }
                // Email is optional. It is only checked for format when something was typed.
                if (TextUtil.isNotEmpty(nnviCuEmail.getContent()) && (!TextUtil.isEmail(nnviCuEmail.getContent()))) {
                    ToastManager.getInstance().showToast(AddNewCustomerActivity.this, "请输入有效的邮箱");
                    return;
                }

                // The login account and password are required only while login is enabled. Hidden
                // fields keep their text but are not checked when it is off.
                if (cbOpenLogin.isChecked()) {
                    if (TextUtil.isEmpty(nnviCuLoginAccount.getContent())) {
                        ToastManager.getInstance().showToast(AddNewCustomerActivity.this, "请输入登录账号");
                        return;
                    }
                    if (TextUtil.isEmpty(mEditTextPass.getTextString())) {
                        ToastManager.getInstance().showToast(AddNewCustomerActivity.this, "请输入登录密码");
                        return;
                    }
                }
                // A login account that passes isPhoneNumber is rejected. For example, an account
                // equal to the contact phone fails here even though every earlier check passed.
                if (cbOpenLogin.isChecked() && TextUtil.isPhoneNumber(nnviCuLoginAccount.getContent())) {
                    ToastManager.getInstance().showToast(AddNewCustomerActivity.this, "登录账号不能是手机号");
                    return;
                }
                // The constructor arguments are positional, so their order must match the
                // CustomerRankingBean constructor. The password text is MD5-hashed even when login
                // is off. The flag argument (1 when checked, 0 otherwise) carries the login
                // choice.
                CustomerRankingBean bean = new CustomerRankingBean(
                        nnviCuAlipay.getContent(),
                        nnviCuAccountName.getContent(),
                        nnviCuBankAccount.getContent(),
                        nnviCuBankName.getContent(),
                        nnviCuArea_id,
                        nnviCuArea.getContent(),
                        nnviCuType_id,
                        nnviCuType.getContent(),
                        null,
                        nnviCuLoginAccount.getContent(),
                        TextUtil.md5Lower(mEditTextPass.getTextString()),
                        cbOpenLogin.isChecked() ? 1 : 0,
                        nnviCuName.getContent(),
                        nnviCuPhone.getContent(),
                        nnviCuQq.getContent(),
                        nnviCuShibiehao.getContent(),
                        nnvi_cu_tz_phone.getContent(),
                        null,
                        nnviCuConnectmen.getContent(),
                        nnviCuWx.getContent(),
                        nnviCuEmail.getContent(),
                        nnviCuFapiao.getContent(),
                        nnvi_cu_beiyong.getContent());
                // The salesperson is optional. With no selection, the business user id and name
                // are left unset on the bean.
                if(null != mCurrentEmployee) {
                    bean.setBusiness_user_id_(mCurrentEmployee.getId_());
                    bean.setBusiness_user_name_(mCurrentEmployee.getName_());
                }

                Gson gson = new Gson();
                String jsondata = gson.toJson(bean, CustomerRankingBean.class);

                // The bean goes to the server as a JSON string. Failure shows the server's message
                // and an exception shows a generic network toast. In both cases the screen stays
                // open with its input intact, so the user can press save again.
                YSSDK.getService(CustomerService.class).saveOrEdit(jsondata, new YRequestCallback<Object>() {
                    @Override
                    public void onSuccess(Object o) {
                        // The result is set before finish so the calling screen can see that a
                        // customer was added.
                        setResult(Activity.RESULT_OK);
                        finish();
                    }

                    @Override
                    public void onFailed(int i, String s) {
                        ToastManager.getInstance().showToast(s);
                    }

                    @Override
                    public void onException(Throwable throwable) {
                        ToastManager.getInstance().showToast("网络异常，请稍后再试");
                        throwable.printStackTrace();
                    }
                });
            }
        });

        cbOpenLogin.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // This only changes visibility. The save handler reads isChecked directly.
                if (isChecked) {
                    nnviCuLoginAccount.setVisibility(View.VISIBLE);
                    mLayoutPass.setVisibility(View.VISIBLE);
                } else {
                    nnviCuLoginAccount.setVisibility(View.GONE);
                    mLayoutPass.setVisibility(View.GONE);
                }
            }
        });

        nnviCuType.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The filter view is created once and reused on later clicks. The option flag,
                // show call and select listener are applied again on every click.
                if (customerFilterView == null) { //只创建一次
                    customerFilterView = new CustomerFilterView(AddNewCustomerActivity.this, CustomerFilterView.type_kehu, v);
                }
                customerFilterView.setHave_all_grade(true);
                customerFilterView.show();
                customerFilterView.setIdSelectListener(new CustomerFilterView.OnIdSelectListener() {
                    @Override
                    public void onSelect(String name, long id) {
                        // The callback stores both the display name shown in the item and the id
                        // that goes into the bean.
                        nnviCuType.setContent(name);
                        nnviCuType_id = id;
                    }
                });
            }
        });

        nnviCuArea.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This is the same reuse pattern as the type picker, but for areas, with
                // setHave_Area_child turned on each time.
                if (customerAreaFilterView == null) { //只创建一次
                    customerAreaFilterView = new CustomerFilterView(AddNewCustomerActivity.this, CustomerFilterView.type_area, v);
                }
                customerAreaFilterView.setHave_Area_child(true);
                customerAreaFilterView.show();
                customerAreaFilterView.setIdSelectListener(new CustomerFilterView.OnIdSelectListener() {
                    @Override
                    public void onSelect(String name, long id) {
                        nnviCuArea.setContent(name);
                        nnviCuArea_id = id;
                    }
                });
            }
        });

        mItemEmployee.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showEmployeeView();
            }
        });
    }

    /**
     * 弹出业务员选择列表
     */
    private void showEmployeeView() {
        // The first call builds the list, adapter, side bar and click handling, and starts the
        // employee request. Later calls skip all of that and only configure and show the popup. So
        // the list is requested once for the life of this screen, and after a failure it stays
        // empty until the screen is recreated.
        if (null == mPopupWindowEmployee) {
            View pop_lay = LayoutInflater.from(this).inflate(R.layout.view_popup_employee, null);
            RecyclerView recyclerView = pop_lay.findViewById(R.id.recv_employee_list);
            SideBar sideBar = pop_lay.findViewById(R.id.sidebar);
            final EmployeeListAdapter listAdapter = new EmployeeListAdapter(this);

            recyclerView.setLayoutManager(new LinearLayoutManager(this));
            recyclerView.setAdapter(listAdapter);

            sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
                @Override
                public void onTouchingLetterChanged(String s) {
                    // The side bar passes a letter, and the adapter maps it to a list position. A
                    // negative result means no entry for that letter, so nothing scrolls.
                    int position = listAdapter.getPosition(s);
                    if (position >= 0) {
                        recyclerView.scrollToPosition(position);
                    }
                }
            });

            listAdapter.setOnItemClickListener(new OnItemClickListener() {
                @Override
                public void onItemClick(View itemView, int position) {
                    // The clicked item's selected flag decides the outcome. When it is set, the
                    // popup closes and that employee becomes the salesperson. When it is clear,
                    // the choice is reset to none, the field is emptied and the popup stays open.
                    if (listAdapter.getItem(position).isSelected()) {
                        // This refers to the popup field, which is assigned further down in this
                        // method before the popup can be shown or clicked.
                        mPopupWindowEmployee.dismiss();

                        mCurrentEmployee = listAdapter.getItem(position);
                        mItemEmployee.setContent(mCurrentEmployee.getName_());
                    } else {
                        mCurrentEmployee = null;
                        mItemEmployee.setContent("");
                    }
                }
            });

            // The request is asynchronous. The adapter may be filled after the popup is already on
            // screen, and the list shows empty until then.
            YSSDK.getService(HomeService.class).getEmployeeList(new YRequestCallback<List<EmployeeBean>>() {
                @Override
                public void onSuccess(List<EmployeeBean> employeeBeans) {
                    listAdapter.setDatas(employeeBeans);
                }

                @Override
                public void onFailed(int i, String s) {
                    ToastManager.getInstance().showToast(s);
                }

                @Override
                public void onException(Throwable throwable) {
                    throwable.printStackTrace();
                }
            });

            // The popup is 80% of the screen width and full height. For example, a 1080-pixel-wide
            // screen gives a popup width of 864.
            mPopupWindowEmployee = new ElroLorPopupWinow(pop_lay,
                    (int) (DensityUtil.getScreenWidth() * 0.8), LinearLayout.LayoutParams.MATCH_PARENT);
        }

        // The animation config and placement are applied on every call. The popup appears on the
        // right edge of root_view and slides in right to left.
        mPopupWindowEmployee.setCommonConfig(this, ElroLorPopupWinow.AnimaDirect.DIRECT_RIGHT_LEFT);
        mPopupWindowEmployee.showAtLocation((View) findViewById(R.id.root_view),
                Gravity.RIGHT, 0, 0);
    }

    @Override
    public void initData() {
        // Binds the eye icon so tapping it switches the password field between hidden and shown,
        // with one icon per state.
        mEditTextPass.bindPassView(mImageViewShowPass, R.mipmap.login_icon_password_display, R.mipmap.login_icon_password_not_displayed);
    }

    @Override
    public String getName() {
        return null;
    }

    @Override
    public boolean isBar() {
        return false;
    }
}
