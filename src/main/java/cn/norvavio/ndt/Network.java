/*
 * A process-wide network status singleton, replaceable through resetInstance, whose default
 * reports a wired, connected network.
 */
package cn.norvavio.ndt;

public class Network {
	public static final String NETWORK_TYPE_WIFI = "WIFI";

	private static Network instance = new Network();

	public static Network getInstance() {
		return instance;
	}

	public static void resetInstance(Network network) {
		instance = network;
	}

	public String getNetworkType() {
		return "Wired";
	}

	public boolean isNetworkConnected() {
		return true;
	}

	/**
	 * Retry is allowed for ALL, for WIFI_ONLY only when the current instance reports "WIFI" in any
	 * case, and for other types or null it is refused.
	 */
	public static boolean netWorkTypeSupportRetry(NetWorkType type) {
		boolean ret = false;
		if (type == NetWorkType.ALL) {
			ret = true;
		} else if (type == NetWorkType.WIFI_ONLY) {
			ret = NETWORK_TYPE_WIFI.equalsIgnoreCase(Network.getInstance()
					.getNetworkType());
		}
		return ret;
	}
}
