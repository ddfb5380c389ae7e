/*
 * Holds one failed-operation entry: which file failed, its result value and a message, read from
 * JSON or set directly.
 */
package cn.norvavio.yunkit.model.qing;

import cn.norvavio.yunkit.model.YunData;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import org.json.JSONException;
import org.json.JSONObject;

public class FailInfo extends YunData {
    private static final long serialVersionUID = -6236844660408821891L;

    @Expose
    @SerializedName("fileid")
    public final String fileid;

    @Expose
    @SerializedName("result")
    public final String result;

    @Expose
    @SerializedName("fname")
    public final String fname;

    @Expose
    @SerializedName("msg")
    public final String msg;

    public FailInfo(String fileid, String result, String fname, String msg) {
        super(YunData.EMPTY_JSON);
        this.fileid = fileid;
        this.result = result;
        this.fname = fname;
        this.msg = msg;
    }

    /**
     * result and msg are required and throw JSONException when missing. fileid and fname fall back
     * to an empty string, so an entry with no file attached still parses.
     */
    public FailInfo(JSONObject json) throws JSONException {
        super(json);
        this.fileid = json.optString("fileid");
        this.result = json.getString("result");

        this.fname = json.optString("fname");
        this.msg = json.getString("msg");
    }

    public static FailInfo fromJsonObject(JSONObject json) throws JSONException {
        return new FailInfo(json);
    }
}
