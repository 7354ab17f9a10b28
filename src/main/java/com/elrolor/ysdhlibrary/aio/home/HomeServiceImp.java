/*
 * Runs the aio home requests and stores or reads the company id and logo url. Each request gets an
 * API object from Network, runs the call on the RxJava io scheduler and handles the reply on the
 * Android main thread. A successful ElroLorResult passes its data to onSuccess, and an
 * unsuccessful one calls onFailed with code 0 and the server message. Errors raised by the stream
 * go to an ElroLorAction that wraps the same callback. The two setters hand their value and the
 * YSLibrary context to AIOUserInfoUtil, and the two getters ask AIOUserInfoUtil for the same
 * values without a context.
 */
package com.elrolor.ysdhlibrary.aio.home;

import com.elrolor.hdbaselibrary.common.callback.YRequestCallback;
import com.elrolor.hdbaselibrary.common.callback.ElroLorAction;
import com.elrolor.hdbaselibrary.common.callback.ElroLorResult;
import com.elrolor.hdbaselibrary.retrofit.Network;
import com.elrolor.ysdhlibrary.YSLibrary;
import com.elrolor.ysdhlibrary.aio.AIOUserInfoUtil;
import com.elrolor.ysdhlibrary.aio.IYSDingHuoAioAPI;
import com.elrolor.ysdhlibrary.aio.IYSDingHuoAioCheckAPI;
import com.elrolor.ysdhlibrary.aio.home.bean.AppBean;
import com.elrolor.ysdhlibrary.aio.home.bean.HomeDataBean;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class HomeServiceImp implements HomeService {
    @Override
    public void checkApp(final YRequestCallback callback) {
        // Asks for the version of the fixed app code "aio" and sends no platform, unlike
        // getAppVersionInfo, which takes both values from the caller.
        Network.getAioCheckApi(IYSDingHuoAioCheckAPI.class)
                .getVersion("aio")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<ElroLorResult<AppBean>>() {
                    @Override
                    public void call(ElroLorResult<AppBean> result) {
                        // A reply the server marks unsuccessful is reported through onFailed with
                        // code 0 and the server message. Transport or parse errors never reach
                        // this method; they go to the ElroLorAction error handler instead.
                        if (result.isSuccess()){
                            // A null callback makes the request fire-and-forget, and the reply is
                            // dropped without an error.
                            if (callback != null) {
                                callback.onSuccess(result.data);
                            }
                        }else {
                            if (callback != null) {
                                callback.onFailed(0, result.message);
                            }
                        }
                    }
                }, new ElroLorAction(callback));
    }

    @Override
    public void getAppVersionInfo(String appCode, String platform, final YRequestCallback<AppBean> callback) {
        // appCode and platform are passed on unchanged, and the callback is typed to AppBean to
        // match result.data in the reply.
        Network.getAioApi(IYSDingHuoAioAPI.class)
                .getAppVersionInfo(appCode,platform)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<ElroLorResult<AppBean>>() {
                    @Override
                    public void call(ElroLorResult<AppBean> result) {
                        if (result.isSuccess()){
                            if (callback != null) {
                                callback.onSuccess(result.data);
                            }
                        }else {
                            if (callback != null) {
                                callback.onFailed(0, result.message);
                            }
                        }
                    }
                }, new ElroLorAction(callback));
    }

    @Override
    public void getHomeInfo(long userId,long companyId,final YRequestCallback callback) {
        // userId and companyId come from the caller rather than from getCompanyId, so the caller
        // decides which company's home data is loaded.
        Network.getAioApi(IYSDingHuoAioAPI.class)
                .getHomeInfo(userId,companyId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<ElroLorResult<HomeDataBean>>() {
                    @Override
                    public void call(ElroLorResult<HomeDataBean> result) {
                        if (result.isSuccess()){
                            if (callback != null) {
                                callback.onSuccess(result.data);
                            }
                        }else {
                            if (callback != null) {
                                callback.onFailed(0, result.message);
                            }
                        }
                    }
                }, new ElroLorAction(callback));
    }

    @Override
    public void setCompanyId(long companyId) {
        // The context comes from YSLibrary.getLibrary(), so that library object must already be
        // set up when this runs.
        AIOUserInfoUtil.setCompanyId(YSLibrary.getLibrary().getContext(),companyId);
    }

    @Override
    public void setLogoUrl(String url) {
        AIOUserInfoUtil.setLogoUrl(YSLibrary.getLibrary().getContext(),url);
    }

    @Override
    public long getCompanyId() {
        // Whatever AIOUserInfoUtil currently holds is returned, with no fallback added here.
        return AIOUserInfoUtil.getCompanyId();
    }

    @Override
    public String getLogoUrl() {
        return AIOUserInfoUtil.getLogoUrl();
    }

}
