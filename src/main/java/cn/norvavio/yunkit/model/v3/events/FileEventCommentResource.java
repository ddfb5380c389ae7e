/*
 * Adds the comment's text to the file fields, reading it after the base constructor has taken id,
 * fname and ftype from the same object.
 */
package cn.norvavio.yunkit.model.v3.events;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A file comment event's payload: the file and the comment's text.
 */
public class FileEventCommentResource extends FileEventBaseResource {

    private static final long serialVersionUID = -7716297795092271630L;

    @Expose
    @SerializedName("comment")
    public final String comment;

    public FileEventCommentResource(JSONObject json) throws JSONException {
        super(json);
        // A missing comment gives "", so {"id":7} yields id 7 and comment "".
        comment = json.optString("comment");
    }

    public static FileEventCommentResource fromJsonObject(JSONObject json) throws JSONException {
        return new FileEventCommentResource(json);
    }
}
