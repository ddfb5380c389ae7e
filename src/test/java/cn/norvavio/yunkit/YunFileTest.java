/*
 * Round trips of files between local temporary files and a local CloudServer. Each test logs in a
 * test user and creates a group, then writes with YunFileWriter and reads into one shared target
 * file with YunFileReader. The server's list of offered stores is narrowed to force a given store,
 * and its stored bytes are altered to check that bad downloads are refused. Refusals are checked
 * through their result codes, and cancels through a progress listener that returns false.
 */
package cn.norvavio.yunkit;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import cn.norvavio.http.Request;
import cn.norvavio.ndt.NetWorkType;
import cn.norvavio.yunkit.api.ApiRequest;
import cn.norvavio.yunkit.api.qing.QingFileApi;
import cn.norvavio.yunkit.api.qing.QingGroupApi;
import cn.norvavio.yunkit.api.qing.QingUserResourceApi;
import cn.norvavio.yunkit.exception.YunCancelException;
import cn.norvavio.yunkit.exception.YunResultException;
import cn.norvavio.yunkit.model.qing.BlockInfos;
import cn.norvavio.yunkit.model.qing.FileInfo;
import cn.norvavio.yunkit.model.qing.PreVersionInfo;
import cn.norvavio.yunkit.model.session.Session;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.net.URI;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Random;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import standin.CloudServer;

/** Files written and read through the stores, history versions, roaming files and user resources. */
public class YunFileTest {
    @Rule
    public TemporaryFolder dir = new TemporaryFolder();
    private CloudServer cloud;
    private Session alice;
    private String group;
    /**
     * The target of every read; start does not create it, so tests can check that a failed read
     * leaves nothing behind.
     */
    private File back;
    private final YunFileWriter writer = new YunFileWriter();
    private final YunFileReader reader = new YunFileReader();

    @Before
    public void start() throws Exception {
        cloud = CloudServer.start(0).use();
        cloud.accounts.addUser("alice", "secret");
        alice = new YunAccount().getLoginApi().login("alice", "secret");
        group = new QingGroupApi().createGroup(alice, "home", "normal").groupid;
        back = new File(dir.getRoot(), "back.bin");
    }

    @After
    public void stop() {
        cloud.stop();
    }

    private File local(byte[] content) throws Exception {
        File file = dir.newFile();
        Files.write(file.toPath(), content);
        return file;
    }

    /**
     * The same size and seed always give the same bytes, so a test can rebuild its expected
     * content.
     */
    private static byte[] bytes(int size, int seed) {
        byte[] content = new byte[size];
        new Random(seed).nextBytes(content);
        return content;
    }

    /**
     * Passes only on a YunResultException carrying that result; fail() raises an AssertionError,
     * which this catch does not take.
     */
    private static void assertRefused(String result, Callable<?> call) throws Exception {
        try {
            call.call();
            fail("not refused");
        } catch (YunResultException e) {
            assertEquals(result, e.getResult());
        }
    }

    /**
     * Writes into folder "0" of the group on any network type; a null old id makes a new file, and
     * an existing id makes a new version of that file.
     */
    private FileInfo write(String name, String oldFileId, byte[] content) throws Exception {
        return writer.writeCloudFile(alice, group, "0", name, oldFileId, local(content), NetWorkType.ALL, null);
    }

    /**
     * Overwrites back on each call, so only the latest read is kept.
     */
    private byte[] read(String fileid) throws Exception {
        reader.readCloudFile(alice, fileid, back, null);
        return Files.readAllBytes(back.toPath());
    }

    @Test
    public void fileWrittenAgainKeepsItsEarlierVersion() throws Exception {
        byte[] first = bytes(1000, 1);
        byte[] second = bytes(2000, 2);
        FileInfo file = write("a.bin", null, first);
        assertArrayEquals(first, read(file.fileid));

        // A second write with the old id keeps the id, and the replaced content becomes the only
        // history entry.
        assertEquals(file.fileid, write("a.bin", file.fileid, second).fileid);
        assertArrayEquals(second, read(file.fileid));
        List<PreVersionInfo> histories = new QingFileApi().getHistories(alice, file.fileid);
        assertEquals(1, histories.size());
        reader.readHistoryFile(alice, histories.get(0).id, back, null);
        assertArrayEquals(first, Files.readAllBytes(back.toPath()));
    }

