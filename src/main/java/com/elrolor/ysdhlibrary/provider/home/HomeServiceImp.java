/*
 * Implements the home-screen service: dashboard statistics, revenue trend, customer and goods
 * sales rankings, lookup lists for customer types, areas, goods types and employees, and account
 * actions such as experience login, profile update and password change. Each method builds a
 * request on IYSDingHuoApi from Network, runs it on the io scheduler, observes on the Android main
 * thread, then unwraps ElroLorResult. Success goes to callback.onSuccess, failure goes to onFailed
 * with code 0 and the server's message, and stream errors go to an ElroLorAction wrapping the
 * callback. Every callback call is guarded by a null check, so callers may pass null just to fire
 * the request. Two methods also rewrite the cached user through UserInfoUtil, and the revenue
 * trend labels its beans from the static tables below.
 */
package com.elrolor.ysdhlibrary.provider.home;

import com.google.gson.Gson;
import com.elrolor.hdbaselibrary.common.callback.YRequestCallback;
import com.elrolor.hdbaselibrary.common.callback.ElroLorAction;
import com.elrolor.hdbaselibrary.common.callback.ElroLorResult;
import com.elrolor.hdbaselibrary.retrofit.Network;
import com.elrolor.hdbaselibrary.userinfo.UserInfoUtil;
import com.elrolor.hdbaselibrary.userinfo.bean.UserInfoBean;
import com.elrolor.ysdhlibrary.YSSDK;
import com.elrolor.ysdhlibrary.common.IYSDingHuoApi;
import com.elrolor.ysdhlibrary.oauth.OAuthService;
import com.elrolor.ysdhlibrary.provider.customer.bean.CustomerAreaBean;
import com.elrolor.ysdhlibrary.provider.customer.bean.CustomerTypeBean;
import com.elrolor.ysdhlibrary.provider.customer.bean.GetCustomerListResult;
import com.elrolor.ysdhlibrary.provider.customer.bean.GetCustomerTypeResult;
import com.elrolor.ysdhlibrary.provider.goods.bean.GetGoodsSaleListResult;
import com.elrolor.ysdhlibrary.provider.goods.bean.GoodsTypeBean;
import com.elrolor.ysdhlibrary.provider.home.bean.CustomerOrderBean;
import com.elrolor.ysdhlibrary.provider.home.bean.CustomerPriceBean;
import com.elrolor.ysdhlibrary.provider.home.bean.EmployeeBean;
import com.elrolor.ysdhlibrary.provider.home.bean.GetEmployeeResult;
import com.elrolor.ysdhlibrary.provider.home.bean.ManageStatisticsBean;
import com.elrolor.ysdhlibrary.provider.home.bean.OrderReturnBean;
import com.elrolor.ysdhlibrary.provider.home.bean.RevenueTrendBean;
import com.elrolor.ysdhlibrary.provider.home.bean.SalemanPerformanceBean;
import com.elrolor.ysdhlibrary.provider.home.bean.UploadUserParams;
import com.elrolor.yunshllibrary.utils.TextUtil;

