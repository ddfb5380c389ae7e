/*
 * Tests group creation, joining by check code, member roles, listing and counting, and the rules
 * that refuse bad requests, through both QingGroupApi and QingV3Api. Each test gets a fresh
 * CloudServer with two signed-in users, so groups made in one test are gone in the next. The
 * assertRefused here is public and static and is imported by the file and security tests. Unlike
 * the login test's version, it checks only the result string and not the HTTP code.
 */
package cn.norvavio.yunkit.api.qing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import cn.norvavio.yunkit.YunAccount;
import cn.norvavio.yunkit.api.v3.QingV3Api;
import cn.norvavio.yunkit.exception.YunException;
import cn.norvavio.yunkit.exception.YunResultException;
import cn.norvavio.yunkit.model.qing.GroupInfo;
import cn.norvavio.yunkit.model.qing.GroupTypeInfo;
import cn.norvavio.yunkit.model.qing.GroupUserInfo;
import cn.norvavio.yunkit.model.session.Session;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import standin.CloudServer;

/** Groups and members, v1 and v3, against the stand-in. */
public class QingGroupTest {
    private CloudServer cloud;
    private Session alice;
    private Session bob;
    private final QingGroupApi groups = new QingGroupApi();
    private final QingV3Api v3 = new QingV3Api();

    @Before
    public void start() throws Exception {
        cloud = CloudServer.start(0).use();
        cloud.accounts.addUser("alice", "secret");
        cloud.accounts.addUser("bob", "secret");
        alice = new YunAccount().getLoginApi().login("alice", "secret");
        bob = new YunAccount().getLoginApi().login("bob", "secret");
    }

    @After
    public void stop() {
        cloud.stop();
    }

    /**
     * Public so that other test classes can pass throwing lambdas to assertRefused.
     */
    public interface Call {
        void run() throws YunException;
    }

