package cn.norvavio.yunkit.model.v3.events;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A file share event's payload.
 */
public class FileEventShareUserResource extends FileEventBaseResource {

    public FileEventShareUserResource(JSONObject json) throws JSONException {
        super(json);
    }

    public static FileEventShareUserResource fromJsonObject(JSONObject json) throws JSONException {
        return new FileEventShareUserResource(json);
    }
}
