/*
 * Shows the goods list web page inside a fragment and turns calls from that page into native
 * actions. initData registers a JS bridge listener on the web view that opens goods details, an
 * image viewer, titled web pages, settings, a share panel, the login screen or an exit dialog. It
 * also sets a WebViewClient that records the last finished URL and hides the loading overlay. Both
 * are attached before the page loads, so the first page's callbacks are caught. The page loads
 * only when the signed-in user has permission 3; otherwise the no-permission layout is shown.
 */
package com.elrolor.ysdinghuo.goods;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.elrolor.hdbaselibrary.common.UrlConstants;
import com.elrolor.hdbaselibrary.common.dialog.BaseDialogManager;
import com.elrolor.hdbaselibrary.common.toast.ToastManager;
import com.elrolor.hdbaselibrary.userinfo.bean.UserInfoBean;
import com.elrolor.ysdhlibrary.YSSDK;
import com.elrolor.ysdhlibrary.oauth.OAuthService;
import com.elrolor.ysdhlibrary.provider.goods.bean.GoodsBean;
import com.elrolor.ysdhlibrary.webapp.BaseJsInvokeListener;
import com.elrolor.ysdhlibrary.webapp.JSMethod;
import com.elrolor.ysdhlibrary.webapp.YSDHWebView;
import com.elrolor.ysdinghuo.BaseFragment;
import com.elrolor.ysdinghuo.R;
import com.elrolor.ysdinghuo.auth.LoginWebActivity;
import com.elrolor.ysdinghuo.common.ImageViewPagerActivity;
import com.elrolor.ysdinghuo.home.HomePageActivity;
import com.elrolor.ysdinghuo.print.PrinterManager;
import com.elrolor.ysdinghuo.setting.SettingActivity;
import com.elrolor.ysdinghuo.webapp.FileUtil;
import com.elrolor.ysdinghuo.webapp.OpenFileUtil;
import com.elrolor.ysdinghuo.webapp.WebHaveTitleActivity;
import com.elrolor.ysdinghuo.webapp.WebNoTitleActivity;
import com.elrolor.yunshllibrary.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

import rx.Subscription;

@ContentView(R.layout.layout_fragment_goods)
public class GoodsFragment extends BaseFragment {


    @ViewInject(R.id.ysdh_webview)
    private YSDHWebView webView;

    /**
     * The same address is passed to the JSMethod and is the page loaded into the web view.
     */
    private String url = UrlConstants.BASE_WEBAPP_URL + "/GoodsList";
    private Subscription mSubscription;

    /**
     * Updated by onPageFinished each time a page in the web view finishes loading.
     */
    private String currentUrl;
    private boolean isSecodePage;
    private UserInfoBean userInfoBean;

    @ViewInject(R.id.rl_loading)
    private RelativeLayout rl_loading;
    @ViewInject(R.id.rl_have_permission)
    private RelativeLayout mLayoutHavePermission;
    @ViewInject(R.id.ll_no_permission)
    private LinearLayout mLayoutNoPermission;


    @Override
    public void init() {
        initData();
    }