    @Test
    public void eachStoreCarriesTheFileAndTheUploadFallsBackToTheOfferedOne() throws Exception {
        byte[] content = bytes(64 * 1024 + 100, 3);
        for (String store : new String[] {"qn", "kp"}) {
            // Each pass offers only one store, so the upload must go through it; an empty file
            // must round-trip through it too.
            cloud.stores.offered.clear();
            cloud.stores.offered.add(store);
            assertArrayEquals(store, content, read(write(store + ".bin", null, content).fileid));
            assertEquals(store, 0, read(write(store + "0.bin", null, new byte[0]).fileid).length);
        }
        // no store keeps a file open after it
        for (File fd : new File("/proc/self/fd").listFiles()) {
            assertFalse(fd.getCanonicalPath(), fd.getCanonicalPath().startsWith(dir.getRoot().getCanonicalPath()));
        }
        // on a network type that allows no retry, the first refused store ends the upload
        assertRefused("notAllowType", () -> writer.writeCloudFile(alice, group, "0", "c.bin", null,
                local(content), NetWorkType.WIFI_ONLY, null));
        assertEquals("ks3_qn_kp", YunFileReader.downloadStoreType(cloud.url()));
    }

    @Test
    public void cancelledQnUploadGoesOnWhereItStopped() throws Exception {
        byte[] content = bytes(4 * 1024 * 1024 + 100, 9);
        File file = local(content);
        cloud.stores.offered.remove("ks3");
        // The listener allows only the report at 0 bytes; the next report returns false and
        // cancels the write.
        try {
            // the cancel ends the upload: no other store takes it up
            writer.writeCloudFile(alice, group, "0", "q.bin", null, file, NetWorkType.ALL, (current, total) -> current == 0);
            fail("not cancelled");
        } catch (YunCancelException expected) {
        }
        // the first block went up before the cancel: only the rest goes up now
        final List<Long> progress = new ArrayList<>();
        // List.add returns true, so this listener never cancels and only records each reported
        // position. The store and network type come after the listener here, unlike in
        // writeCloudFile.
        FileInfo info = writer.uploadCloudFile(alice, group, "0", "q.bin", null, file, (current, total) -> progress.add(current),
                "qn", NetWorkType.ALL);
        assertEquals(Arrays.asList(0L, (long) content.length), progress);
        assertArrayEquals(content, read(info.fileid));
    }

    @Test
    public void streamReadInShortPiecesGivesTheSameBlocks() throws Exception {
        byte[] content = bytes(4 * 1024 * 1024 + 100, 10);
        // The reference blocks come from a stream that returns as much as asked on each read, with
        // -1 as the length.
        String blocks = BlockInfos.parseStream(new ByteArrayInputStream(content), -1).toJson();
        // Both an unknown length (-1) and the exact length must give the same blocks.
        for (long length : new long[] {-1, content.length}) {
            InputStream shortReads = new ByteArrayInputStream(content) {
                @Override
                public synchronized int read(byte[] b, int off, int len) {
                    // At most 1000 bytes per read: the 4194404 bytes take 4195 reads, the last one
                    // 404 bytes long.
                    return super.read(b, off, Math.min(len, 1000));
                }
            };
            assertEquals(blocks, BlockInfos.parseStream(shortReads, length).toJson());
        }
    }

    @Test
    public void kpUploadsAtOnceEachCarryTheirFile() throws Exception {
        // Only kp stays offered, so all four uploads use it.
        cloud.stores.offered.retainAll(Collections.singleton("kp"));
        // four uploads at once, each on its own thread
        ExecutorService uploads = Executors.newFixedThreadPool(4);
        try {
            List<Future<FileInfo>> files = new ArrayList<>();
            for (int i = 0; i < 4; i++) {
                byte[] content = bytes(1024 * 1024, 11 + i);
                String name = "k" + i + ".bin";
                // name and content are new on each pass, so each task captures its own; the four
                // threads share one writer, session and group.
                files.add(uploads.submit(() -> write(name, null, content)));
            }
            for (int i = 0; i < 4; i++) {
                // Seeds 11 to 14 rebuild each expected content, and get() rethrows a failed upload
                // wrapped in an ExecutionException. The reads run one by one on the test thread,
                // since they share back.
                assertArrayEquals(bytes(1024 * 1024, 11 + i), read(files.get(i).get().fileid));
            }
        } finally {
            // In finally so the pool's threads end even when an assertion fails.
            uploads.shutdown();
        }
    }

