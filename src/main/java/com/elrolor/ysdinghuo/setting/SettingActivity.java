/*
 * Settings screen for the logged-in user. initViews takes the user from the "userinfo" extra as
 * JSON, falling back to OAuthService, and showUser copies it into the name, phone and company
 * views. Row clicks go through onClick: name and phone open a one-field dialog via editUser, and
 * password opens a three-field dialog. Both dialogs send the change through HomeService with the
 * Callback base class, which shows failures as toasts. A successful name or phone change replaces
 * user with the server's returned bean and redraws it.
 */
package com.elrolor.ysdinghuo.setting;

import android.content.DialogInterface;
import android.content.Intent;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elrolor.hdbaselibrary.common.callback.YRequestCallback;
import com.elrolor.hdbaselibrary.common.dialog.BaseDialogManager;
import com.elrolor.hdbaselibrary.common.dialog.YunBaseDialog;
import com.elrolor.hdbaselibrary.common.toast.ToastManager;
import com.elrolor.hdbaselibrary.userinfo.bean.UserInfoBean;
import com.elrolor.ysdhlibrary.YSSDK;
import com.elrolor.ysdhlibrary.oauth.OAuthService;
import com.elrolor.ysdhlibrary.provider.home.HomeService;
import com.elrolor.ysdhlibrary.provider.home.bean.UploadUserParams;
import com.elrolor.ysdinghuo.BaseActivity;
import com.elrolor.ysdinghuo.R;
import com.elrolor.ysdinghuo.auth.LoginWebActivity;
import com.elrolor.ysdinghuo.print.BlueToothPrinterListActivity;
import com.elrolor.yunshllibrary.utils.TextUtil;
import com.google.gson.Gson;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

/**
 * 设置：显示登录的用户（extra "userinfo"），改姓名、手机号和密码，打印机，退出登录
 */
@ContentView(R.layout.activity_setting)
public class SettingActivity extends BaseActivity implements View.OnClickListener {

    @ViewInject(R.id.tv_name)
    private TextView tvName;

    @ViewInject(R.id.tv_phone)
    private TextView tvPhone;

    @ViewInject(R.id.tv_company)
    private TextView tvCompany;

    /**
     * Shared by initViews and the update callback; when it is null, showUser leaves the views
     * unchanged.
     */
    private UserInfoBean user;

    @Override
    public boolean isBar() {
        return false;
    }

    @Override
    public String getName() {
        return "SettingActivity";
    }

    @Override
    public void initViews() {
        String json = getIntent().getStringExtra("userinfo");
        // A non-empty extra wins over the account held by OAuthService.
        user = TextUtil.isNotEmpty(json) ? new Gson().fromJson(json, UserInfoBean.class)
                : YSSDK.getService(OAuthService.class).getUserInfo();
        showUser();
    }

    @Override
    public void bindEvents() {
        // Each id here needs a matching case in onClick, or its click does nothing.
        for (int id : new int[]{R.id.iv_back, R.id.rl_name, R.id.rl_phone, R.id.rl_password, R.id.rl_printer, R.id.tv_logout}) {
            findViewById(id).setOnClickListener(this);
        }
    }

    @Override
    public void initData() {
    }

    private void showUser() {
        if (user != null) {
            tvName.setText(user.getName_());
            tvPhone.setText(user.getPhone_());
            tvCompany.setText(user.getCompany_name_());
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.rl_name:
                // The dialog is prefilled from the current text of the views, not from the user
                // bean.
                editUser("修改姓名", tvName.getText().toString(), false);
                break;
            case R.id.rl_phone:
                editUser("修改手机号", tvPhone.getText().toString(), true);
                break;
            case R.id.rl_password:
                changePassword();
                break;
            case R.id.rl_printer:
                BlueToothPrinterListActivity.start(this, true);
                break;
            case R.id.tv_logout:
                logout();
                break;
        }
    }

    /**
     * Builds an input with the given hint and input type and appends it to parent, so fields
     * appear in call order.
     */
    private EditText field(LinearLayout parent, String hint, int inputType) {
        EditText editText = new EditText(this);
        editText.setHint(hint);
        editText.setInputType(inputType);
        parent.addView(editText);
        return editText;
    }

