/*
 * Base payload of group events: the member the event is about, read through RoleBaseInfo. The
 * rename and role payloads extend it, so they too read "member" before their own keys.
 */
package cn.norvavio.yunkit.model.v3.events;

import cn.norvavio.yunkit.model.YunData;
import cn.norvavio.yunkit.model.v3.RoleBaseInfo;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The group member an event is about (null for a group rename).
 */
public class GroupEventBaseResource extends YunData {

    private static final long serialVersionUID = 4105337271858829062L;

    @Expose
    @SerializedName("member")
    public final RoleBaseInfo member;

    public GroupEventBaseResource(JSONObject json) throws JSONException {
        super(json);
        // An absent or non-object "member" becomes null here and is passed on as it is.
        member = RoleBaseInfo.fromJsonObject(json.optJSONObject("member"));
    }

    public static GroupEventBaseResource fromJsonObject(JSONObject json) throws JSONException {
        return new GroupEventBaseResource(json);
    }
}
