package cn.norvavio.yunkit.model.qing;

import cn.norvavio.yunkit.model.YunData;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A remark on a card or a file, or a reply to another remark (parentid).
 */
public class RemarkInfo extends YunData {

    private static final long serialVersionUID = 5514068215630447713L;

    @Expose
    @SerializedName("id")
    public final String id;

    @Expose
    @SerializedName("cardid")
    public final String cardid;

    /**
     * "" for a remark that replies to none.
     */
    @Expose
    @SerializedName("parentid")
    public final String parentid;

    @Expose
    @SerializedName("content")
    public final String content;

    @Expose
    @SerializedName("userid")
    public final String userid;

    @Expose
    @SerializedName("istop")
    public final String istop;

    @Expose
    @SerializedName("ctime")
    public final long ctime;

    /**
     * The remark may sit under "remark" or be the given object itself.
     */
    public RemarkInfo(JSONObject responseJson) throws JSONException {
        super(responseJson);
        JSONObject json = responseJson.optJSONObject("remark");
        if (json == null) {
            json = responseJson;
        }
        this.id = json.getString("id");
        this.cardid = json.getString("cardid");
        this.parentid = json.optString("parentid");
        this.content = json.getString("content");
        this.userid = json.getString("userid");
        this.istop = json.getString("istop");
        this.ctime = json.getLong("ctime");
    }

    public static RemarkInfo fromJsonObject(JSONObject json) throws JSONException {
        return new RemarkInfo(json);
    }
}
