/*
 * Handles calls made around sign-in and sign-out: a server reachability check, QR-code login,
 * logout and fetching a session id. shakeServer builds its request from a base URL and the static
 * AccountReqBuilder.KEY_PAIR, so it needs no session. loginByQrcode takes a bare key pair, while
 * the other two use the session's key pair through createBuilder.
 */
package cn.norvavio.yunkit.api.qing;

import cn.norvavio.yunkit.api.sign.AccountReqBuilder;
import cn.norvavio.yunkit.api.sign.SignReqBuilder;
import cn.norvavio.yunkit.exception.YunException;
import cn.norvavio.yunkit.model.qing.QrLoginInfo;
import cn.norvavio.yunkit.model.session.Session;
import cn.norvavio.yunkit.model.session.SignKeyPair;
import cn.norvavio.yunkit.util.TextUtil;

import java.net.URI;
import java.util.Map;

public class QingLoginApi extends QingBaseApi {

    /**
     * The request is built directly against the given base URL instead of through createBuilder.
     * The reply is ignored, so only a thrown YunException signals that /api/time could not be
     * reached.
     */
    public void shakeServer(String baseUrl) throws YunException {
        String path = "/api/time";

        SignReqBuilder builder = new SignReqBuilder(baseUrl, AccountReqBuilder.KEY_PAIR, 0);
        builder.addPath(path);
        execute(builder.buildRequest());
    }

    /**
     * URI.create throws an unchecked IllegalArgumentException for malformed text, which is not
     * wrapped in YunException. For example, a URI ending in "?a=1&b=2" sends the body fields a=1
     * and b=2.
     */
    public QrLoginInfo loginByQrcode(SignKeyPair keyPair, String uri) throws YunException {
        SignReqBuilder builder = createBuilder(keyPair, 2);
        builder.addPath("/api/auth/qrcode_login");

        // Forward every query parameter of the scanned URI as a body field
        for (Map.Entry<String, String> entry : TextUtil.parseQueryString(URI.create(uri).getQuery()).entrySet()) {
            builder.addBody(entry.getKey(), entry.getValue());
        }

        return fromJson(QrLoginInfo.class, execute(builder.buildRequest()));
    }

    /**
     * Uses mode 3 on the logout path and discards the reply.
     */
    public void logout(Session session) throws YunException {
        SignReqBuilder builder = createBuilder(session.getKeyPair(), 3);
        builder.addPath("/api/users/logout");
        execute(builder.buildRequest());
    }

    /**
     * Returns the "wps_sid" field of the reply, or an empty string when it is missing.
     */
    public String getWpsSid(Session session) throws YunException {
        SignReqBuilder builder = createBuilder(session.getKeyPair(), 2);
        builder.addPath("/api/users/auth/sso");
        return execute(builder.buildRequest()).optString("wps_sid");
    }
}
