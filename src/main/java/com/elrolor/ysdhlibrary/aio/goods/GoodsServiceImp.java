/*
 * Fetches goods, options, sale settings, property trees, types, brands and home-page data from the
 * AIO network API, and keeps favourites, browsing history and search history through
 * AIOUserInfoUtil. Each network method subscribes on the Rx IO scheduler and observes on the
 * Android main thread. A successful ElroLorResult goes to the YRequestCallback's onSuccess and any
 * other result goes to onFailed with code 0 and the server message, and an ElroLorAction built
 * from the same callback takes the stream's error path. The local-storage methods run
 * synchronously on the caller's thread. getReflashGoods and getMoreGoods share one instance's
 * paging state, so together they build a single growing list.
 */
package com.elrolor.ysdhlibrary.aio.goods;

import com.elrolor.hdbaselibrary.common.callback.YRequestCallback;
import com.elrolor.hdbaselibrary.common.callback.ElroLorAction;
import com.elrolor.hdbaselibrary.common.callback.ElroLorResult;
import com.elrolor.hdbaselibrary.retrofit.Network;
import com.elrolor.ysdhlibrary.YSLibrary;
import com.elrolor.ysdhlibrary.aio.AIOUserInfoUtil;
import com.elrolor.ysdhlibrary.aio.IYSDingHuoAioAPI;
import com.elrolor.ysdhlibrary.aio.goods.bean.GoodsBean;
import com.elrolor.ysdhlibrary.aio.goods.bean.GoodsOptionDataBean;
import com.elrolor.ysdhlibrary.aio.goods.bean.GoodsPageDataBean;
import com.elrolor.ysdhlibrary.aio.goods.bean.GoodsPropertyTreeBean;
import com.elrolor.ysdhlibrary.aio.goods.bean.GoodsSaleSettingBean;
import com.elrolor.ysdhlibrary.aio.goods.bean.GoodsSearchHistoryBean;
import com.elrolor.ysdhlibrary.aio.goods.bean.GoodsSearchParam;
import com.elrolor.ysdhlibrary.aio.goods.bean.GoodsTypeBean;
import com.elrolor.ysdhlibrary.aio.thomenew.HomeNewDataResult;
import com.elrolor.ysdhlibrary.aio.thomenew.PageDataBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

import allelin.bean.BrandBean;

/**
 * One instance should serve one paged list, because the paging fields are shared by every
 * getReflashGoods and getMoreGoods call made on it. Those fields are changed only inside the
 * main-thread observer, except the refresh counter, which is bumped on the calling thread when the
 * request is built.
 */
public class GoodsServiceImp implements GoodsService {

    /**
     * The page size sent with every getGoods and getNewGoods request. getHomeGoodsList takes its
     * size from its caller instead.
     */
    public static final long PAGE_SIZE = 20;
    /**
     * The list is created on the first accepted page, cleared when a refresh response arrives, and
     * put back into each GoodsPageDataBean with setPdList. Callers therefore receive this same
     * list object every time, and its contents keep changing with later loads.
     */
    private List<GoodsBean> goodsLists;
    /**
     * The last page loaded, zero until the first one arrives; getMoreGoods asks for the page after
     * it, so calling getMoreGoods first requests page 1 as well.
     */
    private long curPage = 0;
    /** Refreshes sent; a response to a request sent before the latest refresh is dropped. */
    private long reflashes = 0;

    /**
     * Nothing is set up here: the list stays null until a page arrives, and both counters start at
     * zero.
     */
    public GoodsServiceImp() {
    }

