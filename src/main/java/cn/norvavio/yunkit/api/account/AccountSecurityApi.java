/*
 * Wraps account-security endpoints such as password, OAuth and SMS verification, binding,
 * two-step-verification status and authorised-user selection. Each public method gets an
 * AccountReqBuilder from the overridden create, fills path, header, query or body fields, runs it
 * through the inherited execute and turns the JSON reply into a string, boolean or model object.
 * verify, oauthVerify and smsVerify return the ssid read from their reply, and several other
 * methods take an ssid as input. Methods acting on a signed-in user send the sid in the WPS-Sid
 * header instead. The ipRetry flag chosen at construction is passed to execute by every request
 * method except binding.
 */
package cn.norvavio.yunkit.api.account;

import cn.norvavio.yunkit.api.sign.AccountReqBuilder;
import cn.norvavio.yunkit.exception.YunException;
import cn.norvavio.yunkit.model.account.AuthedUsers;
import cn.norvavio.yunkit.model.account.BindStatus;
import cn.norvavio.yunkit.model.account.LoginResult;
import cn.norvavio.yunkit.model.account.SelectUserResult;
import cn.norvavio.yunkit.model.account.TwiceVerifyStatusInfo;
import cn.norvavio.yunkit.model.account.UnRegisterInfo;
import cn.norvavio.yunkit.model.session.Session;
import cn.norvavio.yunkit.util.TextUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 账号安全接口，包含登录、双因子验证、绑定等
 */
public class AccountSecurityApi extends AccountBaseApi {

    /**
     * Values meant for the action argument of sms, one per SMS purpose listed in its javadoc; sms
     * sends whatever string it receives and does not check it against these constants.
     */
    public final static String SMS_BIND = "bind";
    public final static String SMS_VERIFY = "verify";
    public final static String SMS_SIGNIN = "signin";
    public final static String SMS_SIGNUP = "signup";
    public final static String SMS_IDVERIFY = "idverify";
    public final static String SMS_FINDPWD = "findpwd";
    /**
     * Defaults to true and is changed only by the boolean constructor; it is handed to execute as
     * its second argument on each request here except binding.
     */
    private boolean ipRetry = true;

    public AccountSecurityApi() {
    }

    public AccountSecurityApi(boolean retry) {
        this.ipRetry = retry;
    }

    /**
     * Every builder this class makes goes through here, so each request gets an origin header
     * equal to getServer() on top of whatever super.create sets up.
     */
    @Override
    protected AccountReqBuilder create(int method) {
        AccountReqBuilder builder = super.create(method);
        builder.addHeader("origin", getServer());
        return builder;
    }

    /**
     * 账号登陆校验
     *
     * @param ssid       验证码验证成功后，返回的ssid
     * @param username   用户名
     * @param password   密码
     * @param keepOnline 是否保持在线(0为不记住，1为记住)
     * @param cb         重定向地址
     * @param from       来源
     */
    public String verify(String ssid, String username, String password,
                         boolean keepOnline, String cb, String from) throws YunException {
        AccountReqBuilder builder = create(2);
        builder.addPath("/api/v3/account/verify");
        // Optional fields are added only when TextUtil.isEmpty says they have content, so an
        // omitted ssid, cb or from is left out of the body instead of being sent empty.
        if (!TextUtil.isEmpty(ssid)) {
            builder.addBody("ssid", ssid);
        }
        builder.addBody("account", username);
        builder.addBody("password", password);
        // The boolean is sent as a number, so keepOnline true becomes keeponline=1 and false
        // becomes keeponline=0.
        builder.addBody("keeponline", keepOnline ? 1 : 0);
        if (!TextUtil.isEmpty(cb)) {
            builder.addBody("cb", cb);
        }
        if (!TextUtil.isEmpty(from)) {
            builder.addBody("from", from);
        }

        JSONObject result = execute(builder, ipRetry);
        // optString yields an empty string when the reply has no ssid, so callers get "" rather
        // than an exception.
        return result.optString("ssid");
    }


