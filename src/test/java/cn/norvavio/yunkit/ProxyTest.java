/*
 * Tests that file writes and reads reach the cloud through an HTTP proxy when the cloud's own
 * domain does not resolve, and that the proxy is not used on a network type the write does not
 * allow. Stat event names are recorded, and the network singleton is swapped for one that reports
 * a fixed type. Tear-down restores both singletons and stops the server.
 */
package cn.norvavio.yunkit;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import cn.norvavio.dns.HttpDNSServer;
import cn.norvavio.ndt.NetWorkType;
import cn.norvavio.ndt.Network;
import cn.norvavio.yunkit.api.qing.QingGroupApi;
import cn.norvavio.yunkit.exception.YunHttpIOException;
import cn.norvavio.yunkit.model.qing.FileInfo;
import cn.norvavio.yunkit.model.session.Session;
import cn.norvavio.yunkit.stat.Event;
import cn.norvavio.yunkit.stat.StatBus;
import cn.norvavio.yunkit.stat.WPSCloudKSOStatEvent;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import standin.CloudServer;

/** The proxy pass of the writer and reader, and the network types that allow it. */
public class ProxyTest {
    @Rule
    public TemporaryFolder dir = new TemporaryFolder();
    private CloudServer cloud;
    private final List<String> events = new ArrayList<String>();

    @Before
    public void setUp() throws Exception {
        cloud = CloudServer.start(0).use();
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
        Network.resetInstance(new Network());
        cloud.stop();
    }

    /**
     * Each call replaces the global network with one that reports the given type on every query
     * until tear-down.
     */
    private static void network(final String type) {
        Network.resetInstance(new Network() {
            @Override
            public String getNetworkType() {
                return type;
            }
        });
    }

    @Test
    public void unreachableCloudIsReachedThroughTheOneProxyOnlyWhereTheNetworkAllows() throws Exception {
        // The login and the group are made while the cloud can still be reached directly.
        cloud.accounts.addUser("erin", "3rin");
        Session session = new YunAccount().getLoginApi().login("erin", "3rin");
        String group = new QingGroupApi().createGroup(session, "trips", "normal").groupid;
        File local = dir.newFile();
        Files.write(local.toPath(), "through the proxy".getBytes("utf-8"));

        // the cloud's domain does not resolve here; only the stand-in, as a proxy, reaches it
        cloud.use(YunConfig.QING_SERVER_HOST);
        YunConfig.instance().usehttpDnsServer = true;
        YunConfig.instance().httpDnsFileDirPath = dir.newFolder().getPath();
        // The server's address as host:port without the scheme, which the DNS then gives out as
        // the proxy.
        String proxy = cloud.url().replace("http://", "");
        cloud.dns.name(YunConfig.QING_SERVER_HOST, "unresolvable.invalid");
        cloud.dns.name(YunConfig.HTTP_PROXY_DOMAIN, proxy);

        // On 4G a WIFI_ONLY write must fail without even asking the proxy; fail() throws an
        // AssertionError, which the catch of YunHttpIOException lets through.
        network("4G");
        try {
            new YunFileWriter().writeCloudFile(session, group, "0", "a.txt", null, local, NetWorkType.WIFI_ONLY, null);
            fail("reached without a proxy");
        } catch (YunHttpIOException e) {
            assertFalse(events.contains("public_wpscloud_http_proxy_request"));
        }

        // On wifi the same write goes through the proxy, which then leads the proxy list and is
        // its only entry when one is asked for.
        network(Network.NETWORK_TYPE_WIFI);
        FileInfo file = new YunFileWriter().writeCloudFile(session, group, "0", "a.txt", null, local,
                NetWorkType.WIFI_ONLY, null);
        assertTrue(events.contains("public_wpscloud_http_proxy_success"));
        assertEquals(proxy, HttpDNSServer.getIpList(YunConfig.HTTP_PROXY_DOMAIN, 6).get(0));
        assertEquals(Arrays.asList(proxy), HttpDNSServer.getIpList(YunConfig.HTTP_PROXY_DOMAIN, 1));

        File back = new File(dir.getRoot(), "back.txt");
        // A read back over the same route must give exactly the bytes that were written.
        new YunFileReader().readCloudFile(session, file.fileid, back, null);
        assertArrayEquals(Files.readAllBytes(local.toPath()), Files.readAllBytes(back.toPath()));
    }
}
