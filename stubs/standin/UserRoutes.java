package standin;

import cn.norvavio.yunkit.ResultStatus;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in cloud back end: the cloud-drive's user calls: users by id and nickname, nickname change, the client
 * configuration (none until a test's own call sets one), the reading position kept per user and
 * file (v3 profiles), and the user's space and storage, counted from the sizes of the files the
 * user made in the drive (the account server's space counts the same way).
 */
public class UserRoutes {
    private final CloudServer server;
    /** Client configurations (JSON text) by client type and key, "type/key". */
    private final Map<String, String> configs = new HashMap<String, String>();
    /** Profile values by user id, key and file id, "user/key/file": {value, mtime}. */
    private final Map<String, JSONObject> profiles = new HashMap<String, JSONObject>();

    UserRoutes(final CloudServer server) {
        this.server = server;
        final Drive drive = server.drive;

        server.route("GET", "/api/users/(\\d+)", call -> {
            call.session();
            return userJson(user(call.path(1)));
        });
        server.route("GET", "/api/users", call -> {
            call.session();
            String nickname = call.param("nickname");
            for (Accounts.User user : server.accounts.users()) {
                if (user.nickname.equals(nickname)) {
                    return userJson(user);
                }
            }
            throw Refusal.notFound(ResultStatus.USER_NOT_EXISTS);
        });
        server.route("POST", "/api/users", call -> {
            call.session();
            JSONArray users = new JSONArray();
            for (String id : call.need("userids").split(",")) {
                users.put(userJson(user(id)));
            }
            return new JSONObject().put("users", users);
        });
        server.route("PUT", "/api/users", call -> {
            Accounts.User user = call.session().user;
            String nickname = call.param("nickname");
            if (nickname == null) {
                throw Refusal.invalid(ResultStatus.LACK_OF_ARGUMENT);
            }
            if (nickname.trim().isEmpty()) {
                throw Refusal.invalid(ResultStatus.INVALID_NICKNAME);
            }
            user.nickname = nickname;
            return new JSONObject();
        });
        server.route("GET", "/api/client_cfg", call -> {
            call.session();
            String cfg = configs.get(call.param("client_type") + "/" + call.param("cfg_key"));
            if (cfg == null) {
                throw Refusal.notFound(ResultStatus.NOT_EXIST);
            }
            return new JSONObject().put("cfg", cfg);
        });
        server.route("GET", "/api/v3/profiles", call -> {
            JSONObject value = profiles.get(profileKey(call, drive));
            return value == null ? new JSONObject() : new JSONObject(value.toString());
        });
        server.route("PUT", "/api/v3/profiles", call -> {
            JSONObject value = new JSONObject().put("value", call.need("value")).put("mtime", Drive.now());
            profiles.put(profileKey(call, drive), value);
            return new JSONObject().put("mtime", value.getLong("mtime"));
        });
        server.route("GET", "/api/v3/spaces", call -> {
            Accounts.User user = call.session().user;
            return new JSONObject().put("total", server.profiles.total(user)).put("used", used(user));
        });
        server.route("GET", "/api/v3/userinfo/storage", call -> {
            Accounts.User user = call.session().user;
            Map<String, Long> byGroup = new LinkedHashMap<String, Long>();
            for (Drive.File file : drive.files.values()) {
                if (counts(file, user)) {
                    Long sum = byGroup.get(file.groupid);
                    byGroup.put(file.groupid, (sum == null ? 0 : sum) + file.content.length);
                }
            }
            JSONArray detail = new JSONArray();
            for (Map.Entry<String, Long> group : byGroup.entrySet()) {
                detail.put(new JSONObject().put("groupid", group.getKey()).put("used", group.getValue()));
            }
            return new JSONObject().put("userId", user.id).put("used", used(user)).put("total", server.profiles.total(user))
                    .put("detail", detail);
        });
    }

    /** A test's own setting: the configuration the client of this type gets for this key. */
    public synchronized void clientConfig(String clientType, String key, String cfg) {
        configs.put(clientType + "/" + key, cfg);
    }

    /** Bytes of the files the user made that are still kept (the recycle bin's included). */
    public long used(Accounts.User user) {
        long used = 0;
        for (Drive.File file : server.drive.files.values()) {
            if (counts(file, user)) {
                used += file.content.length;
            }
        }
        return used;
    }

    private boolean counts(Drive.File file, Accounts.User user) {
        Drive.Group group = server.drive.groups.get(file.groupid);
        return file.creator == user && group != null && !group.deleted;
    }

    /** The caller's profile entry for the call's key and file, which the caller must reach. */
    private static String profileKey(Call call, Drive drive) throws Refusal {
        Accounts.User user = call.session().user;
        String key = call.param("key");
        if (key == null || call.param("fileid") == null) {
            throw Refusal.invalid(ResultStatus.LACK_OF_ARGUMENT);
        }
        return user.id + "/" + key + "/" + drive.file(call.param("fileid"), user).id;
    }

    private Accounts.User user(String id) throws Refusal {
        Accounts.User user = server.accounts.user(id);
        if (user == null) {
            throw Refusal.notFound(ResultStatus.USER_NOT_EXISTS);
        }
        return user;
    }

    /** A user's fields as QingUserInfo reads them. */
    private static JSONObject userJson(Accounts.User user) throws JSONException {
        return new JSONObject().put("userid", user.id).put("nickname", user.nickname);
    }
}
