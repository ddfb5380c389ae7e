/*
 * Adds a group's old and new name to the member read by the base class, taking both from the same
 * object after the base constructor has run.
 */
package cn.norvavio.yunkit.model.v3.events;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A group rename event's payload: the old and the new name.
 */
public class GroupEventRenameResource extends GroupEventBaseResource {

    private static final long serialVersionUID = -5019436468186652931L;

    @Expose
    @SerializedName("old_name")
    public final String old_name;

    @Expose
    @SerializedName("name")
    public final String name;

    public GroupEventRenameResource(JSONObject json) throws JSONException {
        super(json);
        // Either name may be missing and becomes "", so {"name":"Team"} yields old_name "" and
        // name "Team".
        old_name = json.optString("old_name");
        name = json.optString("name");
    }

    public static GroupEventRenameResource fromJsonObject(JSONObject json) throws JSONException {
        return new GroupEventRenameResource(json);
    }
}
