package cn.norvavio.ndt;

/**
 * The networks on which a failed transfer may be retried.
 */
public enum NetWorkType {
	ALL, WIFI_ONLY
}
