package standin;

import cn.norvavio.yunkit.ResultStatus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in cloud back end: the cloud-drive's events and messages: what happened to groups and files (recorded as the
 * group, file, link and remark calls happen), each user's unread counts and their reset, and the
 * messages users send each other by sharing files.
 */
public class EventRoutes {
    private final Drive drive;

    private static class Event {
        final String id;
        final String type;
        final Accounts.User by;
        final String groupid;
        final String groupName;
        final Drive.File file;
        final JSONObject data = new JSONObject();
        final long ctime = Drive.now();
        String commentid;
        /** For a share: the user the file was shared with. */
        Accounts.User with;

        Event(String id, String type, Accounts.User by, Drive.Group group, Drive.File file) {
            this.id = id;
            this.type = type;
            this.by = by;
            this.groupid = group.id;
            this.groupName = group.name;
            this.file = file;
        }
    }

    /** Oldest first. */
    private final List<Event> events = new ArrayList<Event>();
    private final List<JSONObject> messages = new ArrayList<JSONObject>();
    /** The last event each user has read, by user id + "/" + group id, or + "/shared". */
    private final Map<String, Long> read = new HashMap<String, Long>();

    EventRoutes(CloudServer server) {
        this.drive = server.drive;
        drive.events = this;

        server.route("GET", "/api/v3/events", call -> {
            Accounts.User user = call.session().user;
            JSONArray list = new JSONArray();
            for (int i = events.size() - 1; i >= 0; i--) {
                if (visible(events.get(i), user)) {
                    list.put(json(events.get(i)));
                }
            }
            return new JSONObject().put("events", list);
        });
        server.route("GET", "/api/v3/files/(\\d+)/events", call -> {
            Accounts.User user = call.session().user;
            Drive.File file = drive.files.get(call.path(1));
            if (file == null) {
                throw Refusal.notFound(ResultStatus.FILE_NOT_EXISTS);
            }
            String groupid = call.param("groupid");
            drive.member(drive.group(groupid == null ? file.groupid : groupid), user);
            List<JSONObject> list = new ArrayList<JSONObject>();
            for (int i = events.size() - 1; i >= 0; i--) {
                Event event = events.get(i);
                if (event.file == file && (groupid == null || groupid.equals(event.groupid))) {
                    list.add(json(event));
                }
            }
            return new JSONObject().put("events", new JSONArray(Drive.slice(list, call)));
        });
        server.route("GET", "/api/v3/events/status_info", call -> status(call.session().user));
        server.route("PUT", "/api/v3/events/status_info", call -> {
            Accounts.User user = call.session().user;
            JSONObject reset = call.json().optJSONObject("reset");
            if (reset == null) {
                throw Refusal.invalid(ResultStatus.LACK_OF_ARGUMENT);
            }
            JSONArray groupids = reset.optJSONArray("groupids");
            for (int i = 0; groupids != null && i < groupids.length(); i++) {
                Drive.Group group = drive.group(groupids.get(i).toString());
                drive.member(group, user);
                read.put(user.id + "/" + group.id, lastId(group.id, null));
            }
            if (reset.optLong("shared") != 0) {
                read.put(user.id + "/shared", lastId(null, user));
            }
            return status(user);
        });

        server.route("GET", "/api/messages/(received|sent)", call -> {
            Accounts.User user = call.session().user;
            String side = "received".equals(call.path(1)) ? "to_userid" : "from_userid";
            String filter = call.param("filter");
            String before = call.param("id");
            int count = call.param("count") == null ? Integer.MAX_VALUE : Integer.parseInt(call.param("count"));
            JSONArray list = new JSONArray();
            for (int i = messages.size() - 1; i >= 0 && list.length() < count; i--) {
                JSONObject message = messages.get(i);
                if (user.id.equals(message.getString(side))
                        && (filter == null || filter.isEmpty() || filter.equals(message.getString("type")))
                        && (before == null || Long.parseLong(message.getString("id")) < Long.parseLong(before))) {
                    list.put(message);
                }
            }
            return new JSONObject().put("messages", list);
        });
    }

