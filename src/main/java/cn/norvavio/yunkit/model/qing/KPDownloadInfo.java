/*
 * Holds a download url and its sha1, read from a nested "fileinfo" object when present or else
 * from the top level.
 */
package cn.norvavio.yunkit.model.qing;

import cn.norvavio.yunkit.model.YunData;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import org.json.JSONException;
import org.json.JSONObject;

public class KPDownloadInfo extends YunData {

    private static final long serialVersionUID = 8469658046612085344L;

    @Expose
    @SerializedName("url")
    public final String url;

    @Expose
    @SerializedName("sha1")
    public final String sha1;

    public KPDownloadInfo(String url, String sha1) {
        super(EMPTY_JSON);

        this.url = url;
        this.sha1 = sha1;
    }

    public KPDownloadInfo(JSONObject responseJson) throws JSONException {
        super(responseJson);

        JSONObject json = responseJson.optJSONObject("fileinfo");
        if (json == null) {
            json = responseJson;
        }

        // Both keys are required, unlike the block variant where sha1 is optional; a missing one
        // throws JSONException.
        this.url = json.getString("url");
        this.sha1 = json.getString("sha1");
    }

    public static KPDownloadInfo fromJsonObject(JSONObject jsonObject)
            throws JSONException {
        return new KPDownloadInfo(jsonObject);
    }
}
