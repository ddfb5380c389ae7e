/*
 * Covers folder and file operations, the recycle bin and the v1 and v3 searches. Each test runs on
 * a fresh CloudServer started in @Before and stopped in @After, so no state carries over between
 * tests. Setup signs one user in and creates a normal group, and files made with parent "0" appear
 * at the group's top level. Batch calls such as move, copy, delete and regain return a FailInfo
 * list that is empty when nothing failed, and per-item errors show up there rather than as
 * exceptions.
 */
package cn.norvavio.yunkit.api.qing;

import static cn.norvavio.yunkit.api.qing.QingGroupTest.assertRefused;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import cn.norvavio.yunkit.YunAccount;
import cn.norvavio.yunkit.api.v3.QingV3Api;
import cn.norvavio.yunkit.model.qing.FailInfo;
import cn.norvavio.yunkit.model.qing.FileInfo;
import cn.norvavio.yunkit.model.session.Session;
import cn.norvavio.yunkit.model.v3.RecoveryInfo;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import standin.CloudServer;

/** Folders and files, the recycle bin and the searches against the stand-in. */
public class QingFileTest {
    private CloudServer cloud;
    private Session alice;
    private String group;
    private final QingFolderApi folders = new QingFolderApi();
    private final QingFileApi files = new QingFileApi();
    private final QingRecycleApi recycle = new QingRecycleApi();
    private final QingSearchApi search = new QingSearchApi();
    private final QingV3Api v3 = new QingV3Api();

    @Before
    public void start() throws Exception {
        cloud = CloudServer.start(0).use();
        cloud.accounts.addUser("alice", "secret");
        alice = new YunAccount().getLoginApi().login("alice", "secret");
        group = new QingGroupApi().createGroup(alice, "home", "normal").groupid;
    }

    @After
    public void stop() {
        cloud.stop();
    }

    /**
     * Collects file names in list order, so the assertions also check the order the server
     * returned.
     */
    private static List<String> names(List<FileInfo> files) {
        List<String> names = new ArrayList<String>();
        for (FileInfo file : files) {
            names.add(file.fname);
        }
        return names;
    }

    @Test
    public void fileIsMadeMovedCopiedFoundDeletedAndRecovered() throws Exception {
        FileInfo docs = folders.newFolder(alice, group, "0", "docs");
        FileInfo note = files.newFile(alice, group, "0", "note.txt");
        files.renameFile(alice, note.fileid, "plan.txt");
        // Sorted by fname ascending, the group root holds the folder and then the renamed file.
        assertEquals("[docs, plan.txt]", names(new QingGroupApi().getGroupFiles(alice, group, null, 0L, 10L, "fname", "asc")).toString());

        // Moves the file into docs and then copies it within the group. docs still lists only one
        // entry afterwards, while the search finds both the file and its copy.
        assertTrue(files.moveFiles(alice, group, new String[] {note.fileid}, "folder", docs.fileid).isEmpty());
        assertTrue(files.copyFiles(alice, group, "group", group, new String[] {note.fileid}).isEmpty());
        assertEquals("[plan.txt]", names(folders.getFolders(alice, docs.fileid, null, 0L, 10L, null, null)).toString());
        // The path joins the folder and file names with a backslash.
        assertEquals("docs\\plan.txt", files.getFilePath(alice, note.fileid).getFilePath());
        // The upper-case term still matches the lower-case name, and the extension filter is txt.
        assertEquals("[plan.txt, plan.txt]", names(search.searchFiles(alice, "PLAN", new String[] {"txt"}, 0L, 10L, null, null)).toString());

        // The deleted file is gone from getFileInfo but sits in the bin with parentid pointing at
        // docs. Regaining it by its bin id restores it under the same file id and leaves the bin
        // empty.
        assertTrue(files.deleteFiles(alice, group, new String[] {note.fileid}).isEmpty());
        assertRefused("fileNotExists", () -> files.getFileInfo(alice, note.fileid));
        List<RecoveryInfo> bin = recycle.getAllRecycleFiles(alice);
        assertEquals(1, bin.size());
        assertEquals(docs.fileid, bin.get(0).parentid);
        assertTrue(recycle.regainRecycleFiles(alice, new String[] {bin.get(0).fileid}).isEmpty());
        assertEquals("plan.txt", files.getFileInfo(alice, note.fileid).fname);
        assertTrue(recycle.getAllRecycleFiles(alice).isEmpty());
    }

