/*
 * Drives the account login API end to end against one CloudServer shared by the whole class, with
 * one user registered once in start(). The main test signs in, checks the session against the Qing
 * server, logs in again by QR code, and then signs out by two routes, checking that later calls
 * fail. Refusals go through assertRefused, which requires a YunResultException with the given
 * result and HTTP 403.
 */
package cn.norvavio.yunkit.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import cn.norvavio.http.Request;
import cn.norvavio.yunkit.YunAccount;
import cn.norvavio.yunkit.YunConfig;
import cn.norvavio.yunkit.api.account.AccountLoginApi;
import cn.norvavio.yunkit.api.qing.QingLoginApi;
import cn.norvavio.yunkit.api.sign.SignReqBuilder;
import cn.norvavio.yunkit.exception.YunCancelException;
import cn.norvavio.yunkit.exception.YunException;
import cn.norvavio.yunkit.exception.YunResultException;
import cn.norvavio.yunkit.model.session.Session;
import cn.norvavio.yunkit.model.session.SignKeyPair;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import standin.CloudServer;

/** Account sign-in and sessions against the stand-in. */
public class AccountLoginTest {
    /**
     * Shared by every test in the class, because it is started once in start() and stopped once in
     * stop(), so users added in start() are there for all tests.
     */
    private static CloudServer cloud;
    private final AccountLoginApi login = new YunAccount().getLoginApi();

    @BeforeClass
    public static void start() throws Exception {
        cloud = CloudServer.start(0).use();
        cloud.accounts.addUser("bob", "pa55word");
    }

    @AfterClass
    public static void stop() {
        cloud.stop();
    }

    /**
     * Passes only if call throws a YunResultException whose result equals result and whose code is
     * 403. If the call returns normally, fail throws an AssertionError, which is not a
     * YunException and so escapes both catches. Any other YunException is rethrown as an
     * AssertionError, so it cannot count as a refusal.
     */
    private static void assertRefused(String result, Call call) {
        try {
            call.run();
            fail("not refused");
        } catch (YunResultException e) {
            assertEquals(result, e.getResult());
            assertEquals(403, e.getCode());
        } catch (YunException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Lets lambdas that throw the checked YunException be passed to assertRefused.
     */
    interface Call {
        void run() throws YunException;
    }

    @Test
    public void signInCheckAndSignOut() throws Exception {
        assertEquals("ok", login.checkServerConnected());
        try {
            // A separate AccountLoginApi built with false, given a callback that answers true,
            // must end in YunCancelException rather than return a session.
            new AccountLoginApi(false).login("bob", "pa55word", () -> true);
            fail("not cancelled");
        } catch (YunCancelException expected) {
        }
        // The shared login object then signs in normally, and this session's key pair and sid feed
        // the later calls in the test.
        Session session = login.login("bob", "pa55word");
        assertNotNull(session.getKeyPair().getAccessId());
        String server = YunConfig.instance().getQingServer();
        CheckAccessApi.checkProfile(session, server);
        CheckAccessApi.checkTemporary(session, server);

        // shakeServer is given the account server before the QR login, and loginByQrcode must
        // report the same user id as the password session.
        QingLoginApi qing = new QingLoginApi();
        qing.shakeServer(YunConfig.instance().getAccountServer());
        assertEquals(session.getUserId(),
                qing.loginByQrcode(session.getKeyPair(), "https://qr.example/login?qrcode=abc123").userid);
        assertEquals(session.getWpsSid(), qing.getWpsSid(session));
        // After qing.logout, the access id of this session is rejected as InvalidAccessId by both
        // getWpsSid and checkTemporary.
        qing.logout(session);
        assertRefused("InvalidAccessId", () -> qing.getWpsSid(session));
        assertRefused("InvalidAccessId", () -> CheckAccessApi.checkTemporary(session, server));

        // A second sign-in gives a fresh session. loginOut on its sid makes the profile calls fail
        // with userNotLogin, a different code from the access-id refusal above.
        Session second = login.login("bob", "pa55word");
        login.loginOut(second.getWpsSid());
        assertRefused("userNotLogin", () -> new YunAccount().getQueryApi().getUserProfile(second.getWpsSid()));
        assertRefused("userNotLogin", () -> CheckAccessApi.checkProfile(second, server));
    }

    @Test
    public void wrongPasswordIsRefusedWithTheServersCode() {
        // The password differs from the registered one by a single letter and gives wrongPassword,
        // while an unregistered name gives InvalidAccount.
        assertRefused("wrongPassword", () -> login.login("bob", "pa55wort"));
        assertRefused("InvalidAccount", () -> login.login("nobody", "pa55word"));
    }

    @Test
    public void badSignatureIsRefused() throws Exception {
        final Session session = login.login("bob", "pa55word");
        // Keeps the real access id but pairs it with a wrong secret, so the signature built from
        // it cannot match.
        final SignKeyPair forged = new SignKeyPair(session.getKeyPair().getAccessId(), "not-the-secret");
        assertRefused("InvalidSignature", () -> new ApiRequest().execute(
                new SignReqBuilder(YunConfig.instance().getQingServer(), forged, 2)
                        .addPath("/api/users/auth/sso").buildRequest()));
        // Signed correctly, then the URL is changed after signing by appending a query, and the
        // server must still reject the result with InvalidSignature.
        final Request tampered = new SignReqBuilder(YunConfig.instance().getQingServer(), session.getKeyPair(), 0)
                .addPath("/api/groups/temporary").buildRequest();
        tampered.url(tampered.getUrl() + "?extra=1");
        assertRefused("InvalidSignature", () -> new ApiRequest().execute(tampered));
    }
}
