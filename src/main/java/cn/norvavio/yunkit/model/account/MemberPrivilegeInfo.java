/*
 * Holds one membership level's limits: storage space, file size limit, group member count, and
 * free group counts for users and for corps. The JSON constructor reads the server key names given
 * in the field comments. toJsonObject writes those same names plus "level", so its output can be
 * read back both by the JSON constructor and by MemberPrivilegeInfos.
 */
package cn.norvavio.yunkit.model.account;

import cn.norvavio.yunkit.log.YunLog;
import cn.norvavio.yunkit.model.YunData;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import org.json.JSONException;
import org.json.JSONObject;

public class MemberPrivilegeInfo extends YunData {
	private static final long serialVersionUID = -2708519208620577777L;

	@Expose
	@SerializedName("level")
	public final long level;

	// user_space
	@Expose
	@SerializedName("space")
	public final long space;

	// file_size_limit
	@Expose
	@SerializedName("sizeLimit")
	public final long sizeLimit;

	// group_member_num
	@Expose
	@SerializedName("memberNumLimit")
	public final long memberNumLimit;

	// user_free_group_num
	@Expose
	@SerializedName("userGroupNumLimit")
	public final long userGroupNumLimit;

	// corp_free_group_num
	@Expose
	@SerializedName("corpGroupNumLimit")
	public final long corpGroupNumLimit;

	public MemberPrivilegeInfo(long level, JSONObject json)
			throws JSONException {
		super(json);
		this.level = level;
		// All five keys are required: each getLong throws JSONException when its key is missing.
		// The level comes from the caller, not from this object.
		this.space = json.getLong("user_space");
		this.sizeLimit = json.getLong("file_size_limit");
		this.memberNumLimit = json.getLong("group_member_num");
		this.userGroupNumLimit = json.getLong("user_free_group_num");
		this.corpGroupNumLimit = json.getLong("corp_free_group_num");
	}

	public MemberPrivilegeInfo(long level, long space, long sizeLimit,
			long memberNumLimit, long userGroupNumLimit, long corpGroupNumLimit) {
		this.level = level;
		this.space = space;
		this.sizeLimit = sizeLimit;
		this.memberNumLimit = memberNumLimit;
		this.userGroupNumLimit = userGroupNumLimit;
		this.corpGroupNumLimit = corpGroupNumLimit;
	}

	public static MemberPrivilegeInfo fromJsonObject(long level, JSONObject json)
			throws JSONException {
		// A null object gives a null info; this is how MemberPrivilegeInfos records a level that
		// is missing from its config.
		if (json == null)
			return null;
		return new MemberPrivilegeInfo(level, json);
	}

	@Override
	public JSONObject toJsonObject() {
		JSONObject json = new JSONObject();
		try {
			json.put("level", this.level);
			json.put("user_space", this.space);
			json.put("file_size_limit", this.sizeLimit);
			json.put("group_member_num", this.memberNumLimit);
			json.put("user_free_group_num", this.userGroupNumLimit);
			json.put("corp_free_group_num", this.corpGroupNumLimit);
		} catch (JSONException e) {
			// On JSONException the error is logged and null is returned instead of being thrown.
			YunLog.getInstance().e(e, "can not convert to json object.");
			return null;
		}

		return json;
	}

}
