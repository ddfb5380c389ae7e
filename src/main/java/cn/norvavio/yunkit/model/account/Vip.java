/*
 * Holds one VIP membership read from JSON: expiry time, member id, an ad flag and name, plus an
 * optional list of enabled memberships parsed through VipEnabled. toJsonObject writes the same
 * keys back, so a value round-trips through the JSON constructor.
 */
package cn.norvavio.yunkit.model.account;

import cn.norvavio.yunkit.model.YunData;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Vip extends YunData {

	private static final long serialVersionUID = 6235096065524954304L;
	@Expose
	@SerializedName("expire_time")
	public final long expire_time;
	
	@Expose
	@SerializedName("memberid")
	public final long memberid;

	@Expose
	@SerializedName("has_ad")
	public final boolean has_ad;
	
	@Expose
	@SerializedName("name")
	public final String name;

	@Expose
	@SerializedName("enabled")
	public final ArrayList<VipEnabled> enabled;

	public Vip(JSONObject json) throws JSONException {
		super(json);

		this.expire_time = json.optLong("expire_time");
		this.memberid = json.optLong("memberid");
		// Only an integer 1 counts as true; 0, 2, a missing key or a non-numeric value all give
		// false, and toJsonObject writes it back as 1 or 0.
		this.has_ad = json.optInt("has_ad") == 1 ? true : false;
		this.name = json.optString("name");
		// An absent or non-array "enabled" leaves the field null rather than an empty list;
		// toJsonObject then omits the key, preserving that distinction.
		JSONArray enablearray = json.optJSONArray("enabled");
		if (enablearray != null) {
			this.enabled = VipEnabled.fromJsonArray(enablearray);
		} else {
			this.enabled = null;
		}
	}

	public Vip(long expire_time, long memberid, boolean has_ad, String name,
			ArrayList<VipEnabled> enabled) {
		super(YunData.EMPTY_JSON);

		this.expire_time = expire_time;
		this.memberid = memberid;
		this.has_ad = has_ad;
		this.name = name;
		this.enabled = enabled;
	}

	@Override
	public JSONObject toJsonObject() {
		JSONObject json = new JSONObject();
		try {
			json.put("expire_time", this.expire_time);
			json.put("memberid", this.memberid);
			json.put("has_ad", this.has_ad ? 1 : 0);
			json.put("name", this.name);
			if (this.enabled != null) {
				JSONArray enablearray = new JSONArray();
				for (VipEnabled player : this.enabled) {
					enablearray.put(player.toJsonObject());
				}
				json.put("enabled", enablearray);
			}

		} catch (JSONException e) {
			return null;
		}
		return json;
	}

	public static Vip fromJsonObject(JSONObject json) throws JSONException {
		return new Vip(json);
	}
}