    /**
     * The listener and client must be set before loadUrl at the end of this method, or events from
     * the first page would go to the defaults.
     */
    public void initData() {
        // The overlay stays up until onPageFinished hides it.
        rl_loading.setVisibility(View.VISIBLE);
        webView.addJsMethod(new JSMethod(url, 1, new BaseJsInvokeListener() {
            @Override
            public void onPageChange(String url, String type, String exInfo) {
                LogUtils.w("GoodsFragment", "onPageChange: " + url);
                // Only URLs containing "/GoodsDetail" leave the fragment; a change to
                // ".../GoodsDetail?id=5" opens it in WebNoTitleActivity, and any other change is
                // only logged.
                if (url != null && url.contains("/GoodsDetail")) {
                    WebNoTitleActivity.start(getActivity(), url);
                }
            }

            @Override
            public void logout(String s) {
                // Finishing the host activity after starting the login screen means Back cannot
                // return to the signed-out pages.
                startActivity(new Intent(getActivity(), LoginWebActivity.class));
                getActivity().finish();
            }

            @Override
            public void cleanCache() {
                // WebView methods must run on the UI thread, so clearing the cache and the toast
                // are posted there.
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        webView.clearCache(true);
                        ToastManager.getInstance().showToast("清除成功");
                    }
                });
            }

            @Override
            public void callWechatMini(String s) {

            }

            @Override
            public String loadMac(String s) {
                return "";
            }

            @Override
            public void goBigImage(int index, String listJson) {
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                // The page sends a JSON array of image addresses; for example ["a.jpg","b.jpg"]
                // with index 1 opens the viewer on the second image. The cast below relies on Gson
                // building an ArrayList for a List target, which is its default.
                List<String> images = new Gson().fromJson(listJson, new TypeToken<List<String>>() {
                }.getType());
                bundle.putStringArrayList("list_image", (ArrayList<String>) images);
                bundle.putInt("index", index);
                intent.putExtra("bundle", bundle);
                intent.setClass(getActivity(), ImageViewPagerActivity.class);
                startActivity(intent);

            }

            @Override
            public void goWeb(String url, String title) {
                WebHaveTitleActivity.start(getActivity(), title, url);
            }

            @Override
            public void openDoc(String url) {
            }

            @Override
            public void goPrint() {

            }

            private void open(String url) {
                Intent i = OpenFileUtil.openFile(url);
                if (i != null) {
                    FileUtil.getActivity().startActivity(i);
                } else {
                    ToastManager.getInstance().showToast("打开失败");
                }
            }

            @Override
            public void playOrderAudio() {

            }

            @Override
            public void goodsShare(GoodsBean goodsBean) {
                LogUtils.w("GoodsFragment", "goodsShare");
                // The cast requires this fragment to be hosted by HomePageActivity, whose root
                // view the share panel is shown over.
                GoodsShareManager.newManager(getActivity())
                        .setData(goodsBean)
                        .show(((HomePageActivity) getActivity()).getRootView());
            }

            @Override
            public void goBack() {
                LogUtils.w("GoodsFragment", "goBack");
                // The page's back request asks to quit the app rather than stepping back through
                // web history.
                onAppExit();
            }

            @Override
            public void goSetting() {
                LogUtils.w("GoodsFragment", "goSetting");
                Intent intent = new Intent(getActivity(), SettingActivity.class);
                // User info is passed as JSON under "userinfo" only when someone is signed in;
                // otherwise SettingActivity gets no such extra.
                UserInfoBean user = YSSDK.getService(OAuthService.class).getUserInfo();
                if (user != null) {
                    intent.putExtra("userinfo", new Gson().toJson(user));
                }
                startActivity(intent);
            }

            @Override
            public void playAskPriceAudio() {

            }

        }));
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                LogUtils.w("HomePage", "webview =====>onPageFinished() url : " + url);
                currentUrl = url;
                // Only the first finished page has the overlay visible; later pages skip the
                // change.
                if (rl_loading.getVisibility() == View.VISIBLE) {
                    rl_loading.setVisibility(View.GONE);
                }
                super.onPageFinished(view, url);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                LogUtils.w("HomePage", "webview =====>shouldOverrideUrlLoading() url : " + url);

                // Deferring to the default lets the WebView load every navigation itself instead
                // of handing it to another app.
                return super.shouldOverrideUrlLoading(view, url);
            }

            @Override
            public void onLoadResource(WebView view, String url) {
                LogUtils.w("HomePage", "webview =====>onLoadResource() url : " + url);
                super.onLoadResource(view, url);
            }
        });
        // A null user, or one without permission 3, gets the no-permission layout and no page is
        // loaded.
        userInfoBean = YSSDK.getService(OAuthService.class).getUserInfo();
        if (userInfoBean != null && userInfoBean.havePermission(3)) {
            mLayoutHavePermission.setVisibility(View.VISIBLE);
            mLayoutNoPermission.setVisibility(View.GONE);
            webView.loadUrl(url);
        } else {
            mLayoutHavePermission.setVisibility(View.GONE);
            mLayoutNoPermission.setVisibility(View.VISIBLE);
        }

    }


    /**
     * 退出App
     */
    private void onAppExit() {
        // A confirm dialog built with the shared dialog builder; the right button is the positive
        // one.
        BaseDialogManager.getInstance().getBuilder(getActivity())
                .setMessage("是否退出云上订货？")
                .setRightButtonText("确定")
                .setLeftButtonText("取消")
                .setRightButtonColor(R.color.color_20ade5)
                .setLeftButtonColor(R.color.color_99)
                .setOnClickListener(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // Only the positive button disconnects the printer and closes the activity.
                        // Any other choice just dismisses the dialog.
                        if (which == DialogInterface.BUTTON_POSITIVE) {
                            // The printer is disconnected and its saved connection info reset
                            // before the activity closes, so no connection is left open.
                            PrinterManager.getInstance().disconnect();
                            PrinterManager.getInstance().resetConnectInfo();
                            getActivity().finish();
                        }
                    }
                }).create().show();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Passing true clears the WebView's disk cache as well as its memory cache.
        if (webView != null) {
            webView.clearCache(true);
        }
    }
}
