package cn.norvavio.yunkit.model.account;

import cn.norvavio.yunkit.model.YunData;

import org.json.JSONObject;

/**
 * The server's answer on unregistering the account behind a verification.
 */
public class UnRegisterInfo extends YunData {
	private static final long serialVersionUID = -1402389916627510212L;

	public UnRegisterInfo(JSONObject json) {
		super(json);
	}
}
