package cn.norvavio.yunkit.store;

import cn.norvavio.yunkit.ProgressListener;
import cn.norvavio.yunkit.YunConfig;
import cn.norvavio.yunkit.api.ApiRequest;
import cn.norvavio.yunkit.exception.YunException;
import cn.norvavio.yunkit.model.qing.S3UploadAuthInfo;
import cn.norvavio.yunkit.stat.YunEventRecord;
import cn.norvavio.yunkit.util.FileUtil;

import com.amazonaws.AmazonClientException;
import com.amazonaws.auth.AWSStaticCredentialsProvider;
import com.amazonaws.auth.BasicSessionCredentials;
import com.amazonaws.client.builder.AwsClientBuilder.EndpointConfiguration;
import com.amazonaws.event.ProgressEvent;
import com.amazonaws.event.ProgressEventType;
import com.amazonaws.event.SyncProgressListener;
import com.amazonaws.regions.Regions;
import com.amazonaws.services.s3.AmazonS3;
import com.amazonaws.services.s3.AmazonS3ClientBuilder;
import com.amazonaws.services.s3.model.PutObjectRequest;

import java.io.File;

/**
 * The S3 store of the international server. Uploads go through the AWS SDK with the temporary
 * credentials the upload request gives, to AWS or, when set, to YunConfig's s3Endpoint (there with
 * an unchunked body); downloads are plain GETs of the URL the server hands out (ApiRequest.download).
 */
public class S3Api extends ApiRequest {

	/**
	 * Puts the file into the bucket under the key the server named and gives the file's sha1,
	 * which the commit sends.
	 */
	public static String upload(S3UploadAuthInfo authInfo, File file, final ProgressListener progressListener) throws YunException {
		long st = System.currentTimeMillis();
		YunEventRecord.uploadS3Request();
		try {
			AmazonS3ClientBuilder builder = AmazonS3ClientBuilder.standard()
					.withCredentials(new AWSStaticCredentialsProvider(new BasicSessionCredentials(
							authInfo.accesskey, authInfo.secretkey, authInfo.sessiontoken)))
					.withForceGlobalBucketAccessEnabled(true);
			String endpoint = YunConfig.instance().s3Endpoint;
			if (endpoint == null) {
				builder.withRegion(Regions.DEFAULT_REGION);
			} else {
				builder.withEndpointConfiguration(new EndpointConfiguration(endpoint, Regions.DEFAULT_REGION.getName()))
						.disableChunkedEncoding();
			}
			AmazonS3 s3 = builder.build();
			PutObjectRequest request = new PutObjectRequest(authInfo.bucket, authInfo.key, file);
			if (progressListener != null) {
				final long total = file.length();
				request.setGeneralProgressListener(new SyncProgressListener() {
					private long done;

					@Override
					public void progressChanged(ProgressEvent event) {
						if (event.getEventType() == ProgressEventType.REQUEST_BYTE_TRANSFER_EVENT) {
							done += event.getBytesTransferred();
							progressListener.onProgress(done, total);
						} else if (event.getEventType() == ProgressEventType.HTTP_REQUEST_CONTENT_RESET_EVENT) {
							// the SDK reads the body again after a reset (signing, retry): those bytes count once
							done -= event.getBytes();
						}
					}
				});
			}
			s3.putObject(request);
		} catch (AmazonClientException e) {
			YunException yunException = new YunException(e);
			YunEventRecord.uploadS3Exception(file, yunException, st);
			throw yunException;
		}
		YunEventRecord.uploadS3Success(file, st);
		return FileUtil.getFileSHA1(file);
	}
}
