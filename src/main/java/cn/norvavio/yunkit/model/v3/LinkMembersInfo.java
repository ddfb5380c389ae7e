/*
 * Holds a linked member's identity, company id, account and extended contact info, using the same
 * JSON keys as a group member but without role and status.
 */
package cn.norvavio.yunkit.model.v3;

import cn.norvavio.yunkit.model.YunData;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import org.json.JSONException;
import org.json.JSONObject;

public class LinkMembersInfo extends YunData {
    private static final long serialVersionUID = 7369353422723790915L;
    @Expose
    @SerializedName(value = "id")
    public final long id;

    @Expose
    @SerializedName(value = "name")
    public final String name;

    @Expose
    @SerializedName(value = "avatar")
    public final String avatar;

    @Expose
    @SerializedName(value = "corpid")
    public final long corpid;

    @Expose
    @SerializedName(value = "account")
    public final String account;

    @Expose
    @SerializedName(value = "extends")
    public final ExtendsInfo extendsInfo;

    /**
     * Passes nothing to the base class, so the implicit no-argument base constructor runs before
     * the fields are set.
     */
    public LinkMembersInfo(long id, String name, String avatar, long corpid, String account, ExtendsInfo extendsInfo) {
        this.id = id;
        this.name = name;
        this.avatar = avatar;
        this.corpid = corpid;
        this.account = account;
        this.extendsInfo = extendsInfo;
    }

    /**
     * Null input gives null. Absent keys become 0 or empty strings, and a missing extends object
     * leaves extendsInfo null, so parsing does not fail on missing keys.
     */
    public static LinkMembersInfo fromJsonObject(JSONObject jsonObject) throws JSONException {
        if (jsonObject == null) {
            return null;
        }

        return new LinkMembersInfo(
                jsonObject.optLong("id"),
                jsonObject.optString("name"),
                jsonObject.optString("avatar"),
                jsonObject.optLong("corpid"),
                jsonObject.optString("account"),
                ExtendsInfo.fromJsonObject(jsonObject.optJSONObject("extends")));
    }
}
