package standin;

import cn.norvavio.yunkit.api.sign.AccountReqBuilder;
import cn.norvavio.yunkit.util.Base64;
import cn.norvavio.yunkit.util.RC4;
import cn.norvavio.yunkit.util.Util;

import java.security.InvalidKeyException;
import java.security.SecureRandom;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The stand-in's users and their sign-in sessions, kept in memory.
 */
public class Accounts {
    private static final SecureRandom RANDOM = new SecureRandom();

    public static class User {
        public final String id;
        public final String account;
        public String password;
        public String nickname;

        User(String id, String account, String password) {
            this.id = id;
            this.account = account;
            this.password = password;
            this.nickname = account;
        }
    }

    public static class Session {
        public final String accessId = randomHex(20);
        public final String secretKey = randomHex(16);
        public final String wpsSid = randomHex(16);
        public final String token = randomHex(16);
        public final User user;

        Session(User user) {
            this.user = user;
        }
    }

    private final Map<String, User> users = new LinkedHashMap<String, User>();
    private final Map<String, Session> sessions = new LinkedHashMap<String, Session>();
    private long nextUserId = 10001;

    /** Adds a user that signs in with account and password. */
    public synchronized User addUser(String account, String password) {
        User user = new User(Long.toString(nextUserId++), account, password);
        users.put(user.id, user);
        return user;
    }

    public synchronized User user(String id) {
        return users.get(id);
    }

    public synchronized User byAccount(String account) {
        for (User user : users.values()) {
            if (user.account.equals(account)) {
                return user;
            }
        }
        return null;
    }

    public synchronized Collection<User> users() {
        return users.values();
    }

    /** Opens a new session of the user. */
    public synchronized Session open(User user) {
        Session session = new Session(user);
        sessions.put(session.accessId, session);
        return session;
    }

    public synchronized void end(Session session) {
        sessions.remove(session.accessId);
    }

    public synchronized Session byAccessId(String accessId) {
        return sessions.get(accessId);
    }

    /** The session with this sid, or with this login token. */
    public synchronized Session bySid(String sidOrToken) {
        for (Session session : sessions.values()) {
            if (session.wpsSid.equals(sidOrToken) || session.token.equals(sidOrToken)) {
                return session;
            }
        }
        return null;
    }

    /** The session fields a sign-in answers with, as Session.fromJson reads them. */
    static Map<String, Object> sessionFields(Session session) {
        Map<String, Object> fields = new LinkedHashMap<String, Object>();
        fields.put("accessid", session.accessId);
        fields.put("secretkey", session.secretKey);
        fields.put("wps_sid", session.wpsSid);
        fields.put("userid", session.user.id);
        fields.put("firstlogin", false);
        fields.put("token", session.token);
        return fields;
    }

    /**
     * Reverses Codec.encrypt under the app's secret key: Base64, then the same RC4 key stream.
     */
    public static String decrypt(String data) {
        try {
            byte[] bytes = Base64.decode(data, Base64.DEFAULT);
            RC4 rc4 = new RC4();
            rc4.makeKey(AccountReqBuilder.KEY_PAIR.getSecretKey().getBytes("utf-8"));
            rc4.genRC4(bytes, 0, bytes.length, bytes, 0);
            return new String(bytes, "utf-8");
        } catch (InvalidKeyException e) {
            throw new IllegalStateException(e);
        } catch (java.io.UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        } catch (IllegalArgumentException e) {
            return "";
        }
    }

    static String randomHex(int bytes) {
        byte[] b = new byte[bytes];
        RANDOM.nextBytes(b);
        return Util.byteArrayToHexString(b);
    }
}