    /**
     * Records a change to a group or a file. about is the old name of a renamed group or file,
     * or the user a member change is about; null for the other types.
     */
    public void add(String type, Accounts.User by, String groupid, Drive.File file, Object about) {
        try {
            Event event = record(type, by, groupid, file);
            if (about instanceof Accounts.User) {
                Accounts.User member = (Accounts.User) about;
                event.data.put("member", user(member));
                Drive.Member now = drive.groups.get(groupid).members.get(member.id);
                if (type.startsWith("group_member_role") && now != null) {
                    event.data.put("role", now.role);
                }
            } else if (about != null && file != null) {
                event.data.put("old_fname", about);
            } else if (about != null) {
                event.data.put("old_name", about).put("name", drive.groups.get(groupid).name);
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Records a remark on a file as a comment event. */
    void comment(Accounts.User by, Drive.File file, String remarkid, String content) throws JSONException {
        Event event = record("file_comment", by, file.groupid, file);
        event.commentid = remarkid;
        event.data.put("comment", content);
    }

    /**
     * Records that a user shared a file with another (who received its link): a share event in
     * the file's group, which is also the receiver's, and a message from one to the other.
     */
    void share(Accounts.User by, Drive.File file, Accounts.User with) throws JSONException {
        Event event = record("file_share", by, file.groupid, file);
        event.with = with;
        event.data.put("user", user(with));
        messages.add(new JSONObject().put("id", drive.nextId()).put("type", "share").put("from_userid", by.id)
                .put("to_userid", with.id).put("fileid", file.id).put("fname", file.name).put("ctime", Drive.now()));
    }

    private Event record(String type, Accounts.User by, String groupid, Drive.File file) throws JSONException {
        Event event = new Event(drive.nextId(), type, by, drive.groups.get(groupid), file);
        if (file != null) {
            event.data.put("id", Long.parseLong(file.id)).put("fname", file.name).put("ftype", file.type);
        }
        events.add(event);
        return event;
    }

    /** An event of one of the user's groups, or the sharing of a file with the user. */
    private boolean visible(Event event, Accounts.User user) {
        Drive.Group group = drive.groups.get(event.groupid);
        return event.with == user || !group.deleted && group.members.containsKey(user.id);
    }

    /** The last event of the group, or of the files shared with the user; 0 when none. */
    private long lastId(String groupid, Accounts.User with) {
        for (int i = events.size() - 1; i >= 0; i--) {
            Event event = events.get(i);
            if (groupid != null ? groupid.equals(event.groupid) : event.with == with) {
                return Long.parseLong(event.id);
            }
        }
        return 0;
    }

    /**
     * The unread count (the events after the user's last reset that others made) and the latest
     * event, of a group or (groupid null) of the files shared with the user.
     */
    private JSONObject unread(Accounts.User user, String groupid) throws JSONException {
        Long mark = read.get(user.id + "/" + (groupid == null ? "shared" : groupid));
        long unread = 0;
        Event last = null;
        for (Event event : events) {
            if (groupid != null ? groupid.equals(event.groupid) : event.with == user) {
                last = event;
                unread += event.by != user && Long.parseLong(event.id) > (mark == null ? 0 : mark) ? 1 : 0;
            }
        }
        return new JSONObject().put("unread", unread).put("last_event", last == null ? null : json(last));
    }

    private JSONObject status(Accounts.User user) throws JSONException {
        JSONArray groups = new JSONArray();
        for (Drive.Group group : drive.groupsOf(user)) {
            groups.put(unread(user, group.id).put("id", Long.parseLong(group.id)));
        }
        JSONObject status = new JSONObject().put("groups", groups).put("shared", unread(user, null));
        for (int i = events.size() - 1; i >= 0; i--) {
            if (visible(events.get(i), user)) {
                return status.put("last_eventid", Long.parseLong(events.get(i).id))
                        .put("last_event_operatorid", Long.parseLong(events.get(i).by.id));
            }
        }
        return status;
    }

    private static JSONObject user(Accounts.User user) throws JSONException {
        return new JSONObject().put("id", Long.parseLong(user.id)).put("name", user.nickname);
    }

    /** The event's fields as EventsInfo reads them. */
    private static JSONObject json(Event event) throws JSONException {
        return new JSONObject().put("id", Long.parseLong(event.id)).put("groupid", Long.parseLong(event.groupid))
                .put("group_name", event.groupName).put("fileid", event.file == null ? 0 : Long.parseLong(event.file.id))
                .put("commentid", event.commentid == null ? 0 : Long.parseLong(event.commentid))
                .put("type", event.type).put("operator", user(event.by)).put("data", event.data)
                .put("ctime", event.ctime).put("mtime", event.ctime);
    }
}
