package cn.norvavio.yunkit.model.v3.events;

import cn.norvavio.yunkit.model.YunData;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The file an event is about.
 */
public class FileEventBaseResource extends YunData {

    public FileEventBaseResource(JSONObject json) throws JSONException {
        super(json);
    }

    public static FileEventBaseResource fromJsonObject(JSONObject json) throws JSONException {
        return new FileEventBaseResource(json);
    }
}
