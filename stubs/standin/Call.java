package standin;

import cn.norvavio.yunkit.ResultStatus;
import cn.norvavio.yunkit.api.sign.AccountReqBuilder;
import cn.norvavio.yunkit.util.Codec;

import com.sun.net.httpserver.HttpExchange;

import java.util.Map;
import java.util.regex.Matcher;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One request to the stand-in: its path groups, query, headers and body, and the checks of who
 * sent it.
 */
public class Call {
    public final String method;
    /** The request URI as sent: raw path and raw query. */
    public final String uri;
    public final byte[] body;
    final HttpExchange exchange;
    final CloudServer server;
    private final Matcher matcher;
    private final Map<String, String> query;
    private JSONObject json;

    Call(CloudServer server, HttpExchange exchange, Matcher matcher, Map<String, String> query, byte[] body) {
        this.server = server;
        this.exchange = exchange;
        this.method = exchange.getRequestMethod();
        String rawQuery = exchange.getRequestURI().getRawQuery();
        this.uri = exchange.getRequestURI().getRawPath() + (rawQuery == null ? "" : "?" + rawQuery);
        this.matcher = matcher;
        this.query = query;
        this.body = body;
    }

    /** A group of the route's path pattern. */
    public String path(int group) {
        return matcher.group(group);
    }

    /** A decoded query parameter, or null. */
    public String param(String name) {
        return query.get(name);
    }

    public String header(String name) {
        return exchange.getRequestHeaders().getFirst(name);
    }

    /** The JSON body; {} when there is none. */
    public JSONObject json() throws Refusal {
        if (json == null) {
            try {
                String text = new String(body, "utf-8").trim();
                json = text.isEmpty() ? new JSONObject() : new JSONObject(text);
            } catch (JSONException e) {
                throw Refusal.invalid(ResultStatus.INVALID_ARGUMENT);
            } catch (java.io.UnsupportedEncodingException e) {
                throw new IllegalStateException(e);
            }
        }
        return json;
    }

    /** A body field that must be there. */
    public String need(String name) throws Refusal {
        String value = json().optString(name, null);
        if (value == null) {
            throw Refusal.invalid(ResultStatus.LACK_OF_ARGUMENT);
        }
        return value;
    }

    /** Checks the signature of a call signed with the app's own key pair. */
    public void app() throws Refusal {
        String[] auth = authorization();
        if (!AccountReqBuilder.KEY_PAIR.getAccessId().equals(auth[1])) {
            throw Refusal.forbidden(ResultStatus.INVALID_ACCESSID);
        }
        checkSignature(auth[2], AccountReqBuilder.KEY_PAIR.getSecretKey());
    }

    /** Checks the signature of a call signed with a session's key pair; gives that session. */
    public Accounts.Session session() throws Refusal {
        String[] auth = authorization();
        Accounts.Session session = server.accounts.byAccessId(auth[1]);
        if (session == null) {
            throw Refusal.forbidden(ResultStatus.INVALID_ACCESSID);
        }
        checkSignature(auth[2], session.secretKey);
        server.devices.seen(session.user, this);
        return session;
    }

    /** The user of a call that signs with the app's key pair and names a session by its sid. */
    public Accounts.Session sid(String wpsSid) throws Refusal {
        app();
        Accounts.Session session = server.accounts.bySid(wpsSid);
        if (session == null) {
            throw Refusal.forbidden(ResultStatus.USER_NOT_LOGIN);
        }
        return session;
    }

    private String[] authorization() throws Refusal {
        String value = header("Authorization");
        String[] parts = value == null ? new String[0] : value.split(":");
        if (parts.length != 3 || !"WPS-2".equals(parts[0])) {
            throw Refusal.forbidden(ResultStatus.INVALID_SIGNATURE);
        }
        return parts;
    }

    /**
     * The signature is sha1(secret + Content-MD5 + Content-Type + Date); Content-MD5 is the md5 of
     * the body, or of the URI when the call was signed without a body (and so has no type).
     */
    private void checkSignature(String signature, String secret) throws Refusal {
        String contentType = header("Content-Type") == null ? "" : header("Content-Type");
        String md5 = header("Content-MD5");
        String expectedMd5 = contentType.isEmpty() ? Codec.getMd5(uri) : Codec.getMd5(body);
        String date = header("Date") == null ? "" : header("Date");
        if (md5 == null || !md5.equals(expectedMd5)
                || !Codec.getSHA1(secret + md5 + contentType + date).equals(signature)) {
            throw Refusal.forbidden(ResultStatus.INVALID_SIGNATURE);
        }
    }
}
