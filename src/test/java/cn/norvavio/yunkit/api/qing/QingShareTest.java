/*
 * Tests sharing of one file through light links and file links, together with notes, cards,
 * remarks, messages and group events. Before each test a fresh CloudServer is started with alice
 * and bob; alice owns group "home" and plan.txt in its folder "0", and bob stays outside the group
 * unless join() is called. Several tests change the server directly (file content, the link limit)
 * and then check what the API calls return. Events and messages are read back in newest-first
 * order, as the assertions show.
 */
package cn.norvavio.yunkit.api.qing;

import static cn.norvavio.yunkit.api.qing.QingGroupTest.assertRefused;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import cn.norvavio.yunkit.YunAccount;
import cn.norvavio.yunkit.api.v3.FileLinkApi;
import cn.norvavio.yunkit.api.v3.QingV3Api;
import cn.norvavio.yunkit.model.qing.CardInfo;
import cn.norvavio.yunkit.model.qing.KPDownloadInfo;
import cn.norvavio.yunkit.model.qing.LightlinkInfo;
import cn.norvavio.yunkit.model.qing.MessageInfo;
import cn.norvavio.yunkit.model.qing.NoteInfo;
import cn.norvavio.yunkit.model.qing.RemarkInfo;
import cn.norvavio.yunkit.model.session.Session;
import cn.norvavio.yunkit.model.v3.events.EventsInfo;
import cn.norvavio.yunkit.model.v3.events.FileEventRenameResource;
import cn.norvavio.yunkit.model.v3.events.FileEventShareUserResource;
import cn.norvavio.yunkit.model.v3.events.GroupEventBaseResource;
import cn.norvavio.yunkit.model.v3.events.GroupEventRoleResource;
import cn.norvavio.yunkit.model.v3.events.Statusinfo;
import cn.norvavio.yunkit.model.v3.links.FileLinkInfo;

import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Scanner;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import standin.CloudServer;

/** Share links, notes, cards and remarks, messages and events against the stand-in. */
public class QingShareTest {
    private CloudServer cloud;
    private Session alice;
    private Session bob;
    private String group;
    private String file;
    private final QingGroupApi groups = new QingGroupApi();
    private final QingFileApi files = new QingFileApi();
    private final QingLightlinkApi lightlinks = new QingLightlinkApi();
    private final FileLinkApi fileLinks = new FileLinkApi();
    private final QingNoteApi notes = new QingNoteApi();
    private final QingRemarkApi remarks = new QingRemarkApi();
    private final QingMessageApi messages = new QingMessageApi();
    private final QingV3Api v3 = new QingV3Api();

    @Before
    public void start() throws Exception {
        cloud = CloudServer.start(0).use();
        cloud.accounts.addUser("alice", "secret");
        cloud.accounts.addUser("bob", "secret");
        alice = new YunAccount().getLoginApi().login("alice", "secret");
        bob = new YunAccount().getLoginApi().login("bob", "secret");
        group = groups.createGroup(alice, "home", "normal").groupid;
        file = files.newFile(alice, group, "0", "plan.txt").fileid;
    }

    @After
    public void stop() {
        cloud.stop();
    }

    /**
     * Joining uses a check code that alice, the group's creator, fetches. bob must join before any
     * test can treat him as a member.
     */
    private void join(Session user) throws Exception {
        groups.joinGroup(user, group, groups.getGroupUrlAndChkcode(alice, group).chkcode);
    }

    /**
     * Reduces remarks to their text so an ordered listing can be compared as one string.
     */
    private static List<String> contents(List<RemarkInfo> list) {
        List<String> contents = new ArrayList<String>();
        for (RemarkInfo remark : list) {
            contents.add(remark.content);
        }
        return contents;
    }

    private static List<String> types(List<EventsInfo> events) {
        List<String> types = new ArrayList<String>();
        for (EventsInfo event : events) {
            types.add(event.type);
        }
        return types;
    }

    /**
     * Reads the unread count of the first group only; every test here has a single group.
     */
    private long unread(Statusinfo status) {
        return status.groups.get(0).unread;
    }