    @Test
    public void v3FileCallsAndFullTextSearch() throws Exception {
        FileInfo file = files.newFile(alice, group, "0", "report.doc");
        // Full-text status starts closed, and a plain search finds nothing unless the last
        // argument is true. After openFullTextSearch, the plain search finds the renamed file.
        v3.renameFile(alice, group, file.fileid, "summary.doc");
        String[] docs = {"doc"};
        assertEquals("closed", v3.searchRoamingInfos(alice, "summ", docs, null, null, 0L, 10L, false).fulltextStatus);
        assertTrue(v3.searchRoamingInfos(alice, "summ", docs, null, null, 0L, 10L, false).roamingInfos.isEmpty());
        assertEquals(1, v3.searchRoamingInfos(alice, "summ", docs, null, null, 0L, 10L, true).roamingInfos.size());
        v3.openFullTextSearch(alice);
        assertEquals("summary.doc", v3.searchRoamingInfos(alice, "summ", docs, null, null, 0L, 10L, false).roamingInfos.get(0).name);
        FileInfo old = folders.newFolder(alice, group, "0", "old");
        FileInfo summit = files.newFile(alice, group, old.fileid, "summit.doc");
        // The folder plus the new file's exact mtime finds that file, and the folder alone gives
        // one result. A time one past that mtime with no folder finds nothing.
        assertEquals("summit.doc", v3.searchRoamingInfos(alice, "summ", docs, old.fileid, summit.mtime, 0L, 10L, false).roamingInfos.get(0).name);
        assertEquals(1, v3.searchRoamingInfos(alice, "summ", docs, old.fileid, null, 0L, 10L, false).roamingInfos.size());
        assertTrue(v3.searchRoamingInfos(alice, "summ", docs, null, summit.mtime + 1, 0L, 10L, false).roamingInfos.isEmpty());
        // Creating a roaming record with app wps lets the v1 search by that app find it, even with
        // an upper-case term, while an xls filter finds nothing.
        files.createRoamingFileInfo(alice, file.fileid, group, "0", "summary.doc", "wps", "open", "phone", "android",
                "phone", 0, "normal", "/summary.doc", false, null);
        assertEquals(file.fileid, search.searchRoamingInfos(alice, "SUMM", docs, "wps", null, 0L, 10L).get(0).fileid);
        assertTrue(search.searchRoamingInfos(alice, "summ", new String[] {"xls"}, null, null, 0L, 10L).isEmpty());

        // A v3 delete puts the file in the bin, and deleteAllRecycleFiles for the group empties
        // the bin so the file can no longer be found there.
        v3.deleteFile(alice, group, file.fileid);
        assertEquals("summary.doc", recycle.getRecycleFile(alice, file.fileid).fname);
        recycle.deleteAllRecycleFiles(alice, group);
        assertRefused("fileNotExists", () -> recycle.getRecycleFile(alice, file.fileid));
    }

    @Test
    public void fileRulesAndTheirErrors() throws Exception {
        FileInfo docs = folders.newFolder(alice, group, "0", "docs");
        // A second folder with the same name in the same parent conflicts, and so does renaming a
        // file to a folder's name.
        assertRefused("fileNameConflict", () -> folders.newFolder(alice, group, "0", "docs"));
        FileInfo own = files.newFile(alice, group, "0", "own.txt");
        assertRefused("fileNameConflict", () -> files.renameFile(alice, own.fileid, "docs"));
        assertRefused("fileNotExists", () -> files.getFileInfo(alice, "999"));
        assertRefused("parentNotExist", () -> files.newFile(alice, group, "999", "a.txt"));
        // The missing id is reported in the fail list while own.txt is still deleted, which is why
        // it turns up in the bin at the end.
        List<FailInfo> failed = files.deleteFiles(alice, group, new String[] {"999", own.fileid});
        assertEquals("999:fileNotExists", failed.get(0).fileid + ":" + failed.get(0).result);
        // Moving a folder into itself is reported per item as InvalidArgument.
        assertEquals("InvalidArgument", files.moveFiles(alice, group, new String[] {docs.fileid}, "folder", docs.fileid).get(0).result);
        // A file named docs in the temporary group clashes with the docs folder when moved into
        // the group. Once renamed it moves, and its groupid becomes the target group.
        String draft = files.newFile(alice, new QingGroupApi().getRoamingTemporaryInfo(alice).groupid, "0", "docs").fileid;
        assertEquals("fileNameConflict", files.moveTmpFiles(alice, new String[] {draft}, group).get(0).result);
        files.renameFile(alice, draft, "draft");
        assertTrue(files.moveTmpFiles(alice, new String[] {draft}, group).isEmpty());
        assertEquals(group, files.getFileInfo(alice, draft).groupid);

        cloud.accounts.addUser("bob", "secret");
        Session bob = new YunAccount().getLoginApi().login("bob", "secret");
        // A non-member is refused on creating files, on moves and on group searches, while the
        // all-files search simply returns nothing.
        assertRefused("NotGroupMember", () -> files.newFile(bob, group, "0", "b.txt"));
        assertRefused("NotGroupMember", () -> files.moveTmpFiles(bob, new String[] {draft}, group));
        assertRefused("NotGroupMember", () -> search.searchGroupFiles(bob, group, "o", null, 0L, 10L, null, null));
        assertTrue(search.searchFiles(bob, "own", null, 0L, 10L, null, null).isEmpty());

        // isFileExist returns normally for a name in the user's private space and is refused with
        // fileNotExists otherwise.
        String own2 = new QingGroupApi().getPrivateSpace(bob).groupid;
        files.newFile(bob, own2, "0", "mine.txt");
        files.isFileExist(bob, "0", "mine.txt");
        assertRefused("fileNotExists", () -> files.isFileExist(bob, "0", "yours.txt"));

        // With bareRecycleList set, the client must still read the bin and find the own.txt
        // deleted above.
        cloud.drive.bareRecycleList = true;
        assertEquals("own.txt", recycle.getAllRecycleFiles(alice).get(0).fname);
    }
}
