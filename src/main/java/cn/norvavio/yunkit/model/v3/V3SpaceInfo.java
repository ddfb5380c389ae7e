/*
 * Carries the server's total and used space as two plain longs that stay mutable after
 * construction.
 */
package cn.norvavio.yunkit.model.v3;

import cn.norvavio.yunkit.model.YunData;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 来自服务器空间的信息
 */
public class V3SpaceInfo extends YunData {
    /**
     * 总空间
     */
    @Expose
    @SerializedName(value = "total")
    public long total;
    /**
     * 已使用空间
     */
    @Expose
    @SerializedName(value = "used")
    public long used;

    public V3SpaceInfo(long total, long used) {
        super(EMPTY_JSON);
        this.total = total;
        this.used = used;
    }

    /**
     * Missing total or used become 0; this constructor declares no checked exception, though
     * fromJsonObject does.
     */
    public V3SpaceInfo(JSONObject jsonObject) {
        super(jsonObject);
        this.total = jsonObject.optLong("total");
        this.used = jsonObject.optLong("used");
    }


    /**
     * Null input gives null instead of a zero-filled object.
     */
    public static V3SpaceInfo fromJsonObject(JSONObject jsonObject) throws JSONException {
        if (jsonObject == null) {
            return null;
        }

        return new V3SpaceInfo(jsonObject);
    }
}
