/*
 * Tests lookups through the HTTP DNS server against a local CloudServer that also answers DNS
 * queries. Each test starts with HTTP DNS switched on, a fresh temporary cache directory, a stat
 * bus that records posted event names and no cached proxies. Tear-down clears the proxies again,
 * restores a default stat bus and stops the server.
 */
package cn.norvavio.dns;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import cn.norvavio.yunkit.YunAccount;
import cn.norvavio.yunkit.YunConfig;
import cn.norvavio.yunkit.model.session.Session;
import cn.norvavio.yunkit.stat.Event;
import cn.norvavio.yunkit.stat.StatBus;
import cn.norvavio.yunkit.stat.WPSCloudKSOStatEvent;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import standin.CloudServer;

/** HTTP DNS and IP failover. */
public class HttpDnsTest {
    private CloudServer cloud;
    private final List<String> events = new ArrayList<String>();

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the server take any free port.
        cloud = CloudServer.start(0).use(YunConfig.SERVER_CN_HOST);
        cloud.accounts.addUser("carol", "c4rol");
        YunConfig.instance().usehttpDnsServer = true;
        YunConfig.instance().httpDnsFileDirPath = Files.createTempDirectory("httpdns").toString();
        StatBus.resetInstance(new StatBus() {
            @Override
            public void post(Event event) {
                // Every posted event is cast to WPSCloudKSOStatEvent, and only its name is kept.
                events.add(((WPSCloudKSOStatEvent) event).getEventName());
            }
        });
        dropProxies();
    }

    @After
    public void tearDown() throws Exception {
        dropProxies();
        StatBus.resetInstance(new StatBus());
        cloud.stop();
    }

    /** Lets the next proxy lookup ask again, as when the proxies expire. */
    private static void dropProxies() throws Exception {
        // The field is static, so get(null) reads it without an instance.
        Field field = HttpDNSServer.class.getDeclaredField("httpProxyDns");
        field.setAccessible(true);
        if (field.get(null) != null) {
            ((HttpProxyDns) field.get(null)).destroy();
        }
    }

    private static int timerThreads() {
        int count = 0;
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            // java.util.Timer names its threads "Timer-" followed by a number, so this counts live
            // timers.
            if (thread.getName().startsWith("Timer-")) {
                count++;
            }
        }
        return count;
    }

    @Test
    public void failedDomainFallsBackToAnAddressTheDnsGave() throws Exception {
        cloud.dns.name(YunConfig.SERVER_CN_HOST, "127.0.0.1");
        Session session = new YunAccount().getLoginApi().login("carol", "c4rol");
        // The login must have polled the addresses and succeeded on one of them, and the DNS
        // answer must then lead the cached list for the host.
        assertTrue(events.contains("public_wpscloud_ip_polling_request"));
        assertTrue(events.contains("public_wpscloud_ip_polling_success"));
        assertEquals("127.0.0.1", HttpDNSServer.getIpList(YunConfig.SERVER_CN_HOST, 6).get(0));
        assertEquals(session.getUserId(), new YunAccount().getQueryApi().getUserProfile(session.getWpsSid()).userid);
    }

    @Test
    public void cloudsListWithoutProxiesGivesTheDefaultProxies() {
        cloud.dns.name(YunConfig.QING_SERVER_HOST, "127.0.0.1");
        // Only the cloud host has a DNS answer, yet the proxy domain still yields six entries, the
        // count that was asked for.
        assertEquals(6, HttpDNSServer.getIpList(YunConfig.HTTP_PROXY_DOMAIN, 6).size());
    }

    @Test
    public void proxiesWithoutPortsStartNoTimers() {
        cloud.dns.name(YunConfig.HTTP_PROXY_DOMAIN, "127.0.0.1");
        int timers = timerThreads();
        // Three lookups in a row, so a timer started by each lookup would raise the count of timer
        // threads.
        for (int i = 0; i < 3; i++) {
            assertTrue(HttpDNSServer.getIpList(YunConfig.HTTP_PROXY_DOMAIN, 6).isEmpty());
        }
        assertTrue(timerThreads() <= timers);
    }

    @Test
    public void publicLookupAsksTheConfiguredServer() {
        // Null until the server's DNS knows the name; once it gives two addresses, the first one
        // is returned.
        assertNull(HttpDNSServer.getFromTxDns("ks3.upload.example"));
        cloud.dns.name("ks3.upload.example", "127.0.0.1", "127.0.0.2");
        assertEquals("127.0.0.1", HttpDNSServer.getFromTxDns("ks3.upload.example"));
    }
}
