package cn.norvavio.dns;

import cn.norvavio.http.Request;
import cn.norvavio.http.Response;
import cn.norvavio.yunkit.YunConfig;
import cn.norvavio.yunkit.util.Codec;

/**
 * Asks the HTTP-DNS endpoint named by YunConfig.httpDnsServer; every failure gives null.
 */
public class HttpDNSRemote {

	/**
	 * The addresses of one domain, in the array form YunDomainItem.parseJson reads.
	 */
	public static YunDomainItem request(String domain) {
		String body = get(YunConfig.instance().httpDnsServer + "/v1/resolve?dn=" + Codec.urlEncode(domain));
		return body == null ? null : YunDomainItem.parseJson(body);
	}

	/**
	 * The cloud's own list of addresses and proxies.
	 */
	public static IpList requestQingDNS() {
		String body = get(YunConfig.instance().httpDnsServer + "/v1/ips");
		return body == null ? null : IpList.parseJson(body);
	}

	private static String get(String url) {
		try {
			Response response = new Request().url(url).get().execute();
			try {
				return response.isSuccessful() ? response.bodyString() : null;
			} finally {
				response.close();
			}
		} catch (Exception e) {
			return null;
		}
	}
}
