/*
 * Declares asynchronous dashboard queries, each taking period or type codes as ints and answering
 * through a YRequestCallback. It also declares calls for the customer types, areas, goods types
 * and employees used as pick lists, and for profile and password updates.
 */
package com.elrolor.ysdhlibrary.provider.home;

import com.elrolor.hdbaselibrary.common.callback.YRequestCallback;
import com.elrolor.hdbaselibrary.userinfo.bean.UserInfoBean;
import com.elrolor.ysdhlibrary.provider.customer.bean.CustomerAreaBean;
import com.elrolor.ysdhlibrary.provider.customer.bean.CustomerTypeBean;
import com.elrolor.ysdhlibrary.provider.customer.bean.GetCustomerListResult;
import com.elrolor.ysdhlibrary.provider.goods.bean.GetGoodsSaleListResult;
import com.elrolor.ysdhlibrary.provider.goods.bean.GoodsTypeBean;
import com.elrolor.ysdhlibrary.provider.home.bean.CustomerOrderBean;
import com.elrolor.ysdhlibrary.provider.home.bean.CustomerPriceBean;
import com.elrolor.ysdhlibrary.provider.home.bean.EmployeeBean;
import com.elrolor.ysdhlibrary.provider.home.bean.ManageStatisticsBean;
import com.elrolor.ysdhlibrary.provider.home.bean.OrderReturnBean;
import com.elrolor.ysdhlibrary.provider.home.bean.RevenueTrendBean;
import com.elrolor.ysdhlibrary.provider.home.bean.SalemanPerformanceBean;
import com.elrolor.ysdhlibrary.provider.home.bean.UploadUserParams;

import java.util.List;

/**
 * Manager dashboard statistics and the company data the provider screens pick from.
 */
public interface HomeService {

    void getManageStatistics(int dateType, YRequestCallback<ManageStatisticsBean> callback);

    void getRevenueTrend(int type, YRequestCallback<List<RevenueTrendBean>> callback);

    /**
     * Returns name and value pairs as CustomerOrderBean, the same shape getGoodsSaleData uses.
     */
    void getCustomerOrderStatistics(int dateType, int valueType, YRequestCallback<List<CustomerOrderBean>> callback);

    void getGoodsSaleData(int goodsType, int dateType, YRequestCallback<List<CustomerOrderBean>> callback);

    void getCustomerPriceData(int dateType, YRequestCallback<CustomerPriceBean> callback);

    void getOrderReturnData(int dateType, YRequestCallback<OrderReturnBean> callback);

    void getPerformanceStatistics(int dateType, YRequestCallback<List<SalemanPerformanceBean>> callback);

    void getCustomerType(YRequestCallback<List<CustomerTypeBean>> callback);

    void getCustomerArea(YRequestCallback<List<CustomerAreaBean>> callback);

    void getGoodsType(YRequestCallback<List<GoodsTypeBean>> callback);

    /**
     * Answers with a page of customers (GetCustomerListResult), not orders; the group id is a long
     * here, while getGoodsSaleList takes its id as a String.
     */
    void getCustomerOrderList(int page, String search, long selectGroupId, int dateType, String beginTime, String endTime,
                              boolean order, YRequestCallback<GetCustomerListResult> callback);

    /**
     * beginTime and endTime are strings passed beside dateType; the last flag is named asc here
     * but order in getCustomerOrderList.
     */
    void getGoodsSaleList(int page, String search, String selectPmId, int dateType, String beginTime, String endTime,
                          boolean asc, YRequestCallback<GetGoodsSaleListResult> callback);

    void getExperienceBuyerUser(YRequestCallback<UserInfoBean> callback);

    /**
     * Sends the edited profile fields and gets a full UserInfoBean back.
     */
    void updateUserToServer(UploadUserParams params, YRequestCallback<UserInfoBean> callback);

    /**
     * Takes the new password twice, as newPwd and newPwd1, and answers with an untyped Object.
     */
    void changePassword(String oldPwd, String newPwd, String newPwd1, YRequestCallback<Object> callback);

    /**
     * Delivers the employees as a plain list, not wrapped in GetEmployeeResult.
     */
    void getEmployeeList(YRequestCallback<List<EmployeeBean>> callback);
}
