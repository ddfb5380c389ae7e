package standin;

import cn.norvavio.yunkit.ResultStatus;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in cloud back end: the cloud-drive's file calls: folders and files, their lists, paths and moves (also out of
 * the caller's temporary group), the recycle bin, and the searches (v1 name search, v3 search with its full-text
 * switch, on file names; it keeps to a folder and to files changed since a time when the caller names them).
 */
class FileRoutes {
    private final Drive drive;

    FileRoutes(final CloudServer server) {
        this.drive = server.drive;

        server.route("POST", "/api/groups/(\\d+)/folders", call -> fileReply(drive.add(call.session().user,
                Drive.FOLDER, call.path(1), call.json().optString("parentid", Drive.ROOT), call.need("name"))));
        server.route("POST", "/api/files/new_empty", call -> fileReply(drive.add(call.session().user,
                Drive.FILE, call.need("groupid"), call.json().optString("parentid", Drive.ROOT), call.need("name"))));
        server.route("GET", "/api/folders/(\\d+)/metadata", call -> fileReply(folder(call)));
        server.route("GET", "/api/folders/(\\d+)", call -> {
            Drive.File folder = folder(call);
            return page(drive.children(folder.groupid, folder.id), call);
        });
        server.route("PUT", "/api/folders/(\\d+)/rename", call -> {
            rename(folder(call), call.need("name"), call.session().user);
            return new JSONObject();
        });
        server.route("GET", "/api/files/(\\d+)/metadata", call ->
                fileReply(drive.file(call.path(1), call.session().user)));
        server.route("PUT", "/api/files/(\\d+)/rename", call -> {
            rename(drive.file(call.path(1), call.session().user), call.need("name"), call.session().user);
            return new JSONObject();
        });
        server.route("GET", "/api/files/(\\d+)/path", call -> {
            List<JSONObject> path = new ArrayList<JSONObject>();
            for (Drive.File f = drive.file(call.path(1), call.session().user); f != null; f = drive.files.get(f.parentid)) {
                path.add(0, new JSONObject().put("fname", f.name).put("fileid", f.id));
            }
            return new JSONObject().put("path", new JSONArray(path));
        });
        server.route("GET", "/api/files/preview", call -> {
            Drive.File file = drive.file(call.param("fileid"), call.session().user);
            String sid = call.param("sid");
            return new JSONObject().put("previewurl",
                    server.url() + "/preview/" + file.id + (sid == null ? "" : "?sid=" + sid));
        });
        server.route("GET", "/api/groups/(\\d+)/files", call -> page(drive.children(group(call).id, Drive.ROOT), call));
        server.route("GET", "/api/files/(\\d+)", call -> page(drive.children(group(call).id, Drive.ROOT), call));
        server.route("GET", "/api/groups/private/files", call -> {
            Drive.Group own = drive.own(call.session().user, Drive.PRIVATE_TYPE, "private");
            return page(drive.children(own.id, Drive.ROOT), call);
        });
        server.route("GET", "/api/groups/private/files/file_existence", call -> {
            Drive.Group own = drive.own(call.session().user, Drive.PRIVATE_TYPE, "private");
            String parentid = call.param("parentid") == null ? Drive.ROOT : call.param("parentid");
            for (Drive.File file : drive.children(own.id, parentid)) {
                if (file.name.equals(call.param("name"))) {
                    return new JSONObject();
                }
            }
            throw Refusal.notFound(ResultStatus.FILE_NOT_EXISTS);
        });
        server.route("POST", "/api/groups/(\\d+)/files_delete_v2", call -> {
            Drive.Group group = group(call);
            JSONArray fails = new JSONArray();
            for (String id : call.need("fileids").split(",")) {
                Drive.File file = drive.files.get(id);
                if (file == null || !drive.live(file) || !file.groupid.equals(group.id)) {
                    fails.put(fail(id, file, ResultStatus.FILE_NOT_EXISTS));
                } else {
                    file.deleted = true;
                    drive.events.add("file_delete", call.session().user, group.id, file, null);
                }
            }
            return new JSONObject().put("faillist", fails);
        });
        server.route("PUT", "/api/(?:groups/(\\d+)/files/(move|copy_v2)/(group|folder)|tmpgroups/roamingfiles/move)", call -> {
            Accounts.User user = call.session().user;
            Drive.Group group = call.path(1) == null ? drive.own(user, Drive.TEMPORARY_TYPE, "temporary") : group(call);
            String targetid = call.need("targetid");
            Drive.File target = null;
            String togroup = targetid;
            if ("folder".equals(call.path(3))) {
                target = folder(targetid, user);
                togroup = target.groupid;
            } else {
                drive.member(drive.group(targetid), user);
            }
            String parentid = target == null ? Drive.ROOT : target.id;
            boolean move = !"copy_v2".equals(call.path(2));
            JSONArray fails = new JSONArray();
            for (String id : call.need("fileids").split(",")) {
                Drive.File file = drive.files.get(id);
                if (file == null || !drive.live(file) || !file.groupid.equals(group.id)) {
                    fails.put(fail(id, file, ResultStatus.FILE_NOT_EXISTS));
                } else if (target != null && drive.within(target, file)) {
                    fails.put(fail(id, file, ResultStatus.INVALID_ARGUMENT));
                } else if (conflict(togroup, parentid, file.name, move ? file : null)) {
                    fails.put(fail(id, file, ResultStatus.FILE_NAME_CONFLICT));
                } else if (move) {
                    drive.events.add("file_shift_out", user, group.id, file, null);
                    for (Drive.File moved : drive.tree(file)) {
                        moved.groupid = togroup;
                    }
                    file.parentid = parentid;
                    drive.events.add("file_shift_in", user, togroup, file, null);
                } else {
                    copy(file, togroup, parentid, user);
                }
            }
            return new JSONObject().put("faillist", fails);
        });
        server.route("DELETE", "/api/v3/groups/(\\d+)/files/(\\d+)", call -> {
            Drive.File file = inGroup(call);
            file.deleted = true;
            drive.events.add("file_delete", call.session().user, file.groupid, file, null);
            return new JSONObject();
        });
        server.route("PUT", "/api/v3/groups/(\\d+)/files/(\\d+)", call -> {
            rename(inGroup(call), call.need("fname"), call.session().user);
            return new JSONObject();
        });

        server.route("GET", "/api/v3/recycles", call -> {
            Accounts.User user = call.session().user;
            List<Drive.File> deleted = new ArrayList<Drive.File>();
            for (Drive.File file : drive.files.values()) {
                if (file.deleted && inRecycle(file, user)) {
                    deleted.add(file);
                }
            }
            JSONArray list = new JSONArray();
            for (Drive.File file : Drive.slice(deleted, call)) {
                list.put(new JSONObject().put("fileid", file.id).put("groupid", file.groupid)
                        .put("parentid", file.parentid).put("fname", file.name).put("ftype", file.type)
                        .put("fsize", file.content.length).put("fsha", file.sha1).put("fver", file.version)
                        .put("ctime", file.ctime).put("mtime", file.mtime));
            }
            return drive.bareRecycleList ? list : new JSONObject().put("recycles", list);
        });
        server.route("POST", "/api/v3/recycles/batch/(recover|destory)", call -> {
            Accounts.User user = call.session().user;
            JSONArray ids = call.json().optJSONArray("fileids");
            if (ids == null) {
                throw Refusal.invalid(ResultStatus.LACK_OF_ARGUMENT);
            }
            JSONArray fails = new JSONArray();
            for (int i = 0; i < ids.length(); i++) {
                String id = ids.get(i).toString();
                Drive.File file = drive.files.get(id);
                if (file == null || !file.deleted || !inRecycle(file, user)) {
                    fails.put(fail(id, file, ResultStatus.FILE_NOT_EXISTS));
                } else if ("destory".equals(call.path(1))) {
                    drive.events.add("file_shift_delete", user, file.groupid, file, null);
                    drive.files.values().removeAll(drive.tree(file));
                } else if (conflict(file.groupid, file.parentid, file.name, file)) {
                    fails.put(fail(id, file, ResultStatus.FILE_NAME_CONFLICT));
                } else {
                    file.deleted = false;
                    drive.events.add("file_recover", user, file.groupid, file, null);
                }
            }
            return new JSONObject().put("faillist", fails);
        });
        server.route("GET", "/api/files/(\\d+)/recycle", call -> {
            Drive.File file = drive.files.get(call.path(1));
            if (file == null || !file.deleted || !inRecycle(file, call.session().user)) {
                throw Refusal.notFound(ResultStatus.FILE_NOT_EXISTS);
            }
            return fileReply(file);
        });
        server.route("DELETE", "/api/groups/(\\d+)/recycle", call -> {
            Drive.Group group = group(call);
            List<Drive.File> gone = new ArrayList<Drive.File>();
            for (Drive.File file : drive.files.values()) {
                if (file.deleted && file.groupid.equals(group.id)) {
                    gone.addAll(drive.tree(file));
                }
            }
            drive.files.values().removeAll(gone);
            return new JSONObject();
        });

        server.route("GET", "/api/files/search", call -> {
            Accounts.User user = call.session().user;
            List<Drive.File> found = new ArrayList<Drive.File>();
            for (Drive.Group group : drive.groupsOf(user)) {
                found.addAll(search(group.id, call.param("searchname"), call.param("exts"), true));
            }
            return page(found, call);
        });
        server.route("GET", "/api/groups/(\\d+)/files/search", call ->
                page(search(group(call).id, call.param("searchname"), call.param("exts"), true), call));
        server.route("PUT", "/api/v3/search/files/switch", call -> {
            drive.fullText.add(call.session().user.id);
            return new JSONObject().put("status", "open");
        });
        server.route("GET", "/api/v3/search/files", call -> {
            Accounts.User user = call.session().user;
            boolean open = drive.fullText.contains(user.id);
            List<JSONObject> files = new ArrayList<JSONObject>();
            if (open || "true".equals(call.param("nameonly"))) {
                for (Drive.Group group : drive.groupsOf(user)) {
                    for (Drive.File file : search(group.id, call.param("searchname"), call.param("include_exts"),
                            !"false".equals(call.param("include_folder")))) {
                        if ((file.isFolder() || !"false".equals(call.param("include_file")))
                                && (call.param("folderid") == null || drive.within(file, drive.files.get(call.param("folderid"))))
                                && (call.param("modify_time") == null
                                || file.mtime >= Long.parseLong(call.param("modify_time")))) {
                            files.add(new JSONObject().put("id", Long.parseLong(file.id)).put("fname", file.name)
                                    .put("ftype", file.type).put("fsize", file.content.length)
                                    .put("ctime", file.ctime).put("mtime", file.mtime).put("deleted", false)
                                    .put("path", path(file)).put("groupid", file.groupid)
                                    .put("creator", new JSONObject().put("id", Long.parseLong(file.creator.id))));
                        }
                    }
                }
            }
            return new JSONObject().put("status", open ? "open" : "closed")
                    .put("files", new JSONArray(Drive.slice(files, call)));
        });
    }

