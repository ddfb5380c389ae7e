/*
 * Holds one kind of request payload plus its media type, chosen by constructor: a JSON builder, a
 * file with a progress listener, raw bytes or a string. It turns that payload into an HttpClient
 * entity for Request, or into a fresh InputStream.
 */
package cn.norvavio.http;

import cn.norvavio.yunkit.ProgressListener;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;

import org.apache.http.HttpEntity;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.entity.StringEntity;

public final class RequestBody {

	public final static String JSON = "application/json; charset=utf-8";
	private String mediaType;
	
	private JSONBuilder jsonBuilder;
	private File file;
	private byte [] content;
	private ProgressListener listener;
	private String bodyString;
	
	/**
	 * This form has no payload, so create sends {} and content returns null.
	 */
	public RequestBody(){
		mediaType = JSON;
	}

	public RequestBody(JSONBuilder jsonBuilder){
		mediaType = JSON;
		this.jsonBuilder = jsonBuilder;
	}
	
	public RequestBody(String mediaType, File file, ProgressListener listener){
		this.mediaType = mediaType;
		this.file = file;
		this.listener = listener;
	}
	
	public RequestBody(String mediaType, byte[] content) {
		this.mediaType = mediaType;
		this.content = content;
	}

    public RequestBody(String mediaType, String str) {
        this.mediaType = mediaType;
        this.bodyString = str;
    }
	
	/**
	 * Checks the payload fields in a fixed order; each constructor sets at most one, so only the
	 * empty body reaches the {} fallback. Text is encoded as UTF-8, and null is returned if that
	 * encoding is unavailable.
	 */
	HttpEntity create(){
		try {
			if (jsonBuilder!=null) {
				return new StringEntity(jsonBuilder.build(), "utf-8");
			} else if (file!=null) {
				return new FileEntityWithProcess(file, "utf-8", listener);
			} else if (content!=null){
				return new ByteArrayEntity(content);
			} else if (bodyString!=null){
				return new StringEntity(bodyString, "utf-8");
			} else {
				return new ByteArrayEntity("{}".getBytes("utf-8"));
			}
		} catch (UnsupportedEncodingException e) {
			return null;
		}
	}
	
	public String contentType(){
		return mediaType;
	}

    /**
     * Opens a new stream on each call, checking the file first. A file that cannot be opened, a
     * failed encoding or an empty body gives null rather than an exception.
     */
    public InputStream content() {
        if (file != null) {
            try {
                return new FileInputStream(file);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        } else if (jsonBuilder != null) {
            try {
                byte[] bytes = jsonBuilder.build().getBytes("utf-8");
                return new ByteArrayInputStream(bytes);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        } else if (content != null) {
            return new ByteArrayInputStream(content);
        } else if (bodyString != null) {
            try {
                return new ByteArrayInputStream(bodyString.getBytes("utf-8"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }

        return null;
    }
	
}
