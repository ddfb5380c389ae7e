/*
 * Small HTTP helpers. get opens a GET connection with optional headers and 15-second connect and
 * read timeouts, and returns the response stream. convertStreamToString reads such a stream to its
 * end into one string and closes it, so callers pass the stream from get to it.
 */
package com.velberia.wps.showtime.util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;

/**
 * 公共网络处理类
 */
public class NetUtil {

	/**
	 * Line breaks are dropped when lines are joined, and the platform default charset is used. On
	 * a read error the trace is printed and the text read so far is returned.
	 */
	public static String convertStreamToString(InputStream is) {
		BufferedReader reader = new BufferedReader(new InputStreamReader(is));
		StringBuilder sb = new StringBuilder();
		String line = null;
		try {
			while ((line = reader.readLine()) != null) {
				sb.append(line);
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				reader.close();
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return sb.toString();
	}
	
	public static InputStream get(String uri, HashMap<String, String> headers) throws IOException {
		HttpURLConnection connection = createConnection(uri, headers);
		connection.setRequestMethod("GET");
		// getInputStream sends the request, and it throws IOException for a failed connection or
		// an error status, so callers see those as exceptions.
		return connection.getInputStream();
	}
	
	private static HttpURLConnection createConnection(String uri, HashMap<String, String> headers) throws IOException {
		URL url = new URL(uri);
		HttpURLConnection connection = (HttpURLConnection) url.openConnection();
		// A null header map adds no request properties.
		if (headers != null) {
			for (String key : headers.keySet()) {
				connection.setRequestProperty(key, headers.get(key));
			}
		}
		connection.setDoInput(true);
		connection.setConnectTimeout(15000);
		connection.setReadTimeout(15000);
		return connection;
	}

}
