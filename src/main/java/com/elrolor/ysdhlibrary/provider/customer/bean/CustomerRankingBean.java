/*
 * Serializable customer record whose one constructor sets 23 of the fields in declaration order;
 * the salesperson pair is set afterwards through setters, and order_total_ has no setter at all.
 * Only some fields have getters, so the bank, payment, tax and login data can be written here but
 * not read back through this class. No serialVersionUID is declared, so Java derives one from the
 * class shape, and adding or removing fields stops previously serialized instances from being
 * read.
 */
package com.elrolor.ysdhlibrary.provider.customer.bean;

import java.io.Serializable;

/**
 * A customer as listed and as saved: company, contact, area and type, bank and invoice data, and
 * its buyer login (open_login_ 1 lets the customer log in with login_ and the MD5 password_).
 */
public class CustomerRankingBean implements Serializable {
    private String alipay_;
    private String bank_account_name_;
    private String bank_account_;
    private String bank_name_;
    private long area_id_;
    private String area_name_;
    private long type_id_;
    private String type_name_;
    /**
     * Boxed, so unlike the primitive area and type ids it can hold null; unboxing a null result of
     * getId_ throws NullPointerException.
     */
    private Long id_;
    private String login_;
    private String password_;
    private int open_login_;
    private String name_;
    private String phone_;
    private String qq_;
    private String taxpayer_no_;
    private String notice_phone_;
    private String remark_;
    private String contact_;
    private String wechat_;
    private String email_;
    private String invoice_title_;
    private String spare_;
    /**
     * Stays zero, and the name null, until setBusiness_user_id_ and setBusiness_user_name_ are
     * called, because the constructor does not set them.
     */
    private long business_user_id_;
    private String business_user_name_;
    /**
     * No setter or constructor argument writes this, so within this class it stays 0.0.
     */
    private double order_total_;

    /**
     * Many adjacent parameters share a type, so swapping two String or long arguments still
     * compiles; match each argument to its field by position.
     */
    public CustomerRankingBean(String alipay_, String bank_account_name_, String bank_account_, String bank_name_,
                               long area_id_, String area_name_, long type_id_, String type_name_, Long id_,
                               String login_, String password_, int open_login_, String name_, String phone_,
                               String qq_, String taxpayer_no_, String notice_phone_, String remark_, String contact_,
                               String wechat_, String email_, String invoice_title_, String spare_) {
        this.alipay_ = alipay_;
        this.bank_account_name_ = bank_account_name_;
        this.bank_account_ = bank_account_;
        this.bank_name_ = bank_name_;
        this.area_id_ = area_id_;
        this.area_name_ = area_name_;
        this.type_id_ = type_id_;
        this.type_name_ = type_name_;
        this.id_ = id_;
        this.login_ = login_;
        this.password_ = password_;
        this.open_login_ = open_login_;
        this.name_ = name_;
        this.phone_ = phone_;
        this.qq_ = qq_;
        this.taxpayer_no_ = taxpayer_no_;
        this.notice_phone_ = notice_phone_;
        this.remark_ = remark_;
        this.contact_ = contact_;
        this.wechat_ = wechat_;
        this.email_ = email_;
        this.invoice_title_ = invoice_title_;
        this.spare_ = spare_;
    }

    public void setBusiness_user_id_(long business_user_id_) {
        this.business_user_id_ = business_user_id_;
    }

    public void setBusiness_user_name_(String business_user_name_) {
        this.business_user_name_ = business_user_name_;
    }

    public Long getId_() {
        return id_;
    }

    public String getName_() {
        return name_;
    }

    public String getContact_() {
        return contact_;
    }

    public String getPhone_() {
        return phone_;
    }

    public String getType_name_() {
        return type_name_;
    }

    public String getArea_name_() {
        return area_name_;
    }

    public String getEmail_() {
        return email_;
    }

    public String getBusiness_user_name_() {
        return business_user_name_;
    }

    public double getOrder_total_() {
        return order_total_;
    }
}
