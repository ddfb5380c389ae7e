/*
 * Downloads cloud files, history versions and user resources to a local path. Each public read
 * method first asks the file service for a download descriptor. It then streams the bytes into a
 * sibling ".tmp" file through the storage backend the descriptor names, checks the SHA-1 where the
 * descriptor carries one, and moves the temp file onto the target. When a direct attempt fails
 * with a retryable YunException and proxying is supported, the attempt is repeated through each
 * proxy IP resolved for the proxy domain. Each IP's result is reported back to HttpDNSServer, and
 * the proxy is cleared after every try.
 */
package cn.norvavio.yunkit;

import cn.norvavio.dns.HttpDNSServer;
import cn.norvavio.dns.OnlineParameter;
import cn.norvavio.http.Request;
import cn.norvavio.yunkit.exception.YunException;
import cn.norvavio.yunkit.model.qing.KPDownloadBlocksInfo;
import cn.norvavio.yunkit.model.qing.KS3DownloadInfo;
import cn.norvavio.yunkit.model.qing.QiNiuDownloadInfo;
import cn.norvavio.yunkit.model.qing.S3DownloadInfo;
import cn.norvavio.yunkit.model.qing.UnivDownloadInfo;
import cn.norvavio.yunkit.model.session.Session;
import cn.norvavio.yunkit.stat.YunEventRecord;
import cn.norvavio.yunkit.store.KPDownloader;
import cn.norvavio.yunkit.store.Ks3Api;
import cn.norvavio.yunkit.store.QiNiuApi;
import cn.norvavio.yunkit.store.S3Api;
import cn.norvavio.yunkit.store.TencentApi;
import cn.norvavio.yunkit.util.FileHelper;
import cn.norvavio.yunkit.util.FileUtil;
import cn.norvavio.yunkit.util.Util;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Random;

public class YunFileReader {
    /**
     * Shared client that supplies the file API and user resource API used by the three descriptor
     * requests below.
     */
    private YunQing yunQing = new YunQing();

    /**
     * Tries the direct download first and falls back to proxies only for retryable errors. If the
     * fallback returns false, the exception from the direct attempt is rethrown, not one raised
     * through a proxy.
     */
    public void readCloudFile(Session session, String cid, File local_path, ProgressListener progress) throws YunException {
        try {
            readCloudFileImp(session, cid, local_path, progress);
        } catch (YunException e) {
            if (e.needRetry() && Util.supportProxy()) {
                if (readCloudFileUseProxy(session, cid, local_path, progress)) {
                    return;
                }
            }
            throw e;
        }
    }

    /**
     * Tries the IPs in the order HttpDNSServer returns them and returns true on the first success.
     * An empty list returns false at once. Only YunException is caught here, so unchecked
     * exceptions such as the SHA-1 mismatch propagate after the finally block has cleared the
     * proxy.
     */
    public boolean readCloudFileUseProxy(Session session, String cid, File local_path, ProgressListener progress) throws YunException {
        List<String> ipList = HttpDNSServer.getIpList(YunConfig.HTTP_PROXY_DOMAIN, YunConfig.PROXY_IP_MAX_COUNT);
        for (String ip : ipList) {
            Util.setProxy(ip);
            try {
                YunEventRecord.httpProxyRequest();
                readCloudFileImp(session, cid, local_path, progress);
                YunEventRecord.httpProxySuccess();
                HttpDNSServer.setOkResult(YunConfig.HTTP_PROXY_DOMAIN, ip);
                return true;
            } catch (YunException e) {
                YunEventRecord.httpProxyException(e, ip);
                HttpDNSServer.setFailResult(YunConfig.HTTP_PROXY_DOMAIN, ip, e);
                if (e.needRetry()) {
                    // The failure is already recorded against this IP, so a retryable error simply
                    // moves on to the next address.
                    continue;
                }
                // A non-retryable error stops the loop; the caller then rethrows its original
                // exception.
                return false;
            } finally {
                // Runs on success, failure and continue alike, so the proxy set for this attempt
                // is never left installed once the method returns.
                Request.cleanProxy();
            }
        }
        return false;
    }

    /**
     * The descriptor is fetched outside the try, so a failed descriptor request skips the sampling
     * below. Once the download ends, successfully or not, a ks3 download starts a
     * TencentApi.TXThread with a probability of qcostest percent. For example, with qcostest = 30,
     * nextInt(100) yields 0..99 and the values 0..29 trigger it. A negative value disables it, and
     * 100 or more always triggers it.
     */
    public void readCloudFileImp(Session session, String cid, File local_path, ProgressListener progress) throws YunException {
        UnivDownloadInfo univDownloadInfo = getUnivDownloadFile(session, cid);
        try {
            downloadFile(univDownloadInfo, local_path, progress);
        } finally {
            if ("ks3".equalsIgnoreCase(univDownloadInfo.store)) {
                int qcosTestRatio = OnlineParameter.getInstance().getIntParameter("qcostest");
                if (qcosTestRatio >= 0 && new Random().nextInt(100) < qcosTestRatio) {
                    TencentApi.TXThread thread = new TencentApi.TXThread(session);
                    thread.start();
                }
            }
        }
    }

