/*
 * Keeps one ordered list of host:port proxy entries for the proxy host, reorders it by reported
 * results and clears it when a Timer fires. It works like HttpIpDns, but it has no Wi-Fi split and
 * does not insert the host name into the list. init shuffles the list and starts the expiry timer
 * only when the list is non-empty. An empty list makes needReset true straight away, so
 * HttpDNSServer rebuilds it on the next call.
 */
package cn.norvavio.dns;

import cn.norvavio.yunkit.YunConfig;
import cn.norvavio.yunkit.exception.YunException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public abstract class HttpProxyDns {
	protected Timer timer;
	protected List<String> proxyList = new LinkedList<String>();
	public static final String HTTP_PROXY_DOMAIN = YunConfig.HTTP_PROXY_DOMAIN;

	protected void init() {
		Collections.shuffle(proxyList);
		if (proxyList.size() > 0) {
			ResetStrategy();
		}
	}

	public synchronized boolean needReset() {
		return proxyList.size() == 0;
	}

	synchronized void destroy() {
		proxyList.clear();
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
	}

	public synchronized List<String> getIpList(String domain, int count) {
		if (HTTP_PROXY_DOMAIN.equals(domain)) {
			return getSubList(proxyList, count);
		}
		return Arrays.asList(domain);
	}

	/**
	 * Takes the first count minus one entries and then adds the last entry, which is the most
	 * recently failed one. For example, [p, q, r, s] with count 3 gives [p, q, s], count 1 gives
	 * [s], and a count at or above the size gives the whole list. A count of zero gives an empty
	 * list.
	 */
	private synchronized List<String> getSubList(List<String> list, int count) {
		List<String> result = new ArrayList<String>();
		result.addAll(list.subList(0, Math.max(0, Math.min(count, list.size()) - 1)));
		if (list.size() > 0 && count > 0) {
			result.add(list.get(list.size() - 1));
		}
		return result;
	}

	public synchronized void setOkResult(String domain, String ip) {
		if (HTTP_PROXY_DOMAIN.equals(domain)) {
			if (proxyList.contains(ip)) {
				setResult(proxyList, ip, true);
			}
		}
	}

	public synchronized void setFailResult(String domain, String ip, YunException e) {
		if(HTTP_PROXY_DOMAIN.equals(domain)) {
			if (proxyList.contains(ip)) {
				setResult(proxyList, ip, false);
			}
		}
	}

	/**
	 * A success moves the entry to the front and a failure moves it to the back. Either way, the
	 * list size stays the same.
	 */
	private synchronized void setResult(List<String> list, String ip, boolean ok) {
		if (list == null || list.size() == 0 || ip == null) {
			return;
		}
		list.remove(ip);
		if (ok) {
			list.add(0, ip);
		} else {
			list.add(ip);
		}
	}

	protected abstract void ResetStrategy();

	public static class QingHttpProxyDns extends HttpProxyDns {
		public QingHttpProxyDns(List<String> ips) {
			proxyList.addAll(ips);
			super.init();
		}

		@Override
		protected void ResetStrategy() {
			// Expires after 24 hours (86,400,000 ms).
			timer = new Timer();
			timer.schedule(new TimerTask() {
				@Override
				public void run() {
					destroy();
				}
			}, 1000 * 60 * 60 * 24);
		}
	}

	public static class DefaultHttpProxyDns extends HttpProxyDns {
		private static final String[] DEFAULT_IP_LIST = {
				"203.0.113.11:37070", "203.0.113.12:37070", "203.0.113.13:37070",
				"203.0.113.14:37070", "203.0.113.15:37070", "203.0.113.16:37070" };

		public DefaultHttpProxyDns() {
			proxyList.addAll(Arrays.asList(DEFAULT_IP_LIST));
			super.init();
		}

		@Override
		protected void ResetStrategy() {
			timer = new Timer();
			timer.schedule(new TimerTask() {
				@Override
				public void run() {
					destroy();
				}
			}, 1000 * 60 * 60 * 24);
		}
	}

	public static class RemoteHttpProxyDns extends HttpProxyDns {
		long ttl;

		public RemoteHttpProxyDns(List<String> ips, long ttl) {
			// Keeps only entries that contain a colon. If none are left, no timer is started and
			// needReset is true.
			for (String ip : ips) {
				if (ip.contains(":")) {
					proxyList.add(ip);
				}
			}
			// This must be set before super.init, because the timer delay is computed from it
			// there.
			this.ttl = ttl;
			super.init();
		}

		@Override
		protected void ResetStrategy() {
			timer = new Timer();
			timer.schedule(new TimerTask() {
				@Override
				public void run() {
					destroy();
				}
			}, ttl * 1000);
		}
	}
}
