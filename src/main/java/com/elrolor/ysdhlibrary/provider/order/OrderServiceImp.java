/*
 * Sends order-related requests to the ordering API and reports each outcome through a
 * YRequestCallback. Each request runs on the RxJava io scheduler and is observed on the Android
 * main thread, so callback methods run on the UI thread. A successful ElroLorResult passes its
 * data to onSuccess. An unsuccessful one calls onFailed with code 0 and the server message. Errors
 * raised by the observable itself go to an ElroLorAction that wraps the same callback. The two
 * methods share no state.
 */
package com.elrolor.ysdhlibrary.provider.order;

import com.elrolor.hdbaselibrary.common.UrlConstants;
import com.elrolor.hdbaselibrary.common.callback.YRequestCallback;
import com.elrolor.hdbaselibrary.common.callback.ElroLorAction;
import com.elrolor.hdbaselibrary.common.callback.ElroLorResult;
import com.elrolor.hdbaselibrary.retrofit.Network;
import com.elrolor.ysdhlibrary.YSSDK;
import com.elrolor.ysdhlibrary.common.IYSDingHuoApi;
import com.elrolor.ysdhlibrary.oauth.OAuthService;
import com.elrolor.ysdhlibrary.provider.order.bean.GetOrderListResult;
import com.elrolor.yunshllibrary.utils.TextUtil;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class OrderServiceImp implements OrderService {
    @Override
    public void getSaleOrderList(int page, boolean isMy, String start_time, String end_time, final String status, final String finance_status,String orderNum, final YRequestCallback<GetOrderListResult> callback) {
        // isMy 时按当前登录用户过滤订单
        Long userId = YSSDK.getService(OAuthService.class).getUserId();
        // The user id becomes the scope filter only when isMy is set and the id is non-zero: isMy
        // true with id 42 sends 42, while isMy false or an id of 0 sends null.
        Long scope = isMy && userId != 0 ? userId : null;

        // An empty or "0" order status is sent as null, so "0" (全部) acts as "no status filter".
        String statusId = TextUtil.isNotEmpty(status) ? (TextUtil.equals(status,"0") ? null : status) : null;
        // Same rule for the payment status: empty or "0" becomes null.
        String financeStatusId = TextUtil.isNotEmpty(finance_status) ? (TextUtil.equals(finance_status,"0") ? null : finance_status) : null;

        // Page size is fixed at 30; orderNum and the dates pass through unchanged.
        Network.getApi(IYSDingHuoApi.class).getSaleOrderList(page, 30, orderNum, start_time, end_time, statusId, financeStatusId, scope)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<ElroLorResult<GetOrderListResult>>() {
                    @Override
                    public void call(ElroLorResult<GetOrderListResult> result) {
                        // A server-side failure is reported with code 0 and the server message;
                        // transport errors go to ElroLorAction instead.
                        if(result.isSuccess()){
                            // The callback may be null, in which case the result is dropped
                            // without notice.
                            if(callback!=null)
                                callback.onSuccess(result.data);
                        }else{
                            if(callback!=null)
                                callback.onFailed(0, result.message);
                        }
                    }
                }, new ElroLorAction(callback));
    }

    @Override
    public void bulidWeiXinH5PayParams(String order_id, final YRequestCallback<String> callback) {
        // The raw order id is appended to the buyer web base URL: id "1001" gives the base
        // followed by "/OrderDetail?order_=1001". That URL is sent together with the id itself.
        String url = UrlConstants.WebURLBuyer + "/OrderDetail?order_="+order_id;
        Network.getApi(IYSDingHuoApi.class).weixinH5Api(order_id, url )
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<ElroLorResult<String>>() {
                    @Override
                    public void call(ElroLorResult<String> result) {
                        // This follows the same split as the order list. Success passes the
                        // server's string data, and failure reports code 0 with the message, each
                        // only when a callback is given.
                        if(result.isSuccess()){
                            if(callback!=null)
                                callback.onSuccess(result.data);
                        }else{
                            if(callback!=null)
                                callback.onFailed(0, result.message);
                        }
                    }
                }, new ElroLorAction(callback));
    }
}
