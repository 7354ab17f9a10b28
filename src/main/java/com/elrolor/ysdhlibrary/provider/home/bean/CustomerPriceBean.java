package com.elrolor.ysdhlibrary.provider.home.bean;

/**
 * Customer unit price card: average order amount, amount per customer, orders per customer.
 */
public class CustomerPriceBean {
    private double order_avg_total_;
    private double client_single_price_;
    private double order_avg_count_;

    public double getOrder_avg_total_() {
        return order_avg_total_;
    }

    public double getClient_single_price_() {
        return client_single_price_;
    }

    public double getOrder_avg_count_() {
        return order_avg_count_;
    }
}
