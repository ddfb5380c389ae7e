/*
 * Checks profile updates, the avatar upload, company lookup, VIP and privilege queries, space
 * figures and licence refusals through YunAccount's query and update APIs. All of it runs against
 * one CloudServer per class. The tests seed server-side state directly through cloud.profiles and
 * cloud.drive (joinCompany, sell, grant, wealth) and read it back through the client, so each
 * assertion ties a client field to a value put on the server. Users added in one test stay for the
 * others because the server is shared.
 */
package cn.norvavio.yunkit.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import cn.norvavio.yunkit.YunAccount;
import cn.norvavio.yunkit.api.account.AccountQueryApi;
import cn.norvavio.yunkit.api.account.AccountUpdateApi;
import cn.norvavio.yunkit.exception.YunResultException;
import cn.norvavio.yunkit.model.account.MemberPrivilegeInfos;
import cn.norvavio.yunkit.model.account.SpaceInfo;
import cn.norvavio.yunkit.model.account.UserProfile;
import cn.norvavio.yunkit.model.account.VipInfo;
import cn.norvavio.yunkit.model.session.Session;

import java.util.Arrays;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import standin.Accounts;
import standin.CloudServer;

/** Account profile, entitlements and space against the stand-in. */
public class AccountProfileTest {
    private static CloudServer cloud;
    /**
     * The user record returned by addUser, which is what the cloud.profiles helpers take.
     */
    private static Accounts.User carol;
    private final YunAccount account = new YunAccount();
    private final AccountQueryApi query = account.getQueryApi();
    private final AccountUpdateApi update = account.getUpdateApi();

    @BeforeClass
    public static void start() throws Exception {
        cloud = CloudServer.start(0).use();
        carol = cloud.accounts.addUser("carol", "c4rol");
    }

    @AfterClass
    public static void stop() {
        cloud.stop();
    }

    @Test
    public void updatesShowInTheProfileAndSpaceIsTheUsersOwn() throws Exception {
        Session session = account.getLoginApi().login("carol", "c4rol");
        String sid = session.getWpsSid();
        String uid = session.getUserId();
        update.updateUserNickName(sid, "Carol C");
        update.updateAddressInfo(sid, "555-0101", "10115", "Carol", "1 Main St");
        update.updateGender(sid, "female");
        update.updateJobHobbies(sid, "editor", "press", "chess,tea");
        update.updateBirthday(sid, 631152000L);
        // The avatar steps run in order: requestUploadAvatarS3 hands out a key, and commitAvatar
        // with that key returns the picture value that the profile must later show as pic.
        String key = query.requestUploadAvatarS3(uid).key;
        assertTrue(query.requestUploadAvatar(uid).length() > 0);
        String pic = update.commitAvatar(uid, key, 64, 48, 2, 3);
        // Joins the user to a company on the server side, and the returned id must match the
        // profile's companyid.
        long company = cloud.profiles.joinCompany(carol, "Acme");

        UserProfile p = query.getUserProfile(sid);
        // Compares the nine updated text fields as one list, so a single failure shows every field
        // at once.
        assertEquals(Arrays.asList("Carol C", "1 Main St", "10115", "555-0101", "Carol", "female", "editor", "press", pic),
                Arrays.asList(p.nickname, p.address, p.postal, p.contact_phone, p.contact_name, p.gender, p.job_title, p.job, p.pic));
        // The hobbies passed to updateJobHobbies as one comma-separated string come back split
        // into a list.
        assertEquals(Arrays.asList("chess", "tea"), p.hobbies);
        assertEquals(631152000L, p.birthday);
        // Builds a profile by hand with province set, then round-trips it through toJsonObject and
        // the JSON constructor to check that province survives.
        UserProfile placed = new UserProfile(uid, "", 0, "", "", "", "", "Carol C", "DE", "Potsdam", "Brandenburg",
                p.address, p.postal, p.contact_phone, p.contact_name, 0, p.role, "", pic, "female", 0, "", "", p.hobbies);
        assertEquals("Brandenburg", new UserProfile(placed.toJsonObject()).province);
        assertEquals("Acme", query.getCompanyName(p.companyid));
        assertEquals(company, p.companyid);
        // Company id 0 gives an empty name rather than an error.
        assertEquals("", query.getCompanyName(0));
        assertTrue(query.getPhoneAndEmail(uid).isEmpty());
        // The redirect URL is the given callback with wps_sid set to the session's sid and
        // appended as a query.
        assertEquals("https://cb.example/done?wps_sid=" + sid,
                query.reqestRedirectUrlForLogin(session.getLoginToken(), "https://cb.example/done"));

        // Nothing has been stored for this user, so used is 0 and available equals total.
        SpaceInfo space = query.getSpaceInfo(uid);
        assertEquals(0, space.used);
        assertEquals(space.total, space.available);
        assertTrue(space.total > 0);
    }

