/*
 * Turns a response's "members" array into GroupMember objects through GroupMember.fromJsonArray.
 */
package cn.norvavio.yunkit.model.v3;

import cn.norvavio.yunkit.model.YunData;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The members under "members"; a missing "members" gives an empty list.
 */
public class GroupMembers extends YunData {

    public final ArrayList<GroupMember> groupMembers;

    public GroupMembers(JSONObject json) throws JSONException {
        super(json);
        JSONArray array = json.optJSONArray("members");
        // An absent or non-array "members" gets a new empty list, so groupMembers is never null
        // after construction.
        this.groupMembers = array == null ? new ArrayList<GroupMember>() : GroupMember.fromJsonArray(array);
    }
}