    /**
     * 第三方登录信息检测
     *
     * @param ssid        验证码验证成功后，返回的ssid
     * @param utype       OAuth用户验证类型,qq微博等
     * @param accessToken OAuth验证access_token
     * @param openId      OAuth验证open_id
     * @param macKey      OAuth验证mac_key
     * @param appId       应用ID
     * @param openFrom    来源
     */
    public String oauthVerify(String ssid, String utype, String accessToken, String openId,
                              String macKey, String appId, String openFrom) throws YunException {
        AccountReqBuilder builder = create(2);
        builder.addPath("/api/v3/app/oauth/verify");
        if (!TextUtil.isEmpty(ssid)) {
            builder.addBody("ssid", ssid);
        }
        builder.addBody("utype", utype);
        builder.addBody("access_token", accessToken);
        // The OAuth open id goes out under the field name thirdid; access_token and utype are
        // always added, the rest only when non-empty.
        if (!TextUtil.isEmpty(openId)) {
            builder.addBody("thirdid", openId);
        }
        if (!TextUtil.isEmpty(macKey)) {
            builder.addBody("mac_key", macKey);
        }
        if (!TextUtil.isEmpty(appId)) {
            builder.addBody("app_id", appId);
        }
        if (!TextUtil.isEmpty(openFrom)) {
            builder.addBody("from", openFrom);
        }
        JSONObject result = execute(builder, ipRetry);
        return result.optString("ssid");
    }

    /**
     * 账号绑定
     *
     * @param sid      用户令牌
     * @param ssid     验证码验证成功后，返回的ssid
     * @param authType 绑定的类型
     * @param email    绑定的邮箱
     */
    public void binding(String sid, String ssid, String authType, String email)
            throws YunException {
        AccountReqBuilder builder = create(2);
        builder.addPath("/api/v3/binding");
        // The user token travels as the WPS-Sid header while the ssid goes in the body.
        builder.addHeader("WPS-Sid", sid);
        builder.addBody("ssid", ssid);
        builder.addBody("auth_type", authType);
        if (!TextUtil.isEmpty(email)) {
            builder.addBody("email", email);
        }
        // Uses the one-argument execute, so ipRetry is not applied here; the reply body is ignored
        // and a failure shows up only as a YunException.
        execute(builder);
    }

    /**
     * 双因子信息
     *
     * @param sid 用户令牌
     */
    public TwiceVerifyStatusInfo twiceVerifyStatus(String sid) throws YunException {
        AccountReqBuilder builder = create(0);
        builder.addPath("/p/signin/login_twice_verify/status");
        builder.addHeader("WPS-Sid", sid);
        JSONObject json = execute(builder, ipRetry);
        return new TwiceVerifyStatusInfo(json);
    }

    /**
     * 微信公众号推送
     */
    public boolean wechatRemminde(String sid) throws YunException {
        AccountReqBuilder builder = create(0);
        builder.addPath("/p/wechat/mp/sigin_remminde");
        builder.addHeader("WPS-Sid", sid);
        JSONObject json = execute(builder, ipRetry);
        String open = json.optString("open");
        // Compared case-insensitively, so "TRUE" also counts; a missing open field gives "" and
        // therefore false.
        return "true".equalsIgnoreCase(open);
    }

    /**
     * 短信验证接口，(通用)
     *
     * @param phone  手机号码
     * @param action bind 绑定 / verify 绑定校验 / signin 登陆 signup 注册 / findpwd找回密码 / idverify 三要素类型 短信激活验证码
     */
    public void sms(String phone, String action) throws YunException {
        AccountReqBuilder builder = create(2);
        builder.addPath("/p/sms");
        builder.addBody("phone", phone);
        builder.addBody("action", action); // 短信用途(可以为bind、verify、signin、signup等)
        // Nothing is read from the reply; success is simply the absence of a YunException.
        execute(builder, ipRetry);
    }

    /**
     * 短信验证接口 注册/登录，设备校验通过短信此时是没有ssid
     *
     * @param ssid       验证码验证成功后，返回的ssid
     * @param phone      手机号码信息
     * @param smsCode    用户通过手机获取的短信验证码
     * @param keepOnline 是否保持在线(0为不记住，1为记住)
     * @param openFrom   来源
     */
    public String smsVerify(String ssid, String phone, String smsCode,
                            boolean keepOnline, String openFrom) throws YunException {
        AccountReqBuilder builder = create(2);
        builder.addPath("/api/v3/sms/verify");
        if (!TextUtil.isEmpty(ssid)) {
            builder.addBody("ssid", ssid);
        }
        builder.addBody("phone", phone);
        builder.addBody("smscode", smsCode);
        builder.addBody("keeponline", keepOnline ? 1 : 0);
        // Unlike verify, from is added without an emptiness check, so it is always part of the
        // body.
        builder.addBody("from", openFrom);
        JSONObject json = execute(builder, ipRetry);
        return json.optString("ssid");
    }

