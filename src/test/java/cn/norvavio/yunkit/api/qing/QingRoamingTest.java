/*
 * Tests roaming records, which log who opened a file, where and on which device. Before each test
 * a fresh CloudServer is started, alice logs in, creates group "home" and creates plan.doc in its
 * folder "0"; the server is stopped after each test. The tests create records through open() and
 * then check the listings, collection, deletion, the op-version counter, matching by device, the
 * app-type filter, group membership and the per-user roaming switch.
 */
package cn.norvavio.yunkit.api.qing;

import static cn.norvavio.yunkit.api.qing.QingGroupTest.assertRefused;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import cn.norvavio.yunkit.YunAccount;
import cn.norvavio.yunkit.api.v3.QingV3Api;
import cn.norvavio.yunkit.exception.YunException;
import cn.norvavio.yunkit.model.qing.RoamingInfo;
import cn.norvavio.yunkit.model.session.Session;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import standin.CloudServer;

/** Roaming records, op-versions and the roaming switch against the stand-in. */
public class QingRoamingTest {
    /**
     * Started anew for each test, so no records, users or op-versions carry over from one test to
     * the next.
     */
    private CloudServer cloud;
    private Session alice;
    private String group;
    private String doc;
    private final QingFileApi files = new QingFileApi();
    private final QingOpversionApi opversions = new QingOpversionApi();

    @Before
    public void start() throws Exception {
        // The returned instance is kept so stop() in the @After method can shut it down.
        cloud = CloudServer.start(0).use();
        cloud.accounts.addUser("alice", "secret");
        alice = new YunAccount().getLoginApi().login("alice", "secret");
        group = new QingGroupApi().createGroup(alice, "home", "normal").groupid;
        doc = files.newFile(alice, group, "0", "plan.doc").fileid;
    }

    @After
    public void stop() {
        cloud.stop();
    }

    /**
     * Every record uses the same group, parent "0", name "plan.doc", action "open", platform
     * "android" and size 2048, so only user, file, app type, device and path vary; device serves
     * as the device id and as part of the device name, e.g. "phone of 17". The result is cast to
     * RoamingInfo.
     */
    private RoamingInfo open(Session user, String fileid, String appType, String device, String path) throws YunException {
        return (RoamingInfo) files.createRoamingFileInfo(user, fileid, group, "0", "plan.doc", appType, "open",
                device, "android", device + " of " + user.getUserId(), 2048, "normal", path, false, null);
    }

    /**
     * Gives one string per record, adding " deleted" when is_deleted is set, so a whole listing
     * can be checked with one toString(), e.g. "[42 deleted]".
     */
    private static List<String> fileids(List<RoamingInfo> records) {
        List<String> ids = new ArrayList<String>();
        for (RoamingInfo record : records) {
            ids.add(record.fileid + (record.is_deleted ? " deleted" : ""));
        }
        return ids;
    }

    @Test
    public void openedDocumentRoamsIsCollectedAndDeleted() throws Exception {
        // Taken before anything changes: each change to a record below must raise the user's
        // highest op-version past the previous snapshot.
        long before = opversions.getMaxOpversion(alice);
        RoamingInfo record = open(alice, doc, "wps", "phone", "/sdcard/plan.doc");
        assertEquals("phone", record.original_device_id);
        assertEquals("[" + doc + "]", fileids(files.getRoamingFileInfos(alice, null, null, 0L, 10L, null)).toString());
        long opened = opversions.getMaxOpversion(alice);
        assertTrue(opened > before);

        // Passing true collects the record and sets collection_time; this counts as a change, so
        // the op-version rises again.
        assertTrue(files.updateRoamingFileInfo(alice, doc, true, "normal", "first page").collection_time > 0);
        assertTrue(opversions.getMaxOpversion(alice) > opened);
        assertEquals("[" + doc + "]", fileids(files.getCollectedRoamingFileInfos(alice, null, 0L, 10L, null).roamingInfos).toString());

        files.deleteRoamingFileInfo(alice, doc);
        // Once deleted, the record leaves the normal listing, but the op-version listing from the
        // snapshot `opened` still returns it, flagged as deleted.
        assertTrue(files.getRoamingFileInfos(alice, null, null, 0L, 10L, null).isEmpty());
        assertEquals("[" + doc + " deleted]",
                fileids(opversions.getRawRoamingInfosByOpversion(alice, null, opened, 10L, null)).toString());
    }

