package cn.norvavio.yunkit.model.v3.events;

import cn.norvavio.yunkit.model.YunData;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The event state of the shared folder (the files shared with the user): unread count and latest
 * event, as GroupsStatusInfo gives them for a group.
 */
public class SharedStatusInfo extends YunData {

    private static final long serialVersionUID = 6031598254417406153L;

    @Expose
    @SerializedName("unread")
    public final long unread;

    @Expose
    @SerializedName("last_event")
    public final EventsInfo last_event;

    public SharedStatusInfo(JSONObject json) throws JSONException {
        super(json);
        unread = json.optLong("unread");
        last_event = EventsInfo.fromJsonObject(json.optJSONObject("last_event"));
    }

    /**
     * Returns null for a null object.
     */
    public static SharedStatusInfo fromJsonObject(JSONObject json) throws JSONException {
        if (json == null) {
            return null;
        }
        return new SharedStatusInfo(json);
    }
}
