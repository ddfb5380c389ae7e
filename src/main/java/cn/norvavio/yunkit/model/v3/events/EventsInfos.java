/*
 * Builds the event list from the response's "events" array, one EventsInfo per element in array
 * order, presized to the array length.
 */
package cn.norvavio.yunkit.model.v3.events;

import cn.norvavio.yunkit.model.YunData;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The events under "events"; a missing "events" gives an empty list.
 */
public class EventsInfos extends YunData {

    public final ArrayList<EventsInfo> eventsInfos;

    public EventsInfos(JSONObject json) throws JSONException {
        super(json);
        JSONArray array = json.optJSONArray("events");
        this.eventsInfos = new ArrayList<EventsInfo>(array == null ? 0 : array.length());
        // Testing the null first means a missing "events" gives an empty list. A non-object
        // element throws JSONException.
        for (int i = 0; array != null && i < array.length(); i++) {
            this.eventsInfos.add(EventsInfo.fromJsonObject(array.getJSONObject(i)));
        }
    }
}
