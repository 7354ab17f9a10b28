/*
 * A WebView subclass that sets itself up for a hybrid page when it is built and passes calls both
 * ways between the app and the page. Every constructor runs init, which sets WebSettings, extends
 * the user agent and installs a WebChromeClient. That client forwards page titles to an
 * ITitleChange listener and passes file-chooser requests to an onListener, keeping the page's
 * callback in a field. Page script calls into the app through the JSMethod object registered by
 * addJsMethod. The app calls page functions by name through the remaining public methods, using
 * evaluateJavascript above API 19 and a javascript: URL otherwise.
 */
package com.elrolor.ysdhlibrary.webapp;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.elrolor.hdbaselibrary.common.toast.ToastManager;
import com.elrolor.ysdhlibrary.YSLibrary;
import com.elrolor.ysdhlibrary.provider.goods.bean.GoodsBean;
import com.elrolor.yunshllibrary.view.ElroLorPopupWinow;

public class YSDHWebView extends WebView {
    private static final String TAG = "YSDHWebView";
    private String currentUrl;
    private String baseUrl;
    private ElroLorPopupWinow popupWinow;


    /**
     * Receives file-chooser requests; both arguments are null when the request came through an
     * openFileChooser overload rather than onShowFileChooser.
     */
    public interface onListener {
        void showDialog(ValueCallback<Uri[]> filePathCallBack, WebChromeClient.FileChooserParams fileChooserParams);
    }

    private onListener showDialog;

    public void setShowDialog(onListener showDialog) {
        this.showDialog = showDialog;
    }

    private ITitleChange mTitleChange;

    public void setOnTitleChange(ITitleChange titleChange) {
        mTitleChange = titleChange;
    }

    public YSDHWebView(Context context) {
        super(context);
        init();
    }

    public YSDHWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public YSDHWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public void setBaseUrl(String url) {
        baseUrl = url;
    }

    /**
     * Exposes jsMethod to page script as the global object ysDingHuo; WebView makes injected
     * objects visible only after the next page load, so this belongs before loadUrl.
     */
    public void addJsMethod(JSMethod jsMethod) {
        this.addJavascriptInterface(jsMethod, "ysDingHuo");
    }

