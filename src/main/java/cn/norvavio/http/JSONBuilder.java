/*
 * Collects key/value pairs in one JSONObject through chained put calls and renders them as JSON
 * text with build; put turns org.json's JSONException into IllegalArgumentException.
 */
package cn.norvavio.http;

import org.json.JSONException;
import org.json.JSONObject;

public class JSONBuilder {
	
	private JSONObject jsonObject;
	
	public JSONBuilder(){
		jsonObject = new JSONObject();
	}
	
	public JSONBuilder put(String key,Object val){
		try {
			jsonObject.put(key, val);
		} catch (JSONException e) {
			throw new IllegalArgumentException(String.format("Bad param, key=%s value=%s", key, val));
		}
		return this;
	}
	
	public String build(){return jsonObject.toString();}

}
