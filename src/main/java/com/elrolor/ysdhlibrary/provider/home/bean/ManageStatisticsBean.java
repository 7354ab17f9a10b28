/*
 * Getters only; the sale order count is a double like the two amounts, so it may need integer
 * formatting for display.
 */
package com.elrolor.ysdhlibrary.provider.home.bean;

/**
 * Dashboard header figures for a period.
 */
public class ManageStatisticsBean {
    private double current_order_total_;
    private double sale_order_count_;
    private double income_total_;

    public double getCurrent_order_total_() {
        return current_order_total_;
    }

    public double getSale_order_count_() {
        return sale_order_count_;
    }

    public double getIncome_total_() {
        return income_total_;
    }
}
