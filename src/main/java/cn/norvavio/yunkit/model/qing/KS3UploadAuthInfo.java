/*
 * Holds the values returned for authorizing an upload, built directly or parsed by fromJsonObject
 * from a flat JSON object, and carries no Gson annotations.
 */
package cn.norvavio.yunkit.model.qing;

import cn.norvavio.yunkit.model.YunData;

import org.json.JSONException;
import org.json.JSONObject;

public class KS3UploadAuthInfo extends YunData {

    private static final long serialVersionUID = 1474446185273282521L;

    public final String upload_url;

    public final String authorization;

    public final String bucket_name;

    public final String object_key;

    public final String date;

    public final String content_type;

    public final boolean x_kss_newfilename_in_body;

    public KS3UploadAuthInfo(String upload_url, String authorization,
            String bucket_name, String object_key, String date,
            String content_type, boolean x_kss_newfilename_in_body) {
        this.upload_url = upload_url;
        this.authorization = authorization;
        this.bucket_name = bucket_name;
        this.object_key = object_key;
        this.date = date;
        this.content_type = content_type;
        this.x_kss_newfilename_in_body = x_kss_newfilename_in_body;
    }

    public static KS3UploadAuthInfo fromJsonObject(JSONObject jsonObject)
            throws JSONException {
        // upload_url, authorization, date and content_type are required; bucket_name and
        // object_key default to "", and the flag comes from the hyphenated key
        // "x-kss-newfilename-in-body", becoming false when absent.
        return new KS3UploadAuthInfo(jsonObject.getString("upload_url"),
                jsonObject.getString("authorization"),
                jsonObject.optString("bucket_name"),
                jsonObject.optString("object_key"),
                jsonObject.getString("date"),
                jsonObject.getString("content_type"),
                jsonObject.optBoolean("x-kss-newfilename-in-body"));
    }

}
