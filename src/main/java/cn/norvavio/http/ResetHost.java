package cn.norvavio.http;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public abstract class ResetHost {
	private static final Pattern HOST_PATTERN = Pattern.compile("(?<=//|)((\\w|-)+\\.)+\\w+");
	
	protected String httpUrl;

    public String getUrl() {
		return httpUrl;
	}

	// 将url中的主机替换为指定主机，路径保持不变
    public void resetHost(String host){
    	if (httpUrl == null || host== null){
    		return ;
    	}
    	httpUrl=replaceHost(httpUrl, host);
    }
    
    // 替换服务器地址
    public static String replaceHost(String url, String host){
    	// The host is used as a regex replacement string, so any '$' or backslash in it is
    	// interpreted, and a URL with no match comes back unchanged.
    	return HOST_PATTERN.matcher(url).replaceFirst(host);
    }
    
    // 提取url路径的主机所在段（例如 "http://baidu.com" => "baidu.com"）
    public static String getHostFromUrl(String url) {
    	if (url == null || url.isEmpty()) {
    		return "";
    	} 
    	Matcher matcher = HOST_PATTERN.matcher(url);
    	if (!matcher.find()) {
    		return "";
    	}
    	return matcher.group();
    }

}
