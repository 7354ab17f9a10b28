package com.elrolor.ysdinghuo.home;

import android.content.Context;
import android.content.Intent;

/**
 * 隐私政策：带标题的网页，标题取网页的标题
 */
public class YinsiWebActivity extends PrivacyWebActivity {

    public static void start(Context context, String url) {
        Intent intent = new Intent(context, YinsiWebActivity.class);
        intent.putExtra("url", url);
        context.startActivity(intent);
    }

    @Override
    protected String pageTitle() {
        return "隐私政策";
    }
}
