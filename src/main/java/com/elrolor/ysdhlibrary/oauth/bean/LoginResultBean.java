/*
 * Holds the logged-in user and a user list, both read-only; the getters return the stored
 * references, which are null if never set.
 */
package com.elrolor.ysdhlibrary.oauth.bean;

import com.elrolor.hdbaselibrary.userinfo.bean.UserInfoBean;

import java.util.List;

/**
 * 登录结果：登录的用户，以及同一手机下可选的账号
 */
public class LoginResultBean {

    private UserInfoBean loginUser;

    private List<UserInfoBean> userList;

    public UserInfoBean getLoginUser() {
        return loginUser;
    }

    public List<UserInfoBean> getUserList() {
        return userList;
    }
}
