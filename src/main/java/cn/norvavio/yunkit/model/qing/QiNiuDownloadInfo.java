/*
 * Holds a download URL and its sha1. fromJsonObject reads both from JSON, or the constructor takes
 * them directly.
 */
package cn.norvavio.yunkit.model.qing;

import cn.norvavio.yunkit.model.YunData;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The download URL and SHA-1 for a QiNiu-stored file.
 */
public class QiNiuDownloadInfo extends YunData {

    @Expose
    @SerializedName("url")
    public final String url;
    @Expose
    @SerializedName("sha1")
    public final String sha1;

    public QiNiuDownloadInfo(String url, String sha1) {
        // The values come from arguments, so the base class gets EMPTY_JSON.
        super(EMPTY_JSON);
        this.url = url;
        this.sha1 = sha1;
    }

    public static QiNiuDownloadInfo fromJsonObject(JSONObject json) throws JSONException {
        // Both keys are required; getString throws JSONException when either one is missing.
        return new QiNiuDownloadInfo(json.getString("url"), json.getString("sha1"));
    }
}
