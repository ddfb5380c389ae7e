/*
 * Holds a msg text with cost_per_month and wealth numbers. They are read from a nested "data"
 * object when present and from the top level otherwise, or set directly by the field constructor.
 */
package cn.norvavio.yunkit.model.qing;

import cn.norvavio.yunkit.model.YunData;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import org.json.JSONException;
import org.json.JSONObject;

public class UpgradeGroup extends YunData {
    private static final long serialVersionUID = -3742660125491913315L;

    @Expose()
    @SerializedName("msg")
    public final String msg;

    @Expose()
    @SerializedName("cost_per_month")
    public final long cost_per_month;

    @Expose()
    @SerializedName("wealth")
    public final long wealth;

    public UpgradeGroup(String msg, long cost_per_month, long wealth) {
        super(EMPTY_JSON);
        this.msg = msg;
        this.cost_per_month = cost_per_month;
        this.wealth = wealth;
    }

    public UpgradeGroup(JSONObject jsonObject) throws JSONException {
        super(jsonObject);
        // Unwrapping lets both a full response and the bare data object parse. All three keys are
        // required, and a missing one raises JSONException.
        JSONObject data = jsonObject.optJSONObject("data");
        if (data != null) {
            jsonObject = data;
        }
        this.msg = jsonObject.getString("msg");
        this.cost_per_month = jsonObject.getLong("cost_per_month");
        this.wealth = jsonObject.getLong("wealth");
    }

    /**
     * Static factory with the same behaviour and exceptions as the JSON constructor.
     */
    public static UpgradeGroup fromJsonObject(JSONObject jsonObject) throws JSONException {
        return new UpgradeGroup(jsonObject);
    }
}
