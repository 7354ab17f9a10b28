/*
 * Name, order count and order total with getters only; the count is held as a double, as in
 * ManageStatisticsBean.
 */
package com.elrolor.ysdhlibrary.provider.home.bean;

/**
 * One salesperson's performance for a period.
 */
public class SalemanPerformanceBean {
    private String name_;
    private double order_count_;
    private double order_total_;

    public String getName_() {
        return name_;
    }

    public double getOrder_count_() {
        return order_count_;
    }

    public double getOrder_total_() {
        return order_total_;
    }
}
