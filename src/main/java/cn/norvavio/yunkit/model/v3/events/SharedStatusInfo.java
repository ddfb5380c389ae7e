package cn.norvavio.yunkit.model.v3.events;

import cn.norvavio.yunkit.model.YunData;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The event state of the shared folder.
 */
public class SharedStatusInfo extends YunData {

    public SharedStatusInfo(JSONObject json) throws JSONException {
        super(json);
    }

    /**
     * Returns null for a null object.
     */
    public static SharedStatusInfo fromJsonObject(JSONObject json) throws JSONException {
        if (json == null) {
            return null;
        }
        return new SharedStatusInfo(json);
    }
}
