/*
 * Implements AuthService by sending each request through the AIO API from Network and handing the
 * reply to a YRequestCallback. The login calls store the returned user with
 * AIOUserInfoUtil.setUser, which also saves its tokens through ToKenUtil. Both mixedLogin variants
 * first pass the user's company id to HomeService. getUser only reads that stored user back.
 * logout wipes the local tokens and user as soon as its request is subscribed. In the success and
 * server-failure branches the callback is checked for null, so a null callback just drops the
 * result.
 */
package com.elrolor.ysdhlibrary.aio.auth;

import com.elrolor.hdbaselibrary.common.callback.YRequestCallback;
import com.elrolor.hdbaselibrary.common.callback.ElroLorAction;
import com.elrolor.hdbaselibrary.common.callback.ElroLorResult;
import com.elrolor.hdbaselibrary.retrofit.Network;
import com.elrolor.hdbaselibrary.retrofit.ToKenUtil;
import com.elrolor.ysdhlibrary.YSLibrary;
import com.elrolor.ysdhlibrary.YSSDK;
import com.elrolor.ysdhlibrary.aio.AIOUserInfoUtil;
import com.elrolor.ysdhlibrary.aio.IYSDingHuoAioAPI;
import com.elrolor.ysdhlibrary.aio.auth.bean.MixedLoginBean;
import com.elrolor.ysdhlibrary.aio.auth.bean.UserBean;
import com.elrolor.ysdhlibrary.aio.home.HomeService;
import com.elrolor.yunshllibrary.utils.TextUtil;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * Auth calls run on the io scheduler and deliver results on the main thread. Any failure is
 * reported with code 0 and the server message. Transport errors go through ElroLorAction.
 */
