package cn.norvavio.dns;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import cn.norvavio.yunkit.YunAccount;
import cn.norvavio.yunkit.YunConfig;
import cn.norvavio.yunkit.model.session.Session;
import cn.norvavio.yunkit.stat.Event;
import cn.norvavio.yunkit.stat.StatBus;
import cn.norvavio.yunkit.stat.WPSCloudKSOStatEvent;

import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import standin.CloudServer;

/** S12: HTTP DNS and IP failover. */
public class HttpDnsTest {
    private CloudServer cloud;
    private final List<String> events = new ArrayList<String>();

    @Before
    public void setUp() throws Exception {
        cloud = CloudServer.start(0).use(YunConfig.SERVER_CN_HOST);
        cloud.accounts.addUser("carol", "c4rol");
        YunConfig.instance().usehttpDnsServer = true;
        YunConfig.instance().httpDnsFileDirPath = Files.createTempDirectory("httpdns").toString();
        StatBus.resetInstance(new StatBus() {
            @Override
            public void post(Event event) {
                events.add(((WPSCloudKSOStatEvent) event).getEventName());
            }
        });
    }

    @After
    public void tearDown() {
        StatBus.resetInstance(new StatBus());
        cloud.stop();
    }

    @Test
    public void failedDomainFallsBackToAnAddressTheDnsGave() throws Exception {
        cloud.dns.name(YunConfig.SERVER_CN_HOST, "127.0.0.1");
        Session session = new YunAccount().getLoginApi().login("carol", "c4rol");
        assertTrue(events.contains("public_wpscloud_ip_polling_request"));
        assertTrue(events.contains("public_wpscloud_ip_polling_success"));
        assertEquals("127.0.0.1", HttpDNSServer.getIpList(YunConfig.SERVER_CN_HOST, 6).get(0));
        assertEquals(session.getUserId(), new YunAccount().getQueryApi().getUserProfile(session.getWpsSid()).userid);
    }

    @Test
    public void publicLookupAsksTheConfiguredServer() {
        cloud.dns.name("ks3.upload.example", "127.0.0.1", "127.0.0.2");
        assertEquals("127.0.0.1", HttpDNSServer.getFromTxDns("ks3.upload.example"));
    }
}
