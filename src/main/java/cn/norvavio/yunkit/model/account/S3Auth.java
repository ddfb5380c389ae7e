package cn.norvavio.yunkit.model.account;

import cn.norvavio.yunkit.model.YunData;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * The S3 credentials of the avatar upload address.
 */
public class S3Auth extends YunData {
	private static final long serialVersionUID = -3216648913408512740L;

	@Expose
	@SerializedName("uptoken")
	public S3AuthInfo uptoken;
}
