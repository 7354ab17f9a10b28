/*
 * Process setup that runs before any activity.
 */
package com.elrolor.ysdinghuo;

import android.app.Application;

import com.elrolor.yunshllibrary.manager.MActivityManager;
import com.elrolor.yunshllibrary.storage.ShareDataManager;

import org.xutils.x;

/**
 * 应用：初始化 xUtils，记下应用的 Context 供本地存储读取
 */
public class YSApplication extends Application {

    /**
     * 本次进程是否还没检查过新版本（StartActivity 置 true，AppVersionManager 检查后置 false）
     */
    public static boolean isFirstIn = true;

    @Override
    public void onCreate() {
        super.onCreate();
        // xUtils must be initialised before any activity relies on its injection. ShareDataManager
        // gets the application context here for later reads. MActivityManager is registered to
        // receive every activity's lifecycle callbacks.
        x.Ext.init(this);
        ShareDataManager.getInstance().init(this);
        registerActivityLifecycleCallbacks(MActivityManager.getInstance());
    }
}
