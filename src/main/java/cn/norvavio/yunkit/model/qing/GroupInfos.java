/*
 * Turns the "groups" array of a reply into GroupInfo objects in array order, after passing the
 * whole object to YunData.
 */
package cn.norvavio.yunkit.model.qing;

import cn.norvavio.yunkit.model.YunData;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The list of GroupInfo under "groups"; a missing "groups" gives an empty list.
 */
public class GroupInfos extends YunData {

    public final ArrayList<GroupInfo> groupInfos;

    public GroupInfos(JSONObject json) throws JSONException {
        super(json);
        JSONArray array = json.optJSONArray("groups");
        this.groupInfos = new ArrayList<GroupInfo>(array == null ? 0 : array.length());
        // A null array stops the loop at once, so the list stays empty.
        for (int i = 0; array != null && i < array.length(); i++) {
            // Any element that is not an object throws JSONException and fails the whole parse.
            this.groupInfos.add(GroupInfo.fromJsonObject(array.getJSONObject(i)));
        }
    }
}
