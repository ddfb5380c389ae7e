package cn.norvavio.yunkit.model.qing;

import cn.norvavio.yunkit.model.YunData;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One earlier version of a file.
 */
public class PreVersionInfo extends YunData {

    public PreVersionInfo(JSONObject json) throws JSONException {
        super(json);
    }

    public static PreVersionInfo fromJsonObject(JSONObject json) throws JSONException {
        return new PreVersionInfo(json);
    }
}
