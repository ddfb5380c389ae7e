/*
 * Turns a response's "groups" array into GroupInfo objects through GroupInfo.fromJsonArray.
 */
package cn.norvavio.yunkit.model.v3;

import cn.norvavio.yunkit.model.YunData;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The groups under "groups"; a missing "groups" gives an empty list.
 */
public class GroupInfos extends YunData {

    public final ArrayList<GroupInfo> groupInfos;

    public GroupInfos(JSONObject json) throws JSONException {
        super(json);
        JSONArray array = json.optJSONArray("groups");
        // An absent or non-array "groups" gets a fresh empty list, so callers can iterate
        // groupInfos without a null check.
        this.groupInfos = array == null ? new ArrayList<GroupInfo>() : GroupInfo.fromJsonArray(array);
    }
}
