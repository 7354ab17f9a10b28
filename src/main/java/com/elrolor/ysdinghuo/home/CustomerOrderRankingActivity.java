/*
 * Feeds the shared ranking screen with customers. The base activity asks for pages through
 * loadPage, turns each reply into name-and-amount rows with getRows, and reads the overall count
 * with getTotal.
 */
package com.elrolor.ysdinghuo.home;

import com.elrolor.hdbaselibrary.common.callback.YRequestCallback;
import com.elrolor.ysdhlibrary.YSSDK;
import com.elrolor.ysdhlibrary.provider.customer.bean.CustomerRankingBean;
import com.elrolor.ysdhlibrary.provider.customer.bean.GetCustomerListResult;
import com.elrolor.ysdhlibrary.provider.home.HomeService;
import com.elrolor.ysdhlibrary.provider.home.bean.CustomerOrderBean;
import com.elrolor.ysdinghuo.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Customers ranked by order amount in the period, highest first.
 */
public class CustomerOrderRankingActivity extends HomeRankingActivity<GetCustomerListResult> {

    @Override
    public String getName() {
        return "CustomerOrderRankingActivity";
    }

    @Override
    protected int getTitleRes() {
        return R.string.home_customer_ranking_title;
    }

    @Override
    protected void loadPage(int page, YRequestCallback<GetCustomerListResult> callback) {
        // Only the page and the inherited dateType vary; every other argument is fixed for each
        // request.
        YSSDK.getService(HomeService.class).getCustomerOrderList(page, null, 0, dateType, null, null, false, callback);
    }

    @Override
    protected List<CustomerOrderBean> getRows(GetCustomerListResult result) {
        // Each customer becomes a row of its name and order total, so the shared list can show
        // customers and goods in the same way.
        List<CustomerOrderBean> rows = new ArrayList<>();
        for (CustomerRankingBean customer : result.getData()) {
            rows.add(new CustomerOrderBean(customer.getName_(), customer.getOrder_total_()));
        }
        return rows;
    }

    @Override
    protected int getTotal(GetCustomerListResult result) {
        return result.getTotalResult();
    }
}
