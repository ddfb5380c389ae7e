/*
 * Checks that statistics events made by the SDK reach a sink the caller installs through
 * StatBus.resetInstance. The sink records the latest event of each name; an upload and a download
 * are then checked for their fields, and an API call that succeeds and then fails is checked for
 * its success and failure events. tearDown restores the default StatBus and OnlineParameter so
 * that the replacements do not outlive the test.
 */
package cn.norvavio.yunkit.stat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import cn.norvavio.dns.OnlineParameter;
import cn.norvavio.ndt.NetWorkType;
import cn.norvavio.yunkit.YunAccount;
import cn.norvavio.yunkit.YunConfig;
import cn.norvavio.yunkit.YunFileReader;
import cn.norvavio.yunkit.YunFileWriter;
import cn.norvavio.yunkit.api.qing.QingGroupApi;
import cn.norvavio.yunkit.exception.YunResultException;
import cn.norvavio.yunkit.model.session.Session;
import cn.norvavio.yunkit.util.Codec;

import java.io.File;
import java.nio.file.Files;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import standin.CloudServer;

/** The events the SDK makes reach the sink a caller installs. */
public class StatBusTest {
    private CloudServer cloud;
    /**
     * Keyed by event name, so a later event of the same name replaces the earlier one. The map is
     * concurrent because the test polls it while events are still arriving.
     */
    private final Map<String, WPSCloudKSOStatEvent> events = new ConcurrentHashMap<String, WPSCloudKSOStatEvent>();

    @Before
    public void setUp() throws Exception {
        cloud = CloudServer.start(0).use();
        cloud.accounts.addUser("dora", "d0ra");
        StatBus.resetInstance(new StatBus() {
            @Override
            public void post(Event event) {
                WPSCloudKSOStatEvent stat = (WPSCloudKSOStatEvent) event;
                events.put(stat.getEventName(), stat);
            }
        });
    }

    @After
    public void tearDown() {
        StatBus.resetInstance(new StatBus());
        OnlineParameter.resetInstance(new OnlineParameter());
        cloud.stop();
    }

    @Test
    public void uploadAndDownloadDeliverTheirEvents() throws Exception {
        Session session = new YunAccount().getLoginApi().login("dora", "d0ra");
        String group = new QingGroupApi().createGroup(session, "stats", "normal").groupid;
        File local = File.createTempFile("stat", ".txt");
        Files.write(local.toPath(), "twelve bytes".getBytes("utf-8"));
        String fileid = new YunFileWriter().writeCloudFile(session, group, "0", "s.txt", null, local,
                NetWorkType.ALL, null).fileid;
        Map<String, String> upload = events.get("public_wpscloud_file_cdn_success").getValuesMap();
        assertEquals("12", upload.get("fileLength"));
        // 12 bytes falls in the 0KB_32KB size bucket.
        assertEquals("0KB_32KB", upload.get("fileSize"));
        assertEquals("0", upload.get("is_roaming"));
        assertEquals("Wired", upload.get("networkType"));
        assertEquals(Codec.getMd5(local.getAbsolutePath()), upload.get("md5"));

        File back = new File(local.getPath() + ".back");
        // the caller's parameters sample every ks3 download through qcos
        OnlineParameter.resetInstance(new OnlineParameter() {
            @Override
            public int getIntParameter(String name) {
                // The override returns 100 for "qcostest" and -1 for every other name.
                return "qcostest".equals(name) ? 100 : -1;
            }
        });
        // Points QCOS downloads at a fresh temporary directory.
        YunConfig.instance().QCOSFileDirPath = Files.createTempDirectory("qcos").toString();
        new YunFileReader().readCloudFile(session, fileid, back, null);
        assertEquals("12", events.get("public_wpscloud_download_file_cdn_success").getValuesMap().get("fileLength"));
        assertTrue(events.containsKey("public_wpscloud_download_cdn_request"));
        // This event arrives later than the others, so the test polls for it up to 100 times at 50
        // ms, about five seconds.
        for (int i = 0; i < 100 && !events.containsKey(YunEventAgent.EVENT_PUBLIC_DOWNLOAD_QCOS_SUCCESS); i++) {
            Thread.sleep(50);
        }
        assertTrue(events.containsKey(YunEventAgent.EVENT_PUBLIC_DOWNLOAD_QCOS_SUCCESS));
        local.delete();
        back.delete();
    }

    @Test
    public void failedApiCallDeliversItsEvents() throws Exception {
        Session session = new YunAccount().getLoginApi().login("dora", "d0ra");
        QingGroupApi groups = new QingGroupApi();
        groups.getRoamingTemporaryInfo(session);
        assertEquals("auto_commit", events.get(YunEventAgent.C_PUBLIC_WPSCLOUD_LIST_LOAD_SUCCESS).getValuesMap().get("name"));

        // Signing out makes the next call fail. Its failure event carries the error code
        // InvalidAccessId under "value", and the delta-days event carries "0".
        new YunAccount().getLoginApi().loginOut(session.getWpsSid());
        try {
            groups.getRoamingTemporaryInfo(session);
            fail("a signed-out session is still accepted");
        } catch (YunResultException e) {
            Map<String, String> fail = events.get(YunEventAgent.C_PUBLIC_WPSCLOUD_LIST_LOAD_FAIL).getValuesMap();
            assertEquals("auto_commit", fail.get("name"));
            assertEquals("InvalidAccessId", fail.get("value"));
            assertEquals("0", events.get(YunEventAgent.C_PUBLIC_WPSCLOUD_API_ACCESS_DELTA_DAYS).getValuesMap().get("value"));
        }
    }
}
