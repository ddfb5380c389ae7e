/*
 * Turns the "messages" array of a reply into MessageInfo objects in array order, after passing the
 * whole object to YunData.
 */
package cn.norvavio.yunkit.model.qing;

import cn.norvavio.yunkit.model.YunData;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The list of MessageInfo under "messages"; a missing "messages" gives an empty list.
 */
public class MessageInfos extends YunData {

    public final ArrayList<MessageInfo> messageInfos;

    public MessageInfos(JSONObject json) throws JSONException {
        super(json);
        JSONArray array = json.optJSONArray("messages");
        this.messageInfos = new ArrayList<MessageInfo>(array == null ? 0 : array.length());
        // A null array stops the loop at once, so the list stays empty.
        for (int i = 0; array != null && i < array.length(); i++) {
            // A message missing a required key throws JSONException and fails the whole list.
            this.messageInfos.add(MessageInfo.fromJsonObject(array.getJSONObject(i)));
        }
    }
}
