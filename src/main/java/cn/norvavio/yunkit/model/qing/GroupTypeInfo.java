/*
 * Holds the counts, limits and price for one group type, built from values or parsed from a flat
 * JSON object with no wrapper key.
 */
package cn.norvavio.yunkit.model.qing;

import cn.norvavio.yunkit.model.YunData;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import org.json.JSONException;
import org.json.JSONObject;

public class GroupTypeInfo extends YunData {

    private static final long serialVersionUID = 140759404681422322L;

    @Expose
    @SerializedName("group_type")
    public final String group_type;

    @Expose
    @SerializedName("created_count")
    public final long created_count;

    @Expose
    @SerializedName("free_count")
    public final long free_count;

    @Expose
    @SerializedName("member_limit")
    public final long member_limit;

    @Expose
    @SerializedName("file_limit")
    public final long file_limit;

    @Expose
    @SerializedName("price")
    public final long price;

    public GroupTypeInfo(String group_type, long created_count,
            long free_count, long member_limit,
            long file_limit, long price) {
        super(EMPTY_JSON);

        this.group_type = group_type;
        this.created_count = created_count;
        this.free_count = free_count;
        this.member_limit = member_limit;
        this.file_limit = file_limit;
        this.price = price;
    }

    /**
     * Nothing is unwrapped and every key is required: getString and getLong throw JSONException
     * when a key is missing or can't be read as that type, so one absent field rejects the whole
     * object.
     */
    public GroupTypeInfo(JSONObject responseJson) throws JSONException {
        super(responseJson);

        group_type = responseJson.getString("group_type");
        created_count = responseJson.getLong("created_count");
        free_count = responseJson.getLong("free_count");
        member_limit = responseJson.getLong("member_limit");
        file_limit = responseJson.getLong("file_limit");
        price = responseJson.getLong("price");
    }

    /**
     * Factory form of the JSON constructor; it throws on the same missing keys.
     */
    public static GroupTypeInfo fromJsonObject(JSONObject jsonObject)
            throws JSONException {
        return new GroupTypeInfo(jsonObject);
    }
}
