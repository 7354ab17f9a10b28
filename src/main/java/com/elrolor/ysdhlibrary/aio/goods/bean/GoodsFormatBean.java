/*
 * Has getters only, so its values come from deserialization. The stock is a double, so fractional
 * quantities fit, and because the class is Serializable it can travel in an Intent or Bundle.
 */
package com.elrolor.ysdhlibrary.aio.goods.bean;

import java.io.Serializable;

/**
 * One format (SKU) of a goods: its text, stock and prices.
 */
public class GoodsFormatBean implements Serializable {
    private long id_;
    private String format_;
    private double enable_stock_;
    private double client_price_;
    private double price_;

    public long getId_() {
        return id_;
    }

    public String getFormat_() {
        return format_;
    }

    public double getEnable_stock_() {
        return enable_stock_;
    }

    public double getClient_price_() {
        return client_price_;
    }

    public double getPrice_() {
        return price_;
    }
}