    @Test
    public void fileIsSharedByLinkWithACheckCodeAndUnshared() throws Exception {
        // Content is written straight into the server's stored file so that the download below has
        // known bytes to compare.
        cloud.drive.files.get(file).setContent("hello".getBytes("utf-8"));
        // true asks for a check code: the wrong code is refused and link.chkcode is accepted.
        LightlinkInfo link = lightlinks.createLightlink(alice, file, true);
        assertEquals(link.sid, lightlinks.getLightlinkByFileid(alice, file).sid);
        assertEquals("plan.txt", lightlinks.getLightlinkBySid(bob, link.sid).fname);
        assertRefused("lightlinkChkcodeWrong", () -> lightlinks.verifyLightlinkChkcode(bob, link.sid, "wrong"));
        lightlinks.verifyLightlinkChkcode(bob, link.sid, link.chkcode);

        // Receiving the link makes bob its first user, so user_count is "1".
        assertEquals("1", lightlinks.receiveLightlinkBySid(bob, link.sid, link.chkcode).user_count);
        KPDownloadInfo download = lightlinks.requestDownloadLightlinkBySid(bob, link.sid);
        assertEquals(cloud.drive.files.get(file).sha1, download.sha1);
        // The "\\A" delimiter makes next() return the whole stream, which must equal the stored
        // "hello".
        try (Scanner in = new Scanner(new URL(download.url).openStream(), "UTF-8")) {
            assertEquals("hello", in.useDelimiter("\\A").next());
        }
        assertEquals(1, lightlinks.getLightlinks(alice, 0L, 10L, null, null, null).size());

        lightlinks.deleteLightlinkBySid(alice, link.sid);
        // After deletion the sid is unknown to others, and alice's link listing is empty.
        assertRefused("lightLinkNotExist", () -> lightlinks.getLightlinkBySid(bob, link.sid));
        assertEquals(0, lightlinks.getLightlinks(alice, 0L, 10L, null, null, null).size());
    }

    @Test
    public void fileLinkIsOpenedResetAndNarrowed() throws Exception {
        // With false, the call opens the file's link, or returns the existing one; the defaults
        // are ranges "anyone" and permission "read". The created count becomes 1.
        FileLinkInfo made = fileLinks.createOrResetOrOpenFileLink(alice, file, false, null);
        assertEquals("plan.txt anyone read", made.fname + " " + made.link.ranges + " " + made.link.permission);
        assertEquals(1, fileLinks.getLinkCreatedInfo(alice).created_count);
        assertEquals(made.link.sid, fileLinks.createOrResetOrOpenFileLink(alice, file, false, null).link.sid);
        // With true, the link is reset and gets a new sid; the old sid is then refused as
        // "lightLinkNotExist".
        String sid = fileLinks.createOrResetOrOpenFileLink(alice, file, true, null).link.sid;
        assertNotEquals(made.link.sid, sid);
        assertRefused("lightLinkNotExist", () -> fileLinks.getFileLinkInfo(bob, made.link.sid, null));

        // Narrowing to "group" and "write" with a 7-day expiry shuts out non-members until bob
        // joins, after which he sees the write permission.
        FileLinkInfo narrowed = fileLinks.updateFileLink(alice, sid, "group", "write", 7, null);
        assertEquals("group write 7", narrowed.link.ranges + " " + narrowed.link.permission + " " + narrowed.link.expire_period);
        assertRefused("PermissionDenied", () -> fileLinks.getFileLinkInfo(bob, sid, null));
        join(bob);
        assertEquals("write", fileLinks.getFileLinkInfo(bob, sid, null).link.permission);
    }

    @Test
    public void linkRules() throws Exception {
        // Created without a check code, so a second create for the same file is refused and bob
        // can verify with null.
        LightlinkInfo link = lightlinks.createLightlink(alice, file, false);
        assertRefused("lightLinkExist", () -> lightlinks.createLightlink(alice, file, true));
        lightlinks.verifyLightlinkChkcode(bob, link.sid, null);
        // bob has not yet received the link, so he may not download through it; only the owner may
        // delete or update it.
        assertRefused("notLightlinkMember", () -> lightlinks.requestDownloadLightlinkByFileid(bob, file));
        assertRefused("PermissionDenied", () -> lightlinks.deleteLightlinkByFileid(bob, file));
        assertRefused("PermissionDenied", () -> lightlinks.updateLightlinkBySid(bob, link.sid, true));

        // Turning the check code on returns the new code. The owner sees it on the link, while bob
        // sees "" and can no longer receive without it; turning it off returns "" and receiving
        // works again.
        String code = lightlinks.updateLightlinkByFileid(alice, file, true);
        assertEquals(code, lightlinks.getLightlinkBySid(alice, link.sid).chkcode);
        assertEquals("", lightlinks.getLightlinkBySid(bob, link.sid).chkcode);
        assertRefused("lightlinkChkcodeWrong", () -> lightlinks.receiveLightlinkByFileid(bob, file, null));
        assertEquals("", lightlinks.updateLightlinkBySid(alice, link.sid, false));
        lightlinks.receiveLightlinkByFileid(bob, file, null);
        lightlinks.requestDownloadLightlinkByFileid(bob, file);

        // "world" is refused as a range and "own" as a permission.
        assertRefused("InvalidArgument", () -> fileLinks.updateFileLink(alice, link.sid, "world", null, null, null));
        assertRefused("InvalidArgument", () -> fileLinks.updateFileLink(alice, link.sid, null, "own", null, null));
        String other = files.newFile(alice, group, "0", "other.txt").fileid;
        // Lowering the server's link limit to 1 is reported as count_limit 1, and since the first
        // file already has a link, a second file's link is refused.
        cloud.links.limit = 1;
        assertEquals(1, fileLinks.getLinkCreatedInfo(alice).count_limit);
        assertRefused("outLinkCountLimit", () -> fileLinks.createOrResetOrOpenFileLink(alice, other, false, null));
        // The authority check passes for a member and is refused for a user who is not in the
        // group, whether that user is named or is the caller.
        lightlinks.judgeLightlinkAuthority(alice, group, alice.getUserId());
        assertRefused("groupMemberNotExist", () -> lightlinks.judgeLightlinkAuthority(alice, group, bob.getUserId()));
        assertRefused("NotGroupMember", () -> lightlinks.judgeLightlinkAuthority(bob, group, null));
    }

