package com.elrolor.ysdhlibrary.provider.goods.bean;

/**
 * Goods as the web pages send and receive them (JSON through the JS bridge).
 */
public class GoodsBean {
    private long id_;
    private String name_;
    private String main_img_;
    private double price_;
}
