/*
 * Tests devices, user lookup and nickname, client config, the saved reading position and used
 * space. The default YunContext is wrapped so that the device id and name come from the mutable
 * device field, which lets a test switch the calling device between calls. Before each test a
 * fresh CloudServer is started with alice and bob; alice owns group "home".
 */
package cn.norvavio.yunkit.api.qing;

import static cn.norvavio.yunkit.api.qing.QingGroupTest.assertRefused;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import cn.norvavio.ndt.NetWorkType;
import cn.norvavio.yunkit.YunAccount;
import cn.norvavio.yunkit.YunConfig;
import cn.norvavio.yunkit.YunContext;
import cn.norvavio.yunkit.YunFileWriter;
import cn.norvavio.yunkit.api.account.AccountQueryApi;
import cn.norvavio.yunkit.api.v3.QingV3Api;
import cn.norvavio.yunkit.model.account.SpaceInfo;
import cn.norvavio.yunkit.model.qing.DeviceInfo;
import cn.norvavio.yunkit.model.qing.QingUserInfo;
import cn.norvavio.yunkit.model.qing.ReadMemoryInfo;
import cn.norvavio.yunkit.model.session.Session;
import cn.norvavio.yunkit.model.v3.UserStorageDetailInfo;
import cn.norvavio.yunkit.model.v3.UserStorageInfo;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import standin.CloudServer;

/** Devices, users, client config, reading position and space against the stand-in. */
public class QingUserTest {
    private CloudServer cloud;
    private Session alice;
    private Session bob;
    private String group;
    /** The device the SDK's calls come from. */
    private String device = "phone";
    private final QingDeviceApi devices = new QingDeviceApi();
    private final QingUserInfoApi users = new QingUserInfoApi();
    private final QingV3Api v3 = new QingV3Api();

    @Before
    public void start() throws Exception {
        cloud = CloudServer.start(0).use();
        final YunContext servers = YunConfig.instance().getContext();
        // Server addresses are passed through from the default context; only the device id and
        // name are taken from the field, e.g. "pad" and "my pad".
        YunConfig.instance().setContext(new YunContext() {
            @Override
            public String getAccountServer() {
                return servers.getAccountServer();
            }

            @Override
            public String getOpenApiServer() {
                return servers.getOpenApiServer();
            }

            @Override
            public String getQingServer() {
                return servers.getQingServer();
            }

            @Override
            public String getPDFPriServer() {
                return servers.getPDFPriServer();
            }

            @Override
            public String getOnlineSecurityServer() {
                return servers.getOnlineSecurityServer();
            }

            @Override
            public String getDeviceId() {
                return device;
            }

            @Override
            public String getDeviceName() {
                return "my " + device;
            }
        });
        cloud.accounts.addUser("alice", "secret");
        cloud.accounts.addUser("bob", "secret");
        alice = new YunAccount().getLoginApi().login("alice", "secret");
        bob = new YunAccount().getLoginApi().login("bob", "secret");
        group = new QingGroupApi().createGroup(alice, "home", "normal").groupid;
    }

    @After
    public void stop() {
        cloud.stop();
    }

    private static List<String> names(List<DeviceInfo> devices) {
        List<String> names = new ArrayList<String>();
        for (DeviceInfo device : devices) {
            names.add(device.deviceId + ":" + device.name);
        }
        return names;
    }

    @Test
    public void devicesNicknameReadingPositionAndSpace() throws Exception {
        device = "pad";
        // "phone" was in use during the logins in start(); after the switch to "pad" it is listed
        // too, in the order the devices appeared.
        assertEquals("[phone:my phone, pad:my pad]", names(devices.dirDevices(alice)).toString());
        devices.deleteDevice(alice, "phone");
        assertEquals("[pad:my pad]", names(devices.dirDevices(alice)).toString());

        users.updateUserNickname(alice, "Ally");
        assertEquals(alice.getUserId(), users.getUserByNickname(bob, "Ally").userid);
        assertEquals("Ally", users.getUserById(bob, alice.getUserId()).nickname);

        String book = new QingFileApi().newFile(alice, group, "0", "book.pdf").fileid;
        // The returned value is the save time, and it must equal the mtime read back along with
        // the value.
        long saved = v3.updateReadMemoryInfo(alice, book, "page=42");
        ReadMemoryInfo position = v3.getReadMemoryInfo(alice, book);
        assertEquals(Arrays.asList("page=42", saved), Arrays.asList(position.value, position.mtime));

        long before = v3.getV3Space(alice).used;
        File local = File.createTempFile("space", ".bin");
        Files.write(local.toPath(), new byte[1000]);
        new YunFileWriter().writeCloudFile(alice, group, "0", "space.bin", null, local, NetWorkType.ALL, null);
        local.delete();
        SpaceInfo space = v3.getV3Space(alice);
        UserStorageInfo storage = v3.getUserStorageInfo(alice);
        SpaceInfo account = new AccountQueryApi().getSpaceInfo(alice.getUserId());
        // The 1000-byte upload raises used by exactly 1000. The v3 space, the storage info and the
        // account query all report the same used and total figures.
        assertEquals(before + 1000, space.used);
        assertEquals(Arrays.asList(account.used, account.total), Arrays.asList(space.used, space.total));
        assertEquals(Arrays.asList(account.used, account.total), Arrays.asList(storage.used, storage.total));
        UserStorageDetailInfo detail = storage.detail.get(0);
        // The group is the only one, so its detail entry carries the whole used figure.
        assertEquals(Arrays.asList(group, storage.used), Arrays.asList(detail.groupid, detail.used));
    }

    @Test
    public void userDeviceConfigAndPositionErrors() throws Exception {
        assertRefused("notExist", () -> devices.deleteDevice(alice, "watch"));
        assertRefused("UserNotExists", () -> users.getUserById(alice, "999"));
        assertRefused("UserNotExists", () -> users.getUserByNickname(alice, "nobody"));
        assertRefused("UserNotExists", () -> users.getUsers(alice, alice.getUserId(), "999"));
        List<String> both = new ArrayList<String>();
        // Users come back in the order they were asked for: bob, then alice.
        for (QingUserInfo user : users.getUsers(alice, bob.getUserId(), alice.getUserId())) {
            both.add(user.nickname);
        }
        assertEquals("[bob, alice]", both.toString());
        // A nickname of only a space is refused as invalid, and a null nickname as a missing
        // argument.
        assertRefused("InvalidNickname", () -> users.updateUserNickname(alice, " "));
        assertRefused("lackOfArgument", () -> users.updateUserNickname(alice, null));

        assertRefused("notExist", () -> users.getClientConfig(alice));
        // A config exists only after the server sets one for "android"/"v1"; its allow_cache of 1
        // is then returned.
        cloud.users.clientConfig("android", "v1", "{\"allow_cache\":1}");
        assertEquals(1, users.getClientConfig(alice).allow_cache);

        String book = new QingFileApi().newFile(alice, group, "0", "book.pdf").fileid;
        // With nothing saved, the value reads as "", and saving "" returns null.
        assertEquals("", v3.getReadMemoryInfo(alice, book).value);
        assertNull(v3.updateReadMemoryInfo(alice, book, ""));
        assertRefused("NotGroupMember", () -> v3.updateReadMemoryInfo(bob, book, "page=1"));
        assertRefused("fileNotExists", () -> v3.getReadMemoryInfo(alice, "999"));
    }
}
