/*
 * Fetches the newer home page data and the goods for one goods floor from the aio API. Two methods
 * return a HomeNewDataResult from the same endpoint method, one with a type argument and one
 * without. The third returns a PageDataBean of GoodsBean selected by source type, source value and
 * sort. In every method the reply's data goes unchanged to the YRequestCallback given by the
 * caller.
 */
package com.elrolor.ysdhlibrary.aio.thomenew;

import com.elrolor.hdbaselibrary.common.callback.YRequestCallback;
import com.elrolor.hdbaselibrary.common.callback.ElroLorAction;
import com.elrolor.hdbaselibrary.common.callback.ElroLorResult;
import com.elrolor.hdbaselibrary.retrofit.Network;
import com.elrolor.ysdhlibrary.aio.IYSDingHuoAioAPI;
import com.elrolor.ysdhlibrary.aio.goods.bean.GoodsBean;

import java.util.HashMap;
import java.util.Map;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * Every request here follows the same pattern. Results arrive on the main thread, a null callback
 * is skipped, and an unsuccessful reply goes to onFailed with code 0. Transport errors go to
 * ElroLorAction.
 */
public class HomeNewServiceImp implements HomeNewService {
    /**
     * type is the only argument sent to getTvHomeDataNew, while getHomeData below calls the
     * overload with no argument.
     */
    @Override
    public void getListData(int type, YRequestCallback<HomeNewDataResult> callback) {
        Network.getAioApi(IYSDingHuoAioAPI.class)
                .getTvHomeDataNew(type)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<ElroLorResult<HomeNewDataResult>>() {
                    @Override
                    public void call(ElroLorResult<HomeNewDataResult> result) {
                        if (result.isSuccess()){
                            if (callback != null) {
                                // result.data is passed on as it is, with no null check, so an
                                // empty successful reply reaches onSuccess as null.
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

    /**
     * Calls getTvHomeDataNew without a type and handles the reply exactly as getListData does.
     */
    @Override
    public void getHomeData(YRequestCallback<HomeNewDataResult> callback) {
        Network.getAioApi(IYSDingHuoAioAPI.class)
                .getTvHomeDataNew()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<ElroLorResult<HomeNewDataResult>>() {
                    @Override
                    public void call(ElroLorResult<HomeNewDataResult> result) {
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

    /**
     * type, val and sort match GoodSettingBean's goods source type, source value and sort fields,
     * and showCount is sent with them.
     */
    @Override
    public void getHomeGoodsList(int showCount,int type,String val,int sort,
                                 YRequestCallback<PageDataBean<GoodsBean>> callback) {
        Map<String,Object> params = new HashMap<>();
        params.put("showCount",showCount);
        params.put("currentPage",1);
        params.put("goods_source_type_",type);
        params.put("goods_source_val_",val);
        params.put("goods_sort_",sort);
        // Every argument is turned into a String by concatenating it with an empty string, and
        // currentPage is always "1", so only the first page is ever requested. For example,
        // showCount 8, type 2 and sort 0 become "8", "1", "2", val and "0". A null val goes out as
        // the text "null".
        Network.getAioApi(IYSDingHuoAioAPI.class)
                .getTvHomeGoodsListNew(""+showCount,"1","" + type,""+val,""+sort)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<ElroLorResult<PageDataBean<GoodsBean>>>() {
                    @Override
                    public void call(ElroLorResult<PageDataBean<GoodsBean>> result) {
                        if (result.isSuccess()){
                            if (callback != null) {
                                // The whole PageDataBean reaches the callback, so any paging data
                                // it carries stays with the goods list.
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
}
