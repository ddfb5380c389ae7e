/*
 * Parses a list of logged-in user entries and a "need_register" flag from a JSON object. Each
 * array element becomes an inner AuthedUser, which copies five string fields.
 */
package cn.norvavio.yunkit.model.account;

import cn.norvavio.yunkit.model.YunData;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AuthedUsers extends YunData {

	@Expose
	@SerializedName("login_users")
	public List<AuthedUser> login_users = new ArrayList<AuthedUser>();

	@Expose
	@SerializedName("need_register")
	public String need_register;

    
	public AuthedUsers(JSONObject json) throws JSONException {
		super(json);
		// A null input leaves the list empty and need_register null.
		if (json==null) return;
		JSONArray list = json.optJSONArray("login_users");
		if (list!=null) {
			for (int i=0;i<list.length();i++) {
				// getJSONObject throws JSONException if an element is not an object, and that
				// aborts the whole parse.
				JSONObject obj = list.getJSONObject(i);
				AuthedUser user = new AuthedUser(obj);
				this.login_users.add(user);
			}
		}
		// optString yields an empty string when the key is missing.
		this.need_register = json.optString("need_register");

	}
	
	public boolean needRegister() {
		// Case-insensitive: "TRUE" or "True" count as true, while empty, null or any other value
		// gives false.
		return "true".equalsIgnoreCase(need_register);
	}
    
    public static AuthedUsers fromJsonObject(JSONObject json) throws JSONException{
        return new AuthedUsers(json);
    }
    
    /**
     * Non-static inner class, so each instance is tied to an enclosing AuthedUsers. A null input
     * leaves all five fields null, and a missing key gives an empty string.
     */
    public class AuthedUser extends YunData {

        @Expose
        @SerializedName("userid")
        public String userid;

        @Expose
        @SerializedName("account")
        public String account;

        @Expose
        @SerializedName("nickname")
        public String nickname;

        @Expose
        @SerializedName("company_name")
        public String company_name;

        @Expose
        @SerializedName("avatar_url")
        public String avatar_url;

        public AuthedUser(JSONObject json) {
            super(json);
            if (json==null) return;
            this.userid = json.optString("userid");
            this.account = json.optString("account");
            this.nickname = json.optString("nickname");
            this.company_name = json.optString("company_name");
            this.avatar_url = json.optString("avatar_url");
            
        }
    }
    
}
