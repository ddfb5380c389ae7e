package standin;

import cn.norvavio.yunkit.ResultStatus;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in cloud back end: the cloud-drive's roaming records: each user's record of the drive files they opened (one per
 * file, on which device, how), collections, deletions (kept, flagged, for the op-version feed), their
 * search, and each user's roaming switch. Every change takes the next op-version.
 */
class RoamingRoutes {
    private final Drive drive;
    /** By roaming id, in the order they were made. */
    private final Map<String, JSONObject> records = new LinkedHashMap<String, JSONObject>();
    /** The users (by id) who turned roaming off. */
    private final Set<String> off = new HashSet<String>();
    private long opversion;
    private long nextId = 1;

    RoamingRoutes(CloudServer server) {
        this.drive = server.drive;

        server.route("POST", "/api/roaminginfos", call -> {
            Accounts.User user = call.session().user;
            if (off.contains(user.id)) {
                throw Refusal.forbidden(ResultStatus.ROAMING_SWITCH_OFF);
            }
            JSONObject in = call.json();
            Drive.File file = drive.file(call.need("fileid"), user);
            JSONObject record = find(user, file.id);
            if (record == null) {
                Drive.Group group = drive.group(file.groupid);
                record = new JSONObject().put("roamingid", Long.toString(nextId++)).put("fileid", file.id)
                        .put("userid", user.id).put("ctime", Drive.now()).put("collection_time", 0)
                        .put("file_ctime", file.ctime).put("deleted", 0)
                        .put("is_tmp", Drive.TEMPORARY_TYPE.equals(group.type) ? 1 : 0)
                        .put("file_src", in.optBoolean("is_third_party") ? "third_party" : "drive")
                        .put("original_device_id", in.optString("current_device_id"))
                        .put("original_device_name", in.optString("current_device_name"))
                        .put("original_device_type", in.optString("current_device_type"));
                records.put(record.getString("roamingid"), record);
            }
            record.put("name", in.optString("name", file.name)).put("app_type", in.optString("app_type"))
                    .put("operation", in.optString("operation")).put("status", in.optString("status"))
                    .put("path", in.optString("path")).put("size", in.optLong("size", file.content.length))
                    .put("current_device_id", in.optString("current_device_id"))
                    .put("current_device_name", in.optString("current_device_name"))
                    .put("current_device_type", in.optString("current_device_type"))
                    .put("external", call.param("external") == null ? "" : call.param("external"));
            return reply(changed(record));
        });
        server.route("GET", "/api/roaminginfos", call -> {
            List<JSONObject> list = new ArrayList<JSONObject>();
            for (JSONObject record : sorted(call.session().user, "mtime", false, call.param("app_type"))) {
                if (record.getLong("mtime") >= number(call, "start_time", 0)
                        && record.getLong("mtime") <= number(call, "sort_time", Long.MAX_VALUE)) {
                    list.add(record);
                }
            }
            return new JSONObject().put("roaminginfos", new JSONArray(Drive.slice(list, call)));
        });
        server.route("GET", "/api/roaminginfos/search", call -> {
            String name = call.param("name") == null ? "" : call.param("name").toLowerCase();
            String exts = call.param("exts");
            List<JSONObject> list = new ArrayList<JSONObject>();
            for (JSONObject record : sorted(call.session().user, "mtime", false, call.param("app_type"))) {
                String fname = record.getString("name").toLowerCase();
                String ext = fname.contains(".") ? fname.substring(fname.lastIndexOf('.') + 1) : "";
                if (fname.contains(name) && record.getLong("mtime") <= number(call, "sort_time", Long.MAX_VALUE)
                        && (exts == null || exts.isEmpty() || Arrays.asList(exts.toLowerCase().split(",")).contains(ext))) {
                    list.add(record);
                }
            }
            return new JSONObject().put("roaminginfos", new JSONArray(Drive.slice(list, call)));
        });
        server.route("GET", "/api/roaminginfos/collection", call -> {
            List<JSONObject> list = new ArrayList<JSONObject>();
            for (JSONObject record : sorted(call.session().user, "collection_time", false, call.param("app_type"))) {
                long time = record.getLong("collection_time");
                if (time > 0 && time <= number(call, "sort_time", Long.MAX_VALUE)) {
                    list.add(record);
                }
            }
            list = Drive.slice(list, call);
            long sortTime = list.isEmpty() ? number(call, "sort_time", 0) : list.get(list.size() - 1).getLong("collection_time");
            return new JSONObject().put("roaminginfos", new JSONArray(list)).put("sort_time", sortTime);
        });
        server.route("GET", "/api/roaminginfos/max_opversion", call -> {
            List<JSONObject> all = sorted(call.session().user, "opversion", true, null);
            return new JSONObject().put("opversion", all.isEmpty() ? 0 : all.get(0).getLong("opversion"));
        });
        server.route("GET", "/api/raw_roaminginfos", call -> {
            List<JSONObject> list = new ArrayList<JSONObject>();
            for (JSONObject record : sorted(call.session().user, "opversion", true, call.param("app_type"))) {
                long version = record.getLong("opversion");
                if (version > number(call, "since_opversion", 0) && version < number(call, "sort_opversion", Long.MAX_VALUE)) {
                    list.add(record);
                }
            }
            return new JSONObject().put("roaminginfos", new JSONArray(Drive.slice(list, call)));
        });
        server.route("GET", "/api/roaminginfos/(\\d+)", call -> reply(mine(call.session().user, call.path(1))));
        server.route("GET", "/api/files/(\\d+)/roaminginfo", call -> {
            Drive.File file = drive.file(call.path(1), call.session().user);
            JSONObject last = null;
            for (JSONObject record : records.values()) {
                if (record.getString("fileid").equals(file.id) && record.getInt("deleted") == 0
                        && (last == null || record.getLong("opversion") > last.getLong("opversion"))) {
                    last = record;
                }
            }
            if (last == null) {
                throw Refusal.notFound(ResultStatus.NOT_EXIST);
            }
            return reply(last);
        });
        server.route("GET", "/api/roaminginfo", call -> {
            for (JSONObject record : sorted(call.session().user, "mtime", false, null)) {
                if (record.getString("path").equals(call.param("path"))
                        && record.getString("original_device_id").equals(call.param("original_device_id"))) {
                    return reply(record);
                }
            }
            throw Refusal.notFound(ResultStatus.NOT_EXIST);
        });
        server.route("PUT", "/api/roaminginfos/(\\d+)", call -> {
            JSONObject record = mine(call.session().user, call.path(1));
            JSONObject in = call.json();
            if (in.has("collection")) {
                record.put("collection_time", in.getInt("collection") == 1 ? Drive.now() : 0);
            }
            record.put("status", in.optString("status", record.getString("status")))
                    .put("summary", in.optString("summary"));
            return reply(changed(record));
        });
        server.route("DELETE", "/api/(?:v2/)?roaminginfos/(\\d+)", call -> {
            changed(mine(call.session().user, call.path(1))).put("deleted", 1);
            return new JSONObject();
        });
        server.route("DELETE", "/api/v3/roaming/(\\d+)", call -> {
            JSONObject record = records.get(call.path(1));
            if (record == null || record.getInt("deleted") == 1
                    || !record.getString("userid").equals(call.session().user.id)) {
                throw Refusal.notFound(ResultStatus.NOT_EXIST);
            }
            changed(record).put("deleted", 1);
            return new JSONObject();
        });
        server.route("GET", "/api/users/(\\d+)/roamingswitch", call ->
                new JSONObject().put("switch", !off.contains(self(call).id)));
        server.route("PUT", "/api/users/(\\d+)/roamingswitch", call -> {
            Accounts.User user = self(call);
            if (call.json().optInt("switch", 1) == 1) {
                off.remove(user.id);
            } else {
                off.add(user.id);
            }
            return new JSONObject();
        });
    }

