package cn.norvavio.yunkit.model.qing;

import cn.norvavio.yunkit.model.YunData;

import org.json.JSONObject;

/**
 * The reading position kept for a file; it carries the id of the file it was asked for.
 */
public class ReadMemoryInfo extends YunData {

    public final String fileid;

    public ReadMemoryInfo(String fileid, JSONObject json) {
        super(json);
        this.fileid = fileid;
    }

    public static ReadMemoryInfo fromJsonObject(String fileid, JSONObject json) {
        return new ReadMemoryInfo(fileid, json);
    }
}