    /**
     * The phone flag picks the keyboard, the empty-input message and which single field of
     * UploadUserParams is sent; the title doubles as the field's hint.
     */
    private void editUser(String title, String value, final boolean phone) {
        LinearLayout content = new LinearLayout(this);
        final EditText editText = field(content, title, phone ? InputType.TYPE_CLASS_PHONE : InputType.TYPE_CLASS_TEXT);
        editText.setText(value);
        dialog(title, content, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The listener hears both buttons; only the positive one continues, so cancel just
                // closes the dialog.
                if (which != DialogInterface.BUTTON_POSITIVE) {
                    return;
                }
                // The text is trimmed before the check, so input of only spaces counts as empty.
                String text = editText.getText().toString().trim();
                if (TextUtil.isEmpty(text)) {
                    ToastManager.getInstance().showToast(phone ? "请输入手机号" : "请输入姓名");
                    return;
                }
                UploadUserParams params = new UploadUserParams();
                if (phone) {
                    params.setPhone_(text);
                } else {
                    params.setName_(text);
                }
                YSSDK.getService(HomeService.class).updateUserToServer(params, new Callback<UserInfoBean>() {
                    @Override
                    public void onSuccess(UserInfoBean entity) {
                        // The server's returned bean replaces the local one, so the screen shows
                        // what was saved rather than what was typed.
                        user = entity;
                        showUser();
                        ToastManager.getInstance().showToast("修改成功");
                    }
                });
            }
        });
    }

    private void changePassword() {
        LinearLayout content = new LinearLayout(this);
        // Vertical so the three fields stack; editUser's single field needs no orientation.
        content.setOrientation(LinearLayout.VERTICAL);
        // The text class with the password variation masks what is typed.
        int password = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD;
        final EditText oldPwd = field(content, "原密码", password);
        final EditText newPwd = field(content, "新密码", password);
        final EditText confirmPwd = field(content, "确认新密码", password);
        dialog("修改密码", content, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which != DialogInterface.BUTTON_POSITIVE) {
                    return;
                }
                // Only the old and new passwords are checked here; the confirmation is passed to
                // changePassword as typed.
                if (TextUtil.isEmpty(oldPwd.getText()) || TextUtil.isEmpty(newPwd.getText())) {
                    ToastManager.getInstance().showToast("请输入原密码和新密码");
                    return;
                }
                YSSDK.getService(HomeService.class).changePassword(oldPwd.getText().toString(),
                        newPwd.getText().toString(), confirmPwd.getText().toString(), new Callback<Object>() {
                            @Override
                            public void onSuccess(Object entity) {
                                ToastManager.getInstance().showToast("密码修改成功");
                            }
                        });
            }
        });
    }

    /**
     * Shared by both edit dialogs: cancel on the left, confirm on the right, and listener receives
     * both buttons.
     */
    private void dialog(String title, View content, DialogInterface.OnClickListener listener) {
        BaseDialogManager.getInstance().getBuilder(this)
                .haveTitle(true)
                .setTitle(title)
                .setMessageView(content)
                .setLeftButtonText("取消")
                .setRightButtonText("确定")
                .setButtonType(YunBaseDialog.Builder.DialogType.TYPE_RIGHT_BLUE)
                .setOnClickListener(listener)
                .create().show();
    }

    private void logout() {
        YSSDK.getService(OAuthService.class).logout();
        Intent intent = new Intent(this, LoginWebActivity.class);
        // Clearing the task removes this screen and every earlier one, so pressing back from the
        // login page does not reopen them.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }

    /**
     * 失败时说出服务器的原因
     */
    private abstract static class Callback<T> implements YRequestCallback<T> {
        @Override
        public void onFailed(int code, String msg) {
            // msg is shown exactly as the failed request gave it.
            ToastManager.getInstance().showToast(msg);
        }

        @Override
        public void onException(Throwable e) {
            ToastManager.getInstance().showToast("网络异常，请稍后再试");
        }
    }
}
