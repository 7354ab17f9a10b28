/*
 * Feeds the shared ranking screen with goods sales, paged through HomeService by period
 * (dateType), the same way as the customer ranking.
 */
package com.elrolor.ysdinghuo.home;

import com.elrolor.hdbaselibrary.common.callback.YRequestCallback;
import com.elrolor.ysdhlibrary.YSSDK;
import com.elrolor.ysdhlibrary.provider.goods.bean.GetGoodsSaleListResult;
import com.elrolor.ysdhlibrary.provider.home.HomeService;
import com.elrolor.ysdhlibrary.provider.home.bean.CustomerOrderBean;
import com.elrolor.ysdinghuo.R;

import java.util.List;

/**
 * Goods ranked by sales amount in the period, highest first.
 */
public class GoodsSaleListActivity extends HomeRankingActivity<GetGoodsSaleListResult> {

    @Override
    public String getName() {
        return "GoodsSaleListActivity";
    }

    @Override
    protected int getTitleRes() {
        return R.string.home_goods_ranking_title;
    }

    @Override
    protected void loadPage(int page, YRequestCallback<GetGoodsSaleListResult> callback) {
        YSSDK.getService(HomeService.class).getGoodsSaleList(page, null, null, dateType, null, null, false, callback);
    }

    @Override
    protected List<CustomerOrderBean> getRows(GetGoodsSaleListResult result) {
        // The reply already carries name-and-value rows, so its list is handed over as is, without
        // a copy.
        return result.getData();
    }

    @Override
    protected int getTotal(GetGoodsSaleListResult result) {
        // This is the count of all goods sold in the period, not the size of this page.
        return result.getTotalResult();
    }
}
