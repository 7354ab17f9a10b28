/*
 * Declares a paged, filtered sale order query and a request for WeChat H5 payment parameters, both
 * asynchronous.
 */
package com.elrolor.ysdhlibrary.provider.order;

import com.elrolor.hdbaselibrary.common.callback.YRequestCallback;
import com.elrolor.ysdhlibrary.provider.order.bean.GetOrderListResult;

/**
 * Sale order list and WeChat H5 payment parameters.
 */
public interface OrderService {

    void getSaleOrderList(int page, boolean isMy, String start_time, String end_time, String status, String finance_status,
                          String orderNum, YRequestCallback<GetOrderListResult> callback);

    /**
     * The parameters arrive as a single String in the callback.
     */
    void bulidWeiXinH5PayParams(String order_id, YRequestCallback<String> callback);
}
