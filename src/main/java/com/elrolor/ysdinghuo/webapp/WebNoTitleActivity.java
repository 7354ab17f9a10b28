/*
 * Shows a web view whose layout and view are injected by xUtils annotations and handed to the base
 * activity through getWebView. initData builds a ConfigManager and asks the version manager to
 * check for updates. Two static starters launch it with the target in the "url" extra or, for
 * notifications, under "notification_url".
 */
package com.elrolor.ysdinghuo.webapp;

import android.content.Context;
import android.content.Intent;

import com.elrolor.hdbaselibrary.common.UrlConstants;
import com.elrolor.ysdhlibrary.common.ConfigManager;
import com.elrolor.ysdhlibrary.webapp.YSDHWebView;
import com.elrolor.ysdinghuo.R;
import com.elrolor.ysdinghuo.common.BaseWebActivity;
import com.elrolor.ysdinghuo.home.AppVersionManager;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.layout_activity_web_no_title)
public class WebNoTitleActivity extends BaseWebActivity {
    private ConfigManager configManager;

    @Override
    public void initData() {
        super.initData();
        configManager = new ConfigManager(this);

        AppVersionManager.get(this).checkUpdate(5000);
    }

    @ViewInject(R.id.ysdh_webview)
    private YSDHWebView webView;

    @Override
    public YSDHWebView getWebView() {
        return webView;
    }

    /**
     * 跳转到WebNoTitleActivity
     * @param context 上下文
     * @param url 跳转的url
     */
    public static void start(Context context, String url) {
        Intent intent = new Intent(context, WebNoTitleActivity.class);
        intent.putExtra("url", url);
        context.startActivity(intent);
    }

    public static void startWithNotification(Context context, String url) {
        Intent intent = new Intent(context, WebNoTitleActivity.class);
        // The page itself opens on the web-app base address while the target address travels in a
        // separate extra.
        intent.putExtra("url", UrlConstants.BASE_WEBAPP_URL);
        intent.putExtra("notification_url", url);
        // Needed when the context is not an Activity, such as a broadcast receiver or the
        // application context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

}
