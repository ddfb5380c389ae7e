package standin;

import cn.norvavio.yunkit.ResultStatus;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in cloud back end: the cloud-drive's group calls (v1 and v3): groups, their types and join codes, and members.
 */
class GroupRoutes {
    private final CloudServer server;
    private final Drive drive;

    GroupRoutes(final CloudServer server) {
        this.server = server;
        this.drive = server.drive;

        server.route("GET", "/api/groups", call -> groups(drive.groupsOf(call.session().user)));
        server.route("POST", "/api/groups", call ->
                groupReply(create(call.session().user, call.need("name"), call.need("type"))));
        server.route("GET", "/api/groups/temporary", call ->
                groupReply(drive.own(call.session().user, Drive.TEMPORARY_TYPE, "temporary")));
        server.route("GET", "/api/groups/private", call ->
                groupReply(drive.own(call.session().user, Drive.PRIVATE_TYPE, "private")));
        server.route("GET", "/api/groups/mine", call -> groups(created(call.session().user)));
        server.route("GET", "/api/groups/mine/count", call -> {
            JSONObject count = new JSONObject();
            List<Drive.Group> created = created(call.session().user);
            for (String type : Drive.TYPES.keySet()) {
                count.put(type, count(created, type));
            }
            return new JSONObject().put("count", count.put("total", created.size()));
        });
        server.route("GET", "/api/groups/creationinfos", call -> {
            List<Drive.Group> created = created(call.session().user);
            JSONArray types = new JSONArray();
            for (Map.Entry<String, Drive.Type> entry : Drive.TYPES.entrySet()) {
                Drive.Type type = entry.getValue();
                int made = count(created, entry.getKey());
                types.put(new JSONObject().put("group_type", entry.getKey()).put("created_count", made)
                        .put("free_count", Math.max(0, type.free - made)).put("member_limit", type.memberLimit)
                        .put("file_limit", type.fileLimit).put("price", type.price));
            }
            return new JSONObject().put("creationinfos", types);
        });
        server.route("GET", "/api/groups/(\\d+)", call -> groupReply(memberOf(call).group));
        server.route("DELETE", "/api/groups/(\\d+)", call -> {
            Mine mine = memberOf(call);
            if (!Drive.CREATOR.equals(mine.member.role)) {
                throw Refusal.forbidden(ResultStatus.PERMISSION_DENIED);
            }
            mine.group.deleted = true;
            return new JSONObject();
        });
        server.route("PUT", "/api/groups/(\\d+)/rename", call -> {
            Mine mine = managerOf(call);
            rename(mine.group, call.need("name"), mine.member.user);
            return new JSONObject();
        });
        server.route("PUT", "/api/groups/(\\d+)/upgrade", call -> {
            Mine mine = memberOf(call);
            if (!Drive.CREATOR.equals(mine.member.role)) {
                throw Refusal.forbidden(ResultStatus.PERMISSION_DENIED);
            }
            String type = call.need("grouptype");
            Drive.Type next = affordable(mine.member.user, type);
            mine.group.type = type;
            mine.group.mtime = Drive.now();
            return new JSONObject().put("msg", type).put("cost_per_month", next.price)
                    .put("wealth", wealth(mine.member.user));
        });
        server.route("GET", "/api/groups/(\\d+)/join", call -> {
            call.session();
            return groupReply(drive.group(call.path(1)));
        });
        server.route("POST", "/api/groups/(\\d+)/join", call -> {
            Accounts.User user = call.session().user;
            Drive.Group group = drive.group(call.path(1));
            if (group.chkcode == null || !group.chkcode.equals(call.json().optString("chkcode"))) {
                throw Refusal.forbidden(ResultStatus.CHECODE_ERROR);
            }
            if (group.members.containsKey(user.id)) {
                throw Refusal.forbidden(ResultStatus.GROUP_MEMBER_EXIST);
            }
            if (group.members.size() >= group.type().memberLimit) {
                throw Refusal.forbidden(ResultStatus.GROUP_MEMBER_LIMIT);
            }
            group.members.put(user.id, new Drive.Member(user, Drive.MEMBER));
            drive.events.add("group_member_join_by_link", user, group.id, null, user);
            return new JSONObject();
        });
        server.route("POST", "/api/groups/(\\d+)/quit", call -> {
            Mine mine = memberOf(call);
            if (Drive.CREATOR.equals(mine.member.role)) {
                throw Refusal.forbidden(ResultStatus.CREATOR_QUIT);
            }
            mine.group.members.remove(mine.member.user.id);
            drive.events.add("group_member_quit", mine.member.user, mine.group.id, null, mine.member.user);
            return new JSONObject();
        });
        server.route("GET", "/api/groups/(\\d+)/join_url", call -> {
            Mine mine = memberOf(call);
            return new JSONObject().put("url", joinUrl(mine.group)).put("chkcode", chkcode(mine.group));
        });
        server.route("PUT", "/api/groups/(\\d+)/chkcode", call -> {
            Mine mine = managerOf(call);
            chkcode(mine.group);
            mine.group.chkcode = Accounts.randomHex(3);
            return new JSONObject().put("chkcode", mine.group.chkcode);
        });
        server.route("GET", "/api/groups/(\\d+)/members", call -> {
            Mine mine = memberOf(call);
            if (call.param("userid") != null) {
                other(mine, call.param("userid"));
            }
            String nickname = call.param("nickname");
            JSONArray members = new JSONArray();
            for (Drive.Member member : mine.group.members.values()) {
                if (nickname == null || member.user.nickname.contains(nickname)) {
                    members.put(memberJson(member));
                }
            }
            return new JSONObject().put("members", members);
        });
        server.route("GET", "/api/groups/(\\d+)/members/(\\d+)", call ->
                new JSONObject().put("member", memberJson(other(memberOf(call), call.path(2)))));
        server.route("PUT", "/api/groups/(\\d+)/members/(\\d+)", call -> {
            Drive.Member member = other(managerOf(call), call.path(2));
            String role = call.need("role");
            if (Drive.CREATOR.equals(member.role) || !Arrays.asList(Drive.ADMIN, Drive.MEMBER).contains(role)) {
                throw Refusal.invalid(ResultStatus.INVALID_ROLE);
            }
            member.role = role;
            drive.events.add("group_member_role_" + (Drive.ADMIN.equals(role) ? "upgrade" : "degrade"),
                    call.session().user, call.path(1), null, member.user);
            return new JSONObject();
        });
        server.route("DELETE", "/api/groups/(\\d+)/members/(\\d+)", call -> {
            Mine mine = managerOf(call);
            Drive.Member member = other(mine, call.path(2));
            if (Drive.CREATOR.equals(member.role)) {
                throw Refusal.forbidden(ResultStatus.PERMISSION_DENIED);
            }
            mine.group.members.remove(member.user.id);
            drive.events.add("group_member_delete", mine.member.user, mine.group.id, null, member.user);
            return new JSONObject();
        });

        server.route("GET", "/api/v3/groups", call -> {
            Accounts.User user = call.session().user;
            String ignore = call.param("ignore");
            List<String> ignored = Arrays.asList(ignore == null ? new String[0] : ignore.split(","));
            JSONArray groups = new JSONArray();
            for (Drive.Group group : drive.groupsOf(user)) {
                if (!ignored.contains(group.type)) {
                    groups.put(v3GroupJson(group, group.members.get(user.id)));
                }
            }
            return new JSONObject().put("groups", groups);
        });
        server.route("POST", "/api/v3/groups", call -> {
            Accounts.User user = call.session().user;
            Drive.Group group = create(user, call.need("name"), "normal");
            return v3GroupJson(group, group.members.get(user.id));
        });
        server.route("GET", "/api/v3/groups/(\\d+)", call -> {
            Mine mine = memberOf(call);
            return v3GroupJson(mine.group, mine.member);
        });
        server.route("PUT", "/api/v3/groups/(\\d+)", call -> {
            Mine mine = memberOf(call);
            if (call.param("name") != null) {
                rename(managerOf(call).group, call.param("name"), mine.member.user);
            }
            if (call.param("event_alert") != null) {
                mine.member.eventAlert = Long.parseLong(call.param("event_alert"));
            }
            return v3GroupJson(mine.group, mine.member);
        });
        server.route("GET", "/api/v3/groups/(\\d+)/members", call -> {
            Mine mine = memberOf(call);
            JSONArray members = new JSONArray();
            for (Drive.Member member : Drive.slice(new ArrayList<Drive.Member>(mine.group.members.values()), call)) {
                members.put(v3MemberJson(member));
            }
            return new JSONObject().put("members", members);
        });
        server.route("GET", "/api/v3/groups/(\\d+)/invite_info", call -> {
            Mine mine = memberOf(call);
            return new JSONObject().put("invite_url", joinUrl(mine.group) + "?chkcode=" + chkcode(mine.group));
        });
    }

