/*
 * Holds one group's details as immutable public fields, built either from known values or from a
 * JSON response through the JSONObject constructor or fromJsonObject. The JSON path reads from a
 * nested "group" object when there is one and otherwise from the top-level object, so wrapped and
 * bare responses parse the same way. Every key is optional: a missing string becomes "" and a
 * missing or non-numeric long becomes 0. The Gson annotations map each field to the same key the
 * JSON constructor reads.
 */
package cn.norvavio.yunkit.model.qing;

import cn.norvavio.yunkit.model.YunData;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import org.json.JSONException;
import org.json.JSONObject;

public class GroupInfo extends YunData {

    private static final long serialVersionUID = -3742660125491913315L;

    @Expose
    @SerializedName("status")
    public final String status;

    @Expose
    @SerializedName("groupid")
    public final String groupid;

    @Expose
    @SerializedName("name")
    public final String name;

    @Expose
    @SerializedName("creator")
    public final String creator;

    @Expose
    @SerializedName("ctime")
    public final long ctime;

    @Expose
    @SerializedName("mtime")
    public final long mtime;

    @Expose
    @SerializedName("price")
    public final long price;

    @Expose
    @SerializedName("group_type")
    public final String group_type;

    @Expose
    @SerializedName("creator_nickname")
    public final String creator_nickname;

    @Expose
    @SerializedName("utime")
    public final long utime;

    @Expose
    @SerializedName("member_count")
    public final long member_count;

    @Expose
    @SerializedName("file_count")
    public final long file_count;

    @Expose
    @SerializedName("note_count")
    public final long note_count;

    @Expose
    @SerializedName("remain_file_count")
    public final long remain_file_count;

    @Expose
    @SerializedName("leftday")
    public final long leftday;

    @Expose
    @SerializedName("warning_msg")
    public final String warning_msg;

    @Expose
    @SerializedName("help_link")
    public final String help_link;

    /**
     * Value constructor for callers that already hold the fields; no JSON is read and each
     * argument, null included, is stored as given.
     */
    public GroupInfo(String status, String groupid, String name,
            String creator, long ctime, long mtime, long price,
            String group_type, String creator_nickname, long utime,
            long member_count, long file_count, long note_count,
            long remain_file_count, long leftday, String warning_msg,
            String help_link) {
        super(EMPTY_JSON);
        this.status = status;
        this.groupid = groupid;
        this.name = name;
        this.creator = creator;
        this.ctime = ctime;
        this.mtime = mtime;
        this.price = price;
        this.group_type = group_type;
        this.creator_nickname = creator_nickname;
        this.utime = utime;
        this.member_count = member_count;
        this.file_count = file_count;
        this.note_count = note_count;
        this.remain_file_count = remain_file_count;
        this.leftday = leftday;
        this.warning_msg = warning_msg;
        this.help_link = help_link;
    }

    /**
     * Uses only opt* lookups, none of which throw, so a missing or mistyped key yields a default
     * rather than a JSONException.
     */
    public GroupInfo(JSONObject responseJson) throws JSONException {
        super(responseJson);

        // optJSONObject returns null when "group" is absent or not an object, and both cases fall
        // back to the top level; {"group":{"name":"a"}} and {"name":"a"} both give name "a" and
        // member_count 0.
        JSONObject json = responseJson.optJSONObject("group");
        if (json == null) {
            json = responseJson;
        }

        status = json.optString("status");
        groupid = json.optString("groupid");
        name = json.optString("name");
        creator = json.optString("creator");
        // Times and counts default to 0 when absent, so a stored 0 can't be told apart from a
        // missing key.
        ctime = json.optLong("ctime");
        mtime = json.optLong("mtime");
        price = json.optLong("price");
        group_type = json.optString("group_type");
        creator_nickname = json.optString("creator_nickname");
        utime = json.optLong("utime");
        member_count = json.optLong("member_count");
        file_count = json.optLong("file_count");
        note_count = json.optLong("note_count");
        remain_file_count = json.optLong("remain_file_count");
        leftday = json.optLong("leftday");
        warning_msg = json.optString("warning_msg");
        help_link = json.optString("help_link");
    }

    /**
     * Factory form of the JSON constructor, with the same defaults.
     */
    public static GroupInfo fromJsonObject(JSONObject jsonObject)
            throws JSONException {
        return new GroupInfo(jsonObject);
    }
}