    @Test
    public void entitlementsAreUnpaidUntilSold() throws Exception {
        Accounts.User dan = cloud.accounts.addUser("dan", "d4n");
        Session session = account.getLoginApi().login("dan", "d4n");
        VipInfo overview = query.getVipInfo(dan.id);
        assertNull(overview.vip);
        assertEquals(0, overview.level);
        assertTrue(query.getAccountVips(session.getWpsSid()).vips.isEmpty());
        // Before any sale, the privilege expiry reads as 0.
        assertEquals(0, query.queryPrivilege(cloud.url(), session.getWpsSid(), "pdf").getExpireTime());
        // The second argument is read as the member level: 0 is an unpaid user's.
        MemberPrivilegeInfos levels = query.getMemberPrivilegeInfos(cloud.url(), 0);
        // The level-0 entry's space must equal the quota this unpaid user really has, and the next
        // and top levels are 20 and 40.
        assertEquals(query.getSpaceInfo(dan.id).total, levels.mCurrentInfo.space);
        assertEquals(20, levels.mNextLevelInfo.level);
        assertEquals(40, levels.mTopLevelInfo.level);

        // One day (86400 seconds) past now, in epoch seconds, the same unit the exp and
        // expire_time fields are compared in.
        long expire = System.currentTimeMillis() / 1000 + 86400;
        // Selling level 20, the next level in the table above, must raise the user's space total
        // to that level's space.
        cloud.profiles.sell(dan, 20, "silver", expire);
        cloud.profiles.grant(dan, "pdf", expire, 3);
        cloud.drive.wealth.put(dan.id, 500L);
        overview = query.getVipInfo(dan.id);
        assertEquals(20, overview.vip.memberid);
        assertEquals(Arrays.asList(expire, 20L, 500L), Arrays.asList(overview.exp, overview.level, overview.wealth));
        assertEquals(levels.mNextLevelInfo.space, query.getSpaceInfo(dan.id).total);
        assertEquals("silver", overview.vip.enabled.get(0).name);
        assertEquals(expire, query.getAccountVips(session.getWpsSid()).vips.get(0).expire_time);
        assertEquals(expire, query.queryPrivilege(cloud.url(), session.getWpsSid(), "pdf").getExpireTime());
    }

    @Test
    public void licenceServerRefusesEveryKey() throws Exception {
        // Any signed-in user's id is enough here, and the licence and CD-key calls are each
        // refused with their own not-found result.
        String uid = account.getLoginApi().login("carol", "c4rol").getUserId();
        try {
            query.getLicense(uid);
            fail("a licence was given");
        } catch (YunResultException e) {
            assertEquals("LicenseNotFound", e.getResult());
        }
        try {
            query.checkCdKey("AAAA-BBBB-CCCC");
            fail("a CD key was accepted");
        } catch (YunResultException e) {
            assertEquals("CDKeyNotFound", e.getResult());
        }
    }
}
