/*
 * Exposes native operations to pages running in a WebView. Each @JavascriptInterface method is an
 * entry point that JavaScript can call. It either answers directly from stored data (token,
 * version, saved user JSON, scan list, and the customer and extra info set by the host) or hands
 * the request to the OnJsInvokeListener given at construction. Methods that parse JSON or drive
 * the UI schedule their work with a 1 ms RxJava timer observed on the Android main thread, so the
 * listener runs there rather than on the bridge thread the WebView calls on. saveUserInfo rewrites
 * the global UrlConstants.BASE_WEBAPP_URL, which openScan and jsCallAppParam read later to build
 * page URLs, so the order in which the page calls them matters.
 */
package com.elrolor.ysdhlibrary.webapp;

import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.JavascriptInterface;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.elrolor.hdbaselibrary.common.UrlConstants;
import com.elrolor.hdbaselibrary.common.toast.ToastManager;
import com.elrolor.hdbaselibrary.retrofit.ToKenUtil;
import com.elrolor.hdbaselibrary.userinfo.UserInfoUtil;
import com.elrolor.hdbaselibrary.userinfo.bean.UserInfoBean;
import com.elrolor.ysdhlibrary.YSLibrary;
import com.elrolor.ysdhlibrary.YSSDK;
import com.elrolor.ysdhlibrary.oauth.OAuthService;
import com.elrolor.ysdhlibrary.provider.customer.bean.CustomerRankingBean;
import com.elrolor.ysdhlibrary.provider.goods.bean.GoodsBean;
import com.elrolor.yunshllibrary.rxbus.RxBus;
import com.elrolor.yunshllibrary.rxbus.SubscriptionBean;
import com.elrolor.yunshllibrary.storage.ShareDataManager;
import com.elrolor.yunshllibrary.utils.DevicesUtil;
import com.elrolor.yunshllibrary.utils.LogUtils;
import com.elrolor.yunshllibrary.utils.TextUtil;

import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;


public class JSMethod {

    /**
     * May be null. Every call to it is guarded, so with no listener the page's requests are
     * dropped, although some jsCallAppParam branches still log out or save user data first.
     */
    private OnJsInvokeListener listener;
    private String baseUrl;
    /**
     * Set by the host through setCustomer and returned to the page as JSON by loadClient; while
     * null, loadClient answers an empty string.
     */
    private CustomerRankingBean customerBean;
    /**
     * Set through setExtraInfo and returned as is by loadExInfo; null or empty makes loadExInfo
     * answer an empty string.
     */
    private String extraInfo;
    private int type;

    public JSMethod(String baseUrl, OnJsInvokeListener listener) {
        this.baseUrl = baseUrl;
        this.listener = listener;
    }

    public JSMethod(String baseUrl, int type, OnJsInvokeListener listener) {
        this.baseUrl = baseUrl;
        this.listener = listener;
        this.type = type;
    }

    public void setCustomer(CustomerRankingBean customerBean) {
        this.customerBean = customerBean;
    }

    public void setExtraInfo(String extraInfo) {
        this.extraInfo = extraInfo;
    }

    /**
     * Broadcasts RxBus event code 5 with true only for state 1; any other value, including 0 or 2,
     * sends false.
     */
    @JavascriptInterface
    public void tabbarHide(int state) {
        if (state == 1) {
            RxBus.getInstance().send(SubscriptionBean.createSendBean(5,true));
        } else {
            RxBus.getInstance().send(SubscriptionBean.createSendBean(5,false));
        }

    }

    /**
     * The listener's answer goes back to the page synchronously, so it runs on the WebView's
     * bridge thread and the script waits for it. Without a listener the page gets an empty string.
     */
    @JavascriptInterface
    public String loadMac(String ips) {
        LogUtils.w("JSMethod", "loadMac  :" + ips);
        if (listener != null) {
            return listener.loadMac(ips);
        }
        return "";
    }

    /**
     * Called directly on the bridge thread, unlike the timer-scheduled methods, so the listener
     * has to move any view work to the main thread itself.
     */
    @JavascriptInterface
    public void goWeb(String fileUrl, String pro) {
        if (listener != null) {
            listener.goWeb(fileUrl, pro);
        }
    }

