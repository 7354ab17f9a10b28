/*
 * Fetches goods, category, brand and style data for the logged-in user's company from the remote
 * API and hands each result to a YRequestCallback. Every method follows the same path: it reads
 * the company id from UserInfoUtil, builds the call on the IYSDingHuoApi proxy, runs it on the
 * RxJava io scheduler and delivers on the Android main thread. A successful response is unwrapped
 * into the callback's type. A response whose isSuccess is false becomes onFailed with code 0 and
 * the server message. The callback may be null, and each result branch checks for it before
 * calling.
 */
package allelin.service;

import com.elrolor.hdbaselibrary.common.callback.YRequestCallback;
import com.elrolor.hdbaselibrary.common.callback.ElroLorAction;
import com.elrolor.hdbaselibrary.common.callback.ElroLorResult;
import com.elrolor.hdbaselibrary.common.entity.PageDataBean;
import com.elrolor.hdbaselibrary.retrofit.Network;
import com.elrolor.hdbaselibrary.userinfo.UserInfoUtil;
import com.elrolor.ysdhlibrary.common.IYSDingHuoApi;
import com.elrolor.ysdhlibrary.provider.goods.bean.GoodsBean;
import com.elrolor.ysdhlibrary.provider.goods.bean.GoodsPageDataBean;

import java.util.List;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

import allelin.bean.BrandBean;
import allelin.bean.GetGoodsResultBean;
import allelin.bean.GetTypeResultBean;
import allelin.bean.SimpleGoodsBean;
import allelin.bean.StyleBean;
import allelin.bean.TypeBean;

public class GoodsServiceImp implements GoodsService {
    @Override
    public void getGoodsList(int pager, long typeId, long brandId, long styleId, YRequestCallback<PageDataBean<SimpleGoodsBean>> callback) {
        // A zero brand, type or style id is sent as null rather than 0; the ternary boxes the
        // other branch to Long, so typeId 12 with brandId 0 sends type 12 and no brand.
        Network.getApi(IYSDingHuoApi.class)
                .searchGoodsListForShop(pager, UserInfoUtil.getCompanyId(), brandId == 0 ? null :brandId,
                        typeId == 0 ? null : typeId, styleId == 0 ? null : styleId, 1)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<ElroLorResult<GetGoodsResultBean>>() {
                    // A success with a server-side failure flag is reported through onFailed with
                    // code 0 and the server message. Errors raised by the stream itself go to the
                    // ElroLorAction built from the same callback.
                    @Override
                    public void call(ElroLorResult<GetGoodsResultBean> elroLorResult) {
                        if(elroLorResult.isSuccess()){
                            if(callback != null){
                                // The page bean is built with the server's total count and no
                                // list, then this page's pdList is added through addDatas with
                                // true. The callback therefore receives both the overall total and
                                // the current page's items in one object.
                                PageDataBean<SimpleGoodsBean> dataBean = new PageDataBean<>(elroLorResult.data.getTotalResult(), null);
                                dataBean.addDatas(true, elroLorResult.data.getPdList());
                                callback.onSuccess(dataBean);
                            }
                        }else{
                            if(callback != null){
                                callback.onFailed(0, elroLorResult.message);
                            }
                        }
                    }
                }, new ElroLorAction<GetGoodsResultBean>(callback));
    }
    @Override
    public void getTypeList(final YRequestCallback<List<TypeBean>> callback) {
        // Only the list inside the GetTypeResultBean wrapper is passed on; the wrapper itself is
        // dropped.
        Network.getApi(IYSDingHuoApi.class)
                .getTypeList(UserInfoUtil.getCompanyId())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<ElroLorResult<GetTypeResultBean>>() {
                    @Override
                    public void call(ElroLorResult<GetTypeResultBean> elroLorResult) {
                        if(elroLorResult.isSuccess()){
                            if(callback != null){
                                callback.onSuccess(elroLorResult.data.getData());
                            }
                        }else{
                            if(callback != null){
                                callback.onFailed(0, elroLorResult.message);
                            }
                        }
                    }
                }, new ElroLorAction<GetTypeResultBean>(callback));
    }
    @Override
    public void getBrandList( final YRequestCallback<List<BrandBean>> callback) {
        // Unlike getTypeList, the response data is already the list, so it is handed over as is,
        // including null if the server sent no data.
        Network.getApi(IYSDingHuoApi.class)
                .getBrandList(UserInfoUtil.getCompanyId())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<ElroLorResult<List<BrandBean>>>() {
                    @Override
                    public void call(ElroLorResult<List<BrandBean>> elroLorResult) {
                        if(elroLorResult.isSuccess()){
                            if(callback != null){
                                callback.onSuccess(elroLorResult.data);
                            }
                        }else{
                            if(callback != null){
                                callback.onFailed(0, elroLorResult.message);
                            }
                        }
                    }
                }, new ElroLorAction<List<BrandBean>>(callback));
    }
    @Override
    public void getStyleList(final YRequestCallback<List<StyleBean>> callback) {
        // Same shape as getBrandList: the data list goes straight to onSuccess, and an isSuccess
        // of false yields onFailed(0, message).
        Network.getApi(IYSDingHuoApi.class)
                .getStyleList(UserInfoUtil.getCompanyId())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<ElroLorResult<List<StyleBean>>>() {
                    @Override
                    public void call(ElroLorResult<List<StyleBean>> elroLorResult) {
                        if(elroLorResult.isSuccess()){
                            if(callback != null){
                                callback.onSuccess(elroLorResult.data);
                            }
                        }else{
                            if(callback != null){
                                callback.onFailed(0, elroLorResult.message);
                            }
                        }
                    }
                }, new ElroLorAction<List<StyleBean>>(callback));
    }

    @Override
    public void getGoodsDetailForShop(long goodsId, final long skuId, final YRequestCallback<GoodsBean> callback) {
        long companyId = UserInfoUtil.getCompanyId();
        // A skuId of 0 is sent as null, so getGoodsDetailForShop(5, 0, cb) asks for goods 5
        // without a sku, while skuId 7 is sent as 7.
        Long sku = skuId == 0 ? null : skuId;
        Network.getApi(IYSDingHuoApi.class).getGoodsForShop(companyId, goodsId, sku, 1)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<ElroLorResult<GoodsPageDataBean>>() {
            @Override
            public void call(ElroLorResult<GoodsPageDataBean> result) {
                if(result.isSuccess()){
                    if(callback != null){
                        // Only the first entry of pdList is delivered. A success with null data, a
                        // null list or an empty list is turned into onFailed with code 0 and a
                        // fixed not-found message, so a missing list never reaches onSuccess.
                        if(result.data != null && result.data.getPdList() != null && !result.data.getPdList().isEmpty()) {
                            callback.onSuccess(result.data.getPdList().get(0));
                        }else{
                            callback.onFailed(0, "该企业下未找到相应的商品");
                        }
                    }
                }else{
                    if(callback != null){
                        callback.onFailed(0, result.message);
                    }
                }
            }
        }, new ElroLorAction<GoodsPageDataBean>(callback));
    }
}
