/*
 * A user's id and nickname read from JSON, after passing the whole object to YunData.
 */
package cn.norvavio.yunkit.model.qing;

import cn.norvavio.yunkit.model.YunData;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A cloud-drive user, as cards and the user calls give it.
 */
public class QingUserInfo extends YunData {

    @Expose
    @SerializedName("userid")
    public final String userid;

    @Expose
    @SerializedName("nickname")
    public final String nickname;

    public QingUserInfo(JSONObject json) throws JSONException {
        super(json);
        // Both keys are required; a missing one throws JSONException, failing any list built from
        // it.
        this.userid = json.getString("userid");
        this.nickname = json.getString("nickname");
    }

    public static QingUserInfo fromJsonObject(JSONObject json) throws JSONException {
        // A factory that lets list parsers build each element the same way as the other models.
        return new QingUserInfo(json);
    }
}
