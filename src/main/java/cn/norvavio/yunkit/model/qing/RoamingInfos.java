/*
 * Collects the "roaminginfos" array into RoamingInfo objects in array order. The list is sized up
 * front from the array length, or 0 when the key is absent or not an array.
 */
package cn.norvavio.yunkit.model.qing;

import cn.norvavio.yunkit.model.YunData;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The list of RoamingInfo under "roaminginfos"; a missing "roaminginfos" gives an empty list.
 */
public class RoamingInfos extends YunData {

    public final ArrayList<RoamingInfo> roamingInfos;

    public RoamingInfos(JSONObject json) throws JSONException {
        super(json);
        JSONArray array = json.optJSONArray("roaminginfos");
        this.roamingInfos = new ArrayList<RoamingInfo>(array == null ? 0 : array.length());
        for (int i = 0; array != null && i < array.length(); i++) {
            // One element that fails to parse aborts the constructor with JSONException.
            this.roamingInfos.add(RoamingInfo.fromJsonObject(array.getJSONObject(i)));
        }
    }
}
