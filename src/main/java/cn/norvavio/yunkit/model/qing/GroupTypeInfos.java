/*
 * Turns the "creationinfos" array of a reply into GroupTypeInfo objects in array order, after
 * passing the whole object to YunData.
 */
package cn.norvavio.yunkit.model.qing;

import cn.norvavio.yunkit.model.YunData;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The list of GroupTypeInfo under "creationinfos"; a missing "creationinfos" gives an empty list.
 */
public class GroupTypeInfos extends YunData {

    public final ArrayList<GroupTypeInfo> groupTypeInfos;

    public GroupTypeInfos(JSONObject json) throws JSONException {
        super(json);
        JSONArray array = json.optJSONArray("creationinfos");
        this.groupTypeInfos = new ArrayList<GroupTypeInfo>(array == null ? 0 : array.length());
        // A null array stops the loop at once, so the list stays empty.
        for (int i = 0; array != null && i < array.length(); i++) {
            // Any element that is not a JSON object throws JSONException and fails the whole
            // parse.
            this.groupTypeInfos.add(GroupTypeInfo.fromJsonObject(array.getJSONObject(i)));
        }
    }
}
