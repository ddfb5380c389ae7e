package cn.norvavio.yunkit.stat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import cn.norvavio.yunkit.YunAccount;
import cn.norvavio.yunkit.api.qing.QingGroupApi;
import cn.norvavio.yunkit.exception.YunResultException;
import cn.norvavio.yunkit.model.session.Session;

import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import standin.CloudServer;

/** S13: the events the SDK makes reach the sink a caller installs. */
public class StatBusTest {
    private CloudServer cloud;
    private final Map<String, WPSCloudKSOStatEvent> events = new LinkedHashMap<String, WPSCloudKSOStatEvent>();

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
        cloud.stop();
    }

    @Test
    public void failedApiCallDeliversItsEvents() throws Exception {
        Session session = new YunAccount().getLoginApi().login("dora", "d0ra");
        QingGroupApi groups = new QingGroupApi();
        groups.getRoamingTemporaryInfo(session);
        assertEquals("auto_commit", events.get(YunEventAgent.C_PUBLIC_WPSCLOUD_LIST_LOAD_SUCCESS).getValuesMap().get("name"));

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
