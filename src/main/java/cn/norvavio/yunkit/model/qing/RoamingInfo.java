/*
 * Holds one roaming record: ids, name, path, size, status, several time values, and the ids, names
 * and types of an original and a current device. An instance is built either field by field or
 * from a parsed JSON response. The JSON path reads the record from a nested "roaminginfo" object
 * when one is present and from the top level otherwise. The Gson annotations name the keys used
 * when Gson handles the object, while the JSON constructor reads its keys itself with org.json.
 */
package cn.norvavio.yunkit.model.qing;

import cn.norvavio.yunkit.model.YunData;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import org.json.JSONException;
import org.json.JSONObject;

public class RoamingInfo extends YunData {
    private static final long serialVersionUID = -4597674850454186272L;

    public final String result;
    @Expose()
    @SerializedName("roamingid")
    public final String roamingid;
    @Expose()
    @SerializedName("fileid")
    public final String fileid;
    @Expose()
    @SerializedName("app_type")
    public final String app_type;
    @Expose()
    @SerializedName("operation")
    public final String operation;
    @Expose()
    @SerializedName("name")
    public final String name;
    @Expose()
    @SerializedName("original_device_id")
    public final String original_device_id;
    @Expose()
    @SerializedName("original_device_name")
    public final String original_device_name;
    @Expose()
    @SerializedName("original_device_type")
    public final String original_device_type;
    @Expose()
    @SerializedName("current_device_id")
    public final String current_device_id;
    @Expose()
    @SerializedName("current_device_type")
    public final String current_device_type;
    @Expose()
    @SerializedName("current_device_name")
    public final String current_device_name;
    @Expose()
    @SerializedName("ctime")
    public final long ctime;
    @Expose()
    @SerializedName("collection_time")
    public final long collection_time;
    @Expose()
    @SerializedName("file_ctime")
    public final long file_ctime;
    @Expose()
    @SerializedName("status")
    public final String status;
    @Expose()
    @SerializedName("path")
    public final String path;
    @Expose()
    @SerializedName("size")
    public final long size;
    @Expose()
    @SerializedName("userid")
    public final String userid;
    @Expose()
    @SerializedName("is_tmp")
    public final boolean is_tmp;
    @Expose()
    @SerializedName("file_src")
    public final String file_src;
    @Expose()
    @SerializedName("moved_to_group")
    public final String moved_to_group;
    @Expose()
    @SerializedName("external")
    public final JSONParam external;
    /**
     * Its serialized name is "is_deleted", but the JSON constructor reads the key "deleted".
     */
    @Expose()
    @SerializedName("is_deleted")
    public final boolean is_deleted;
    @Expose()
    @SerializedName("mtime")
    public final long mtime;

    /**
     * Stores the given values in parameter order without checks, and the base class gets
     * EMPTY_JSON instead of a response. current_device_name comes before current_device_type among
     * the parameters, though the fields are declared the other way round, so callers must follow
     * the parameter order.
     */
    public RoamingInfo(String result, String roamingid, String fileid, String app_type, String operation, String name,
                        String original_device_id, String original_device_name, String original_device_type,
                        String current_device_id, String current_device_name, String current_device_type,
                        long ctime, long collection_time, long file_ctime, String status, String path, long size,
                        String userid, boolean is_tmp, String file_src, String moved_to_group, JSONParam external, boolean is_deleted,
                        long mtime) {
        super(EMPTY_JSON);
        this.result = result;
        this.roamingid = roamingid;
        this.fileid = fileid;
        this.app_type = app_type;
        this.operation = operation;
        this.name = name;
        this.original_device_id = original_device_id;
        this.original_device_name = original_device_name;
        this.original_device_type = original_device_type;
        this.current_device_id = current_device_id;
        this.current_device_type = current_device_type;
        this.current_device_name = current_device_name;
        this.ctime = ctime;
        this.collection_time = collection_time;
        this.file_ctime = file_ctime;
        this.status = status;
        this.path = path;
        this.size = size;
        this.userid = userid;
        this.is_tmp = is_tmp;
        this.file_src = file_src;
        this.moved_to_group = moved_to_group;
        this.external = external;
        this.is_deleted = is_deleted;
        this.mtime = mtime;
    }

    /**
     * Keys read through getString or getLong are required, and a missing one raises JSONException.
     * result, moved_to_group, external, deleted and mtime use opt reads and fall back to an empty
     * string, 0 or false.
     */
    public RoamingInfo(JSONObject jsonObject) throws JSONException {
        // The base class receives the outer object as given, before any unwrapping.
        super(jsonObject);
        // Read before unwrapping, so it comes from the outer object; optString gives an empty
        // string when the key is absent.
        this.result = jsonObject.optString("result");
        JSONObject data = jsonObject.optJSONObject("roaminginfo");
        // When the response wraps the record in "roaminginfo", all later reads use that nested
        // object. For example, {"result":"ok","roaminginfo":{...}} reads result from the outside
        // and roamingid from the inside.
        if (data != null) {
            jsonObject = data;
        }
        this.roamingid = jsonObject.getString("roamingid");
        this.fileid = jsonObject.getString("fileid");
        this.app_type = jsonObject.getString("app_type");
        this.operation = jsonObject.getString("operation");
        this.name = jsonObject.getString("name");
        this.original_device_id = jsonObject.getString("original_device_id");
        this.original_device_name = jsonObject.getString("original_device_name");
        this.original_device_type = jsonObject.getString("original_device_type");
        this.current_device_id = jsonObject.getString("current_device_id");
        this.current_device_type = jsonObject.getString("current_device_type");
        this.current_device_name = jsonObject.getString("current_device_name");
        this.ctime = jsonObject.getLong("ctime");
        this.collection_time = jsonObject.getLong("collection_time");
        this.file_ctime = jsonObject.getLong("file_ctime");
        this.status = jsonObject.getString("status");
        this.path = jsonObject.getString("path");
        this.size = jsonObject.getLong("size");
        this.userid = jsonObject.getString("userid");
        // is_tmp arrives as a number, not a boolean: 1 gives true, and any other value, such as 0
        // or 2, gives false.
        long isTmpData = jsonObject.getLong("is_tmp");
        if (isTmpData == 1) {
            this.is_tmp = true;
        } else {
            this.is_tmp = false;
        }
        this.file_src = jsonObject.getString("file_src");
        this.moved_to_group = jsonObject.optString("moved_to_group");
        // When "external" is absent, the string "" is passed to JSONParam.fromJson.
        this.external = JSONParam.fromJson(jsonObject.optString("external", ""));
        // optInt yields 0 for a missing key, so an absent "deleted" means false; only the value 1
        // sets true.
        this.is_deleted = jsonObject.optInt("deleted") == 1;
        // mtime falls back to 0 when the key is absent.
        this.mtime = jsonObject.optLong("mtime");
    }


    /**
     * Static factory with the same behaviour and exceptions as the JSON constructor.
     */
    public static RoamingInfo fromJsonObject(JSONObject jsonObject) throws JSONException {
        return new RoamingInfo(jsonObject);
    }
}
