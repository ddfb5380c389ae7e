/*
 * Describes one group and the current user's standing in it, including its creator and a sample of
 * recent members parsed through GroupCreator and GroupMember. Instances come either from the value
 * constructor or from a JSON object. fromJsonArray builds a list by parsing each array element in
 * turn, in order.
 */
package cn.norvavio.yunkit.model.v3;

import cn.norvavio.yunkit.model.YunData;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 群组信息
 */
public class GroupInfo extends YunData {
    private static final long serialVersionUID = 1352375937208909084L;

    /**
     * 群组id
     */
    @Expose
    @SerializedName(value = "id")
    public final long id;

    /**
     * 企业id
     */
    @Expose
    @SerializedName(value = "corpid")
    public final long corpid;

    /**
     * 群组名称
     */
    @Expose
    @SerializedName(value = "name")
    public final String name;

    /**
     * 群组类型
     */
    @Expose
    @SerializedName(value = "type")
    public final String type;

    /**
     * 群组默认类型
     */
    @Expose
    @SerializedName(value = "default_type")
    public final String default_type;

    /**
     * 是否为默认群组
     */
    @Expose
    @SerializedName(value = "_default")
    public final boolean _default;

    /**
     * 群组创建时间
     */
    @Expose
    @SerializedName(value = "ctime")
    public final long ctime;

    /**
     * 群组上次修改时间
     */
    @Expose
    @SerializedName(value = "mtime")
    public final long mtime;

    /**
     * 群组创建用户信息
     */
    @Expose
    @SerializedName(value = "creator")
    public final GroupCreator creator;

    /**
     * 群成员数量
     */
    @Expose
    @SerializedName(value = "member_count")
    public final long member_count;

    /**
     * 群成员上限
     */
    @Expose
    @SerializedName(value = "member_count_limit")
    public final long member_count_limit;

    /**
     * 群成员信息
     */
    @Expose
    @SerializedName(value = "recent_members")
    public final ArrayList<GroupMember> recent_members;

    /**
     * 用户当前角色
     */
    @Expose
    @SerializedName(value = "user_role")
    public final String user_role;

    /**
     * 邀请加群的告警
     */
    @Expose
    @SerializedName(value = "event_alert")
    public final long event_alert;

    public GroupInfo(long id, long corpid, String name, String type, String default_type, boolean _default, long ctime,
                     long mtime, GroupCreator creator, long member_count, long member_count_limit,
                     ArrayList<GroupMember> recent_members, String user_role, long event_alert) {
        // Built by hand, so the base class receives EMPTY_JSON rather than a source object.
        super(EMPTY_JSON);
        this.id = id;
        this.corpid = corpid;
        this.name = name;
        this.type = type;
        this.default_type = default_type;
        this._default = _default;
        this.ctime = ctime;
        this.mtime = mtime;
        this.creator = creator;
        this.member_count = member_count;
        this.member_count_limit = member_count_limit;
        this.recent_members = recent_members;
        this.user_role = user_role;
        this.event_alert = event_alert;
    }

    /**
     * The direct reads are lenient: a missing number becomes 0, a missing string becomes empty and
     * a missing flag becomes false, so none of them throws JSONException.
     */
    public GroupInfo(JSONObject jsonObject) throws JSONException {
        super(jsonObject);
        this.id = jsonObject.optLong("id");
        this.corpid = jsonObject.optLong("corpid");
        this.name = jsonObject.optString("name");
        this.type = jsonObject.optString("type");
        this.default_type = jsonObject.optString("default_type");
        // The flag is read from the key default; if that key is absent the flag is false.
        this._default = jsonObject.optBoolean("default");
        this.ctime = jsonObject.optLong("ctime");
        this.mtime = jsonObject.optLong("mtime");
        // An absent or non-object creator hands null to GroupCreator.fromJsonObject.
        this.creator = GroupCreator.fromJsonObject(jsonObject.optJSONObject("creator"));
        this.member_count = jsonObject.optLong("member_count");
        this.member_count_limit = jsonObject.optLong("member_count_limit");
        // Stays null, not an empty list, when recent_members is absent, because
        // GroupMember.fromJsonArray returns null for a null array; entries that are not objects
        // become null elements.
        this.recent_members = GroupMember.fromJsonArray(jsonObject.optJSONArray("recent_members"));
        this.user_role = jsonObject.optString("user_role");
        this.event_alert = jsonObject.optLong("event_alert");
    }

    /**
     * Returns null for null input; otherwise parses through the JSON constructor.
     */
    public static GroupInfo fromJsonObject(JSONObject jsonObject) throws JSONException {
        if (jsonObject == null) {
            return null;
        }

        return new GroupInfo(jsonObject);
    }

    /**
     * Expects a non-null array. Each element must be an object, because getJSONObject throws
     * JSONException otherwise and no partial list is returned. The list is presized to the array
     * length and keeps element order.
     */
    public static ArrayList<GroupInfo> fromJsonArray(JSONArray jsonArray) throws JSONException {
        ArrayList<GroupInfo> groupInfos = new ArrayList<>(jsonArray.length());
        for (int i = 0; i < jsonArray.length(); i++) {
            groupInfos.add(GroupInfo.fromJsonObject(jsonArray.getJSONObject(i)));
        }
        return groupInfos;
    }
}
