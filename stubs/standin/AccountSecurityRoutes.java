package standin;

import cn.norvavio.yunkit.ResultStatus;
import cn.norvavio.yunkit.util.Codec;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in cloud back end: Verification, OAuth, SMS and binding: the account server's calls of AccountSecurityApi and
 * AccountThirdApi, the third-party login page their login URL leads to, and the WeChat token
 * endpoint (its host routed here by HttpsRouting) whose tokens OAuth calls must show.
 */
public class AccountSecurityRoutes {

    /** What one ssid proved: a third-party id or phone (utype, thirdId), or a user by password. */
    private static class Verification {
        final String utype;
        final String thirdId;
        final Accounts.User user;
        Accounts.User selected;

        Verification(String utype, String thirdId, Accounts.User user) {
            this.utype = utype;
            this.thirdId = thirdId;
            this.user = user;
        }
    }

    private final Accounts accounts;
    private final Map<String, Verification> verifications = new HashMap<String, Verification>();
    /** "utype:thirdId" to the user it is bound to. */
    private final Map<String, Accounts.User> bindings = new LinkedHashMap<String, Accounts.User>();
    /** WeChat access token to the openid it was issued for. */
    private final Map<String, String> tokens = new HashMap<String, String>();
    private final Set<String> usedCodes = new HashSet<String>();
    /** Phone to the last SMS code sent to it. */
    private final Map<String, String> texts = new ConcurrentHashMap<String, String>();

    /** The last SMS code sent to the phone, as its owner reads it. */
    public String lastSms(String phone) {
        return texts.get(phone);
    }

