/*
 * Holds a user's used and total storage plus a per-item breakdown, parsed from JSON with each
 * detail element handed to UserStorageDetailInfo.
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
 * 用户空间详情
 */
public class UserStorageInfo extends YunData {
    private static final long serialVersionUID = -6913189754359614871L;

    /**
     * 用户 id
     */
    @Expose
    @SerializedName(value = "userId")
    public final String userId;
    /**
     * 已使用空间
     */
    @Expose
    @SerializedName(value = "used")
    public final long used;
    /**
     * 总空间
     */
    @Expose
    @SerializedName(value = "total")
    public final long total;

    /**
     * 用户空间详情
     */
    @Expose
    @SerializedName(value = "detail")
    public final ArrayList<UserStorageDetailInfo> detail;


    /**
     * The user_id parameter fills the userId field.
     */
    public UserStorageInfo(String user_id, long used, long total, ArrayList<UserStorageDetailInfo> detail) {
        super(EMPTY_JSON);
        this.userId = user_id;
        this.used = used;
        this.total = total;
        this.detail = detail;
    }

    public UserStorageInfo(JSONObject jsonObject) throws JSONException {
        super(jsonObject);

        // Missing userId, used or total give an empty string or 0 instead of throwing.
        final String _userId = jsonObject.optString("userId");
        final long _used = jsonObject.optLong("used");
        final long _total = jsonObject.optLong("total");
        // detail is always a non-null list, empty when the key is absent or not an array.
        final ArrayList<UserStorageDetailInfo> _detail = new ArrayList<>();

        final JSONArray jsonArray = jsonObject.optJSONArray("detail");
        if (jsonArray != null) {
            for (int i=0; i < jsonArray.length(); i++) {
                // An element that is not an object makes getJSONObject throw JSONException, which
                // leaves the constructor, so no partial object is returned.
                _detail.add(UserStorageDetailInfo.fromJsonObject(jsonArray.getJSONObject(i)));
            }
        }


        this.userId = _userId;
        this.used = _used;
        this.total = _total;
        this.detail = _detail;
    }

    /**
     * Null input gives null; otherwise the JSON constructor runs and may throw as described above.
     */
    public static UserStorageInfo fromJsonObject(JSONObject jsonObject) throws JSONException {
        if (jsonObject == null) {
            return null;
        }

        return new UserStorageInfo(jsonObject);
    }
}
