package com.elrolor.hdbaselibrary.userinfo;

import com.elrolor.hdbaselibrary.common.callback.YRequestCallback;
import com.elrolor.hdbaselibrary.photovideo.bean.UploadFileBean;

import java.util.List;

/**
 * Uploads files for the user; the callback gets the uploaded file's URL.
 */
public interface UserInfoService {

    void updataGetUploadToken(List<UploadFileBean> files, YRequestCallback<String> callback);
}
