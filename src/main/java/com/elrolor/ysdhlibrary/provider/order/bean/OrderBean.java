/*
 * Getters-only order row; create_time_ is kept as a String with no date parsing in this class, and
 * the total is a double amount.
 */
package com.elrolor.ysdhlibrary.provider.order.bean;

/**
 * A sale order as listed.
 */
public class OrderBean {
    private long id_;
    private String order_num_;
    private double order_total_;
    private String create_time_;
    private String client_name_;

    public long getId_() {
        return id_;
    }

    public String getOrder_num_() {
        return order_num_;
    }

    public double getOrder_total_() {
        return order_total_;
    }

    public String getCreate_time_() {
        return create_time_;
    }

    public String getClient_name_() {
        return client_name_;
    }
}
