/*
 * Base for activities that show a web page and answer calls from it. initViews reads the "url" and
 * "extra" extras, builds a JSMethod with this activity as its listener and records the activity in
 * a static list; initData then loads baseUrl unless something is already loaded, so initViews must
 * come first. Each page call arrives at one of the OnJsInvokeListener overrides, which start other
 * screens, play sounds, print, pay through WeChat, locate or share. Results go back to the page
 * through web view callbacks such as getPositionAppCallback and printImgAppCallback. Several
 * handlers post their work with runOnUiThread before touching views or finishing.
 */
package com.elrolor.ysdinghuo.common;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.util.Base64;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.elrolor.hdbaselibrary.common.UrlConstants;
import com.elrolor.hdbaselibrary.common.callback.YRequestCallback;
import com.elrolor.hdbaselibrary.common.toast.ToastManager;
import com.elrolor.hdbaselibrary.config.ReplaceApiActivity;
import com.elrolor.hdbaselibrary.userinfo.bean.UserInfoBean;
import com.elrolor.ysdhlibrary.YSSDK;
import com.elrolor.ysdhlibrary.oauth.OAuthService;
import com.elrolor.ysdhlibrary.provider.home.HomeService;
import com.elrolor.ysdhlibrary.provider.order.OrderService;
import com.elrolor.ysdhlibrary.share.entity.ShareBean;
import com.elrolor.ysdhlibrary.provider.customer.bean.CustomerRankingBean;
import com.elrolor.ysdhlibrary.provider.goods.bean.GoodsBean;
import com.elrolor.ysdhlibrary.webapp.JSMethod;
import com.elrolor.ysdhlibrary.webapp.OnJsInvokeListener;
import com.elrolor.ysdhlibrary.webapp.ScanBean;
import com.elrolor.ysdhlibrary.webapp.YSDHWebView;
import com.elrolor.ysdinghuo.BaseActivity;
import com.elrolor.ysdinghuo.R;
import com.elrolor.ysdinghuo.auth.LoginWebActivity;
import com.elrolor.ysdinghuo.deployLight.DeployLightActivity;
import com.elrolor.ysdinghuo.goods.GoodsShareManager;
import com.elrolor.ysdinghuo.home.HomePageActivity;
import com.elrolor.ysdinghuo.print.BlueToothPrinterListActivity;
import com.elrolor.ysdinghuo.print.DeviceConnFactoryManager;
import com.elrolor.ysdinghuo.print.ScanPrintActivity;
import com.elrolor.ysdinghuo.setting.SettingActivity;
import com.elrolor.ysdinghuo.webapp.FileUtil;
import com.elrolor.ysdinghuo.webapp.OpenFileUtil;
import com.elrolor.ysdinghuo.webapp.WebHaveTitleActivity;
import com.elrolor.ysdinghuo.webapp.WebNoTitleActivity;
import com.elrolor.ysdinghuo.R;
import com.elrolor.ysdinghuo.zxinglibrary.android.CaptureActivity;
import com.elrolor.ysdinghuo.zxinglibrary.android.MyEtopScanVinActivity;
import com.elrolor.ysdinghuo.zxinglibrary.bean.ZxingConfig;
import com.elrolor.yunshllibrary.storage.ShareDataManager;
import com.elrolor.yunshllibrary.utils.BitmapUtil;
import com.elrolor.yunshllibrary.utils.TextUtil;
import com.google.gson.Gson;
import com.gprinter.command.LabelCommand;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 网页界面：在 getWebView() 里打开 "url"，以 "ysDingHuo" 注册 JS 桥（JSMethod），接收网页的调用
 */
public abstract class BaseWebActivity extends BaseActivity implements OnJsInvokeListener {

    /**
     * Set from the "url" extra in initViews. When the intent has none it stays null, and initData
     * loads nothing.
     */
    protected String baseUrl;

    /**
     * Passed to JSMethod in initViews. Nothing in this class assigns it, so a subclass must set it
     * before calling super.initViews() if the bridge is to receive it.
     */
    protected CustomerRankingBean mCustomerBean;

    /**
     * 打开着的网页界面，按打开的先后
     */
    private static final List<BaseWebActivity> webActivities = new ArrayList<>();

    /**
     * Must already return the injected view when initViews runs, because initData and every bridge
     * handler use it directly.
     */
    public abstract YSDHWebView getWebView();

