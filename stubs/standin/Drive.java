package standin;

import cn.norvavio.yunkit.ResultStatus;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The stand-in's cloud drive, kept in memory: groups with their members, and the files and
 * folders in them (a deleted one stays, flagged, in the recycle bin). Routes reach it as
 * CloudServer.drive.
 */
public class Drive {
    /** The parent id of the files at the top of a group. */
    public static final String ROOT = "0";
    public static final String FOLDER = "folder";
    public static final String FILE = "file";
    public static final String CREATOR = "creator";
    public static final String ADMIN = "admin";
    public static final String MEMBER = "member";
    /** The groups a user has of their own: the private space and the temporary group. */
    public static final String PRIVATE_TYPE = "special";
    public static final String TEMPORARY_TYPE = "tmp";

    /** A group type a user may create: its monthly price, its limits and its free groups. */
    public static class Type {
        public final long price;
        public final long memberLimit;
        public final long fileLimit;
        public final long free;

        Type(long price, long memberLimit, long fileLimit, long free) {
            this.price = price;
            this.memberLimit = memberLimit;
            this.fileLimit = fileLimit;
            this.free = free;
        }
    }

    public static final Map<String, Type> TYPES = new LinkedHashMap<String, Type>();

    static {
        TYPES.put("normal", new Type(0, 20, 1000, 5));
        TYPES.put("advanced", new Type(10, 100, 10000, 0));
        TYPES.put("super", new Type(30, 500, 100000, 0));
        TYPES.put("team", new Type(50, 1000, 1000000, 0));
    }

    public static class Member {
        public final Accounts.User user;
        public String role;
        public final long ctime = now();
        public long eventAlert;

        Member(Accounts.User user, String role) {
            this.user = user;
            this.role = role;
        }
    }

    public static class Group {
        public final String id;
        public final Accounts.User creator;
        public final long ctime = now();
        public String name;
        public String type;
        public long mtime = ctime;
        public String chkcode = Accounts.randomHex(3);
        public boolean deleted;
        /** By user id, in the order they joined. */
        public final Map<String, Member> members = new LinkedHashMap<String, Member>();

        Group(String id, Accounts.User creator, String name, String type) {
            this.id = id;
            this.creator = creator;
            this.name = name;
            this.type = type;
            members.put(creator.id, new Member(creator, CREATOR));
        }

        public Type type() {
            return TYPES.containsKey(type) ? TYPES.get(type) : TYPES.get("normal");
        }
    }

    public static class File {
        public final String id;
        public final String type;
        public final Accounts.User creator;
        public final long ctime = now();
        public String groupid;
        public String parentid;
        public String name;
        public byte[] content = new byte[0];
        public String sha1 = "";
        public long version = 1;
        public long mtime = ctime;
        /** In the recycle bin. */
        public boolean deleted;

        File(String id, String type, Accounts.User creator, String groupid, String parentid, String name) {
            this.id = id;
            this.type = type;
            this.creator = creator;
            this.groupid = groupid;
            this.parentid = parentid;
            this.name = name;
        }

        public boolean isFolder() {
            return FOLDER.equals(type);
        }

        /** Gives the file this content, its sha1 and a new modification time. */
        public void setContent(byte[] content) {
            this.content = content;
            this.sha1 = StoreRoutes.sha1(content);
            this.mtime = now();
        }
    }

    /** By id, in the order they were made. */
    public final Map<String, Group> groups = new LinkedHashMap<String, Group>();
    public final Map<String, File> files = new LinkedHashMap<String, File>();
    /** What each user (by id) may spend on groups; nobody has paid unless a test says so. */
    public final Map<String, Long> wealth = new LinkedHashMap<String, Long>();
    /** The users (by id) who have turned full-text search on. */
    public final Set<String> fullText = new HashSet<String>();
    /** When set, the recycle list is answered as a bare array instead of {"recycles": [...]}. */
    public boolean bareRecycleList;
    /** Records what happens to groups and files as events; EventRoutes sets itself here. */
    public EventRoutes events;
    private long nextId = 100001;

    static long now() {
        return System.currentTimeMillis() / 1000;
    }

    String nextId() {
        return Long.toString(nextId++);
    }

    public Group addGroup(Accounts.User creator, String name, String type) {
        Group group = new Group(nextId(), creator, name, type);
        groups.put(group.id, group);
        return group;
    }

    /** The user's own group of this type (private space or temporary group), made on first use. */
    public Group own(Accounts.User user, String type, String name) {
        for (Group group : groups.values()) {
            if (group.type.equals(type) && group.creator == user && !group.deleted) {
                return group;
            }
        }
        Group group = addGroup(user, name, type);
        group.chkcode = null;
        return group;
    }

    public Group group(String id) throws Refusal {
        Group group = groups.get(id);
        if (group == null || group.deleted) {
            throw Refusal.notFound(ResultStatus.GROUP_NOT_EXIST);
        }
        return group;
    }

