package com.elrolor.ysdinghuo.order;

import android.app.Activity;
import android.content.Intent;

import com.elrolor.hdbaselibrary.common.UrlConstants;
import com.elrolor.ysdhlibrary.webapp.YSDHWebView;
import com.elrolor.ysdinghuo.R;
import com.elrolor.ysdinghuo.common.BaseWebActivity;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

/**
 * 订单详情：网页端的订单页（BASE_WEBAPP_URL + "/OrderDetail?order_=" + 订单 id）
 */
@ContentView(R.layout.layout_activity_web_no_title)
public class OrderDetailActivity extends BaseWebActivity {

    @ViewInject(R.id.ysdh_webview)
    private YSDHWebView webView;

    public static void start(Activity activity, long id) {
        Intent intent = new Intent(activity, OrderDetailActivity.class);
        intent.putExtra("url", UrlConstants.BASE_WEBAPP_URL + "/OrderDetail?order_=" + id);
        activity.startActivity(intent);
    }

    @Override
    public YSDHWebView getWebView() {
        return webView;
    }
}
