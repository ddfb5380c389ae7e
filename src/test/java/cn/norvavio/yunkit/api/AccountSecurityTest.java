/*
 * Exercises the multi-step sign-in built on an ssid. verify, smsVerify or oauthVerify yields an
 * ssid, getAuthedUsers lists the users behind it, selectUser picks one, and login turns that into
 * a Session. Binding then links a phone and a WeChat id to the session, and later sign-ins by
 * those routes must reach the same user. SMS codes are read back through cloud.security.lastSms,
 * and refusals use QingGroupTest.assertRefused, which checks only the result string.
 */
package cn.norvavio.yunkit.api;

import static cn.norvavio.yunkit.api.qing.QingGroupTest.assertRefused;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import cn.norvavio.yunkit.YunConfig;
import cn.norvavio.yunkit.api.account.AccountSecurityApi;
import cn.norvavio.yunkit.api.account.AccountThirdApi;
import cn.norvavio.yunkit.exception.YunException;
import cn.norvavio.yunkit.model.account.AuthedUsers;
import cn.norvavio.yunkit.model.account.BindStatus;
import cn.norvavio.yunkit.model.session.Session;

import java.net.URL;
import java.util.Scanner;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import standin.CloudServer;

/** Verification, OAuth, SMS and binding against the stand-in. */
public class AccountSecurityTest {
    private static CloudServer cloud;
    private final AccountSecurityApi security = new AccountSecurityApi();
    private final AccountThirdApi third = new AccountThirdApi();

    @BeforeClass
    public static void start() throws Exception {
        cloud = CloudServer.start(0).use();
        cloud.accounts.addUser("bob", "pa55word");
    }

    @AfterClass
    public static void stop() {
        cloud.stop();
    }

    /** WeChat's token exchange, at its own https URL. */
    private static JSONObject wechatToken(String code) throws Exception {
        URL url = new URL("https://api.weixin.qq.com/sns/oauth2/access_token?appid=app&secret=s&code=" + code
                + "&grant_type=authorization_code");
        try (Scanner in = new Scanner(url.openStream(), "UTF-8")) {
            return new JSONObject(in.useDelimiter("\\A").next());
        }
    }

    /**
     * Sends a code for the phone and action, reads it back with lastSms and verifies it, then
     * returns the ssid that smsVerify gives. The code is used up by this call.
     */
    private String smsVerify(String phone, String action) throws YunException {
        security.sms(phone, action);
        return security.smsVerify("", phone, cloud.security.lastSms(phone), true, "");
    }

    @Test
    public void verifySelectSignInAndBind() throws Exception {
        // An empty first argument starts a new ssid, and the signed-in account is then the first
        // entry in login_users.
        String ssid = security.verify("", "bob", "pa55word", true, "", "");
        String bobId = security.getAuthedUsers(ssid).login_users.get(0).userid;
        security.selectUser(ssid, bobId, "");
        Session session = security.login(ssid).session;
        String sid = session.getWpsSid();
        assertEquals(bobId, session.getUserId());
        // getExchange on the login token resolves to the same user as the session.
        assertEquals(bobId, third.getExchange(session.getLoginToken()).getUserId());

        // The phone is bound with an ssid from an SMS_BIND code, and the WeChat id is bound
        // separately with the openid and access token.
        security.binding(sid, smsVerify("13800000001", AccountSecurityApi.SMS_BIND), "phone", "");
        JSONObject wx = wechatToken("code-1");
        String openId = wx.getString("openid");
        assertEquals("ok", third.bindAccount(sid, "wechat", openId, wx.getString("access_token"), ""));
        BindStatus status = security.bindStatus(sid);
        assertEquals("13800000001", status.phoneValue);
        // The bind status reports the bound openid in wechatNickName.
        assertEquals(openId, status.wechatNickName);
        assertTrue(security.wechatRemminde(sid));
        assertTrue(security.twiceVerifyStatus(sid).isWeChatVerify());
        assertFalse(security.twiceVerifyStatus(sid).isQQVerify());

        // With the phone bound, an SMS_SIGNIN code for it leads back to the same user, and so does
        // a third-party login with the WeChat openid.
        String phoneSsid = smsVerify("13800000001", AccountSecurityApi.SMS_SIGNIN);
        assertEquals(bobId, security.getAuthedUsers(phoneSsid).login_users.get(0).userid);
        assertEquals(bobId, third.loginFromThirdParty(YunConfig.instance().getAccountServer(), "wechat", openId,
                wx.getString("access_token"), "", true).getUserId());
    }

    @Test
    public void needRegisterOnlyForAnUnboundId() throws Exception {
        // A new code gives an openid bound to no account, so the OAuth ssid first reports
        // needRegister.
        JSONObject wx = wechatToken("code-2");
        final String ssid = security.oauthVerify("", "wechat", wx.getString("access_token"), wx.getString("openid"),
                "", "", "");
        assertEquals(wx.getString("openid"), security.getUnregisterInfo(ssid).thirdid);
        assertTrue(security.getAuthedUsers(ssid).needRegister());
        // oauthRegister creates the user and marks the session as a first login. After that, the
        // same ssid lists that user, and a second register on it is refused with exist.
        Session created = security.oauthRegister(ssid);
        assertTrue(created.isFirstLogin());
        AuthedUsers users = security.getAuthedUsers(ssid);
        assertFalse(users.needRegister());
        assertEquals(created.getUserId(), users.login_users.get(0).userid);
        assertRefused("exist", () -> security.oauthRegister(ssid));
        assertEquals(created.getUserId(), third.loginFromThirdParty(YunConfig.instance().getAccountServer(), "wechat",
                wx.getString("openid"), wx.getString("access_token"), "", true).getUserId());
    }

    @Test
    public void unknownSsidIsRefused() {
        // Every step that takes an ssid rejects one the server never issued with InvalidArgument,
        // including verify when it is given a non-empty ssid.
        assertRefused("InvalidArgument", () -> security.getAuthedUsers("no-such-ssid"));
        assertRefused("InvalidArgument", () -> security.getUnregisterInfo("no-such-ssid"));
        assertRefused("InvalidArgument", () -> security.selectUser("no-such-ssid", "10001", ""));
        assertRefused("InvalidArgument", () -> security.login("no-such-ssid"));
        assertRefused("InvalidArgument", () -> security.verify("no-such-ssid", "bob", "pa55word", true, "", ""));
    }

    @Test
    public void smsCodeMustMatch() throws Exception {
        security.sms("13800000002", AccountSecurityApi.SMS_SIGNIN);
        final String code = cloud.security.lastSms("13800000002");
        // Appending a digit makes the code wrong. The right code then succeeds once, and reusing
        // it is refused.
        assertRefused("InvalidSMSCode", () -> security.smsVerify("", "13800000002", code + "0", true, ""));
        security.smsVerify("", "13800000002", code, true, "");
        assertRefused("InvalidSMSCode", () -> security.smsVerify("", "13800000002", code, true, ""));
    }
}
