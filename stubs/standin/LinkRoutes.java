package standin;

import cn.norvavio.yunkit.ResultStatus;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in cloud back end: the cloud-drive's share links, one per file: light links (v1: check code, receivers, download)
 * and file links (v3: range, permission and period). A link is reached by its sid or by its
 * file's id; receiving it shares the file with the receiver (an event and a message).
 */
public class LinkRoutes {
    /** Who may reach a link: any signed-in user, or only the members of the file's group. */
    static final List<String> RANGES = Arrays.asList("anyone", "group");
    static final List<String> PERMISSIONS = Arrays.asList("read", "write");

    private final CloudServer server;
    private final Drive drive;

    private static class Link {
        String sid = Accounts.randomHex(6);
        final Drive.File file;
        final Accounts.User creator;
        final long ctime = Drive.now();
        /** null when the link has none. */
        String chkcode;
        long clicked;
        /** The users who received the link. */
        final Set<Accounts.User> members = new LinkedHashSet<Accounts.User>();
        String ranges = "anyone";
        String permission = "read";
        /** In days; 0 for a link that does not expire. */
        long period;
        long expireTime;

        Link(Drive.File file, Accounts.User creator) {
            this.file = file;
            this.creator = creator;
        }
    }

    /** By sid. */
    private final Map<String, Link> links = new LinkedHashMap<String, Link>();
    /** The files that one-time download URLs give, by their token. */
    private final Map<String, Drive.File> downloads = new HashMap<String, Drive.File>();
    /** How many links a user may have. */
    public long limit = 100;

    LinkRoutes(final CloudServer server) {
        this.server = server;
        this.drive = server.drive;

        server.route("GET", "/api/links", call -> {
            Accounts.User user = call.session().user;
            String filter = call.param("filter");
            List<JSONObject> list = new ArrayList<JSONObject>();
            for (Link link : links.values()) {
                if (link.creator == user && drive.live(link.file)
                        && (filter == null || filter.isEmpty() || filter.equals(link.file.type))) {
                    list.add(v1Json(link, user));
                }
            }
            final String orderby = call.param("orderby");
            if (orderby != null) {
                Comparator<JSONObject> order = new Comparator<JSONObject>() {
                    @Override
                    public int compare(JSONObject a, JSONObject b) {
                        Object x = a.opt(orderby);
                        Object y = b.opt(orderby);
                        return x instanceof Number && y instanceof Number
                                ? Long.compare(((Number) x).longValue(), ((Number) y).longValue())
                                : String.valueOf(x).compareTo(String.valueOf(y));
                    }
                };
                Collections.sort(list, "desc".equals(call.param("order")) ? Collections.reverseOrder(order) : order);
            }
            return new JSONObject().put("lightlinks", new JSONArray(Drive.slice(list, call)));
        });
        server.route("POST", "/api/links/([^/]+)", call -> {
            Accounts.User user = call.session().user;
            Drive.File file = drive.file(call.path(1), user);
            if (forFile(file) != null) {
                throw Refusal.forbidden(ResultStatus.LIGHT_LINK_EXIST);
            }
            // An empty check code asks for none; without one the link gets a new code.
            JSONObject body = call.json();
            Link link = create(user, file, body.has("chkcode") ? body.optString("chkcode") : Accounts.randomHex(2));
            return new JSONObject().put("lightlink", v1Json(link, user));
        });
        server.route("GET", "/api/links/([^/]+)", call -> {
            Accounts.User user = call.session().user;
            Link link = link(call.path(1), user);
            if (call.param("chkcode") != null) {
                checkCode(link, call.param("chkcode"));
            }
            return new JSONObject().put("lightlink", v1Json(link, user));
        });
        server.route("DELETE", "/api/links/([^/]+)", call -> {
            links.remove(own(call).sid);
            return new JSONObject();
        });
        server.route("POST", "/api/links/([^/]+)/members", call -> {
            Accounts.User user = call.session().user;
            Link link = link(call.path(1), user);
            checkCode(link, call.json().optString("chkcode", ""));
            link.clicked++;
            if (link.creator != user && link.members.add(user)) {
                drive.events.share(link.creator, link.file, user);
            }
            return new JSONObject().put("lightlink", v1Json(link, user));
        });
        // With a check code in the body the link gets a new code; without one it has none.
        server.route("PUT", "/api/links/([^/]+)/chkcode", call -> {
            Link link = own(call);
            link.chkcode = call.json().has("chkcode") ? Accounts.randomHex(2) : null;
            return new JSONObject().put("chkcode", link.chkcode == null ? "" : link.chkcode);
        });
        server.route("GET", "/api/links/([^/]+)/download", call -> {
            Accounts.User user = call.session().user;
            Link link = link(call.path(1), user);
            if (link.creator != user && !link.members.contains(user)
                    && !drive.group(link.file.groupid).members.containsKey(user.id)) {
                throw Refusal.forbidden(ResultStatus.NOT_LIGHTLINK_MEMBER);
            }
            String token = Accounts.randomHex(8);
            downloads.put(token, link.file);
            return new JSONObject().put("url", server.url() + "/lightlinks/downloads/" + token)
                    .put("sha1", link.file.sha1);
        });
        server.route("GET", "/lightlinks/downloads/(\\w+)", call -> {
            Drive.File file = downloads.remove(call.path(1));
            if (file == null) {
                throw Refusal.notFound(ResultStatus.FILE_NOT_EXISTS);
            }
            return new Reply(200, "application/octet-stream", file.content);
        });

        server.route("GET", "/api/v3/links/create_info", call -> {
            Accounts.User user = call.session().user;
            return new JSONObject().put("created_count", count(user)).put("count_limit", limit);
        });
        server.route("POST", "/api/v3/links", call -> {
            Accounts.User user = call.session().user;
            Drive.File file = drive.file(call.need("fileid"), user);
            Link link = forFile(file);
            if (link == null) {
                link = create(user, file, null);
            } else if ("true".equals(call.json().optString("reset"))) {
                own(link, user);
                links.remove(link.sid);
                link.sid = Accounts.randomHex(6);
                links.put(link.sid, link);
            }
            return v3Json(link, user);
        });
        server.route("GET", "/api/v3/links/([^/]+)", call -> {
            Accounts.User user = call.session().user;
            return v3Json(link(call.path(1), user), user);
        });
        server.route("PUT", "/api/v3/links/([^/]+)", call -> {
            Link link = own(call);
            JSONObject body = call.json();
            String range = body.optString("range", link.ranges);
            String permission = body.optString("permission", link.permission);
            long period = body.optLong("period", link.period);
            if (!RANGES.contains(range) || !PERMISSIONS.contains(permission) || period < 0) {
                throw Refusal.invalid(ResultStatus.INVALID_ARGUMENT);
            }
            link.ranges = range;
            link.permission = permission;
            if (body.has("period")) {
                link.period = period;
                link.expireTime = period == 0 ? 0 : Drive.now() + period * 86400;
            }
            return v3Json(link, link.creator);
        });
    }

