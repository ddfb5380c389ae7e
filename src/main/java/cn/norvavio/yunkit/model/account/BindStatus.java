/*
 * Flattens the account's binding details from nested JSON objects into seven string fields: the
 * email status and value, the phone value, and a nickname for each of qq, sina, wechat and xiaomi.
 */
package cn.norvavio.yunkit.model.account;

import cn.norvavio.yunkit.model.YunData;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import org.json.JSONObject;

public class BindStatus extends YunData {

	@Expose
	@SerializedName("emailStatus")
	public String emailStatus;
	@Expose
	@SerializedName("qqNickName")
	public String qqNickName;
	@Expose
	@SerializedName("sinaNickName")
	public String sinaNickName;
	@Expose
	@SerializedName("wechatNickName")
	public String wechatNickName;
	@Expose
	@SerializedName("xiaomiNickName")
	public String xiaomiNickName;
	@Expose
	@SerializedName("phoneValue")
	public String phoneValue;
	@Expose
	@SerializedName("emailValue")
	public String emailValue;
    
	public BindStatus(JSONObject json) {
		super(json);
		// With null input every field stays null.
		if (json==null) return;
		// Each nested object is optional. When one is absent its fields stay null; when it is
		// present but lacks a key, that field gets an empty string, so null and "" mean different
		// things.
		JSONObject email = json.optJSONObject("email");
		if (email != null) {
			this.emailStatus = email.optString("status");
			this.emailValue = email.optString("value");
		}
		JSONObject phone = json.optJSONObject("phone");
		if(phone != null){
			this.phoneValue = phone.optString("value");
		}
		JSONObject qq = json.optJSONObject("qq");
		if(qq != null){
			this.qqNickName = qq.optString("nickname");
		}
		JSONObject sina = json.optJSONObject("sina");
		if(sina != null){
			this.sinaNickName= sina.optString("nickname");
		}
		JSONObject wechat = json.optJSONObject("wechat");
		if(wechat != null){
			this.wechatNickName = wechat.optString("nickname");
		}
		JSONObject xiaomi = json.optJSONObject("xiaomi");
		if(xiaomi != null){
			this.xiaomiNickName = xiaomi.optString("nickname");
		}
	}
}
