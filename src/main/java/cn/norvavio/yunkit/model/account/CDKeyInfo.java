/*
 * Holds a cdkey string, its remaining time as a string and a times count, filled either from JSON
 * or directly.
 */
package cn.norvavio.yunkit.model.account;

import cn.norvavio.yunkit.model.YunData;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import org.json.JSONException;
import org.json.JSONObject;

public class CDKeyInfo extends YunData {
	private static final long serialVersionUID = 6235096065524954304L;
	
	@Expose
	@SerializedName("cdkey")
	public final String cdkey;
	@Expose
	@SerializedName("remainingTime")
	public final String remainingTime;
	@Expose
	@SerializedName("times")
	public final long times;
	
	public CDKeyInfo(JSONObject json) throws JSONException {
		super(json);
		// The opt getters never fail on missing keys: absent strings become "", and an absent or
		// non-numeric "times" becomes 0.
		this.cdkey = json.optString("cdkey");
		this.remainingTime = json.optString("remainingTime");
		this.times = json.optLong("times");
	}
	
	public CDKeyInfo(String cdkey, String remainingTime, long times){
		// The base constructor ignores this argument.
		super(EMPTY_JSON);
		this.cdkey = cdkey;
		this.remainingTime = remainingTime;
		this.times = times;
	}
	
	public static CDKeyInfo fromJsonObject(JSONObject json) throws JSONException{
		return new CDKeyInfo(json);
	}
}
