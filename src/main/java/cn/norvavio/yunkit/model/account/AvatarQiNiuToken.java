package cn.norvavio.yunkit.model.account;

import cn.norvavio.yunkit.model.YunData;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * The upload token of the avatar upload address.
 */
public class AvatarQiNiuToken extends YunData {
	private static final long serialVersionUID = 2951604425193387041L;

	@Expose
	@SerializedName("token")
	public String token;
}
