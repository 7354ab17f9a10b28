/*
 * Declares paged customer and customer-order queries plus a save call, each answering through a
 * YRequestCallback.
 */
package com.elrolor.ysdhlibrary.provider.customer;

import com.elrolor.hdbaselibrary.common.callback.YRequestCallback;
import com.elrolor.ysdhlibrary.provider.customer.bean.GetCustomerListResult;
import com.elrolor.ysdhlibrary.provider.order.bean.GetOrderListResult;

/**
 * Customer list, a customer's orders, and saving a customer.
 */
public interface CustomerService {

    void searchCustomerList(int page, String typeId, String areaId, String status, YRequestCallback<GetCustomerListResult> callback);

    /**
     * The area and type ids come in the reverse order of the shorter overload, so check argument
     * positions when switching between the two.
     */
    void searchCustomerList(int page, String keywords, String areaId, String typeId, String status,
                            YRequestCallback<GetCustomerListResult> callback);

    void searchCustomerOrderList(int page, long customerId, YRequestCallback<GetOrderListResult> callback);

    /**
     * The customer goes in as a JSON string.
     */
    void saveOrEdit(String json, YRequestCallback<Object> callback);
}
