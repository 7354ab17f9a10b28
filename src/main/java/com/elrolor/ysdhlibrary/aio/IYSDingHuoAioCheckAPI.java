package com.elrolor.ysdhlibrary.aio;

import com.elrolor.hdbaselibrary.common.callback.ElroLorResult;
import com.elrolor.ysdhlibrary.aio.home.bean.AppBean;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;
import rx.Observable;

/**
 * Retrofit interface of the AIO version check (base UrlConstants.AIO_APP_CHECK_URL, see
 * Network.getAioCheckApi). The path is the method name.
 */
public interface IYSDingHuoAioCheckAPI {

    @POST("getVersion")
    @FormUrlEncoded
    Observable<ElroLorResult<AppBean>> getVersion(@Field("app") String app);
}
