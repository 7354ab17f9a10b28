package com.elrolor.ysdinghuo.common;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.Base64;

import com.elrolor.hdbaselibrary.common.UrlConstants;
import com.elrolor.hdbaselibrary.common.callback.YRequestCallback;
import com.elrolor.hdbaselibrary.common.toast.ToastManager;
import com.elrolor.hdbaselibrary.config.ReplaceApiActivity;
import com.elrolor.hdbaselibrary.userinfo.bean.UserInfoBean;
import com.elrolor.ysdhlibrary.YSSDK;
import com.elrolor.ysdhlibrary.oauth.OAuthService;
import com.elrolor.ysdhlibrary.provider.home.HomeService;
import com.elrolor.ysdhlibrary.provider.customer.bean.CustomerRankingBean;
import com.elrolor.ysdhlibrary.provider.goods.bean.GoodsBean;
import com.elrolor.ysdhlibrary.webapp.JSMethod;
import com.elrolor.ysdhlibrary.webapp.OnJsInvokeListener;
import com.elrolor.ysdhlibrary.webapp.ScanBean;
import com.elrolor.ysdhlibrary.webapp.YSDHWebView;
import com.elrolor.ysdinghuo.BaseActivity;
import com.elrolor.ysdinghuo.auth.LoginWebActivity;
import com.elrolor.ysdinghuo.deployLight.DeployLightActivity;
import com.elrolor.ysdinghuo.home.HomePageActivity;
import com.elrolor.ysdinghuo.print.BlueToothPrinterListActivity;
import com.elrolor.ysdinghuo.print.DeviceConnFactoryManager;
import com.elrolor.ysdinghuo.print.ScanPrintActivity;
import com.elrolor.ysdinghuo.setting.SettingActivity;
import com.elrolor.ysdinghuo.webapp.WebHaveTitleActivity;
import com.elrolor.ysdinghuo.webapp.WebNoTitleActivity;
import com.elrolor.ysdinghuo.R;
import com.elrolor.ysdinghuo.zxinglibrary.android.CaptureActivity;
import com.elrolor.ysdinghuo.zxinglibrary.bean.ZxingConfig;
import com.elrolor.yunshllibrary.storage.ShareDataManager;
import com.elrolor.yunshllibrary.utils.TextUtil;
import com.google.gson.Gson;
import com.gprinter.command.LabelCommand;

import java.util.ArrayList;
import java.util.List;

/**
 * 网页界面：在 getWebView() 里打开 "url"，以 "ysDingHuo" 注册 JS 桥（JSMethod），接收网页的调用
 */
public abstract class BaseWebActivity extends BaseActivity implements OnJsInvokeListener {

    protected String baseUrl;

    protected CustomerRankingBean mCustomerBean;

    /**
     * 打开着的网页界面，按打开的先后
     */
    private static final List<BaseWebActivity> webActivities = new ArrayList<>();

    public abstract YSDHWebView getWebView();

    @Override
    public String getName() {
        return getClass().getSimpleName();
    }

    @Override
    public boolean isBar() {
        return false;
    }

    /**
     * 子类可在这之后注册自己的 JSMethod（同名，后注册的生效）
     */
    @Override
    public void initViews() {
        baseUrl = getIntent().getStringExtra("url");
        JSMethod jsMethod = new JSMethod(baseUrl, this);
        jsMethod.setCustomer(mCustomerBean);
        jsMethod.setExtraInfo(getIntent().getStringExtra("extra"));
        getWebView().addJsMethod(jsMethod);
        webActivities.add(this);
    }

    @Override
    protected void onDestroy() {
        webActivities.remove(this);
        super.onDestroy();
    }

    /**
     * 按用户的类型打开它的首页（同 StartActivity）：采购商 → 采购端，供应商 → 供应商首页，其他 → 管理端首页
     */
    protected void routeByUser(UserInfoBean user) {
        setPushTag(user);
        if (user.getType_() == 3) {
            UrlConstants.BASE_WEBAPP_URL = UrlConstants.WebURLBuyer;
        } else if (user.getType_() == 4) {
            UrlConstants.BASE_WEBAPP_URL = UrlConstants.WebURLManage + "supplier/home";
        } else if (UrlConstants.isManagerH5) {
            UrlConstants.BASE_WEBAPP_URL = UrlConstants.WebURLManage + "home";
        } else {
            UrlConstants.BASE_WEBAPP_URL = UrlConstants.WebURLManage;
            Intent intent = new Intent(this, HomePageActivity.class);
            intent.putExtra("data", new Gson().toJson(user));
            startActivity(intent);
            finish();
            return;
        }
        WebNoTitleActivity.start(this, UrlConstants.BASE_WEBAPP_URL);
        finish();
    }

    @Override
    public void bindEvents() {
    }

    /**
     * 子类已经打开过网页时不再打开
     */
    @Override
    public void initData() {
        if (getWebView().getUrl() == null && baseUrl != null) {
            getWebView().loadUrl(baseUrl);
        }
    }