    /**
     * Same direct-then-proxy pattern as readCloudFile, applied to a file version identified by
     * history_fid.
     */
    public void readHistoryFile(Session session, String history_fid, File local_path, ProgressListener progress) throws YunException {
        try {
            readHistoryFileImp(session, history_fid, local_path, progress);
        } catch (YunException e) {
            if (e.needRetry() && Util.supportProxy()) {
                if (readHistoryFileUseProxy(session, history_fid, local_path, progress)) {
                    return;
                }
            }
            throw e;
        }
    }

    /**
     * Mirrors readCloudFileUseProxy, but each attempt goes through readHistoryFileImp.
     */
    public boolean readHistoryFileUseProxy(Session session, String history_fid, File local_path, ProgressListener progress) throws YunException {
        List<String> ipList = HttpDNSServer.getIpList(YunConfig.HTTP_PROXY_DOMAIN, YunConfig.PROXY_IP_MAX_COUNT);
        for (String ip : ipList) {
            Util.setProxy(ip);
            try {
                YunEventRecord.httpProxyRequest();
                readHistoryFileImp(session, history_fid, local_path, progress);
                YunEventRecord.httpProxySuccess();
                HttpDNSServer.setOkResult(YunConfig.HTTP_PROXY_DOMAIN, ip);
                return true;
            } catch (YunException e) {
                YunEventRecord.httpProxyException(e, ip);
                HttpDNSServer.setFailResult(YunConfig.HTTP_PROXY_DOMAIN, ip, e);
                if (e.needRetry()) {
                    continue;
                }
                return false;
            } finally {
                Request.cleanProxy();
            }
        }
        return false;
    }

    /**
     * Unlike the cloud-file path, this runs no post-download sampling.
     */
    public void readHistoryFileImp(Session session, String history_fid, File local_path, ProgressListener progress) throws YunException {
        downloadFile(getUnivDownloadHistoryFile(session, history_fid), local_path, progress);
    }

    /**
     * Same direct-then-proxy pattern, for a resource addressed by owner id and resource id.
     */
    public void readUserResource(Session session, String user_id, String resource_id, File local_path, ProgressListener progress)
            throws YunException {
        try {
            readUserResourceImp(session, user_id, resource_id, local_path, progress);
        } catch (YunException e) {
            if (e.needRetry() && Util.supportProxy()) {
                if (readUserResourceUseProxy(session, user_id, resource_id, local_path, progress)) {
                    return;
                }
            }
            throw e;
        }
    }

    /**
     * Mirrors readCloudFileUseProxy, but each attempt goes through readUserResourceImp.
     */
    public boolean readUserResourceUseProxy(Session session, String user_id, String resource_id, File local_path, ProgressListener progress)
            throws YunException {
        List<String> ipList = HttpDNSServer.getIpList(YunConfig.HTTP_PROXY_DOMAIN, YunConfig.PROXY_IP_MAX_COUNT);
        for (String ip : ipList) {
            Util.setProxy(ip);
            try {
                YunEventRecord.httpProxyRequest();
                readUserResourceImp(session, user_id, resource_id, local_path, progress);
                YunEventRecord.httpProxySuccess();
                HttpDNSServer.setOkResult(YunConfig.HTTP_PROXY_DOMAIN, ip);
                return true;
            } catch (YunException e) {
                YunEventRecord.httpProxyException(e, ip);
                HttpDNSServer.setFailResult(YunConfig.HTTP_PROXY_DOMAIN, ip, e);
                if (e.needRetry()) {
                    continue;
                }
                return false;
            } finally {
                Request.cleanProxy();
            }
        }
        return false;
    }

    public void readUserResourceImp(Session session, String user_id, String resource_id, File local_path, ProgressListener progress)
            throws YunException {
        downloadFile(getUnivDownloadResourceFile(session, user_id, resource_id), local_path, progress);
    }

    /**
     * Passes withUrl = false for i18n servers and true otherwise, together with the store list
     * from downloadStoreType. Request, success and failure events are recorded around the call,
     * and the exception is rethrown unchanged.
     */
    private UnivDownloadInfo getUnivDownloadFile(Session session, String cid) throws YunException {
        String qing_server = YunConfig.instance().getQingServer();
        String store_type = downloadStoreType(qing_server);
        boolean withUrl = !Util.isI18N(qing_server);
        try {
            YunEventRecord.univDownloadRequest();
            UnivDownloadInfo info = yunQing.getFileApi().requestUnivDownloadFile(session, withUrl, store_type, cid);
            YunEventRecord.univDownloadSuccess();
            return info;
        } catch (YunException e) {
            YunEventRecord.univDownloadException(e);
            throw e;
        }
    }

