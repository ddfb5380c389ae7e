package cn.norvavio.yunkit.model.v3.links;

import cn.norvavio.yunkit.model.YunData;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import org.json.JSONObject;

/**
 * How many file links the user has made, and how many they may make.
 */
public class LinkCreatedInfo extends YunData {

    private static final long serialVersionUID = -4410236980815532705L;

    @Expose
    @SerializedName("created_count")
    public final long created_count;

    @Expose
    @SerializedName("count_limit")
    public final long count_limit;

    public LinkCreatedInfo(long created_count, long count_limit) {
        super(EMPTY_JSON);
        this.created_count = created_count;
        this.count_limit = count_limit;
    }

    /**
     * A null input gives null; missing numbers become 0.
     */
    public static LinkCreatedInfo fromJsonObject(JSONObject json) {
        if (json == null) {
            return null;
        }
        return new LinkCreatedInfo(json.optLong("created_count"), json.optLong("count_limit"));
    }
}
