package cn.norvavio.yunkit.model.store.QiNiu;

import org.json.JSONObject;

/**
 * The QiNiu store's answer to making the file from its blocks: the file's sha1.
 */
public class QiNiuUploadResult {
    public String sha1;

    public static QiNiuUploadResult fromJsonObject(JSONObject obj) {
        QiNiuUploadResult result = new QiNiuUploadResult();
        result.sha1 = obj.optString("sha1");
        return result;
    }
}
