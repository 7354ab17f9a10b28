/*
 * Declares the calls the ordering app makes to the main server: the version check, sign-in,
 * registration and password flows, dashboard statistics, profile changes, customer and sale-order
 * lists, weixinH5Api for an order, and file upload. Each returns a cold RxJava 1 Observable of
 * ElroLorResult, so nothing is sent until a subscriber subscribes. Callers such as
 * ConfigManager.checkAppVersion choose the threads with subscribeOn and observeOn. Boxed Long
 * fields such as scope in getSaleOrderList may be null and are then left out, while primitive
 * fields are always sent. uploadFile holds the whole Base64 text, about a third larger than the
 * file, in one String field.
 */
package com.elrolor.ysdhlibrary.common;

import com.elrolor.hdbaselibrary.common.appinfo.AppInfoBean;
import com.elrolor.hdbaselibrary.common.callback.ElroLorResult;
import com.elrolor.hdbaselibrary.userinfo.bean.UserInfoBean;
import com.elrolor.ysdhlibrary.oauth.bean.LoginResultBean;
import com.elrolor.ysdhlibrary.provider.customer.bean.CustomerAreaBean;
import com.elrolor.ysdhlibrary.provider.customer.bean.GetCustomerListResult;
import com.elrolor.ysdhlibrary.provider.customer.bean.GetCustomerTypeResult;
import com.elrolor.ysdhlibrary.provider.goods.bean.GetGoodsSaleListResult;
import com.elrolor.ysdhlibrary.provider.goods.bean.GoodsTypeBean;
import com.elrolor.ysdhlibrary.provider.home.bean.CustomerOrderBean;
import com.elrolor.ysdhlibrary.provider.home.bean.CustomerPriceBean;
import com.elrolor.ysdhlibrary.provider.home.bean.GetEmployeeResult;
import com.elrolor.ysdhlibrary.provider.home.bean.ManageStatisticsBean;
import com.elrolor.ysdhlibrary.provider.home.bean.OrderReturnBean;
import com.elrolor.ysdhlibrary.provider.home.bean.RevenueTrendBean;
import com.elrolor.ysdhlibrary.provider.home.bean.SalemanPerformanceBean;
import com.elrolor.ysdhlibrary.provider.order.bean.GetOrderListResult;

import java.util.List;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;
import rx.Observable;

/**
 * Retrofit interface of the main API (base UrlConstants.URL, see Network.getApi). Each path is the
 * method name; parameters are form fields named as the service implementations name them, and a
 * null value leaves its field out. Methods are grouped per service, sorted by name in a group.
 */
public interface IYSDingHuoApi {

    // ---- config (ConfigManager)
    @POST("checkAppVersion")
    @FormUrlEncoded
    Observable<ElroLorResult<AppInfoBean>> checkAppVersion(@Field("platform") String platform);

    // ---- oauth (OAuthServiceImp)
    @POST("bindPhone")
    @FormUrlEncoded
    Observable<ElroLorResult<Object>> bindPhone(@Field("phone") String phone, @Field("code") String code);

    /**
     * Unlike the other phone-code calls, the data here is a boxed Integer, which is null when the
     * server sends none.
     */
    @POST("checkBindPhoneCode")
    @FormUrlEncoded
    Observable<ElroLorResult<Integer>> checkBindPhoneCode(@Field("phone") String phone, @Field("code") String code);

    /**
     * The data is typed as a plain Object, so the useful part of the answer is the result's status
     * and message.
     */
    @POST("checkPhone")
    @FormUrlEncoded
    Observable<ElroLorResult<Object>> checkPhone(@Field("phone") String phone);

    @POST("checkRegistCode")
    @FormUrlEncoded
    Observable<ElroLorResult<Object>> checkRegistCode(@Field("phone") String phone, @Field("code") String code);

    /**
     * The whole payload goes in one form field named params, built by the caller. The answer is a
     * UserInfoBean, the type that UserInfoUtil.saveUserInfo stores.
     */
    @POST("createCompany")
    @FormUrlEncoded
    Observable<ElroLorResult<UserInfoBean>> createCompany(@Field("params") String params);

    @POST("getAccountList")
    Observable<ElroLorResult<LoginResultBean>> getAccountList();

