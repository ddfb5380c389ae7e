/*
 * Holds the candidate addresses for one host in two ordered lists, one used on Wi-Fi and one used
 * on other networks. Each subclass fills both lists and then calls init, which shuffles them, puts
 * the host name first and starts an expiry Timer through ResetStrategy. When the timer fires,
 * destroy empties the lists, and needReset then tells HttpDNSServer to build a new resolver. A
 * reported success moves an address to the front of its list, and a failure moves it to the back.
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

public abstract class HttpIpDns {
	protected Timer timer;
	protected List<String> wifiList = new LinkedList<String>();
	protected List<String> mobiList = new LinkedList<String>();
	public static final String QING_DOMAIN = YunConfig.QING_SERVER_HOST;
	public static final String ACCOUNT_DOMAIN = YunConfig.SERVER_CN_HOST;
	/**
	 * Other host names passed to the public methods are returned unchanged or ignored.
	 */
	protected String DOMAIN = QING_DOMAIN;

	/**
	 * Subclasses must add their addresses before calling this. For example, [a, b] might become
	 * [host, b, a], so a direct attempt comes first until results reorder the list.
	 */
	protected void init(String domain) {
		DOMAIN = domain;
		Collections.shuffle(wifiList);
		wifiList.add(0, DOMAIN);
		Collections.shuffle(mobiList);
		mobiList.add(0, DOMAIN);
		ResetStrategy();
	}

	/**
	 * The list sizes change only in init and destroy, because setResult removes one entry and adds
	 * it back.
	 */
	public synchronized boolean needReset() {
		return wifiList.size() == 0;
	}

	/**
	 * Runs on the Timer thread, and it is synchronized so it cannot interleave with getIpList.
	 */
	synchronized void destroy() {
		wifiList.clear();
		mobiList.clear();
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
	}

	public synchronized List<String> getIpList(String domain, int count, boolean onWifi) {
		if (DOMAIN.equals(domain)) {
			if (onWifi) {
				return getSubList(wifiList, count, domain);
			} else {
				return getSubList(mobiList, count, domain);
			}
		}
		return Arrays.asList(domain);
	}

	/**
	 * Takes the first count entries, clamped to between 0 and size. If the host name is not among
	 * them and more than one entry was taken, the last one is replaced by the host name. For
	 * example, [a, b, host, c] with count 2 gives [a, host], and a negative count gives an empty
	 * list.
	 */
	private synchronized List<String> getSubList(List<String> list, int count, String domain) {
		List<String> result = new ArrayList<String>();
		result.addAll(list.subList(0, Math.max(0, Math.min(count, list.size()))));
		if (!result.contains(domain) && result.size() > 1) {
			result.remove(result.size() - 1);
			result.add(domain);
		}
		return result;
	}

	public synchronized void setOkResult(String domain, String ip, boolean onWifi) {
		if (DOMAIN.equals(domain)) {
			// If the device is not on Wi-Fi, or the address is missing from wifiList, the mobile
			// list is updated instead when it holds the address.
			if (onWifi && wifiList.contains(ip)) {
				setResult(wifiList, ip, true);
			} else if (mobiList.contains(ip)) {
				setResult(mobiList, ip, true);
			}
		}
	}

	public synchronized void setFailResult(String domain, String ip, YunException e, boolean onWifi) {
		if(DOMAIN.equals(domain)) {
			if (onWifi && wifiList.contains(ip)) {
				setResult(wifiList, ip, false);
			} else if(mobiList.contains(ip)) {
				setResult(mobiList, ip, false);
			}
		}
	}

	/**
	 * For example, [a, b, c] after a failure of a becomes [b, c, a]. After a success of c it
	 * becomes [c, a, b].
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

	public static class QingHttpIpDns extends HttpIpDns {
		public QingHttpIpDns(String domain, List<String> ips) {
			wifiList.addAll(ips);
			mobiList.addAll(ips);
			super.init(domain);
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

	public static class DefaultHttpIpDns extends HttpIpDns {
		private static final String[] DEFAULT_IP_LIST = {
				"203.0.113.1", "203.0.113.2", "203.0.113.3", "203.0.113.4", "203.0.113.5",
				"203.0.113.6", "203.0.113.7", "203.0.113.8" };

		public DefaultHttpIpDns(String domain) {
			wifiList.addAll(Arrays.asList(DEFAULT_IP_LIST));
			mobiList.addAll(Arrays.asList(DEFAULT_IP_LIST));
			super.init(domain);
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

	public static class RemoteHttpIpDns extends HttpIpDns {
		/**
		 * Holds the remaining lifetime in seconds from the cache or the remote answer.
		 */
		long ttl;

		public RemoteHttpIpDns(String domain, List<String> ips, long ttl) {
			wifiList.addAll(ips);
			mobiList.addAll(ips);
			// This must be set before super.init, because init calls ResetStrategy, which reads
			// ttl. Otherwise the timer would be scheduled with a delay of zero.
			this.ttl = ttl;
			super.init(domain);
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
