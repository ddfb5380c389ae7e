/*
 * Adds to the file fields the user the file was shared with, read through RoleBaseInfo from the
 * "user" object.
 */
package cn.norvavio.yunkit.model.v3.events;

import cn.norvavio.yunkit.model.v3.RoleBaseInfo;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A file share event's payload: the file and the user it was shared with.
 */
public class FileEventShareUserResource extends FileEventBaseResource {

    private static final long serialVersionUID = -1964538270165283303L;

    @Expose
    @SerializedName("user")
    public final RoleBaseInfo user;

    public FileEventShareUserResource(JSONObject json) throws JSONException {
        super(json);
        // optJSONObject yields null for an absent or non-object "user", and that null goes on to
        // RoleBaseInfo.fromJsonObject as it is.
        user = RoleBaseInfo.fromJsonObject(json.optJSONObject("user"));
    }

    public static FileEventShareUserResource fromJsonObject(JSONObject json) throws JSONException {
        return new FileEventShareUserResource(json);
    }
}
