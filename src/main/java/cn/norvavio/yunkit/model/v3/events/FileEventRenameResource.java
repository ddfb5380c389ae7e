package cn.norvavio.yunkit.model.v3.events;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A file rename event's payload.
 */
public class FileEventRenameResource extends FileEventBaseResource {

    public FileEventRenameResource(JSONObject json) throws JSONException {
        super(json);
    }

    public static FileEventRenameResource fromJsonObject(JSONObject json) throws JSONException {
        return new FileEventRenameResource(json);
    }
}
