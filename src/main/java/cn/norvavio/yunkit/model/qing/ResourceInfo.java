package cn.norvavio.yunkit.model.qing;

import cn.norvavio.yunkit.model.YunData;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One user resource.
 */
public class ResourceInfo extends YunData {

    public ResourceInfo(JSONObject json) throws JSONException {
        super(json);
    }

    public static ResourceInfo fromJsonObject(JSONObject json) throws JSONException {
        return new ResourceInfo(json);
    }
}
