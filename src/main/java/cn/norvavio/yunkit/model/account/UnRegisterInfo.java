/*
 * Carries the utype and thirdid of an unregister reply. Both are read by hand from the JSON after
 * the whole object is passed to YunData.
 */
package cn.norvavio.yunkit.model.account;

import cn.norvavio.yunkit.model.YunData;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import org.json.JSONObject;

/**
 * The server's answer on unregistering the account behind a verification.
 */
public class UnRegisterInfo extends YunData {
	private static final long serialVersionUID = -1402389916627510212L;

	@Expose
	@SerializedName("utype")
	public final String utype;

	@Expose
	@SerializedName("thirdid")
	public final String thirdid;

	public UnRegisterInfo(JSONObject json) {
		super(json);
		// optString gives "" for a missing key, so neither field is ever a null reference.
		this.utype = json.optString("utype");
		this.thirdid = json.optString("thirdid");
	}
}
