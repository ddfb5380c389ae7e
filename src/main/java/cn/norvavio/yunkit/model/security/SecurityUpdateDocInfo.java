/*
 * Holds a document update reply with the same shape as the create reply: a guid and an encrypted
 * data string read from docguid and docencdata. fromJsonObject forwards to the JSON constructor,
 * and the Gson annotations map the same keys.
 */
package cn.norvavio.yunkit.model.security;

import cn.norvavio.yunkit.model.YunData;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import org.json.JSONException;
import org.json.JSONObject;

public class SecurityUpdateDocInfo extends YunData {
    private static final long serialVersionUID = 5238992378595966214L;
    @Expose
    @SerializedName("docguid")
    public final String docGuid;
    @Expose
    @SerializedName("docencdata")
    public final String encData;

    public SecurityUpdateDocInfo(JSONObject jo) throws JSONException {
        super(jo);
        // optString gives an empty string for a missing key, so neither field is null after
        // parsing.
        docGuid = jo.optString("docguid");
        encData = jo.optString("docencdata");
    }

    private SecurityUpdateDocInfo(String docGuid, String encData) {
        super(EMPTY_JSON);
        this.docGuid = docGuid;
        this.encData = encData;
    }

    public static SecurityUpdateDocInfo fromJsonObject(JSONObject jo) throws JSONException {
        return new SecurityUpdateDocInfo(jo);
    }
}