    /** The group of path group 1, which the caller must be a member of. */
    private Drive.Group group(Call call) throws Refusal {
        Drive.Group group = drive.group(call.path(1));
        drive.member(group, call.session().user);
        return group;
    }

    private Drive.File folder(Call call) throws Refusal {
        return folder(call.path(1), call.session().user);
    }

    private Drive.File folder(String id, Accounts.User user) throws Refusal {
        Drive.File folder = drive.file(id, user);
        if (!folder.isFolder()) {
            throw Refusal.invalid(ResultStatus.NOT_FOLDER_TYPE);
        }
        return folder;
    }

    /** The file of path group 2, which must be in the group of path group 1. */
    private Drive.File inGroup(Call call) throws Refusal {
        Drive.File file = drive.file(call.path(2), call.session().user);
        if (!file.groupid.equals(group(call).id)) {
            throw Refusal.notFound(ResultStatus.FILE_NOT_EXISTS);
        }
        return file;
    }

    private void rename(Drive.File file, String name, Accounts.User user) throws Refusal {
        drive.checkName(file.groupid, file.parentid, name, file);
        String old = file.name;
        file.name = name;
        file.mtime = Drive.now();
        drive.events.add("file_rename", user, file.groupid, file, old);
    }

    private boolean conflict(String groupid, String parentid, String name, Drive.File self) {
        try {
            drive.checkName(groupid, parentid, name, self);
            return false;
        } catch (Refusal refusal) {
            return true;
        }
    }

