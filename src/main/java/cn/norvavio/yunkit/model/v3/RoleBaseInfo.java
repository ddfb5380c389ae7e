/*
 * Holds the identity fields shared by user-like roles, an id, name, avatar and company id, and
 * serves as the base that GroupMember extends.
 */
package cn.norvavio.yunkit.model.v3;

import cn.norvavio.yunkit.model.YunData;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import org.json.JSONException;
import org.json.JSONObject;

public class RoleBaseInfo extends YunData {
    private static final long serialVersionUID = -6913189754359614871L;

    /**
     * 用户 id
     */
    @Expose
    @SerializedName(value = "id")
    public final long id;
    /**
     * 用户名称
     */
    @Expose
    @SerializedName(value = "name")
    public final String name;

    /**
     * 头像地址
     */
    @Expose
    @SerializedName(value = "avatar")
    public final String avatar;

    /**
     * 企业 id
     */
    @Expose
    @SerializedName(value = "corpid")
    public final long corpid;


    /**
     * Passes EMPTY_JSON to the base class because there is no source object.
     */
    public RoleBaseInfo(long id, String name, String avatar, long corpid) {
        super(EMPTY_JSON);
        this.id = id;
        this.name = name;
        this.avatar = avatar;
        this.corpid = corpid;
    }

    /**
     * Reads all four keys leniently: missing ids become 0 and missing strings become empty, so a
     * sparse object still builds. Subclasses call this first and then read their own keys.
     */
    public RoleBaseInfo(JSONObject jsonObject) throws JSONException {
        super(jsonObject);

        this.id = jsonObject.optLong("id");
        this.name = jsonObject.optString("name");
        this.avatar = jsonObject.optString("avatar");
        this.corpid = jsonObject.optLong("corpid");
    }

    /**
     * Null in gives null out; otherwise the lenient JSON constructor runs.
     */
    public static RoleBaseInfo fromJsonObject(JSONObject jsonObject) throws JSONException {
        if (jsonObject == null) {
            return null;
        }

        return new RoleBaseInfo(jsonObject);
    }
}