    /** The caller's group (path group 1) and their membership of it. */
    private static class Mine {
        final Drive.Group group;
        final Drive.Member member;

        Mine(Drive.Group group, Drive.Member member) {
            this.group = group;
            this.member = member;
        }
    }

    private Mine memberOf(Call call) throws Refusal {
        Accounts.User user = call.session().user;
        Drive.Group group = drive.group(call.path(1));
        return new Mine(group, drive.member(group, user));
    }

    private Mine managerOf(Call call) throws Refusal {
        Accounts.User user = call.session().user;
        Drive.Group group = drive.group(call.path(1));
        return new Mine(group, drive.manager(group, user));
    }

    private static Drive.Member other(Mine mine, String userid) throws Refusal {
        Drive.Member member = mine.group.members.get(userid);
        if (member == null) {
            throw Refusal.notFound(ResultStatus.GROUP_MEMBER_NOT_EXIST);
        }
        return member;
    }

    private Drive.Group create(Accounts.User user, String name, String type) throws Refusal {
        Drive.Type kind = affordable(user, type);
        if (kind.price == 0 && count(created(user), type) >= kind.free) {
            throw Refusal.forbidden(ResultStatus.FREEGROUP_LIMIT);
        }
        Drive.Group group = drive.addGroup(user, name, type);
        drive.events.add("group_create", user, group.id, null, null);
        return group;
    }