    /**
     * 获得注销信息
     *
     * @param ssid 验证码验证成功后，返回的ssid
     */
    public UnRegisterInfo getUnregisterInfo(String ssid) throws YunException {
        AccountReqBuilder builder = create(0);
        builder.addPath("/api/v3/oauth/unregister/info/");
        // Here the ssid is a query parameter rather than a body field, matching the create(0)
        // requests in getAuthedUsers.
        builder.addParameter("ssid", ssid);
        JSONObject json = execute(builder, ipRetry);
        return new UnRegisterInfo(json);
    }

    /**
     * 获取已授权用户
     *
     * @param ssid 验证码验证成功后，返回的ssid
     */
    public AuthedUsers getAuthedUsers(String ssid) throws YunException {
        AccountReqBuilder builder = create(0);
        builder.addPath("/api/v3/authed/users/");
        builder.addParameter("ssid", ssid);
        JSONObject json = execute(builder, ipRetry);
        // A parse failure in the model is rethrown as YunException, so callers deal with one
        // exception type for both transport and parsing errors.
        try {
            return AuthedUsers.fromJsonObject(json);
        } catch (JSONException e) {
            throw new YunException(e);
        }
    }

    /**
     * 选择授权信息
     *
     * @param ssid      验证码验证成功后，返回的ssid
     * @param userId    授权用户ID
     * @param checkType 二次验证类型，当需要二次验证才需要传此参数
     */
    public SelectUserResult selectUser(String ssid, String userId, String checkType) throws YunException {
        AccountReqBuilder builder = create(2);
        builder.addPath("/api/v3/authed/select_user");
        builder.addBody("ssid", ssid);
        builder.addBody("userid", userId);
        if (!TextUtil.isEmpty(checkType)) {
            builder.addBody("check_type", checkType);
        }
        // check_type was added above only when given; the reply is parsed into SelectUserResult
        // with the same JSONException wrapping as getAuthedUsers.
        JSONObject json = execute(builder, ipRetry);
        try {
            return SelectUserResult.fromJsonObject(json);
        } catch (JSONException e) {
            throw new YunException(e);
        }
    }

    /**
     *
     * 第三方授权登录
     *
     * @param ssid 验证码验证成功后，返回的ssid
     * @return 登录结果
     */
    public LoginResult login(String ssid) throws YunException {
        AccountReqBuilder builder = create(2);
        builder.addPath("/api/v3/app/login");
        builder.addBody("ssid", ssid);
        // The same ssid-in-body pattern as oauthRegister, but the reply is parsed into LoginResult
        // and its JSONException is wrapped.
        JSONObject json = execute(builder, ipRetry);
        try {
            return LoginResult.fromJsonObject(json);
        } catch (JSONException e) {
            throw new YunException(e);
        }
    }

    /**
     *
     * 第三方账号注册
     *
     * @param ssid 验证码验证成功后，返回的ssid
     * @return 会话信息
     */
    public Session oauthRegister(String ssid) throws YunException {
        AccountReqBuilder builder = create(2);
        builder.addPath("/api/v3/app/oauth/register");
        builder.addBody("ssid", ssid);
        JSONObject json = execute(builder, ipRetry);
        // No try block here; Session.fromJson is called on the reply directly, unlike the
        // LoginResult parsing in login.
        return Session.fromJson(json);
    }

    /**
     * 绑定状态获取
     *
     * @param sid 用户令牌
     */
    public BindStatus bindStatus(String sid) throws YunException {
        AccountReqBuilder builder = create(0);
        builder.addPath("/p/bind/status");
        builder.addHeader("WPS-Sid", sid);
        JSONObject json = execute(builder, ipRetry);
        // The whole reply object is handed to the BindStatus constructor, which reads whatever
        // fields it needs.
        return new BindStatus(json);
    }
}