    private UnivDownloadInfo getUnivDownloadHistoryFile(Session session, String history_fid) throws YunException {
        String store_type = downloadStoreType(YunConfig.instance().getQingServer());
        try {
            YunEventRecord.univDownloadRequest();
            // The history request always passes true for withUrl, whatever the server region.
            UnivDownloadInfo info = yunQing.getFileApi().requestUnivDownloadHistoryFile(session, true, store_type, history_fid);
            YunEventRecord.univDownloadSuccess();
            return info;
        } catch (YunException e) {
            YunEventRecord.univDownloadException(e);
            throw e;
        }
    }

    private UnivDownloadInfo getUnivDownloadResourceFile(Session session, String user_id, String resource_id) throws YunException {
        String store_type = downloadStoreType(YunConfig.instance().getQingServer());
        try {
            YunEventRecord.univDownloadRequest();
            // The resource request takes no withUrl flag; only the store list depends on the
            // region.
            UnivDownloadInfo info = yunQing.getUserResourceApi().requestDownloadUserResource(session, user_id, resource_id, store_type);
            YunEventRecord.univDownloadSuccess();
            return info;
        } catch (YunException e) {
            YunEventRecord.univDownloadException(e);
            throw e;
        }
    }

    /**
     * Downloads into "<name>.tmp" in the target's directory, for example /data/a.doc becomes
     * /data/a.doc.tmp. Keeping it in the same directory gives the rename in copyFile its best
     * chance. If the target has no parent, the temp file resolves against the working directory.
     * The store name is matched case-insensitively.
     */
    private void downloadFile(UnivDownloadInfo info, File local_path, ProgressListener progress) throws YunException {
        String tmpName = local_path.getName() + ".tmp";
        File tmpFile = new File(local_path.getParent(), tmpName);

        // The ks3, qn and kp branches share one sequence: download to the temp file, verify the
        // SHA-1 from the descriptor, then move the file onto the target.
        if ("ks3".equalsIgnoreCase(info.store)) {
            KS3DownloadInfo ks3_info = info.getKS3DownloadInfo();
            Ks3Api ks3 = new Ks3Api();
            ks3.download(ks3_info.url, tmpFile, progress);
            verifyFile(ks3_info.sha1, tmpFile);
            copyFile(tmpFile, local_path);

        } else if ("qn".equalsIgnoreCase(info.store)) {
            QiNiuDownloadInfo qiniu_info = info.getQiNiuDownloadInfo();
            QiNiuApi qiniu = new QiNiuApi();
            qiniu.download(qiniu_info.url, tmpFile, progress);
            verifyFile(qiniu_info.sha1, tmpFile);
            copyFile(tmpFile, local_path);
        } else if ("kp".equalsIgnoreCase(info.store)) {
            KPDownloadBlocksInfo kp_info = info.getKPDownloadBlocksInfo();
            // KPDownloader is called statically with the whole blocks descriptor, not with a
            // single URL like the other stores.
            KPDownloader.download(kp_info, tmpFile, progress);
            verifyFile(kp_info.sha1, tmpFile);
            copyFile(tmpFile, local_path);
        } else if ("s3".equalsIgnoreCase(info.store)) {
            S3DownloadInfo s3_info = info.getS3DownloadInfo();
            S3Api s3 = new S3Api();
            s3.download(s3_info.url, tmpFile, progress);
            copyFile(tmpFile, local_path);
        } else {
            // This is unchecked rather than a YunException, so an unknown store never triggers the
            // proxy fallback.
            throw new IllegalStateException("unknown storage type!");
        }
    }

    /**
     * Tells the server which stores this client can read in each region. i18n servers get "s3",
     * and others get the combined "ks3_qn_kp", which matches the three non-s3 branches of
     * downloadFile.
     */
    public static String downloadStoreType(String qing_server) {
        if (Util.isI18N(qing_server)) { // i18n
            return "s3";
        } else { // cn
            return "ks3_qn_kp";
        }
    }

    /**
     * Compares the expected digest with the computed one, ignoring case, so upper- or lower-case
     * hex both match. A null sha1 raises NullPointerException. On a mismatch the temp file is
     * deleted before throwing an unchecked RuntimeException, which bypasses every
     * YunException-based retry.
     */
    public static void verifyFile(String sha1, File tmpFile) throws YunException {
        YunEventRecord.verifyFileRequest();
        if (!sha1.equalsIgnoreCase(FileUtil.getFileSHA1(tmpFile))) {
            FileHelper.deleteFile(tmpFile);
            throw new RuntimeException("file sha1 mismatch after download file from ks3!");
        } else {
            YunEventRecord.verifyFileSuccess();
        }
    }

    /**
     * A rename is tried first. Since File.renameTo is platform-dependent, a failed rename falls
     * back to a byte copy. The finally block deletes the temp file whether that copy succeeds or
     * throws, and an IOException is wrapped as a YunException. After a successful rename the temp
     * file is already gone.
     */
    private void copyFile(File tmpFile, File local_path) throws YunException {
        if (!tmpFile.renameTo(local_path)) {
            try {
                FileHelper.copyFile(tmpFile, local_path);
            } catch (IOException e) {
                throw new YunException(e);
            } finally {
                if (tmpFile.exists()) {
                    tmpFile.delete();
                }
            }
        }
    }
}
