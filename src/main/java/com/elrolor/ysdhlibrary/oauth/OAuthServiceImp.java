/*
 * Implements account operations for an Android library: login, token refresh, registration,
 * password reset, phone binding and local session state. Every remote call except the token
 * refresh goes through Network.getApi(IYSDingHuoApi.class). These calls run on the RxJava io
 * scheduler and deliver results on the Android main thread. There an ElroLorResult is mapped to
 * the callback's onSuccess or onFailed, and stream errors go to an ElroLorAction built from the
 * same callback. Successful logins, registration and resets store the user through UserInfoUtil.
 * getUserInfo parses JSON kept under "user_info" in ShareDataManager, and getUserId and isLogin
 * build on it. A separate "login_pass" SharedPreferences file keeps one remembered phone and
 * password pair, which mixedLogin writes or clears.
 */
package com.elrolor.ysdhlibrary.oauth;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.elrolor.hdbaselibrary.common.UrlConstants;
import com.elrolor.hdbaselibrary.common.callback.YRequestCallback;
import com.elrolor.hdbaselibrary.common.callback.ElroLorAction;
import com.elrolor.hdbaselibrary.common.callback.ElroLorResult;
import com.elrolor.hdbaselibrary.retrofit.Network;
import com.elrolor.hdbaselibrary.retrofit.ToKenUtil;
import com.elrolor.hdbaselibrary.retrofit.TokenBean;
import com.elrolor.hdbaselibrary.userinfo.UserInfoUtil;
import com.elrolor.hdbaselibrary.userinfo.bean.UserInfoBean;
import com.elrolor.ysdhlibrary.YSLibrary;
import com.elrolor.ysdhlibrary.YSSDK;
import com.elrolor.ysdhlibrary.common.IYSDingHuoApi;
import com.elrolor.ysdhlibrary.oauth.bean.CreateCompanyParams;
import com.elrolor.ysdhlibrary.oauth.bean.LoginResultBean;
import com.elrolor.yunshllibrary.storage.ShareDataManager;
import com.elrolor.yunshllibrary.utils.LogUtils;
import com.elrolor.yunshllibrary.utils.TextUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class OAuthServiceImp implements OAuthService {

    @Override
    public void login(String phone, String pass, final YRequestCallback<UserInfoBean> callback) {
        // Sends pass as given, unlike mixedLogin, which hashes it. On isSuccess the returned user
        // is stored before the callback fires, so listeners already see the saved session. A
        // server failure arrives as onFailed with code 0 and the server message.
        Network.getApi(IYSDingHuoApi.class)
                .login(phone, pass)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<ElroLorResult<UserInfoBean>>() {
                    @Override
                    public void call(ElroLorResult<UserInfoBean> result) {
                        if(result.isSuccess()){
                            UserInfoUtil.saveUserInfo(result.data);
                            if(callback != null){
                                callback.onSuccess(result.data);
                            }
                        }else {
                            if(callback != null){
                                callback.onFailed(0, result.message);
                            }
                        }
                    }
                }, new ElroLorAction(callback));
    }

    @Override
    public void mixedLogin(final String phone, final String pass, final YRequestCallback<LoginResultBean> callback) {
        // Delegates with rememberPass false, so a successful login clears any pair stored in
        // "login_pass".
        mixedLogin(phone, pass, false, callback);
    }

    @Override
    public void mixedLogin(final String phone, final String pass, final boolean rememberPass, final YRequestCallback<LoginResultBean> callback) {
        // The password is sent as lowercase MD5 via TextUtil.md5Lower, but savePass later stores
        // the plain pass argument.
        Network.getApi(IYSDingHuoApi.class)
                .mixedLogin(phone, TextUtil.md5Lower(pass))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<ElroLorResult<LoginResultBean>>() {
                    @Override
                    public void call(ElroLorResult<LoginResultBean> result) {
                        // Status 1 and status 2 both count as success here, instead of isSuccess.
                        // Any other status reports onFailed(0, message).
                        if(result.status == 1 || result.status == 2){
                            // Remembering or forgetting happens only after a successful response,
                            // so a rejected login leaves the saved pair untouched.
                            if(rememberPass){
                                savePass(phone, pass);
                            }else {
                                deletePass(phone);
                            }
                            // Only status 1 stores the login user. With status 2 the
                            // LoginResultBean is handed to the callback without saving anything.
                            if(result.status == 1) {
                                // getLoginUser can be null even with status 1; then nothing is
                                // saved, but onSuccess still fires.
                                if (result.data.getLoginUser() != null) {
                                    UserInfoUtil.saveUserInfo(result.data.getLoginUser());
                                }
                            }
                            if(callback != null){
                                callback.onSuccess(result.data);
                            }
                        }else {
                            if(callback != null){
                                callback.onFailed(0, result.message);
                            }
                        }
                    }
                }, new ElroLorAction(callback));
    }

    /**
     * An empty phone returns early. Otherwise the whole "login_pass" file is cleared, whichever
     * phone was stored, because editor.clear drops every key.
     */
    private void deletePass(String phone){
        if(TextUtil.isEmpty(phone)){
            return;
        }
        SharedPreferences preferences = YSLibrary.getLibrary().getContext().getSharedPreferences("login_pass", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.clear();
        // commit writes synchronously on the calling thread, which here is the main thread from
        // the subscriber.
        editor.commit();
    }

    /**
     * Keeps a single pair: "pass_key" holds the phone and "pass_value" the plain password,
     * replacing any earlier pair. If either value is empty, the write is skipped and an older pair
     * stays in place.
     */
    private void savePass(String phone, String pass){
        if(TextUtil.isEmpty(phone) || TextUtil.isEmpty(pass)){
            return;
        }
        SharedPreferences preferences = YSLibrary.getLibrary().getContext().getSharedPreferences("login_pass", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("pass_key", phone);
        editor.putString("pass_value", pass);
        editor.commit();
    }

    @Override
    public long getCompanyId() {
        // Delegates straight to UserInfoUtil, whereas getUserId parses the stored JSON itself.
        return UserInfoUtil.getCompanyId();
    }

    @Override
    public UserInfoBean getUserInfo() {
        // Returns null when nothing is stored under "user_info". Each call parses a fresh
        // UserInfoBean, so edits to it persist only when passed to UserInfoUtil.saveUserInfo.
        String json = ShareDataManager.getInstance().getPara("user_info");
        UserInfoBean bean = null;
        if(TextUtil.isNotEmpty(json)){
            bean = new Gson().fromJson(json, new TypeToken<UserInfoBean>(){}.getType());
        }
        return bean;
    }

    @Override
    public void refrshToken(final YRequestCallback callback) {
        // Runs a blocking HTTP call inside Observable.create on the io scheduler and emits one
        // Boolean. It is true only when the server answers status 1 with token data. Every other
        // path falls through to onNext(false): no refresh token, another status, null data, or any
        // exception.
        Observable.create(new Observable.OnSubscribe<Boolean>() {
            @Override
            public void call(Subscriber<? super Boolean> subscriber) {
                // Without a stored refresh token no request is made, and the result is false at
                // once.
                if(TextUtil.isEmpty(ToKenUtil.getRefreshToken())){
                    subscriber.onNext(false);
                    return;
                }
                Gson gson = new Gson();
                String url = UrlConstants.URL + "/v1/account/refreshToken";
                // The client is built here rather than taken from Network, with a connect timeout
                // of 10 * 1000 ms = 10 seconds.
                OkHttpClient client = new OkHttpClient.Builder()
                        .connectTimeout(10 * 1000, TimeUnit.MILLISECONDS).build();
                // The refresh token goes in the "yunshltoken" header, and the POST body is an
                // empty form.
                Request request = new Request.Builder().url(HttpUrl.parse(url))
                        .addHeader("yunshltoken", ToKenUtil.getRefreshToken()).post(new FormBody.Builder().build()).build();
                try {
                    Response response = client.newCall(request).execute();
                    // The HTTP code is only logged; the parsed status field decides the outcome. A
                    // body that is not JSON makes Gson throw into the catch below, which yields
                    // false.
                    String responseStr = new String(response.body().bytes());
                    LogUtils.w("refresh token response : " + response.code());
                    ElroLorResult<TokenBean> result = gson.fromJson(responseStr, new TypeToken<ElroLorResult<TokenBean>>() {
                    }.getType());
                    if (result.status == 1) {
                        if (result.data != null) {
                            LogUtils.w("refresh token success");
                            // Both tokens are saved to ToKenUtil first, so the token store is
                            // current even when no user info is stored.
                            ToKenUtil.saveRefreshToken(result.data.refresh_token_);
                            ToKenUtil.saveToken(result.data.token_);
                            // The stored user record also carries both tokens, so it is re-read,
                            // updated and written back to keep it in step with ToKenUtil.
                            UserInfoBean info = YSSDK.getService(OAuthService.class).getUserInfo();
                            if(info != null){
                                info.setToken_(result.data.token_);
                                info.setRefresh_token_(result.data.refresh_token_);
                            }
                            UserInfoUtil.saveUserInfo(info);
                            subscriber.onNext(true);
                            return;
                        }
                    }
                }catch (Exception e){

                }
                subscriber.onNext(false);
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        new Action1<Boolean>() {
                            @Override
                            public void call(Boolean isSuccess) {
                                // Success passes null data to the callback; failure uses code 0
                                // with a fixed message.
                                if(isSuccess){
                                    if(callback !=null ){
                                        callback.onSuccess(null);
                                    }
                                }else {
                                    if(callback!=null ){
                                        callback.onFailed(0,"自动登录失败");
                                    }
                                }
                            }
                        },
                        new Action1<Throwable>() {
                            @Override
                            public void call(Throwable e) {
                                if(callback!=null ){
                                    callback.onException(e);
                                }
                            }
                        }
                );
    }

    @Override
    public void logout() {
        // The server response is ignored, and errors go to an ElroLorAction built with no
        // callback.
        Network.getApi(IYSDingHuoApi.class)
                .logout()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<ElroLorResult<Object>>() {
                    @Override
                    public void call(ElroLorResult<Object> result) {
                    }
                }, new ElroLorAction(null));
        // Runs right after subscribing, not after the reply, so the local session ends even if the
        // request fails.
        UserInfoUtil.deleteUserInfo();
    }

    @Override
    public void checkRegistCode(String phone, String code, final YRequestCallback callback) {
        // On success the result data is passed to the callback unchanged.
        Network.getApi(IYSDingHuoApi.class)
                .checkRegistCode(phone, code)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<ElroLorResult<Object>>() {
                    @Override
                    public void call(ElroLorResult<Object> result) {
                        if(result.isSuccess()){
                            if(callback != null){
                                callback.onSuccess(result.data);
                            }
                        }else {
                            if(callback != null){
                                callback.onFailed(0, result.message);
                            }
                        }
                    }
                }, new ElroLorAction(callback));
    }

    @Override
    public void getRegisterCode(final String phone, final YRequestCallback callback) {
        // Works in two steps: checkPhone first, then getRegistCode only if the phone is not yet
        // registered. Data "ISREGISTER" ends the flow with onFailed code 6 and no code is sent.
        // Any other successful data triggers the second request, whose result or error reaches the
        // same callback.
        Network.getApi(IYSDingHuoApi.class)
                .checkPhone(phone)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<ElroLorResult<Object>>() {
                    @Override
                    public void call(ElroLorResult<Object> result) {
                        if(result.isSuccess()){
                            if("ISREGISTER".equals(result.data)){
                                if(callback != null){
                                    callback.onFailed(6, result.message);
                                }
                            }else {
                                // Nested inside the first subscriber, so it starts from the main
                                // thread and subscribes again on io.
                                Network.getApi(IYSDingHuoApi.class)
                                        .getRegistCode(phone)
                                        .subscribeOn(Schedulers.io())
                                        .observeOn(AndroidSchedulers.mainThread())
                                        .subscribe(new Action1<ElroLorResult<Object>>() {
                                            @Override
                                            public void call(ElroLorResult<Object> result) {
                                                if(result.isSuccess()){
                                                    if(callback != null){
                                                        callback.onSuccess(result.data);
                                                    }
                                                }else {
                                                    if(callback != null){
                                                        callback.onFailed(0, result.message);
                                                    }
                                                }
                                            }
                                        }, new ElroLorAction(callback));
                            }
                        }else {
                            if(callback != null){
                                callback.onFailed(0, result.message);
                            }
                        }
                    }
                }, new ElroLorAction(callback));
    }

    @Override
    public void finishRegist(CreateCompanyParams params, final YRequestCallback<UserInfoBean> callback) {
        // The params object is serialized to one JSON string and sent as a single argument. On
        // success the created user is saved, just as after a login.
        Network.getApi(IYSDingHuoApi.class)
                .createCompany(new Gson().toJson(params))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<ElroLorResult<UserInfoBean>>() {
                    @Override
                    public void call(ElroLorResult<UserInfoBean> result) {
                        if(result.isSuccess()){
                            UserInfoUtil.saveUserInfo(result.data);
                            if(callback != null){
                                callback.onSuccess(result.data);
                            }
                        }else {
                            if(callback != null){
                                callback.onFailed(0, result.message);
                            }
                        }
                    }
                }, new ElroLorAction(callback));
    }

    @Override
    public void getResetPassCode(final String phone, final YRequestCallback callback) {
        // Mirrors getRegisterCode with the check reversed. "NOTREGISTER" fails with code 4, and
        // every other successful check leads to getResetPassCode.
        Network.getApi(IYSDingHuoApi.class)
                .checkPhone(phone)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<ElroLorResult<Object>>() {
                    @Override
                    public void call(ElroLorResult<Object> result) {
                        if(result.isSuccess()){
                            if("NOTREGISTER".equals(result.data)){
                                if(callback != null){
                                    callback.onFailed(4, result.message);
                                }
                            }else {
                                Network.getApi(IYSDingHuoApi.class)
                                        .getResetPassCode(phone)
                                        .subscribeOn(Schedulers.io())
                                        .observeOn(AndroidSchedulers.mainThread())
                                        .subscribe(new Action1<ElroLorResult<Object>>() {
                                            @Override
                                            public void call(ElroLorResult<Object> result) {
                                                if(result.isSuccess()){
                                                    if(callback != null){
                                                        callback.onSuccess(result.data);
                                                    }
                                                }else {
                                                    if(callback != null){
                                                        callback.onFailed(0, result.message);
                                                    }
                                                }
                                            }
                                        }, new ElroLorAction(callback));
                            }
                        }else {
                            if(callback != null){
                                callback.onFailed(0, result.message);
                            }
                        }
                    }
                }, new ElroLorAction(callback));
    }

    @Override
    public void resetPassword(String phone, String vcode, String pass, String confirm, final YRequestCallback<UserInfoBean> callback) {
        // pass and confirm are each hashed before sending; no local check compares them. On
        // success the returned user is saved, which leaves the user logged in.
        Network.getApi(IYSDingHuoApi.class)
                .resetPassword(phone, vcode, TextUtil.md5Lower(pass), TextUtil.md5Lower(confirm))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<ElroLorResult<UserInfoBean>>() {
                    @Override
                    public void call(ElroLorResult<UserInfoBean> result) {
                        if(result.isSuccess()){
                            UserInfoUtil.saveUserInfo(result.data);
                            if(callback != null){
                                callback.onSuccess(result.data);
                            }
                        }else {
                            if(callback != null){
                                callback.onFailed(0, result.message);
                            }
                        }
                    }
                }, new ElroLorAction(callback));
    }

    @Override
    public long getUserId() {
        // Returns 0 when no user info is stored. isLogin relies on this, so a stored id of 0 also
        // counts as logged out.
        UserInfoBean bean = getUserInfo();
        if(bean != null){
            return bean.getId_();
        }
        return 0;
    }

    @Override
    public void updateUserInfo(String userInfoJson) {
        // Null or empty JSON deletes the stored user instead of saving, so passing "" logs out
        // locally.
        if(userInfoJson != null && userInfoJson.length() > 0){
            UserInfoBean userInfoBean = new Gson().fromJson(userInfoJson, new TypeToken<UserInfoBean>(){}.getType());
            UserInfoUtil.saveUserInfo(userInfoBean);
        }else {
            UserInfoUtil.deleteUserInfo();
        }
    }

    @Override
    public void getBindPhoneCode(String phone, final YRequestCallback callback) {
        Network.getApi(IYSDingHuoApi.class)
                .getBindPhoneCode(phone)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<ElroLorResult<Object>>() {
                    @Override
                    public void call(ElroLorResult<Object> result) {
                        // The server data is dropped, and the callback receives null.
                        if(result.isSuccess()){
                            if(callback != null){
                                callback.onSuccess(null);
                            }
                        }else {
                            if(callback != null){
                                callback.onFailed(0, result.message);
                            }
                        }
                    }
                }, new ElroLorAction(callback));
    }

    @Override
    public void checkBindPhoneCode(final String phone, String code, final YRequestCallback callback) {
        Network.getApi(IYSDingHuoApi.class)
                .checkBindPhoneCode(phone, code)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<ElroLorResult<Integer>>() {
                    @Override
                    public void call(ElroLorResult<Integer> result) {
                        // For data 1 the phone is written into the stored user. The callback
                        // receives a Boolean that is true only for data 2; data 1 or any other
                        // value gives false.
                        if(result.isSuccess()){
                            if(result.data == 1){
                                UserInfoBean userInfoBean = YSSDK.getService(OAuthService.class).getUserInfo();
                                userInfoBean.setBind_phone_(phone);
                                UserInfoUtil.saveUserInfo(userInfoBean);
                            }
                            if(callback != null){
                                callback.onSuccess(result.data == 2);
                            }
                        }else {
                            if(callback != null){
                                callback.onFailed(0, result.message);
                            }
                        }
                    }
                }, new ElroLorAction(callback));
    }

    @Override
    public void bindPhone(final String phone, String code, final YRequestCallback callback) {
        Network.getApi(IYSDingHuoApi.class)
                .bindPhone(phone, TextUtil.md5Lower(code))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<ElroLorResult<Object>>() {
                    @Override
                    public void call(ElroLorResult<Object> result) {
                        if(result.isSuccess()){
                            // On success the new phone is copied into the stored user, so later
                            // getUserInfo calls reflect it.
                            UserInfoBean userInfoBean = YSSDK.getService(OAuthService.class).getUserInfo();
                            userInfoBean.setBind_phone_(phone);
                            UserInfoUtil.saveUserInfo(userInfoBean);
                            if(callback != null){
                                callback.onSuccess(null);
                            }
                        }else {
                            if(callback != null){
                                callback.onFailed(0, result.message);
                            }
                        }
                    }
                }, new ElroLorAction(callback));
    }

    @Override
    public void getAccountList(final YRequestCallback<LoginResultBean> callback) {
        // Returns the same LoginResultBean type as mixedLogin, but saves nothing, and isSuccess
        // decides the branch here.
        Network.getApi(IYSDingHuoApi.class)
                .getAccountList()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<ElroLorResult<LoginResultBean>>() {
                    @Override
                    public void call(ElroLorResult<LoginResultBean> result) {
                        if(result.isSuccess()){
                            if(callback != null){
                                callback.onSuccess(result.data);
                            }
                        }else {
                            if(callback != null){
                                callback.onFailed(0, result.message);
                            }
                        }
                    }
                }, new ElroLorAction(callback));
    }

    @Override
    public boolean isLogin() {
        // Derived from stored user info alone; no token or server check is made.
        return getUserId() != 0;
    }

    @Override
    public List<String> getSavePhonePass() {
        // Reads back the pair written by savePass. Returns null when no phone is stored. Otherwise
        // it returns a two-element list, phone then password, and the password is null if
        // "pass_value" is absent.
        SharedPreferences preferences = YSLibrary.getLibrary().getContext().getSharedPreferences("login_pass", Context.MODE_PRIVATE);
        String phone = preferences.getString("pass_key", null);
        if(TextUtil.isNotEmpty(phone)){
            List<String> list = new ArrayList<>();
            list.add(phone);
            list.add(preferences.getString("pass_value", null));
            return list;
        }
        return null;
    }
}
