/*
 * Holds a download url and its sha1; fromJsonObject reads both from the top level of the given
 * object and throws JSONException if either key is missing.
 */
package cn.norvavio.yunkit.model.qing;

import cn.norvavio.yunkit.model.YunData;

import org.json.JSONException;
import org.json.JSONObject;

public class KS3DownloadInfo extends YunData {

    private static final long serialVersionUID = -2924794280828609018L;

    public final String url;

    public final String sha1;

    public KS3DownloadInfo(String url, String sha1) {
        this.url = url;
        this.sha1 = sha1;
    }

    public static KS3DownloadInfo fromJsonObject(JSONObject jsonObject)
            throws JSONException {
        return new KS3DownloadInfo(jsonObject.getString("url"),
                jsonObject.getString("sha1"));
    }
}
