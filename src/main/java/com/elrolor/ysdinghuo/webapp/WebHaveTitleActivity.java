/*
 * Web page screen with a title bar. start passes the title and URL as extras. initViews shows the
 * given title and registers a listener on YSDHWebView that copies the page's title into the bar
 * only when no title was given. The back button calls goBack from BaseWebActivity.
 */
package com.elrolor.ysdinghuo.webapp;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.elrolor.ysdhlibrary.webapp.YSDHWebView;
import com.elrolor.ysdinghuo.R;
import com.elrolor.ysdinghuo.common.BaseWebActivity;
import com.elrolor.yunshllibrary.utils.TextUtil;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

/**
 * 带标题的网页：标题是打开时给的，没给时取网页的标题；返回先退网页的历史
 */
@ContentView(R.layout.layout_activity_web_have_title)
public class WebHaveTitleActivity extends BaseWebActivity {

    /**
     * Injected from the layout and handed out by getWebView.
     */
    @ViewInject(R.id.ysdh_webview)
    private YSDHWebView webView;

    @ViewInject(R.id.tv_title)
    private TextView tvTitle;

    @ViewInject(R.id.iv_back)
    private View ivBack;

    public static void start(Context context, String title, String url) {
        Intent intent = new Intent(context, WebHaveTitleActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("url", url);
        context.startActivity(intent);
    }

    @Override
    public YSDHWebView getWebView() {
        return webView;
    }

    @Override
    public void initViews() {
        // The base setup runs before the title is set and the listener is registered.
        super.initViews();
        // Final so the listener can read it; a null or empty extra lets page titles through.
        final String title = getIntent().getStringExtra("title");
        tvTitle.setText(title);
        webView.setOnTitleChange(new YSDHWebView.ITitleChange() {
            @Override
            public void onTitleChange(String webTitle) {
                // Checked on every change, so with no given title the bar follows each new page
                // title.
                if (TextUtil.isEmpty(title)) {
                    tvTitle.setText(webTitle);
                }
            }
        });
    }

    @Override
    public void bindEvents() {
        super.bindEvents();
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goBack();
            }
        });
    }
}
