/*
 * Holds the server time and a list of Vip entries. The constructor reads them from a JSON object,
 * and toJsonObject writes them back under the same "server_time" and "vips" keys, so the two
 * round-trip.
 */
package cn.norvavio.yunkit.model.account;

import cn.norvavio.yunkit.model.YunData;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AccountVips extends YunData {
	private static final long serialVersionUID = 6235096065524954304L;
	
	@Expose
	@SerializedName("server_time")
	public final long serverTime;
	@Expose
	@SerializedName("vips")
	public final List<Vip> vips;
	
	public AccountVips(JSONObject json) throws JSONException {
		super(json);
		// getLong throws JSONException when "server_time" is missing, which fails the whole parse;
		// a missing "vips" array only yields an empty list.
		long s = json.getLong("server_time");
		List<Vip> v = new ArrayList<Vip>();
		JSONArray array = json.optJSONArray("vips");
		if (array!=null) {
			for (int i=0; i < array.length(); i++) {
				// optJSONObject gives null for an element that is not an object, and that null is
				// passed on to Vip as is.
				v.add(new Vip(array.optJSONObject(i)));
			}
		}
		serverTime = s;
		vips = v;
	}
	
	public AccountVips(long server_time, List<Vip> vips){
		super(EMPTY_JSON);
		this.serverTime = server_time;
		this.vips = vips;
	}
	
	@Override
	public JSONObject toJsonObject(){
		JSONObject json = new JSONObject();
		JSONArray jsonarray = new JSONArray();
		try {
			json.put("server_time", serverTime);
			// The vips list must be non-null here, including for lists passed to the direct
			// constructor.
			for(int i = 0;i<vips.size();i++){
				jsonarray.put(vips.get(i).toJsonObject());
			}
			json.put("vips", jsonarray);
		} catch (JSONException e) {
			e.printStackTrace();
			// Any JSONException is printed and turned into a null result instead of being thrown.
			return null;
		}
		return json;
	}
	
	public static AccountVips fromJsonObject(JSONObject json) throws JSONException{
		return new AccountVips(json);
	}
}
