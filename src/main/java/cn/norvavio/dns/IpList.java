/*
 * Parses a JSON object holding three string arrays into three lists. Entries in the proxy array
 * are kept only if they contain a colon.
 */
package cn.norvavio.dns;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IpList {
	public List<String> ips = new ArrayList<String>();
	public List<String> proxy_ips = new ArrayList<String>();
	public List<String> proxy = new ArrayList<String>();

	public static IpList parseJson(String json) {
		IpList res = new IpList();
		try {
			// The arrays are read in the order ips, proxy, proxy_ips. A missing key or bad JSON
			// throws JSONException, which is caught here. Lists already filled keep their entries,
			// and any later lists stay empty.
			JSONObject obj = new JSONObject(json);
			JSONArray array = obj.getJSONArray("ips");
			for (int i = 0; i < array.length(); i++) {
				res.ips.add((String) (array.get(i)));
			}
			array = obj.getJSONArray("proxy");
			for (int i = 0; i < array.length(); i++) {
				String str = (String) (array.get(i));
				if(str.contains(":"))
				res.proxy.add(str);
			}
			array = obj.getJSONArray("proxy_ips");
			for (int i = 0; i < array.length(); i++) {
				res.proxy_ips.add((String) (array.get(i)));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return res;
	}
}