    /**
     * Passes only on a YunResultException with the expected result. The AssertionError from fail
     * is not a YunException and escapes both catches, and any other YunException becomes an
     * AssertionError.
     */
    public static void assertRefused(String result, Call call) {
        try {
            call.run();
            fail("not refused");
        } catch (YunResultException e) {
            assertEquals(result, e.getResult());
        } catch (YunException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Renders each member as nickname:role in server order, so a single string compare checks
     * names, roles and order together.
     */
    private static List<String> members(List<GroupUserInfo> members) {
        List<String> names = new ArrayList<String>();
        for (GroupUserInfo member : members) {
            names.add(member.nickname + ":" + member.role);
        }
        return names;
    }

    @Test
    public void groupIsMadeJoinedWithItsCheckCodeAndLeft() throws Exception {
        String id = groups.createGroup(alice, "family", "normal").groupid;
        groups.renameGroup(alice, id, "home");
        assertEquals("home", groups.getMyGroup(alice, id).name);

        // The check code read by the creator is what lets the other user join, and that user can
        // read the join info before becoming a member.
        String chkcode = groups.getGroupUrlAndChkcode(alice, id).chkcode;
        assertEquals("home", groups.getJoinGroupInfo(bob, id).name);
        groups.joinGroup(bob, id, chkcode);
        assertEquals("[alice:creator, bob:member]", members(groups.getGroupMembers(alice, id, null)).toString());
        groups.updateGroupMemberRole(alice, id, bob.getUserId(), "admin");
        assertEquals("admin", groups.getGroupMember(bob, id, bob.getUserId()).role);
        // The v3 member list, read by the member, counts both members.
        assertEquals(2, v3.getGroupMembers(bob, id, 10).size());

        // After quitting, the user is gone from the list and is refused on reads of the group.
        groups.quitGroup(bob, id);
        assertEquals("[alice:creator]", members(groups.getGroupMembers(alice, id, null)).toString());
        assertRefused("NotGroupMember", () -> groups.getMyGroup(bob, id));
    }

    @Test
    public void listsCountsTypesAndOwnGroups() throws Exception {
        String home = groups.createGroup(alice, "home", "normal").groupid;
        // resetChkcode returns the new code, which is used directly to join.
        groups.joinGroup(bob, home, groups.resetChkcode(alice, home));
        // The v3 create returns a numeric id, which is turned into a string for the v1 calls.
        String club = v3.createGroup(bob, "club").id + "";
        GroupInfo tmp = groups.getRoamingTemporaryInfo(bob);
        // Asking again returns the same temporary group id.
        assertEquals(tmp.groupid, groups.getRoamingTemporaryInfo(bob).groupid);
        assertEquals(bob.getUserId(), tmp.creator);

        List<String> all = new ArrayList<String>();
        for (GroupInfo group : groups.getMyAllGroups(bob)) {
            all.add(group.groupid);
        }
        // The full list gives the joined group, the created group and the temporary group in that
        // order. Only one of them counts as created by this user, and the v3 list has two entries.
        assertEquals(Arrays.asList(home, club, tmp.groupid), all);
        assertEquals(1, groups.getMyCreatedGroups(bob).size());
        assertEquals(2, v3.getAllGroups(bob).size());
        assertEquals(1, groups.getMyGroupsCount(bob).normal);
        GroupTypeInfo normal = groups.getGroupTypes(bob).get(0);
        assertEquals("normal", normal.group_type);
        assertEquals(1, normal.created_count);

        assertEquals("club", v3.getGroupInfo(bob, club).name);
        assertEquals("creator", v3.modifyGroup(bob, club, "book club", "1").user_role);
        assertEquals("book club", groups.getMyGroup(bob, club).name);
        // The join URL ends with the group's current check code.
        assertTrue(groups.getGroupJoinUrl(bob, club).endsWith(groups.getGroupUrlAndChkcode(bob, club).chkcode));
        // The private space is a different group from the temporary one.
        assertFalse(groups.getPrivateSpace(bob).groupid.equals(tmp.groupid));
        groups.deleteGroup(bob, club);
        assertRefused("GroupNotExist", () -> groups.getMyGroup(bob, club));
    }

    @Test
    public void groupRulesAreKept() throws Exception {
        String id = groups.createGroup(alice, "home", "normal").groupid;
        // Each rule here has its own result code. The upgrade succeeds only after wealth 25 is put
        // on the server, and it then costs 10 per month.
        assertRefused("checodeError", () -> groups.joinGroup(bob, id, "wrong"));
        assertRefused("NotGroupMember", () -> groups.getGroupMembers(bob, id, null));
        assertRefused("NotGroupMember", () -> v3.getGroupInfo(bob, id));
        assertRefused("creatorQuitLimit", () -> groups.quitGroup(alice, id));
        assertRefused("GroupTypeError", () -> groups.createGroup(alice, "x", "huge"));
        assertRefused("NotEnoughWealth", () -> groups.upgradeGroup(alice, id, "advanced"));
        cloud.drive.wealth.put(alice.getUserId(), 25L);
        assertEquals(10, groups.upgradeGroup(alice, id, "advanced").cost_per_month);
        assertEquals("advanced", groups.getMyGroup(alice, id).group_type);

        groups.joinGroup(bob, id, groups.getGroupUrlAndChkcode(alice, id).chkcode);
        // A second join is refused, a member cannot remove the creator, and owner is not an
        // accepted role.
        assertRefused("GroupMemberExist", () -> groups.joinGroup(bob, id, groups.getGroupUrlAndChkcode(alice, id).chkcode));
        assertRefused("PermissionDenied", () -> groups.deleteGroupMember(bob, id, alice.getUserId()));
        assertRefused("InvalidRole", () -> groups.updateGroupMemberRole(alice, id, bob.getUserId(), "owner"));
        // The creator can remove a member, after which that member's record is gone.
        groups.deleteGroupMember(alice, id, bob.getUserId());
        assertRefused("groupMemberNotExist", () -> groups.getGroupMember(alice, id, bob.getUserId()));
    }
}
