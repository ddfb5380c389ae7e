/*
 * Parses a phone string, an "auth_type_avaliable" flag and a list of "double_check_types" strings
 * from a JSON object.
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

public class SelectUserResult extends YunData {

    @Expose
    @SerializedName("phone")
    public String phone;

    @Expose
    @SerializedName("auth_type_avaliable")
    public String auth_type_avaliable;

    @Expose
    @SerializedName("double_check_types")
    public List<String> double_check_types;

    public SelectUserResult(JSONObject json) throws JSONException {
        super(json);

        // Null input leaves all three fields null, including the list.
        if (json == null) return;

        this.phone = json.optString("phone");
        this.auth_type_avaliable = json.optString("auth_type_avaliable");
        // The list is always created for non-null input, so a missing array gives an empty list,
        // not null.
        this.double_check_types = new ArrayList<String>();
        JSONArray array = json.optJSONArray("double_check_types");
        if (array!=null) {
            for (int i = 0; i < array.length(); i++) {
                // getString throws JSONException on an element it cannot return, and that aborts
                // the whole parse.
                this.double_check_types.add(array.getString(i));
            }
        }
    }

    public boolean isAuthTypeAvaliable() {
        // Exact, case-sensitive match on "true"; a missing key gives "" and so false.
        return "true".equals(auth_type_avaliable);
    }

    public static SelectUserResult fromJsonObject(JSONObject json) throws JSONException{
        return new SelectUserResult(json);
    }
}
