package cn.norvavio.yunkit.model.qing;

import cn.norvavio.yunkit.model.YunData;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A note kept in a group.
 */
public class NoteInfo extends YunData {

    public NoteInfo(JSONObject json) throws JSONException {
        super(json);
    }

    public static NoteInfo fromJsonObject(JSONObject json) throws JSONException {
        return new NoteInfo(json);
    }
}
