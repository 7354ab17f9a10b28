/*
 * Declares the deploy-light calls to the AIO server: recently used goods and scenes, goods share
 * links, categories, scene areas, styles and pages, and goods search. Each call returns a cold
 * RxJava 1 Observable of ElroLorResult, so a request is sent once per subscription and not before.
 */
package com.elrolor.ysdhlibrary.aio;

import com.elrolor.hdbaselibrary.common.callback.ElroLorResult;
import com.elrolor.ysdhlibrary.aio.deploylight.bean.ListAllTypeBean;
import com.elrolor.ysdhlibrary.aio.deploylight.bean.ListSceneAreaBean;
import com.elrolor.ysdhlibrary.aio.deploylight.bean.ListSceneBean;
import com.elrolor.ysdhlibrary.aio.goods.bean.GoodsPageDataBean;
import com.elrolor.ysdhlibrary.aio.thomenew.PageDataBean;

import java.util.List;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;
import rx.Observable;

/**
 * Retrofit interface of the AIO API (reached through Network.getAioApi, and through Network.getApi
 * by most deploy-light calls). Each path is the method name; parameters are form fields named as
 * the service implementations name them. Methods are grouped per service, sorted by name in a group.
 */
public interface IYSDingHuoAioAPI {

    // ---- deploy light (aio/deploylight/DeployLightServiceImp)
    @POST("addRecentlyUse")
    @FormUrlEncoded
    Observable<ElroLorResult<Object>> addRecentlyUse(@Field("type") int type, @Field("id") long id);

    /**
     * The share link arrives as the String data of the result; both ids are primitives and are
     * always sent.
     */
    @POST("getGoodsShareUrl")
    @FormUrlEncoded
    Observable<ElroLorResult<String>> getGoodsShareUrl(@Field("goodsId") long goodsId, @Field("shop_id") long shop_id);

    /**
     * The path is the literal lisstAllType in the annotation; renaming the Java method leaves the
     * request unchanged.
     */
    @POST("lisstAllType")
    @FormUrlEncoded
    Observable<ElroLorResult<List<ListAllTypeBean>>> lisstAllType(@Field("companyId") String companyId);

    /**
     * Here companyId is a long, while the list calls take it as a String; all four fields are
     * primitives, so a 0 is sent as "0" rather than left out.
     */
    @POST("listScene")
    @FormUrlEncoded
    Observable<ElroLorResult<PageDataBean<ListSceneBean>>> listScene(@Field("sceneAreaId") long sceneAreaId,
                                                                     @Field("sceneStyle") long sceneStyle,
                                                                     @Field("page") int page,
                                                                     @Field("companyId") long companyId);

    @POST("listSceneArea")
    @FormUrlEncoded
    Observable<ElroLorResult<List<ListSceneAreaBean>>> listSceneArea(@Field("companyId") String companyId);

    /**
     * Styles come back as ListSceneAreaBean, the same type as areas, so both lists share the id,
     * name and select fields.
     */
    @POST("listSceneStyle")
    @FormUrlEncoded
    Observable<ElroLorResult<List<ListSceneAreaBean>>> listSceneStyle(@Field("companyId") String companyId);

    /**
     * keyword and tag_id are Strings that Retrofit leaves out of the form when null; page,
     * pageSize and companyId are always sent.
     */
    @POST("searchGoodsList")
    @FormUrlEncoded
    Observable<ElroLorResult<GoodsPageDataBean>> searchGoodsList(@Field("keyword") String keyword, @Field("page") int page,
                                                                 @Field("pageSize") int pageSize, @Field("companyId") long companyId,
                                                                 @Field("tag_id") String tag_id);

    @POST("searchRecentlyUseGoodsList")
    @FormUrlEncoded
    Observable<ElroLorResult<GoodsPageDataBean>> searchRecentlyUseGoodsList(@Field("size") int size);

    @POST("searchRecentlyUseScene")
    @FormUrlEncoded
    Observable<ElroLorResult<PageDataBean<ListSceneBean>>> searchRecentlyUseScene(@Field("size") int size);
}
