package cn.norvavio.yunkit.model.v3.events;

import cn.norvavio.yunkit.model.YunData;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The group member an event is about.
 */
public class GroupEventBaseResource extends YunData {

    public GroupEventBaseResource(JSONObject json) throws JSONException {
        super(json);
    }

    public static GroupEventBaseResource fromJsonObject(JSONObject json) throws JSONException {
        return new GroupEventBaseResource(json);
    }
}