    /** A group type the user can pay for: billing answers unpaid unless a test gave wealth. */
    private Drive.Type affordable(Accounts.User user, String type) throws Refusal {
        Drive.Type kind = Drive.TYPES.get(type);
        if (kind == null) {
            throw Refusal.invalid(ResultStatus.GROUP_TYPE_ERROR);
        }
        if (kind.price > wealth(user)) {
            throw Refusal.forbidden(ResultStatus.NOT_ENOUGH_WEALTH);
        }
        return kind;
    }

    private long wealth(Accounts.User user) {
        Long wealth = drive.wealth.get(user.id);
        return wealth == null ? 0 : wealth;
    }

    private void rename(Drive.Group group, String name, Accounts.User user) {
        String old = group.name;
        group.name = name;
        group.mtime = Drive.now();
        drive.events.add("group_rename", user, group.id, null, old);
    }

    /** The groups of the creatable types that the user made. */
    private List<Drive.Group> created(Accounts.User user) {
        List<Drive.Group> list = new ArrayList<Drive.Group>();
        for (Drive.Group group : drive.groupsOf(user)) {
            if (group.creator == user && Drive.TYPES.containsKey(group.type)) {
                list.add(group);
            }
        }
        return list;
    }

    private static int count(List<Drive.Group> groups, String type) {
        int n = 0;
        for (Drive.Group group : groups) {
            n += group.type.equals(type) ? 1 : 0;
        }
        return n;
    }

    /** The group's join code; a user's own groups (private, temporary) have none and take nobody. */
    private static String chkcode(Drive.Group group) throws Refusal {
        if (group.chkcode == null) {
            throw Refusal.forbidden(ResultStatus.GROUP_DENY);
        }
        return group.chkcode;
    }

    private String joinUrl(Drive.Group group) {
        return server.url() + "/groups/" + group.id + "/join";
    }

    private JSONObject groups(List<Drive.Group> groups) throws JSONException {
        JSONArray list = new JSONArray();
        for (Drive.Group group : groups) {
            list.put(groupJson(group));
        }
        return new JSONObject().put("groups", list);
    }

    /** A single group's answer: the group under "group", as GroupInfo unwraps it. */
    private JSONObject groupReply(Drive.Group group) throws JSONException {
        return new JSONObject().put("group", groupJson(group));
    }

    private JSONObject groupJson(Drive.Group group) throws JSONException {
        int files = 0;
        for (Drive.File file : drive.files.values()) {
            files += file.groupid.equals(group.id) && drive.live(file) ? 1 : 0;
        }
        return new JSONObject().put("groupid", group.id).put("name", group.name).put("group_type", group.type)
                .put("creator", group.creator.id).put("creator_nickname", group.creator.nickname)
                .put("ctime", group.ctime).put("mtime", group.mtime).put("price", group.type().price)
                .put("member_count", group.members.size()).put("file_count", files);
    }

    private static JSONObject memberJson(Drive.Member member) throws JSONException {
        return new JSONObject().put("userid", member.user.id).put("nickname", member.user.nickname)
                .put("role", member.role).put("regtime", member.ctime).put("utype", "user").put("pic", "");
    }

    private static JSONObject v3GroupJson(Drive.Group group, Drive.Member mine) throws JSONException {
        return new JSONObject().put("id", Long.parseLong(group.id)).put("name", group.name).put("type", group.type)
                .put("ctime", group.ctime).put("mtime", group.mtime)
                .put("creator", new JSONObject().put("id", Long.parseLong(group.creator.id))
                        .put("name", group.creator.nickname))
                .put("member_count", group.members.size()).put("member_count_limit", group.type().memberLimit)
                .put("user_role", mine.role).put("event_alert", mine.eventAlert);
    }

    private static JSONObject v3MemberJson(Drive.Member member) throws JSONException {
        return new JSONObject().put("id", Long.parseLong(member.user.id)).put("name", member.user.nickname)
                .put("account", member.user.account).put("role", member.role).put("status", "active");
    }
}
