/*
 * Holds one domain-to-IP mapping with a TTL, and converts it to and from a one-element JSON array
 * holding an object with ip, domain and ttl keys.
 */
package cn.norvavio.dns;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class YunDomainItem {

    public String domain;
    public String ip;
    public long ttl;

    public YunDomainItem() {
    }

    public YunDomainItem(String _domain, String _ip, long _ttl) {
        domain = _domain;
        ip = _ip;
        ttl = _ttl;
    }

    @Override
    public String toString() {
        final String str = "[{\"ip\":\"%s\", \"domain\": \"%s\", \"ttl\": %d}]";
        return String.format(str, ip, domain, ttl);
    }

    /**
     * Reads only the first array element; malformed text, an empty array or a missing key gives
     * null instead of an exception.
     */
    public static YunDomainItem parseJson(String jsonStr) {
        try {
            JSONArray jsonArray = new JSONArray(jsonStr);
            JSONObject infoItem = (JSONObject) jsonArray.get(0);
            return new YunDomainItem(infoItem.getString("domain"), infoItem.getString("ip"),
                    infoItem.getLong("ttl"));
        } catch (JSONException e) {
            return null;
        }
    }
}
