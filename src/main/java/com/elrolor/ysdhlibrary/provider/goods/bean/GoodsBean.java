package com.elrolor.ysdhlibrary.provider.goods.bean;

/**
 * Goods as the web pages send and receive them (JSON through the JS bridge).
 */
public class GoodsBean {
    private long id_;
    private String name_;
    private String main_img_;
    private double price_;

    public long getId_() {
        return id_;
    }

    public String getName_() {
        return name_;
    }

    public String getMain_img_() {
        return main_img_;
    }

    public double getPrice_() {
        return price_;
    }
}