    @Test
    public void roamingFileAndUserResourceGoUpAndComeBack() throws Exception {
        // The file exists before its roaming write, and that write must keep this id.
        FileInfo file = new QingFileApi().newFile(alice, group, "0", "notes.txt");
        byte[] notes = bytes(500, 4);
        assertEquals(file.fileid, writer.writeRoamingFile(alice, group, "0", "notes.txt", file.fileid, null,
                local(notes), NetWorkType.ALL, null).fileid);
        assertArrayEquals(notes, read(file.fileid));

        // With ks3 and qn removed, the resource upload must use one of the remaining stores.
        cloud.stores.offered.remove("ks3");
        cloud.stores.offered.remove("qn");
        byte[] avatar = bytes(700, 5);
        writer.uploadUserResource(alice, "avatar", "me.png", local(avatar), null);
        QingUserResourceApi resources = new QingUserResourceApi();
        assertEquals("me.png", resources.dirUserResource(alice, alice.getUserId()).get(0).name);
        reader.readUserResource(alice, alice.getUserId(), "avatar", back, null);
        assertArrayEquals(avatar, Files.readAllBytes(back.toPath()));
        resources.deleteUserResource(alice, alice.getUserId(), "avatar");
        assertRefused("notExist", () -> resources.getUserResource(alice, alice.getUserId(), "avatar"));
    }

    @Test
    public void downloadIsCancelledByItsListenerAndRefusedOnWrongBytes() throws Exception {
        // Written while every store is offered.
        FileInfo file = write("d.bin", null, bytes(1000, 6));
        // a kp download asks the listener as its blocks come, as a single-URL download does
        cloud.stores.offered.retainAll(Collections.singleton("kp"));
        // k.bin goes up through kp alone, while d.bin was written before the list was narrowed. A
        // listener that returns false must cancel either read, and back must not be left behind.
        for (FileInfo cancelled : new FileInfo[] {write("k.bin", null, bytes(1000, 7)), file}) {
            try {
                reader.readCloudFile(alice, cancelled.fileid, back, (current, total) -> false);
                fail("not cancelled");
            } catch (YunCancelException expected) {
                assertFalse(back.exists());
            }
        }
        // Flips the lowest bit of the first stored byte, so the SHA-1 of the download no longer
        // matches.
        cloud.drive.files.get(file.fileid).content[0] ^= 1;
        try {
            reader.readCloudFile(alice, file.fileid, back, null);
            fail("wrong bytes taken");
        } catch (RuntimeException expected) {
            assertTrue(expected.getMessage().contains("sha1 mismatch"));
        }
        assertFalse(back.exists());
        // Neither the target nor its temporary sibling may remain after the mismatch.
        assertFalse(new File(dir.getRoot(), "back.bin.tmp").exists());
        // a store address that holds nothing: the store's error reply is refused, not saved
        assertRefused("notExist", () -> {
            new ApiRequest().download(cloud.url() + "/ks3/get/gone", back, null);
            // The lambda returns null so that it fits Callable.
            return null;
        });
        assertFalse(back.exists());
    }

    @Test
    public void internationalServerCarriesFileAndRoamingFileThroughS3() throws Exception {
        // the international host resolves nowhere here: the stand-in, as the proxy, reaches it
        cloud.use(YunConfig.DRIVE_SERVER_I18N_HOST);
        // Sends requests to the server on loopback, at the port taken from its URL.
        Request.setProxy("127.0.0.1", URI.create(cloud.url()).getPort());
        try {
            // the SDK reads the body before it sends it: the progress counts it once
            byte[] content = bytes(256000, 7);
            // Every report must carry the full size as its total, and both the highest and the
            // last position must equal 256000.
            final List<Long> progress = new ArrayList<>();
            FileInfo file = writer.writeCloudFile(alice, group, "0", "s3.bin", null, local(content), NetWorkType.ALL,
                    (current, total) -> {
                        progress.add(current);
                        assertEquals(content.length, total);
                        return true;
                    });
            assertEquals(content.length, (long) Collections.max(progress));
            assertEquals(content.length, (long) progress.get(progress.size() - 1));
            assertArrayEquals(content, read(file.fileid));
            byte[] notes = bytes(500, 8);
            writer.writeRoamingFile(alice, group, "0", "s3.bin", file.fileid, null, local(notes), NetWorkType.ALL, null);
            assertArrayEquals(notes, read(file.fileid));
        } finally {
            // Cleared in finally so later requests do not go through this proxy.
            Request.cleanProxy();
        }
    }
}
