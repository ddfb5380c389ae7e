/*
 * Holds the url and chkcode returned for joining a group, read from a nested "link" object or,
 * when that is absent or not an object, from the top level.
 */
package cn.norvavio.yunkit.model.qing;

import cn.norvavio.yunkit.model.YunData;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import org.json.JSONException;
import org.json.JSONObject;

public class GroupJoinInfo extends YunData {

    private static final long serialVersionUID = 8272349415435384403L;

    @Expose
    @SerializedName("url")
    public final String url;

    @Expose
    @SerializedName("chkcode")
    public final String chkcode;

    public GroupJoinInfo(String url, String chkcode) {
        super(EMPTY_JSON);
        this.url = url;
        this.chkcode = chkcode;
    }

    public GroupJoinInfo(JSONObject responseJson) throws JSONException {
        super(responseJson);

        JSONObject json = responseJson.optJSONObject("link");
        if (json == null) {
            json = responseJson;
        }

        // Both keys are required: getString throws JSONException if either is missing, so a
        // partial response fails rather than yielding empty strings.
        url = json.getString("url");
        chkcode = json.getString("chkcode");
    }

    public static GroupJoinInfo fromJsonObject(JSONObject jsonObject)
            throws JSONException {
        return new GroupJoinInfo(jsonObject);
    }
}
