package standin;

import cn.norvavio.yunkit.ResultStatus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in cloud back end: the account server's profile, avatar, company, bind-status, space and entitlement calls. As a
 * billing service it has sold nothing until a test's own call (sell, grant) says so; as a licence
 * server it refuses every CD key and licence.
 */
public class AccountProfileRoutes {
    /** Member levels and their limits: user_space, file_size_limit, group_member_num, user_free_group_num, corp_free_group_num. */
    static final long[][] LEVELS = {
            {0, 1L << 30, 100L << 20, 100, 5, 5},
            {20, 20L << 30, 1L << 30, 500, 20, 20},
            {40, 100L << 30, 2L << 30, 2000, 50, 50}};

    /** What the account server keeps of a user besides sign-in. */
    public static class Profile {
        public String address = "";
        public String postal = "";
        public String contactPhone = "";
        public String contactName = "";
        public String sex = "";
        public String jobTitle = "";
        public String job = "";
        public String hobbies = "";
        public String pic = "";
        public long birthTime;
        public long companyId;
        /** Memberships sold to the user. */
        final List<JSONObject> vips = new ArrayList<JSONObject>();
        /** Privileges granted, by partner name: {expire_time, times}. */
        final Map<String, long[]> privileges = new HashMap<String, long[]>();
    }

    private final CloudServer server;
    private final Map<String, Profile> profiles = new HashMap<String, Profile>();
    private final Map<Long, String> companies = new LinkedHashMap<Long, String>();
    /** Avatar upload keys handed out, and the user each is for. */
    private final Map<String, String> avatarKeys = new HashMap<String, String>();

    AccountProfileRoutes(CloudServer server) {
        this.server = server;
        final Accounts accounts = server.accounts;

        server.route("GET", "/api/v3/mine", call -> {
            Accounts.User user = call.sid(call.header("WPS-Sid")).user;
            Profile p = of(user);
            JSONObject json = new JSONObject().put("userid", user.id).put("nickname", user.nickname)
                    .put("email", server.security.boundId(user, "email"))
                    .put("phonenumber", server.security.boundId(user, "phone")).put("companyid", p.companyId)
                    .put("address", p.address).put("postal", p.postal).put("pic", p.pic).put("sex", p.sex);
            if ("profile".equals(call.param("attrs"))) {
                JSONArray hobbies = new JSONArray();
                for (String hobby : p.hobbies.isEmpty() ? new String[0] : p.hobbies.split(",")) {
                    hobbies.put(hobby);
                }
                json.put("extends", new JSONObject().put("profile", new JSONObject()
                        .put("contact_phone", p.contactPhone).put("contact_name", p.contactName)
                        .put("job_title", p.jobTitle).put("job", p.job).put("hobbies", hobbies)
                        .put("birth_time", p.birthTime)));
            }
            return json;
        });
        server.route("POST", "/api/v3/mine", call -> {
            Accounts.User user = call.sid(call.header("WPS-Sid")).user;
            Profile p = of(user);
            JSONObject in = call.json();
            user.nickname = in.optString("nickname", user.nickname);
            p.contactPhone = in.optString("contact_phone", p.contactPhone);
            p.postal = in.optString("postal", p.postal);
            p.contactName = in.optString("contact_name", p.contactName);
            p.address = in.optString("address", p.address);
            p.sex = in.optString("sex", p.sex);
            p.jobTitle = in.optString("job_title", p.jobTitle);
            p.job = in.optString("job", p.job);
            p.hobbies = in.optString("hobbies", p.hobbies);
            p.birthTime = in.optLong("birth_time", p.birthTime);
            return new JSONObject();
        });
        server.route("GET", "/api/user/(\\d+)/avatar/uptoken", call -> {
            call.app();
            Accounts.User user = user(call.path(1));
            String key = "avatar/" + user.id + "/" + Accounts.randomHex(8);
            avatarKeys.put(key, user.id);
            return new JSONObject().put("token", Accounts.randomHex(16)).put("uptoken", new JSONObject()
                    .put("accesskey", Accounts.randomHex(10)).put("secretkey", Accounts.randomHex(16))
                    .put("sessiontoken", Accounts.randomHex(16)).put("bucket", "avatar")
                    .put("expires", now() + 3600).put("key", key));
        });
        server.route("POST", "/api/user/(\\d+)/avatar", call -> {
            call.app();
            Accounts.User user = user(call.path(1));
            String key = call.need("key");
            if (!user.id.equals(avatarKeys.get(key))) {
                throw Refusal.invalid(ResultStatus.INVALID_ARGUMENT);
            }
            JSONObject in = call.json();
            of(user).pic = server.url() + "/" + key + "?crop=" + in.optInt("x") + "," + in.optInt("y")
                    + "," + in.optInt("width") + "," + in.optInt("height");
            return new JSONObject().put("pic", of(user).pic);
        });
        server.route("GET", "/api/company/(\\d+)", call -> {
            call.app();
            String name = companies.get(Long.valueOf(call.path(1)));
            if (name == null) {
                throw Refusal.notFound(ResultStatus.COMPANY_NOT_EXIST);
            }
            return new JSONObject().put("name", name);
        });
        server.route("GET", "/api/v3/bind/status", call -> {
            call.app();
            Accounts.User user = user(call.param("userid"));
            JSONObject detail = new JSONObject();
            for (String kind : new String[]{"phone", "email"}) {
                if (!server.security.boundId(user, kind).isEmpty()) {
                    detail.put(kind, server.security.boundId(user, kind));
                }
            }
            return new JSONObject().put("detail", detail);
        });
        server.route("GET", "/api/users/(\\d+)/overview", call -> {
            call.app();
            Accounts.User user = user(call.path(1));
            JSONObject top = top(user);
            Long wealth = server.drive.wealth.get(user.id);
            JSONObject json = new JSONObject().put("exp", top == null ? 0 : top.getLong("expire_time"))
                    .put("level", limits(top)[0]).put("wealth", wealth == null ? 0 : wealth);
            JSONArray enabled = new JSONArray();
            for (JSONObject vip : of(user).vips) {
                if (vip.getLong("expire_time") > now()) {
                    enabled.put(vip);
                }
            }
            if (top != null) {
                json.put("vip", new JSONObject(top.toString()).put("enabled", enabled));
            }
            return json;
        });
        server.route("GET", "/api/v3/mine/vips", call -> {
            Profile p = of(call.sid(call.header("WPS-Sid")).user);
            return new JSONObject().put("server_time", now()).put("vips", new JSONArray(p.vips));
        });
        server.route("GET", "/api/space/user/(\\d+)", call -> {
            call.app();
            Accounts.User user = user(call.path(1));
            long used = server.users.used(user);
            long total = total(user);
            return new JSONObject().put("used", used).put("available", total - used).put("total", total);
        });
        server.route("GET", "/api/config/member_privileges", call -> {
            JSONObject config = new JSONObject();
            for (long[] level : LEVELS) {
                config.put(String.valueOf(level[0]), new JSONObject().put("user_space", level[1])
                        .put("file_size_limit", level[2]).put("group_member_num", level[3])
                        .put("user_free_group_num", level[4]).put("corp_free_group_num", level[5]));
            }
            return new JSONObject().put("config", config);
        });
        server.route("GET", "/", call -> {
            String cookie = call.header("Cookie");
            String sid = cookie == null ? "" : cookie.replaceFirst("^.*wps_sid=([^;]*).*$", "$1");
            Accounts.Session session = accounts.bySid(sid);
            if (session == null) {
                throw Refusal.forbidden(ResultStatus.USER_NOT_LOGIN);
            }
            long[] privilege = of(session.user).privileges.get(String.valueOf(call.header("partner-name")));
            return new JSONObject().put("data", new JSONObject().put("now", now())
                    .put("expire_time", privilege == null ? 0 : privilege[0])
                    .put("times", privilege == null ? 0 : privilege[1]));
        });
        server.route("POST", "/api/session/redirect/(.+)", call -> {
            Accounts.Session session = call.sid(Accounts.decrypt(call.path(1)));
            String cb = call.need("cb");
            return new JSONObject().put("url", cb + (cb.contains("?") ? "&" : "?") + "wps_sid=" + session.wpsSid);
        });
        server.route("PUT", "/api/cdkeys", call -> {
            call.app();
            call.need("serial");
            throw Refusal.notFound(ResultStatus.CD_KEY_NOT_FOUND);
        });
        server.route("GET", "/api/license/person/(.*)", call -> {
            call.app();
            throw Refusal.notFound(ResultStatus.LICENSE_NOT_FOUND);
        });
    }

