/*
 * Carries a download URL and its MD5 value for S3 storage, read from a response that may wrap them
 * in a "fileinfo" object.
 */
package cn.norvavio.yunkit.model.qing;

import cn.norvavio.yunkit.model.YunData;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import org.json.JSONException;
import org.json.JSONObject;

public class S3DownloadInfo extends YunData {
    private static final long serialVersionUID = 2848690811173021102L;

    @Expose
    @SerializedName("url")
    public final String url;
    @Expose
    @SerializedName("md5")
    public final String md5;

    public S3DownloadInfo(String url, String md5) {
        super(EMPTY_JSON);
        this.url = url;
        this.md5 = md5;
    }

    public S3DownloadInfo(JSONObject jsonObject) throws JSONException {
        super(jsonObject);
        // Unwraps "fileinfo" when present, so both a full response and the bare file object parse.
        // url and md5 are required, and a missing one raises JSONException.
        JSONObject data = jsonObject.optJSONObject("fileinfo");
        if (data != null) {
            jsonObject = data;
        }
        url = jsonObject.getString("url");
        md5 = jsonObject.getString("md5");
    }

    public static S3DownloadInfo fromJsonObject(JSONObject jsonObject) throws JSONException {
        return new S3DownloadInfo(jsonObject);
    }
}
