package com.elrolor.ysdhlibrary.provider.order.bean;

import java.util.List;

/**
 * One page of orders, its page number and the total number that match.
 */
public class GetOrderListResult {
    private int currentPage;
    private List<OrderBean> data;
    private int totalResult;

    public int getCurrentPage() {
        return currentPage;
    }

    public List<OrderBean> getData() {
        return data;
    }

    public int getTotalResult() {
        return totalResult;
    }
}
