/*
 * Public, mutable fields for registration: phone, code, password, person name and company name.
 */
package com.elrolor.ysdhlibrary.oauth.bean;

/**
 * 注册公司的参数，以 json 提交
 */
public class CreateCompanyParams {

    public String phone_;

    public String code_;

    public String password_;

    public String name_;

    public String company_name_;
}
