/*
 * Holds one access right: a principal id and title plus the operation ids granted to that
 * principal. The JSON constructor reads principalid, principaltitle and the operationids array.
 * The public value constructor lets callers build a right directly and stores the passed list
 * itself rather than a copy.
 */
package cn.norvavio.yunkit.model.security;

import cn.norvavio.yunkit.model.YunData;
import cn.norvavio.yunkit.util.TextUtil;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SecurityRight extends YunData {
    private static final long serialVersionUID = 2007288828474232471L;
    @Expose
    @SerializedName("principalid")
    public final String principalId;
    @Expose
    @SerializedName("principaltitle")
    public final String principalTitle;
    @Expose
    @SerializedName("operationids")
    public final ArrayList<String> operationIds;

    public SecurityRight(JSONObject jo) throws JSONException {
        super(jo);
        principalId = jo.optString("principalid");
        principalTitle = jo.optString("principaltitle");
        final JSONArray ja = jo.optJSONArray("operationids");
        // An absent operationids array leaves an empty list, never null.
        operationIds = new ArrayList<String>();
        if (ja != null) {
            for (int i = 0, size = ja.length(); i < size; ++i) {
                final String id = ja.optString(i);
                // Entries that TextUtil.isEmpty flags are skipped rather than stored, and the
                // remaining ids keep their array order.
                if (!TextUtil.isEmpty(id)) {
                    operationIds.add(id);
                }
            }
        }
    }
    public SecurityRight(String principalId, String principalTitle, ArrayList<String> operationIds) {
        super(EMPTY_JSON);
        this.principalId = principalId;
        this.principalTitle = principalTitle;
        this.operationIds = operationIds;
    }
    public static SecurityRight fromJsonObject(JSONObject jo) throws JSONException {
        return new SecurityRight(jo);
    }

}
