/*
 * Wraps a download response whose store field names the storage backend. It keeps the raw JSON so
 * a caller can turn it into the matching provider model after checking store. The two-argument
 * factory takes the "fileinfo" object from a response and falls back to a caller-given store when
 * the object names none. Each provider getter parses the same stored object again and turns a
 * JSONException into a YunException.
 */
package cn.norvavio.yunkit.model.qing;

import cn.norvavio.yunkit.exception.YunException;
import cn.norvavio.yunkit.exception.YunJsonException;
import cn.norvavio.yunkit.model.YunData;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import org.json.JSONException;
import org.json.JSONObject;

public class UnivDownloadInfo extends YunData {
    private static final long serialVersionUID = 7843249047554646361L;

    @Expose
    @SerializedName("url")
    public final String url;
    @Expose
    @SerializedName("store")
    public final String store;

    /**
     * Raw object kept for the provider getters; it is the "fileinfo" object when built through the
     * two-argument factory.
     */
    public final JSONObject jsonObject;

    /**
     * Used when the response carries no store; the base class gets EMPTY_JSON, not the object.
     */
    public UnivDownloadInfo(String store, JSONObject jsonObject) {
        super(EMPTY_JSON);
        this.store = store;
        this.jsonObject = jsonObject;
        // optString gives an empty string when url is absent, so a missing url does not stop
        // construction.
        this.url = jsonObject.optString("url");
    }

    public UnivDownloadInfo(JSONObject jsonObject) throws JSONException {
        super(jsonObject);
        // store is required here; a missing key raises JSONException.
        this.store = jsonObject.getString("store");
        this.jsonObject = jsonObject;
        this.url = jsonObject.optString("url");
    }

    public static UnivDownloadInfo fromJsonObject(JSONObject jsonObject) throws JSONException {
        return new UnivDownloadInfo(jsonObject);
    }

    // 没有`store`字段时使用默认store。
    public static UnivDownloadInfo fromJsonObject(JSONObject jsonObject, String defaultStore) throws YunJsonException {
        // A missing or non-object "fileinfo" raises JSONException, which is rethrown as
        // YunJsonException carrying the whole response text. With store present, the JSON
        // constructor runs on the inner object; otherwise defaultStore is used. For example,
        // {"fileinfo":{"url":"u"}} with defaultStore "s3" gives store "s3" and url "u".
        try {
            JSONObject data = jsonObject.getJSONObject("fileinfo");
            if (data.has("store")) {
                return fromJsonObject(data);
            } else {
                return new UnivDownloadInfo(defaultStore, data);
            }
        } catch (JSONException e) {
            throw new YunJsonException(jsonObject.toString(), e);
        }
    }

    public KPDownloadBlocksInfo getKPDownloadBlocksInfo() throws YunException {
        try {
            return KPDownloadBlocksInfo.fromJsonObject(jsonObject);
        } catch (JSONException e) {
            throw new YunException(e);
        }
    }

    public QiNiuDownloadInfo getQiNiuDownloadInfo() throws YunException {
        try {
            return QiNiuDownloadInfo.fromJsonObject(jsonObject);
        } catch (JSONException e) {
            throw new YunException(e);
        }
    }

    /**
     * The S3 model looks for a nested "fileinfo" and otherwise reads url and md5 from this object
     * directly.
     */
    public S3DownloadInfo getS3DownloadInfo() throws YunException {
        try {
            return S3DownloadInfo.fromJsonObject(jsonObject);
        } catch (JSONException e) {
            throw new YunException(e);
        }
    }


    public KS3DownloadInfo getKS3DownloadInfo() throws YunException {
        try {
            return KS3DownloadInfo.fromJsonObject(jsonObject);
        } catch (JSONException e) {
            throw new YunException(e);
        }
    }


    public TencentDownloadInfo getTencentDownloadInfo() throws YunException {
        try {
            return TencentDownloadInfo.fromJsonObject(jsonObject);
        } catch (JSONException e) {
            throw new YunException(e);
        }
    }

    /**
     * Unlike the url field, this read is strict: a missing url raises JSONException, and a
     * non-string value fails the cast with ClassCastException.
     */
    public String getDownloadUrl() throws Exception {
        return (String)jsonObject.get("url");
    }
}
