/*
 * Receives app-wide events; ElroLorAction calls unlogin with UNLOGIN_UNAUTHORIZED.
 */
package com.elrolor.hdbaselibrary.common.callback;

/**
 * 需要界面处理的全局事件：登录失效、网络连上、网络断开
 */
public interface ShouldProcessListener {

    void unlogin(int type);

    void networkAvailable();

    void networkLost();
}
