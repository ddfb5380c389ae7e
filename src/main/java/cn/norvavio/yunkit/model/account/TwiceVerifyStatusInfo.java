/*
 * Wraps a JSON reply holding a user id and three verification status strings, copying each into a
 * public field and offering boolean checks that treat only the exact string "1" as enabled.
 */
package cn.norvavio.yunkit.model.account;

import cn.norvavio.yunkit.model.YunData;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import org.json.JSONException;
import org.json.JSONObject;

public class TwiceVerifyStatusInfo extends YunData{
	
	
	@SerializedName("userid")
	@Expose
	public String userid;
	@SerializedName("twice_verify_status")
	@Expose
	public String twice_verify_status;
	
	
	@SerializedName("qq_verify_status")
	@Expose
	public String qq_verify_status;
	
	@SerializedName("wechat_verify_status")
	@Expose
	public String wechat_verify_status;
	
	public TwiceVerifyStatusInfo(JSONObject json){
		super(json);
		// A null object leaves all four fields null, so each is* check below then returns false.
		if(json==null){
			return ;
		}
		userid = json.optString("userid");
		twice_verify_status = json.optString("twice_verify_status");
		qq_verify_status = json.optString("qq_verify_status");
		wechat_verify_status = json.optString("wechat_verify_status");
	}
	
	
	/**
	 * Calling equals on the literal keeps this null-safe; values such as "0", "2" or " 1" all give
	 * false.
	 */
	public boolean isTwiceVerify(){
		return "1".equals(twice_verify_status);
	}
	
	public boolean isQQVerify(){
		return "1".equals(qq_verify_status);
	}
	
	
	public boolean isWeChatVerify(){
		return "1".equals(wechat_verify_status);
	}
	
	
	public static TwiceVerifyStatusInfo fromJsonObject(JSONObject json)
			throws JSONException {
		return new TwiceVerifyStatusInfo(json);
	}

}
