/*
 * Holds an access key, secret key, session token, bucket name, object key and expiry value, either
 * parsed from JSON or passed in directly; all fields are public and mutable.
 */
package cn.norvavio.yunkit.model.account;

import cn.norvavio.yunkit.model.YunData;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import org.json.JSONException;
import org.json.JSONObject;

public class S3AuthInfo extends YunData{
	public S3AuthInfo(JSONObject json) throws JSONException{
		super(json);
		// Unlike most beans here, every key is required: getString and getLong throw JSONException
		// on the first missing key, so no partly filled object is returned.
		this.accesskey = json.getString("accesskey");
		this.secretkey = json.getString("secretkey");
		this.sessiontoken = json.getString("sessiontoken");
		this.bucket = json.getString("bucket");
		this.expires = json.getLong("expires");
		this.key = json.getString("key");
	}
	
	public S3AuthInfo(String accesskey, String secretkey, String sessiontoken, String bucket, long expires, String key){
		super(EMPTY_JSON);
		this.accesskey = accesskey;
		this.secretkey = secretkey;
		this.sessiontoken = sessiontoken;
		this.bucket = bucket;
		this.expires = expires;
		this.key = key;
	}
	
	public static S3AuthInfo fromJsonObject(JSONObject json) throws JSONException{
		return new S3AuthInfo(json);
	}
	
	private static final long serialVersionUID = 1474446185273282521L;

	@Expose
	@SerializedName("accesskey")
	public String accesskey;
	@Expose
	@SerializedName("secretkey")
	public String secretkey;
	@Expose
	@SerializedName("sessiontoken")
	public String sessiontoken;
	@Expose
	@SerializedName("bucket")
	public String bucket;
	@Expose
	@SerializedName("expires")
	public long expires;
	@Expose
	@SerializedName("key")
	public String key;
}
