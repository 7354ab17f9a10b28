package com.elrolor.ysdhlibrary.provider.order.bean;

/**
 * A sale order as listed.
 */
public class OrderBean {
    private long id_;

    public long getId_() {
        return id_;
    }
}
