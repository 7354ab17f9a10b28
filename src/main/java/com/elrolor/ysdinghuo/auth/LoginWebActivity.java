/*
 * Web activity that always opens the manage site's login page, whatever url its caller passed.
 */
package com.elrolor.ysdinghuo.auth;

import com.elrolor.hdbaselibrary.common.UrlConstants;
import com.elrolor.ysdhlibrary.webapp.YSDHWebView;
import com.elrolor.ysdinghuo.R;
import com.elrolor.ysdinghuo.common.BaseWebActivity;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

/**
 * 登录：打开网页版的登录页
 */
@ContentView(R.layout.layout_activity_web_no_title)
public class LoginWebActivity extends BaseWebActivity {

    @ViewInject(R.id.ysdh_webview)
    private YSDHWebView webView;

    @Override
    public YSDHWebView getWebView() {
        return webView;
    }

    @Override
    public void initViews() {
        // The URL is written into the intent before super.initViews(), which reads the "url" extra
        // into baseUrl and the JS bridge. Any url the caller supplied is overwritten.
        getIntent().putExtra("url", UrlConstants.WebURLManage + "login");
        super.initViews();
    }

    /**
     * 已经在登录页
     */
    @Override
    public void unlogin(int type) {
    }
}
