/*
 * Extends the base user fields with a member's group role, status, account and extended contact
 * info, all parsed from JSON with lenient reads that fall back to empty strings.
 */
package cn.norvavio.yunkit.model.v3;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 群成员信息
 */
public class GroupMember extends RoleBaseInfo {
    private static final long serialVersionUID = -6914569167316931680L;
    /**
     * 群角色
     */
    @Expose
    @SerializedName(value = "role")
    public final String role;

    /**
     * 成员状态
     */
    @Expose
    @SerializedName(value = "status")
    public final String status;

    @Expose
    @SerializedName(value = "account")
    public final String account;

    @Expose
    @SerializedName(value = "extends")
    public final ExtendsInfo extendsInfo;

    public GroupMember(long id, String name, String avatar, long corpid, String role, String status, String account, ExtendsInfo extendsInfo) {
        super(id, name, avatar, corpid);
        this.role = role;
        this.status = status;
        this.account = account;
        this.extendsInfo = extendsInfo;
    }

    /**
     * The base constructor reads id, name, avatar and corpid first; the remaining keys default to
     * empty strings, and a missing extends object leaves extendsInfo null.
     */
    public GroupMember(JSONObject jsonObject) throws JSONException {
        super(jsonObject);
        this.role = jsonObject.optString("role");
        this.status = jsonObject.optString("status");
        this.account = jsonObject.optString("account");
        this.extendsInfo = ExtendsInfo.fromJsonObject(jsonObject.optJSONObject("extends"));
    }

    public static GroupMember fromJsonObject(JSONObject jsonObject) throws JSONException {
        if (jsonObject == null) {
            return null;
        }

        return new GroupMember(jsonObject);
    }

    /**
     * Null in gives null out, not an empty list. optJSONObject turns any non-object element into
     * null, which fromJsonObject passes through, so the list keeps one entry per element, possibly
     * null, instead of throwing.
     */
    public static ArrayList<GroupMember> fromJsonArray(JSONArray jsonArray) throws JSONException {
        if(jsonArray == null) {
            return null;
        }

        ArrayList<GroupMember> groupMembers = new ArrayList<>(jsonArray.length());
        for (int i = 0; i < jsonArray.length(); i++) {
            groupMembers.add(GroupMember.fromJsonObject(jsonArray.optJSONObject(i)));
        }
        return groupMembers;
    }

}
