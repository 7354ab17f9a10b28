/*
 * Wraps a customer type list under data, which getData returns as stored.
 */
package com.elrolor.ysdhlibrary.provider.customer.bean;

import java.util.List;

public class GetCustomerTypeResult {
    private List<CustomerTypeBean> data;

    public List<CustomerTypeBean> getData() {
        return data;
    }
}
