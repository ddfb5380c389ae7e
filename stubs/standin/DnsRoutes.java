package standin;

import cn.norvavio.yunkit.ResultStatus;
import cn.norvavio.yunkit.YunConfig;
import cn.norvavio.yunkit.util.Util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stand-in cloud back end: the HTTP-DNS endpoints (the cloud's own and the public lookup), answering from the names and
 * addresses whoever starts the stand-in gives with name().
 */
public class DnsRoutes {
    private final Map<String, List<String>> names = new LinkedHashMap<String, List<String>>();

    DnsRoutes(CloudServer server) {
        server.route("GET", "/v1/resolve", call -> {
            List<String> addresses = addresses(call.param("dn"));
            if (addresses.isEmpty()) {
                throw Refusal.notFound(ResultStatus.NOT_EXIST);
            }
            return new JSONArray().put(new JSONObject().put("domain", call.param("dn"))
                    .put("ip", Util.join(';', addresses.toArray(new String[0]))).put("ttl", 600));
        });
        server.route("GET", "/v1/ips", call -> {
            JSONArray proxyIps = new JSONArray();
            for (String proxy : addresses(YunConfig.HTTP_PROXY_DOMAIN)) {
                proxyIps.put(proxy.split(":")[0]);
            }
            return new JSONObject().put("ips", new JSONArray(addresses(YunConfig.QING_SERVER_HOST)))
                    .put("proxy", new JSONArray(addresses(YunConfig.HTTP_PROXY_DOMAIN))).put("proxy_ips", proxyIps);
        });
        server.route("GET", "/d", call -> new Reply(200, "text/plain",
                Util.join(';', addresses(call.param("dn")).toArray(new String[0])).getBytes("utf-8")));
    }

    /** Gives a domain its addresses ("host" or, for a proxy, "host:port"), best first. */
    public synchronized void name(String domain, String... addresses) {
        names.put(domain, new ArrayList<String>(Arrays.asList(addresses)));
    }

    private synchronized List<String> addresses(String domain) {
        List<String> addresses = names.get(domain);
        return addresses == null ? new ArrayList<String>() : addresses;
    }
}
