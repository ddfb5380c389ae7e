/*
 * Builds the remark list from the response's "remarks" array, one RemarkInfo per element and in
 * order. Each element can be read bare because RemarkInfo falls back to the object itself when it
 * has no "remark" key.
 */
package cn.norvavio.yunkit.model.qing;

import cn.norvavio.yunkit.model.YunData;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The list of RemarkInfo under "remarks"; a missing "remarks" gives an empty list.
 */
public class RemarkInfos extends YunData {

    public final ArrayList<RemarkInfo> remarkInfos;

    public RemarkInfos(JSONObject json) throws JSONException {
        super(json);
        JSONArray array = json.optJSONArray("remarks");
        this.remarkInfos = new ArrayList<RemarkInfo>(array == null ? 0 : array.length());
        // Any element RemarkInfo cannot read, such as one missing id or ctime, throws
        // JSONException, so no partial list survives.
        for (int i = 0; array != null && i < array.length(); i++) {
            this.remarkInfos.add(RemarkInfo.fromJsonObject(array.getJSONObject(i)));
        }
    }
}
