/*
 * Collects the entries of a "faillist" array into FailInfo objects, in array order. A missing or
 * non-array faillist gives an empty list, never null. One malformed entry fails the whole
 * construction.
 */
package cn.norvavio.yunkit.model.qing;

import cn.norvavio.yunkit.model.YunData;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FailInfos extends YunData {

    public final ArrayList<FailInfo> failInfos;

    public FailInfos(JSONObject json) throws JSONException {
        super(json);
        JSONArray array = json.optJSONArray("faillist");
        if (array != null) {
            this.failInfos = new ArrayList<FailInfo>(array.length());
            for (int i = 0; i < array.length(); i++) {
                this.failInfos.add(FailInfo.fromJsonObject(array.getJSONObject(i)));
            }
        } else {
            this.failInfos = new ArrayList<FailInfo>(0);
        }
    }
}
