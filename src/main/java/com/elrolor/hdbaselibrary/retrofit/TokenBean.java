package com.elrolor.hdbaselibrary.retrofit;

/**
 * 刷新 token 的结果
 */
public class TokenBean {

    public String token_;

    public String refresh_token_;
}