import java.util.ArrayList;
import java.util.List;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class HomeServiceImp implements HomeService {
    /**
     * Labels for the weekly revenue trend (type 2), from Monday to Sunday. They are indexed by
     * position in the server's list, so entry i labels the i-th data point.
     */
    private static final String[] weekData = {"周一", "周二", "周三", "周四", "周五", "周六", "周日"};
    /**
     * Day-of-month labels "1" to "31" for the monthly trend (type 3); index i maps to day i+1.
     */
    private static final String[] monthData = {"1", "2", "3", "4", "5", "6", "7", "8", "9", "10", "11",
            "12", "13", "14", "15", "16", "17", "18", "19", "20", "21", "22", "23", "24",
            "25", "26", "27", "28", "29", "30", "31"};
    /**
     * Month labels for the yearly trend (type 5), with index 0 being the first month.
     */
    private static final String[] yearData = {"1月", "2月", "3月", "4月", "5月", "6月", "7月",
            "8月", "9月", "10月", "11月", "12月"};

    /**
     * Fetches the summary statistics for one dateType and hands the bean to the callback
     * unchanged.
     */
    @Override
    public void getManageStatistics(int dateType, YRequestCallback<ManageStatisticsBean> callback) {
        Network.getApi(IYSDingHuoApi.class).getManageStatistics(dateType)
                .subscribeOn(Schedulers.io())//请求在新的线程中执行
                .observeOn(AndroidSchedulers.mainThread())//请求完成后在主线程更显UI
                .subscribe(new Action1<ElroLorResult<ManageStatisticsBean>>() {
                               @Override
                               public void call(ElroLorResult<ManageStatisticsBean> result) {
                                   if (result.isSuccess()) {
                                       if (callback != null) {
                                           callback.onSuccess(result.data);
                                       }
                                   } else {
                                       if (callback != null) {
                                           callback.onFailed(0, result.message);
                                       }
                                   }
                               }
                           },
                        new ElroLorAction(callback)
                );
    }

    /**
     * Fetches revenue trend points and labels each one by its position according to type before
     * delivery. type is final because the anonymous subscriber reads it.
     */
    @Override
    public void getRevenueTrend(final int type, YRequestCallback<List<RevenueTrendBean>> callback) {
        Network.getApi(IYSDingHuoApi.class).getRevenueTrend(type)
                .subscribeOn(Schedulers.io())//请求在新的线程中执行
                .observeOn(AndroidSchedulers.mainThread())//请求完成后在主线程更显UI
                .subscribe(new Action1<ElroLorResult<List<RevenueTrendBean>>>() {
                               @Override
                               public void call(ElroLorResult<List<RevenueTrendBean>> result) {
                                   if (result.isSuccess()) {
                                       // A fresh list is built on every success, so a null or
                                       // empty server list reaches onSuccess as an empty list
                                       // rather than null.
                                       List<RevenueTrendBean> list = new ArrayList<>();
                                       if(result.data != null && result.data.size()>0){
                                           // Labels are taken from the static arrays by index.
                                           // This relies on the server returning at most 7 points
                                           // for type 2, 31 for type 3 and 12 for type 5. Any
                                           // other type value leaves node text untouched by this
                                           // method.
                                           for (int i=0;i<result.data.size();i++){
                                               RevenueTrendBean bean = result.data.get(i);
                                               if(type == 2){
                                                   bean.setNodeStr(weekData[i]);
                                               }
                                               else if(type == 3){
                                                   bean.setNodeStr(monthData[i]);
                                                   // Only every third day keeps its point marker. For i
                                                   // = 0, 3, 6 (days 1, 4, 7) the flag is not touched
                                                   // here, while i = 4 (day 5) gives 4 % 3 = 1 and
                                                   // calls setDrawPoint(false). A 31-day chart
                                                   // therefore keeps 11 markers.
                                                   if(i % 3 != 0){
                                                       bean.setDrawPoint(false);
                                                   }
                                               }
                                               else if(type == 5){
                                                   bean.setNodeStr(yearData[i]);
                                               }
                                               // Every bean is added, labelled or not, in the order
                                               // the server returned it.
                                               list.add(bean);
                                           }
                                       }
                                       if (callback != null) {
                                           callback.onSuccess(list);
                                       }
                                   } else {
                                       if (callback != null) {
                                           callback.onFailed(0, result.message);
                                       }
                                   }
                               }
                           },
                        new ElroLorAction(callback)
                );
    }

    /**
     * Per-customer order statistics for a dateType and valueType, delivered exactly as the server
     * returns them.
     */
    @Override
    public void getCustomerOrderStatistics(int dateType, int valueType, YRequestCallback<List<CustomerOrderBean>> callback) {
        Network.getApi(IYSDingHuoApi.class).getCustomerOrderStatistics(dateType,valueType)
                .subscribeOn(Schedulers.io())//请求在新的线程中执行
                .observeOn(AndroidSchedulers.mainThread())//请求完成后在主线程更显UI
                .subscribe(new Action1<ElroLorResult<List<CustomerOrderBean>>>() {
                               @Override
                               public void call(ElroLorResult<List<CustomerOrderBean>> result) {
                                   if (result.isSuccess()) {
                                       if (callback != null) {
                                           callback.onSuccess(result.data);
                                       }
                                   } else {
                                       if (callback != null) {
                                           callback.onFailed(0, result.message);
                                       }
                                   }
                               }
                           },
                        new ElroLorAction(callback)
                );
    }

    /**
     * Goods sales figures reuse CustomerOrderBean as the element type; the arguments go out as
     * goodsType, then dateType.
     */
    @Override
    public void getGoodsSaleData(int goodsType, int dateType, YRequestCallback<List<CustomerOrderBean>> callback) {
        Network.getApi(IYSDingHuoApi.class).getGoodsSaleData(goodsType,dateType)
                .subscribeOn(Schedulers.io())//请求在新的线程中执行
                .observeOn(AndroidSchedulers.mainThread())//请求完成后在主线程更显UI
                .subscribe(new Action1<ElroLorResult<List<CustomerOrderBean>>>() {
                               @Override
                               public void call(ElroLorResult<List<CustomerOrderBean>> result) {
                                   if (result.isSuccess()) {
                                       if (callback != null) {
                                           callback.onSuccess(result.data);
                                       }
                                   } else {
                                       if (callback != null) {
                                           callback.onFailed(0, result.message);
                                       }
                                   }
                               }
                           },
                        new ElroLorAction(callback)
                );
    }

    /**
     * Customer price data for a dateType, passed through as a single bean.
     */
    @Override
    public void getCustomerPriceData(int dateType, YRequestCallback<CustomerPriceBean> callback) {
        Network.getApi(IYSDingHuoApi.class).getCustomerPriceData(dateType)
                .subscribeOn(Schedulers.io())//请求在新的线程中执行
                .observeOn(AndroidSchedulers.mainThread())//请求完成后在主线程更显UI
                .subscribe(new Action1<ElroLorResult<CustomerPriceBean>>() {
                               @Override
                               public void call(ElroLorResult<CustomerPriceBean> result) {
                                   if (result.isSuccess()) {
                                       if (callback != null) {
                                           callback.onSuccess(result.data);
                                       }
                                   } else {
                                       if (callback != null) {
                                           callback.onFailed(0, result.message);
                                       }
                                   }
                               }
                           },
                        new ElroLorAction(callback)
                );
    }

    /**
     * Order return data for a dateType, passed through as a single bean.
     */
    @Override
    public void getOrderReturnData(int dateType, YRequestCallback<OrderReturnBean> callback) {
        Network.getApi(IYSDingHuoApi.class).getOrderReturnData(dateType)
                .subscribeOn(Schedulers.io())//请求在新的线程中执行
                .observeOn(AndroidSchedulers.mainThread())//请求完成后在主线程更显UI
                .subscribe(new Action1<ElroLorResult<OrderReturnBean>>() {
                               @Override
                               public void call(ElroLorResult<OrderReturnBean> result) {
                                   if (result.isSuccess()) {
                                       if (callback != null) {
                                           callback.onSuccess(result.data);
                                       }
                                   } else {
                                       if (callback != null) {
                                           callback.onFailed(0, result.message);
                                       }
                                   }
                               }
                           },
                        new ElroLorAction(callback)
                );
    }

    /**
     * Salesperson performance rows for a dateType, delivered as the server's list.
     */
    @Override
    public void getPerformanceStatistics(int dateType, YRequestCallback<List<SalemanPerformanceBean>> callback) {
        Network.getApi(IYSDingHuoApi.class).getPerformanceStatistics(dateType)
                .subscribeOn(Schedulers.io())//请求在新的线程中执行
                .observeOn(AndroidSchedulers.mainThread())//请求完成后在主线程更显UI
                .subscribe(new Action1<ElroLorResult<List<SalemanPerformanceBean>>>() {
                               @Override
                               public void call(ElroLorResult<List<SalemanPerformanceBean>> result) {
                                   if (result.isSuccess()) {
                                       if (callback != null) {
                                           callback.onSuccess(result.data);
                                       }
                                   } else {
                                       if (callback != null) {
                                           callback.onFailed(0, result.message);
                                       }
                                   }
                               }
                           },
                        new ElroLorAction(callback)
                );
    }

    /**
     * Customer types are requested for the company id held by the OAuthService from YSSDK, with
     * leading arguments 1 and Integer.MAX_VALUE. Only the inner list from result.data.getData() is
     * delivered.
     */
    @Override
    public void getCustomerType(final YRequestCallback<List<CustomerTypeBean>> callback) {
        long companyId = YSSDK.getService(OAuthService.class).getCompanyId();
        // companyId is read when this method runs, not when the response arrives.
        Network.getApi(IYSDingHuoApi.class).getCustomerTypeList(1, Integer.MAX_VALUE, companyId)
                .subscribeOn(Schedulers.io())//请求在新的线程中执行
                .observeOn(AndroidSchedulers.mainThread())//请求完成后在主线程更显UI
                .subscribe(new Action1<ElroLorResult<GetCustomerTypeResult>>() {
                               @Override
                               public void call(ElroLorResult<GetCustomerTypeResult> result) {
                                   if (result.isSuccess()) {
                                       if (callback != null) {
                                           // A successful response must carry data here, because
                                           // getData() is called on it before the callback.
                                           callback.onSuccess(result.data.getData());
                                       }
                                   } else {
                                       if (callback != null) {
                                           callback.onFailed(0, result.message);
                                       }
                                   }
                               }
                           },
                        new ElroLorAction(callback)
                );
    }

    @Override
    public void getCustomerArea(final YRequestCallback<List<CustomerAreaBean>> callback) {
        // Areas arrive wrapped in one CustomerAreaBean, and its getCustomerArea() list is what the
        // callback receives.
        Network.getApi(IYSDingHuoApi.class).getCustomerAreaList()
                .subscribeOn(Schedulers.io())//请求在新的线程中执行
                .observeOn(AndroidSchedulers.mainThread())//请求完成后在主线程更显UI
                .subscribe(new Action1<ElroLorResult<CustomerAreaBean>>() {
                               @Override
                               public void call(ElroLorResult<CustomerAreaBean> result) {
                                   if (result.isSuccess()) {
                                       if (callback != null) {
                                           callback.onSuccess(result.data.getCustomerArea());
                                       }
                                   } else {
                                       if (callback != null) {
                                           callback.onFailed(0, result.message);
                                       }
                                   }
                               }
                           },
                        new ElroLorAction(callback)
                );
    }

    @Override
    public void getGoodsType(final YRequestCallback<List<GoodsTypeBean>> callback) {
        // Goods types arrive wrapped in one GoodsTypeBean, and its getGoodsType() list is what the
        // callback receives.
        Network.getApi(IYSDingHuoApi.class).getGoodsTypeList()
                .subscribeOn(Schedulers.io())//请求在新的线程中执行
                .observeOn(AndroidSchedulers.mainThread())//请求完成后在主线程更显UI
                .subscribe(new Action1<ElroLorResult<GoodsTypeBean>>() {
                               @Override
                               public void call(ElroLorResult<GoodsTypeBean> result) {
                                   if (result.isSuccess()) {
                                       if (callback != null) {
                                           callback.onSuccess(result.data.getGoodsType());
                                       }
                                   } else {
                                       if (callback != null) {
                                           callback.onFailed(0, result.message);
                                       }
                                   }
                               }
                           },
                        new ElroLorAction(callback)
                );
    }

    /**
     * Paged customer sales ranking with 30 rows per page, sorted on the order_total_ field. An
     * order value of true sorts ascending and false sorts descending.
     */
    @Override
    public void getCustomerOrderList(int page, String search, long selectGroupId, int dateType, String beginTime, String endTime,
                                     boolean order, YRequestCallback<GetCustomerListResult> callback) {
        // A group id of 0 means no group filter and is sent as null rather than 0; boxing into
        // Long is what allows the null.
        Long selectPmId = null;
        if(selectGroupId != 0){
            selectPmId = selectGroupId;
        }
        // Empty or null search text becomes null, so the API gets no keyword: for example, ""
        // becomes null while "abc" passes through.
        String searchStr = null;
        if(TextUtil.isNotEmpty(search)){
            searchStr = search;
        }
        String orderValue = order?"asc":"desc";
        // Arguments go out as page, page size 30, keyword, group id, dateType, begin and end time
        // strings, sort field and sort direction. beginTime and endTime are passed through
        // unchecked.
        Network.getApi(IYSDingHuoApi.class).clientSaleStatistics(page,30, searchStr, selectPmId,
                dateType,beginTime,endTime,"order_total_",orderValue)
                .subscribeOn(Schedulers.io())//请求在新的线程中执行
                .observeOn(AndroidSchedulers.mainThread())//请求完成后在主线程更显UI
                .subscribe(new Action1<ElroLorResult<GetCustomerListResult>>() {
                               @Override
                               public void call(ElroLorResult<GetCustomerListResult> result) {
                                   if (result.isSuccess()) {
                                       if (callback != null) {
                                           callback.onSuccess(result.data);
                                       }
                                   } else {
                                       if (callback != null) {
                                           callback.onFailed(0, result.message);
                                       }
                                   }
                               }
                           },
                        new ElroLorAction(callback)
                );
    }

    /**
     * Goods sales ranking with the same shape as getCustomerOrderList, but with 10 rows per page
     * and sorted on sale_total_. Here the group filter is a string that is cleared when empty,
     * rather than a number cleared when zero.
     */
    @Override
    public void getGoodsSaleList(int page, String search, String selectPmId, int dateType, String beginTime,
                                 String endTime, boolean asc, YRequestCallback<GetGoodsSaleListResult> callback) {
        String pmId = null;
        if(TextUtil.isNotEmpty(selectPmId)){
            pmId = selectPmId;
        }
        String searchStr = null;
        if(TextUtil.isNotEmpty(search)){
            searchStr = search;
        }
        String orderValue = asc?"asc":"desc";
        // Same argument order as clientSaleStatistics, with page size 10 and sort field
        // sale_total_.
        Network.getApi(IYSDingHuoApi.class).getGoodsSaleList(page,10, searchStr, pmId,
                dateType,beginTime,endTime,"sale_total_",orderValue)
                .subscribeOn(Schedulers.io())//请求在新的线程中执行
                .observeOn(AndroidSchedulers.mainThread())//请求完成后在主线程更显UI
                .subscribe(new Action1<ElroLorResult<GetGoodsSaleListResult>>() {
                               @Override
                               public void call(ElroLorResult<GetGoodsSaleListResult> result) {
                                   if (result.isSuccess()) {
                                       if (callback != null) {
                                           callback.onSuccess(result.data);
                                       }
                                   } else {
                                       if (callback != null) {
                                           callback.onFailed(0, result.message);
                                       }
                                   }
                               }
                           },
                        new ElroLorAction(callback)
                );
    }

    /**
     * Fetches an experience buyer account for the current company.
     */
    @Override
    public void getExperienceBuyerUser(YRequestCallback<UserInfoBean> callback) {
        // The company id comes from UserInfoUtil, not from OAuthService as in getCustomerType, and
        // it is read on the calling thread before the request is built.
        final long companyId = UserInfoUtil.getCompanyId();
        Network.getApi(IYSDingHuoApi.class).shopExperienceByApp(companyId)
                .subscribeOn(Schedulers.io())//请求在新的线程中执行
                .observeOn(AndroidSchedulers.mainThread())//请求完成后在主线程更显UI
                .subscribe(new Action1<ElroLorResult<UserInfoBean>>() {
                               @Override
                               public void call(ElroLorResult<UserInfoBean> result) {
                                   if (result.isSuccess()) {
                                       // The returned user is flagged as an experience account and
                                       // saved before the callback runs, so the stored user
                                       // switches even when callback is null.
                                       result.data.setExperience(true);
                                       UserInfoUtil.saveUserInfo(result.data);
                                       if (callback != null) {
                                           callback.onSuccess(result.data);
                                       }
                                   } else {
                                       if (callback != null) {
                                           callback.onFailed(0, result.message);
                                       }
                                   }
                               }
                           },
                        new ElroLorAction(callback)
                );
    }

    @Override
    public void updateUserToServer(final UploadUserParams params, final YRequestCallback<UserInfoBean> callback) {
        // The whole params object is serialised with Gson and sent as one JSON string.
        Gson gson = new Gson();
        String s = gson.toJson(params);
        Network.getApi(IYSDingHuoApi.class).updateUserInfo(s)
                .subscribeOn(Schedulers.io())//请求在新的线程中执行
                .observeOn(AndroidSchedulers.mainThread())//请求完成后在主线程更显UI
                .subscribe(new Action1<ElroLorResult<UserInfoBean>>() {
                               @Override
                               public void call(ElroLorResult<UserInfoBean> result) {
                                   if (result.isSuccess()) {
                                   // On success the cached user from OAuthService is patched
                                   // rather than replaced. Only fields the caller filled in are
                                   // copied: name and phone from the server's reply, and head
                                   // image from the request itself.
                                   UserInfoBean userInfo = YSSDK.getService(OAuthService.class).getUserInfo();
                                   // Fields left empty in params keep their cached values, even if
                                   // the server's reply holds something else for them.
                                   if(TextUtil.isNotEmpty(params.getName_())){
                                       userInfo.setName_(result.data.getName_());
                                   }
                                   if(TextUtil.isNotEmpty(params.getPhone_())) {
                                       userInfo.setPhone_(result.data.getPhone_());
                                   }
                                   if(TextUtil.isNotEmpty(params.getHead_img_())){
                                       userInfo.setHead_img_(params.getHead_img_());
                                   }
                                   // The patched user is saved before the callback, so stored
                                   // state matches what the caller receives.
                                   UserInfoUtil.saveUserInfo(userInfo);
                                       if (callback != null) {
                                           // The callback receives the merged local user object,
                                           // not result.data.
                                           callback.onSuccess(userInfo);
                                       }
                                   } else {
                                       if (callback != null) {
                                           callback.onFailed(0, result.message);
                                       }
                                   }
                               }
                           },
                        new ElroLorAction(callback)
                );
    }

    @Override
    public void changePassword(String oldPwd, String newPwd, String newPwd1, YRequestCallback<Object> callback) {
        // All three passwords are hashed with TextUtil.md5Lower before sending, so the request
        // carries only the lowercase digests. This method does not compare newPwd with newPwd1.
        Network.getApi(IYSDingHuoApi.class).changeUserPass(TextUtil.md5Lower(oldPwd),
                TextUtil.md5Lower(newPwd),TextUtil.md5Lower(newPwd1))
                .subscribeOn(Schedulers.io())//请求在新的线程中执行
                .observeOn(AndroidSchedulers.mainThread())//请求完成后在主线程更显UI
                .subscribe(new Action1<ElroLorResult<Object>>() {
                               @Override
                               public void call(ElroLorResult<Object> result) {
                                   if (result.isSuccess()) {
                                       if (callback != null) {
                                           // Success carries no payload, so onSuccess receives
                                           // null.
                                           callback.onSuccess(null);
                                       }
                                   } else {
                                       if (callback != null) {
                                           callback.onFailed(0, result.message);
                                       }
                                   }
                               }
                           },
                        new ElroLorAction(callback)
                );
    }

    @Override
    public void getEmployeeList(YRequestCallback<List<EmployeeBean>> callback) {
        // Requests employees with the arguments Integer.MAX_VALUE, then 1.
        Network.getApi(IYSDingHuoApi.class).getEmployeeList(Integer.MAX_VALUE,1)
                .subscribeOn(Schedulers.io())//请求在新的线程中执行
                .observeOn(AndroidSchedulers.mainThread())//请求完成后在主线程更显UI
                .subscribe(new Action1<ElroLorResult<GetEmployeeResult>>() {
                               @Override
                               public void call(ElroLorResult<GetEmployeeResult> result) {
                                   if (result.isSuccess()) {
                                       if (callback != null) {
                                           // Only the inner list from result.data.getData()
                                           // reaches the callback, so a successful response must
                                           // include data.
                                           callback.onSuccess(result.data.getData());
                                       }
                                   } else {
                                       if (callback != null) {
                                           callback.onFailed(0, result.message);
                                       }
                                   }
                               }
                           },
                        new ElroLorAction(callback)
                );
    }
}
