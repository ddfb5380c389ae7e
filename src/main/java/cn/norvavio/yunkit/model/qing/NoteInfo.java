/*
 * One note read from JSON, wrapped under "note" or given bare. All five fields are required and
 * throw JSONException when missing. YunData always gets the outer object.
 */
package cn.norvavio.yunkit.model.qing;

import cn.norvavio.yunkit.model.YunData;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A note kept in a group, as a file of its own.
 */
public class NoteInfo extends YunData {

    private static final long serialVersionUID = -3920771846315063170L;

    @Expose
    @SerializedName("fileid")
    public final String fileid;

    @Expose
    @SerializedName("groupid")
    public final String groupid;

    @Expose
    @SerializedName("title")
    public final String title;

    @Expose
    @SerializedName("content")
    public final String content;

    @Expose
    @SerializedName("mtime")
    public final long mtime;

    /**
     * The note may sit under "note" or be the given object itself.
     */
    public NoteInfo(JSONObject responseJson) throws JSONException {
        // The base class receives the full reply, even when the fields are taken from the inner
        // "note".
        super(responseJson);
        // optJSONObject gives null when "note" is missing or not an object: {"note":{...}} reads
        // the inner object, while a bare {"fileid":...} reads itself.
        JSONObject json = responseJson.optJSONObject("note");
        if (json == null) {
            json = responseJson;
        }
        this.fileid = json.getString("fileid");
        this.groupid = json.getString("groupid");
        this.title = json.getString("title");
        this.content = json.getString("content");
        this.mtime = json.getLong("mtime");
    }

    public static NoteInfo fromJsonObject(JSONObject json) throws JSONException {
        // The same unwrapping applies here, so an element holding its own "note" object is read
        // from that inner object.
        return new NoteInfo(json);
    }
}
