/*
 * Turns a few known host names into ordered lists of candidate addresses when HTTP DNS is enabled,
 * and reorders those lists as callers report results. Each host gets a resolver that is built on
 * first use: from a cache file, then from a remote lookup, then from the list returned by
 * requestQingDNS, and finally from a built-in list. The first non-empty source wins. Callers take
 * candidates from getIpList and then report back through setOkResult or setFailResult. Every
 * method here is static synchronized, so the three resolvers and txDnsMap share the class lock.
 * getFromTxDns is a separate path that asks a configured HTTP endpoint and keeps the first address
 * it returns for each host.
 */
package cn.norvavio.dns;

import cn.norvavio.http.Request;
import cn.norvavio.ndt.Network;
import cn.norvavio.yunkit.YunConfig;
import cn.norvavio.yunkit.exception.YunException;
import cn.norvavio.yunkit.stat.YunEventRecord;
import cn.norvavio.yunkit.util.FileUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HttpDNSServer {
	/**
	 * Maps each host to the first address from getFromTxDns. This class only ever adds entries, so
	 * a host that resolves once is not fetched again.
	 */
	static Map<String,String> txDnsMap=new HashMap<>();
	/**
	 * Saves item as a file named after the domain, in the configured directory or else in the JVM
	 * temp directory.
	 */
	private static void writeHttpDns(String domain,YunDomainItem item) {
		try {
			File file = null;
			if (YunConfig.instance().httpDnsFileDirPath != null) {
				File dir = new File(YunConfig.instance().httpDnsFileDirPath);
				if (!dir.exists()) {
					dir.mkdirs();
				}
				file = new File(YunConfig.instance().httpDnsFileDirPath, domain);
			} else {
				file = new File(System.getProperty("java.io.tmpdir"), domain);
			}
			// Turns a relative ttl in seconds into an absolute expiry in milliseconds, e.g. 600 at
			// time T becomes T+600000. This changes the caller's item, so the init methods must
			// build their resolver from item.ttl before calling here.
			item.ttl = item.ttl * 1000 + System.currentTimeMillis();
			OutputStreamWriter osWriter = new OutputStreamWriter(new FileOutputStream(file), "UTF-8");
			PrintWriter printWriter = new PrintWriter(osWriter);
			printWriter.println(item.toString());
			printWriter.close();
		} catch (Exception e) {
		}
	}

	/**
	 * Returns null when the cache file is missing or empty (a missing file has length 0), cannot
	 * be parsed, has no ip, or has expired.
	 */
	private static YunDomainItem readHttpDns(String domain) {
		try {
			File file = null;
			if (YunConfig.instance().httpDnsFileDirPath != null) {
				file = new File(YunConfig.instance().httpDnsFileDirPath, domain);
			} else {
				file = new File(System.getProperty("java.io.tmpdir"), domain);
			}
			if (file == null || file.length() <= 0) {
				return null;
			}
			YunDomainItem item = YunDomainItem.parseJson(FileUtil.readFile(file.getPath()));
			if (item != null && item.ip != null) {
				// Turns the stored absolute expiry back into remaining seconds, e.g. T+600000 read
				// at T+120000 gives 480. A remaining time under one second drops to 0 through
				// integer division, and that entry is ignored.
				item.ttl = (item.ttl - System.currentTimeMillis()) / 1000;
				if (item.ttl > 0) {
					return item;
				}
			}
		} catch (Exception e) {
		}
		return null;
	}

	/**
	 * These stay null until getIpList first asks for their host, and they are rebuilt after their
	 * timer empties them.
	 */
	private static HttpIpDns qingIpDns;
	private static HttpProxyDns httpProxyDns;
	private static HttpIpDns accountIpDns;

	/**
	 * The ip field from the cache or the remote lookup is a semicolon-separated list of addresses.
	 * Only a remote result is written back to the cache.
	 */
	public synchronized static void initQingIpDns() {
		YunDomainItem item = readHttpDns(HttpIpDns.QING_DOMAIN);
		if (item != null && item.ip != null && item.ip.length() > 0) {
			qingIpDns = new HttpIpDns.RemoteHttpIpDns(HttpIpDns.QING_DOMAIN, Arrays.asList(item.ip.split(";")),
					item.ttl);
			return;
		}
		item = HttpDNSRemote.request(HttpIpDns.QING_DOMAIN);
		if (item != null && item.ip != null && item.ip.length() > 0) {
			qingIpDns = new HttpIpDns.RemoteHttpIpDns(HttpIpDns.QING_DOMAIN, Arrays.asList(item.ip.split(";")),
					item.ttl);
			writeHttpDns(HttpIpDns.QING_DOMAIN, item);
			return;
		}
		// The requestQingDNS list is used but not cached, so the next rebuild asks the network
		// again.
		IpList ips = HttpDNSRemote.requestQingDNS();
		if (ips != null && ips.ips != null && ips.ips.size() > 0) {
			qingIpDns = new HttpIpDns.QingHttpIpDns(HttpIpDns.QING_DOMAIN, ips.ips);
			return;
		}
		qingIpDns = new HttpIpDns.DefaultHttpIpDns(HttpIpDns.QING_DOMAIN);
	}

	/**
	 * Follows the same chain as initQingIpDns, including the shared ips list from requestQingDNS.
	 */
	public synchronized static void initAccountIpDns() {
		YunDomainItem item = readHttpDns(HttpIpDns.ACCOUNT_DOMAIN);
		if (item != null && item.ip != null && item.ip.length() > 0) {
			accountIpDns = new HttpIpDns.RemoteHttpIpDns(HttpIpDns.ACCOUNT_DOMAIN, Arrays.asList(item.ip.split(";")),
					item.ttl);
			return;
		}
		item = HttpDNSRemote.request(HttpIpDns.ACCOUNT_DOMAIN);
		if (item != null && item.ip != null && item.ip.length() > 0) {
			accountIpDns = new HttpIpDns.RemoteHttpIpDns(HttpIpDns.ACCOUNT_DOMAIN, Arrays.asList(item.ip.split(";")),
					item.ttl);
			writeHttpDns(HttpIpDns.ACCOUNT_DOMAIN, item);
			return;
		}
		IpList ips = HttpDNSRemote.requestQingDNS();
		if (ips != null && ips.ips != null && ips.ips.size() > 0) {
			accountIpDns = new HttpIpDns.QingHttpIpDns(HttpIpDns.ACCOUNT_DOMAIN, ips.ips);
			return;
		}
		accountIpDns = new HttpIpDns.DefaultHttpIpDns(HttpIpDns.ACCOUNT_DOMAIN);
	}

	private synchronized static void initProxyDns() {
		// the proxy entries are cached under their own file name
		YunDomainItem item = readHttpDns("proxydns.example");
		if (item != null && item.ip != null && item.ip.length() > 0) {
			httpProxyDns = new HttpProxyDns.RemoteHttpProxyDns(Arrays.asList(item.ip.split(";")), item.ttl);
			return;
		}
		// The remote lookup uses the proxy host name, but the result is cached under the file name
		// read above.
		item = HttpDNSRemote.request(HttpProxyDns.HTTP_PROXY_DOMAIN);
		if (item != null && item.ip != null && item.ip.length() > 0) {
			httpProxyDns = new HttpProxyDns.RemoteHttpProxyDns(Arrays.asList(item.ip.split(";")), item.ttl);
			writeHttpDns("proxydns.example", item);
			return;
		}
		IpList ips = HttpDNSRemote.requestQingDNS();
		// Uses the proxy field of IpList, not ips, so it gets only host:port entries.
		if (ips != null && ips.proxy != null && ips.proxy.size() > 0) {
			httpProxyDns = new HttpProxyDns.QingHttpProxyDns(ips.proxy);
			return;
		}
		httpProxyDns = new HttpProxyDns.DefaultHttpProxyDns();
	}

	/**
	 * When the feature is off, or the host is not one of the three handled here, the host itself
	 * is the only candidate. Arrays.asList gives a fixed-size list, so callers cannot add to it.
	 */
	public synchronized static List<String> getIpList(String domain, int count) {
		if (!YunConfig.instance().usehttpDnsServer) {
			return Arrays.asList(domain);
		}
		if (HttpIpDns.QING_DOMAIN.equals(domain)) {
			// needReset is true once the resolver's expiry timer has cleared its lists, which
			// forces a rebuild here.
			if (qingIpDns == null || qingIpDns.needReset()) {
				initQingIpDns();
			}
			// The Wi-Fi check picks which of the resolver's two ordered lists is used.
			return qingIpDns.getIpList(domain, count,
					Network.NETWORK_TYPE_WIFI.equalsIgnoreCase(Network.getInstance().getNetworkType()));
		} else if (HttpIpDns.ACCOUNT_DOMAIN.equals(domain)) {
			if (accountIpDns == null || accountIpDns.needReset()) {
				initAccountIpDns();
			}
			return accountIpDns.getIpList(domain, count,
					Network.NETWORK_TYPE_WIFI.equalsIgnoreCase(Network.getInstance().getNetworkType()));
		} else if (HttpProxyDns.HTTP_PROXY_DOMAIN.equals(domain)) {
			// The proxy host can be switched off through an online parameter. When it is off,
			// callers get an empty list, not the host name.
			if (OnlineParameter.getInstance().getParameter(HttpProxyDns.HTTP_PROXY_DOMAIN)) {
				if (httpProxyDns == null || httpProxyDns.needReset()) {
					initProxyDns();
				}
				return httpProxyDns.getIpList(domain, count);
			} else {
				return new ArrayList<String>();
			}
		}
		return Arrays.asList(domain);
	}

	/**
	 * Does nothing if the host is unknown or its resolver has not been built yet.
	 */
	public synchronized static void setOkResult(String domain, String ip) {
		if (qingIpDns != null && HttpIpDns.QING_DOMAIN.equals(domain)) {
			qingIpDns.setOkResult(domain, ip,
					Network.NETWORK_TYPE_WIFI.equalsIgnoreCase(Network.getInstance().getNetworkType()));
		} else if (accountIpDns != null && HttpIpDns.ACCOUNT_DOMAIN.equals(domain)) {
			accountIpDns.setOkResult(domain, ip,
					Network.NETWORK_TYPE_WIFI.equalsIgnoreCase(Network.getInstance().getNetworkType()));
		} else if (httpProxyDns != null && HttpProxyDns.HTTP_PROXY_DOMAIN.equals(domain)) {
			httpProxyDns.setOkResult(domain, ip);
		}
	}

	public synchronized static void setFailResult(String domain, String ip, YunException e) {
		// An error that needs no retry leaves the candidate order unchanged.
		if (!e.needRetry()) {
			return;
		}
		if (qingIpDns != null && HttpIpDns.QING_DOMAIN.equals(domain)) {
			qingIpDns.setFailResult(domain, ip, e,
					Network.NETWORK_TYPE_WIFI.equalsIgnoreCase(Network.getInstance().getNetworkType()));
		} else if (accountIpDns != null && HttpIpDns.ACCOUNT_DOMAIN.equals(domain)) {
			accountIpDns.setFailResult(domain, ip, e,
					Network.NETWORK_TYPE_WIFI.equalsIgnoreCase(Network.getInstance().getNetworkType()));
		} else if (httpProxyDns != null && HttpProxyDns.HTTP_PROXY_DOMAIN.equals(domain)) {
			httpProxyDns.setFailResult(domain, ip, e);
		}
	}
	/**
	 * A failed or empty answer is not stored in the map, so the next call asks the endpoint again.
	 */
	public synchronized static String getFromTxDns(String domain) {
		if(txDnsMap.containsKey(domain)) {
			return txDnsMap.get(domain);
		}
		// The host is appended unencoded as the dn query parameter.
		Request request = new Request().url(YunConfig.instance().txDnsServer + "/d?dn=" + domain).get();
		try {
			String ipsStr = request.execute().bodyString();
			String[] ips = ipsStr.split(";");
			// An empty body splits to a single empty string, so this check returns null instead of
			// caching an empty string.
			if (ips.length > 0 && ips[0].length() > 0) {
				txDnsMap.put(domain, ips[0]);
				return ips[0];
			}
		} catch (IOException e) {
			YunEventRecord.txDNSRequestIpException(e);
		}
		return null;
	}
}
