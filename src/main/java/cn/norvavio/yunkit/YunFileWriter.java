/*
 * Uploads a local file to cloud storage and then commits it to the service, as a cloud file in a
 * directory, as a roaming file, or as a user resource. Cloud and roaming writes pass through three
 * layers. The write method tries a direct upload and, on a retryable failure, repeats it through
 * each proxy IP resolved by HTTP DNS. The store loop tries each supported store in turn. The
 * per-store method hashes the file, requests upload authorization, uploads to the store named in
 * the reply and commits the result. Event records wrap the authorization and upload steps, and
 * each proxy attempt sets a process-wide proxy that is cleared in a finally block.
 */
package cn.norvavio.yunkit;

import cn.norvavio.dns.HttpDNSServer;
import cn.norvavio.http.Request;
import cn.norvavio.ndt.NetWorkType;
import cn.norvavio.ndt.Network;
import cn.norvavio.yunkit.exception.YunException;
import cn.norvavio.yunkit.model.qing.BlockInfos;
import cn.norvavio.yunkit.model.qing.FileInfo;
import cn.norvavio.yunkit.model.qing.KPUploadBlocksInfo;
import cn.norvavio.yunkit.model.qing.KS3UploadAuthInfo;
import cn.norvavio.yunkit.model.qing.ResourceInfo;
import cn.norvavio.yunkit.model.qing.S3UploadAuthInfo;
import cn.norvavio.yunkit.model.qing.UnivUploadAuthInfo;
import cn.norvavio.yunkit.model.session.Session;
import cn.norvavio.yunkit.model.store.Ks3Upload;
import cn.norvavio.yunkit.model.store.QiNiu.QiNiuUploadInfo;
import cn.norvavio.yunkit.model.store.QiNiu.QiNiuUploadResult;
import cn.norvavio.yunkit.stat.YunEventRecord;
import cn.norvavio.yunkit.store.KPApi;
import cn.norvavio.yunkit.store.Ks3Api;
import cn.norvavio.yunkit.store.QiNiuApi;
import cn.norvavio.yunkit.store.S3Api;
import cn.norvavio.yunkit.util.FileUtil;
import cn.norvavio.yunkit.util.Util;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class YunFileWriter {

	/**
	 * Source of the file and user-resource API objects; one YunQing per writer, so the APIs it
	 * builds lazily are reused across all uploads made by this writer.
	 */
	private YunQing yunQing;

	public YunFileWriter() {
		yunQing = new YunQing();
	}

	/**
	 * Proxy fallback runs only when the direct attempt's exception asks for a retry, proxies are
	 * supported and the network type allows retries. If the proxy path returns null, the original
	 * direct-upload exception is rethrown, not any proxy-side one.
	 */
	public FileInfo writeCloudFile(Session session, String corpId, String dirId, String fileName, String oldFileId,
			File file, NetWorkType netWorkType, ProgressListener progressListener) throws YunException {
		try {
			return uploadCloudFile(
					session, corpId, dirId, fileName, oldFileId, file, netWorkType, progressListener);
		} catch (YunException yunException) {
			if (yunException.needRetry() && Util.supportProxy() && Network.netWorkTypeSupportRetry(netWorkType)) {
				FileInfo fileInfo = writeCloudFileUseProxy(
						session, corpId, dirId, fileName, oldFileId, file, netWorkType, progressListener);
				if (fileInfo != null) {
					return fileInfo;
				}
			}
			throw yunException;
		}
	}

	/**
	 * Returns null instead of throwing, so the caller can rethrow its own exception. An empty IP
	 * list gives null at once. Each IP's outcome is reported back to HttpDNSServer, and a
	 * non-retryable failure stops the loop early.
	 */
	public FileInfo writeCloudFileUseProxy(Session session, String corpId, String dirId, String fileName, String oldFileId,
			File file, NetWorkType netWorkType, ProgressListener progressListener) throws YunException {
		final String host = YunConfig.HTTP_PROXY_DOMAIN;
		final List<String> ipList = HttpDNSServer.getIpList(host, YunConfig.PROXY_IP_MAX_COUNT);
		for (String ip : ipList) {
			Util.setProxy(ip);
			try {
				YunEventRecord.httpProxyRequest();
				FileInfo fileInfo = uploadCloudFile(
						session, corpId, dirId, fileName, oldFileId, file, netWorkType, progressListener);
				YunEventRecord.httpProxySuccess();
				HttpDNSServer.setOkResult(host, ip);
				return fileInfo;
			} catch (YunException yunException) {
				YunEventRecord.httpProxyException(yunException, ip);
				HttpDNSServer.setFailResult(host, ip, yunException);
				if (!yunException.needRetry()) {
					return null;
				}
			} finally {
				// Runs after every attempt, including the successful return, so the proxy set for
				// this IP does not stay active for the next IP or for later requests.
				Request.cleanProxy();
			}
		}
		return null;
	}

	/**
	 * Tries the stores in the order getSupportStores gives. Only YunException, other than a cancel,
	 * moves on to the next store; the last store's exception is the one thrown.
	 */
	public FileInfo uploadCloudFile(Session session, String corpId, String dirId, String fileName, String oldFileId,
			File file, NetWorkType netWorkType, ProgressListener progressListener) throws YunException {
		List<String> stores = getSupportStores();
		int storeSize = stores.size();
		for (int i = 0; i < storeSize; i++) {
			try {
				return uploadCloudFile(session, corpId, dirId, fileName, oldFileId, file, progressListener, stores.get(i), netWorkType);
			} catch (YunException e) {
				// On a network type without retry support, the first store's failure ends the
				// loop, and so does a cancel.
				if (!Network.netWorkTypeSupportRetry(netWorkType) || e.isCancelException()) {
					throw e;
				}
				// Example with the ks3, qn, kp list on a retry-capable network: ks3 fails, so qn
				// is tried; qn fails, so kp is tried; kp fails with i == 2 == storeSize - 1, so
				// kp's exception is thrown. Non-YunException errors are not caught and escape on
				// the first store.
				if (i == storeSize - 1) {
					// 如果全部资源请求失败，则抛出异常
					throw e;
				}
			}
		}
		// Reached only if the store list is empty.
		throw new IllegalStateException("unknown storage type!");
	}


	/**
	 * Authorization is requested with the preferred store, but the branch below follows
	 * univUploadAuthInfo.store from the reply, not the store argument.
	 */
	public FileInfo uploadCloudFile(Session session, String corpId, String dirId, String fileName, String oldFileId,
			File file, ProgressListener progressListener, String store, NetWorkType netWorkType) throws YunException {
		UnivUploadAuthInfo univUploadAuthInfo = getUnivUploadAuthInfo(session, corpId, dirId, fileName, file, null, store);
		FileInfo fileInfo;

		// Timing starts after hashing and the authorization request, so the recorded upload
		// duration covers only the store transfer and the commit.
		long start = System.currentTimeMillis();
		YunEventRecord.uploadRequest(file);
		try {
			if ("ks3".equalsIgnoreCase(univUploadAuthInfo.store)) {
				KS3UploadAuthInfo ks3UploadAuthInfo = univUploadAuthInfo.getKS3UploadAuthInfo();
				Ks3Api ks3Api = new Ks3Api();

				Ks3Upload ks3Upload = ks3Api.upload(ks3UploadAuthInfo, file, progressListener, netWorkType);

				// For ks3 the commit takes the new file name returned by the upload together with
				// the object key from the authorization.
				fileInfo = yunQing.getFileApi().commitUnivBlockFile(session, corpId, dirId, fileName, oldFileId, file.length(),
						ks3Upload.getNewfilename(), "ks3", null, null, ks3UploadAuthInfo.object_key, (String[]) null);

			} else if ("qn".equalsIgnoreCase(univUploadAuthInfo.store)) {
				QiNiuUploadInfo qiNiuUploadInfo = univUploadAuthInfo.getQiNiuUploadInfo();
				QiNiuApi qiNiuApi = new QiNiuApi();
				QiNiuUploadResult qiNiuUploadResult = qiNiuApi.upload(qiNiuUploadInfo, file, progressListener);
				// For qn the SHA-1 returned by the QiNiu upload identifies the content in the
				// commit.
				fileInfo = yunQing.getFileApi().commitUnivBlockFile(session, corpId, dirId, fileName, oldFileId, file.length(),
						qiNiuUploadResult.sha1, "qn", null, null, null, (String[]) null);
			} else if ("kp".equalsIgnoreCase(univUploadAuthInfo.store)) {
				// kp needs a second server request: blocks are computed locally, the server
				// returns a blocked-upload plan, and KPApi returns block ids that are committed
				// with the plan's stoid and file_meta.
				BlockInfos blockInfos = BlockInfos.parseFile(file);
				KPUploadBlocksInfo info = yunQing.getFileApi().requestBlockedUploadFile(
						session, corpId, dirId, file.length(), fileName, blockInfos);
				KPApi kpApi = new KPApi();
				String[] blocks = kpApi.upload(info, file, progressListener);
				fileInfo = yunQing.getFileApi().commitUnivBlockFile(session, corpId, dirId, fileName, oldFileId,
						file.length(), blockInfos.getSha1(), "kp", info.stoid, info.file_meta, null, blocks);
			} else if ("s3".equalsIgnoreCase(univUploadAuthInfo.store)) {
				S3UploadAuthInfo s3UploadAuthInfo = univUploadAuthInfo.getS3UploadAuthInfo();
				String fileKey = S3Api.upload(s3UploadAuthInfo, file, progressListener);
				// s3 uses its own commit call, passing the key from the upload and the
				// authorization key.
				fileInfo = yunQing.getFileApi().commitFileToS3(session, corpId, dirId, fileName, file.length(), fileKey, s3UploadAuthInfo.key, oldFileId);
			} else {
				// IllegalStateException is not a YunException, so it is neither recorded below nor
				// caught by the store loop.
				throw new IllegalStateException("unknown storage type!");
			}
			// The second argument is false here and true in the roaming path.
			YunEventRecord.uploadSuccess(file, false, start);
		} catch (YunException e) {
			YunEventRecord.uploadException(file, e, start);
			throw e;
		}

		return fileInfo;
	}


	/**
	 * Same fallback rule as writeCloudFile; teamType and teamId are passed on in the
	 * groupId/parentId and corpId/dirId positions of the methods below.
	 */
	public FileInfo writeRoamingFile(Session session, String teamType, String teamId, String fileName, String oldFileId, String dirFileId,
									 File file, NetWorkType netWorkType, ProgressListener progressListener) throws YunException {
		try {
			return uploadRoamingFile(session, teamType, teamId, fileName, oldFileId, dirFileId, file, netWorkType, progressListener);
		} catch (YunException yunException) {
			if (yunException.needRetry() && Util.supportProxy() && Network.netWorkTypeSupportRetry(netWorkType)) {
				FileInfo fileInfo = writeRoamingFileUseProxy(session, teamType, teamId, fileName, oldFileId, dirFileId, file, netWorkType, progressListener);
				if (fileInfo != null) {
					return fileInfo;
				}
			}
			throw yunException;
		}
	}

	public FileInfo writeRoamingFileUseProxy(Session session, String groupId, String parentId, String fileName, String oldFileId,
											 String dirHashId, File file, NetWorkType netWorkType, ProgressListener progressListener) throws YunException {
		final String host = YunConfig.HTTP_PROXY_DOMAIN;
		final List<String> ipList = HttpDNSServer.getIpList(host, YunConfig.PROXY_IP_MAX_COUNT);
		for (String ip : ipList) {
			Util.setProxy(ip);
			try {
				YunEventRecord.httpProxyRequest();
				FileInfo fileInfo = uploadRoamingFile(session, groupId, parentId, fileName, oldFileId, dirHashId, file, netWorkType, progressListener);
				YunEventRecord.httpProxySuccess();
				HttpDNSServer.setOkResult(host, ip);
				return fileInfo;
			} catch (YunException yunException) {
				YunEventRecord.httpProxyException(yunException, ip);
				HttpDNSServer.setFailResult(host, ip, yunException);
				if (!yunException.needRetry()) {
					return null;
				}
			} finally {
				Request.cleanProxy();
			}
		}
		return null;
	}

	public FileInfo uploadRoamingFile(Session session, String teamType, String teamId, String fileName, String oldFileId, String dirFileId,
									  File file, NetWorkType netWorkType, ProgressListener progressListener) throws YunException {
		List<String> stores = getSupportStores();
		int storeSize = stores.size();
		for (int i = 0; i < storeSize; i++) {
			try {
				// Same failover rule as the cloud store loop: a cancel, or a network type without
				// retry support, ends it on the first failure.
				return uploadRoamingFile(session, teamType, teamId, fileName, oldFileId, dirFileId, file, progressListener, stores.get(i), netWorkType);
			} catch (YunException e) {
				if (!Network.netWorkTypeSupportRetry(netWorkType) || e.isCancelException()) {
					throw e;
				}
				if (i == storeSize - 1) {
					// 如果全部资源请求失败，则抛出异常
					throw e;
				}
			}
		}
		throw new IllegalStateException("unknown storage type!");
	}

	/**
	 * corpId and dirId here receive teamType and teamId and are used only for authorization and
	 * the kp block request; every commit instead targets targetFileId inside dirFileId.
	 */
	public FileInfo uploadRoamingFile(Session session, String corpId, String dirId, String fileName, String targetFileId,
									  String dirFileId, File file, ProgressListener progressListener, String store, NetWorkType netWorkType) throws YunException {
		UnivUploadAuthInfo univUploadAuthInfo = getUnivUploadAuthInfo(session, corpId, dirId, fileName, file, null, store);
		FileInfo fileInfo;

		long start = System.currentTimeMillis();
		YunEventRecord.uploadRequest(file);
		try {
			if ("ks3".equalsIgnoreCase(univUploadAuthInfo.store)) {
				KS3UploadAuthInfo ks3UploadAuthInfo = univUploadAuthInfo.getKS3UploadAuthInfo();
				Ks3Api ks3Api = new Ks3Api();

				Ks3Upload ks3Upload = ks3Api.upload(ks3UploadAuthInfo, file, progressListener, netWorkType);

				fileInfo = yunQing.getFileApi().commitUpdateUnivBlockRoamingFile(session, targetFileId, fileName, dirFileId, file.length(),
						ks3Upload.getNewfilename(), "ks3", null, null, ks3UploadAuthInfo.object_key, (String[]) null);
			} else if ("qn".equalsIgnoreCase(univUploadAuthInfo.store)) {
				QiNiuUploadInfo qiNiuUploadInfo = univUploadAuthInfo.getQiNiuUploadInfo();
				QiNiuApi qiNiuApi = new QiNiuApi();
				QiNiuUploadResult qiNiuUploadResult = qiNiuApi.upload(qiNiuUploadInfo, file, progressListener);
				fileInfo = yunQing.getFileApi().commitUpdateUnivBlockRoamingFile(session, targetFileId, fileName, dirFileId, file.length(),
						qiNiuUploadResult.sha1, "qn", null, null, null, (String[]) null);
			} else if ("kp".equalsIgnoreCase(univUploadAuthInfo.store)) {
				BlockInfos blockInfos = BlockInfos.parseFile(file);
				KPUploadBlocksInfo info = yunQing.getFileApi().requestBlockedUploadFile(session, corpId, dirId, file.length(), fileName, blockInfos);
				KPApi kpApi = new KPApi();
				String[] blocks = kpApi.upload(info, file, progressListener);
				fileInfo = yunQing.getFileApi().commitUpdateUnivBlockRoamingFile(session, targetFileId, fileName, dirFileId, file.length(),
						blockInfos.getSha1(), "kp", info.stoid, info.file_meta, null, blocks);
			} else if ("s3".equalsIgnoreCase(univUploadAuthInfo.store)) {
				S3UploadAuthInfo s3UploadAuthInfo = univUploadAuthInfo.getS3UploadAuthInfo();
				String fileKey = S3Api.upload(s3UploadAuthInfo, file, progressListener);
				fileInfo = yunQing.getFileApi().commitRoamingFileToS3(session, targetFileId, fileName, file.length(), fileKey, s3UploadAuthInfo.key,
						dirFileId);
			} else {
				throw new IllegalStateException("unknown storage type!");
			}
			YunEventRecord.uploadSuccess(file, true, start);
		} catch (YunException e) {
			YunEventRecord.uploadException(file, e, start);
			throw e;
		}

		return fileInfo;
	}

	/**
	 * A single attempt with no store loop, proxy fallback or event records. The null store leaves
	 * the choice to the server, and Ks3Api receives a null network type.
	 */
	public ResourceInfo uploadUserResource(Session session, String category, String fileName, File file,
									 ProgressListener progressListener) throws YunException {
		String store = null;
		UnivUploadAuthInfo univUploadAuthInfo = getUnivUploadAuthInfo(session, null, null, fileName, file, category, store);
		if ("ks3".equalsIgnoreCase(univUploadAuthInfo.store)) {
			KS3UploadAuthInfo ks3UploadAuthInfo = univUploadAuthInfo.getKS3UploadAuthInfo();
			Ks3Api ks3Api = new Ks3Api();

			Ks3Upload ks3Upload = ks3Api.upload(ks3UploadAuthInfo, file, progressListener, null);
			return yunQing.getUserResourceApi().commitUserResource(session, fileName, file.length(), ks3Upload.getNewfilename(),
					category, "ks3", null, null, (String[]) null);
		} else if ("qn".equalsIgnoreCase(univUploadAuthInfo.store)) {
			QiNiuUploadInfo qiNiuUploadInfo = univUploadAuthInfo.getQiNiuUploadInfo();
			QiNiuApi qiNiuApi = new QiNiuApi();
			QiNiuUploadResult qiNiuUploadResult = qiNiuApi.upload(qiNiuUploadInfo, file, progressListener);
			return yunQing.getUserResourceApi().commitUserResource(session, fileName, file.length(), qiNiuUploadResult.sha1,
					category, "qn", null, null, (String[]) null);
		} else if ("kp".equalsIgnoreCase(univUploadAuthInfo.store)) {
			BlockInfos blockInfos = BlockInfos.parseFile(file);
			KPUploadBlocksInfo info = yunQing.getFileApi().requestBlockedUploadFile(session, null, null, file.length(), fileName, blockInfos);
			KPApi kpApi = new KPApi();
			String[] blocks = kpApi.upload(info, file, progressListener);
			return yunQing.getUserResourceApi().commitUserResource(session, fileName, file.length(), blockInfos.getSha1(), category,
					"kp", info.stoid, info.file_meta, blocks);
		} else if ("s3".equalsIgnoreCase(univUploadAuthInfo.store)) {
			// S3 has no user resource commit; falls through to null
		} else {
			throw new IllegalStateException("unknown storage type!");
		}
		// Reached only from the s3 branch; every other branch returns or throws.
		return null;
	}

	private UnivUploadAuthInfo getUnivUploadAuthInfo(Session session, String groupId, String parentId, String fileName, File file, String category,
													 String store) throws YunException {
		// Both digests read the whole file before the request. They run outside the try, so a
		// failure while hashing is not recorded as an authorization exception.
		final String sha1 = FileUtil.getFileSHA1(file);
		final String md5 = FileUtil.getFileMD5(file);
		UnivUploadAuthInfo univUploadAuthInfo;
		long start = System.currentTimeMillis();
		try {
			YunEventRecord.univUploadRequest(file);
			univUploadAuthInfo = yunQing.getFileApi().requestUnivUpload(session, store, groupId, parentId, fileName, sha1, md5,
					file.length(), category);
			YunEventRecord.univUploadSuccess(file, start);
		} catch (YunException e) {
			YunEventRecord.univUploadException(file, e);
			throw e;
		}
		return univUploadAuthInfo;
	}

	private List<String> getSupportStores() {
		List<String> stores = new ArrayList<>();
		// An international server gives only s3, so the store loop makes one attempt. Otherwise
		// the list order ks3, qn, kp is the failover order.
		if (Util.isI18N(YunConfig.instance().getQingServer())) {
			stores.add("s3");
		} else {
			stores.add("ks3");
			stores.add("qn");
			stores.add("kp");
		}
		return stores;
	}
}
