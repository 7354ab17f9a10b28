/*
 * Declares what the deploy-light screen gets from YSSDK.getService(DeployLightService.class),
 * which maps it to DeployLightServiceImp and returns one shared instance. The list and search
 * methods return nothing. Each delivers through a YRequestCallback typed like the data of the
 * matching IYSDingHuoAioAPI call. The picture methods take the views or the Activity they work on.
 */
package com.elrolor.ysdhlibrary.aio.deploylight;

import android.app.Activity;
import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.elrolor.hdbaselibrary.common.callback.YRequestCallback;
import com.elrolor.ysdhlibrary.aio.deploylight.bean.ListAllTypeBean;
import com.elrolor.ysdhlibrary.aio.deploylight.bean.ListSceneAreaBean;
import com.elrolor.ysdhlibrary.aio.deploylight.bean.ListSceneBean;
import com.elrolor.ysdhlibrary.aio.deploylight.ui.StickerView;
import com.elrolor.ysdhlibrary.aio.deploylight.ui.StickerView1;
import com.elrolor.ysdhlibrary.aio.goods.bean.GoodsPageDataBean;
import com.elrolor.ysdhlibrary.aio.thomenew.PageDataBean;

import java.util.List;

/**
 * Deploy-light composer: lighting of scene and goods stickers, saving the composed picture,
 * camera/album/crop for a custom scene, and the scene and goods lists.
 */
public interface DeployLightService {

    /**
     * There is one overload per sticker type: this one takes a StickerView, and
     * changeLight_product1 takes a StickerView1.
     */
    void changeLight_product(ImageView sourceImg, StickerView goodsImg, int seekProgress);

    void changeLight_product1(ImageView sourceImg, StickerView1 goodsImg, int seekProgress);

    void changeLight_sences(ImageView box, StickerView goodsImg, int seekProgress);

    String saveBitmapToLocal(Bitmap bitmap, Activity context);

    /**
     * generateBitmap returns nothing while generateBitmap1 returns a String, so only the second
     * one gives the caller a result.
     */
    void generateBitmap(RelativeLayout viewRoot, Activity context);

    String generateBitmap1(RelativeLayout viewRoot, Activity context);

    void startCamera(Activity context);

    void choiceFromAlbum(Activity context);

    void cropPhoto(Uri uri, Activity context);

    void listSceneArea(YRequestCallback<List<ListSceneAreaBean>> callback);

    void listSceneStyle(YRequestCallback<List<ListSceneAreaBean>> callback);

    /**
     * The caller passes no companyId here, unlike IYSDingHuoAioAPI.listScene.
     */
    void listScene(long sceneAreaId, long sceneStyle, int page, YRequestCallback<PageDataBean<ListSceneBean>> callback);

    /**
     * Its callback type matches the data of IYSDingHuoAioAPI.lisstAllType, whose path is spelled
     * that way.
     */
    void listAllType(YRequestCallback<List<ListAllTypeBean>> callback);

    void searchGoodsList(String keyword, int page, int pageSize, String tag_id, YRequestCallback<GoodsPageDataBean> callback);

    void searchRecentlyUseGoodsList(int size, YRequestCallback<GoodsPageDataBean> callback);

    void searchRecentlyUseScene(int size, YRequestCallback<PageDataBean<ListSceneBean>> callback);

    void addRecentlyUse(int type, long id, YRequestCallback<Object> callback);

    void getGoodsShareUrl(long goodsId, long shop_id, YRequestCallback<String> callback);
}
