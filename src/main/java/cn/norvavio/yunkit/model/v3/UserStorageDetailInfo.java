/*
 * Reads one part of a user's space usage: a group id and the amount used. Both keys are optional,
 * so a missing groupid gives "" and a missing or non-numeric used gives 0.
 */
package cn.norvavio.yunkit.model.v3;

import cn.norvavio.yunkit.model.YunData;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One part of a user's used space.
 */
public class UserStorageDetailInfo extends YunData {

    @Expose
    @SerializedName(value = "groupid")
    public final String groupid;

    @Expose
    @SerializedName(value = "used")
    public final long used;

    public UserStorageDetailInfo(JSONObject jsonObject) throws JSONException {
        super(jsonObject);
        this.groupid = jsonObject.optString("groupid");
        // optLong also reads numeric strings, so {"used":"300"} gives 300.
        this.used = jsonObject.optLong("used");
    }

    public static UserStorageDetailInfo fromJsonObject(JSONObject jsonObject) throws JSONException {
        return new UserStorageDetailInfo(jsonObject);
    }
}
