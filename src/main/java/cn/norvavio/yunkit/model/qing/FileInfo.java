/*
 * Immutable file or folder record, created from a JSON object or from explicit values. The JSON
 * constructor reads result from the object it is given, and every other field from the nested
 * "fileinfo" object when one exists, so both wrapped and bare objects parse. isFolder and
 * isShareFile compare ftype with the TYPE_ constants.
 */
package cn.norvavio.yunkit.model.qing;

import cn.norvavio.yunkit.model.YunData;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 文件信息描述
 */
public class FileInfo extends YunData {
    private static final long serialVersionUID = -6236844660408821891L;

    public static final String TYPE_FOLDER = "folder";
    public static final String TYPE_FILE = "file";
    public static final String TYPE_SHAREFILE = "sharefile";

    /**
     * Carries no Gson annotations. It is an empty string when the JSON had no result key, and null
     * when built through CardFileInfo.
     */
    public final String result;

    @Expose
    @SerializedName("fsha")
    public final String fsha;

    @Expose
    @SerializedName("ctime")
    public final long ctime;

    @Expose
    @SerializedName("parent")
    public final String parent;

    @Expose
    @SerializedName("fsize")
    public final long fsize;

    @Expose
    @SerializedName("fver")
    public final long fver;

    @Expose
    @SerializedName("userid")
    public final String userid;

    @Expose
    @SerializedName("ftype")
    public final String ftype;

    @Expose
    @SerializedName("fname")
    public final String fname;

    @Expose
    @SerializedName("mtime")
    public final long mtime;

    @Expose
    @SerializedName("groupid")
    public final String groupid;

    @Expose
    @SerializedName("fileid")
    public final String fileid;

    @Expose
    @SerializedName("user_nickname")
    public final String user_nickname;

    /**
     * The superclass gets EMPTY_JSON; result may be null.
     */
    public FileInfo(String result, String fsha, long ctime, String parent, long fsize, long fver, String userid, String ftype, String fname, long mtime, String groupid,
            String fileid, String user_nickname) {
        super(YunData.EMPTY_JSON);

        this.result = result;
        this.fsha = fsha;
        this.ctime = ctime;
        this.parent = parent;
        this.fsize = fsize;
        this.fver = fver;
        this.userid = userid;
        this.ftype = ftype;
        this.fname = fname;
        this.mtime = mtime;
        this.groupid = groupid;
        this.fileid = fileid;
        this.user_nickname = user_nickname;
    }

    public FileInfo(JSONObject json) throws JSONException {
        super(json);

        // result is read before unwrapping. For {"result":"ok","fileinfo":{...}}, result is "ok"
        // while the other fields come from the inner object.
        this.result = json.optString("result");

        JSONObject fileInfo = json.optJSONObject("fileinfo");
        if (fileInfo != null) {
            json = fileInfo;
        }
        // Every field except result and user_nickname is required; a missing one throws
        // JSONException. A missing user_nickname becomes an empty string.
        this.fsha = json.getString("fsha");
        this.ctime = json.getLong("ctime");
        this.parent = json.getString("parent");
        this.fsize = json.getLong("fsize");
        this.fver = json.getLong("fver");
        this.userid = json.getString("userid");
        this.ftype = json.getString("ftype");
        this.fname = json.getString("fname");
        this.mtime = json.getLong("mtime");
        this.groupid = json.getString("groupid");
        this.fileid = json.getString("fileid");
        this.user_nickname = json.optString("user_nickname");
    }

    public static FileInfo fromJsonObject(JSONObject json) throws JSONException {
        return new FileInfo(json);
    }

    /**
     * The comparison ignores case, so "Folder" also matches. A null ftype gives false.
     */
    public boolean isFolder() {
        return TYPE_FOLDER.equalsIgnoreCase(ftype);
    }

    public boolean isShareFile() {
        return TYPE_SHAREFILE.equalsIgnoreCase(ftype);
    }
}