    /** A deleted file of one of the user's groups, not under another deleted folder. */
    private boolean inRecycle(Drive.File file, Accounts.User user) {
        Drive.Group group = drive.groups.get(file.groupid);
        Drive.File parent = drive.files.get(file.parentid);
        return group != null && !group.deleted && group.members.containsKey(user.id)
                && (parent == null || drive.live(parent));
    }

    private void copy(Drive.File file, String groupid, String parentid, Accounts.User user) throws Refusal {
        Drive.File copy = drive.add(user, file.type, groupid, parentid, file.name);
        copy.content = file.content;
        copy.sha1 = file.sha1;
        for (Drive.File child : drive.children(file.groupid, file.id)) {
            copy(child, groupid, copy.id, user);
        }
    }

    /** The live files of a group whose name holds the text (any case) and whose extension is listed. */
    private List<Drive.File> search(String groupid, String text, String exts, boolean folders) {
        List<String> wanted = exts == null || exts.isEmpty() ? null : Arrays.asList(exts.toLowerCase().split(","));
        List<Drive.File> found = new ArrayList<Drive.File>();
        for (Drive.File file : drive.files.values()) {
            String name = file.name.toLowerCase();
            String ext = name.contains(".") ? name.substring(name.lastIndexOf('.') + 1) : "";
            if (file.groupid.equals(groupid) && drive.live(file) && name.contains(text == null ? "" : text.toLowerCase())
                    && (file.isFolder() ? folders && wanted == null : wanted == null || wanted.contains(ext))) {
                found.add(file);
            }
        }
        return found;
    }

