package cn.norvavio.http;

import org.apache.http.client.HttpClient;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.PoolingClientConnectionManager;

class HttpClientUtil {

	/**
	 * One client for every thread. Redirects are left to Request, which follows them itself.
	 */
	static HttpClient createHttpClientInstance() {
		PoolingClientConnectionManager manager = new PoolingClientConnectionManager();
		manager.setMaxTotal(64);
		manager.setDefaultMaxPerRoute(16);
		DefaultHttpClient client = new DefaultHttpClient(manager);
		HttpClientParams.setRedirecting(client.getParams(), false);
		return client;
	}
}
