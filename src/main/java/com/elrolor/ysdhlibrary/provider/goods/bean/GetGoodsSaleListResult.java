package com.elrolor.ysdhlibrary.provider.goods.bean;

import com.elrolor.ysdhlibrary.provider.home.bean.CustomerOrderBean;

import java.util.List;

/**
 * One page of the goods sales list: each goods' name and sales amount, and the number of goods sold.
 */
public class GetGoodsSaleListResult {
    private List<CustomerOrderBean> data;
    private int totalResult;

    public List<CustomerOrderBean> getData() {
        return data;
    }

    public int getTotalResult() {
        return totalResult;
    }
}