    /** The user's profile state, made empty on first use. */
    public synchronized Profile of(Accounts.User user) {
        Profile p = profiles.get(user.id);
        if (p == null) {
            p = new Profile();
            profiles.put(user.id, p);
        }
        return p;
    }

    /** The user's running membership of the highest id, or null. */
    private synchronized JSONObject top(Accounts.User user) throws JSONException {
        JSONObject top = null;
        for (JSONObject vip : of(user).vips) {
            if (vip.getLong("expire_time") > now()) {
                top = top == null || vip.getLong("memberid") > top.getLong("memberid") ? vip : top;
            }
        }
        return top;
    }

    /** The limits of the highest level the membership reaches; the lowest level's without one. */
    private static long[] limits(JSONObject top) throws JSONException {
        long[] limits = LEVELS[0];
        for (long[] level : LEVELS) {
            limits = top != null && top.getLong("memberid") >= level[0] ? level : limits;
        }
        return limits;
    }

    /** The space the user's level gives. */
    long total(Accounts.User user) throws JSONException {
        return limits(top(user))[1];
    }

    /** A test's own purchase: the user holds membership memberid until expireTime (seconds). */
    public synchronized void sell(Accounts.User user, long memberid, String name, long expireTime) throws JSONException {
        of(user).vips.add(new JSONObject().put("memberid", memberid).put("name", name)
                .put("expire_time", expireTime).put("has_ad", 0));
    }

    /** A test's own grant: the user holds the partner's privilege until expireTime, times uses. */
    public synchronized void grant(Accounts.User user, String partner, long expireTime, long times) {
        of(user).privileges.put(partner, new long[] {expireTime, times});
    }

    /** Makes the user a member of a new company; gives its id. */
    public synchronized long joinCompany(Accounts.User user, String name) {
        long id = companies.size() + 1;
        companies.put(id, name);
        of(user).companyId = id;
        return id;
    }

    private Accounts.User user(String id) throws Refusal {
        Accounts.User user = id == null ? null : server.accounts.user(id);
        if (user == null) {
            throw Refusal.notFound(ResultStatus.USER_NOT_EXISTS);
        }
        return user;
    }

    static long now() {
        return System.currentTimeMillis() / 1000;
    }
}
