/*
 * Combines a user's experience, level and wealth counters with an optional Vip record; the JSON
 * constructor requires the three counters and hands the nested "vip" object to Vip.fromJsonObject.
 */
package cn.norvavio.yunkit.model.account;

import cn.norvavio.yunkit.model.YunData;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import org.json.JSONException;
import org.json.JSONObject;

public class VipInfo extends YunData {
	@Expose
	@SerializedName("vip")
	public final Vip vip;

	@Expose
	@SerializedName("exp")
	public final long exp;

	@Expose
	@SerializedName("level")
	public final long level;

	@Expose
	@SerializedName("wealth")
	public final long wealth;

	private static final long serialVersionUID = 2848690811173021102L;

	public VipInfo(JSONObject json) throws JSONException {
		super(json);

		JSONObject vipinfo = json.optJSONObject("vip");
		// getLong throws JSONException when any counter is missing or not numeric, so parsing
		// fails before the nested vip is parsed.
		this.exp = json.getLong("exp");
		this.level = json.getLong("level");
		this.wealth = json.getLong("wealth");
		if (vipinfo != null) {
			this.vip = Vip.fromJsonObject(vipinfo);
		} else {
			this.vip = null;
		}
	}

	public VipInfo(Vip vip, long exp, long level, long wealth) {
		super(YunData.EMPTY_JSON);
		this.vip = vip;
		this.exp = exp;
		this.level = level;
		this.wealth = wealth;
	}

	/**
	 * Unlike Vip and UserProfile, this declares JSONException rather than returning null, and
	 * leaves out "vip" when the field is null.
	 */
	@Override
	public JSONObject toJsonObject() throws JSONException {
		JSONObject json = new JSONObject();
		if (this.vip != null) {
			json.put("vip", this.vip.toJsonObject());
		}

		json.put("exp", this.exp);
		json.put("level", this.level);
		json.put("wealth", this.wealth);
		return json;
	}

	public static VipInfo fromJsonObject(JSONObject json) throws JSONException {
		return new VipInfo(json);
	}
}
