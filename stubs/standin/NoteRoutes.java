package standin;

import cn.norvavio.yunkit.ResultStatus;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in cloud back end: the cloud-drive's notes (files of type "note" whose content is the note's text), the cards of
 * files and notes with their remarks and replies, and the cards of a group.
 */
class NoteRoutes {
    static final String NOTE = "note";

    private final Drive drive;

    private static class Card {
        final String id;
        final Drive.File file;

        Card(String id, Drive.File file) {
            this.id = id;
            this.file = file;
        }
    }

    private static class Remark {
        final String id;
        final Card card;
        /** The remark this one replies to, or null. */
        final String parentid;
        final Accounts.User user;
        final String content;
        final long ctime = Drive.now();
        String istop = "0";

        Remark(String id, Card card, String parentid, Accounts.User user, String content) {
            this.id = id;
            this.card = card;
            this.parentid = parentid;
            this.user = user;
            this.content = content;
        }
    }

    /** By file id. */
    private final Map<String, Card> cards = new LinkedHashMap<String, Card>();
    /** Oldest first. */
    private final List<Remark> remarks = new ArrayList<Remark>();

    NoteRoutes(CloudServer server) {
        this.drive = server.drive;

        server.route("POST", "/api/notes", call -> {
            Drive.File note = drive.add(call.session().user, NOTE, call.need("groupid"), Drive.ROOT, call.need("title"));
            note.setContent(call.need("content").getBytes(StandardCharsets.UTF_8));
            return new JSONObject().put("note", noteJson(note));
        });
        server.route("PUT", "/api/notes/(\\d+)", call -> {
            Drive.File note = note(call);
            String title = call.need("title");
            drive.checkName(note.groupid, note.parentid, title, note);
            note.name = title;
            note.setContent(call.need("content").getBytes(StandardCharsets.UTF_8));
            note.version++;
            drive.events.add("file_update", call.session().user, note.groupid, note, null);
            return new JSONObject().put("note", noteJson(note));
        });
        server.route("DELETE", "/api/notes/(\\d+)", call -> {
            Drive.File note = note(call);
            note.deleted = true;
            drive.events.add("file_delete", call.session().user, note.groupid, note, null);
            return new JSONObject();
        });

        server.route("GET", "/api/cards/(\\d+)", call -> {
            Accounts.User user = call.session().user;
            return new JSONObject().put("card", cardJson(card(call.path(1), user, call.param("filter")), user, true));
        });
        server.route("GET", "/api/(cards|files)/(\\d+)/remarks", call -> {
            Card card = card(call.path(2), call.session().user, call.param("filter"));
            List<Remark> list = new ArrayList<Remark>();
            for (Remark remark : remarks) {
                if (remark.card == card && remark.parentid == null) {
                    list.add(remark);
                }
            }
            // Remarks set on top first, then the newest first.
            Collections.reverse(list);
            Collections.sort(list, new Comparator<Remark>() {
                @Override
                public int compare(Remark a, Remark b) {
                    return b.istop.compareTo(a.istop);
                }
            });
            return remarksJson(list, call.param("id"), call.param("count"));
        });
        server.route("GET", "/api/groups/(\\d+)/cards", call -> {
            Accounts.User user = call.session().user;
            Drive.Group group = drive.group(call.path(1));
            drive.member(group, user);
            String filter = call.param("filter");
            long before = call.param("mtime") == null ? 0 : Long.parseLong(call.param("mtime"));
            List<JSONObject> list = new ArrayList<JSONObject>();
            for (Drive.File file : new ArrayList<Drive.File>(drive.files.values())) {
                if (file.groupid.equals(group.id) && !file.isFolder() && drive.live(file)
                        && (filter == null || filter.isEmpty() || filter.equals(ctype(file)))) {
                    JSONObject card = cardJson(cardOf(file), user, "1".equals(call.param("detail")));
                    if (before == 0 || card.getLong("mtime") < before) {
                        list.add(card);
                    }
                }
            }
            // The cards changed last first; mtime asks for the ones changed before it.
            Collections.sort(list, new Comparator<JSONObject>() {
                @Override
                public int compare(JSONObject a, JSONObject b) {
                    return Long.compare(b.optLong("mtime"), a.optLong("mtime"));
                }
            });
            int count = call.param("count") == null ? list.size() : Integer.parseInt(call.param("count"));
            return new JSONObject().put("cards", new JSONArray(list.subList(0, Math.min(count, list.size()))));
        });

        server.route("POST", "/api/remarks", call -> {
            Accounts.User user = call.session().user;
            String cardid = call.need("cardid");
            Card card = null;
            for (Card each : cards.values()) {
                card = each.id.equals(cardid) ? each : card;
            }
            if (card == null) {
                throw Refusal.notFound(ResultStatus.CARD_NOT_EXISTS);
            }
            drive.file(card.file.id, user);
            String parentid = call.json().optString("parentid", null);
            if (parentid != null && remark(parentid).card != card) {
                throw Refusal.notFound(ResultStatus.REMARK_NOT_EXISTS);
            }
            Remark remark = new Remark(drive.nextId(), card, parentid, user, call.need("content"));
            remarks.add(remark);
            drive.events.comment(user, card.file, remark.id, remark.content);
            return new JSONObject().put("remark", remarkJson(remark));
        });
        server.route("DELETE", "/api/remarks/(\\d+)", call -> {
            Accounts.User user = call.session().user;
            Remark remark = remark(call.path(1), user);
            if (remark.user != user) {
                drive.manager(drive.group(remark.card.file.groupid), user);
            }
            remarks.removeAll(thread(remark));
            return new JSONObject();
        });
        server.route("GET", "/api/remarks/(\\d+)/conversation", call -> {
            Remark remark = remark(call.path(1), call.session().user);
            List<Remark> replies = thread(remark);
            replies.remove(remark);
            return remarksJson(replies, null, null);
        });
        server.route("PUT", "/api/remarks/(\\d+)", call -> {
            Accounts.User user = call.session().user;
            Remark remark = remark(call.path(1), user);
            drive.manager(drive.group(remark.card.file.groupid), user);
            String istop = call.need("istop");
            if (!Arrays.asList("0", "1").contains(istop)) {
                throw Refusal.invalid(ResultStatus.INVALID_ARGUMENT);
            }
            remark.istop = istop;
            return new JSONObject();
        });
    }