    /** The user's membership of the group; refuses a user who is not in it. */
    public Member member(Group group, Accounts.User user) throws Refusal {
        Member member = group.members.get(user.id);
        if (member == null) {
            throw Refusal.forbidden(ResultStatus.NOT_GROUP_MEMBER);
        }
        return member;
    }

    /** The user's membership, which must be the creator's or an admin's. */
    public Member manager(Group group, Accounts.User user) throws Refusal {
        Member member = member(group, user);
        if (!CREATOR.equals(member.role) && !ADMIN.equals(member.role)) {
            throw Refusal.forbidden(ResultStatus.PERMISSION_DENIED);
        }
        return member;
    }

    public List<Group> groupsOf(Accounts.User user) {
        List<Group> list = new ArrayList<Group>();
        for (Group group : groups.values()) {
            if (!group.deleted && group.members.containsKey(user.id)) {
                list.add(group);
            }
        }
        return list;
    }

    /** A file or folder that is neither in the recycle bin nor under a folder that is. */
    public boolean live(File file) {
        for (File f = file; f != null; f = files.get(f.parentid)) {
            if (f.deleted) {
                return false;
            }
        }
        Group group = groups.get(file.groupid);
        return group != null && !group.deleted;
    }

    /** A live file or folder that the user may reach through one of their groups. */
    public File file(String id, Accounts.User user) throws Refusal {
        File file = files.get(id);
        if (file == null || !live(file)) {
            throw Refusal.notFound(ResultStatus.FILE_NOT_EXISTS);
        }
        member(group(file.groupid), user);
        return file;
    }

    /** The live children of a folder, or of a group's top when parentid is ROOT. */
    public List<File> children(String groupid, String parentid) {
        List<File> list = new ArrayList<File>();
        for (File file : files.values()) {
            if (file.groupid.equals(groupid) && file.parentid.equals(parentid) && !file.deleted) {
                list.add(file);
            }
        }
        return list;
    }

    /** Checks that parentid is ROOT or a live folder of the group. */
    public void checkParent(String groupid, String parentid) throws Refusal {
        if (ROOT.equals(parentid)) {
            return;
        }
        File parent = files.get(parentid);
        if (parent == null || !live(parent) || !parent.groupid.equals(groupid)) {
            throw Refusal.notFound(ResultStatus.PARENT_NOT_EXISTS);
        }
        if (!parent.isFolder()) {
            throw Refusal.invalid(ResultStatus.PARENT_NOT_FOLDER);
        }
    }

    /** Refuses a name that another live file of the same folder already has. */
    public void checkName(String groupid, String parentid, String name, File self) throws Refusal {
        for (File sibling : children(groupid, parentid)) {
            if (sibling != self && sibling.name.equals(name)) {
                throw Refusal.forbidden(ResultStatus.FILE_NAME_CONFLICT);
            }
        }
    }

    /** Makes a file or folder in a folder of a group the user is in. */
    public File add(Accounts.User user, String type, String groupid, String parentid, String name) throws Refusal {
        member(group(groupid), user);
        checkParent(groupid, parentid);
        checkName(groupid, parentid, name, null);
        File file = new File(nextId(), type, user, groupid, parentid, name);
        if (!file.isFolder()) {
            file.setContent(new byte[0]);
        }
        files.put(file.id, file);
        events.add("file_create", user, groupid, file, null);
        return file;
    }

    /** Whether file is folder or lies under it. */
    public boolean within(File file, File folder) {
        for (File f = file; f != null; f = files.get(f.parentid)) {
            if (f == folder) {
                return true;
            }
        }
        return false;
    }

    /** The folder's files, all the way down, and the folder itself. */
    public List<File> tree(File top) {
        List<File> list = new ArrayList<File>();
        for (File file : files.values()) {
            if (within(file, top)) {
                list.add(file);
            }
        }
        return list;
    }

    /** The part of a list that the call's offset and count ask for. */
    static <T> List<T> slice(List<T> list, Call call) {
        int offset = call.param("offset") == null ? 0 : Integer.parseInt(call.param("offset"));
        int count = call.param("count") == null ? list.size() : Integer.parseInt(call.param("count"));
        return list.subList(Math.min(offset, list.size()), Math.min(list.size(), offset + count));
    }

    /** The file's fields as FileInfo reads them. */
    public static JSONObject fileJson(File file) throws JSONException {
        return new JSONObject().put("fileid", file.id).put("groupid", file.groupid)
                .put("parent", file.parentid).put("fname", file.name).put("ftype", file.type)
                .put("fsize", file.content.length).put("fsha", file.sha1).put("fver", file.version)
                .put("ctime", file.ctime).put("mtime", file.mtime).put("userid", file.creator.id)
                .put("user_nickname", file.creator.nickname);
    }
}
