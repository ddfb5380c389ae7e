/*
 * Holds a shared link's file and owner details, built from values or parsed from a response that
 * nests them in a "lightlink" object or gives them at the top level. Every key is read with an
 * opt* lookup, so parsing accepts any subset of fields: strings default to "" and numbers to 0.
 * The Gson annotations map each field to the same key the JSON constructor reads.
 */
package cn.norvavio.yunkit.model.qing;

import cn.norvavio.yunkit.model.YunData;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import org.json.JSONException;
import org.json.JSONObject;

public class LightlinkInfo extends YunData {

    private static final long serialVersionUID = 8408497114436639516L;

    @Expose
    @SerializedName("parent")
    public final String parent;

    @Expose
    @SerializedName("url")
    public final String url;

    /**
     * Boxed, so the value constructor can take null; the JSON constructor always stores a number,
     * 0 when the key is absent.
     */
    @Expose
    @SerializedName("fsize")
    public final Long fsize;

    @Expose
    @SerializedName("pic")
    public final String pic;

    @Expose
    @SerializedName("userid")
    public final String userid;

    @Expose
    @SerializedName("groupid")
    public final String groupid;

    @Expose
    @SerializedName("nickname")
    public final String nickname;

    @Expose
    @SerializedName("mtime")
    public final Long mtime;

    @Expose
    @SerializedName("ctime")
    public final Long ctime;

    @Expose
    @SerializedName("fname")
    public final String fname;

    @Expose
    @SerializedName("sid")
    public final String sid;

    @Expose
    @SerializedName("chkcode")
    public final String chkcode;

    @Expose
    @SerializedName("fileid")
    public final String fileid;

    @Expose
    @SerializedName("type")
    public final String type;

    /**
     * Read with optString, so a numeric JSON value is stored as its text, for example 12 becomes
     * "12".
     */
    @Expose
    @SerializedName("user_count")
    public final String user_count;

    /**
     * Unlike fsize, mtime and ctime, this is a primitive long, so the value constructor can't take
     * null here.
     */
    @Expose
    @SerializedName("clicked")
    public final long clicked;

    @Expose
    @SerializedName("b64name")
    public final String b64name;

    public LightlinkInfo(String parent, String url, Long fsize,
            String pic, String userid, String groupid,
            String nickname, Long mtime, Long ctime,
            String fname, String sid, String chkcode,
            String fileid, String type, String user_count,
            long clicked, String b64name) {

        super(EMPTY_JSON);

        this.parent = parent;
        this.url = url;
        this.fsize = fsize;
        this.pic = pic;
        this.userid = userid;
        this.groupid = groupid;
        this.nickname = nickname;
        this.mtime = mtime;
        this.ctime = ctime;
        this.fname = fname;
        this.sid = sid;
        this.chkcode = chkcode;
        this.fileid = fileid;
        this.type = type;
        this.user_count = user_count;
        this.clicked = clicked;
        this.b64name = b64name;
    }

    public LightlinkInfo(JSONObject responseJson) throws JSONException {
        super(responseJson);

        // If "lightlink" is missing or not an object, the fields come from the top level, so
        // {"lightlink":{"fname":"a"}} and {"fname":"a"} both give fname "a" with every other field
        // "" or 0.
        JSONObject json = responseJson.optJSONObject("lightlink");
        if (json == null) {
            json = responseJson;
        }

        this.parent = json.optString("parent");
        this.url = json.optString("url");
        // The explicit default 0 matches the default of the one-argument optLong used for mtime
        // and ctime.
        this.fsize = json.optLong("fsize", 0);
        this.pic = json.optString("pic");
        this.userid = json.optString("userid");
        this.groupid = json.optString("groupid");
        this.nickname = json.optString("nickname");
        this.mtime = json.optLong("mtime");
        this.ctime = json.optLong("ctime");
        this.fname = json.optString("fname");
        this.sid = json.optString("sid");
        this.chkcode = json.optString("chkcode");
        this.fileid = json.optString("fileid");
        this.type = json.optString("type");
        this.user_count = json.optString("user_count");
        this.clicked = json.optLong("clicked");
        this.b64name = json.optString("b64name");
    }

    public static LightlinkInfo fromJsonObject(JSONObject jsonObject)
            throws JSONException {
        return new LightlinkInfo(jsonObject);
    }
}
