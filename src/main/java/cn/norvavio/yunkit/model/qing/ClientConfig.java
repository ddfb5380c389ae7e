/*
 * Holds client settings whose payload arrives as a JSON string under "cfg". That string is parsed
 * a second time, and only allow_cache is kept.
 */
package cn.norvavio.yunkit.model.qing;

import cn.norvavio.yunkit.model.YunData;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import org.json.JSONException;
import org.json.JSONObject;

public class ClientConfig extends YunData {
    private static final long serialVersionUID = -3847755283365422922L;

    @Expose
    @SerializedName("allow_cache")
    public final int allow_cache;

    public ClientConfig(int allow_cache) {
        super(EMPTY_JSON);
        this.allow_cache = allow_cache;
    }

    public ClientConfig(JSONObject json) throws JSONException {
        super(json);
        // A missing cfg, or one that is not valid JSON text, throws JSONException. A missing
        // allow_cache inside it reads as 0.
        String cfg = json.getString("cfg");
        JSONObject cfgJsonObject = new JSONObject(cfg);
        this.allow_cache = cfgJsonObject.optInt("allow_cache");
    }

    public static ClientConfig fromJsonObject(JSONObject json) throws JSONException {
        return new ClientConfig(json);
    }
}
