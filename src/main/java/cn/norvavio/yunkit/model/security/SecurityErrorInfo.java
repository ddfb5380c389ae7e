/*
 * Holds an error reply as a numeric code and a message, read from the keys code and msg either by
 * the JSON constructor or by Gson through the annotations; fromJsonObject forwards to the
 * constructor.
 */
package cn.norvavio.yunkit.model.security;

import cn.norvavio.yunkit.model.YunData;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import org.json.JSONException;
import org.json.JSONObject;

public class SecurityErrorInfo extends YunData {

    private static final long serialVersionUID = 2288853814337851082L;

    @Expose
    @SerializedName("code")
    public final int errorCode;
    @Expose
    @SerializedName("msg")
    public final String errorMsg;

    public SecurityErrorInfo(JSONObject jo) throws JSONException {
        super(jo);
        // optInt gives 0 and optString an empty string when the key is absent, so a reply without
        // a code reads as code 0.
        errorCode = jo.optInt("code");
        errorMsg = jo.optString("msg");
    }
    private SecurityErrorInfo(int errorCode, String errorMsg) {
        super(EMPTY_JSON);
        this.errorCode = errorCode;
        this.errorMsg = errorMsg;
    }
    public static SecurityErrorInfo fromJsonObject(JSONObject jo) throws JSONException {
        return new SecurityErrorInfo(jo);
    }
}
