/*
 * Drives the SDK's OAuth service against the local stub backend under Robolectric and checks two
 * failure paths. The first test logs in, opens the web-app screen and registers a listener. It
 * then moves the stub's clock past the token lifetime and makes another call, expecting the
 * listener to hear the refusal once, the open screen to start the login screen and the open screen
 * to finish. The second test points the base URL at a port nobody listens on and expects login to
 * report a ConnectFailException through its Answer.
 */
package com.elrolor.ysdinghuo.webapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.elrolor.hdbaselibrary.common.UrlConstants;
import com.elrolor.hdbaselibrary.common.callback.ShouldProcessListener;
import com.elrolor.hdbaselibrary.exception.ConnectFailException;
import com.elrolor.hdbaselibrary.userinfo.bean.UserInfoBean;
import com.elrolor.testsupport.Answer;
import com.elrolor.testsupport.Backend;
import com.elrolor.ysdhlibrary.YSSDK;
import com.elrolor.ysdhlibrary.oauth.OAuthService;
import com.elrolor.ysdhlibrary.oauth.bean.LoginResultBean;
import com.elrolor.ysdinghuo.auth.LoginWebActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class LoginExpiryTest {

    /**
     * Kept so the expiry test can move the backend's clock.
     */
    private StubServer server;
    private OAuthService oauth;

    @Before
    public void setUp() {
        // Each test gets a fresh stub backend, then a fresh SDK init, and only after that fetches
        // the OAuth service.
        server = Backend.start();
        YSSDK.init(RuntimeEnvironment.getApplication());
        oauth = YSSDK.getService(OAuthService.class);
    }

    @Test
    public void refusedCallReachesListenersAndSendsOpenScreenToLogin() {
        // Logging in first gives the SDK a token that can later expire; this Answer is never
        // checked.
        oauth.login("manager", "123456", new Answer<UserInfoBean>());
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebNoTitleActivity.class)
                .putExtra("url", UrlConstants.BASE_WEBAPP_URL);
        // setup() takes the activity through create, start and resume, so it is the screen in
        // front when the refused call arrives.
        WebNoTitleActivity screen = Robolectric.buildActivity(WebNoTitleActivity.class, intent).setup().get();
        // Collects the type of each unlogin notice; only the count is asserted, so the type values
        // themselves are free to change.
        final List<Integer> heard = new ArrayList<>();
        YSSDK.addShouldProcessListener(new ShouldProcessListener() {
            @Override
            public void unlogin(int type) {
                heard.add(type);
            }

            @Override
            public void networkAvailable() {
            }

            @Override
            public void networkLost() {
            }
        });

        // One unit past TOKEN_TTL puts the token just beyond its lifetime rather than exactly on
        // the boundary.
        server.advanceClock(StubServer.TOKEN_TTL + 1);
        // Any authenticated call would do; this one is expected to be refused because the token is
        // stale.
        oauth.getAccountList(new Answer<LoginResultBean>());

        // Exactly one notice is expected, so a refusal reported twice fails here.
        assertEquals(1, heard.size());
        assertEquals(LoginWebActivity.class.getName(),
                shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        // The screen that was open must close itself as well as start the login screen.
        assertTrue(screen.isFinishing());
    }

    @Test
    public void failedConnectionGoesToOnException() throws Exception {
        int port;
        // Port 0 lets the OS choose a free port, and try-with-resources closes the socket straight
        // away, so the port is expected to refuse connections.
        try (ServerSocket closed = new ServerSocket(0)) {
            port = closed.getLocalPort();
        }
        // Points the SDK's base address at the closed port before the login call.
        UrlConstants.URL = "http://127.0.0.1:" + port;
        Answer<UserInfoBean> login = new Answer<>();
        oauth.login("manager", "123456", login);
        // The error is checked right after login returns, so the failure is expected to be
        // reported by then.
        assertTrue(login.error instanceof ConnectFailException);
    }
}
