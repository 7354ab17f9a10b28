/*
 * The contract the WebView host implements to carry out what JSMethod forwards from the page.
 * JSMethod calls it on the main thread from its timer-scheduled methods and on the WebView's
 * bridge thread from the rest.
 */
package com.elrolor.ysdhlibrary.webapp;

import com.elrolor.hdbaselibrary.userinfo.bean.UserInfoBean;
import com.elrolor.ysdhlibrary.provider.goods.bean.GoodsBean;


public interface OnJsInvokeListener {

    /**
     * url arrives absolute, built by JSMethod from BASE_WEBAPP_URL and the page's path.
     */
    void onPageChange(String url, String title,String exInfo);

    void goOrderList();

    void refreshLastWeb();

    /**
     * Return true to accept a switch into experience mode; only then does JSMethod save the user
     * for code 6, while code 13 ignores the result.
     */
    boolean changeRole(String json);

    void goSetting();

    /**
     * The returned string goes straight back to the page; this is called synchronously on the
     * bridge thread.
     */
    String loadMac(String ips);

    void goWeb(String fileUrl, String name);

    void printImg(String fileUrl);

    void toLighting(String str);

    void cleanCache();

    void goBigImage(int pos, String images);

    void goPrint();

    void applyWxPay(String params);

    void playMsgAudio();

    String getUserInfo();

    void callPhone(String phone);

    void playOrderAudio();

    void goExpericenHome(String message);

    void callWechatMini(String params);

    void goBack();
    /**
     * params may be null when the page gave no message.
     */
    void logout(String params);

    void goodsShare(GoodsBean bean);

    void playAskPriceAudio();

    void setColors(UserInfoBean bean);

    void h5LoginSuccess(UserInfoBean bean);

    void changeOrientation(String ori);

    void saveScanList(String str);

    void getPosition();

    void openVinScan(String url,ScanBean bean);

    void openAppScan(String url,ScanBean bean);

    void goRegister();

    void openDoc(String path);

    void saveDomToImg(String params);

    void bindPhoneSuccess(String phone);

    void shareToImg(String params);

    void shareUrl(String params);

    void wxH5Pay(String orderId);

    void backOrderCreate();

    void findBleDevices();

    void openIpSetting();

}
