/*
 * One message read from JSON. The id, type, sender, recipient and ctime fields are required and
 * throw JSONException when missing, while fileid and fname fall back to "". MessageInfos calls
 * fromJsonObject for each element of its array.
 */
package cn.norvavio.yunkit.model.qing;

import cn.norvavio.yunkit.model.YunData;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A message from one user to another about a file (a file shared by link).
 */
public class MessageInfo extends YunData {

    private static final long serialVersionUID = 2871190368742137516L;

    @Expose
    @SerializedName("id")
    public final String id;

    @Expose
    @SerializedName("type")
    public final String type;

    @Expose
    @SerializedName("from_userid")
    public final String from_userid;

    @Expose
    @SerializedName("to_userid")
    public final String to_userid;

    @Expose
    @SerializedName("fileid")
    public final String fileid;

    @Expose
    @SerializedName("fname")
    public final String fname;

    @Expose
    @SerializedName("ctime")
    public final long ctime;

    public MessageInfo(JSONObject json) throws JSONException {
        super(json);
        this.id = json.getString("id");
        this.type = json.getString("type");
        this.from_userid = json.getString("from_userid");
        this.to_userid = json.getString("to_userid");
        // A message with no file gives "" for fileid and fname rather than failing the parse.
        this.fileid = json.optString("fileid");
        this.fname = json.optString("fname");
        // ctime is required too; a missing key fails the whole message, and with it the
        // MessageInfos list.
        this.ctime = json.getLong("ctime");
    }

    /**
     * The per-element factory MessageInfos uses for each entry of "messages".
     */
    public static MessageInfo fromJsonObject(JSONObject json) throws JSONException {
        return new MessageInfo(json);
    }
}
