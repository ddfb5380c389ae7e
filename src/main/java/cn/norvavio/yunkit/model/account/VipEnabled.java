/*
 * Represents one enabled membership entry with id, expiry time and name; the JSON constructor, the
 * direct-value constructor and toJsonObject use the same three keys, and fromJsonArray turns a
 * whole array into a list.
 */
package cn.norvavio.yunkit.model.account;

import cn.norvavio.yunkit.model.YunData;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VipEnabled extends YunData {
	@Expose
	@SerializedName("memberid")
	public final long memberid;

	@Expose
	@SerializedName("expire_time")
	public final long expire_time;

	@Expose
	@SerializedName("name")
	public final String name;

	private static final long serialVersionUID = 2848690811173021102L;

	public VipEnabled(JSONObject json) throws JSONException {
		super(json);

		this.memberid = json.optLong("memberid");
		this.expire_time = json.optLong("expire_time");
		this.name = json.optString("name");
	}

	public VipEnabled(long memberid, long expire_time, String name) {
		super(YunData.EMPTY_JSON);

		this.memberid = memberid;
		this.expire_time = expire_time;
		this.name = name;
	}

	@Override
	public String toString() {
		return "VipEnabled [memberid=" + memberid + ", expire_time="
				+ expire_time + ", name=" + name + "]";
	}

	@Override
	public JSONObject toJsonObject() {
		JSONObject json = new JSONObject();
		try {
			json.put("memberid", this.memberid);
			json.put("expire_time", this.expire_time);
			json.put("name", this.name);
		} catch (JSONException e) {
			return null;
		}
		return json;
	}

	/**
	 * Private, so callers outside this class go through the constructor or fromJsonArray.
	 */
	private static VipEnabled fromJsonObject(JSONObject json)
			throws JSONException {
		return new VipEnabled(json);
	}

	/**
	 * Pre-sizes the list to the array length and keeps element order; an empty array gives an
	 * empty list, and any element that is not a JSON object makes getJSONObject throw, discarding
	 * the partial list.
	 */
	public static ArrayList<VipEnabled> fromJsonArray(JSONArray array)
			throws JSONException {
		ArrayList<VipEnabled> al = new ArrayList<VipEnabled>(array.length());

		for (int i = 0; i < array.length(); ++i) {
			al.add(VipEnabled.fromJsonObject(array.getJSONObject(i)));
		}

		return al;
	}
}
