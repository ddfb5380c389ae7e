/*
 * Holds the file fields that file events share: id, fname and ftype. The comment and share
 * payloads extend it and read their extra keys after this constructor has run.
 */
package cn.norvavio.yunkit.model.v3.events;

import cn.norvavio.yunkit.model.YunData;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The file an event is about.
 */
public class FileEventBaseResource extends YunData {

    private static final long serialVersionUID = 2456398311672409717L;

    @Expose
    @SerializedName("id")
    public final long id;

    @Expose
    @SerializedName("fname")
    public final String fname;

    @Expose
    @SerializedName("ftype")
    public final String ftype;

    public FileEventBaseResource(JSONObject json) throws JSONException {
        super(json);
        // All three keys are optional. A missing id reads as 0 and missing names as "", so an id
        // of 0 cannot be told apart from an absent one.
        id = json.optLong("id");
        fname = json.optString("fname");
        ftype = json.optString("ftype");
    }

    public static FileEventBaseResource fromJsonObject(JSONObject json) throws JSONException {
        return new FileEventBaseResource(json);
    }
}
