/*
 * Gives the OnJsInvokeListener callbacks shown here empty defaults, so a web page host can
 * subclass it and override only the JavaScript actions it handles. Only getUserInfo does work by
 * default: it reads the logged-in user from the OAuthService held by YSSDK and returns it as JSON.
 */
package com.elrolor.ysdhlibrary.webapp;

import com.google.gson.Gson;
import com.elrolor.hdbaselibrary.userinfo.bean.UserInfoBean;
import com.elrolor.ysdhlibrary.YSSDK;
import com.elrolor.ysdhlibrary.oauth.OAuthService;
import com.elrolor.ysdhlibrary.provider.goods.bean.GoodsBean;

public abstract class BaseJsInvokeListener implements OnJsInvokeListener {
    @Override
    public void goBack() {

    }

    @Override
    public void goOrderList() {

    }

    @Override
    public void bindPhoneSuccess(String phone) {

    }

    @Override
    public void h5LoginSuccess(UserInfoBean mUserInfoBean) {

    }

    @Override
    public void goSetting() {

    }

    @Override
    public void backOrderCreate() {

    }

    @Override
    public void goExpericenHome(String message) {

    }

    @Override
    public void playMsgAudio() {

    }

    @Override
    public void goRegister() {

    }

    @Override
    public void goBigImage(int currentIndex, String images) {

    }

    @Override
    public void getPosition() {

    }

    @Override
    public void findBleDevices() {

    }

    @Override
    public void callPhone(String phone) {

    }

    @Override
    public void refreshLastWeb() {

    }

    @Override
    public void saveScanList(String scanList) {

    }

    @Override
    public void toLighting(String message) {

    }

    @Override
    public void wxH5Pay(String orderId) {

    }

    /**
     * Both scan hooks receive the page URL and a ScanBean, and both ignore them unless overridden.
     */
    @Override
    public void openVinScan(String url,ScanBean bean) {

    }

    @Override
    public void openAppScan(String url,ScanBean bean) {

    }

    @Override
    public void openIpSetting() {

    }

    @Override
    public void changeOrientation(String orientation) {

    }

    @Override
    public void printImg(String imgBase64) {

    }

    @Override
    public void saveDomToImg(String base64String) {

    }

    @Override
    public void shareUrl(String json) {

    }

    @Override
    public void setColors(UserInfoBean userInfoBean) {

    }

    @Override
    public void applyWxPay(String json) {

    }

    /**
     * This returns false unless a subclass overrides it, so callers get false for every role
     * change request.
     */
    @Override
    public boolean changeRole(String json) {
        return false;
    }

    @Override
    public void shareToImg(String json) {

    }

    @Override
    public void onPageChange(String url, String title,String exInfo) {

    }

    @Override
    public void goodsShare(GoodsBean goodsBean) {

    }

    /**
     * The current user is serialized with a new Gson instance. When OAuthService has no user info,
     * this returns an empty string rather than null, so callers always receive a string.
     */
    @Override
    public String getUserInfo() {
        UserInfoBean userInfoBean = YSSDK.getService(OAuthService.class).getUserInfo();
        if(userInfoBean != null){
            return new Gson().toJson(userInfoBean);
        }
        return "";
    }
}
