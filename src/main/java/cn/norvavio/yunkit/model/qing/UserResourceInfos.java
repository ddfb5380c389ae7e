/*
 * Wraps a response's "resourceinfos" array as ResourceInfo objects in order. ResourceInfo requires
 * all its keys, so one incomplete entry makes this constructor throw instead of skipping that
 * entry.
 */
package cn.norvavio.yunkit.model.qing;

import cn.norvavio.yunkit.model.YunData;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The list of ResourceInfo under "resourceinfos"; a missing "resourceinfos" gives an empty list.
 */
public class UserResourceInfos extends YunData {

    public final ArrayList<ResourceInfo> resourceInfos;

    public UserResourceInfos(JSONObject json) throws JSONException {
        super(json);
        JSONArray array = json.optJSONArray("resourceinfos");
        this.resourceInfos = new ArrayList<ResourceInfo>(array == null ? 0 : array.length());
        // Testing array != null first means a missing key yields an empty list rather than a
        // NullPointerException.
        for (int i = 0; array != null && i < array.length(); i++) {
            this.resourceInfos.add(ResourceInfo.fromJsonObject(array.getJSONObject(i)));
        }
    }
}