    AccountSecurityRoutes(final CloudServer server) throws IOException {
        accounts = server.accounts;
        HttpsRouting.route("api.weixin.qq.com", server.url());

        server.route("POST", "/api/v3/account/verify", call -> {
            call.app();
            Accounts.User user = accounts.byAccount(call.need("account"));
            if (user == null) {
                throw Refusal.forbidden(ResultStatus.INVAILID_ACCOUNT);
            }
            if (!user.password.equals(call.need("password"))) {
                throw Refusal.forbidden(ResultStatus.WRONG_PASSWORD);
            }
            return answer(call, new Verification(null, null, user));
        });
        server.route("POST", "/api/v3/app/oauth/verify", call -> {
            call.app();
            return answer(call, new Verification(call.need("utype"), issued(call), null));
        });
        server.route("POST", "/p/sms", call -> {
            call.app();
            call.need("action");
            // No text message leaves this stub. The code is only stored, replacing any earlier one
            // for that phone, so a test can read it through lastSms. An SMS service would deliver
            // it to the phone instead.
            texts.put(call.need("phone"), Accounts.randomHex(3));
            return new JSONObject();
        });
        server.route("POST", "/api/v3/sms/verify", call -> {
            call.app();
            String phone = call.need("phone");
            if (!call.need("smscode").equals(texts.get(phone))) {
                throw Refusal.forbidden(ResultStatus.INVALID_SMCODE);
            }
            texts.remove(phone);
            return answer(call, new Verification("phone", phone, null));
        });
        server.route("GET", "/api/v3/authed/users/", call -> {
            call.app();
            Accounts.User user = owner(verification(call.param("ssid")));
            JSONArray users = new JSONArray();
            if (user != null) {
                users.put(new JSONObject().put("userid", user.id).put("account", user.account)
                        .put("nickname", user.nickname));
            }
            return new JSONObject().put("login_users", users).put("need_register", String.valueOf(user == null));
        });
        server.route("POST", "/api/v3/app/oauth/register", call -> {
            call.app();
            Verification v = verification(call.need("ssid"));
            if (owner(v) != null) {
                throw Refusal.forbidden(ResultStatus.EXIST);
            }
            Accounts.User user = accounts.addUser(v.utype + "_" + v.thirdId, Accounts.randomHex(8));
            bindings.put(v.utype + ":" + v.thirdId, user);
            return new JSONObject(Accounts.sessionFields(accounts.open(user))).put("firstlogin", true);
        });
        server.route("POST", "/api/v3/binding", call -> {
            Accounts.User user = call.sid(call.header("WPS-Sid")).user;
            Verification v = verification(call.need("ssid"));
            if (!call.need("auth_type").equals(v.utype)) {
                throw Refusal.forbidden(ResultStatus.INVALID_USER_TYPE);
            }
            bindings.put(v.utype + ":" + v.thirdId, user);
            return new JSONObject();
        });
        server.route("POST", "/api/v3/authed/select_user", call -> {
            call.app();
            Verification v = verification(call.need("ssid"));
            Accounts.User user = owner(v);
            if (user == null || !user.id.equals(call.need("userid"))) {
                throw Refusal.forbidden(ResultStatus.INVALID_USER_ID);
            }
            v.selected = user;
            return new JSONObject().put("phone", boundId(user, "phone")).put("auth_type_avaliable", "false")
                    .put("double_check_types", new JSONArray());
        });
        server.route("POST", "/api/v3/app/login", call -> {
            call.app();
            String ssid = call.need("ssid");
            Verification v = verification(ssid);
            if (v.selected == null) {
                throw Refusal.forbidden(ResultStatus.INVALID_USER_ID);
            }
            verifications.remove(ssid);
            return new JSONObject().put("session", new JSONObject(Accounts.sessionFields(accounts.open(v.selected))))
                    .put("changepwd", "false");
        });
        server.route("GET", "/api/v3/oauth/unregister/info/", call -> {
            call.app();
            Verification v = verification(call.param("ssid"));
            return new JSONObject().put("utype", v.utype).put("thirdid", v.thirdId);
        });
        server.route("GET", "/p/signin/login_twice_verify/status", call -> {
            Accounts.User user = call.sid(call.header("WPS-Sid")).user;
            return new JSONObject().put("userid", user.id).put("twice_verify_status", "0")
                    .put("qq_verify_status", boundId(user, "qq").isEmpty() ? "0" : "1")
                    .put("wechat_verify_status", boundId(user, "wechat").isEmpty() ? "0" : "1");
        });
        server.route("GET", "/p/wechat/mp/sigin_remminde", call -> new JSONObject()
                .put("open", String.valueOf(!boundId(call.sid(call.header("WPS-Sid")).user, "wechat").isEmpty())));
        server.route("GET", "/p/bind/status", call -> {
            Accounts.User user = call.sid(call.header("WPS-Sid")).user;
            JSONObject json = new JSONObject();
            for (Map.Entry<String, Accounts.User> binding : bindings.entrySet()) {
                if (binding.getValue() == user) {
                    String[] id = binding.getKey().split(":", 2);
                    json.put(id[0], new JSONObject().put("phone".equals(id[0]) ? "value" : "nickname", id[1]));
                }
            }
            return json;
        });
        server.route("GET", "/api/v3/oauth/url", call -> {
            call.app();
            String utype = call.param("utype");
            if (utype == null || utype.isEmpty()) {
                throw Refusal.invalid(ResultStatus.LACK_OF_ARGUMENT);
            }
            return new JSONObject().put("url", server.url() + "/oauth/login?utype=" + Codec.urlEncode(utype));
        });
        // The login page: thirdid names the third-party user who signs in there; the page hands
        // the new ssid to the app's qing bridge, as the real page does.
        server.route("GET", "/oauth/login", call -> {
            String utype = call.param("utype");
            String thirdId = call.param("thirdid");
            if (utype == null || thirdId == null) {
                throw Refusal.invalid(ResultStatus.LACK_OF_ARGUMENT);
            }
            String ssid = Accounts.randomHex(16);
            verifications.put(ssid, new Verification(utype, thirdId, null));
            String page = "<html><body><script>qing.verifyCallback(\"" + ssid + "\")</script></body></html>";
            return new Reply(200, "text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
        });
        server.route("GET", "/api/session/exchange/(.+)", call -> {
            call.app();
            Accounts.Session session = accounts.bySid(call.path(1));
            if (session == null) {
                throw Refusal.forbidden(ResultStatus.USER_NOT_LOGIN);
            }
            return new JSONObject(Accounts.sessionFields(accounts.open(session.user)));
        });
        server.route("POST", "/api/v3/oauth/mobile", call -> {
            call.app();
            String key = call.need("utype") + ":" + issued(call);
            Accounts.User user = bindings.get(key);
            if (user == null && call.json().optBoolean("skip_register")) {
                throw Refusal.forbidden(ResultStatus.USER_NOTEXIST);
            }
            if (user == null) {
                user = accounts.addUser(key.replace(':', '_'), Accounts.randomHex(8));
                bindings.put(key, user);
            }
            return new JSONObject(Accounts.sessionFields(accounts.open(user)));
        });
        server.route("POST", "/api/v3/oauth/bind", call -> {
            Accounts.User user = call.sid(call.need("wps_sid")).user;
            bindings.put(call.need("utype") + ":" + issued(call), user);
            return new JSONObject();
        });
        // WeChat's token exchange: each code once; the code names the WeChat user it was given to
        // (before its first dot), and the openid is made from the app id and that user.
        server.route("GET", "/sns/oauth2/access_token", call -> {
            String code = call.param("code");
            // WeChat's own token endpoint also checks the app secret and grant_type, and answers
            // expires_in, refresh_token and scope as well. This stub reads only code and appid,
            // and answers only access_token and openid, or errcode and errmsg.
            JSONObject json = new JSONObject();
            if (code == null || !usedCodes.add(code)) {
                json.put("errcode", 40029).put("errmsg", "invalid code");
            } else {
                String token = Accounts.randomHex(16);
                tokens.put(token, Codec.getMd5(call.param("appid") + code.split("\\.")[0]));
                json.put("access_token", token).put("openid", tokens.get(token));
            }
            return new Reply(200, "application/json", json.toString().getBytes(StandardCharsets.UTF_8));
        });
    }

    /** Keeps v under the ssid the call continues, or under a new one; answers that ssid. */
    private JSONObject answer(Call call, Verification v) throws Refusal, JSONException {
        String ssid = call.json().optString("ssid");
        if (ssid.isEmpty()) {
            ssid = Accounts.randomHex(16);
        } else {
            verification(ssid);
        }
        verifications.put(ssid, v);
        return new JSONObject().put("ssid", ssid);
    }

    private Verification verification(String ssid) throws Refusal {
        Verification v = ssid == null ? null : verifications.get(ssid);
        if (v == null) {
            throw new Refusal(403, ResultStatus.INVALID_ARGUMENT, "unknown ssid");
        }
        return v;
    }

    /** The user the verification proved: by password, or through the binding of its id. */
    private Accounts.User owner(Verification v) {
        return v.user != null ? v.user : bindings.get(v.utype + ":" + v.thirdId);
    }

    /** The call's third-party id, which must be the one its access token was issued for. */
    private String issued(Call call) throws Refusal {
        String thirdId = call.json().optString("thirdid");
        if (!thirdId.equals(tokens.get(call.need("access_token")))) {
            throw Refusal.forbidden(ResultStatus.PERMISSION_DENIED);
        }
        return thirdId;
    }

    /** The user's id of this kind ("phone", "qq", "wechat"...), or "". */
    String boundId(Accounts.User user, String utype) {
        for (Map.Entry<String, Accounts.User> binding : bindings.entrySet()) {
            if (binding.getValue() == user && binding.getKey().startsWith(utype + ":")) {
                return binding.getKey().substring(utype.length() + 1);
            }
        }
        return "";
    }
}
