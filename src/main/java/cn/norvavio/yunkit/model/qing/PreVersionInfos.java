/*
 * Turns the "histories" array of a reply into PreVersionInfo objects in array order, after passing
 * the whole object to YunData.
 */
package cn.norvavio.yunkit.model.qing;

import cn.norvavio.yunkit.model.YunData;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The list of PreVersionInfo under "histories"; a missing "histories" gives an empty list.
 */
public class PreVersionInfos extends YunData {

    public final ArrayList<PreVersionInfo> preVersionInfos;

    public PreVersionInfos(JSONObject json) throws JSONException {
        super(json);
        JSONArray array = json.optJSONArray("histories");
        this.preVersionInfos = new ArrayList<PreVersionInfo>(array == null ? 0 : array.length());
        // A null array stops the loop at once, so the list stays empty.
        for (int i = 0; array != null && i < array.length(); i++) {
            // An element without "id" throws JSONException and fails the whole list.
            this.preVersionInfos.add(PreVersionInfo.fromJsonObject(array.getJSONObject(i)));
        }
    }
}