    /**
     * getBindPhoneCode, getRegistCode and getResetPassCode each send only the phone; only the path
     * differs between them.
     */
    @POST("getBindPhoneCode")
    @FormUrlEncoded
    Observable<ElroLorResult<Object>> getBindPhoneCode(@Field("phone") String phone);

    @POST("getRegistCode")
    @FormUrlEncoded
    Observable<ElroLorResult<Object>> getRegistCode(@Field("phone") String phone);

    @POST("getResetPassCode")
    @FormUrlEncoded
    Observable<ElroLorResult<Object>> getResetPassCode(@Field("phone") String phone);

    /**
     * login answers with a UserInfoBean, while mixedLogin, with the same two fields, answers with
     * a LoginResultBean, like getAccountList.
     */
    @POST("login")
    @FormUrlEncoded
    Observable<ElroLorResult<UserInfoBean>> login(@Field("phone") String phone, @Field("pass") String pass);

    /**
     * The request itself touches no local state; UserInfoUtil.deleteUserInfo is what removes the
     * stored user and tokens.
     */
    @POST("logout")
    Observable<ElroLorResult<Object>> logout();

    @POST("mixedLogin")
    @FormUrlEncoded
    Observable<ElroLorResult<LoginResultBean>> mixedLogin(@Field("phone") String phone, @Field("pass") String pass);

    @POST("resetPassword")
    @FormUrlEncoded
    Observable<ElroLorResult<UserInfoBean>> resetPassword(@Field("phone") String phone, @Field("vcode") String vcode,
                                                          @Field("pass") String pass, @Field("confirm") String confirm);

    // ---- provider home (provider/home/HomeServiceImp)
    @POST("changeUserPass")
    @FormUrlEncoded
    Observable<ElroLorResult<Object>> changeUserPass(@Field("oldPwd") String oldPwd, @Field("newPwd") String newPwd,
                                                     @Field("newPwd1") String newPwd1);

    /**
     * selectGroupId is a boxed Long, so null leaves it out, while page, pageSize and dateType are
     * always sent. search, beginTime, endTime, sortField and order are omitted when null.
     */
    @POST("clientSaleStatistics")
    @FormUrlEncoded
    Observable<ElroLorResult<GetCustomerListResult>> clientSaleStatistics(@Field("page") int page, @Field("pageSize") int pageSize,
                                                                          @Field("search") String search, @Field("selectGroupId") Long selectGroupId,
                                                                          @Field("dateType") int dateType, @Field("beginTime") String beginTime,
                                                                          @Field("endTime") String endTime, @Field("sortField") String sortField,
                                                                          @Field("order") String order);

    @POST("getCustomerAreaList")
    Observable<ElroLorResult<CustomerAreaBean>> getCustomerAreaList();

    /**
     * Returns the same List<CustomerOrderBean> type as getGoodsSaleData.
     */
    @POST("getCustomerOrderStatistics")
    @FormUrlEncoded
    Observable<ElroLorResult<List<CustomerOrderBean>>> getCustomerOrderStatistics(@Field("dateType") int dateType,
                                                                                  @Field("valueType") int valueType);

    /**
     * Like getManageStatistics, getOrderReturnData and getPerformanceStatistics, this takes a
     * single int dateType, which is always sent.
     */
    @POST("getCustomerPriceData")
    @FormUrlEncoded
    Observable<ElroLorResult<CustomerPriceBean>> getCustomerPriceData(@Field("dateType") int dateType);

    /**
     * companyId is a primitive long, so the 0 that UserInfoUtil.getCompanyId gives without a
     * stored user is sent as "0" rather than left out.
     */
    @POST("getCustomerTypeList")
    @FormUrlEncoded
    Observable<ElroLorResult<GetCustomerTypeResult>> getCustomerTypeList(@Field("page") int page, @Field("pageSize") int pageSize,
                                                                         @Field("companyId") long companyId);

    /**
     * pageSize comes before page here, the reverse of the other paged calls; both are int, so
     * swapped arguments at a call site still compile.
     */
    @POST("getEmployeeList")
    @FormUrlEncoded
    Observable<ElroLorResult<GetEmployeeResult>> getEmployeeList(@Field("pageSize") int pageSize, @Field("page") int page);

    @POST("getGoodsSaleData")
    @FormUrlEncoded
    Observable<ElroLorResult<List<CustomerOrderBean>>> getGoodsSaleData(@Field("firstType") int firstType,
                                                                        @Field("secondType") int secondType);

