/*
 * Parses a login response into a Session and a "changepwd" flag; the nested "session" object is
 * handed to Session.fromJson.
 */
package cn.norvavio.yunkit.model.account;

import cn.norvavio.yunkit.model.YunData;
import cn.norvavio.yunkit.model.session.Session;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginResult extends YunData {

    @Expose
    @SerializedName("session")
    public Session session;

    @Expose
    @SerializedName("changepwd")
    public String changepwd;

    public LoginResult(JSONObject json) throws JSONException {
        super(json);

        // Null input leaves both fields null, and a missing "session" object leaves session null.
        if (json == null) return;

        this.changepwd = json.optString("changepwd");
        JSONObject sessionJson = json.optJSONObject("session");

        if (sessionJson != null) {
            this.session = Session.fromJson(sessionJson);
        }
    }

    public boolean needChangePwd() {
        // Case-sensitive, unlike AuthedUsers.needRegister: only the exact string "true" returns
        // true.
        return "true".equals(changepwd);
    }

    public static LoginResult fromJsonObject(JSONObject json) throws JSONException{
        return new LoginResult(json);
    }
}
