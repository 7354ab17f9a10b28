/*
 * Exercises the account service against the stub backend: login and remembered credentials, token
 * refresh and expiry, SMS-code registration, password reset and phone binding. Each test starts
 * from fresh seed data through Backend.start, which also makes Rx work run on the calling thread.
 * Every Answer is therefore filled by the time the service method returns and can be asserted at
 * once. SMS codes are not known in advance; they are read back from the stub with lastSms.
 */
package com.elrolor.ysdhlibrary.oauth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.elrolor.hdbaselibrary.exception.UnauthorizedException;
import com.elrolor.hdbaselibrary.retrofit.ToKenUtil;
import com.elrolor.hdbaselibrary.userinfo.bean.UserInfoBean;
import com.elrolor.testsupport.Answer;
import com.elrolor.testsupport.Backend;
import com.elrolor.ysdhlibrary.YSSDK;
import com.elrolor.ysdhlibrary.oauth.bean.CreateCompanyParams;
import com.elrolor.ysdhlibrary.oauth.bean.LoginResultBean;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class OAuthServiceImpTest {

    private StubServer server;
    private OAuthService oauth;

    @Before
    public void setUp() {
        // Runs first so the stub's URL and the immediate schedulers are set up before the SDK is
        // initialised.
        server = Backend.start();
        YSSDK.init(RuntimeEnvironment.getApplication());
        oauth = YSSDK.getService(OAuthService.class);
    }

    @Test
    public void loginRememberRefreshAccountsAndLogout() {
        Answer<UserInfoBean> login = new Answer<>();
        oauth.login("manager", "123456", login);
        // The seed account "manager" has user id 1, and its login token becomes the stored token.
        assertEquals(1, oauth.getUserId());
        assertEquals(login.data.getToken_(), ToKenUtil.getToken());

        // The trailing true makes the service remember the phone and password; the overload
        // without it clears them, as the next lines check.
        oauth.mixedLogin("buyer", "123456", true, new Answer<LoginResultBean>());
        assertEquals(2, oauth.getUserId());
        assertEquals(Arrays.asList("buyer", "123456"), oauth.getSavePhonePass());
        oauth.mixedLogin("buyer", "123456", new Answer<LoginResultBean>());
        assertNull(oauth.getSavePhonePass());

        // The account list reports the latest login, the buyer with id 2.
        Answer<LoginResultBean> accounts = new Answer<>();
        oauth.getAccountList(accounts);
        assertEquals(2, accounts.data.getLoginUser().getId_());

        // Refresh must hand out a new token and also write it into the stored user info.
        String oldToken = ToKenUtil.getToken();
        Answer<Object> refresh = new Answer<>();
        oauth.refrshToken(refresh);
        assertTrue(refresh.succeeded);
        assertNotEquals(oldToken, ToKenUtil.getToken());
        assertEquals(ToKenUtil.getToken(), oauth.getUserInfo().getToken_());

        // updateUserInfo takes a JSON object whose name_ replaces the stored name.
        oauth.updateUserInfo("{\"id_\":2,\"name_\":\"李采购2\"}");
        assertEquals("李采购2", oauth.getUserInfo().getName_());

        oauth.logout();
        assertFalse(oauth.isLogin());
        assertNull(oauth.getUserInfo());
        // Logout may leave the token null or empty; either counts as cleared.
        assertTrue(ToKenUtil.getToken() == null || ToKenUtil.getToken().isEmpty());
    }

    @Test
    public void registerWithSmsCode() {
        String phone = "13900000009";
        Answer<Object> sent = new Answer<>();
        oauth.getRegisterCode(phone, sent);
        assertTrue(sent.succeeded);
        // The stub keeps the last code sent to each phone.
        String code = server.lastSms(phone);

        Answer<Object> checked = new Answer<>();
        oauth.checkRegistCode(phone, code, checked);
        assertTrue(checked.succeeded);

        CreateCompanyParams params = new CreateCompanyParams();
        params.phone_ = phone;
        params.code_ = code;
        params.password_ = "abc123";
        params.name_ = "张三";
        params.company_name_ = "新开厨具店";
        // Finishing registration logs the new user in, so the stored info carries the new company
        // name.
        oauth.finishRegist(params, new Answer<UserInfoBean>());
        assertEquals("新开厨具店", oauth.getUserInfo().getCompany_name_());

        // The phone is now registered, so asking for a register code again fails with code 6.
        Answer<Object> again = new Answer<>();
        oauth.getRegisterCode(phone, again);
        assertEquals(Integer.valueOf(6), again.failCode);
    }

    @Test
    public void resetPasswordWithSmsCode() {
        String phone = "13800000001";
        oauth.getResetPassCode(phone, new Answer<Object>());
        Answer<UserInfoBean> reset = new Answer<>();
        // Logging in by account name with the new password shows the reset reached the manager's
        // account, whose phone is this one.
        oauth.resetPassword(phone, server.lastSms(phone), "newpass", "newpass", reset);
        assertTrue(reset.succeeded);

        Answer<UserInfoBean> login = new Answer<>();
        oauth.login("manager", "newpass", login);
        assertTrue(login.succeeded);

        Answer<Object> unknown = new Answer<>();
        // A phone with no account gets fail code 4.
        oauth.getResetPassCode("13900000000", unknown);
        assertEquals(Integer.valueOf(4), unknown.failCode);
    }

    @Test
    public void bindFreePhoneAtOnceAndTakenPhoneWithItsPassword() {
        oauth.login("manager", "123456", new Answer<UserInfoBean>());

        oauth.getBindPhoneCode("13900000001", new Answer<Object>());
        Answer<Boolean> free = new Answer<>();
        // false means the number was free and has been bound straight away.
        oauth.checkBindPhoneCode("13900000001", server.lastSms("13900000001"), free);
        assertFalse(free.data);
        assertEquals("13900000001", oauth.getUserInfo().getBind_phone_());

        oauth.getBindPhoneCode("13800000002", new Answer<Object>());
        Answer<Boolean> taken = new Answer<>();
        oauth.checkBindPhoneCode("13800000002", server.lastSms("13800000002"), taken);
        // true means the number belongs to another account, so binding needs that account's
        // password through bindPhone.
        assertTrue(taken.data);
        Answer<Object> bound = new Answer<>();
        oauth.bindPhone("13800000002", "123456", bound);
        assertTrue(bound.succeeded);
        assertEquals("13800000002", oauth.getUserInfo().getBind_phone_());
    }

    @Test
    public void wrongPasswordFails() {
        Answer<UserInfoBean> login = new Answer<>();
        // A wrong password arrives through onFailed with this message and leaves no one logged in.
        oauth.login("manager", "654321", login);
        assertEquals("账号或密码错误", login.failMessage);
        assertFalse(oauth.isLogin());
    }

    @Test
    public void wrongCodeFails() {
        String phone = "13900000009";
        oauth.getRegisterCode(phone, new Answer<Object>());
        // Picks a code that surely differs from the one sent: 111111 when the sent code happens to
        // be 000000.
        String wrong = "000000".equals(server.lastSms(phone)) ? "111111" : "000000";
        Answer<Object> checked = new Answer<>();
        oauth.checkRegistCode(phone, wrong, checked);
        assertEquals("验证码错误", checked.failMessage);
    }

    @Test
    public void expiredTokenIsRefusedUntilRefreshed() {
        oauth.login("manager", "123456", new Answer<UserInfoBean>());
        // Moves the stub clock one millisecond past the token lifetime.
        server.advanceClock(StubServer.TOKEN_TTL + 1);

        Answer<LoginResultBean> refused = new Answer<>();
        oauth.getAccountList(refused);
        // An expired token surfaces through onException as UnauthorizedException, not through
        // onFailed.
        assertTrue(refused.error instanceof UnauthorizedException);

        // Refreshing still works with the expired token, and the list call then succeeds for the
        // manager.
        oauth.refrshToken(new Answer<Object>());
        Answer<LoginResultBean> accounts = new Answer<>();
        oauth.getAccountList(accounts);
        assertEquals(1, accounts.data.getLoginUser().getId_());
    }
}