    @Test
    public void recordsFollowDevicesAppsAndUsers() throws Exception {
        open(alice, doc, "wps", "phone", "/sdcard/plan.doc");
        RoamingInfo again = open(alice, doc, "wps", "pad", "/pad/plan.doc");
        // Reopening the same file on another device updates the same record: the original device
        // stays "phone" and the current device becomes "pad".
        assertEquals("phone/pad", again.original_device_id + "/" + again.current_device_id);
        assertEquals(again.roamingid, files.getMatchedRoamingFileInfo(alice, "/pad/plan.doc", "phone").roamingid);
        // Looking up the pad path while naming "pad" as the device finds nothing, whereas naming
        // "phone" above found the record.
        assertRefused("notExist", () -> files.getMatchedRoamingFileInfo(alice, "/pad/plan.doc", "pad"));

        String sheet = files.newFile(alice, group, "0", "sums.xls").fileid;
        open(alice, sheet, "et", "pad", "/pad/sums.xls");
        // The newest record comes first: the sheet was opened after the doc.
        assertEquals("[" + sheet + ", " + doc + "]", fileids(files.getRoamingFileInfos(alice, null, null, 0L, 10L, null)).toString());
        // The last argument filters by app type, so only the "et" record remains.
        assertEquals("[" + sheet + "]", fileids(files.getRoamingFileInfos(alice, null, null, 0L, 10L, "et")).toString());
        assertTrue(files.getCollectedRoamingFileInfos(alice, null, 0L, 10L, null).roamingInfos.isEmpty());
        files.updateRoamingFileInfo(alice, sheet, true, "normal", "");
        // Collecting and then uncollecting leaves nothing in the collected listing.
        files.updateRoamingFileInfo(alice, sheet, false, "normal", "");
        assertTrue(files.getCollectedRoamingFileInfos(alice, null, 0L, 10L, null).roamingInfos.isEmpty());

        cloud.accounts.addUser("bob", "secret");
        Session bob = new YunAccount().getLoginApi().login("bob", "secret");
        // bob is refused until he joins the group with the check code alice fetches.
        assertRefused("NotGroupMember", () -> open(bob, doc, "wps", "laptop", "/home/plan.doc"));
        QingGroupApi groups = new QingGroupApi();
        groups.joinGroup(bob, group, groups.getGroupUrlAndChkcode(alice, group).chkcode);
        open(bob, doc, "wps", "laptop", "/home/plan.doc");
        // The "last" lookup returns the most recent opener of the file (bob), while the plain
        // lookup returns the caller's own record (alice).
        assertEquals(bob.getUserId(), files.getLastRoamingFileInfo(alice, doc).userid);
        assertEquals(alice.getUserId(), files.getRoamingFileInfo(alice, doc).userid);

        // Once bob deletes his own record, the "last" record for the file is alice's again.
        new QingV3Api().deleteRoamingRecord(bob, files.getRoamingFileInfo(bob, doc).roamingid);
        assertEquals(alice.getUserId(), files.getLastRoamingFileInfo(alice, doc).userid);
        assertRefused("notExist", () -> files.getRoamingFileInfo(bob, doc));
        // again.roamingid is alice's record, so bob's delete is refused as "notExist".
        assertRefused("notExist", () -> new QingV3Api().deleteRoamingRecord(bob, again.roamingid));
        files.deleteRoamingFileInfoV2(alice, doc);
        assertRefused("notExist", () -> files.getLastRoamingFileInfo(alice, doc));
    }

    @Test
    public void roamingSwitchStopsNewRecords() throws Exception {
        QingUserInfoApi users = new QingUserInfoApi();
        // The switch starts on. While it is off, opening is refused with roamingSwitchOff; after
        // it is turned back on, the same open succeeds.
        assertTrue(users.getRoamingSwitch(alice.getWpsSid(), alice));
        users.setRoamingSwitch(alice.getWpsSid(), alice, false);
        assertFalse(users.getRoamingSwitch(alice.getWpsSid(), alice));
        assertRefused("roamingSwitchOff", () -> open(alice, doc, "wps", "phone", "/sdcard/plan.doc"));
        users.setRoamingSwitch(alice.getWpsSid(), alice, true);
        assertEquals(doc, open(alice, doc, "wps", "phone", "/sdcard/plan.doc").fileid);
    }
}
