/*
 * Wraps one Apache HttpClient reply for the SDK. It offers the status, the body as text, as a
 * stream or copied to a file with progress, and a close that drains the entity. Callers such as
 * HttpDNSRemote check isSuccessful, read bodyString and then call close in a finally block. Read
 * the body before close: after the entity is consumed only a text already cached by bodyString can
 * still be returned.
 */
package cn.norvavio.http;

import cn.norvavio.yunkit.ProgressListener;
import cn.norvavio.yunkit.exception.YunCancelException;
import cn.norvavio.yunkit.util.Util;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.util.EntityUtils;

/**
 * One HTTP reply. The body is read once: bodyString keeps the text for later calls.
 */
public final class Response {
	private final HttpResponse httpResponse;
	/**
	 * Null until bodyString first runs, then the whole decoded body, or "" when the reply has no
	 * entity.
	 */
	private String body;

	Response(HttpResponse httpResponse) {
		this.httpResponse = httpResponse;
	}

	public int code() {
		return httpResponse.getStatusLine().getStatusCode();
	}

	public boolean isSuccessful() {
		int code = code();
		// Only 2xx counts: 204 passes, while 304 or any redirect fails because Request follows
		// redirects itself.
		return code >= 200 && code < 300;
	}

	public String bodyString() throws IOException {
		if (body == null) {
			HttpEntity entity = httpResponse.getEntity();
			// utf-8 is only the fallback for an entity that declares no charset of its own.
			body = entity == null ? "" : EntityUtils.toString(entity, "utf-8");
		}
		return body;
	}

	public InputStream byteStream() throws IOException {
		HttpEntity entity = httpResponse.getEntity();
		// An empty stream instead of null, so copyFile and other callers can read without a null
		// check.
		return entity == null ? new ByteArrayInputStream(new byte[0]) : entity.getContent();
	}

	/**
	 * Writes the body to target; a listener that answers false stops the copy with
	 * YunCancelException.
	 */
	public void copyFile(File target, ProgressListener listener) throws IOException, YunCancelException {
		HttpEntity entity = httpResponse.getEntity();
		// getContentLength is negative for an unknown length; no entity gives 0.
		long total = entity == null ? 0 : entity.getContentLength();
		InputStream in = byteStream();
		FileOutputStream out = new FileOutputStream(target);
		try {
			byte[] buffer = new byte[8192];
			long done = 0;
			int n;
			while ((n = in.read(buffer)) != -1) {
				out.write(buffer, 0, n);
				done += n;
				// With an unknown length the total sent equals done, so after 16384 bytes the
				// listener sees (16384, 16384).
				if (listener != null && !listener.onProgress(done, total < 0 ? done : total)) {
					throw new YunCancelException("download request is cancelled.");
				}
			}
		} finally {
			// Both streams are closed on success, on cancel and on a write failure.
			Util.silentlyClose(in);
			Util.closeQuietly(out);
		}
	}

	public void close() {
		try {
			// Draining the entity lets the pooled connection be reused; an IOException while
			// draining is dropped, so close never throws.
			EntityUtils.consume(httpResponse.getEntity());
		} catch (IOException ignored) {
		}
	}
}
