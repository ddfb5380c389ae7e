/*
 * Builds and sends one HTTP request through a client that every instance shares, follows 301 and
 * 302 redirects, and renders the request as text for logs with secrets masked. The caller sets the
 * URL with url and adds headers, then picks the method with get, post, put or delete, which create
 * the underlying request, and finally calls execute, which is where headers and timeouts are
 * applied. The proxy methods change the shared client, so they affect all requests.
 */
package cn.norvavio.http;

import cn.norvavio.yunkit.log.YunLog;
import cn.norvavio.yunkit.util.Util;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public final class Request extends ResetHost {
	
	/**
	 * Largest body length in bytes (24576) that dump will read and print.
	 */
	private static final long MAX_DUMP_LIMIT = 24 * 1024; 
	/**
	 * A single client for the whole process, created when the class loads; every Request and every
	 * proxy setting goes through it.
	 */
	private static HttpClient client;
	
	static {
		client = HttpClientUtil.createHttpClientInstance();
	}
	
	private Map<String,String> headers;
	private HttpRequestBase httpRequest;
	/**
	 * Both values are milliseconds and are copied onto the request params in execute.
	 */
	private int connTimeOut = 10000;
	private int socketTimeOut = 10000;
	
	public Request(){
		headers = new HashMap<String, String>();
		httpRequest = null;
	}
	
	public Request url(String _httpUrl){
		httpUrl = _httpUrl;
		return this;
	}
	
	/**
	 * Keeps only the protocol and host, so any port or path in httpUrl is dropped; a malformed URL
	 * yields null.
	 */
	public String getServer() {
		try {
			URL url = new URL(httpUrl);
			return url.getProtocol() + "://" + url.getHost();
		} catch (MalformedURLException e) {
			return null;
		}
	}
	
	@Override
	public void resetHost(String newHost) {
		super.resetHost(newHost);
		url(httpUrl);//reset httpUrl
	}
	
	public Request addHeader(String key,String value){
		headers.put(key, value);
		return this;
	}
	
	public Request addHeader(String key,boolean value){
		headers.put(key, Boolean.toString(value));
		return this;
	}
	
	public void setSocketTimeOut(int socketTimeOut) {
		this.socketTimeOut = socketTimeOut;
	}
	
	public Request get(){
		httpRequest = new HttpGet(httpUrl);
		return this;
	}
	
	/**
	 * The body's media type becomes the Content-Type header; with a null body no header is added
	 * and the default RequestBody sends the two bytes {}.
	 */
	public Request post(RequestBody body){
		httpRequest = new HttpPost(httpUrl);
		
		if (body!=null) {
			headers.put("Content-Type", body.contentType().toString());
		}
		if (body==null) {
			body = new RequestBody();
		}
		((HttpEntityEnclosingRequestBase)httpRequest).setEntity(body.create());
		
		return this;
	}
	
	public Request put(RequestBody body){
		httpRequest = new HttpPut(httpUrl);
		
		if (body!=null) {
			headers.put("Content-Type", body.contentType().toString());
		}
		if (body==null) {
			body = new RequestBody();
		}
		((HttpEntityEnclosingRequestBase)httpRequest).setEntity(body.create());
		return this;
	}
	
	public Request delete(){
		httpRequest = new HttpDelete(httpUrl);
		return this;
	}
	
	/**
	 * Same body handling as post; the anonymous request starts with no URI, and execute fills it
	 * in from httpUrl.
	 */
	public Request delete(RequestBody body){
		// HttpDelete takes no body, so the body goes on an entity-enclosing request of the same method
		httpRequest = new HttpEntityEnclosingRequestBase() {
			@Override
			public String getMethod() {
				return HttpDelete.METHOD_NAME;
			}
		};
		
		if (body!=null) {
			headers.put("Content-Type", body.contentType().toString());
		}
		if (body==null) {
			body = new RequestBody();
		}
		((HttpEntityEnclosingRequestBase)httpRequest).setEntity(body.create());
		return this;
	}
	
	/**
	 * Sets the default proxy on the shared client, so it applies to every Request until cleanProxy
	 * clears it.
	 */
	public static void setProxy(String proxyIP,int proxyPort){
		HttpHost proxy = new HttpHost(proxyIP, proxyPort);
		client.getParams().setParameter(ConnRoutePNames.DEFAULT_PROXY, proxy);
	}
	
	public static void cleanProxy(){
		client.getParams().setParameter(ConnRoutePNames.DEFAULT_PROXY, null);
	}
	
	public static boolean hasProxy(){
	    return client.getParams().getParameter(ConnRoutePNames.DEFAULT_PROXY) != null;
	}
	
	/**
	 * Requires get, post, put or delete to have run first, because it works on httpRequest. Stored
	 * headers replace any of the same name, and the URI is set from httpUrl on every call, so a
	 * changed httpUrl takes effect.
	 */
	public Response execute() throws IOException {
		Set<String> keys = headers.keySet();
		for (String key: keys) {
			httpRequest.setHeader(key, headers.get(key));
		}
		
		httpRequest.setURI(URI.create(httpUrl));
		
	    HttpParams httpParams = httpRequest.getParams();
	    HttpConnectionParams.setConnectionTimeout(httpParams, connTimeOut);
	    HttpConnectionParams.setSoTimeout(httpParams, socketTimeOut);

		// Up to five redirects are followed, with the counter reaching 0 on the fifth; on a sixth
		// it drops below zero and the loop exits, returning that 301 or 302 response itself.
		int redirectCounter = 5;
		HttpResponse httpResponse;
		while (true) {
			httpResponse = client.execute(httpRequest);
			int httpCode = httpResponse.getStatusLine().getStatusCode();
			if (302 == httpCode || 301 == httpCode) {
				//redirect
				Map<String,String> respHeaders = convertHeaders(httpResponse.getAllHeaders());
				String location = respHeaders.get("Location");
				if (location == null) {
					location = respHeaders.get("location");
				}
				try {
					new URL(location);
				} catch (MalformedURLException e) {
					URL url = new URL(httpUrl);
					location = url.getProtocol() + "://" + url.getHost() + location;
				}
				httpRequest.setURI(URI.create(location));

				YunLog.getInstance().d("redirect to %s", location);
				redirectCounter --;
				if (redirectCounter < 0) {
					break;
				}
				// the redirect's own body is read out, so its pooled connection is released
				EntityUtils.consume(httpResponse.getEntity());
			} else {
				break;
			}
		}
		
		return new Response(httpResponse);
	}
	
	public void abort() {
		if ( httpRequest!=null ){
			httpRequest.abort();
		}
	} 
	
	private Map<String, String> convertHeaders(org.apache.http.Header[] httpHeaders) {
		Map<String, String> map = new HashMap<String, String>();
        for (org.apache.http.Header header : httpHeaders) {
        	map.put(header.getName(), header.getValue());
        }
        return map;
	}
	
	public String dump(boolean verbose) {
		return dump(verbose, true);
	}
	
	/**
	 * Prints method and URL. Verbose adds the headers (masked when hidePassword is set), the
	 * header stored under the exact key cookie, and the body. A body is printed only when its
	 * entity is repeatable and 1 to 24576 bytes long, parsed as JSON with any top-level password
	 * key removed whatever hidePassword says. Any other body shows <not repeatable>, and non-JSON
	 * text shows the exception marker.
	 */
	public String dump(boolean verbose, boolean hidePassword) {
		StringBuilder sb = new StringBuilder();
		if (httpRequest!=null) {
			sb.append(String.format(Locale.US, "method: %s url: %s\n", httpRequest.getMethod(), getUrl()));
			if (verbose) {
				sb.append(String.format(Locale.US, "additional headers: %s\n", getHeaderString(hidePassword)));
				sb.append(String.format(Locale.US, "additional cookies: %s\n", headers.get("cookie")));
				
				if (httpRequest instanceof HttpEntityEnclosingRequestBase) {
					HttpEntity httpEntity = 
							((HttpEntityEnclosingRequestBase)httpRequest).getEntity();
					if (httpEntity!=null) {
						sb.append("body content type: ");
						Header contentType = httpEntity.getContentType();
						if (contentType!=null) {
							sb.append(contentType.getValue());
						}
						sb.append('\n');
						sb.append("body: ");
						long contentLength = httpEntity.getContentLength();
						if (httpEntity.isRepeatable() && 0 < contentLength && contentLength <= MAX_DUMP_LIMIT) {
							try {
								JSONObject jsonObject = new JSONObject(Util.entityToString(httpEntity, "utf-8"));
								if (jsonObject.has("password")) {
									jsonObject.remove("password");
								}
								sb.append(jsonObject.toString());
							} catch (Exception e) {
								sb.append("<get body content exception !>");
							}
						} else {
							sb.append("<not repeatable>");
						}
						sb.append('\n');
					}
				}
			}
		}
		return sb.toString();
	}
	
	/**
	 * Formats headers as {k=v, k2=v2}; any exception yields {unknown Exception}, so building the
	 * string never throws.
	 */
	private String getHeaderString(boolean hidePassword) {
		try {
			if ( headers==null || headers.isEmpty() ){
				return "{}";
			}
			
			StringBuilder sb = new StringBuilder(headers.size()*28);
			sb.append('{');
			Set<Entry<String,String>> set = headers.entrySet();
			Iterator<Entry<String,String>> it = set.iterator();
			while( it.hasNext() ){
				Entry<String,String> entry = it.next();
				final Object key = entry.getKey();
				sb.append( key );
				sb.append('=');
				
				Object value = entry.getValue();
				// For WPS-Sid values of 15 or more characters, the five characters just before the
				// last ten become *****, so a 20-character value keeps its first 5 and last 10.
				if (hidePassword && "WPS-Sid".equalsIgnoreCase(key.toString())) {
					String str = value.toString();
					if (str.length() >= 15) {
						str = str.substring(0, str.length()-15) + "*****" + str.substring(str.length()-10);
					}
					sb.append(str);
				} else if (hidePassword && "Authorization".equalsIgnoreCase(key.toString())) {
					String str = value.toString();
					// Masks the five characters that end ten before the last colon: with the colon
					// at index 30, index is 20 and characters 15 to 19 become *****. A colon at
					// index 15 or earlier, or no colon, leaves the value unchanged.
					int index = str.lastIndexOf(":") - 10;
					if (index > 5) {
						str = str.substring(0, index-5) + "*****" + str.substring(index);
					}
					sb.append(str);
				} else {
					sb.append(value);
				}
				
				if ( it.hasNext() ){
					sb.append(", " );
				}
			} 
			
			sb.append('}');
			return sb.toString();
		} catch (Exception e) {
			return "{unknown Exception}";
		}
	}
	
}
