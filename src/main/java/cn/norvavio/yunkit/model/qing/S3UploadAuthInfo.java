/*
 * Holds what an S3 upload needs: an access key, a secret key, a session token, a bucket, an object
 * key and an expires value. It is built directly or from a response whose values may sit in a
 * nested "uptoken" object. Unlike the download models, its fields are not final and can be changed
 * after construction.
 */
package cn.norvavio.yunkit.model.qing;

import cn.norvavio.yunkit.model.YunData;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import org.json.JSONException;
import org.json.JSONObject;

public class S3UploadAuthInfo extends YunData {
    private static final long serialVersionUID = 1474446185273282521L;

    @Expose()
    @SerializedName("accesskey")
    public String accesskey;
    @Expose()
    @SerializedName("secretkey")
    public String secretkey;
    @Expose()
    @SerializedName("sessiontoken")
    public String sessiontoken;
    @Expose()
    @SerializedName("bucket")
    public String bucket;
    @Expose()
    @SerializedName("expires")
    public long expires;
    @Expose()
    @SerializedName("key")
    public String key;

    public S3UploadAuthInfo(String accesskey, String secretkey, String sessiontoken, String bucket, long expires,
                            String key) {
        super(EMPTY_JSON);
        this.accesskey = accesskey;
        this.secretkey = secretkey;
        this.sessiontoken = sessiontoken;
        this.bucket = bucket;
        this.expires = expires;
        this.key = key;
    }

    public S3UploadAuthInfo(JSONObject jsonObject) throws JSONException {
        super(jsonObject);
        // Unwraps "uptoken" when present. UnivUploadAuthInfo passes its whole upload info object
        // here, so either layout is accepted.
        JSONObject data = jsonObject.optJSONObject("uptoken");
        if (data != null) {
            jsonObject = data;
        }
        // All six keys are required; the first missing one raises JSONException and no instance is
        // created.
        accesskey = jsonObject.getString("accesskey");
        secretkey = jsonObject.getString("secretkey");
        sessiontoken = jsonObject.getString("sessiontoken");
        bucket = jsonObject.getString("bucket");
        expires = jsonObject.getLong("expires");
        key = jsonObject.getString("key");
    }

    public static S3UploadAuthInfo fromJsonObject(JSONObject jsonObject) throws JSONException {
        return new S3UploadAuthInfo(jsonObject);
    }
}