    private String path(Drive.File file) {
        StringBuilder path = new StringBuilder();
        for (Drive.File f = file; f != null; f = drive.files.get(f.parentid)) {
            path.insert(0, "/" + f.name);
        }
        return path.toString();
    }

    /** A single file's answer: the file under "fileinfo", as FileInfo unwraps it. */
    private static JSONObject fileReply(Drive.File file) throws JSONException {
        return new JSONObject().put("fileinfo", Drive.fileJson(file));
    }

    private static JSONObject fail(String id, Drive.File file, String result) throws JSONException {
        return new JSONObject().put("fileid", id).put("fname", file == null ? "" : file.name)
                .put("result", result).put("msg", result);
    }

    /** {"fileinfos": [...]} after the call's filter (a file type), orderby, order, offset and count. */
    private JSONObject page(List<Drive.File> files, Call call) throws Refusal, JSONException {
        List<Drive.File> list = new ArrayList<Drive.File>();
        String filter = call.param("filter");
        for (Drive.File file : files) {
            if (filter == null || filter.isEmpty() || filter.equals(file.type)) {
                list.add(file);
            }
        }
        final String orderby = call.param("orderby");
        Comparator<Drive.File> order = new Comparator<Drive.File>() {
            @Override
            public int compare(Drive.File a, Drive.File b) {
                if ("fname".equals(orderby)) {
                    return a.name.compareTo(b.name);
                } else if ("fsize".equals(orderby)) {
                    return Integer.compare(a.content.length, b.content.length);
                } else if ("mtime".equals(orderby)) {
                    return Long.compare(a.mtime, b.mtime);
                }
                return 0;
            }
        };
        Collections.sort(list, "desc".equals(call.param("order")) ? Collections.reverseOrder(order) : order);
        JSONArray page = new JSONArray();
        for (Drive.File file : Drive.slice(list, call)) {
            page.put(Drive.fileJson(file));
        }
        return new JSONObject().put("fileinfos", page);
    }
}
