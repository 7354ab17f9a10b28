package com.elrolor.ysdinghuo.home;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.elrolor.hdbaselibrary.ui.ElroLorWebView;
import com.elrolor.ysdinghuo.R;

/**
 * 服务协议：带标题的网页，标题取网页的标题
 */
public class PrivacyWebActivity extends AppCompatActivity {

    public static void start(Context context, String url) {
        Intent intent = new Intent(context, PrivacyWebActivity.class);
        intent.putExtra("url", url);
        context.startActivity(intent);
    }

    /** The title shown until the page's own title arrives. */
    protected String pageTitle() {
        return "服务协议";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_activity_agreement_web);
        final TextView title = findViewById(R.id.tv_title);
        title.setText(pageTitle());
        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ElroLorWebView webView = findViewById(R.id.web_view);
        webView.setWebViewClient(new WebViewClient());
        webView.setWebTitleListener(new ElroLorWebView.WebTitleListener() {
            @Override
            public void onWebTitleRcv(WebView view, String webTitle) {
                title.setText(webTitle);
            }
        });
        webView.loadUrl(getIntent().getStringExtra("url"));
    }
}
