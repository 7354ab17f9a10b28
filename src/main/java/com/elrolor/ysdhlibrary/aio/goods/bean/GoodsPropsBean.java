package com.elrolor.ysdhlibrary.aio.goods.bean;

import java.io.Serializable;

/**
 * A property (or format option) of a goods.
 */
public class GoodsPropsBean implements Serializable {
    private String name_;
    private String value_;

    public String getName_() {
        return name_;
    }

    public String getValue_() {
        return value_;
    }
}
