package com.elrolor.ysdhlibrary.aio.goods.bean;

import java.util.List;

/**
 * One page of goods and the total number that match.
 */
public class GoodsPageDataBean {
    private List<GoodsBean> pdList;
    private int totalResult;

    public List<GoodsBean> getPdList() {
        return pdList;
    }

    public int getTotalResult() {
        return totalResult;
    }
}
