/*
 * Holds two string lists read from the keys perm and trans. The JSON constructor converts each
 * array with JsonUtil.jsonArrayToArrayList, while the public value constructor takes ready lists.
 * SecurityVersionsGet calls fromJsonObject for its nested versions object.
 */
package cn.norvavio.yunkit.model.security;

import cn.norvavio.yunkit.model.YunData;
import cn.norvavio.yunkit.util.JsonUtil;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class SecurityVersions extends YunData {
    private static final long serialVersionUID = 3381669550815002952L;
    @Expose
    @SerializedName("perm")
    public final ArrayList<String> perm;
    @Expose
    @SerializedName("trans")
    public final ArrayList<String> trans;

    public SecurityVersions(JSONObject jo) throws JSONException {
        super(jo);
        // optJSONArray passes null when a key is missing or not an array, so the resulting list in
        // that case is whatever JsonUtil returns for null.
        perm = JsonUtil.jsonArrayToArrayList(jo.optJSONArray("perm"));
        trans = JsonUtil.jsonArrayToArrayList(jo.optJSONArray("trans"));
    }

    public SecurityVersions(ArrayList<String> perm, ArrayList<String> trans) {
        super(EMPTY_JSON);
        this.perm = perm;
        this.trans = trans;
    }

    public static SecurityVersions fromJsonObject(JSONObject jo) throws JSONException {
        return new SecurityVersions(jo);
    }
}