    /**
     * Parses info as a ScanBean on the main thread and passes its allPath together with the whole
     * bean. A null info or a JSON null produces no call. Malformed JSON throws inside the action,
     * and RxJava routes that to the error action, which only prints the trace.
     */
    @JavascriptInterface
    public void openVinScan(final String info) {
        // The single timer emission is only a way to hop from the bridge thread to the main thread
        // through observeOn; the same pattern recurs in the scheduled methods below.
        Observable.timer(1, TimeUnit.MILLISECONDS, Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Long>() {
                    @Override
                    public void call(Long aLong) {
                        if (info != null) {
                            ScanBean bean = new Gson().fromJson(info, new TypeToken<ScanBean>() {
                            }.getType());
                            if (bean != null) {
                                if (listener != null) {
                                    listener.openVinScan(bean.allPath, bean);
                                }
                            }
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        throwable.printStackTrace();
                    }
                });
    }

    /**
     * Same flow as openVinScan, delivered to the listener's openAppScan instead.
     */
    @JavascriptInterface
    public void openAppScan(final String info) {
        Observable.timer(1, TimeUnit.MILLISECONDS, Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Long>() {
                    @Override
                    public void call(Long aLong) {
                        if (info != null) {
                            ScanBean bean = new Gson().fromJson(info, new TypeToken<ScanBean>() {
                            }.getType());
                            if (bean != null) {
                                if (listener != null) {
                                    listener.openAppScan(bean.allPath, bean);
                                }
                            }
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        throwable.printStackTrace();
                    }
                });
    }

    @JavascriptInterface
    public void printImg(String fileUrl) {
        if (listener != null) {
            listener.printImg(fileUrl);
        }
    }

    /**
     * Two-argument overload: forwards filePath itself as the orientation and ignores pro. The
     * WebView bridge picks between this and the one-argument overload by the number of arguments
     * the script passes.
     */
    @JavascriptInterface
    public void changeOrientation(String filePath, String pro) {
        if (listener != null) {
            listener.changeOrientation(filePath);
        }
    }

    /**
     * The page calls distributing and the listener receives the same message through toLighting.
     */
    @JavascriptInterface
    public void distributing(String message) {
        if (listener != null) {
            listener.toLighting(message);
        }
    }

    @JavascriptInterface
    public void cleanCache() {
        if (listener != null) {
            listener.cleanCache();
        }
    }

    @JavascriptInterface
    public void goBigImage(int current, String images) {
        if (listener != null) {
            listener.goBigImage(current, images);
        }
    }

    @JavascriptInterface
    public void goPrint() {
        if (listener != null) {
            listener.goPrint();
        }
    }

    /**
     * params is handed on unparsed; parsing is up to the listener.
     */
    @JavascriptInterface
    public void applyWxPay(String params) {
        if (listener != null) {
            listener.applyWxPay(params);
        }
    }

    @JavascriptInterface
    public void playMsgAudio() {
        if (listener != null) {
            listener.playMsgAudio();
        }
    }

    @JavascriptInterface
    public void callWechatMini(String params) {
        if (listener != null) {
            listener.callWechatMini(params);
        }
    }

    @JavascriptInterface
    public void playOrderAudio() {
        if (listener != null) {
            listener.playOrderAudio();
        }
    }

    @JavascriptInterface
    public void playAskPriceAudio() {
        if (listener != null) {
            listener.playAskPriceAudio();
        }
    }


    @JavascriptInterface
    public void openDoc(String path) {
        if (listener != null) {
            listener.openDoc(path);
        }
    }


    /**
     * Returns the token from ToKenUtil synchronously, so the page can use it without a callback.
     */
    @JavascriptInterface
    public String loadToken() {
        return ToKenUtil.getToken();
    }

    /**
     * packageName is ignored. The app's own version is read from the library context, falls back
     * to 1.0.0 when empty, and follows a fixed prefix ending in V; for example, version 2.3 yields
     * the prefix plus V2.3.
     */
    @JavascriptInterface
    public String loadVersion(String packageName) {
        String version = DevicesUtil.getVersion(YSLibrary.getLibrary().getContext());
        return "当前版本：V" + (TextUtil.isEmpty(version) ? "1.0.0" : version);
    }

    /**
     * The str argument is ignored; only the request itself reaches the listener, and
     * findBleDevices below works the same way.
     */
    @JavascriptInterface
    public void getPosition(String str) {
        if (listener != null) {
            listener.getPosition();
        }
    }

    @JavascriptInterface
    public void findBleDevices(String str) {
        if (listener != null) {
            listener.findBleDevices();
        }
    }

    /**
     * One-argument overload: str must be UserInfoBean JSON. It first shows the raw str as a toast,
     * then forwards only the direction field. Nothing happens when str is empty or has no
     * direction.
     */
    @JavascriptInterface
    public void changeOrientation(String str) {
        if (TextUtil.isNotEmpty(str)) {
            ToastManager.getInstance().showToast(str);
            UserInfoBean bean = new Gson().fromJson(str, new TypeToken<UserInfoBean>() {
            }.getType());
            if (bean != null && bean.getDirection() != null) {
                if (listener != null) {
                    listener.changeOrientation(bean.getDirection());
                }
            }
        }
    }

    /**
     * Same answer as the overload above, for pages that pass no package name.
     */
    @JavascriptInterface
    public String loadVersion() {
        String version = DevicesUtil.getVersion(YSLibrary.getLibrary().getContext());
        return "当前版本：V" + (TextUtil.isEmpty(version) ? "1.0.0" : version);
    }


    /**
     * Order-id payments go to wxH5Pay, a separate path from applyWxPay.
     */
    @JavascriptInterface
    public void applyWxPayByOrderId(String orderId) {
        if (listener != null) {
            listener.wxH5Pay(orderId);
        }
    }

    /**
     * Turns a ScanBean path into a full page URL based on the current BASE_WEBAPP_URL and asks the
     * listener to open it on the main thread.
     */
    @JavascriptInterface
    public void openScan(final String info) {
        Observable.timer(1, TimeUnit.MILLISECONDS, Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Long>() {
                    @Override
                    public void call(Long aLong) {
                        if (info != null) {
                            ScanBean bean = new Gson().fromJson(info, new TypeToken<ScanBean>() {
                            }.getType());
                            if (bean != null) {
                                if (listener != null) {
                                    String url;
                                    // Strips the app segment before appending bean.path. With a
                                    // base ending in /home and path /scan, replaceAll removes
                                    // /home and the result is the root plus /scan; /shop is
                                    // handled the same way. Otherwise a trailing slash is cut so
                                    // base/ plus /scan does not give a double slash.
                                    if (UrlConstants.BASE_WEBAPP_URL.contains("/home")) {
                                        url = UrlConstants.BASE_WEBAPP_URL.replaceAll("/home", "") + bean.path;
                                    } else if (UrlConstants.BASE_WEBAPP_URL.contains("/shop")) {
                                        url = UrlConstants.BASE_WEBAPP_URL.replaceAll("/shop", "") + bean.path;
                                    } else {
                                        url = (UrlConstants.BASE_WEBAPP_URL.endsWith("/") ? UrlConstants.BASE_WEBAPP_URL.substring(0, UrlConstants.BASE_WEBAPP_URL.length() - 1) : UrlConstants.BASE_WEBAPP_URL) + bean.path;
                                    }
                                    listener.onPageChange(url, bean.title, bean.exInfo);
                                }
                            }
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        throwable.printStackTrace();
                    }
                });
    }

    /**
     * Dispatches many actions by type code on the main thread. Most codes carry JSCallAppParams
     * JSON in params, but 15 takes UserInfoBean JSON, 16 a raw phone value and 17 a raw document
     * path. Codes not handled here are ignored.
     */
    @JavascriptInterface
    public void jsCallAppParam(final int type, final String params) {
        Observable.timer(1, TimeUnit.MILLISECONDS, Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Long>() {
                    @Override
                    public void call(Long aLong) {
                        if (type == 0x00) {
                            if (TextUtil.isNotEmpty(params)) {
                                JSCallAppParams jsParams = new Gson().fromJson(params, new TypeToken<JSCallAppParams>() {
                                }.getType());
                                if (jsParams != null) {
                                    // Only scheme and authority of the base are kept, so any path
                                    // already in BASE_WEBAPP_URL is replaced by pathname, and a
                                    // missing leading slash is added.
                                    Uri base = Uri.parse(UrlConstants.BASE_WEBAPP_URL);
                                    String url = base.getScheme() + "://" + base.getAuthority();
                                    if (!TextUtils.isEmpty(jsParams.pathname)) {
                                        if (jsParams.pathname.startsWith("/")) {
                                            url = url + jsParams.pathname;
                                        } else {
                                            url = url + "/" + jsParams.pathname;
                                        }
                                    }
                                    long curId = UserInfoUtil.getCompanyId();
                                    if (!TextUtils.isEmpty(jsParams.query)) {
                                        url = url + "?" + jsParams.query;
                                        if (curId != 0 && !url.contains("company=")) {
                                            url = url + "&company=" + curId;
                                        }
                                    } else {
                                        if (curId != 0 && !url.contains("company=")) {
                                            url = url + "?company=" + curId;
                                        }
                                    }
                                    if (listener != null) {
                                        listener.onPageChange(url, jsParams.title, jsParams.exInfo);
                                    }
                                }
                            }
                        } else if (type == 0x01) {
                            if (listener != null) {
                                listener.goBack();
                            }
                        } else if (type == 0x09) {
                            if (listener != null) {
                                listener.goSetting();
                            }
                        } else if (type == 0x08) {
                            // The message field holds a nested GoodsBean JSON string, which is
                            // parsed a second time before sharing.
                            if (TextUtil.isNotEmpty(params)) {
                                JSCallAppParams jsParams = new Gson().fromJson(params, new TypeToken<JSCallAppParams>() {
                                }.getType());
                                if (jsParams != null && TextUtil.isNotEmpty(jsParams.message) && listener != null) {
                                    GoodsBean bean = new Gson().fromJson(jsParams.message, new TypeToken<GoodsBean>() {
                                    }.getType());
                                    listener.goodsShare(bean);
                                }

                            }
                        } else if (type == 0x02 || type == 0x03) {
                            // OAuthService logout runs first, whatever params or listener hold.
                            // The listener then gets the message, or null when params is empty.
                            // Non-empty params that parse to null skip the listener call.
                            YSSDK.getService(OAuthService.class).logout();
                            if (TextUtil.isNotEmpty(params)) {
                                JSCallAppParams jsParams = new Gson().fromJson(params, new TypeToken<JSCallAppParams>() {
                                }.getType());
                                if (jsParams != null) {
                                    if (listener != null) {
                                        listener.logout(jsParams.message);
                                    }
                                }
                            } else if (listener != null) {
                                listener.logout(null);
                            }
                        } else if (type == 0x04) {
                            Log.d("1111", "     " + type);
                            // The message goes unparsed to goExpericenHome.
                            JSCallAppParams jsParams = new Gson().fromJson(params, new TypeToken<JSCallAppParams>() {
                            }.getType());
                            if (jsParams != null) {
                                if (listener != null) {
                                    listener.goExpericenHome(jsParams.message);
                                }
                            }
                        } else if (type == 0x06) {
                            // Enters experience mode: message is UserInfoBean JSON. The bean is
                            // marked as experience, serialized again for the listener, and saved
                            // only if changeRole returns true, so a refused switch leaves the
                            // stored user unchanged.
                            JSCallAppParams jsParams = new Gson().fromJson(params, new TypeToken<JSCallAppParams>() {
                            }.getType());
                            if (jsParams != null) {
                                if (listener != null) {
                                    if (jsParams.message != null) {
                                        UserInfoBean bean = new Gson().fromJson(jsParams.message, new TypeToken<UserInfoBean>() {
                                        }.getType());
                                        bean.setExperience(true);
                                        boolean change = listener.changeRole(new Gson().toJson(bean));
                                        if (change) {
                                            UserInfoUtil.saveUserInfo(bean);
                                        }
                                    }
                                }

                            }
                        } else if (type == 0x07) {
                            if (listener != null) {
                                listener.goRegister();
                            }
                        } else if (type == 10) {
                            JSCallAppParams jsParams = new Gson().fromJson(params, new TypeToken<JSCallAppParams>() {
                            }.getType());
                            if (jsParams != null) {
                                if (listener != null) {
                                    if (jsParams.message != null) {
                                        listener.callPhone(jsParams.message);
                                    }
                                }
                            }
                        } else if (type == 11) {
                            if (listener != null) {
                                listener.goOrderList();
                            }
                        } else if (type == 12) {
                            if (listener != null) {
                                listener.refreshLastWeb();
                            }
                        } else if (type == 13) {
                            JSCallAppParams jsParams = new Gson().fromJson(params, new TypeToken<JSCallAppParams>() {
                            }.getType());
                            if (jsParams != null) {
                                if (listener != null) {
                                    if (jsParams.message != null) {
                                        UserInfoBean bean = new Gson().fromJson(jsParams.message, new TypeToken<UserInfoBean>() {
                                        }.getType());
                                        // Leaves experience mode. Unlike code 6, the bean is saved
                                        // before changeRole runs and stays saved whatever
                                        // changeRole returns.
                                        bean.setExperience(false);
                                        UserInfoUtil.saveUserInfo(bean);
                                        listener.changeRole(new Gson().toJson(bean));
                                    }
                                }

                            }
                        } else if (type == 15) {
                            // params itself is the user JSON. It is saved before the listener is
                            // told, so the stored user is already updated when h5LoginSuccess
                            // runs.
                            UserInfoBean bean = new Gson().fromJson(params, new TypeToken<UserInfoBean>() {
                            }.getType());
                            if (bean != null) {
                                UserInfoUtil.saveUserInfo(bean);
                                if (listener != null) {
                                    listener.h5LoginSuccess(bean);
                                }
                            }
                        } else if (type == 16) {
                            // params is the phone value. It is written into the current
                            // OAuthService user, if there is one, and saved; the listener is
                            // notified even when there is no user.
                            UserInfoBean loginBean = YSSDK.getService(OAuthService.class).getUserInfo();
                            if (loginBean != null) {
                                loginBean.setBind_phone_(params);
                                UserInfoUtil.saveUserInfo(loginBean);
                            }
                            if (listener != null) {
                                listener.bindPhoneSuccess(params);
                            }
                        } else if (type == 17) {
                            if (listener != null) {
                                listener.openDoc(params);
                            }
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        throwable.printStackTrace();
                    }
                });

    }

    /**
     * Forwards str on the main thread and drops a null str; shareToImg, shareUrl and saveScanList
     * below follow the same pattern.
     */
    @JavascriptInterface
    public void saveDomToImg(final String str) {
        Observable.timer(1, TimeUnit.MILLISECONDS, Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Long>() {
                    @Override
                    public void call(Long aLong) {
                        if (str != null) {
                            if (listener != null) {
                                listener.saveDomToImg(str);
                            }
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        throwable.printStackTrace();
                    }
                });
    }

    @JavascriptInterface
    public void shareToImg(final String str) {
        Observable.timer(1, TimeUnit.MILLISECONDS, Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Long>() {
                    @Override
                    public void call(Long aLong) {
                        if (str != null) {
                            if (listener != null) {
                                listener.shareToImg(str);
                            }
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        throwable.printStackTrace();
                    }
                });
    }


    @JavascriptInterface
    public void shareUrl(final String str) {
        Observable.timer(1, TimeUnit.MILLISECONDS, Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Long>() {
                    @Override
                    public void call(Long aLong) {
                        if (str != null) {
                            if (listener != null) {
                                listener.shareUrl(str);
                            }
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        throwable.printStackTrace();
                    }
                });
    }


    /**
     * The list goes to the listener; loadScanList and backOrderCreate read it back from the
     * scan_list key in ShareDataManager.
     */
    @JavascriptInterface
    public void saveScanList(final String str) {
        Observable.timer(1, TimeUnit.MILLISECONDS, Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Long>() {
                    @Override
                    public void call(Long aLong) {
                        if (str != null) {
                            if (listener != null) {
                                listener.saveScanList(str);
                            }
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        throwable.printStackTrace();
                    }
                });
    }

    public void deleteUserInfo() {
        UserInfoUtil.deleteUserInfo();
    }

    /**
     * Stores the user the page sends and picks the web base for later navigation. Any user type
     * other than 3 gets color #20ade5, title color 1, and WebURLManage plus home as
     * BASE_WEBAPP_URL. Type 3 gets #FFFFFF, title color 2 and WebURLBuyer.
     */
    @JavascriptInterface
    public void saveUserInfo(String str) {
        LogUtils.w("JSMethod", "saveUserInfo  :  " + str);
        if (TextUtil.isEmpty(str)) {
            return;
        }
        UserInfoBean bean = new Gson().fromJson(str, new TypeToken<UserInfoBean>() {
        }.getType());
        if (bean != null) {
            if (bean.getType_() != 0x03) {
                if (listener != null) {
                    // Colors are written into the bean only when a listener exists, so the saved
                    // bean carries them only in that case.
                    bean.setColor("#20ade5");
                    bean.setTitleColor(1);
                    listener.setColors(bean);
                }
                // This global change is what openScan and jsCallAppParam code 0 read when they
                // later build URLs.
                UrlConstants.BASE_WEBAPP_URL = UrlConstants.WebURLManage + "home";
            } else {
                if (listener != null) {
                    bean.setColor("#FFFFFF");
                    bean.setTitleColor(2);
                    listener.setColors(bean);
                }
                UrlConstants.BASE_WEBAPP_URL = UrlConstants.WebURLBuyer;
            }
            UserInfoUtil.saveUserInfo(bean);
        }
    }

    /**
     * Applies bar colors only when the parsed bean has a non-empty color; a parse failure is
     * caught and printed, leaving the bar as it was.
     */
    @JavascriptInterface
    public void changeAppBar(String str) {
        if (TextUtil.isEmpty(str)) {
            return;
        }
        try {
            UserInfoBean bean = new Gson().fromJson(str, new TypeToken<UserInfoBean>() {
            }.getType());
            if (listener != null) {
                if (bean != null && TextUtil.isNotEmpty(bean.getColor())) {
                    listener.setColors(bean);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the raw JSON saved under user_info, or an empty string when nothing is stored,
     * logging either case.
     */
    @JavascriptInterface
    public String loadUser() {
        String json = ShareDataManager.getInstance().getPara("user_info");
        if (TextUtil.isNotEmpty(json)) {
            LogUtils.w("JSMethod", "用户信息:" + json);
            return json;
        } else {
            LogUtils.w("JSMethod", "用户信息为空");
        }
        return "";
    }

    /**
     * Answers 1 when there is no signed-in user, or when the user is marked experience and has
     * type 3; every other user gets 0.
     */
    @JavascriptInterface
    public String loadExperience() {
        UserInfoBean bean = YSSDK.getService(OAuthService.class).getUserInfo();
        if (bean == null) {
            return "1";
        }
        if (bean.isExperience() && bean.getType_() == 3) {
            return "1";
        } else {
            return "0";
        }
    }

    /**
     * Serializes the customer on every call, so a later setCustomer is reflected at once.
     */
    @JavascriptInterface
    public String loadClient() {
        if (customerBean != null) {
            return new Gson().toJson(customerBean);
        }
        return "";
    }

    @JavascriptInterface
    public String loadExInfo() {
        if (TextUtil.isNotEmpty(extraInfo)) {
            return extraInfo;
        }
        return "";
    }


    /**
     * The scan list is read before the listener is notified, and it is returned only when a
     * listener exists; without one the page gets an empty string.
     */
    @JavascriptInterface
    public String backOrderCreate() {
        String json = ShareDataManager.getInstance().getPara("scan_list");
        if (listener != null) {
            listener.backOrderCreate();
            return json;
        }
        return "";
    }



    @JavascriptInterface
    public String loadScanList() {
        String json = ShareDataManager.getInstance().getPara("scan_list");
        if (TextUtil.isNotEmpty(json)) {
            return json;
        }
        return "";
    }

    /**
     * Reads the scan_list11 key and returns dengshi when the value contains any of the five listed
     * substrings, otherwise an empty string. The match is a plain substring search.
     */
    @JavascriptInterface
    public String industry() {
        String json = ShareDataManager.getInstance().getPara("scan_list11");
        if (TextUtil.isNotEmpty(json) && (json.contains("dmyx") || json.contains("dengcyh") || json.contains("ljj") || json.contains("yht") || json.contains("gj"))) {
            LogUtils.w("JSMethod","industry:dengshi");
            return "dengshi";
        }
        LogUtils.w("JSMethod","industry:false");
        return "";
    }
    /**
     * Forwarded directly on the bridge thread, like the other unscheduled methods.
     */
    @JavascriptInterface
    public void openIpSetting() {
        if (listener != null) {
            listener.openIpSetting();
        }
    }

}
