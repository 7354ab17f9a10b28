package com.elrolor.ysdhlibrary.provider.goods.bean;

import java.util.List;

/**
 * A goods type; the type list reply is one of these holding the types in goodsType.
 */
public class GoodsTypeBean {
    private long id_;
    private String name_;
    private List<GoodsTypeBean> goodsType;

    public List<GoodsTypeBean> getGoodsType() {
        return goodsType;
    }
}
