/*
 * Starts the SDK and hands out services, and init must run first because initWeChat and the
 * library context read what it sets. getService looks up the implementation class mapped to an
 * interface in SERVICES. It creates that class once through its no-argument constructor and caches
 * it in INSTANCES, so each interface gets one shared instance. Listeners are kept in a
 * copy-on-write list, which callers can iterate while others add or remove listeners.
 */
package com.elrolor.ysdhlibrary;

import android.content.Context;

import com.elrolor.hdbaselibrary.YSContext;
import com.elrolor.hdbaselibrary.common.callback.ShouldProcessListener;
import com.elrolor.ysdhlibrary.oauth.OAuthService;
import com.elrolor.ysdhlibrary.oauth.OAuthServiceImp;
import com.elrolor.ysdhlibrary.provider.home.HomeService;
import com.elrolor.ysdhlibrary.provider.home.HomeServiceImp;
import com.elrolor.ysdhlibrary.provider.customer.CustomerService;
import com.elrolor.ysdhlibrary.provider.customer.CustomerServiceImp;
import com.elrolor.ysdhlibrary.provider.order.OrderService;
import com.elrolor.ysdhlibrary.provider.order.OrderServiceImp;
import com.elrolor.yunshllibrary.storage.ShareDataManager;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * SDK 入口：初始化，按接口取服务的实现（每个实现一个实例），全局事件的监听者
 */
public class YSSDK {

    /**
     * The company this build serves (the same as R.string.company_id)
     */
    public static long COMPANY_ID = 1;

    /**
     * 服务接口 → 实现
     */
    private static final Map<Class<?>, Class<?>> SERVICES = new HashMap<>();

    static {
        // Each implementation here needs an accessible no-argument constructor, or getService
        // fails with IllegalStateException the first time it is asked for that interface.
        SERVICES.put(OAuthService.class, OAuthServiceImp.class);
        SERVICES.put(HomeService.class, HomeServiceImp.class);
        SERVICES.put(CustomerService.class, CustomerServiceImp.class);
        SERVICES.put(OrderService.class, OrderServiceImp.class);
        SERVICES.put(com.elrolor.hdbaselibrary.print.PrintService.class, com.elrolor.ysdinghuo.print.PrintServiceImp.class);
        SERVICES.put(com.elrolor.ysdhlibrary.aio.deploylight.DeployLightService.class, com.elrolor.ysdhlibrary.aio.deploylight.DeployLightServiceImp.class);
        SERVICES.put(com.elrolor.ysdhlibrary.share.ShareService.class, com.elrolor.ysdhlibrary.share.ShareServiceImp.class);
        SERVICES.put(com.elrolor.hdbaselibrary.userinfo.UserInfoService.class, com.elrolor.hdbaselibrary.userinfo.UserInfoServiceImp.class);
    }

    private static final Map<Class<?>, Object> INSTANCES = new HashMap<>();

    private static final List<ShouldProcessListener> listeners = new CopyOnWriteArrayList<>();

    private static String tencentAppId;

    private static IWXAPI wxApi;

    public static void init(Context context) {
        YSLibrary.init(context);
        YSContext.init(context);
        ShareDataManager.getInstance().init(context);
    }

    public static void initTencent(String appId) {
        tencentAppId = appId;
    }

    public static void initWeChat(String appId) {
        // Uses the application context from YSLibrary, so init must have run first; the IWXAPI is
        // kept for getWXApi, which returns null until this is called.
        wxApi = WXAPIFactory.createWXAPI(YSLibrary.getLibrary().getContext(), appId, true);
        wxApi.registerApp(appId);
    }

    public static String getTencentAppId() {
        return tencentAppId;
    }

    public static IWXAPI getWXApi() {
        return wxApi;
    }

    /**
     * The method is synchronized, so two threads asking for the same interface at once cannot each
     * create their own instance.
     */
    @SuppressWarnings("unchecked")
    public static synchronized <T> T getService(Class<T> service) {
        Object instance = INSTANCES.get(service);
        if (instance == null) {
            Class<?> imp = SERVICES.get(service);
            if (imp == null) {
                // An interface not listed in SERVICES fails at once; its mapping has to be added
                // to the static block.
                throw new IllegalArgumentException("no implementation for " + service.getName());
            }
            try {
                instance = imp.getDeclaredConstructor().newInstance();
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
            INSTANCES.put(service, instance);
        }
        return (T) instance;
    }

    public static void addShouldProcessListener(ShouldProcessListener listener) {
        // The contains check keeps a listener from being registered twice, so it appears only once
        // in getShouldProcessListeners.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public static void removeShouldProcessListener(ShouldProcessListener listener) {
        listeners.remove(listener);
    }

    /**
     * Returns the live list, not a copy: iterating it sees a snapshot, and changes made through it
     * change the registered listeners.
     */
    public static List<ShouldProcessListener> getShouldProcessListeners() {
        return listeners;
    }
}
