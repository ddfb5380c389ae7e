package cn.norvavio.yunkit.model.v3.events;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A member role change event's payload.
 */
public class GroupEventRoleResource extends GroupEventBaseResource {

    public GroupEventRoleResource(JSONObject json) throws JSONException {
        super(json);
    }

    public static GroupEventRoleResource fromJsonObject(JSONObject json) throws JSONException {
        return new GroupEventRoleResource(json);
    }
}