    @Test
    public void noteAndRemarksShowInTheirCards() throws Exception {
        NoteInfo note = notes.createNote(alice, group, "todo", "buy milk");
        assertEquals("buy bread", notes.modifyNote(alice, note.fileid, "todo", "buy bread").content);
        // Each note has a card of type "note". Remarks attach to the card, and passing a remark id
        // makes a reply.
        CardInfo card = remarks.getCard(alice, note.fileid, "note");
        RemarkInfo remark = remarks.createRemark(alice, card.id, null, "done?");
        remarks.createRemark(alice, card.id, remark.id, "not yet");
        card = remarks.getCard(alice, note.fileid, "note");
        // The card shows the edited note, the latest remark (the reply) and a count of 2 that
        // includes the reply.
        assertEquals("todo buy bread not yet 2", card.note.title + " " + card.note.content + " "
                + card.last_remark.content + " " + card.remarkcount);
        // The top-level listing holds only "done?", and the reply appears under that remark's
        // conversation.
        assertEquals("[done?]", contents(remarks.getRemarks(alice, note.fileid, "note", null, 10L)).toString());
        assertEquals("[not yet]", contents(remarks.getConversations(alice, remark.id)).toString());

        remarks.createRemark(alice, remarks.getCard(alice, file, null).id, null, "read me");
        List<String> cards = new ArrayList<String>();
        // The group's cards cover both the file and the note; they are sorted before comparison,
        // so their order on the server does not matter.
        for (CardInfo each : groups.getGroupCards(alice, group, null, 0, 10L)) {
            cards.add(each.ctype + ":" + each.title + ":" + each.last_remark.content);
        }
        Collections.sort(cards);
        assertEquals("[file:plan.txt:read me, note:todo:not yet]", cards.toString());
        assertEquals("[read me]", contents(files.getFileRemarks(alice, file, null, null)).toString());

        notes.deleteNote(alice, note.fileid);
        // Deleting the note removes its card, and looking the card up is refused as
        // "fileNotExists".
        assertRefused("fileNotExists", () -> remarks.getCard(alice, note.fileid, "note"));
    }

    @Test
    public void remarkRules() throws Exception {
        join(bob);
        String card = remarks.getCard(alice, file, "file").id;
        RemarkInfo first = remarks.createRemark(bob, card, null, "first");
        RemarkInfo reply = remarks.createRemark(alice, card, first.id, "reply");
        remarks.createRemark(bob, card, null, "second");
        remarks.createRemark(bob, card, null, "third");
        // Top-level remarks come newest first, and replies are left out.
        assertEquals("[third, second, first]", contents(remarks.getRemarks(bob, file, "file", null, 10L)).toString());
        assertRefused("PermissionDenied", () -> remarks.setTopRemark(bob, first.id, "1"));
        // Only the owner may pin a remark, and only with "1"; "yes" is refused.
        assertRefused("InvalidArgument", () -> remarks.setTopRemark(alice, first.id, "yes"));
        remarks.setTopRemark(alice, first.id, "1");
        // A pinned remark comes first, ahead of the newest; with a limit of 2, "second" is cut
        // off.
        assertEquals("[first, third]", contents(remarks.getRemarks(bob, file, "file", null, 2L)).toString());
        // Paging from first.id returns two remarks, and the second of them is "second".
        assertEquals("[second]", contents(remarks.getRemarks(bob, file, "file", first.id, 2L).subList(1, 2)).toString());

        // bob may not delete alice's reply, but he may delete his own remark, and its replies go
        // with it.
        assertRefused("PermissionDenied", () -> remarks.deleteRemark(bob, reply.id));
        remarks.deleteRemark(bob, first.id);
        assertRefused("remarkNotExists", () -> remarks.getConversations(alice, reply.id));
        // A file's card cannot be asked for as type "note", and a folder has no card at all.
        assertRefused("notAllowCardType", () -> remarks.getCard(alice, file, "note"));
        String folder = new QingFolderApi().newFolder(alice, group, "0", "docs").fileid;
        assertRefused("notAllowCardType", () -> remarks.getCard(alice, folder, null));
        assertRefused("CardNotExists", () -> remarks.createRemark(alice, "1", null, "lost"));
        assertRefused("noteNotExists", () -> notes.modifyNote(alice, file, "plan", "text"));
        NoteInfo note = notes.createNote(alice, group, "todo", "");
        String noteCard = remarks.getCard(alice, note.fileid, null).id;
        RemarkInfo onNote = remarks.createRemark(alice, noteCard, null, "x");
        // A reply must point to a remark on the same card; a remark from the note's card is
        // refused.
        assertRefused("remarkNotExists", () -> remarks.createRemark(alice, card, onNote.id, "elsewhere"));
    }