public class AuthServiceImp implements AuthService
{
    @Override
    public void getQuickLoginCode(String phone, long company_id, final YRequestCallback callback)
    {
        // Requests a quick-login code for a phone within a company. The string in the reply is
        // passed on as is, and nothing is stored locally.
        Network.getAioApi(IYSDingHuoAioAPI.class)
                .getQuickLoginCode(phone, company_id)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<ElroLorResult<String>>()
                {
                    @Override
                    public void call(ElroLorResult<String> result)
                    {
                        if (result.isSuccess())
                        {
                            if (callback != null)
                            {
                                // result.data is whatever the server sent, possibly null, and it
                                // is forwarded without checking.
                                callback.onSuccess(result.data);
                            }
                        }
                        else
                        {
                            if (callback != null)
                            {
                                callback.onFailed(0, result.message);
                            }
                        }
                    }
                }, new ElroLorAction(callback));
    }

    @Override
    public void checkQuickLoginCode(String phone, String code, final YRequestCallback callback)
    {
        // Only checks the code: the Integer in the reply goes to the callback, and no user or
        // token is saved. The stored user changes only through quickLoginCode or the other login
        // calls.
        Network.getAioApi(IYSDingHuoAioAPI.class)
                .checkQuickLoginCode(phone, code)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<ElroLorResult<Integer>>()
                {
                    @Override
                    public void call(ElroLorResult<Integer> result)
                    {
                        if (result.isSuccess())
                        {
                            if (callback != null)
                            {
                                callback.onSuccess(result.data);
                            }
                        }
                        else
                        {
                            if (callback != null)
                            {
                                callback.onFailed(0, result.message);
                            }
                        }
                    }
                }, new ElroLorAction(callback));
    }

    @Override
    public void quickLoginCode(String phone, String code, long company_id, final YRequestCallback callback)
    {
        Network.getAioApi(IYSDingHuoAioAPI.class)
                .quickLoginCode(phone, code, company_id)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<ElroLorResult<UserBean>>()
                {
                    @Override
                    public void call(ElroLorResult<UserBean> result)
                    {
                        if (result.isSuccess())
                        {
                            // The user and tokens are stored before the callback runs, so the
                            // callback can already read them back through getUser.
                            AIOUserInfoUtil.setUser(YSLibrary.getLibrary().getContext(), result.data);
                            if (callback != null)
                            {
                                callback.onSuccess(result.data);
                            }
                        }
                        else
                        {
                            if (callback != null)
                            {
                                callback.onFailed(0, result.message);
                            }
                        }
                    }
                }, new ElroLorAction(callback));
    }

    @Override
    public void mixLogin(String account, String pass, long company_id, final YRequestCallback callback)
    {
        // The password goes through TextUtil.md5Lower before it is sent; the account and company
        // id are sent unchanged.
        Network.getAioApi(IYSDingHuoAioAPI.class)
                .mixLogin(account, TextUtil.md5Lower(pass), company_id)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<ElroLorResult<UserBean>>()
                {
                    @Override
                    public void call(ElroLorResult<UserBean> result)
                    {
                        if (result.isSuccess())
                        {
                            // Same order as quickLoginCode: the user and tokens are saved first,
                            // then the callback is told.
                            AIOUserInfoUtil.setUser(YSLibrary.getLibrary().getContext(), result.data);
                            if (callback != null)
                            {
                                callback.onSuccess(result.data);
                            }
                        }
                        else
                        {
                            if (callback != null)
                            {
                                callback.onFailed(0, result.message);
                            }
                        }
                    }
                }, new ElroLorAction(callback));
    }
    @Override
    public void mixedLogin(String account, String pass, long company_id, final YRequestCallback<MixedLoginBean> callback)
    {
        // This request carries only the account and the md5Lower-hashed password. The company id
        // handed to HomeService is taken from the reply's login user instead.
        Network.getAioApi(IYSDingHuoAioAPI.class)
                .mixedLogin(account, TextUtil.md5Lower(pass) )
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<ElroLorResult<MixedLoginBean>>()
                {
                    @Override
                    public void call(ElroLorResult<MixedLoginBean> result)
                    {
                        if (result.isSuccess())
                        {
                            // The company id goes to HomeService before the user is saved. When
                            // the reply has no login user, that step is skipped and setUser(null)
                            // blanks the stored user and tokens. The callback still receives
                            // success with the whole MixedLoginBean.
                            if(result.data.getLoginUser() != null)
                            {
                                YSSDK.getService(HomeService.class).setCompanyId(result.data.getLoginUser().getCompany_id_());
                            }
                            AIOUserInfoUtil.setUser(YSLibrary.getLibrary().getContext(), result.data.getLoginUser());
                            if (callback != null)
                            {
                                callback.onSuccess(result.data);
                            }
                        }
                        else
                        {
                            if (callback != null)
                            {
                                callback.onFailed(0, result.message);
                            }
                        }
                    }
                }, new ElroLorAction(callback));
    }

    @Override
    public void mixedLogin1(String account, String pass, long company_id, final YRequestCallback<MixedLoginBean> callback)
    {
        // Same flow as mixedLogin, except the password is sent exactly as given, so any hashing is
        // left to the caller.
        Network.getAioApi(IYSDingHuoAioAPI.class)
                .mixedLogin(account, pass )
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<ElroLorResult<MixedLoginBean>>()
                {
                    @Override
                    public void call(ElroLorResult<MixedLoginBean> result)
                    {
                        if (result.isSuccess())
                        {
                            if(result.data.getLoginUser() != null)
                            {
                                YSSDK.getService(HomeService.class).setCompanyId(result.data.getLoginUser().getCompany_id_());
                            }
                            AIOUserInfoUtil.setUser(YSLibrary.getLibrary().getContext(), result.data.getLoginUser());
                            if (callback != null)
                            {
                                callback.onSuccess(result.data);
                            }
                        }
                        else
                        {
                            if (callback != null)
                            {
                                callback.onFailed(0, result.message);
                            }
                        }
                    }
                }, new ElroLorAction(callback));
    }

    @Override
    public UserBean getUser()
    {
        // Reads the locally stored user without making a request.
        return AIOUserInfoUtil.getUser();
    }

    @Override
    public void logout(final YRequestCallback callback)
    {
        Network.getAioApi(IYSDingHuoAioAPI.class)
                .logout()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<ElroLorResult<UserBean>>()
                {
                    @Override
                    public void call(ElroLorResult<UserBean> result)
                    {
                        if (result.isSuccess())
                        {
                            // When logout is called on the main thread, the wipe below runs before
                            // this callback, because observeOn(mainThread) delivers the reply
                            // later. The reply's user then decides what is left stored: null
                            // blanks it again, and a non-null user is stored together with its
                            // tokens.
                            AIOUserInfoUtil.setUser(YSLibrary.getLibrary().getContext(), result.data);
                            if (callback != null)
                            {
                                callback.onSuccess(result.data);
                            }
                        }
                        else
                        {
                            if (callback != null)
                            {
                                callback.onFailed(0, result.message);
                            }
                        }
                    }
                }, new ElroLorAction(callback));
        // Local tokens and user are cleared right after subscribing, without waiting for the
        // server, so this unconditional wipe runs even when the request fails. The tokens are
        // deleted first, and then setUser(null) writes empty ones along with an empty user entry.
        ToKenUtil.deleteRefreshToken();
        ToKenUtil.deleteToken();
        AIOUserInfoUtil.setUser(YSLibrary.getLibrary().getContext(), null);

    }
}
