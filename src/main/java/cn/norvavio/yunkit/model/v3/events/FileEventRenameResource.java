package cn.norvavio.yunkit.model.v3.events;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A file rename event's payload: the file, under its new name, and its old name.
 */
public class FileEventRenameResource extends FileEventBaseResource {

    private static final long serialVersionUID = 8899251300722394841L;

    @Expose
    @SerializedName("old_fname")
    public final String old_fname;

    public FileEventRenameResource(JSONObject json) throws JSONException {
        super(json);
        old_fname = json.optString("old_fname");
    }

    public static FileEventRenameResource fromJsonObject(JSONObject json) throws JSONException {
        return new FileEventRenameResource(json);
    }
}
