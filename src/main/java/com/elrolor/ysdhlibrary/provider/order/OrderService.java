package com.elrolor.ysdhlibrary.provider.order;

import com.elrolor.hdbaselibrary.common.callback.YRequestCallback;
import com.elrolor.ysdhlibrary.provider.order.bean.GetOrderListResult;

/**
 * Sale order list and WeChat H5 payment parameters.
 */
public interface OrderService {

    void getSaleOrderList(int page, boolean isMy, String order_no, String status, String seller_id, String buyer_id,
                          String orderNum, YRequestCallback<GetOrderListResult> callback);

    void bulidWeiXinH5PayParams(String order_id, YRequestCallback<String> callback);
}
