/*
 * Describes one recycle-bin entry as immutable fields read from a JSON object. Outside the
 * package, fromJsonObject is the only way to build one, since both constructors are
 * package-private.
 */
package cn.norvavio.yunkit.model.v3;

import cn.norvavio.yunkit.model.YunData;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 回收站文件信息数据结构
 */
public class RecoveryInfo extends YunData {
    private static final long serialVersionUID = 5205868305102550420L;
    @Expose
    @SerializedName(value = "fsha")
    public final String fsha;
    @Expose
    @SerializedName(value = "ctime")
    public final long ctime;
    @Expose
    @SerializedName(value = "parentid")
    public final String parentid;
    @Expose
    @SerializedName(value = "fsize")
    public final long fsize;
    @Expose
    @SerializedName(value = "fver")
    public final long fver;
    @Expose
    @SerializedName(value = "ftype")
    public final String ftype;
    @Expose
    @SerializedName(value = "fname")
    public final String fname;
    @Expose
    @SerializedName(value = "mtime")
    public final long mtime;
    @Expose
    @SerializedName(value = "groupid")
    public final String groupid;
    @Expose
    @SerializedName(value = "fileid")
    public final String fileid;


    RecoveryInfo(String fsha, long ctime, String parentid, long fsize, long fver, String ftype, String fname, long mtime, String groupid, String fileid) {
        // Built by hand, so the base class receives EMPTY_JSON instead of a source object.
        super(EMPTY_JSON);
        this.fsha = fsha;
        this.ctime = ctime;
        this.parentid = parentid;
        this.fsize = fsize;
        this.fver = fver;
        this.ftype = ftype;
        this.fname = fname;
        this.mtime = mtime;
        this.groupid = groupid;
        this.fileid = fileid;
    }

    /**
     * Strict parse: fsha, ctime, fsize, fver, ftype, fname and mtime must be present, or getString
     * or getLong throws JSONException and no object is made. parentid, groupid and fileid are
     * optional and default to empty strings.
     */
    RecoveryInfo(JSONObject jsonObject) throws JSONException {
        super(jsonObject);
        this.fsha = jsonObject.getString("fsha");
        this.ctime = jsonObject.getLong("ctime");
        this.parentid = jsonObject.optString("parentid");
        this.fsize = jsonObject.getLong("fsize");
        this.fver = jsonObject.getLong("fver");
        this.ftype = jsonObject.getString("ftype");
        this.fname = jsonObject.getString("fname");
        this.mtime = jsonObject.getLong("mtime");
        this.groupid = jsonObject.optString("groupid");
        this.fileid = jsonObject.optString("fileid");
    }
    /**
     * Unlike the sibling types there is no null check here, so callers must pass a non-null
     * object; a missing required key surfaces as JSONException to the caller.
     */
    public static RecoveryInfo fromJsonObject(JSONObject jsonObject) throws JSONException {
        return new RecoveryInfo(jsonObject);
    }

}