    @Override
    public String getName() {
        // Each subclass reports its own simple class name.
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
        // LoginWebActivity writes this extra just before calling here, so its value wins.
        baseUrl = getIntent().getStringExtra("url");
        // The bridge holds this activity as its listener, so every page call lands in one of the
        // overrides below.
        JSMethod jsMethod = new JSMethod(baseUrl, this);
        jsMethod.setCustomer(mCustomerBean);
        // onPageChange sets this "extra" when it opens the next page.
        jsMethod.setExtraInfo(getIntent().getStringExtra("extra"));
        getWebView().addJsMethod(jsMethod);
        // Appended last, so the list order matches the order in which pages were set up.
        // refreshLastWeb relies on this order to find the page beneath.
        webActivities.add(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // FileUtil is pointed at whichever web activity is in front, and openDoc starts its intent
        // from that activity.
        FileUtil.setActivity(this);
    }

    @Override
    protected void onDestroy() {
        // Removed before super so a finishing page is no longer a target for refreshLastWeb.
        webActivities.remove(this);
        super.onDestroy();
    }

    /**
     * Shared by getPosition's permission request and onRequestPermissionsResult.
     */
    private static final int REQUEST_LOCATION = 0x51;

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_LOCATION) {
            // Only the first result is checked, which is fine location, the first permission
            // requested. A denial is still reported to the page, as status 0.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                sendPosition();
            } else {
                sendPosition(null, "没有定位权限");
            }
        }
    }

    /**
     * 最近的位置马上告诉网页，没有时等一次定位
     */
    @SuppressLint("MissingPermission")
    private void sendPosition() {
        LocationManager manager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        // GPS is tried before network. Only the first enabled provider is used, and the method
        // returns after it whether or not a cached fix exists.
        for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            if (manager.isProviderEnabled(provider)) {
                Location last = manager.getLastKnownLocation(provider);
                if (last != null) {
                    sendPosition(last, null);
                } else {
                    // With no cached fix, one update is requested. The null looper means the
                    // listener runs on the calling thread's looper, which here is the main thread,
                    // reached from getPosition or from the permission result.
                    manager.requestSingleUpdate(provider, new LocationListener() {
                        @Override
                        public void onLocationChanged(Location location) {
                            sendPosition(location, null);
                        }

                        @Override
                        public void onStatusChanged(String provider, int status, Bundle extras) {
                        }

                        @Override
                        public void onProviderEnabled(String provider) {
                        }

                        @Override
                        public void onProviderDisabled(String provider) {
                        }
                    }, null);
                }
                return;
            }
        }
        // Reached only when neither provider is enabled.
        sendPosition(null, "定位服务未开启");
    }

    /**
     * 告诉网页：{"status":1,"latitude","longitude"}，取不到时 {"status":0,"message"}
     */
    private void sendPosition(Location location, String message) {
        JsonObject json = new JsonObject();
        // Example: a fix at 31.2, 121.5 gives {"status":1,"latitude":31.2,"longitude":121.5}. With
        // no location, the message is added instead of the coordinates.
        json.addProperty("status", location == null ? 0 : 1);
        if (location != null) {
            json.addProperty("latitude", location.getLatitude());
            json.addProperty("longitude", location.getLongitude());
        } else {
            json.addProperty("message", message);
        }
        getWebView().getPositionAppCallback(json.toString());
    }

    private void playSound(int sound) {
        // MediaPlayer.create returns null when the resource cannot be prepared, and then nothing
        // plays.
        MediaPlayer player = MediaPlayer.create(this, sound);
        if (player != null) {
            // Each player releases itself on completion, so no player is kept in a field and
            // overlapping sounds each get their own player.
            player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    mp.release();
                }
            });
            player.start();
        }
    }

    /**
     * 装了微信时给出它的接口，没装时告诉用户
     */
    private IWXAPI weChat() {
        IWXAPI api = YSSDK.getWXApi();
        // A missing API and an uninstalled app both end in the toast and a null return, which the
        // callers treat as a skip.
        if (api == null || !api.isWXAppInstalled()) {
            ToastManager.getInstance().showToast("您还未安装微信客户端");
            return null;
        }
        return api;
    }

    private static String text(JsonObject json, String name) {
        // A missing or JSON-null member gives null instead of an exception, so absent payment keys
        // leave their PayReq field null.
        return json.has(name) && !json.get(name).isJsonNull() ? json.get(name).getAsString() : null;
    }

    /**
     * 按用户的类型打开它的首页（同 StartActivity）：采购商 → 采购端，供应商 → 供应商首页，其他 → 管理端首页
     */
    protected void routeByUser(UserInfoBean user) {
        // Push tags are set for the user before any navigation.
        setPushTag(user);
        // Type 3 and 4 users go to a web home page, and so does everyone else when isManagerH5 is
        // set. The last branch opens the native HomePageActivity with the user as JSON, then
        // returns early so that WebNoTitleActivity is not also started.
        if (user.getType_() == 3) {
            // BASE_WEBAPP_URL is static, so this choice stays in force for the whole process.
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
        // The current page finishes so that back does not return to it.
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
        // A non-null getUrl() means a subclass has already loaded something. A null baseUrl skips
        // loading.
        if (getWebView().getUrl() == null && baseUrl != null) {
            getWebView().loadUrl(baseUrl);
        }
    }

    @Override
    public void onPageChange(String url, String title, String exInfo) {
        // Each page change opens a new WebNoTitleActivity, with exInfo passed on as its "extra".
        // The title is not used.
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
        // Example: with pages [A, B, C] open, a call from C finds index 2 and refreshes B. Index
        // 0, the oldest page, and -1, not in the list, both refresh nothing.
        int index = webActivities.indexOf(this);
        if (index > 0) {
            final BaseWebActivity last = webActivities.get(index - 1);
            // The refresh is posted on the target activity's own UI thread.
            last.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    last.getWebView().refreshWebView();
                }
            });
        }
    }

    @Override
    public boolean changeRole(String json) {
        // Gson returns null for null, empty or "null" input. That case reports false to the page
        // and does nothing else.
        UserInfoBean user = new Gson().fromJson(json, UserInfoBean.class);
        if (user == null) {
            return false;
        }
        routeByUser(user);
        return true;
    }

    @Override
    public void goSetting() {
        Intent intent = new Intent(this, SettingActivity.class);
        // The user JSON is attached only when OAuthService has a user. Otherwise SettingActivity
        // gets no "userinfo" extra.
        UserInfoBean user = YSSDK.getService(OAuthService.class).getUserInfo();
        if (user != null) {
            intent.putExtra("userinfo", new Gson().toJson(user));
        }
        startActivity(intent);
    }

    @Override
    public String loadMac(String ips) {
        // ips is ignored. The address comes from the current Wi-Fi connection, and an empty string
        // is returned when the service, the connection info or the address is missing.
        WifiManager wifi = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wifi == null ? null : wifi.getConnectionInfo();
        return info == null || info.getMacAddress() == null ? "" : info.getMacAddress();
    }

    @Override
    public void goWeb(String fileUrl, String name) {
        WebHaveTitleActivity.start(this, name, fileUrl);
    }

    /**
     * 网页给的图片（base64）按原尺寸（8 点/mm）打成一张标签，结果回给网页
     */
    @Override
    public void printImg(final String fileUrl) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Everything after the first comma is decoded, so a prefix such as
                // "data:image/png;base64," is dropped. With no comma, indexOf gives -1 and the
                // whole string is decoded.
                byte[] image = Base64.decode(fileUrl.substring(fileUrl.indexOf(',') + 1), Base64.DEFAULT);
                Bitmap bitmap = BitmapFactory.decodeByteArray(image, 0, image.length);
                // Uses the printer that is already connected. When none is connected, printed
                // stays false.
                DeviceConnFactoryManager printer = DeviceConnFactoryManager.getConnected();
                boolean printed = false;
                if (bitmap != null && printer != null) {
                    LabelCommand tsc = new LabelCommand();
                    // Rounded up to whole millimetres at 8 dots per mm. For example, a 380 x 240
                    // px bitmap gives (387/8) x (247/8) = 48 x 30.
                    tsc.addSize((bitmap.getWidth() + 7) / 8, (bitmap.getHeight() + 7) / 8);
                    // Queued in order: a 1 mm gap, a buffer clear, the bitmap at the origin at its
                    // full pixel width, then the print command.
                    tsc.addGap(1);
                    tsc.addCls();
                    tsc.addBitmap(0, 0, LabelCommand.BITMAP_MODE.OVERWRITE, bitmap.getWidth(), bitmap);
                    tsc.addPrint(1, 1);
                    printed = printer.sendDataImmediately(tsc.getCommand());
                }
                // When the bitmap fails to decode or no printer is connected, the page receives
                // {"success":false}.
                getWebView().printImgAppCallback("{\"success\":" + printed + "}");
            }
        });
    }

    @Override
    public void toLighting(String str) {
        // The page's string is handed over unchanged as "data".
        startActivity(new Intent(this, DeployLightActivity.class).putExtra("data", str));
    }

    @Override
    public void cleanCache() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // true also clears the disk cache files, not only memory.
                getWebView().clearCache(true);
                ToastManager.getInstance().showToast("清除成功");
            }
        });
    }

    @Override
    public void goBigImage(int pos, String images) {
        Bundle bundle = new Bundle();
        // The JSON array of image URLs becomes the list. pos is passed unchecked, and
        // ImageViewPagerActivity clamps it.
        ArrayList<String> list = new Gson().fromJson(images, new TypeToken<ArrayList<String>>() {
        }.getType());
        bundle.putStringArrayList("list_image", list);
        bundle.putInt("index", pos);
        startActivity(new Intent(this, ImageViewPagerActivity.class).putExtra("bundle", bundle));
    }

    @Override
    public void goPrint() {
        BlueToothPrinterListActivity.start(this, false);
    }

    @Override
    public void applyWxPay(String params) {
        IWXAPI api = weChat();
        if (api != null) {
            // params must be a JSON object, or parsing throws. Each lowercase key from the payment
            // data is copied into the matching PayReq field.
            JsonObject json = JsonParser.parseString(params).getAsJsonObject();
            PayReq req = new PayReq();
            req.appId = text(json, "appid");
            req.partnerId = text(json, "partnerid");
            req.prepayId = text(json, "prepayid");
            req.packageValue = text(json, "package");
            req.nonceStr = text(json, "noncestr");
            req.timeStamp = text(json, "timestamp");
            req.sign = text(json, "sign");
            api.sendReq(req);
        }
    }

    @Override
    public void playMsgAudio() {
        playSound(R.raw.notification_s);
    }

    @Override
    public String getUserInfo() {
        // Returns the stored "user_info" string unchanged.
        return ShareDataManager.getInstance().getPara("user_info");
    }

    @Override
    public void callPhone(String phone) {
        // ACTION_DIAL only opens the dialer with the number filled in, so no call permission is
        // needed.
        startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone)));
    }

    @Override
    public void playOrderAudio() {
        playSound(R.raw.cfcp_dd);
    }

    @Override
    public void goExpericenHome(String message) {
        // On success the experience account is routed like a normal login. message is not used.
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
    public void callWechatMini(String params) {
        IWXAPI api = weChat();
        if (api != null) {
            JsonObject json = JsonParser.parseString(params).getAsJsonObject();
            WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
            req.userName = text(json, "userName");
            req.path = text(json, "path");
            // miniprogramType is read only when the key is present. Otherwise the request keeps
            // its default.
            if (json.has("miniprogramType")) {
                req.miniprogramType = json.get("miniprogramType").getAsInt();
            }
            api.sendReq(req);
        }
    }

    @Override
    public void goBack() {
        // Web history is walked first. The activity finishes only when the web view has no page to
        // go back to.
        if (getWebView().canGoBack()) {
            getWebView().goBack();
        } else {
            finish();
        }
    }

    @Override
    public void logout(String params) {
        // A non-empty params is shown as a toast before the login page opens.
        if (TextUtil.isNotEmpty(params)) {
            ToastManager.getInstance().showToast(params);
        }
        Intent intent = new Intent(this, LoginWebActivity.class);
        // NEW_TASK with CLEAR_TASK clears the task, so the login page starts as the only activity
        // in it.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }

    @Override
    public void goodsShare(GoodsBean bean) {
        // The share sheet is anchored to this page's web view.
        GoodsShareManager.newManager(this).setData(bean).show(getWebView());
    }

    @Override
    public void playAskPriceAudio() {
        playSound(R.raw.cfcp_xjd);
    }

    @Override
    public void setColors(final UserInfoBean bean) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Colour changes are applied on the UI thread.
                applyColors(bean);
            }
        });
    }

    @Override
    public void h5LoginSuccess(UserInfoBean bean) {
        routeByUser(bean);
    }

    @Override
    public void changeOrientation(String ori) {
        // Case-insensitive. For example, "LANDSCAPE" gives landscape, while anything else,
        // including null, gives UNSPECIFIED and lets the system decide.
        final int orientation = "landscape".equalsIgnoreCase(ori) ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                : "portrait".equalsIgnoreCase(ori) ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                : ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                setRequestedOrientation(orientation);
            }
        });
    }

    @Override
    public void saveScanList(String str) {
        // The raw string from the page is stored under "scan_list" without parsing.
        ShareDataManager.getInstance().save(this, "scan_list", str);
    }

    @Override
    public void getPosition() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Only fine location is checked. When it is missing, fine and coarse are both
                // requested, and the answer continues in onRequestPermissionsResult.
                if (ContextCompat.checkSelfPermission(BaseWebActivity.this, Manifest.permission.ACCESS_FINE_LOCATION)
                        == PackageManager.PERMISSION_GRANTED) {
                    sendPosition();
                } else {
                    ActivityCompat.requestPermissions(BaseWebActivity.this, new String[]{
                            Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, REQUEST_LOCATION);
                }
            }
        });
    }

    @Override
    public void openVinScan(String url, ScanBean bean) {
        // bean must be non-null, because its title and exInfo are copied into the intent.
        Intent intent = new Intent(this, MyEtopScanVinActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("title", bean.title);
        intent.putExtra("extra", bean.exInfo);
        startActivity(intent);
    }

    @Override
    public void openAppScan(String url, ScanBean bean) {
        // 扫描框在上、网页在下，可切换手动输入
        ZxingConfig config = new ZxingConfig();
        config.setPlayBeep(false);
        config.setShake(true);
        config.setDecodeBarCode(true);
        config.setReactColor(R.color.white);
        config.setFrameLineColor(R.color.white);
        config.setFullScreenScan(false);
        config.setDisplay(1);
        // The scanner gets the config together with the same url, title and extra that openVinScan
        // passes.
        Intent intent = new Intent(this, CaptureActivity.class);
        intent.putExtra("zxingConfig", config);
        intent.putExtra("url", url);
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
        // The intent is checked against installed apps first, so a file type that nothing handles
        // gives a toast instead of an exception. It is started from the activity that FileUtil
        // recorded in onResume.
        Intent intent = OpenFileUtil.openFile(path);
        if (intent != null && intent.resolveActivity(getPackageManager()) != null) {
            FileUtil.getActivity().startActivity(intent);
        } else {
            ToastManager.getInstance().showToast("没有可以打开此文件的应用");
        }
    }

    @Override
    public void saveDomToImg(String params) {
        // A failed decode and a failed insert both give the failure toast. The millisecond suffix
        // gives each saved image its own title.
        Bitmap bitmap = FileUtil.base64ToBitmap(params);
        String saved = bitmap == null ? null : BitmapUtil.insertImage(getContentResolver(), bitmap, "ysdh_" + System.currentTimeMillis(), "");
        ToastManager.getInstance().showToast(saved == null ? "保存失败" : "已保存到相册");
    }

    @Override
    public void bindPhoneSuccess(String phone) {
        // The phone argument is not used. The inherited userInfoBean is reloaded from OAuthService
        // so it includes the new binding.
        userInfoBean = YSSDK.getService(OAuthService.class).getUserInfo();
    }

    @Override
    public void shareToImg(String params) {
        Bitmap bitmap = FileUtil.base64ToBitmap(params);
        // The image is saved under the fixed title "ysdh_share", and the returned path becomes the
        // image to share. On failure the method stops after the toast.
        String path = bitmap == null ? null : BitmapUtil.insertImage1(getContentResolver(), bitmap, "ysdh_share", "", this);
        if (path == null) {
            ToastManager.getInstance().showToast("图片保存失败");
            return;
        }
        ShareBean bean = new ShareBean();
        bean.type = ShareBean.Type.TYPE_IMAGE;
        bean.img_ = path;
        GoodsShareManager.newManager(this).setShareBean(bean).show(getWebView());
    }

    @Override
    public void shareUrl(String params) {
        // Gson fills title_, content_, url_ and img_ from keys of the same name, and the type is
        // then set to URL.
        ShareBean bean = new Gson().fromJson(params, ShareBean.class);
        bean.type = ShareBean.Type.TYPE_URL;
        GoodsShareManager.newManager(this).setShareBean(bean).show(getWebView());
    }

    @Override
    public void wxH5Pay(String orderId) {
        YSSDK.getService(OrderService.class).bulidWeiXinH5PayParams(orderId, new YRequestCallback<String>() {
            @Override
            public void onSuccess(String url) {
                // The payment page loads in this same web view, with the buyer site sent as the
                // Referer header.
                Map<String, String> headers = new HashMap<>();
                headers.put("Referer", UrlConstants.WebURLBuyer);
                getWebView().loadUrl(url, headers);
            }

            @Override
            public void onFailed(int code, String msg) {
                ToastManager.getInstance().showToast(msg);
            }

            @Override
            public void onException(Throwable e) {
                ToastManager.getInstance().showToast("支付失败，请稍后再试");
            }
        });
    }

    @Override
    public void backOrderCreate() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Finishing is posted to the UI thread.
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
