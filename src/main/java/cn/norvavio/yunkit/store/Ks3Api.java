/*
 * Uploads a whole file in one PUT, using the authorization headers supplied with the upload URL,
 * and parses the JSON reply into a Ks3Upload. When the host name cannot be resolved, it waits a
 * second and, if the network type allows, retries once against an address from
 * HttpDNSServer.getFromTxDns.
 */
package cn.norvavio.yunkit.store;

import cn.norvavio.dns.HttpDNSServer;
import cn.norvavio.http.Request;
import cn.norvavio.http.RequestBody;
import cn.norvavio.ndt.NetWorkType;
import cn.norvavio.ndt.Network;
import cn.norvavio.yunkit.ProgressListener;
import cn.norvavio.yunkit.api.ApiRequest;
import cn.norvavio.yunkit.exception.YunException;
import cn.norvavio.yunkit.model.qing.KS3UploadAuthInfo;
import cn.norvavio.yunkit.model.store.Ks3Upload;
import cn.norvavio.yunkit.stat.YunEventRecord;
import cn.norvavio.yunkit.util.Util;

import java.io.File;
import java.net.URL;

import org.json.JSONObject;

public class Ks3Api extends ApiRequest {

	public Ks3Upload upload(KS3UploadAuthInfo authInfo, File file, ProgressListener progressListener, NetWorkType netWorkType) throws YunException {
		RequestBody body = new RequestBody(authInfo.content_type, file, progressListener);
		Request request = new Request().url(authInfo.upload_url)
				.addHeader("Content-Type", authInfo.content_type)
				.addHeader("date", authInfo.date)
				.addHeader("authorization", authInfo.authorization)
				.addHeader("x-kss-newfilename-in-body", authInfo.x_kss_newfilename_in_body)
				.put(body);
		Util.setUserAgent(request);
		long st = System.currentTimeMillis();
		try {
			YunEventRecord.uploadKS3Request();
			JSONObject jsonResources = execute(request);
			Ks3Upload result = Ks3Upload.fromJsonObject(jsonResources);
			YunEventRecord.uploadKS3Success(file, st);
			return result;
		} catch (YunException e) {
			if ("UnknownHostException".equalsIgnoreCase(e.getSimpleName())) {
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e1) {
				}
				if (Network.netWorkTypeSupportRetry(netWorkType)) {
					YunEventRecord.uploadKS3TXDNSRequest();
					String host = null;
					try {
						URL url = new URL(authInfo.upload_url);
						host = HttpDNSServer.getFromTxDns(url.getHost());
						// The request goes to the resolved host, while the Host header keeps the
						// original name from the URL.
						request.resetHost(host);
						request.addHeader("Host", url.getHost());
						JSONObject jsonResources = execute(request);
						Ks3Upload result = Ks3Upload.fromJsonObject(jsonResources);
						YunEventRecord.uploadKS3Success(file, st);
						YunEventRecord.uploadKS3TXDNSSuccess();
						return result;
					} catch (Exception ex) {
						YunEventRecord.uploadKS3TXDNSException(file, ex, host, st);
					}
				}
			}
			YunEventRecord.uploadKS3Exception(file, authInfo, e, st);
			throw e;
		}
	}

}
