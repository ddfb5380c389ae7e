/*
 * Holds a file attached to a card: a FileInfo with no result value, plus the user stored under the
 * "creator" key. It is built from a JSON object by reading each field by name.
 */
package cn.norvavio.yunkit.model.qing;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import org.json.JSONException;
import org.json.JSONObject;

public class CardFileInfo extends FileInfo {
    private static final long serialVersionUID = -1609543071896336629L;

    @Expose
    @SerializedName("creator")
    public QingUserInfo editor;

    /**
     * The superclass result is always null for card files.
     */
    public CardFileInfo(String fsha, long ctime, String parent, long fsize, long fver, String userid, String ftype, String fname, long mtime, String groupid, String fileid,
            String user_nickname, QingUserInfo editor) {
        super(null, fsha, ctime, parent, fsize, fver, userid, ftype, fname, mtime, groupid, fileid, user_nickname);
        this.editor = editor;
    }

    /**
     * Every key except user_nickname must be present, or JSONException is thrown. A missing
     * user_nickname becomes an empty string, and the creator object is handed to
     * QingUserInfo.fromJsonObject.
     */
    public static CardFileInfo fromJsonObject(JSONObject json) throws JSONException {
        return new CardFileInfo(json.getString("fsha"),
                json.getLong("ctime"),
                json.getString("parent"),
                json.getLong("fsize"),
                json.getLong("fver"),
                json.getString("userid"),
                json.getString("ftype"),
                json.getString("fname"),
                json.getLong("mtime"),
                json.getString("groupid"),
                json.getString("fileid"),
                json.optString("user_nickname"),
                QingUserInfo.fromJsonObject(json.getJSONObject("creator")));
    }
}
