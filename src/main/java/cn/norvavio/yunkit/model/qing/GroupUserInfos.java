/*
 * Turns the "members" array of a reply into GroupUserInfo objects in array order, after passing
 * the whole object to YunData.
 */
package cn.norvavio.yunkit.model.qing;

import cn.norvavio.yunkit.model.YunData;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The list of GroupUserInfo under "members"; a missing "members" gives an empty list.
 */
public class GroupUserInfos extends YunData {

    public final ArrayList<GroupUserInfo> groupUserInfos;

    public GroupUserInfos(JSONObject json) throws JSONException {
        super(json);
        JSONArray array = json.optJSONArray("members");
        this.groupUserInfos = new ArrayList<GroupUserInfo>(array == null ? 0 : array.length());
        // A null array stops the loop at once, so the list stays empty.
        for (int i = 0; array != null && i < array.length(); i++) {
            // Any element that is not a JSON object throws JSONException and fails the whole
            // parse.
            this.groupUserInfos.add(GroupUserInfo.fromJsonObject(array.getJSONObject(i)));
        }
    }
}
