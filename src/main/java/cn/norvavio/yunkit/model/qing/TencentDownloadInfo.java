/*
 * Carries a download URL and a SHA-1 value for Tencent storage, read from a response that may wrap
 * them in "fileinfo".
 */
package cn.norvavio.yunkit.model.qing;

import cn.norvavio.yunkit.model.YunData;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import org.json.JSONException;
import org.json.JSONObject;

public class TencentDownloadInfo extends YunData {
    private static final long serialVersionUID = 7586106915321428161L;

    @Expose
    @SerializedName("url")
    public final String url;
    @Expose
    @SerializedName("sha1")
    public final String sha1;

    public TencentDownloadInfo(String url, String sha1) {
        super(EMPTY_JSON);
        this.url = url;
        this.sha1 = sha1;
    }

    public TencentDownloadInfo(JSONObject jsonObject) throws JSONException {
        super(jsonObject);
        JSONObject data = jsonObject.optJSONObject("fileinfo");
        if (data != null) {
            jsonObject = data;
        }
        // Unlike the S3 variant, both keys are optional. A missing url or sha1 becomes an empty
        // string instead of raising JSONException, so callers should check for empty values.
        url = jsonObject.optString("url");
        sha1 = jsonObject.optString("sha1");
    }

    public static TencentDownloadInfo fromJsonObject(JSONObject jsonObject) throws JSONException {
        return new TencentDownloadInfo(jsonObject);
    }
}