    private void init() {
        setLayerType(View.LAYER_TYPE_HARDWARE, null);

        WebSettings settings = getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setDatabaseEnabled(false);
        // Default version name, kept when the package lookup below throws.
        String versionName = "3.5.4";
        try {
            versionName = YSLibrary.getLibrary().getContext().getPackageManager().getPackageInfo(YSLibrary.getLibrary().getContext().getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // Read before the setter below so the suffix is appended to WebView's own agent instead of
        // replacing it.
        String oldAgent = settings.getUserAgentString();
        settings.setUseWideViewPort(true);
        // A fixed 100 percent zoom keeps page text independent of the system font-size setting.
        settings.setTextZoom(100);
        // Example: with Android release 10 and version name 3.4.5 the agent ends in
        // android10/3.4.5, so the page can detect the app and its version.
        settings.setUserAgentString(oldAgent + "/ElroLorApp/android" + Build.VERSION.RELEASE + "/" + versionName);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            settings.setMixedContentMode(WebSettings.LOAD_DEFAULT);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {

            // Remote debugging of page content is on only when the host app is built debuggable.
            setWebContentsDebuggingEnabled((getContext().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);

        }

        setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
                return super.onConsoleMessage(consoleMessage);
            }

            // These openFileChooser overloads override nothing in the current API; they match
            // signatures that older platform WebViews look up. They report to the listener with
            // null arguments and keep the single-Uri callback in mUploadMessage for the caller to
            // answer.
            protected void openFileChooser(ValueCallback uploadMsg, String acceptType) {

                if (showDialog != null) {
                    showDialog.showDialog(null, null);
                }
                mUploadMessage = uploadMsg;
            }

            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
                if (showDialog != null) {
                    showDialog.showDialog(filePathCallback, fileChooserParams);
                }
                mFilePathCallback = filePathCallback;
                return true;
            }

            public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String captureMsg) {

                if (showDialog != null) {
                    showDialog.showDialog(null, null);
                }
                mUploadMessage = uploadMsg;

            }

            protected void openFileChooser(ValueCallback<Uri> uploadMsg) {

                if (showDialog != null) {
                    showDialog.showDialog(null, null);
                }
                mUploadMessage = uploadMsg;

            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                if (mTitleChange != null) {
                    mTitleChange.onTitleChange(title);
                }
            }
        });
    }

    public interface ITitleChange {
        void onTitleChange(String title);
    }

    public YSDHWebView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    public String getCurrentUrl() {
        return currentUrl;
    }


    private ValueCallback<Uri[]> mFilePathCallback;
    public static final int FILECHOOSER_RESULTCODE = 17;
    private ValueCallback<Uri> mUploadMessage;

    public static final int REQUEST_SELECT_FILE = 18;

    /**
     * These getters and setters let whoever showed the chooser deliver its result and reset the
     * stored callback.
     */
    public ValueCallback<Uri[]> getFilePathCallback() {
        return mFilePathCallback;
    }

    public ValueCallback<Uri> getUploadMessage() {
        return mUploadMessage;
    }

    public void setFilePathCallBack(ValueCallback<Uri[]> callBack) {
        mFilePathCallback = callBack;
    }

    public void setUploadMessage(ValueCallback<Uri> callBack) {
        mUploadMessage = callBack;
    }

    public void refreshWebView() {
        this.loadUrl("javascript:refreshWebView()");
    }

    /**
     * Serializes the bean with Gson and inlines the result as an object literal argument to the
     * page's appAddGoods; a null bean sends nothing.
     */
    public void addGoodsToView(GoodsBean goodsBean) {
        if (goodsBean == null) return;
        Gson gson = new Gson();
        String json = gson.toJson(goodsBean);
        if (Build.VERSION.SDK_INT > 19) {
            this.evaluateJavascript("appAddGoods(" + json + ")", null);
        } else {
            this.loadUrl("javascript:appAddGoods(" + json + ")");
        }
    }

    /**
     * Above API 19 the page function receives json as a string literal it must parse itself. The
     * loadUrl path passes toJsValue's output instead, which is a parsed object when json is valid
     * JSON. The same split applies to the three callbacks below.
     */
    public void scanCallBack(String json) {
        if (Build.VERSION.SDK_INT > 19) {
            this.evaluateJavascript("scanCallBack(" + toJsString(json) + ")", null);
        } else {
            this.loadUrl("javascript:scanCallBack(" + toJsValue(json) + ")");
        }
    }

    public void scanProductListMerge(String json) {
        if (Build.VERSION.SDK_INT > 19) {
            this.evaluateJavascript("scanProductListMerge(" + toJsString(json) + ")", null);
        } else {
            this.loadUrl("javascript:scanProductListMerge(" + toJsValue(json) + ")");
        }
    }

    public void getPositionAppCallback(String json) {
        if (Build.VERSION.SDK_INT > 19) {
            this.evaluateJavascript("getPositionAppCallback(" + toJsString(json) + ")", null);
        } else {
            this.loadUrl("javascript:getPositionAppCallback(" + toJsValue(json) + ")");
        }
    }

    public void printImgAppCallback(String json) {
        if (Build.VERSION.SDK_INT > 19) {
            this.evaluateJavascript("printImgAppCallback(" + toJsString(json) + ")", null);
        } else {
            this.loadUrl("javascript:printImgAppCallback(" + toJsValue(json) + ")");
        }
    }

    /**
     * Quotes value as a JSON string literal, which is also a valid JS string: for a"b the output
     * is "a\"b". A null value becomes the text null, so the page sees the string "null". Gson also
     * turns characters such as < into unicode escapes.
     */
    private static String toJsString(String value) {
        return new Gson().toJson(String.valueOf(value));
    }

    /**
     * Returns JSON text usable as a JS expression. Null gives the literal null, and parseable
     * input is re-serialized compactly, so { "a" : 1 } becomes {"a":1}. Anything Gson cannot parse
     * falls back to a quoted string.
     */
    private static String toJsValue(String json) {
        if (json == null) return "null";
        try {
            JsonElement element = new JsonParser().parse(json);
            return new Gson().toJson(element);
        } catch (JsonParseException e) {
            return toJsString(json);
        }
    }

    /**
     * Asks the page's webviewGoBack to handle a back step. Above API 19 the reply arrives in the
     * callback, which records it and shows it in a toast. The method answers true only when the
     * recorded text equals true.
     */
    public boolean webviewGoBack() {
        if (Build.VERSION.SDK_INT > 19) {
            final String[] isLastPage = {""};

            this.evaluateJavascript("webviewGoBack()", new ValueCallback<String>() {
                @Override
                public void onReceiveValue(String value) {
                    isLastPage[0] = value;
                    ToastManager.getInstance().showToast("返回值" + value);
                }
            });
            if (isLastPage[0].equals("true")) return true;
            else return false;
        } else {
            // This path reads no result from the page, so it falls through to false.
            this.loadUrl("javascript:webviewGoBack()");
        }
        return false;
    }

    public void getTheme() {
        if (Build.VERSION.SDK_INT > 19) {
            // Fire-and-forget: no result from the script is read here.
            this.evaluateJavascript("window.getTheme()", null);
        } else {
            this.loadUrl("javascript:window.getTheme()");
        }

    }
}
