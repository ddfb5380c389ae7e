/*
 * Wraps upload authorization data whose store field names the storage backend. It keeps the raw
 * "uploadinfo" object so a caller can convert it into that backend's model. Unlike the download
 * wrapper, it does not extend YunData. The S3 and QiNiu getters parse the whole object, while the
 * KS3 and Tencent getters parse its nested "put_auth" object.
 */
package cn.norvavio.yunkit.model.qing;

import cn.norvavio.yunkit.exception.YunException;
import cn.norvavio.yunkit.exception.YunJsonException;
import cn.norvavio.yunkit.model.store.QiNiu.QiNiuUploadInfo;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import org.json.JSONException;
import org.json.JSONObject;

public class UnivUploadAuthInfo {
    @Expose()
    @SerializedName("store")
    public final String store;

    public final JSONObject jsonObject;

    public UnivUploadAuthInfo(String store, JSONObject jsonObject) {
        this.store = store;
        this.jsonObject = jsonObject;
    }

    // 没有`store`字段时使用默认store。
    public static UnivUploadAuthInfo fromJsonObject(JSONObject jsonObject, String defaultStore) throws YunJsonException {
        // A missing "uploadinfo" raises JSONException, which is rethrown as YunJsonException with
        // the full response text. When the object has no store, defaultStore is used instead.
        try {
            JSONObject data = jsonObject.getJSONObject("uploadinfo");
            if (data.has("store")) {
                return fromJsonObject(data);
            } else {
                return new UnivUploadAuthInfo(defaultStore, data);
            }
        } catch (JSONException e) {
            throw new YunJsonException(jsonObject.toString(), e);
        }
    }

    public static UnivUploadAuthInfo fromJsonObject(JSONObject jsonObject) throws JSONException {
        // store is required; a missing key raises JSONException.
        return new UnivUploadAuthInfo(jsonObject.getString("store"), jsonObject);
    }

    /**
     * Passes the object straight through without a try block, whereas the other getters wrap
     * JSONException in YunException.
     */
    public QiNiuUploadInfo getQiNiuUploadInfo() throws YunException {
        return QiNiuUploadInfo.fromJsonObject(jsonObject);
    }

    public S3UploadAuthInfo getS3UploadAuthInfo() throws YunException {
        try {
            return S3UploadAuthInfo.fromJsonObject(jsonObject);
        } catch (JSONException e) {
            throw new YunException(e);
        }
    }

    public KS3UploadAuthInfo getKS3UploadAuthInfo() throws YunException {
        try {
            // A missing "put_auth" object raises JSONException, which is reported as YunException;
            // the Tencent getter below does the same.
            return KS3UploadAuthInfo.fromJsonObject(jsonObject.getJSONObject("put_auth"));
        } catch (JSONException e) {
            throw new YunException(e);
        }
    }

    public TencentUploadAuthInfo getTencentUploadAuthInfo() throws YunException {
        try {
            return TencentUploadAuthInfo.fromJsonObject(jsonObject.getJSONObject("put_auth"));
        } catch (JSONException e) {
            throw new YunException(e);
        }
    }
}
