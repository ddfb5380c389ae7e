package com.velberia.wps.showtime.api;

import static com.velberia.wps.showtime.api.PasswordLoginTest.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;

import cn.norvavio.yunkit.YunAccount;

import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.velberia.wps.showtime.JavaScriptObject;
import com.velberia.wps.showtime.MainActivity;
import com.velberia.wps.showtime.R;
import com.velberia.wps.showtime.activity.WebLoginActivity;
import com.velberia.wps.showtime.api.web.JSCustomInvoke;
import com.velberia.wps.showtime.api.web.QingLoginNativeJSInterface;
import com.velberia.wps.showtime.data.LoginData;
import com.velberia.wps.showtime.util.NetUtil;
import com.velberia.wps.showtime.wxapi.WXEntryActivity;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowWebView;

import standin.CloudServer;

/** A8 and A9: QQ sign-in through the web page and WeChat sign-in, from the page's bridge. */
@RunWith(RobolectricTestRunner.class)
public class ThirdPartyLoginTest {
    private CloudServer cloud;
    private MainActivity activity;
    private ShadowWebView webView;
    private JavaScriptObject bridge;

    @Before
    public void setUp() throws Exception {
        cloud = CloudServer.start(0).use();
        // Clears the shared session so each test starts signed out.
        LoginData.instance().setSession(null);
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        webView = shadowOf((WebView) activity.findViewById(R.id.webView));
        bridge = (JavaScriptObject) webView.getJavascriptInterface("androidbridge");
    }

    @After
    public void tearDown() {
        cloud.stop();
    }

    /** Bridge qqLogin() up to the login page the app opens for a result. */
    private ShadowActivity.IntentForResult openQqPage() throws Exception {
        // settle lets the posted work run before the started intent is read.
        settle(() -> bridge.qqLogin());
        return shadowOf(activity).getNextStartedActivityForResult();
    }

    /** The QQ user signs in on the page; the page's script hands over the ssid. */
    private static String signInOnPage(String url, String qqId) throws Exception {
        // Appends thirdid as the signing-in QQ user and pulls the ssid from the script call in the
        // answer; a page containing qing.verifyCallback("ab12") yields ab12. The page text becomes
        // the failure message if no call is found.
        String page = NetUtil.convertStreamToString(NetUtil.get(url + "&thirdid=" + qqId, null));
        Matcher m = Pattern.compile("qing\\.verifyCallback\\(\"(\\w+)\"\\)").matcher(page);
        assertTrue(page, m.find());
        return m.group(1);
    }

    @Test
    public void qqSignInThroughTheWebPage() throws Exception {
        ShadowActivity.IntentForResult started = openQqPage();
        WebLoginActivity page = Robolectric.buildActivity(WebLoginActivity.class, started.intent).setup().get();
        ShadowWebView pageView = shadowOf((WebView) page.findViewById(R.id.home_roaming_login_webview));
        String url = pageView.getLastLoadedUrl();
        // The login page loads the server's QQ OAuth address.
        assertEquals(cloud.url() + "/oauth/login?utype=qq", url);

        ((QingLoginNativeJSInterface) pageView.getJavascriptInterface("qing")).verifyCallback(signInOnPage(url, "qq-4711"));
        // A valid ssid stores the session and finishes the page; the reload is checked only after
        // MainActivity receives the page's result.
        assertTrue(LoginData.instance().isLogin());
        assertTrue(page.isFinishing());
        shadowOf(activity).receiveResult(started.intent, shadowOf(page).getResultCode(), shadowOf(page).getResultIntent());
        assertEquals(1, webView.getReloadInvocations());

        // the first sign-in registered a user and bound the QQ id to it
        assertEquals(1, cloud.accounts.users().size());
        // A second sign-in with the same QQ id must resolve to the stored session's user.
        String again = signInOnPage(url, "qq-4711");
        assertEquals(LoginData.instance().getSession().getUserId(),
                new YunAccount().getSecurityApi().getAuthedUsers(again).login_users.get(0).userid);
    }

