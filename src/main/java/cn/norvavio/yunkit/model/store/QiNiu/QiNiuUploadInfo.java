/*
 * Reads an upload token, upload address and expiry from a JSON object, with absent keys becoming
 * empty strings or 0.
 */
package cn.norvavio.yunkit.model.store.QiNiu;

import org.json.JSONObject;

public class QiNiuUploadInfo {
    public String token;
    public String upload_url;
    public long expires;

    public static QiNiuUploadInfo fromJsonObject(JSONObject obj) {
        QiNiuUploadInfo info = new QiNiuUploadInfo();
        info.token = obj.optString("token");
        info.upload_url = obj.optString("upload_url");
        info.expires = obj.optLong("expires");
        return info;
    }
}
