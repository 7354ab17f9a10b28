/*
 * Holds one share target and shows a bottom sheet whose WeChat chat, WeChat moments and QQ buttons
 * pass it to the ShareService from YSSDK. Callers use newManager, set the target with setData or
 * setShareBean, then call show; onClick uses the popup window that show creates.
 */
package com.elrolor.ysdinghuo.goods;

import android.app.Activity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.elrolor.hdbaselibrary.common.UrlConstants;
import com.elrolor.hdbaselibrary.userinfo.UserInfoUtil;
import com.elrolor.ysdhlibrary.YSSDK;
import com.elrolor.ysdhlibrary.provider.goods.bean.GoodsBean;
import com.elrolor.ysdhlibrary.share.ShareService;
import com.elrolor.ysdhlibrary.share.entity.ShareBean;
import com.elrolor.ysdinghuo.R;
import com.elrolor.yunshllibrary.utils.NumberUtil;
import com.elrolor.yunshllibrary.view.ElroLorPopupWinow;

/**
 * 分享面板：从下面弹出，分享到微信好友、朋友圈或 QQ。商品分享的是采购端的商品详情页
 */
public class GoodsShareManager implements View.OnClickListener {

    private final Activity activity;

    private ShareBean shareBean;

    private ElroLorPopupWinow popupWindow;

    private GoodsShareManager(Activity activity) {
        this.activity = activity;
    }

    public static GoodsShareManager newManager(Activity activity) {
        return new GoodsShareManager(activity);
    }

    /**
     * Builds a link card with the goods name as title, its price after a ¥ sign as text, its main
     * image, and the buyer-side detail page for this company and goods. For example, goods id 42
     * gives WebURLBuyer + /GoodsDetail?companyId=<company id>&id=42.
     */
    public GoodsShareManager setData(GoodsBean goods) {
        ShareBean bean = new ShareBean();
        bean.type = ShareBean.Type.TYPE_URL;
        bean.title_ = goods.getName_();
        bean.content_ = "¥" + NumberUtil.double2String(goods.getPrice_());
        bean.img_ = goods.getMain_img_();
        bean.url_ = UrlConstants.WebURLBuyer + "/GoodsDetail?companyId=" + UserInfoUtil.getCompanyId() + "&id=" + goods.getId_();
        return setShareBean(bean);
    }

    public GoodsShareManager setShareBean(ShareBean bean) {
        shareBean = bean;
        return this;
    }

    public void show(View parent) {
        // Each call inflates a fresh panel and window, and this manager becomes the click handler
        // of all four buttons.
        View view = LayoutInflater.from(activity).inflate(R.layout.view_share_panel, null);
        for (int id : new int[]{R.id.tv_wx, R.id.tv_wxpy, R.id.tv_qq, R.id.tv_cancel}) {
            view.findViewById(id).setOnClickListener(this);
        }
        popupWindow = new ElroLorPopupWinow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setCommonConfig(activity, ElroLorPopupWinow.AnimaDirect.DIRECT_BOTTOM_TOP);
        popupWindow.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
    }

    @Override
    public void onClick(View v) {
        // The sheet closes on every button, including cancel, which matches no branch below. The
        // callback is null, so share results are not reported here.
        popupWindow.dismiss();
        ShareService service = YSSDK.getService(ShareService.class);
        if (v.getId() == R.id.tv_wx) {
            service.shareToWX(shareBean, null);
        } else if (v.getId() == R.id.tv_wxpy) {
            service.shareToWXPY(shareBean, null);
        } else if (v.getId() == R.id.tv_qq) {
            service.shareToQQ(activity, shareBean, null);
        }
    }
}
