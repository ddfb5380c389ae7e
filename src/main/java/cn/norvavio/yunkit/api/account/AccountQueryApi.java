/*
 * Queries account data such as licenses, avatar upload tokens, profiles, VIP status, storage space
 * and privileges. Most calls build a request for the account server, run it through the signed
 * executor, then map the JSON onto a model with fromJson. getUserProfile, getCompanyName,
 * getVipInfo and getSpaceInfo request IP retry. The privilege queries target a document domain and
 * use EMPTY_KEYPAIR, so those requests are not signed.
 */
package cn.norvavio.yunkit.api.account;

import cn.norvavio.http.Request;
import cn.norvavio.http.RequestBody;
import cn.norvavio.yunkit.YunConfig;
import cn.norvavio.yunkit.api.sign.AccountReqBuilder;
import cn.norvavio.yunkit.api.sign.SignReqBuilder;
import cn.norvavio.yunkit.exception.YunException;
import cn.norvavio.yunkit.model.account.AccountVips;
import cn.norvavio.yunkit.model.account.AvatarQiNiuToken;
import cn.norvavio.yunkit.model.account.CDKeyInfo;
import cn.norvavio.yunkit.model.account.LicenseInfo;
import cn.norvavio.yunkit.model.account.MemPrivileges;
import cn.norvavio.yunkit.model.account.MemberPrivilegeInfos;
import cn.norvavio.yunkit.model.account.PhoneEmail;
import cn.norvavio.yunkit.model.account.Privilege;
import cn.norvavio.yunkit.model.account.S3Auth;
import cn.norvavio.yunkit.model.account.S3AuthInfo;
import cn.norvavio.yunkit.model.account.SpaceInfo;
import cn.norvavio.yunkit.model.account.UserProfile;
import cn.norvavio.yunkit.model.account.VipInfo;
import cn.norvavio.yunkit.model.session.SignKeyPair;
import cn.norvavio.yunkit.util.Codec;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AccountQueryApi extends AccountBaseApi {
    /**
     * 检查在线兑换码信息
     * @param serial
     * @return 检查在线兑换码信息
     * @throws YunException
     */
    public CDKeyInfo checkCdKey(String serial) throws YunException {
        AccountReqBuilder reqBuilder = create(1);
        reqBuilder.addPath("/api/cdkeys");
        reqBuilder.addBody("serial", serial);
        // The default strategy is used, with no IP retry.
        JSONObject json = execute(reqBuilder);
        CDKeyInfo cdKeyInfo = fromJson(CDKeyInfo.class, json);
        return cdKeyInfo;
    }
    /**
     * 获取用户的 license
     *
     * @param personId
     * @return
     * @throws YunException
     */
    public LicenseInfo getLicense(String personId) throws YunException {
        AccountReqBuilder reqBuilder = create(0);
        reqBuilder.addPath("/api/license/person/").addPath(personId);
        JSONObject json = execute(reqBuilder);
        return fromJson(LicenseInfo.class, json);
    }

    /**
     * 请求上传头像的请求地址
     * @param userId
     * @return
     * @throws YunException
     */
    public String requestUploadAvatar(String userId) throws YunException {
        AccountReqBuilder reqBuilder = create(0);
        reqBuilder.addPath("/api/user/").addPath(userId);
        reqBuilder.addPath("/avatar/uptoken");
        JSONObject json = execute(reqBuilder);
        // This reads the same endpoint as requestUploadAvatarS3 but maps the reply to a different
        // model and returns only its token field.
        AvatarQiNiuToken avatarQiNiuToken = fromJson(AvatarQiNiuToken.class,json);
        return avatarQiNiuToken.token;
    }

    /**
     * 请求上传头像的上传凭证
     * @param userId
     * @return
     * @throws YunException
     */
    public S3AuthInfo requestUploadAvatarS3(String userId) throws YunException {
        AccountReqBuilder reqBuilder = create(0);
        reqBuilder.addPath("/api/user/").addPath(userId);
        reqBuilder.addPath("/avatar/uptoken");
        JSONObject json = execute(reqBuilder);
        // The same endpoint maps to S3Auth here, and its uptoken object is returned.
        S3Auth s3Auth = fromJson(S3Auth.class,json);
        return s3Auth.uptoken;
    }

    /**
     * 获取登录跳转地址
     *
     * @param token
     * @param cb
     * @return
     * @throws YunException
     */
    public String reqestRedirectUrlForLogin(String token, String cb) throws YunException {
        AccountReqBuilder reqBuilder = create(2);
        // The token is encrypted and newline-stripped as in AccountLoginApi.loginOut, and it
        // becomes the last path segment. A null result gives an empty segment.
        String data = Codec.encrypt(token, reqBuilder.getKeyPair().getSecretKey());
        if (data == null) {
            data = "";
        } else {
            data = data.replace("\n", "");
        }
        reqBuilder.addPath("/api/session/redirect/").addPath(data);
        reqBuilder.addBody("cb", cb);

        JSONObject json = execute(reqBuilder);
        // optString gives "" when the reply has no url field.
        return json.optString("url");
    }

    /**
     * 获取用户配置信息
     *
     * @param sid
     * @return
     * @throws YunException
     */
    public UserProfile getUserProfile(String sid) throws YunException {
        AccountReqBuilder reqBuilder = create(0);
        reqBuilder.addPath("/api/v3/mine?attrs=profile");
        reqBuilder.addHeader("WPS-Sid", sid);
        JSONObject json = execute(reqBuilder, true);
        return fromJson(UserProfile.class, json);
    }

    public String getCompanyName(long companyId) throws YunException {
        // Ids of zero or below return "" without sending a request.
        if (companyId <= 0) {
            return "";
        }

        AccountReqBuilder reqBuilder = create(0);
        reqBuilder.addPath("/api/company/").addPath(companyId);

        JSONObject json = execute(reqBuilder, true);
        return json.optString("name");
    }

    /**
     * 获取用户绑定的手机号和邮箱
     *
     * @param userId
     * @return
     * @throws YunException
     */
    public Map<String, String> getPhoneAndEmail(String userId) throws YunException {
        AccountReqBuilder reqBuilder = create(0);
        // The query string is built from path pieces, so userId is appended right after "userid=".
        reqBuilder.addPath("/api/v3/bind/status?userid=").addPath(userId);
        // Passing false gives the same default strategy as the single-argument execute.
        JSONObject json = execute(reqBuilder, false);
        return fromJson(PhoneEmail.class, json).detail;
    }

    /**
     * 获取用户会员信息
     *
     * @param userId
     * @return
     * @throws YunException
     */
    public VipInfo getVipInfo(String userId) throws YunException {
        AccountReqBuilder reqBuilder = create(0);
        reqBuilder.addPath("/api/users/").addPath(userId);
        reqBuilder.addPath("/overview");

        try {
            // The extra header carries {"v":"1.0.0"} as a JSON string.
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("v", "1.0.0");
            reqBuilder.addHeader("X-API-Extra", jsonObject.toString());
        } catch (JSONException ignore) {
        }

        JSONObject json = execute(reqBuilder, true);
        VipInfo vipInfo = fromJson(VipInfo.class, json);
        return vipInfo;
    }

    /**
     * 获取用户授权信息
     *
     * @param sid
     * @return
     * @throws YunException
     */
    public AccountVips getAccountVips(String sid) throws YunException {
        AccountReqBuilder reqBuilder = create(0);
        reqBuilder.addPath("/api/v3/mine/vips");
        reqBuilder.addHeader("WPS-Sid", sid);
        JSONObject json = execute(reqBuilder);
        return fromJson(AccountVips.class, json);
    }

    /**
     * 用户容量查询
     *
     * @param userId
     * @return
     * @throws YunException
     */
    public SpaceInfo getSpaceInfo(String userId) throws YunException {
        AccountReqBuilder reqBuilder = create(0);
        reqBuilder.addPath("/api/space/user/").addPath(userId);
        JSONObject json = execute(reqBuilder, true);
        return fromJson(SpaceInfo.class, json);
    }

    /**
     * 文档云查询用户权益
     *
     * @throws YunException
     */
    public Privilege queryPrivilege(String docDomain, String sid, String partnerName) throws YunException {
        // Authentication relies on the sid cookie instead of a signature, and the request has no
        // path added to it.
        SignReqBuilder reqBuilder = new SignReqBuilder(docDomain, EMPTY_KEYPAIR, 0);
        reqBuilder.addHeader("Cookie", "wps_sid=" + sid);
        reqBuilder.addHeader("partner-name", partnerName);

        JSONObject json = execute(reqBuilder);
        return fromJson(Privilege.class, json);
    }

    public MemberPrivilegeInfos getMemberPrivilegeInfos(String docDomain, long userId) throws YunException {
        SignReqBuilder reqBuilder = new SignReqBuilder(docDomain, EMPTY_KEYPAIR, 0);
        // The Host header switches to the international drive host only when docDomain equals
        // QING_SERVER_I18N, ignoring case. Any other domain gets the standard host.
        if (!YunConfig.QING_SERVER_I18N.equalsIgnoreCase(docDomain))
            reqBuilder.addHeader("host",YunConfig.QING_SERVER_HOST);
        else
            reqBuilder.addHeader("host",YunConfig.DRIVE_SERVER_I18N_HOST);
        reqBuilder.addPath("/api/config/member_privileges");
        // This uses the deprecated Request overload with IP retry. MemPrivileges then picks the
        // entries for userId from the reply.
        JSONObject jsonObject = execute(reqBuilder.buildRequest(),true);
        return MemPrivileges.getMemPrivileges(jsonObject, userId);
    }

    protected static final EmptyKeyPair EMPTY_KEYPAIR = new EmptyKeyPair();
    /**
     * Builds a key pair from empty strings and makes sign do nothing, so requests built with it go
     * out without a signature.
     */
    protected static class EmptyKeyPair extends SignKeyPair {
        EmptyKeyPair() { super("", ""); }
        @Override
        public void sign(Request request, RequestBody body, String path) { }
    }
}
