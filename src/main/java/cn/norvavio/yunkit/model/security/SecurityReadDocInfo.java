/*
 * Holds a document read reply: its guid, secret key and a list of access rights. The JSON
 * constructor reads the two scalar keys with optString, then turns each object in the docrights
 * array into a SecurityRight via SecurityRight.fromJsonObject. The rights keep the order they have
 * in the array.
 */
package cn.norvavio.yunkit.model.security;

import cn.norvavio.yunkit.model.YunData;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SecurityReadDocInfo extends YunData {
    private static final long serialVersionUID = -3374390383249817692L;
    @Expose
    @SerializedName("docguid")
    public final String docGuid;
    @Expose
    @SerializedName("docsecretkey")
    public final String docSecretKey;
    @Expose
    @SerializedName("docrights")
    public final ArrayList<SecurityRight> rights;

    public SecurityReadDocInfo(JSONObject jo) throws JSONException {
        super(jo);
        docGuid = jo.optString("docguid");
        docSecretKey = jo.optString("docsecretkey");
        // optJSONArray returns null for a missing or non-array value; the list is still created,
        // so rights is empty rather than null in that case.
        final JSONArray ja = jo.optJSONArray("docrights");
        rights = new ArrayList<SecurityRight>();
        if (ja != null) {
            for (int i = 0, size = ja.length(); i < size; ++i) {
                // getJSONObject throws JSONException if an element is not an object, which aborts
                // the whole constructor instead of skipping that element.
                final SecurityRight securityRight = SecurityRight.fromJsonObject(ja.getJSONObject(i));
                if (securityRight != null) {
                    rights.add(securityRight);
                }
            }
        }
    }
    private SecurityReadDocInfo(String docGuid, String docSecretKey, ArrayList<SecurityRight> rights) {
        super(EMPTY_JSON);
        this.docGuid = docGuid;
        this.docSecretKey = docSecretKey;
        this.rights = rights;
    }
    public static SecurityReadDocInfo fromJsonObject(JSONObject jo) throws JSONException {
        return new SecurityReadDocInfo(jo);
    }
}
