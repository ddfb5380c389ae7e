/*
 * Builds the lightlink list from a reply by turning each element of the "lightlinks" array, in
 * order, into a LightlinkInfo.
 */
package cn.norvavio.yunkit.model.qing;

import cn.norvavio.yunkit.model.YunData;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The list of LightlinkInfo under "lightlinks"; a missing "lightlinks" gives an empty list.
 */
public class LightlinkInfos extends YunData {

    public final ArrayList<LightlinkInfo> lightlinkInfos;

    public LightlinkInfos(JSONObject json) throws JSONException {
        super(json);
        JSONArray array = json.optJSONArray("lightlinks");
        // The list is sized to the array's length, or 0 when the key is absent, so adding never
        // grows it.
        this.lightlinkInfos = new ArrayList<LightlinkInfo>(array == null ? 0 : array.length());
        for (int i = 0; array != null && i < array.length(); i++) {
            // getJSONObject throws JSONException when an element is not an object, which fails the
            // whole constructor.
            this.lightlinkInfos.add(LightlinkInfo.fromJsonObject(array.getJSONObject(i)));
        }
    }
}
