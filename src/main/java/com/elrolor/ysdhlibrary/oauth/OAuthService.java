/*
 * Declares the account operations, each asynchronous call reporting through a YRequestCallback,
 * alongside synchronous reads of the current company id, user id, user info, login state and saved
 * phone and password strings.
 */
package com.elrolor.ysdhlibrary.oauth;

import com.elrolor.hdbaselibrary.common.callback.YRequestCallback;
import com.elrolor.hdbaselibrary.userinfo.bean.UserInfoBean;
import com.elrolor.ysdhlibrary.oauth.bean.CreateCompanyParams;
import com.elrolor.ysdhlibrary.oauth.bean.LoginResultBean;

import java.util.List;

/**
 * 账号：登录、注册、找回密码、绑定手机、本地保存的用户
 */
public interface OAuthService {

    void login(String phone, String pass, YRequestCallback<UserInfoBean> callback);

    /**
     * Unlike login, delivers a LoginResultBean, which carries a user list besides the logged-in
     * user.
     */
    void mixedLogin(String phone, String pass, YRequestCallback<LoginResultBean> callback);

    void mixedLogin(String phone, String pass, boolean rememberPass, YRequestCallback<LoginResultBean> callback);

    long getCompanyId();

    UserInfoBean getUserInfo();

    void refrshToken(YRequestCallback callback);

    void logout();

    void checkRegistCode(String phone, String code, YRequestCallback callback);

    void getRegisterCode(String phone, YRequestCallback callback);

    /**
     * CreateCompanyParams already holds the phone and code, so neither is passed separately here.
     */
    void finishRegist(CreateCompanyParams params, YRequestCallback<UserInfoBean> callback);

    void getResetPassCode(String phone, YRequestCallback callback);

    /**
     * Takes the new password twice, as pass and confirm.
     */
    void resetPassword(String phone, String vcode, String pass, String confirm, YRequestCallback<UserInfoBean> callback);

    long getUserId();

    /**
     * Takes the user data as a JSON string, not as a UserInfoBean.
     */
    void updateUserInfo(String userInfoJson);

    void getBindPhoneCode(String phone, YRequestCallback callback);

    void checkBindPhoneCode(String phone, String code, YRequestCallback callback);

    void bindPhone(String phone, String code, YRequestCallback callback);

    void getAccountList(YRequestCallback<LoginResultBean> callback);

    boolean isLogin();

    List<String> getSavePhonePass();
}