    private Drive.File note(Call call) throws Refusal {
        Drive.File note = drive.file(call.path(1), call.session().user);
        if (!NOTE.equals(note.type)) {
            throw Refusal.notFound(ResultStatus.NOTE_NOT_EXISTS);
        }
        return note;
    }

    private static String ctype(Drive.File file) {
        return NOTE.equals(file.type) ? NOTE : "file";
    }

    /** The card of a file or note the user can reach; a folder, or another type than asked, has none. */
    private Card card(String fileid, Accounts.User user, String filter) throws Refusal {
        Drive.File file = drive.file(fileid, user);
        if (file.isFolder() || filter != null && !filter.isEmpty() && !filter.equals(ctype(file))) {
            throw Refusal.invalid(ResultStatus.NOT_ALLOW_CARD_TYPE);
        }
        return cardOf(file);
    }

    private Card cardOf(Drive.File file) {
        if (!cards.containsKey(file.id)) {
            cards.put(file.id, new Card(drive.nextId(), file));
        }
        return cards.get(file.id);
    }

    private Remark remark(String id) throws Refusal {
        Remark remark = find(id);
        if (remark == null) {
            throw Refusal.notFound(ResultStatus.REMARK_NOT_EXISTS);
        }
        return remark;
    }

    /** A remark on a file or note the user can reach. */
    private Remark remark(String id, Accounts.User user) throws Refusal {
        Remark remark = remark(id);
        drive.file(remark.card.file.id, user);
        return remark;
    }

    /** The remark and the replies under it, oldest first. */
    private List<Remark> thread(Remark top) {
        List<Remark> list = new ArrayList<Remark>();
        for (Remark remark : remarks) {
            for (Remark r = remark; r != null; r = r.parentid == null ? null : find(r.parentid)) {
                if (r == top) {
                    list.add(remark);
                    break;
                }
            }
        }
        return list;
    }

    private Remark find(String id) {
        for (Remark remark : remarks) {
            if (remark.id.equals(id)) {
                return remark;
            }
        }
        return null;
    }

    /** {"remarks": [...]}: those after the remark of id (when given), at most count. */
    private static JSONObject remarksJson(List<Remark> list, String after, String count) throws JSONException {
        JSONArray array = new JSONArray();
        boolean on = after == null;
        for (Remark remark : list) {
            if (on && (count == null || array.length() < Integer.parseInt(count))) {
                array.put(remarkJson(remark));
            }
            on = on || remark.id.equals(after);
        }
        return new JSONObject().put("remarks", array);
    }

    /** The card's fields as CardInfo reads them; with detail, its file or note and last remark. */
    private JSONObject cardJson(Card card, Accounts.User user, boolean detail) throws JSONException {
        Drive.File file = card.file;
        Remark last = null;
        int count = 0;
        String istop = "0";
        for (Remark remark : remarks) {
            if (remark.card == card) {
                last = remark;
                count++;
                istop = "1".equals(remark.istop) ? "1" : istop;
            }
        }
        Drive.Member member = drive.groups.get(file.groupid).members.get(user.id);
        JSONArray actions = new JSONArray().put("remark");
        if (!Drive.MEMBER.equals(member.role)) {
            actions.put("top");
        }
        boolean note = NOTE.equals(file.type);
        JSONObject json = new JSONObject().put("id", card.id).put("target_id", file.id).put("ctype", ctype(file))
                .put("title", file.name).put("detail", note ? new String(file.content, StandardCharsets.UTF_8) : "")
                .put("display", "1").put("istop", istop).put("icon", "").put("group_disabled", "0")
                .put("groupid", file.groupid).put("actions", actions).put("remarkcount", count)
                .put("mtime", last == null ? file.mtime : Math.max(file.mtime, last.ctime))
                .put("creator", userJson(file.creator)).put("editor", userJson(last == null ? file.creator : last.user));
        if (detail) {
            json.put(note ? "note" : "file", note ? noteJson(file) : Drive.fileJson(file).put("creator", userJson(file.creator)));
            json.put("last_remark", last == null ? null : remarkJson(last));
        }
        return json;
    }

    private static JSONObject noteJson(Drive.File note) throws JSONException {
        return new JSONObject().put("fileid", note.id).put("groupid", note.groupid).put("title", note.name)
                .put("content", new String(note.content, StandardCharsets.UTF_8)).put("mtime", note.mtime);
    }

    private static JSONObject remarkJson(Remark remark) throws JSONException {
        return new JSONObject().put("id", remark.id).put("cardid", remark.card.id).put("parentid", remark.parentid)
                .put("content", remark.content).put("userid", remark.user.id).put("istop", remark.istop)
                .put("ctime", remark.ctime);
    }

    /** A user as cards give them (QingUserInfo). */
    private static JSONObject userJson(Accounts.User user) throws JSONException {
        return new JSONObject().put("userid", user.id).put("nickname", user.nickname);
    }
}
