/*
 * Implements the customer service by turning each call into a request on the IYSDingHuoApi
 * interface obtained from Network, run on the RxJava io scheduler and delivered on the Android
 * main thread. Every method follows the same path. A successful ElroLorResult goes to
 * callback.onSuccess, and an unsuccessful one goes to callback.onFailed with code 0 and the
 * server's message. Errors raised by the stream itself go to an ElroLorAction built on the same
 * callback. No state is kept between calls.
 */
package com.elrolor.ysdhlibrary.provider.customer;

import com.elrolor.hdbaselibrary.common.callback.YRequestCallback;
import com.elrolor.hdbaselibrary.common.callback.ElroLorAction;
import com.elrolor.hdbaselibrary.common.callback.ElroLorResult;
import com.elrolor.hdbaselibrary.retrofit.Network;
import com.elrolor.ysdhlibrary.common.IYSDingHuoApi;
import com.elrolor.ysdhlibrary.provider.customer.bean.GetCustomerListResult;
import com.elrolor.ysdhlibrary.provider.order.bean.GetOrderListResult;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class CustomerServiceImp implements CustomerService {
    /**
     * Search without keywords: the keyword slot of the API call is filled with null. The arguments
     * go out as page, null, areaId, typeId, status, so the API receives areaId before typeId even
     * though this method takes typeId first.
     */
    @Override
    public void searchCustomerList(int page, String typeId, String areaId, String status, final YRequestCallback<GetCustomerListResult> callback) {
        Network.getApi(IYSDingHuoApi.class).searchCustomerList(page, null, areaId, typeId, status)
                .subscribeOn(Schedulers.io())//请求在新的线程中执行
                .observeOn(AndroidSchedulers.mainThread())//请求完成后在主线程更显UI
                .subscribe(new Action1<ElroLorResult<GetCustomerListResult>>() {
                               @Override
                               public void call(ElroLorResult<GetCustomerListResult> result) {
                                   // The callback is called here without a null check, so callers
                                   // of this class must pass a non-null callback.
                                   if (result.isSuccess()) {
                                       callback.onSuccess(result.data);
                                   } else {
                                       callback.onFailed(0, result.message);
                                   }
                               }
                           },
                        new ElroLorAction(callback)
                );
    }

    /**
     * Same request as the overload above, but it forwards the caller's keywords, and the
     * parameters already arrive in the API's order.
     */
    @Override
    public void searchCustomerList(int page, String keywords, String areaId, String typeId, String status, YRequestCallback<GetCustomerListResult> callback) {
        Network.getApi(IYSDingHuoApi.class).searchCustomerList(page, keywords, areaId, typeId, status)
                .subscribeOn(Schedulers.io())//请求在新的线程中执行
                .observeOn(AndroidSchedulers.mainThread())//请求完成后在主线程更显UI
                .subscribe(new Action1<ElroLorResult<GetCustomerListResult>>() {
                               @Override
                               public void call(ElroLorResult<GetCustomerListResult> result) {
                                   if (result.isSuccess()) {
                                       callback.onSuccess(result.data);
                                   } else {
                                       callback.onFailed(0, result.message);
                                   }
                               }
                           },
                        new ElroLorAction(callback)
                );
    }

    @Override
    public void searchCustomerOrderList(int page, long customerId, YRequestCallback<GetOrderListResult> callback) {
        // A customer's order history is fetched through the sale-order endpoint, filtered by
        // customerId, one page at a time.
        Network.getApi(IYSDingHuoApi.class).searchSaleOrderList(page, customerId)
                .subscribeOn(Schedulers.io())//请求在新的线程中执行
                .observeOn(AndroidSchedulers.mainThread())//请求完成后在主线程更显UI
                .subscribe(new Action1<ElroLorResult<GetOrderListResult>>() {
                               @Override
                               public void call(ElroLorResult<GetOrderListResult> result) {
                                   if (result.isSuccess()) {
                                       callback.onSuccess(result.data);
                                   } else {
                                       callback.onFailed(0, result.message);
                                   }
                               }
                           },
                        new ElroLorAction(callback)
                );
    }

    @Override
    public void saveOrEdit(String json, YRequestCallback<Object> callback) {
        // The json string is passed to save unchanged; the caller is responsible for building it.
        Network.getApi(IYSDingHuoApi.class).save(json)
                .subscribeOn(Schedulers.io())//请求在新的线程中执行
                .observeOn(AndroidSchedulers.mainThread())//请求完成后在主线程更显UI
                .subscribe(new Action1<ElroLorResult<Object>>() {
                               @Override
                               public void call(ElroLorResult<Object> result) {
                                   if (result.isSuccess()) {
                                       // On success the server's data is dropped and the integer 0
                                       // is passed to onSuccess, so callers learn only that the
                                       // save succeeded.
                                       callback.onSuccess(0);
                                   } else {
                                       callback.onFailed(0, result.message);
                                   }
                               }
                           },
                        new ElroLorAction(callback)
                );
    }
}