    @Test
    public void sharingReachesMessagesAndChangesAreUnreadEventsUntilReset() throws Exception {
        LightlinkInfo link = lightlinks.createLightlink(alice, file, false);
        // Receiving the link sends bob a message from alice about the file. The same message id
        // shows in alice's sent list, and bob's shared count becomes 1.
        lightlinks.receiveLightlinkBySid(bob, link.sid, null);
        MessageInfo message = messages.getReceivedMessages(bob, null, null, 10L).get(0);
        assertEquals(alice.getUserId() + " plan.txt", message.from_userid + " " + message.fname);
        assertEquals(message.id, messages.getSentMessages(alice, null, null, 10L).get(0).id);
        Statusinfo status = v3.updateUnreadEventsInfo(bob);
        assertEquals(1, status.shared.unread);
        assertEquals(Long.parseLong(bob.getUserId()), ((FileEventShareUserResource) status.shared.last_event.data).user.id);

        join(bob);
        files.renameFile(alice, file, "final.txt");
        groups.renameGroup(alice, group, "house");
        // Newest first: the two renames, bob's join, the share, and then the creates from start().
        // Five of these are unread in the group; the share event is counted under shared.
        assertEquals(Arrays.asList("group_rename", "file_rename", "group_member_join_by_link", "file_share",
                "file_create", "group_create"), types(v3.getAllEvents(bob)));
        EventsInfo renamed = v3.getFileEvents(bob, file, group, 1).get(0);
        assertEquals("plan.txt final.txt", ((FileEventRenameResource) renamed.data).old_fname + " "
                + ((FileEventRenameResource) renamed.data).fname);
        assertEquals(5, unread(v3.updateUnreadEventsInfo(bob)));

        // Marking the group read clears both counts, while the last event stays available. A later
        // delete adds one unread event again.
        status = v3.updataUnreadEventsCount(bob, 1, Arrays.asList(group));
        assertEquals(0, unread(status) + status.shared.unread);
        assertEquals("group_rename", status.groups.get(0).last_event.type);
        files.deleteFiles(alice, group, new String[] {file});
        assertEquals(1, unread(v3.updateUnreadEventsInfo(bob)));
    }

    @Test
    public void eventRules() throws Exception {
        join(bob);
        groups.updateGroupMemberRole(alice, group, bob.getUserId(), "admin");
        groups.deleteGroupMember(alice, group, bob.getUserId());
        List<EventsInfo> events = v3.getAllEvents(alice);
        // Newest first, so index 0 is the removal of bob and index 1 is his promotion to admin.
        // alice made both changes.
        assertEquals("admin", ((GroupEventRoleResource) events.get(1).data).role);
        assertEquals("bob", ((GroupEventBaseResource) events.get(0).data).member.name);
        assertEquals(1, unread(v3.updateUnreadEventsInfo(alice)));
        assertEquals(alice.getUserId(), events.get(0).operator.id + "");

        // bob was removed from the group, so he cannot read its file events.
        assertRefused("NotGroupMember", () -> v3.getFileEvents(bob, file, group, 10));
        lightlinks.receiveLightlinkByFileid(bob, lightlinks.createLightlink(alice, file, false).sid, null);
        String other = files.newFile(alice, group, "0", "other.txt").fileid;
        lightlinks.receiveLightlinkByFileid(bob, lightlinks.createLightlink(alice, other, false).sid, null);
        // Filtered to "share" with a limit of 1, only the newer message is returned. Paging from
        // its id returns the older one, and the "remark" filter returns none.
        List<MessageInfo> received = messages.getReceivedMessages(bob, "share", null, 1L);
        assertEquals("[other.txt]", Arrays.asList(received.get(0).fname).toString());
        assertEquals("plan.txt", messages.getReceivedMessages(bob, null, received.get(0).id, 10L).get(0).fname);
        assertEquals(0, messages.getReceivedMessages(bob, "remark", null, 10L).size());
        assertEquals(0, messages.getSentMessages(bob, null, null, 10L).size());
    }
}