    @Override
    public void onPageChange(String url, String type, String exInfo) {
        Intent intent = new Intent(this, WebNoTitleActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("extra", exInfo);
        startActivity(intent);
    }

    @Override
    public void goOrderList() {
        WebNoTitleActivity.start(this, UrlConstants.WebURLBuyer + "/OrderList");
    }

    @Override
    public void refreshLastWeb() {
        int index = webActivities.indexOf(this);
        if (index > 0) {
            final BaseWebActivity last = webActivities.get(index - 1);
            last.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    last.getWebView().refreshWebView();
                }
            });
        }
    }

    @Override
    public boolean changeRole(String bean) {
        UserInfoBean user = new Gson().fromJson(bean, UserInfoBean.class);
        if (user == null) {
            return false;
        }
        routeByUser(user);
        return true;
    }

    @Override
    public void goSetting() {
        Intent intent = new Intent(this, SettingActivity.class);
        UserInfoBean user = YSSDK.getService(OAuthService.class).getUserInfo();
        if (user != null) {
            intent.putExtra("userinfo", new Gson().toJson(user));
        }
        startActivity(intent);
    }

    @Override
    public String loadMac(String ips) {
        return "";
    }

    @Override
    public void goWeb(String flieUrl, String name) {
        WebHaveTitleActivity.start(this, name, flieUrl);
    }

    /**
     * 网页给的图片（base64）按原尺寸（8 点/mm）打成一张标签，结果回给网页
     */
    @Override
    public void printImg(final String fileUrl) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                byte[] image = Base64.decode(fileUrl.substring(fileUrl.indexOf(',') + 1), Base64.DEFAULT);
                Bitmap bitmap = BitmapFactory.decodeByteArray(image, 0, image.length);
                DeviceConnFactoryManager printer = DeviceConnFactoryManager.getConnected();
                boolean printed = false;
                if (bitmap != null && printer != null) {
                    LabelCommand tsc = new LabelCommand();
                    tsc.addSize((bitmap.getWidth() + 7) / 8, (bitmap.getHeight() + 7) / 8);
                    tsc.addGap(1);
                    tsc.addCls();
                    tsc.addBitmap(0, 0, LabelCommand.BITMAP_MODE.OVERWRITE, bitmap.getWidth(), bitmap);
                    tsc.addPrint(1, 1);
                    printed = printer.sendDataImmediately(tsc.getCommand());
                }
                getWebView().printImgAppCallback("{\"success\":" + printed + "}");
            }
        });
    }

    @Override
    public void toLighting(String str) {
        startActivity(new Intent(this, DeployLightActivity.class).putExtra("data", str));
    }

    @Override
    public void cleanCache() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                getWebView().clearCache(true);
                ToastManager.getInstance().showToast("清除成功");
            }
        });
    }

    @Override
    public void goBigImage(int pos, String images) {
    }

    @Override
    public void goPrint() {
        BlueToothPrinterListActivity.start(this, false);
    }

    @Override
    public void applyWxPay(String params) {
    }

    @Override
    public void playMsgAudio() {
    }

    @Override
    public String getUserInfo() {
        return ShareDataManager.getInstance().getPara("user_info");
    }

    @Override
    public void callPhone(String phone) {
        startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone)));
    }

    @Override
    public void playOrderAudio() {
    }

    @Override
    public void goExpericenHome(String message) {
        YSSDK.getService(HomeService.class).getExperienceBuyerUser(new YRequestCallback<UserInfoBean>() {
            @Override
            public void onSuccess(UserInfoBean user) {
                routeByUser(user);
            }

            @Override
            public void onFailed(int code, String msg) {
                ToastManager.getInstance().showToast(msg);
            }

            @Override
            public void onException(Throwable e) {
                ToastManager.getInstance().showToast("进入体验失败");
            }
        });
    }

    @Override
    public void callWechatMini(String bean) {
    }

    @Override
    public void goBack() {
        if (getWebView().canGoBack()) {
            getWebView().goBack();
        } else {
            finish();
        }
    }

    @Override
    public void logout(String params) {
        if (TextUtil.isNotEmpty(params)) {
            ToastManager.getInstance().showToast(params);
        }
        Intent intent = new Intent(this, LoginWebActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }

    @Override
    public void goodsShare(GoodsBean bean) {
    }

    @Override
    public void playAskPriceAudio() {
    }

    @Override
    public void setColors(final UserInfoBean bean) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                setColors1(bean);
            }
        });
    }

    @Override
    public void h5LoginSuccess(UserInfoBean bean) {
        routeByUser(bean);
    }

    @Override
    public void changeOrientation(String ori) {
    }

    @Override
    public void saveScanList(String str) {
        ShareDataManager.getInstance().save(this, "scan_list", str);
    }

    @Override
    public void getPosition() {
    }

    @Override
    public void openVinScan(String cmd, ScanBean bean) {
    }

    @Override
    public void openAppScan(String cmd, ScanBean bean) {
        // 扫描框在上、网页在下，可切换手动输入
        ZxingConfig config = new ZxingConfig();
        config.setPlayBeep(false);
        config.setShake(true);
        config.setDecodeBarCode(true);
        config.setReactColor(R.color.white);
        config.setFrameLineColor(R.color.white);
        config.setFullScreenScan(false);
        config.setDisplay(1);
        Intent intent = new Intent(this, CaptureActivity.class);
        intent.putExtra("zxingConfig", config);
        intent.putExtra("url", cmd);
        intent.putExtra("title", bean.title);
        intent.putExtra("extra", bean.exInfo);
        startActivity(intent);
    }

    @Override
    public void goRegister() {
        WebNoTitleActivity.start(this, UrlConstants.WebURLManage + "register");
    }

    @Override
    public void openDoc(String path) {
    }

    @Override
    public void saveDomToImg(String params) {
    }

    @Override
    public void bindPhoneSuccess(String phone) {
        userInfoBean = YSSDK.getService(OAuthService.class).getUserInfo();
    }

    @Override
    public void shareToImg(String params) {
    }

    @Override
    public void shareUrl(String params) {
    }

    @Override
    public void wxH5Pay(String orderId) {
    }

    @Override
    public void backOrderCreate() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        });
    }

    @Override
    public void findBleDevices() {
        startActivity(new Intent(this, ScanPrintActivity.class));
    }

    @Override
    public void openIpSetting() {
        startActivity(new Intent(this, ReplaceApiActivity.class));
    }
}
