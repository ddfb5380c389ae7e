/*
 * Reads one resource entry with every field required. A response missing any of id, userid, name,
 * size or sha1 makes the constructor throw JSONException rather than fill in a default.
 */
package cn.norvavio.yunkit.model.qing;

import cn.norvavio.yunkit.model.YunData;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One user resource.
 */
public class ResourceInfo extends YunData {

    @Expose
    @SerializedName("id")
    public final String id;

    @Expose
    @SerializedName("userid")
    public final String userid;

    @Expose
    @SerializedName("name")
    public final String name;

    @Expose
    @SerializedName("size")
    public final long size;

    @Expose
    @SerializedName("sha1")
    public final String sha1;

    public ResourceInfo(JSONObject json) throws JSONException {
        super(json);
        this.id = json.getString("id");
        this.userid = json.getString("userid");
        this.name = json.getString("name");
        // getLong also accepts a numeric string, so "2048" gives 2048; a non-numeric value throws.
        this.size = json.getLong("size");
        this.sha1 = json.getString("sha1");
    }

    /**
     * UserResourceInfos calls this factory once for each element of its array.
     */
    public static ResourceInfo fromJsonObject(JSONObject json) throws JSONException {
        return new ResourceInfo(json);
    }
}
