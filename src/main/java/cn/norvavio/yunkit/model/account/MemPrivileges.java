/*
 * Extracts the "config" object from a response and builds MemberPrivilegeInfos for the given level
 * from it, wrapping parse failures in YunJsonException.
 */
package cn.norvavio.yunkit.model.account;

import cn.norvavio.yunkit.exception.YunException;
import cn.norvavio.yunkit.exception.YunJsonException;

import org.json.JSONException;
import org.json.JSONObject;

public class MemPrivileges {
	public static MemberPrivilegeInfos getMemPrivileges(JSONObject json,
			long level) throws YunException {
		MemberPrivilegeInfos mem = null;

		JSONObject memberInfos = json.optJSONObject("config");
		try {
			// A missing "config" object returns null rather than throwing; json itself must be
			// non-null.
			if (memberInfos != null)
				mem = new MemberPrivilegeInfos(level, memberInfos);
		} catch (JSONException exception) {
			throw new YunJsonException(memberInfos.toString(), new JSONException(
					exception));
		}

		return mem;
	}
}
