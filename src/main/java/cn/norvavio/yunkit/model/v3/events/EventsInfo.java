/*
 * Models one event record from the events API. The JSON constructor reads each scalar field with
 * opt getters, so a missing key becomes 0 or an empty string instead of an error. It then hands
 * the raw data object to transferType, which picks a resource class from the type string.
 * fromJsonObject is the null-guarding entry point for parsing, while the field constructor builds
 * an instance directly from values. Callers get data as a plain Object and must cast it according
 * to type.
 */
package cn.norvavio.yunkit.model.v3.events;

import cn.norvavio.yunkit.model.YunData;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 事件详情
 *
 */
public class EventsInfo extends YunData {

    /**
     * file
     */
    public static final String TYPE_FILE_CREATE = "file_create";
    public static final String TYPE_FILE_UPDATE = "file_update";
    public static final String TYPE_FILE_DELETE = "file_delete";
    public static final String TYPE_FILE_RECOVER = "file_recover";
    public static final String TYPE_FILE_SHIFT_IN = "file_shift_in";
    public static final String TYPE_FILE_SHIFT_OUT = "file_shift_out";
    public static final String TYPE_FILE_SHIFT_DELETE = "file_shift_delete";
    public static final String TYPE_FILE_RENAME = "file_rename";
    public static final String TYPE_FILE_COMMENT = "file_comment";
    public static final String TYPE_FILE_SHARE = "file_share";
    /**
     * group
     */
    public static final String TYPE_GROUP_MEMBER_ROLE_UPGRADE = "group_member_role_upgrade";
    public static final String TYPE_GROUP_MEMBER_ROLE_DEGRADE = "group_member_role_degrade";
    public static final String TYPE_GROUP_MEMBER_QUIT = "group_member_quit";
    public static final String TYPE_GROUP_MEMBER_ADD = "group_member_add";
    public static final String TYPE_GROUP_MEMBER_DELETE = "group_member_delete";
    public static final String TYPE_GROUP_RENAME = "group_rename";
    public static final String TYPE_GROUP_CREATE = "group_create";
    public static final String TYPE_GROUP_MEMBER_JOIN_BY_LINK = "group_member_join_by_link";

    @Expose
    @SerializedName("id")
    public final long id;
    @Expose
    @SerializedName("groupid")
    public final long groupid;
    @Expose
    @SerializedName("group_name")
    public final String group_name;
    @Expose
    @SerializedName("fileid")
    public final long fileid;
    @Expose
    @SerializedName("commentid")
    public final long commentid;
    @Expose
    @SerializedName("type")
    public final String type;
    @Expose
    @SerializedName("operator")
    public final OperatorInfo operator;
    @Expose
    @SerializedName("data_version")
    public final long data_version;

    /**
     * Holds the result of transferType: a file or group event resource, or null. It is null when
     * the JSON has no data object or when the type has no branch there, so check type before
     * casting.
     */
    @Expose
    @SerializedName("data")
    public final Object data;
    @Expose
    @SerializedName("ctime")
    public final long ctime;
    @Expose
    @SerializedName("mtime")
    public final long mtime;

    private static final long serialVersionUID = -1221795036697018870L;

    public EventsInfo(JSONObject json) throws JSONException {
        super(json);
        id = json.optLong("id");
        groupid = json.optLong("groupid");
        group_name = json.optString("group_name");
        fileid = json.optLong("fileid");
        commentid = json.optLong("commentid");
        type = json.optString("type");
        // optJSONObject yields null when the key is missing or is not an object, and that null is
        // passed straight to OperatorInfo.fromJsonObject.
        operator = OperatorInfo.fromJsonObject(json.optJSONObject("operator"));
        data_version = json.optLong("data_version");
        // type must be assigned before this call, because the resource class for data is chosen
        // from it. For example, type file_rename with a data object yields a
        // FileEventRenameResource.
        data = transferType(type, json.optJSONObject("data"));
        ctime = json.optLong("ctime");
        mtime = json.optLong("mtime");
    }

    public EventsInfo(long id, long groupid, String group_name, long fileid,
                      long commentid, String type, OperatorInfo operator,
                      long data_version, Object data, long ctime, long mtime) {
        // Passes the base class's EMPTY_JSON because this path builds the instance from values and
        // has no source JSON.
        super(EMPTY_JSON);
        this.id = id;
        this.groupid = groupid;
        this.group_name = group_name;
        this.fileid = fileid;
        this.commentid = commentid;
        this.type = type;
        this.operator = operator;
        this.data_version = data_version;
        this.data = data;
        this.ctime = ctime;
        this.mtime = mtime;
    }

    /**
     * Returns null for null input, so callers can pass optJSONObject results straight in, as
     * GroupsStatusInfo does. A JSONException from parsing nested resources propagates to the
     * caller.
     */
    public static EventsInfo fromJsonObject(JSONObject json)
            throws JSONException {
        if (json == null) {
            return null;
        }
        return new EventsInfo(json);
    }

    /**
     * Maps each event type to its resource parser. Seven file types share FileEventBaseResource,
     * and the role upgrade and degrade share GroupEventRoleResource.
     */
    private static Object transferType(String type, JSONObject json) throws JSONException {
        if (json == null || type == null) {
            return null;
        }
        if (TYPE_FILE_CREATE.equals(type) ||
                TYPE_FILE_UPDATE.equals(type) ||
                TYPE_FILE_DELETE.equals(type) ||
                TYPE_FILE_RECOVER.equals(type) ||
                TYPE_FILE_SHIFT_IN.equals(type) ||
                TYPE_FILE_SHIFT_OUT.equals(type) ||
                TYPE_FILE_SHIFT_DELETE.equals(type)) {
            return FileEventBaseResource.fromJsonObject(json);
        } else if (TYPE_FILE_RENAME.equals(type)) {
            return FileEventRenameResource.fromJsonObject(json);
        } else if (TYPE_FILE_COMMENT.equals(type)) {
            return FileEventCommentResource.fromJsonObject(json);
        } else if (TYPE_FILE_SHARE.equals(type)) {
            return FileEventShareUserResource.fromJsonObject(json);
        } else if (TYPE_GROUP_MEMBER_ROLE_UPGRADE.equals(type) ||
                TYPE_GROUP_MEMBER_ROLE_DEGRADE.equals(type)) {
            return GroupEventRoleResource.fromJsonObject(json);
        } else if (TYPE_GROUP_MEMBER_ADD.equals(type) ||
                TYPE_GROUP_MEMBER_DELETE.equals(type)) {
            return GroupEventBaseResource.fromJsonObject(json);
        } else if (TYPE_GROUP_RENAME.equals(type)) {
            return GroupEventRenameResource.fromJsonObject(json);
        }
        // Reached for types with no branch above, such as group_member_quit, group_create and
        // group_member_join_by_link, so events of those types carry null data.
        return null;

    }
}
