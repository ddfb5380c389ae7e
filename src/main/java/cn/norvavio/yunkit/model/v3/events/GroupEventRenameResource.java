package cn.norvavio.yunkit.model.v3.events;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A group rename event's payload.
 */
public class GroupEventRenameResource extends GroupEventBaseResource {

    public GroupEventRenameResource(JSONObject json) throws JSONException {
        super(json);
    }

    public static GroupEventRenameResource fromJsonObject(JSONObject json) throws JSONException {
        return new GroupEventRenameResource(json);
    }
}
