package com.velberia.wps.showtime.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.webkit.WebView;

import cn.norvavio.yunkit.YunAccount;
import cn.norvavio.yunkit.exception.YunResultException;

import com.velberia.wps.showtime.JavaScriptObject;
import com.velberia.wps.showtime.MainActivity;
import com.velberia.wps.showtime.R;
import com.velberia.wps.showtime.data.LoginData;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

import standin.CloudServer;

/** A7: password sign-in from the page, the session it stores, and sign-out. */
@RunWith(RobolectricTestRunner.class)
public class PasswordLoginTest {
    private CloudServer cloud;
    private MainActivity activity;
    private ShadowWebView webView;
    private JavaScriptObject bridge;

    @Before
    public void setUp() throws Exception {
        cloud = CloudServer.start(0).use();
        cloud.accounts.addUser("alice", "s3cret");
        // LoginData is one shared instance, so a session left by another test would make isLogin
        // true here.
        LoginData.instance().setSession(null);
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        webView = shadowOf((WebView) activity.findViewById(R.id.webView));
        bridge = (JavaScriptObject) webView.getJavascriptInterface("androidbridge");
    }

    @After
    public void tearDown() {
        cloud.stop();
    }

    /** Runs the main looper until the sign-in task has ended and its result is posted. */
    static void settle(Runnable call) throws InterruptedException {
        // After the call, 100 rounds of idling with 20 ms sleeps give background work about two
        // seconds to post; a last idle runs anything posted after the final sleep.
        call.run();
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void rightPasswordStoresSessionAndReloads() throws Exception {
        settle(() -> bridge.pwdLogin("alice", "s3cret"));
        assertTrue(LoginData.instance().isLogin());
        String sid = LoginData.instance().getSession().getWpsSid();
        assertEquals(sid, bridge.getwpsSid());
        // getUserInfo wraps only the session id; with no session it is an empty string.
        assertEquals("{\"wpsSid\":\"" + sid + "\"}", bridge.getUserInfo());
        assertEquals(1, webView.getReloadInvocations());

        settle(() -> bridge.logout());
        assertFalse(LoginData.instance().isLogin());
        assertEquals("", bridge.getwpsSid());
        try {
            // Asked of the server directly, the old id must fail with userNotLogin, so logout
            // reached the back end.
            new YunAccount().getQueryApi().getUserProfile(sid);
            fail("a signed-out session is still accepted");
        } catch (YunResultException e) {
            assertEquals("userNotLogin", e.getResult());
        }
    }

    @Test
    public void wrongPasswordStoresNothing() throws Exception {
        settle(() -> bridge.pwdLogin("alice", "guess"));
        assertFalse(LoginData.instance().isLogin());
        assertEquals("", bridge.getUserInfo());
        assertEquals(0, webView.getReloadInvocations());
    }
}
