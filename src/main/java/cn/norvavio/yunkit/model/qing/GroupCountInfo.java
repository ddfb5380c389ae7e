/*
 * Holds member counts of a team space by category, plus a total, read from JSON or set directly.
 */
package cn.norvavio.yunkit.model.qing;

import cn.norvavio.yunkit.model.YunData;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 团队空间成员数
 */
public class GroupCountInfo extends YunData {
    private static final long serialVersionUID = -4102997725545952778L;

    @Expose
    @SerializedName("super")
    public final long Super;

    @Expose
    @SerializedName("normal")
    public final long normal;

    @Expose
    @SerializedName("total")
    public final long total;

    @Expose
    @SerializedName("advanced")
    public final long advanced;

    @Expose
    @SerializedName("team")
    public final long team;

    /**
     * The superclass gets EMPTY_JSON. Values are stored without checking that total matches the
     * other counts.
     */
    public GroupCountInfo(long Super, long normal, long total, long advanced, long team) {
        super(YunData.EMPTY_JSON);

        this.Super = Super;
        this.normal = normal;
        this.total = total;
        this.advanced = advanced;
        this.team = team;
    }

    public GroupCountInfo(JSONObject json) throws JSONException {
        super(json);

        // Accepts both {"count": {...}} and counts at the top level. After this line, json points
        // at the object that holds them.
        JSONObject jsonCount = json.optJSONObject("count");
        if (jsonCount != null) {
            json = jsonCount;
        }
        // All five counts are required, and a missing one throws JSONException. total is read as
        // sent, not computed from the others.
        this.Super = json.getLong("super");
        this.normal = json.getLong("normal");
        this.total = json.getLong("total");
        this.advanced = json.getLong("advanced");
        this.team = json.getLong("team");
    }

    public static GroupCountInfo fromJsonObject(JSONObject json) throws JSONException {
        return new GroupCountInfo(json);
    }
}
