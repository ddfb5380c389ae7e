/*
 * Assembles a URL string from a server, an optional path and ordered query pairs kept in two
 * parallel lists, and build joins the server, minus one trailing slash, with buildUri.
 */
package cn.norvavio.http;

import cn.norvavio.yunkit.util.TextUtil;

import java.util.ArrayList;
import java.util.List;

public class URLBuilder {
	private String path;
	private String server;
	private List<String> keys = new ArrayList<String>();
	private List<String> values = new ArrayList<String>();

	public URLBuilder server(String server) {
		this.server = server;
		return this;
	}

	public URLBuilder path(String path) {
		this.path = path;
		return this;
	}
    
	//key,value无需网络编码
	public URLBuilder addParameter(String key,String value){ 
		keys.add(key);
		values.add(value);
		return this;
	}
	
	public URLBuilder addParameter(String key,long value){ 
		keys.add(key);
		values.add(Long.toString(value));
		return this;
	}
	
	public URLBuilder addParameter(String key,int value){ 
		keys.add(key);
		values.add(Integer.toString(value));
		return this;
	}

	public URLBuilder addParameter(String key,boolean value){ 
		keys.add(key);
		values.add(Boolean.toString(value));
		return this;
	}
	
	public String build() {
		String host = server.endsWith("/") ? server.substring(0, server.lastIndexOf("/")) : server;
		return host + buildUri();
	}
	
	public String buildUri() {
		// With no path and no parameters the result is "", so build returns the bare server with
		// no slash.
		if (TextUtil.isEmpty(path) && (keys.isEmpty())) {
			return "";
		}

		String uri = "/";
		if (path != null && !path.isEmpty()) {
			uri += (path.startsWith("/") ? path.substring(1) : path);
		}
		
		for (int i = 0; i < keys.size(); ++i) {
			// Pairs go out in insertion order without encoding, e.g. path "a" with a=1 and b=2
			// gives "/a?a=1&b=2".
			uri += (i == 0 ? "?" : "&") + keys.get(i);
			uri += "=" + values.get(i);
		}
		return uri;
	}
}
