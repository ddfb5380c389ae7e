/*
 * Hands the JSON of an event's author to RoleBaseInfo and adds no fields of its own.
 */
package cn.norvavio.yunkit.model.v3.events;

import cn.norvavio.yunkit.model.v3.RoleBaseInfo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The user who made an event.
 */
public class OperatorInfo extends RoleBaseInfo {

    public OperatorInfo(JSONObject json) throws JSONException {
        super(json);
    }

    public static OperatorInfo fromJsonObject(JSONObject json) throws JSONException {
        // A null input gives null instead of an exception, so a caller can pass an optJSONObject
        // result straight in.
        if (json == null) {
            return null;
        }
        return new OperatorInfo(json);
    }
}
