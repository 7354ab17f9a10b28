/*
 * Read-only holder for the server's latest-version data: version, force-update flag, update text
 * and download URL, with only getters defined.
 */
package com.elrolor.hdbaselibrary.common.appinfo;

/**
 * 服务器上的最新版本：版本号、是否强制更新、更新说明、下载地址
 */
public class AppInfoBean {

    private String version;
    private boolean need_update_;
    private String updateMessage;
    private String downLoadUrl;

    public String getVersion() {
        return version;
    }

    public boolean isNeed_update_() {
        return need_update_;
    }

    public String getUpdateMessage() {
        return updateMessage;
    }

    public String getDownLoadUrl() {
        return downLoadUrl;
    }
}
