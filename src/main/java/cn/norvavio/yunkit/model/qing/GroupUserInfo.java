/*
 * Holds one group member's profile, built from values or parsed from a response that wraps it in a
 * "member" object or gives the fields at the top level.
 */
package cn.norvavio.yunkit.model.qing;

import cn.norvavio.yunkit.model.YunData;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import org.json.JSONException;
import org.json.JSONObject;

public class GroupUserInfo extends YunData {

    private static final long serialVersionUID = 7612253908923716382L;

    @Expose
    @SerializedName("utype")
    public final String utype;

    @Expose
    @SerializedName("pic")
    public final String pic;

    @Expose
    @SerializedName("userid")
    public final String userid;

    @Expose
    @SerializedName("regtime")
    public final long regtime;

    @Expose
    @SerializedName("role")
    public final String role;

    @Expose
    @SerializedName("nickname")
    public final String nickname;

    public GroupUserInfo(String utype, String pic,
            String userid, long regtime,
            String role, String nickname) {
        super(EMPTY_JSON);
        this.utype = utype;
        this.pic = pic;
        this.userid = userid;
        this.regtime = regtime;
        this.role = role;
        this.nickname = nickname;
    }

    public GroupUserInfo(JSONObject responseJson) throws JSONException {
        super(responseJson);

        // A "member" key that is absent or not an object falls back to the top-level object, so
        // both response shapes parse alike.
        JSONObject json = responseJson.optJSONObject("member");
        if (json == null) {
            json = responseJson;
        }

        // All six keys are required; the first missing one makes the constructor throw
        // JSONException, and regtime must be readable as a long.
        utype = json.getString("utype");
        pic = json.getString("pic");
        userid = json.getString("userid");
        regtime = json.getLong("regtime");
        role = json.getString("role");
        nickname = json.getString("nickname");
    }

    public static GroupUserInfo fromJsonObject(JSONObject jsonObject)
            throws JSONException {
        return new GroupUserInfo(jsonObject);
    }
}