    @Override
    public void getGoodsOption(long id, final YRequestCallback callback) {
        // The callback is a raw type, so the option data is passed to onSuccess without any type
        // check.
        Network.getAioApi(IYSDingHuoAioAPI.class).getGoodsOption(id)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<ElroLorResult<GoodsOptionDataBean>>() {
                    @Override
                    public void call(ElroLorResult<GoodsOptionDataBean> result) {
                        if (result.isSuccess()) {
                            if (callback != null) {
                                callback.onSuccess(result.data);
                            }
                        } else {
                            if (callback != null) {
                                // Every server-side failure is reported with code 0 and the
                                // server's message. Transport errors go through ElroLorAction
                                // instead.
                                callback.onFailed(0, result.message);
                            }
                        }
                    }
                }, new ElroLorAction(callback));
    }

    @Override
    public void getSaleSetting(long id, final YRequestCallback<GoodsSaleSettingBean> callback) {
        // Follows the same success and failure routing as getGoodsOption, but the callback is
        // typed to the sale-setting bean.
        Network.getAioApi(IYSDingHuoAioAPI.class).getSaleSetting(id)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<ElroLorResult<GoodsSaleSettingBean>>() {
                    @Override
                    public void call(ElroLorResult<GoodsSaleSettingBean> result) {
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
                }, new ElroLorAction(callback));
    }

    @Override
    public void getReflashGoods(GoodsSearchParam searchParam, YRequestCallback callback) {
        // Requests page 1 and bumps the refresh counter, so any response still on its way for an
        // earlier request is dropped when it arrives.
        getGoods(true,searchParam,callback);
    }

    @Override
    public void getMoreGoods(GoodsSearchParam searchParam, YRequestCallback callback) {
        // Appends the next page to the shared list, keeping the current refresh tag.
        getGoods(false,searchParam,callback);
    }

    private void getGoods(final boolean isReflash,GoodsSearchParam searchParam,final YRequestCallback callback) {
        // A refresh restarts at page 1 and a "more" request asks for the page after the last one
        // loaded. curPage moves only when that page arrives, so after a failed "more" request the
        // next one asks for the same page again.
        final long page = isReflash ? 1 : curPage + 1;
        // The request is tagged with the refresh count at the moment it is sent. For example, with
        // reflashes at 2 a refresh sets it to 3 and tags its request 3. A "more" request sent just
        // before was tagged 2, so its response fails the check below and is dropped.
        final long reflash = isReflash ? ++reflashes : reflashes;
        // searchParam must not be null, because its getters are called here when the request is
        // built, before anything is sent.
        Network.getAioApi(IYSDingHuoAioAPI.class).getGoods(
                PAGE_SIZE, page,
                searchParam.getOrderby(),
                searchParam.getAscending(),
                searchParam.getCompany_(),
                searchParam.getType_(),
                searchParam.getKeyword_(),
                searchParam.getBrand_(),
                searchParam.getStyle_(),
                searchParam.getTag_())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<ElroLorResult<GoodsPageDataBean>>() {
                    @Override
                    public void call(ElroLorResult<GoodsPageDataBean> result) {
                        if (result.isSuccess()) {
                            // The list and curPage are updated only when a callback is present and
                            // no refresh was sent after this request; otherwise the page is dropped.
                            if(callback != null && reflash == reflashes){
                                if(goodsLists == null){
                                    goodsLists = new ArrayList<GoodsBean>();
                                }
                                // Clearing happens when the refresh response arrives; a "more"
                                // response sent before the refresh was dropped above.
                                if(isReflash){
                                    goodsLists.clear();
                                }
                                // Worked example: a refresh returns 20 items, so the list holds 20
                                // and curPage is 1. A "more" request then asks for page 2, and its
                                // 20 items bring the list to 40 with curPage at 2.
                                goodsLists.addAll(result.data.getPdList());
                                curPage = page;
                                // The page's own list is replaced with the accumulated one, so the
                                // callback receives every item loaded so far and not only this
                                // page.
                                result.data.setPdList(goodsLists);
                                callback.onSuccess(result.data);
                            }
                        } else {
                            // Failures are reported whatever the refresh tag is, and they leave
                            // both the list and curPage unchanged.
                            if(callback != null){
                                callback.onFailed(0, result.message);
                            }
                        }
                    }
                }, new ElroLorAction(callback));
    }


    @Override
    public void getGoodsList(GoodsSearchParam searchParam, final YRequestCallback callback) {
        // Unlike getGoods, this keeps no state: the page number comes from
        // searchParam.getCurPage(), and the activity id and property-id JSON filters are added.
        // Each page is handed back exactly as the server sent it.
        Network.getAioApi(IYSDingHuoAioAPI.class).getNewGoods(
                PAGE_SIZE,
                searchParam.getCurPage(),
                searchParam.getOrderby(),
                searchParam.getAscending(),
                searchParam.getCompany_(),
                searchParam.getType_(),
                searchParam.getKeyword_(),
                searchParam.getBrand_(),
                searchParam.getStyle_(),
                searchParam.getTag_(),
                searchParam.getGoods_activity_id_(),
                searchParam.getProperty_ids_json_())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<ElroLorResult<GoodsPageDataBean>>() {
                    @Override
                    public void call(ElroLorResult<GoodsPageDataBean> result) {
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
                }, new ElroLorAction(callback));
    }

    @Override
    public void getUsePropertyTree(String goodType, final YRequestCallback<GoodsPropertyTreeBean> callback) {
        // The goods type string is passed straight to the API. The result is routed to the typed
        // callback in the usual way.
        Network.getAioApi(IYSDingHuoAioAPI.class).getUsePropertyTree(goodType)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<ElroLorResult<GoodsPropertyTreeBean>>() {
                    @Override
                    public void call(ElroLorResult<GoodsPropertyTreeBean> result) {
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
                }, new ElroLorAction(callback));
    }

    @Override
    public void getGoodsDetail(long id, final YRequestCallback callback) {
        // Returns a single GoodsBean for the id, using the raw-typed callback.
        Network.getAioApi(IYSDingHuoAioAPI.class).getGoodsDetail(id)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<ElroLorResult<GoodsBean>>() {
                    @Override
                    public void call(ElroLorResult<GoodsBean> result) {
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
                }, new ElroLorAction(callback));
    }
    
    @Override
    public void addToGoodsCollect(List<GoodsBean> list, YRequestCallback callback){
        // Nothing goes over the network: the list is stored through AIOUserInfoUtil, and success
        // with the same list is reported at once. onFailed is never called here.
        AIOUserInfoUtil.addToUserCollect(YSLibrary.getLibrary().getContext(),list);
        if(callback != null){
            callback.onSuccess(list);
        }
    }
    
    @Override
    public void addToGoodsHistory(GoodsBean goodsBean) {
        // Runs synchronously and has no callback. Writes go through the library context.
        AIOUserInfoUtil.addToUserHistory(YSLibrary.getLibrary().getContext(), goodsBean);
    }

    @Override
    public void addOrRemoveToGoodsCollect(GoodsBean goodsBean) {
        // Has no callback, so the caller has to query isGoodsCollected to learn the resulting
        // state.
        AIOUserInfoUtil.addOrRemoveToUserCollect(YSLibrary.getLibrary().getContext(), goodsBean);
    }

    @Override
    public boolean isGoodsCollected(GoodsBean goodsBean) {
        // Answers from the same local storage that the collect methods write to.
        return AIOUserInfoUtil.isGoodsCollected(YSLibrary.getLibrary().getContext(), goodsBean);
    }

    @Override
    public List<GoodsBean> getGoodsHistoryList() {
        // The readers take no context, unlike the writers, which pass the library context to
        // AIOUserInfoUtil.
        return AIOUserInfoUtil.getGoodsHistoryList();
    }

    @Override
    public List<GoodsBean> getGoodsCollectHistoryList() {
        // Returns the list kept by the collect methods, even though the method name says
        // "history".
        return AIOUserInfoUtil.getGoodsCollectList();
    }

    @Override
    public void addToSearchHistory(GoodsSearchHistoryBean searchHistoryBean) {
        // Writes one entry to the local search history.
        AIOUserInfoUtil.addToSearchHistory(YSLibrary.getLibrary().getContext(), searchHistoryBean);
    }

    @Override
    public List<Map.Entry<String, Long>> getSearchHistory(String vendorId) {

        // The result is scoped by vendorId: each entry pairs a String key with a Long value, as
        // AIOUserInfoUtil stores them.
        return AIOUserInfoUtil.getSearchHistory(vendorId);
    }

    @Override
    public void cleanSearchHistory() {
        // Clears the stored search history through the library context.
        AIOUserInfoUtil.cleanSearchHistory(YSLibrary.getLibrary().getContext());
    }


    @Override
    public void getGoodsTypeList(final YRequestCallback<List<GoodsTypeBean>> callback) {

    // Here the callback null check wraps every branch. A null or empty list is turned into
    // onSuccess(null), so callers should test for null rather than for an empty list.
    Network.getAioApi(IYSDingHuoAioAPI.class).getGoodsTypeList()
        .subscribeOn(Schedulers.io())
    .observeOn(AndroidSchedulers.mainThread())
    .subscribe(new Action1<ElroLorResult<List<GoodsTypeBean>>>() {
      @Override
      public void call(ElroLorResult<List<GoodsTypeBean>> result) {
        if (callback != null) {
          if (result.isSuccess()) {
            if (result.data != null && result.data.size() > 0) {
              callback.onSuccess(result.data);
            } else {
              callback.onSuccess(null);
            }
          } else {
            callback.onFailed(0, result.message);
          }
        }
      }
    }, new ElroLorAction(callback));
    }

  @Override
  public void getTypeBrandList(final YRequestCallback<List<BrandBean>> callback) {
    // Uses the same rule as getGoodsTypeList: a null or empty brand list arrives as
    // onSuccess(null).
    Network.getAioApi(IYSDingHuoAioAPI.class).getTypeBrandList()
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(new Action1<ElroLorResult<List<BrandBean>>>() {
          @Override
          public void call(ElroLorResult<List<BrandBean>> result) {
            if (callback != null) {
              if (result.isSuccess()) {
                List<BrandBean> list = result.data;
                if (list != null && list.size() > 0) {
                  callback.onSuccess(list);
                } else {
                  callback.onSuccess(null);
                }
              } else {
                callback.onFailed(0, result.message);
              }
            }
          }
        }, new ElroLorAction(callback));
  }

  @Override
  public void getTypeGoodsById(Long id, final YRequestCallback<GoodsBean> callback) {
    // The id is sent as a string. By Java string concatenation, a null Long becomes the text
    // "null" and is not rejected.
    Network.getAioApi(IYSDingHuoAioAPI.class).getTypeGoodsById(""+id)
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(new Action1<ElroLorResult<GoodsBean>>() {
          @Override
          public void call(ElroLorResult<GoodsBean> result) {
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
        }, new ElroLorAction(callback));
  }

  @Override
  public void getListData(int goods_behavior,final YRequestCallback<HomeNewDataResult> callback) {
    // goods_behavior is passed straight to the home-data endpoint. The doOnNext step runs on the
    // IO thread before the switch to the main thread, and it changes nothing that the callback
    // receives.
    Network.getAioApi(IYSDingHuoAioAPI.class).getTvHomeDataNew(goods_behavior)
        .subscribeOn(Schedulers.io())
        .doOnNext(new Action1<ElroLorResult<HomeNewDataResult>>() {
          @Override
          public void call(ElroLorResult<HomeNewDataResult> result) {
            if (result.isSuccess()){
              HomeNewDataResult newDataResult = result.data;
            }
          }
        })
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(new Action1<ElroLorResult<HomeNewDataResult>>() {
          @Override
          public void call(ElroLorResult<HomeNewDataResult> result) {
            if (result.isSuccess()){
              if (callback != null){
                callback.onSuccess(result.data);
              }
            }else {
              if (callback != null){
                callback.onFailed(0,result.message);
              }
            }
          }
        }, new ElroLorAction(callback));
  }





  @Override
  public void getHomeData(final YRequestCallback<HomeNewDataResult> callback) {
    // Uses the same home-data endpoint as getListData, called without the behavior argument.
    Network.getAioApi(IYSDingHuoAioAPI.class).getTvHomeDataNew()
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(new Action1<ElroLorResult<HomeNewDataResult>>() {
          @Override
          public void call(ElroLorResult<HomeNewDataResult> result) {
            if (result.isSuccess()){
              if (callback != null){
                callback.onSuccess(result.data);
              }
            }else {
              if (callback != null){
                callback.onFailed(0,result.message);
              }
            }
          }
        }, new ElroLorAction(callback));
  }


  @Override
  public void getHomeGoodsList(int pageSize, int type, String value,
                               int sort, final YRequestCallback<PageDataBean<GoodsBean>> callback) {
    Map map=new HashMap();
    map.put("showCount",pageSize);
    map.put("currentPage",1);
    map.put("goods_source_type_", type);
    map.put("goods_source_val_", value);
    map.put("goods_sort_", sort);
    // Always asks for page 1. Every value is sent as a string, so a null value becomes the text
    // "null" in the request. The map built just above is not passed to this call.
    Network.getAioApi(IYSDingHuoAioAPI.class).getTvHomeGoodsListNew(""+pageSize,"1", ""+type,
        ""+value, ""+sort)
        .subscribeOn(Schedulers.io())
        .doOnNext(new Action1<ElroLorResult<PageDataBean<GoodsBean>>>() {
          @Override
          public void call(ElroLorResult<PageDataBean<GoodsBean>> result) {
            if (result.isSuccess()){
              PageDataBean<GoodsBean> dataBean = result.data;
            }
          }
        })
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(new Action1<ElroLorResult<PageDataBean<GoodsBean>>>() {
          @Override
          public void call(ElroLorResult<PageDataBean<GoodsBean>> result) {
            if (result.isSuccess()){
              if (callback != null){
                callback.onSuccess(result.data);
              }
            }else {
              if (callback != null){
                callback.onFailed(0,result.message);
              }
            }
          }
        }, new ElroLorAction(callback));

  }


}
