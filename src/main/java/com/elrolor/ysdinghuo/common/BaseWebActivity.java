package com.elrolor.ysdinghuo.common;

import com.elrolor.hdbaselibrary.userinfo.bean.UserInfoBean;
import com.elrolor.ysdhlibrary.provider.customer.bean.CustomerRankingBean;
import com.elrolor.ysdhlibrary.provider.goods.bean.GoodsBean;
import com.elrolor.ysdhlibrary.webapp.JSMethod;
import com.elrolor.ysdhlibrary.webapp.OnJsInvokeListener;
import com.elrolor.ysdhlibrary.webapp.ScanBean;
import com.elrolor.ysdhlibrary.webapp.YSDHWebView;
import com.elrolor.ysdinghuo.BaseActivity;
import com.elrolor.yunshllibrary.storage.ShareDataManager;

/**
 * 网页界面：在 getWebView() 里打开 "url"，以 "ysDingHuo" 注册 JS 桥（JSMethod），接收网页的调用
 */
public abstract class BaseWebActivity extends BaseActivity implements OnJsInvokeListener {

    protected String baseUrl;

    protected CustomerRankingBean mCustomerBean;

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
        getWebView().addJsMethod(new JSMethod(baseUrl, this));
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
    }

    @Override
    public void goOrderList() {
    }

    @Override
    public void refreshLastWeb() {
    }

    @Override
    public boolean changeRole(String bean) {
        return false;
    }

    @Override
    public void goSetting() {
    }

    @Override
    public String loadMac(String ips) {
        return "";
    }

    @Override
    public void goWeb(String flieUrl, String name) {
    }

    @Override
    public void printImg(String fileUrl) {
    }

    @Override
    public void toLighting(String str) {
    }

    @Override
    public void cleanCache() {
    }

    @Override
    public void goBigImage(int pos, String images) {
    }

    @Override
    public void goPrint() {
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
    }

    @Override
    public void playOrderAudio() {
    }

    @Override
    public void goExpericenHome(String message) {
    }

    @Override
    public void callWechatMini(String bean) {
    }

    @Override
    public void goBack() {
    }

    @Override
    public void logout(String params) {
    }

    @Override
    public void goodsShare(GoodsBean bean) {
    }

    @Override
    public void playAskPriceAudio() {
    }

    @Override
    public void setColors(UserInfoBean bean) {
    }

    @Override
    public void h5LoginSuccess(UserInfoBean bean) {
    }

    @Override
    public void changeOrientation(String ori) {
    }

    @Override
    public void saveScanList(String str) {
    }

    @Override
    public void getPosition() {
    }

    @Override
    public void openVinScan(String cmd, ScanBean bean) {
    }

    @Override
    public void openAppScan(String cmd, ScanBean bean) {
    }

    @Override
    public void goRegister() {
    }

    @Override
    public void openDoc(String path) {
    }

    @Override
    public void saveDomToImg(String params) {
    }

    @Override
    public void bindPhoneSuccess(String phone) {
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
    }

    @Override
    public void findBleDevices() {
    }

    @Override
    public void openIpSetting() {
    }
}
