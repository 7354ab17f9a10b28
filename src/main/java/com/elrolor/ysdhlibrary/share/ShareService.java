package com.elrolor.ysdhlibrary.share;

import android.app.Activity;

import com.elrolor.hdbaselibrary.common.callback.YRequestCallback;
import com.elrolor.ysdhlibrary.share.entity.ShareBean;

/**
 * Sharing an image or a link card to QQ, a WeChat chat (shareToWX) or WeChat moments
 * (shareToWXPY). The callback may be null.
 */
public interface ShareService {

    void shareToQQ(Activity activity, ShareBean bean, YRequestCallback callback);

    void shareToWX(ShareBean bean, YRequestCallback callback);

    void shareToWXPY(ShareBean bean, YRequestCallback callback);
}