    /**
     * selectPmId is a String, while clientSaleStatistics filters by a Long selectGroupId;
     * otherwise the fields match that call.
     */
    @POST("getGoodsSaleList")
    @FormUrlEncoded
    Observable<ElroLorResult<GetGoodsSaleListResult>> getGoodsSaleList(@Field("page") int page, @Field("pageSize") int pageSize,
                                                                       @Field("search") String search, @Field("selectPmId") String selectPmId,
                                                                       @Field("dateType") int dateType, @Field("beginTime") String beginTime,
                                                                       @Field("endTime") String endTime, @Field("sortField") String sortField,
                                                                       @Field("order") String order);

    @POST("getGoodsTypeList")
    Observable<ElroLorResult<GoodsTypeBean>> getGoodsTypeList();

    @POST("getManageStatistics")
    @FormUrlEncoded
    Observable<ElroLorResult<ManageStatisticsBean>> getManageStatistics(@Field("dateType") int dateType);

    @POST("getOrderReturnData")
    @FormUrlEncoded
    Observable<ElroLorResult<OrderReturnBean>> getOrderReturnData(@Field("dateType") int dateType);

    @POST("getPerformanceStatistics")
    @FormUrlEncoded
    Observable<ElroLorResult<List<SalemanPerformanceBean>>> getPerformanceStatistics(@Field("dateType") int dateType);

    /**
     * The field is named type, not dateType as in the other statistics calls.
     */
    @POST("getRevenueTrend")
    @FormUrlEncoded
    Observable<ElroLorResult<List<RevenueTrendBean>>> getRevenueTrend(@Field("type") int type);

    /**
     * Like login, this answers with a UserInfoBean; companyId is a primitive long and is always
     * sent.
     */
    @POST("shopExperienceByApp")
    @FormUrlEncoded
    Observable<ElroLorResult<UserInfoBean>> shopExperienceByApp(@Field("companyId") long companyId);

    /**
     * Uses the same single params field as createCompany.
     */
    @POST("updateUserInfo")
    @FormUrlEncoded
    Observable<ElroLorResult<UserInfoBean>> updateUserInfo(@Field("params") String params);

    // ---- provider customer (provider/customer/CustomerServiceImp)
    @POST("save")
    @FormUrlEncoded
    Observable<ElroLorResult<Object>> save(@Field("json") String json);

    /**
     * There is no pageSize field; areaId, typeId and status are Strings that are left out when
     * null.
     */
    @POST("searchCustomerList")
    @FormUrlEncoded
    Observable<ElroLorResult<GetCustomerListResult>> searchCustomerList(@Field("page") int page, @Field("keywords") String keywords,
                                                                        @Field("areaId") String areaId, @Field("typeId") String typeId,
                                                                        @Field("status") String status);

    /**
     * customerId is a primitive long and is always sent; the result type is the same
     * GetOrderListResult as getSaleOrderList.
     */
    @POST("searchSaleOrderList")
    @FormUrlEncoded
    Observable<ElroLorResult<GetOrderListResult>> searchSaleOrderList(@Field("page") int page, @Field("customerId") long customerId);

    // ---- provider order (provider/order/OrderServiceImp)
    @POST("getSaleOrderList")
    @FormUrlEncoded
    Observable<ElroLorResult<GetOrderListResult>> getSaleOrderList(@Field("page") int page, @Field("pageSize") int pageSize,
                                                                   @Field("order_num") String order_num, @Field("start_time") String start_time,
                                                                   @Field("end_time") String end_time, @Field("status") String status,
                                                                   @Field("finance_status") String finance_status, @Field("scope") Long scope);

    /**
     * Both fields are Strings, so order_id goes as text, and the data of the answer is a String.
     */
    @POST("weixinH5Api")
    @FormUrlEncoded
    Observable<ElroLorResult<String>> weixinH5Api(@Field("order_id") String order_id, @Field("url") String url);

    // ---- user info (hdbaselibrary/userinfo/UserInfoServiceImp): the file's bytes in Base64, answered with its URL
    @POST("uploadFile")
    @FormUrlEncoded
    Observable<ElroLorResult<String>> uploadFile(@Field("name") String name, @Field("file") String file);
}
