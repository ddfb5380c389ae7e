/*
 * Unwraps a reply whose versions object is parsed into SecurityVersions; it uses getJSONObject, so
 * a missing or non-object versions key throws JSONException instead of producing empty lists.
 */
package cn.norvavio.yunkit.model.security;

import cn.norvavio.yunkit.model.YunData;

import org.json.JSONException;
import org.json.JSONObject;

public class SecurityVersionsGet extends YunData {
    public final SecurityVersions versions;

    public SecurityVersionsGet(JSONObject jo) throws JSONException {
        super(jo);
        versions = SecurityVersions.fromJsonObject(jo.getJSONObject("versions"));
    }
}
