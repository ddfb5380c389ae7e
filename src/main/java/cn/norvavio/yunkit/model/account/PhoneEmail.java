package cn.norvavio.yunkit.model.account;

import cn.norvavio.yunkit.model.YunData;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.Map;

/**
 * The phone number and e-mail address a user has bound, keyed by kind.
 */
public class PhoneEmail extends YunData {
	private static final long serialVersionUID = 6007314291850418833L;

	@Expose
	@SerializedName("detail")
	public Map<String, String> detail;
}
