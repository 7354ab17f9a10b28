/*
 * Holds the base addresses for the API and for the buyer and manager web pages as mutable static
 * fields that other code reads directly. When the class is first loaded, the static block checks
 * the values saved under the ysdh_base_* keys and uses any non-empty one in place of the matching
 * hard-coded default. replace and replaceWeb change these fields while the app runs and save them
 * under the same keys, so the next load of the class starts from them.
 */
package com.elrolor.hdbaselibrary.common;

import com.elrolor.hdbaselibrary.YSContext;
import com.elrolor.yunshllibrary.storage.ShareDataManager;
import com.elrolor.yunshllibrary.utils.TextUtil;

public class UrlConstants {

    public static String AIO_URL = "https://api.partsmall.example";
    public static String AIO_APP_CHECK_URL = "https://api.partsmall.example";
    public static String AIO_URL_Dev = "http://api.devshop.example";
    public static String AIO_URL_Test = "http://192.168.0.99:8990";
    public static String AIO_URL_Formal = "https://api.ordering-live.example";

    public static String URL = "https://api.partsmall.example";
    public static String URLTest = "http://api.testmall.example";
    public static String URLFormal = "https://api.partsmall.example";
    public static String URLDev = "http://192.168.1.124:8990";
    public static String URL_TYPE = "test";
    public static String URLLHW = "http://192.168.0.208:8990";
    public static String URWH = "http://192.168.0.38:7002";

    public static final String WebTestBuy = "http://m.testmall.example/";
    public static final String WebTestBuy1 = "http://mtest.ordering-stage.example/shop";
    public static final String WebTestBuy2 = "http://m.devshop.example/shop";
    public static final String WebTestMgr3 = "http://203.0.113.10:8996/home";
    public static final String WebTestMgr = "http://mgr.testmall.example/";
    public static final String WebTestMgr1 = "http://mtest.ordering-stage.example/mgr";
    public static final String WebTestMgr2 = "http://m.devshop.example/mgr";
    public static String WebJBMgr = "http://192.168.1.236:8991/mgr";
    public static final String WebJBBuy = "http://192.168.1.236:8991/shop";

    public static final String WebFormalBuy = "https://m.kitchenmall.example";
    public static final String WebFormalMgr = "https://mgr.kitchenmall.example/";

    public static final String WebLJBuy = "http://192.168.1.73:8991/shop";
    public static final String WebLJMgr = "http://192.168.1.73:8991/mgr";

    public static final String WebLHWBuy = "http://192.168.0.208:7005/shop";
    public static final String WebLHWMgr = "http://192.168.0.208:7004/";

    public static final String WebWHBuy = "http://192.168.0.38:7005/shop";
    public static final String WebWHMgr = "http://192.168.0.38:7004/mgr";

    public static String WebURLBuyer = "https://m.kitchenmall.example";
    public static String WebURLManage = "https://mgr.kitchenmall.example/";
    public static String BASE_WEBAPP_URL = "https://mgr.kitchenmall.example/";

    /**
     * Static initializers run in textual order, so this runs before the static block. It therefore
     * uses the hard-coded buyer default, and neither a stored override nor replaceWeb changes it.
     * With the default shown, the value is false.
     */
    public static boolean isDev = !WebURLBuyer.startsWith("https");

    public static boolean isManagerH5 = true;


    static {
        // A stored value replaces a default only if it is non-empty; otherwise the default stays.
        String url = ShareDataManager.getInstance().getPara("ysdh_base_url");
        String managerWebUrl = ShareDataManager.getInstance().getPara("ysdh_base_web_url_mgr");
        String buyerWebUrl = ShareDataManager.getInstance().getPara("ysdh_base_web_url_buy");

        if (TextUtil.isNotEmpty(url)) {
            URL = url;
        }

        if (TextUtil.isNotEmpty(managerWebUrl)) {
            WebURLManage = managerWebUrl;
        }

        if (TextUtil.isNotEmpty(buyerWebUrl)) {
            WebURLBuyer = buyerWebUrl;
        }

        // Assigned after the overrides so BASE_WEBAPP_URL matches the manager URL actually in use,
        // not only its default.
        BASE_WEBAPP_URL = WebURLManage;

    }

    /**
     * Changes only URL, leaving the AIO_* addresses as they are. The value is saved under the same
     * key the static block reads.
     */
    public static void replace(String url) throws IllegalAccessException {
        URL = url;
        ShareDataManager.getInstance().save(YSContext.getLibrary().getContext(), "ysdh_base_url", url);
    }

    /**
     * Both arguments are assigned and saved exactly as given. Unlike the static block, this does
     * not skip an empty value. BASE_WEBAPP_URL is kept equal to the manager URL.
     */
    public static void replaceWeb(String buyerUrl, String managerUrl) throws IllegalAccessException {
        WebURLBuyer = buyerUrl;
        WebURLManage = managerUrl;
        BASE_WEBAPP_URL = WebURLManage;

        ShareDataManager.getInstance().save(YSContext.getLibrary().getContext(), "ysdh_base_web_url_mgr", WebURLManage);
        ShareDataManager.getInstance().save(YSContext.getLibrary().getContext(), "ysdh_base_web_url_buy", WebURLBuyer);
    }

    /**
     * Changes URL_TYPE in memory only. Nothing is saved, so the next class load starts again from
     * the default.
     */
    public static void replaceType(String type) throws IllegalAccessException {
        URL_TYPE = type;
    }

}
