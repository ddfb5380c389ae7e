/*
 * Wraps third-party sign-in endpoints: exchanging a token for a Session, fetching a third-party
 * login URL, signing in with third-party credentials and binding a third-party account. It does
 * not override create, and each method passes a fixed retry flag to execute: false for getExchange
 * and getThirdPartyLoginUrl, true for loginFromThirdParty and bindAccount. Those last two build
 * AccountReqBuilder directly instead of calling create, and loginFromThirdParty targets a server
 * supplied by the caller. The shorter overloads fill in defaults and delegate to the fullest
 * version.
 */
package cn.norvavio.yunkit.api.account;

import cn.norvavio.yunkit.api.sign.AccountReqBuilder;
import cn.norvavio.yunkit.api.strategy.CancelRooter;
import cn.norvavio.yunkit.exception.YunException;
import cn.norvavio.yunkit.model.session.Session;
import cn.norvavio.yunkit.util.TextUtil;

import org.json.JSONObject;

import java.net.URLEncoder;

/**
 * 第三方接口
 */
public class AccountThirdApi extends AccountBaseApi {

    /**
     * 获取令牌信息
     *
     * @param exchange 交互令牌
     */
    public Session getExchange(String exchange) throws YunException {
        AccountReqBuilder builder = create(0);
        builder.addPath("/api/session/exchange/");
        // The exchange token is appended as a raw path segment with no URL encoding.
        builder.addPath(exchange);
        JSONObject json = execute(builder, false);
        return Session.fromJson(json);
    }

    /**
     * 获取第三方登陆URL
     */
    public String getThirdPartyLoginUrl(String utype) throws YunException {
        // Delegates with null action and cb, which the full overload tests with TextUtil.isEmpty
        // before adding them.
        return getThirdPartyLoginUrl(utype, null, null);
    }

    public String getThirdPartyLoginUrl(String utype, String action, String cb) throws YunException {
        // Passes an empty ssid, so the four-argument overload does the work.
        return getThirdPartyLoginUrl(utype, action, cb, "");
    }

    /**
     * 获取第三方登陆URL
     *
     * @param utype  必选 用户类型(weibo/qq/weixin...)
     * @param action 可选
     * @param cb     可选 重定向地址
     * @param ssid   可选
     */
    public String getThirdPartyLoginUrl(String utype, String action, String cb, String ssid) throws YunException {
        AccountReqBuilder builder = create(0);
        // The query string is built into the path by hand; utype and action are appended as given,
        // while cb and ssid below are URL-encoded as UTF-8, e.g. a cb of "a b&c" is sent as
        // "&cb=a+b%26c".
        builder.addPath("/api/v3/oauth/url?keeponline=1&lt=applogin&utype=");
        builder.addPath(utype);
        if (!TextUtil.isEmpty(action)) {
            builder.addPath("&action=" + action);
        }
        if (!TextUtil.isEmpty(cb)) {
            try {
                builder.addPath("&cb=" + URLEncoder.encode(cb, "UTF-8"));
            } catch (Exception e) {
                throw new YunException(e);
            }
        }
        if (!TextUtil.isEmpty(ssid)) {
            try {
                builder.addPath("&ssid=" + URLEncoder.encode(ssid, "UTF-8"));
            } catch (Exception e) {
                throw new YunException(e);
            }
        }
        JSONObject json = execute(builder, false);
        // Returns the url field of the reply, or "" when the reply lacks it.
        return json.optString("url");
    }

    /**
     * 通过第三方登入
     *
     * @param server       服务器地址
     * @param userType     要登入的第三方类型，如qq，weibo
     * @param openId       第三方标示
     * @param accessToken  第三方令牌
     * @param macKey       第三方请求码
     * @param skipRegister 是否跳过注册
     */
    public Session loginFromThirdParty(String server, String userType, String openId,
                                       String accessToken, String macKey, boolean skipRegister) throws YunException {
        // Uses CancelRooter.DEFAULT_ROOTER as the canceller when the caller supplies none.
        return loginFromThirdParty(server, userType, openId, accessToken, macKey,
                skipRegister, CancelRooter.DEFAULT_ROOTER);
    }

    public Session loginFromThirdParty(String server, String userType, String openId,
                                       String accessToken, String macKey,
                                       boolean skipRegister, CancelRooter canceller) throws YunException {
        // Built against the server argument rather than getServer(), so this request can go to a
        // different host than the one the API object is configured with.
        AccountReqBuilder builder = new AccountReqBuilder(server, 2);
        builder.addPath("/api/v3/oauth/mobile");
        builder.addBody("utype", userType);
        builder.addBody("access_token", accessToken);
        builder.addBody("thirdid", openId);
        builder.addBody("mac_key", macKey);
        // The boolean is added as is, not turned into 1 or 0 the way keeponline is in
        // AccountSecurityApi.
        builder.addBody("skip_register", skipRegister);

        // The canceller is handed to execute together with a retry flag of true.
        JSONObject json = execute(builder, true, canceller);
        return Session.fromJson(json);
    }

    /**
     * 绑定账号
     *
     * @param wpsSid      用户令牌
     * @param utype       第三方标示(qq、weibo、weixin)
     * @param thirdId     第三方id标示
     * @param accessToken 第三方授权口令
     * @param macKey      第三方请求码
     */
    public String bindAccount(String wpsSid, String utype, String thirdId, String accessToken,
                              String macKey) throws YunException {
        // Built directly on getServer() instead of through create, so any header setup done in
        // create is skipped.
        AccountReqBuilder builder = new AccountReqBuilder(getServer(), 2);
        builder.addPath("/api/v3/oauth/bind");
        // The user token goes in the body as wps_sid, not in the WPS-Sid header used by
        // AccountSecurityApi.
        builder.addBody("wps_sid", wpsSid);
        builder.addBody("utype", utype);
        builder.addBody("access_token", accessToken);
        builder.addBody("thirdid", thirdId);
        builder.addBody("mac_key", macKey);
        // Returns the result field of the reply as a string, or "" if it is absent.
        return execute(builder, true).optString("result");
    }
}
