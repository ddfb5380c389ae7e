/*
 * Holds the parameters for a KS3 object upload read from a JSON object: the store name at the top
 * level and the upload details nested under put_auth. fromJsonObject is the only parser. The
 * getters and setters just expose the fields, keeping the underscored names of the JSON keys.
 */
package cn.norvavio.yunkit.model.store.uploadInfo;

import cn.norvavio.yunkit.exception.YunException;
import cn.norvavio.yunkit.exception.YunJsonException;

import org.json.JSONException;
import org.json.JSONObject;

public class Ks3UploadInfo {
    private String store;
    private String upload_url;
    private String bucket_name;
    private String object_key;
    private String authorization;
    private String content_type;
    private String date;
    /**
     * Filled from the hyphenated key x-kss-newfilename-in-body, unlike the other fields, whose
     * keys match their names.
     */
    private String x_kss_newfilename_in_body;

    public String getStore() {
        return store;
    }

    public void setStore(String store) {
        this.store = store;
    }

    public String getAuthorization() {
        return authorization;
    }

    public void setAuthorization(String authorization) {
        this.authorization = authorization;
    }

    public String getBucket_name() {
        return bucket_name;
    }

    public void setBucket_name(String bucket_name) {
        this.bucket_name = bucket_name;
    }

    public String getContent_type() {
        return content_type;
    }

    public void setContent_type(String content_type) {
        this.content_type = content_type;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getObject_key() {
        return object_key;
    }

    public void setObject_key(String object_key) {
        this.object_key = object_key;
    }

    public String getUpload_url() {
        return upload_url;
    }

    public void setUpload_url(String upload_url) {
        this.upload_url = upload_url;
    }

    public String getX_kss_newfilename_in_body() {
        return x_kss_newfilename_in_body;
    }

    public void setX_kss_newfilename_in_body(String x_kss_newfilename_in_body) {
        this.x_kss_newfilename_in_body = x_kss_newfilename_in_body;
    }

    /**
     * put_auth must be present and be an object. Otherwise the JSONException is wrapped in a
     * YunJsonException carrying the whole input text. Every other key is optional and reads as an
     * empty string when absent.
     */
    public static Ks3UploadInfo fromJsonObject(JSONObject obj) throws YunException {
        JSONObject putAuth;
        try {
            putAuth = obj.getJSONObject("put_auth");
        } catch (JSONException e) {
            throw new YunJsonException(obj.toString(), e);
        }
        Ks3UploadInfo uploadInfo = new Ks3UploadInfo();
        // store comes from the outer object, and the remaining fields come from put_auth.
        uploadInfo.setStore(obj.optString("store"));
        uploadInfo.setAuthorization(putAuth.optString("authorization"));
        uploadInfo.setBucket_name(putAuth.optString("bucket_name"));
        uploadInfo.setContent_type(putAuth.optString("content_type"));
        uploadInfo.setDate(putAuth.optString("date"));
        uploadInfo.setObject_key(putAuth.optString("object_key"));
        uploadInfo.setUpload_url(putAuth.optString("upload_url"));
        uploadInfo.setX_kss_newfilename_in_body(putAuth.optString("x-kss-newfilename-in-body"));
        return uploadInfo;
    }
}
