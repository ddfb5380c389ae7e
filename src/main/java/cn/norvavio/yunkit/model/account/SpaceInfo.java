/*
 * Holds used, available and total space counts. The JSON constructor and toJsonObject use the same
 * three keys, so the output of one reads back through the other.
 */
package cn.norvavio.yunkit.model.account;

import cn.norvavio.yunkit.model.YunData;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import org.json.JSONException;
import org.json.JSONObject;

public class SpaceInfo extends YunData {

    private static final long serialVersionUID = -5388601472723987550L;

    @Expose
    @SerializedName("available")
    public final long available;

    @Expose
    @SerializedName("used")
    public final long used;

    @Expose
    @SerializedName("total")
    public final long total;

    public SpaceInfo(JSONObject json) throws JSONException {
        super(json);
        // All three keys are required; getLong throws JSONException on the first one that is
        // missing.
        this.used = json.getLong("used");
        this.available = json.getLong("available");
        this.total = json.getLong("total");
    }

    public SpaceInfo(long used, long available, long total) {
        super(EMPTY_JSON);
        this.used = used;
        this.available = available;
        this.total = total;
    }

    public static SpaceInfo fromJsonObject(JSONObject json) throws JSONException {
        return new SpaceInfo(json);
    }

    @Override
    public JSONObject toJsonObject() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("used", used);
        json.put("available", available);
        json.put("total", total);
        return json;
    }
}
