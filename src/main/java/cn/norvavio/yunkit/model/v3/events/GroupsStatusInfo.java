/*
 * Holds one group's event summary, made up of its id, unread count and most recent event, and
 * parses lists of these from a JSON array. fromJsonArray calls fromJsonObject for each element,
 * which passes the nested last_event on to EventsInfo.fromJsonObject.
 */
package cn.norvavio.yunkit.model.v3.events;

import cn.norvavio.yunkit.model.YunData;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GroupsStatusInfo extends YunData {

    /**
     * groupid
     */
    @Expose
    @SerializedName("id")
    public long id;
    /**
     * 未读事件数量
     */
    @Expose
    @SerializedName("unread")
    public long unread;
    /**
     * 最后事件详情
     */
    @Expose
    @SerializedName("last_event")
    public EventsInfo last_event;

    /**
     * 构造方法
     *
     * @param id     群组id
     * @param unread 未读数
     * @param event  事件
     */
    public GroupsStatusInfo(long id, long unread, EventsInfo event) {
        // No super call is written, so the base class's no-argument constructor runs implicitly.
        this.id = id;
        this.unread = unread;
        this.last_event = event;
    }

    public static GroupsStatusInfo fromJsonObject(JSONObject json)
            throws JSONException {
        if (json == null) {
            return null;
        }
        // A missing id or unread becomes 0, and a missing or non-object last_event becomes null.
        return new GroupsStatusInfo(json.optLong("id"),
                json.optLong("unread"),
                EventsInfo.fromJsonObject(json.optJSONObject("last_event")));

    }

    public static ArrayList<GroupsStatusInfo> fromJsonArray(JSONArray jsonArray)
            throws JSONException {
        if (jsonArray == null) {
            return null;
        }
        // Capacity is presized to the array length. An empty array gives an empty list, whereas a
        // null array gives null.
        ArrayList<GroupsStatusInfo> groupsStatusInfoList = new ArrayList<GroupsStatusInfo>(
                jsonArray.length());
        for (int i = 0; i < jsonArray.length(); ++i) {
            // getJSONObject throws JSONException when an element is not an object, which aborts
            // the whole list instead of skipping that element.
            groupsStatusInfoList
                    .add(GroupsStatusInfo
                            .fromJsonObject(jsonArray.getJSONObject(i)));
        }
        return groupsStatusInfoList;
    }

    private static final long serialVersionUID = 3388195334505727779L;
}
