/*
 * Turns a ShareBean into a QQ share Bundle or a WeChat SendMessageToWX request and passes the
 * outcome to an optional YRequestCallback. QQ outcomes arrive later through an IUiListener, while
 * WeChat outcomes are decided as soon as the request is sent. shareToWX and shareToWXPY differ
 * only in the scene they pass to shareToWeChat. A missing app and a refused WeChat request both go
 * through failed, which shows a toast with the message and then calls onFailed.
 */
package com.elrolor.ysdhlibrary.share;

import android.app.Activity;
import android.os.Bundle;

import com.elrolor.hdbaselibrary.common.callback.YRequestCallback;
import com.elrolor.hdbaselibrary.common.toast.ToastManager;
import com.elrolor.ysdhlibrary.YSSDK;
import com.elrolor.ysdhlibrary.share.entity.ShareBean;
import com.tencent.connect.share.QQShare;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

/**
 * Shares through the WeChat SDK (set up by YSSDK.initWeChat) and the QQ SDK (YSSDK.initTencent).
 * An image share sends the local file in img_; a link share sends url_ with title_ and content_
 * (and img_ as the picture for QQ). Without the app installed the user is told and the callback
 * fails.
 */
public class ShareServiceImp implements ShareService {

    /**
     * Toast text and failure message used when the WeChat or QQ client is not installed.
     */
    private static final String NO_WECHAT = "您还未安装微信客户端";
    private static final String NO_QQ = "您还未安装QQ客户端";

    @Override
    public void shareToQQ(Activity activity, ShareBean bean, final YRequestCallback callback) {
        // A new Tencent instance is built on every share, from the app id YSSDK holds and the
        // application context.
        Tencent tencent = Tencent.createInstance(YSSDK.getTencentAppId(), activity.getApplicationContext());
        if (!tencent.isQQInstalled(activity)) {
            failed(callback, NO_QQ);
            return;
        }
        Bundle params = new Bundle();
        // Any type other than TYPE_IMAGE, null included, takes the link card path.
        if (bean.type == ShareBean.Type.TYPE_IMAGE) {
            params.putInt(QQShare.SHARE_TO_QQ_KEY_TYPE, QQShare.SHARE_TO_QQ_TYPE_IMAGE);
            // Image shares need a local file path in img_, not a web address.
            params.putString(QQShare.SHARE_TO_QQ_IMAGE_LOCAL_URL, bean.img_);
        } else {
            params.putInt(QQShare.SHARE_TO_QQ_KEY_TYPE, QQShare.SHARE_TO_QQ_TYPE_DEFAULT);
            params.putString(QQShare.SHARE_TO_QQ_TITLE, bean.title_);
            params.putString(QQShare.SHARE_TO_QQ_SUMMARY, bean.content_);
            params.putString(QQShare.SHARE_TO_QQ_TARGET_URL, bean.url_);
            // For link cards, img_ is passed as the card picture URL.
            params.putString(QQShare.SHARE_TO_QQ_IMAGE_URL, bean.img_);
        }
        tencent.shareToQQ(activity, params, new IUiListener() {
            @Override
            public void onComplete(Object response) {
                if (callback != null) {
                    callback.onSuccess(response);
                }
            }

            @Override
            public void onError(UiError error) {
                if (callback != null) {
                    callback.onFailed(error.errorCode, error.errorMessage);
                }
            }

            @Override
            public void onCancel() {
                if (callback != null) {
                    // Cancelling is reported as a failure with code 0, the same code failed uses,
                    // so callers can tell the two apart only by the message.
                    callback.onFailed(0, "取消分享");
                }
            }
        });
    }

    @Override
    public void shareToWX(ShareBean bean, YRequestCallback callback) {
        shareToWeChat(bean, SendMessageToWX.Req.WXSceneSession, callback);
    }

    @Override
    public void shareToWXPY(ShareBean bean, YRequestCallback callback) {
        shareToWeChat(bean, SendMessageToWX.Req.WXSceneTimeline, callback);
    }

    private void shareToWeChat(ShareBean bean, int scene, YRequestCallback callback) {
        // A null api is handled the same way as a missing WeChat app.
        IWXAPI api = YSSDK.getWXApi();
        if (api == null || !api.isWXAppInstalled()) {
            failed(callback, NO_WECHAT);
            return;
        }
        WXMediaMessage message;
        if (bean.type == ShareBean.Type.TYPE_IMAGE) {
            WXImageObject image = new WXImageObject();
            image.setImagePath(bean.img_);
            message = new WXMediaMessage(image);
        } else {
            message = new WXMediaMessage(new WXWebpageObject(bean.url_));
            message.title = bean.title_;
            message.description = bean.content_;
        }
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The transaction tag is the current time in milliseconds, so two shares in the same
        // millisecond carry the same tag.
        req.transaction = String.valueOf(System.currentTimeMillis());
        req.message = message;
        req.scene = scene;
        // sendReq returning true only means WeChat accepted the request, so success is reported at
        // once with null data, before the user finishes or cancels the share.
        if (api.sendReq(req)) {
            if (callback != null) {
                callback.onSuccess(null);
            }
        } else {
            failed(callback, "分享失败");
        }
    }

    /**
     * The toast is shown even when there is no callback, and the code passed to onFailed is always
     * 0.
     */
    private void failed(YRequestCallback callback, String message) {
        ToastManager.getInstance().showToast(message);
        if (callback != null) {
            callback.onFailed(0, message);
        }
    }
}
