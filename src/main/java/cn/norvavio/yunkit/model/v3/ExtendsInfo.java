/*
 * Holds a user's email and phone as two immutable strings, built either directly or from a JSON
 * object whose keys match the Gson names.
 */
package cn.norvavio.yunkit.model.v3;

import cn.norvavio.yunkit.model.YunData;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户扩展信息
 */
public class ExtendsInfo extends YunData {
    private static final long serialVersionUID = 1328762571567665859L;
    /**
     * 邮箱
     */
    @Expose
    @SerializedName(value = "email")
    public final String email;
    /**
     * 电话
     */
    @Expose
    @SerializedName(value = "phone")
    public final String phone;

    public ExtendsInfo(String email, String phone) {
        this.email = email;
        this.phone = phone;
    }

    /**
     * Returns null for a null object; a missing key becomes an empty string through optString, so
     * parsing here does not fail on a sparse object.
     */
    public static ExtendsInfo fromJsonObject(JSONObject jsonObject) throws JSONException {
        if (jsonObject == null) {
            return null;
        }

        return new ExtendsInfo(jsonObject.optString("email"), jsonObject.optString("phone"));
    }
}
