package cn.norvavio.yunkit.model.qing;

import cn.norvavio.yunkit.model.YunData;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One earlier version of a file; its id is what the history download takes.
 */
public class PreVersionInfo extends YunData {

    @Expose
    @SerializedName("id")
    public final String id;

    public PreVersionInfo(JSONObject json) throws JSONException {
        super(json);
        this.id = json.getString("id");
    }

    public static PreVersionInfo fromJsonObject(JSONObject json) throws JSONException {
        return new PreVersionInfo(json);
    }
}
