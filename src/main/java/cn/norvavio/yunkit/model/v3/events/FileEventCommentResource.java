package cn.norvavio.yunkit.model.v3.events;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A file comment event's payload.
 */
public class FileEventCommentResource extends FileEventBaseResource {

    public FileEventCommentResource(JSONObject json) throws JSONException {
        super(json);
    }

    public static FileEventCommentResource fromJsonObject(JSONObject json) throws JSONException {
        return new FileEventCommentResource(json);
    }
}
