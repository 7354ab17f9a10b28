/*
 * A WebView that draws its own thin horizontal progress bar while a page loads, and passes page
 * titles to an optional listener. The constructor adds the bar as a child view and installs the
 * inner chrome client. That client's progress callback shows, updates and hides the bar, and its
 * title callback forwards to the most recently set WebTitleListener. onScrollChanged keeps the bar
 * at the visible top edge by moving it to the current scroll offset.
 */
package com.elrolor.hdbaselibrary.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.AbsoluteLayout;
import android.widget.ProgressBar;

import com.elrolor.hdbaselibrary.R;

/**
 * <p>
 * 功能描述：公用的webview <br/>
 * 使用方法：loadUrl
 */
public class ElroLorWebView extends WebView {
    private ProgressBar progressbar;  // 网页打开进度条

    private WebTitleListener mWebTitleListener;

    /**
     * Passing null stops title forwarding, because onReceivedTitle checks for null before calling.
     */
    public void setWebTitleListener(WebTitleListener mWebTitleListener) {
        this.mWebTitleListener = mWebTitleListener;
    }

    // 该构造函数必须要有，否者在布局文件中找不到
    public ElroLorWebView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // 网页打开进度条
        progressbar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        // The bar fills the width, is 10 pixels high and starts at 0,0. WebView lays out its
        // children as an AbsoluteLayout, so x and y are absolute positions.
        AbsoluteLayout.LayoutParams lp = new AbsoluteLayout.LayoutParams(LayoutParams.MATCH_PARENT,10,0,0);
        progressbar.setLayoutParams(lp);
        progressbar.setProgressDrawable(context.getResources().getDrawable(R.drawable.web_view_process_bar));
        addView(progressbar);

        // 网页的监听器
        setWebChromeClient(new WebChromeClient());

        // 启用缩放
        WebSettings settings = getSettings();
        settings.setSupportZoom(true);
        settings.setBuiltInZoomControls(true);
    }

    // 控制进度条的显示位置
    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        // The cast holds because the constructor gave the bar AbsoluteLayout params. When scrolled
        // down 300 pixels, y becomes 300, so the bar stays at the top of the visible page.
        LayoutParams lp = (LayoutParams) progressbar.getLayoutParams();
        lp.x = l;
        lp.y = t;
        progressbar.setLayoutParams(lp);
        super.onScrollChanged(l, t, oldl, oldt);
    }

    // 控制网页的进度条显示
    public class WebChromeClient extends android.webkit.WebChromeClient {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // At 100 the bar is hidden. Any lower value shows it again, so a later page load
            // brings it back.
            if (newProgress == 100) {
                progressbar.setVisibility(GONE);
            } else {
                if (progressbar.getVisibility() == GONE)
                    progressbar.setVisibility(VISIBLE);
                progressbar.setProgress(newProgress);
            }
            super.onProgressChanged(view, newProgress);
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
            if (null != mWebTitleListener)
                mWebTitleListener.onWebTitleRcv(view, title);
        }
    }

    public interface WebTitleListener {
        void onWebTitleRcv(WebView view, String title);
    }
}