    /** The caller, who must be the user of path group 1. */
    private static Accounts.User self(Call call) throws Refusal {
        Accounts.User user = call.session().user;
        if (!user.id.equals(call.path(1))) {
            throw Refusal.forbidden(ResultStatus.PERMISSION_DENIED);
        }
        return user;
    }

    /** The user's live record of the file, or null. */
    private JSONObject find(Accounts.User user, String fileid) throws JSONException {
        for (JSONObject record : records.values()) {
            if (record.getString("userid").equals(user.id) && record.getString("fileid").equals(fileid)
                    && record.getInt("deleted") == 0) {
                return record;
            }
        }
        return null;
    }

    private JSONObject mine(Accounts.User user, String fileid) throws Refusal, JSONException {
        JSONObject record = find(user, fileid);
        if (record == null) {
            throw Refusal.notFound(ResultStatus.NOT_EXIST);
        }
        return record;
    }

    /** A change to the record: a new modification time and the next op-version. */
    private JSONObject changed(JSONObject record) throws JSONException {
        return record.put("mtime", Drive.now()).put("opversion", ++opversion);
    }

    /**
     * The user's records of this app type (any when null or empty), newest first by the key, then
     * by op-version; with all, the deleted ones too.
     */
    private List<JSONObject> sorted(Accounts.User user, final String key, boolean all, String appType) throws JSONException {
        List<JSONObject> list = new ArrayList<JSONObject>();
        for (JSONObject record : records.values()) {
            if (record.getString("userid").equals(user.id) && (all || record.getInt("deleted") == 0)
                    && (appType == null || appType.isEmpty() || appType.equals(record.getString("app_type")))) {
                list.add(record);
            }
        }
        list.sort((a, b) -> {
            long byKey = b.optLong(key) - a.optLong(key);
            return Long.signum(byKey != 0 ? byKey : b.optLong("opversion") - a.optLong("opversion"));
        });
        return list;
    }

    private static long number(Call call, String name, long absent) {
        return call.param(name) == null ? absent : Long.parseLong(call.param(name));
    }

    /** A single record's answer: the record under "roaminginfo", as RoamingInfo unwraps it. */
    private static JSONObject reply(JSONObject record) throws JSONException {
        return new JSONObject().put("roaminginfo", record);
    }
}
