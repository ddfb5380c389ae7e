/*
 * Reads the user who created a group through RoleBaseInfo's parsing and adds nothing of its own.
 */
package cn.norvavio.yunkit.model.v3;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 群组创建用户信息
 */
public class GroupCreator extends RoleBaseInfo {

    public GroupCreator(JSONObject jsonObject) throws JSONException {
        super(jsonObject);
    }

    /**
     * Returns null for a null object.
     */
    public static GroupCreator fromJsonObject(JSONObject jsonObject) throws JSONException {
        // Callers can pass an optJSONObject result straight in, since an absent creator gives null
        // instead of an exception.
        if (jsonObject == null) {
            return null;
        }

        return new GroupCreator(jsonObject);
    }
}