    @Test
    public void unknownSsidCloseButtonAndBackKeyStoreNothing() throws Exception {
        ShadowActivity.IntentForResult started = openQqPage();
        WebLoginActivity page = Robolectric.buildActivity(WebLoginActivity.class, started.intent).setup().get();
        ShadowWebView pageView = shadowOf((WebView) page.findViewById(R.id.home_roaming_login_webview));
        ((QingLoginNativeJSInterface) pageView.getJavascriptInterface("qing")).verifyCallback("forged");
        // An ssid the server never issued leaves the page open and stores nothing.
        assertFalse(page.isFinishing());

        page.findViewById(R.id.title_bar_close).performClick();
        assertTrue(page.isFinishing());
        Intent result = shadowOf(page).getResultIntent();
        // auth_result 2 marks the close button; the default of 0 would mean the extra is missing.
        assertEquals(2, result.getIntExtra("auth_result", 0));
        shadowOf(activity).receiveResult(started.intent, shadowOf(page).getResultCode(), result);
        assertFalse(LoginData.instance().isLogin());
        assertEquals(0, webView.getReloadInvocations());

        // the back key finishes the page with no result intent: a failed sign-in, the session stays
        cloud.accounts.addUser("alice", "s3cret");
        // A password sign-in first gives a session to keep, and it is the one reload counted
        // below.
        settle(() -> bridge.pwdLogin("alice", "s3cret"));
        started = openQqPage();
        page = Robolectric.buildActivity(WebLoginActivity.class, started.intent).setup().get();
        page.onBackPressed();
        assertTrue(page.isFinishing());
        shadowOf(activity).receiveResult(started.intent, shadowOf(page).getResultCode(), shadowOf(page).getResultIntent());
        assertTrue(LoginData.instance().isLogin());
        // Still one reload: the QQ page closed by back caused none.
        assertEquals(1, webView.getReloadInvocations());
    }

    @Test
    public void splashBridgeClosesWindowAndOpensFiles() throws Exception {
        WebLoginActivity page = Robolectric.buildActivity(WebLoginActivity.class, openQqPage().intent).setup().get();
        JSCustomInvoke splash = (JSCustomInvoke) shadowOf((WebView) page.findViewById(R.id.home_roaming_login_webview))
                .getJavascriptInterface("splash");
        final StringBuilder handled = new StringBuilder();
        // The listener records each window callback it receives, so the text shows onCloseWindow
        // reached it.
        splash.mServiceRegistry.getActivitylistener().add(new JSCustomInvoke.Activitylistener() {
            @Override
            public boolean onBack() {
                handled.append("back ");
                return true;
            }

            @Override
            public boolean onCloseWindow() {
                handled.append("close ");
                return true;
            }
        });
        assertTrue(splash.getJSCustomInvokeListener().onCloseWindow());
        assertEquals("close ", handled.toString());

        // file properties that are no flat JSON object are refused without bringing the page down
        splash.jsOpenFile("/sdcard/a.doc", "{\"meta\":{\"size\":1}}", "view");
        // Null properties are the second case; the test passes only if neither call throws.
        splash.jsOpenFile("/sdcard/a.doc", null, "view");
    }

    /** Bridge wechatLogin() up to the answer the WeChat app delivers to WXEntryActivity. */
    private Intent wechatAnswer() throws Exception {
        settle(() -> bridge.wechatLogin());
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** A WeChat sign-in from the page: the user id of the session it stores. */
    private String wechatAccount() throws Exception {
        Intent answer = wechatAnswer();
        // Building the activity hands it the answer; settle gives the sign-in that follows time to
        // finish.
        settle(() -> Robolectric.buildActivity(WXEntryActivity.class, answer).setup());
        return LoginData.instance().getSession().getUserId();
    }

    @Test
    public void wechatSignIn() throws Exception {
        String first = wechatAccount();
        assertEquals(1, webView.getReloadInvocations());
        // the same WeChat user reaches the same account again, another WeChat user another one
        assertEquals(first, wechatAccount());
        String wechatUser = WXAPIFactory.user;
        WXAPIFactory.user = "another-wechat-user";
        String other = wechatAccount();
        WXAPIFactory.user = wechatUser;
        assertFalse(first.equals(other));
    }

    @Test
    public void wechatCancelStoresNothing() throws Exception {
        Intent answer = wechatAnswer();
        SendAuth.Resp cancel = new SendAuth.Resp(answer.getExtras());
        cancel.errCode = BaseResp.ErrCode.ERR_USER_CANCEL;
        Bundle extras = new Bundle();
        cancel.toBundle(extras);
        answer.putExtras(extras);
        settle(() -> Robolectric.buildActivity(WXEntryActivity.class, answer).setup());
        assertFalse(LoginData.instance().isLogin());
        assertEquals(0, webView.getReloadInvocations());
        // the sign-in is told it has finished
        assertEquals(1, ShadowLog.getLogsForTag("onLoginFinish").size());
    }
}
