/*
 * Adds the member's new role, as a string, to the member read by the base class.
 */
package cn.norvavio.yunkit.model.v3.events;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A member role change event's payload: the member and their new role.
 */
public class GroupEventRoleResource extends GroupEventBaseResource {

    private static final long serialVersionUID = 1297834766602561284L;

    @Expose
    @SerializedName("role")
    public final String role;

    public GroupEventRoleResource(JSONObject json) throws JSONException {
        super(json);
        // A missing "role" gives "", which callers should treat as no role given.
        role = json.optString("role");
    }

    public static GroupEventRoleResource fromJsonObject(JSONObject json) throws JSONException {
        return new GroupEventRoleResource(json);
    }
}
