package com.elrolor.ysdhlibrary.provider.home.bean;

/**
 * Returns card: customers who returned goods, returned amount, return orders.
 */
public class OrderReturnBean {
    private double back_client_count_;
    private double back_order_total_;
    private double back_order_count_;

    public double getBack_client_count_() {
        return back_client_count_;
    }

    public double getBack_order_total_() {
        return back_order_total_;
    }

    public double getBack_order_count_() {
        return back_order_count_;
    }
}
