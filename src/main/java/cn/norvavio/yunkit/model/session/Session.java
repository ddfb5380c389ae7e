/*
 * Holds a login session: a SignKeyPair for signing requests, a session id, a user id and login
 * flags. fromJson builds one from a flat login reply. encodeToString and decodeFromString move it
 * to and from a Base64 string of a nested JSON object holding wps_sid, userid and authkeypair.
 * Only those three values survive that round trip; firstLogin, loginToken and the attached user
 * come back as false, null and null. When a stored session lacks wps_sid, the JSON constructor
 * derives one from the access id.
 */
package cn.norvavio.yunkit.model.session;

import cn.norvavio.yunkit.model.account.UserDetail;
import cn.norvavio.yunkit.util.Base64;
import cn.norvavio.yunkit.util.Codec;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

public class Session implements Serializable {
    private static final long serialVersionUID = -2847971952169982026L;

    private SignKeyPair key;
    private UserDetail userDetail;
    private String wpsSid;
    private String userId;
    private boolean firstLogin;
    private String loginToken;

    private Session(String accessId, String secretKey, String wpsSid, String userId) {
        this.key = new SignKeyPair(accessId, secretKey);
        this.wpsSid = wpsSid;
        this.userId = userId;
    }

    public String getWpsSid() {
        return wpsSid;
    }

    public String getUserId() {
        return userId;
    }

    public SignKeyPair getKeyPair() {
        return key;
    }

    public UserDetail getUser() {
        return userDetail;
    }

    public void setUser(UserDetail userDetail) {
        this.userDetail = userDetail;
    }

    @Deprecated
    public void sign(Object request) {
        // Always throws; requests are signed through the SignKeyPair returned by getKeyPair.
        throw new RuntimeException("illegal call");
    }

    public boolean isFirstLogin() {
        return firstLogin;
    }
    public String getLoginToken() {
        return loginToken;
    }

    public JSONObject toJsonObject() {
        final JSONObject jo = new JSONObject();
        try {
            jo.put("wps_sid", wpsSid);
            jo.put("userid", userId);
            JSONObject joKeyPair = key.toJsonObject();
            jo.put("authkeypair", joKeyPair);
        } catch (JSONException e) {
            e.printStackTrace();
            // A null result here is what makes encodeToString throw.
            return null;
        }
        return jo;
    }
    private Session(JSONObject jo) throws JSONException {
        JSONObject joKeyPair =jo.getJSONObject("authkeypair");
        key = new SignKeyPair(joKeyPair);
        wpsSid = jo.optString("wps_sid");
        userId = jo.optString("userid");
        // optString returns an empty string for a missing key, and that empty value is what
        // triggers the derivation below.
        if (wpsSid.length() == 0) {
            wpsSid = calculateSid(key.getAccessId());
        }
    }

    private String calculateSid(String accessId) {
        // Access ids shorter than 32 characters give an empty sid. Otherwise the first 32
        // characters plus a fixed suffix are hashed with Codec.getSHA1, and the rest of the id is
        // appended: a 40-character id gives the hash followed by its last 8 characters, while a
        // 32-character id gives the hash alone.
        if (accessId.length() < 32) {
            return "";
        }
        String prefix = accessId.substring(0, 32);
        String suffix = accessId.substring(32);
        String midfix = Codec.getSHA1(prefix + "qingwps");
        return midfix + suffix;
    }
    /**
     * Json object to Session
     */
    public static Session fromJson(JSONObject jo) {
        // Reads the flat keys accessid and secretkey, not the nested authkeypair object the
        // private JSON constructor expects, so output of toJsonObject cannot be passed here.
        Session session = new Session(jo.optString("accessid"),
                jo.optString("secretkey"),
                jo.optString("wps_sid"),
                jo.optString("userid"));
        session.firstLogin = jo.optBoolean("firstlogin");
        session.loginToken = jo.optString("token");
        return session;
    }

    /**
     * Base64 decode session
     */
    public static Session decodeFromString(String data) {
        // Any failure, such as bad Base64, malformed JSON or a missing authkeypair, is swallowed
        // and reported as null.
        try {
            byte[] raw = Base64.decode(data, Base64.DEFAULT);
            String body = new String(raw, "utf-8");
            JSONObject jo = new JSONObject(body);
            return new Session(jo);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Base64 encode session
     */
    public String encodeToString() {
        JSONObject jo = toJsonObject();
        if (jo != null) {
            try {
                // The empty catch falls through to the throw below, so callers get either a string
                // or a RuntimeException, never null.
                return Base64.encodeToString(jo.toString().getBytes("utf-8"), Base64.DEFAULT);
            } catch (UnsupportedEncodingException e) {}
        }
        throw new RuntimeException("can not encode session to string");
    }

}
