/*
 * Holds one license record: its id, owning user and company, type, start and end times, and
 * remaining time. All fields are final and are read from JSON by the public constructor.
 */
package cn.norvavio.yunkit.model.account;

import cn.norvavio.yunkit.model.YunData;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import org.json.JSONException;
import org.json.JSONObject;

public class LicenseInfo extends YunData {
	private static final long serialVersionUID = 6235096065524954304L;

	@Expose
	@SerializedName("licenseid")
	public final String licenseid;
	@Expose
	@SerializedName("userid")
	public final String userid;
	@Expose
	@SerializedName("companyid")
	public final long companyid;
	@Expose
	@SerializedName("type")
	public final String type;
	@Expose
	@SerializedName("startTime")
	public final long startTime;
	@Expose
	@SerializedName("endTime")
	public final long endTime;
	@Expose
	@SerializedName("remainingTime")
	public final long remainingTime;

	public LicenseInfo(JSONObject json) throws JSONException {
		super(json);
		// Every field uses an opt getter, so a missing string key gives "" and a missing or
		// non-numeric number key gives 0. None of these calls raises the declared JSONException.
		this.licenseid = json.optString("licenseid");
		this.userid = json.optString("userid");
		this.companyid = json.optLong("companyid");
		this.type = json.optString("type");
		this.startTime = json.optLong("startTime");
		this.endTime = json.optLong("endTime");
		this.remainingTime = json.optLong("remainingTime");
	}

	/**
	 * Private, so it can only be called from inside this class; it assigns every field as given,
	 * with no parsing.
	 */
	private LicenseInfo(String licenseid, String userid, long companyid, String type, long startTime, long endTime, long remainingTime) {
		super(EMPTY_JSON);
		this.licenseid = licenseid;
		this.userid = userid;
		this.companyid = companyid;
		this.type = type;
		this.startTime = startTime;
		this.endTime = endTime;
		this.remainingTime = remainingTime;
	}

	public static LicenseInfo fromJsonObject(JSONObject json) throws JSONException {
		return new LicenseInfo(json);
	}

}
