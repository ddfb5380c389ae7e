package cn.norvavio.yunkit.store;

import cn.norvavio.ndt.Network;
import cn.norvavio.yunkit.YunConfig;
import cn.norvavio.yunkit.YunFileReader;
import cn.norvavio.yunkit.api.ApiRequest;
import cn.norvavio.yunkit.api.qing.QingFileApi;
import cn.norvavio.yunkit.exception.YunException;
import cn.norvavio.yunkit.model.qing.TencentDownloadInfo;
import cn.norvavio.yunkit.model.session.Session;
import cn.norvavio.yunkit.stat.YunEventAgent;
import cn.norvavio.yunkit.stat.YunEventRecord;

import java.io.File;

/**
 * The Tencent COS store, which the client only samples: downloads are plain GETs of the URL the
 * server hands out (ApiRequest.download).
 */
public class TencentApi extends ApiRequest {

	/**
	 * Fetches the test object the server names into YunConfig.QCOSFileDirPath, checks its sha1 and
	 * drops it. A failure is only recorded.
	 */
	public static class TXThread extends Thread {
		private final Session session;

		public TXThread(Session session) {
			this.session = session;
		}

		@Override
		public void run() {
			long st = System.currentTimeMillis();
			File target = new File(YunConfig.instance().QCOSFileDirPath, "qcos.tmp");
			try {
				YunEventAgent.event(YunEventAgent.EVENT_PUBLIC_DOWNLOAD_QCOS_REQUEST);
				boolean wifi = Network.NETWORK_TYPE_WIFI.equalsIgnoreCase(Network.getInstance().getNetworkType());
				TencentDownloadInfo info = new QingFileApi().requestTXDownloadFile(session, wifi).getTencentDownloadInfo();
				new TencentApi().download(info.url, target, null);
				YunFileReader.verifyFile(info.sha1, target);
				YunEventAgent.event(YunEventAgent.EVENT_PUBLIC_DOWNLOAD_QCOS_SUCCESS);
			} catch (YunException e) {
				YunEventRecord.downloadTXException(e, st);
			} catch (Exception e) {
				YunEventRecord.downloadTXException(new YunException(e), st);
			} finally {
				target.delete();
			}
		}
	}
}