    private int count(Accounts.User user) {
        int n = 0;
        for (Link link : links.values()) {
            n += link.creator == user ? 1 : 0;
        }
        return n;
    }

    private Link create(Accounts.User user, Drive.File file, String chkcode) throws Refusal {
        if (count(user) >= limit) {
            throw Refusal.forbidden(ResultStatus.OUTLINK_COUNT_LIMIT);
        }
        Link link = new Link(file, user);
        link.chkcode = chkcode == null || chkcode.isEmpty() ? null : chkcode;
        links.put(link.sid, link);
        return link;
    }

    private Link forFile(Drive.File file) {
        for (Link link : links.values()) {
            if (link.file == file) {
                return link;
            }
        }
        return null;
    }

    /**
     * The link of this sid or file id, whose file is still there; a link whose range is the group
     * is only for the members of the file's group.
     */
    private Link link(String id, Accounts.User user) throws Refusal {
        Link link = links.get(id);
        Drive.File file = drive.files.get(id);
        if (link == null && file != null) {
            link = forFile(file);
        }
        if (link == null || !drive.live(link.file)) {
            throw Refusal.notFound(ResultStatus.LIGHT_LINK_NOT_EXIST);
        }
        if ("group".equals(link.ranges) && !drive.group(link.file.groupid).members.containsKey(user.id)) {
            throw Refusal.forbidden(ResultStatus.PERMISSION_DENIED);
        }
        return link;
    }

    /** The link of path group 1, which the caller must have made. */
    private Link own(Call call) throws Refusal {
        Accounts.User user = call.session().user;
        return own(link(call.path(1), user), user);
    }

    private static Link own(Link link, Accounts.User user) throws Refusal {
        if (link.creator != user) {
            throw Refusal.forbidden(ResultStatus.PERMISSION_DENIED);
        }
        return link;
    }

    private static void checkCode(Link link, String chkcode) throws Refusal {
        if (link.chkcode != null && !link.chkcode.equals(chkcode)) {
            throw Refusal.forbidden(ResultStatus.LIGHTLINK_CHKCODE_WRONG);
        }
    }

    /** The link's fields as LightlinkInfo reads them; only its creator sees the check code. */
    private JSONObject v1Json(Link link, Accounts.User user) throws JSONException {
        Drive.File file = link.file;
        return new JSONObject().put("sid", link.sid).put("fileid", file.id).put("groupid", file.groupid)
                .put("parent", file.parentid).put("fname", file.name).put("type", file.type)
                .put("fsize", file.content.length).put("mtime", file.mtime).put("ctime", link.ctime)
                .put("userid", link.creator.id).put("nickname", link.creator.nickname)
                .put("url", server.url() + "/l/" + link.sid).put("clicked", link.clicked)
                .put("chkcode", chkcode(link, user))
                .put("user_count", link.members.size());
    }

    /** The file and its link as FileLinkInfo reads them; only its creator sees the check code. */
    private static JSONObject v3Json(Link link, Accounts.User user) throws JSONException {
        Drive.File file = link.file;
        return new JSONObject().put("id", Long.parseLong(file.id)).put("fname", file.name).put("ftype", file.type)
                .put("fsize", file.content.length).put("fsha", file.sha1).put("fver", file.version)
                .put("groupid", Long.parseLong(file.groupid)).put("parentid", Long.parseLong(file.parentid))
                .put("ctime", file.ctime).put("mtime", file.mtime).put("deleted", false)
                .put("creator", user(file.creator)).put("user_permission", link.permission)
                .put("link", new JSONObject().put("sid", link.sid).put("fileid", Long.parseLong(file.id))
                        .put("userid", Long.parseLong(link.creator.id)).put("chkcode", chkcode(link, user))
                        .put("clicked", link.clicked).put("groupid", Long.parseLong(file.groupid))
                        .put("status", "open").put("ranges", link.ranges)
                        .put("permission", link.permission).put("expire_period", link.period)
                        .put("expire_time", link.expireTime).put("creator", user(link.creator)).put("ctime", link.ctime));
    }

    private static String chkcode(Link link, Accounts.User user) {
        return link.creator == user && link.chkcode != null ? link.chkcode : "";
    }

    private static JSONObject user(Accounts.User user) throws JSONException {
        return new JSONObject().put("id", Long.parseLong(user.id)).put("name", user.nickname);
    }
}
