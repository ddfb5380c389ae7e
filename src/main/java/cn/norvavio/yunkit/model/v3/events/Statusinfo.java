/*
 * Holds the overall event status: the last event id and its operator, per-group summaries, and the
 * shared folder state. The JSON constructor reads the two ids with optLong and hands the groups
 * array and shared object to their own parsers. fromJsonObject puts a null guard in front of that
 * constructor.
 */
package cn.norvavio.yunkit.model.v3.events;

import cn.norvavio.yunkit.model.YunData;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class Statusinfo extends YunData {

    /**
     * 最后事件的id
     */
    @Expose
    @SerializedName("last_eventid")
    public final long last_eventid;
    /**
     * 最后一个动作的操作者id
     */
    @Expose
    @SerializedName("last_event_operatorid")
    public final long last_event_operatorid;

    /**
     * 事件聚合
     */
    @Expose
    @SerializedName("groups")
    public final ArrayList<GroupsStatusInfo> groups;
    /**
     * shared文件夹状态
     */
    @Expose
    @SerializedName("shared")
    public final SharedStatusInfo shared;

    /**
     * 构造函数
     *
     * @param last_eventid          最后事件的id
     * @param last_event_operatorid 最后一个动作的操作者id
     * @param groups                事件聚合
     * @param shared                shared文件夹状态
     */
    public Statusinfo(long last_eventid, long last_event_operatorid,
                      ArrayList<GroupsStatusInfo> groups, SharedStatusInfo shared) {
        // Uses the base class's EMPTY_JSON because this path has no source object.
        super(EMPTY_JSON);
        this.last_eventid = last_eventid;
        this.last_event_operatorid = last_event_operatorid;
        this.groups = groups;
        this.shared = shared;
    }

    public Statusinfo(JSONObject json) throws JSONException {
        super(json);
        last_eventid = json.optLong("last_eventid");
        last_event_operatorid = json.optLong("last_event_operatorid");
        // groups is null rather than empty when the key is missing or is not an array, because
        // fromJsonArray returns null for null input, so check it before iterating.
        groups = GroupsStatusInfo.fromJsonArray(json.optJSONArray("groups"));
        shared = SharedStatusInfo.fromJsonObject(json.optJSONObject("shared"));

    }

    /**
     * Returns null for null input instead of calling the constructor, whose optLong calls need a
     * non-null json.
     */
    public static Statusinfo fromJsonObject(JSONObject json)
            throws JSONException {
        if (json == null) {
            return null;
        }
        return new Statusinfo(json);
    }

    private static final long serialVersionUID = -5237052057375053908L;
}
