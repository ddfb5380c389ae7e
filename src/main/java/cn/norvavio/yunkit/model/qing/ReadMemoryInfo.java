package cn.norvavio.yunkit.model.qing;

import cn.norvavio.yunkit.model.YunData;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import org.json.JSONObject;

/**
 * The reading position kept for a file; it carries the id of the file it was asked for.
 */
public class ReadMemoryInfo extends YunData {

    public final String fileid;

    @Expose
    @SerializedName("value")
    public final String value;

    @Expose
    @SerializedName("mtime")
    public final long mtime;

    public ReadMemoryInfo(String fileid, JSONObject json) {
        super(json);
        this.fileid = fileid;
        this.value = json.optString("value");
        this.mtime = json.optLong("mtime");
    }

    public static ReadMemoryInfo fromJsonObject(String fileid, JSONObject json) {
        return new ReadMemoryInfo(fileid, json);
    }
}
