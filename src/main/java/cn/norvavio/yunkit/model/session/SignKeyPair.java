/*
 * Holds an access id and secret key and signs outgoing HTTP requests with them. sign takes the
 * body's content type, an MD5 of the body bytes (or of a fallback text when the body is null or
 * empty) and a GMT date, hashes these with the secret key using SHA1, and adds the result as an
 * Authorization header. It then adds client and device headers from the YunConfig context. The
 * pair also converts to and from a JSON object with keys access_id and secret_key, which Session
 * nests under authkeypair.
 */
package cn.norvavio.yunkit.model.session;

import cn.norvavio.http.Request;
import cn.norvavio.http.RequestBody;
import cn.norvavio.yunkit.SDKVersion;
import cn.norvavio.yunkit.YunConfig;
import cn.norvavio.yunkit.YunContext;
import cn.norvavio.yunkit.util.Codec;
import cn.norvavio.yunkit.util.TextUtil;
import cn.norvavio.yunkit.util.Util;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

public class SignKeyPair implements Serializable {
    private static final long serialVersionUID = 7922441663869535953L;
    private static final String CHARSET = "utf-8";
    /**
     * Written into the Authorization prefix, so this value of 2 produces headers starting with
     * WPS-2.
     */
    private static final int SIGNATURE_VERSION = 2;

    protected final String accessId;
    protected final String secretKey;

    public SignKeyPair(String accessId, String secretKey) {
        this.accessId = accessId;
        this.secretKey = secretKey;
    }
    public SignKeyPair(JSONObject jo) throws JSONException {
        // getString throws JSONException when either key is missing, so a missing key aborts
        // construction instead of yielding an empty field.
        this(jo.getString("access_id"), jo.getString("secret_key"));
    }

    public JSONObject toJsonObject() {
        JSONObject jo = new JSONObject();
        try {
            jo.put("access_id", accessId);
            jo.put("secret_key", secretKey);
        } catch (JSONException e) {
            // Returns null rather than throwing when a put fails; callers must handle a null
            // result.
            return null;
        }
        return jo;
    }


    public String getAccessId() {
        return accessId;
    }

    public String getSecretKey() {
        return secretKey;
    }

    @Deprecated
    public void sign(Object request) {
        // Always throws; use the overload that takes a Request, RequestBody and content type.
        throw new RuntimeException("illegal call");
    }

    /**
     * add signature to http request.
     */
    public void sign(Request request, RequestBody body, String contentType) {

        //content type of the body
        String myContentType = getContentType(body);

        //get md5 for entity or uri
        String contentMd5 = getContentMd5(body, contentType);
        // The same date string feeds both the hash and the Date header, so the two always agree.
        // The hash uses the body's own content type, while contentMd5 falls back to the
        // contentType argument only when there are no body bytes.
        String gmtDate = getGMTDateString(new Date());
        String signPart = getSignatureHash(myContentType, contentMd5, gmtDate);


        //build 'Authorization'
        String signature = String.format(Locale.US, "WPS-%d:%s:%s", SIGNATURE_VERSION, accessId, signPart);

        // Content-Type is sent only when there is a body, because getContentType returns an empty
        // string for a null body; that empty string is still part of the hash.
        if (myContentType.length() > 0) {
            request.addHeader("Content-Type", myContentType);
        }
        request.addHeader("Content-MD5", contentMd5);
        request.addHeader("Date", gmtDate);
        request.addHeader("Authorization", signature);

        // set my own headers
        request.addHeader("X-Sdk-Ver", "Android-" + SDKVersion.get());

        // The context is fetched on every call, so changes to the shared YunConfig context apply
        // to the next signed request.
        YunContext context = YunConfig.instance().getContext();

        final String appName = context.getAppName();
        final String appVersion = context.getAppVersion();
        final String appChannel = context.getAppChannel();

        // App name, version and channel headers are added only when non-empty; the device,
        // language, platform and cookie headers below are added unconditionally with whatever the
        // context returns.
        if (!TextUtil.isEmpty(appName)) {
            request.addHeader("X-App-Name", appName);
            request.addHeader("X-Client-Ver", "Android-" + appName + "-" + (appVersion != null ? appVersion :context.getAppVersion()));
        }
        if (!TextUtil.isEmpty(appVersion)) {
            request.addHeader("X-App-Version", appVersion);
        }
        if (!TextUtil.isEmpty(appChannel)) {
            request.addHeader("X-App-Channel", appChannel);
        }
        request.addHeader("Device-Id", context.getDeviceId());
        request.addHeader("Device-Name", context.getDeviceName());
        request.addHeader("Device-Type", context.getDeviceType());
        request.addHeader("Accept-Language", context.getPlatformLanguage());
        request.addHeader("X-Platform", context.getPlatform());
        request.addHeader("X-Platform-Language", context.getPlatformLanguage());
        request.addHeader("Cookie", "wpsua=" + context.getUserAgent());
        Util.setUserAgent(request);

    }

    private String getContentType(RequestBody body) {
        // A null body gives an empty string, which both the Content-Type check and the hash input
        // rely on.
        return body != null ? body.contentType().toString() : "";
    }

    private String getSignatureHash(String contentType, String contentMd5, String gmtDate) {
        try {
            // The digest covers secret key, MD5, content type and date in that order with no
            // separators, so reordering these updates changes every signature; Codec hex-encodes
            // the result.
            MessageDigest messageDigest = MessageDigest.getInstance("SHA1");
            messageDigest.update(secretKey.getBytes(CHARSET));
            messageDigest.update(contentMd5.getBytes(CHARSET));
            messageDigest.update(contentType.getBytes(CHARSET));
            messageDigest.update(gmtDate.getBytes(CHARSET));
            byte[] digest = messageDigest.digest();
            return Codec.byteArrayToHexString(digest);
        } catch (NoSuchAlgorithmException e1) {
            // Both checked failures are rethrown unchecked, so sign declares no exceptions.
            throw new RuntimeException("sign error: no such algorithm.");
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException("sign error: unsupported encoding.");
        }
    }

    public static String getGMTDateString(Date date) {
        // A new formatter is made per call because SimpleDateFormat is not thread-safe. Locale.US
        // keeps weekday and month names in English whatever the device locale, and the pattern
        // ends in a space so the literal GMT is appended afterwards.
        SimpleDateFormat sdf = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss ", Locale.US);
        sdf.setTimeZone(TimeZone.getTimeZone("GMT+00:00"));
        return sdf.format(date).concat("GMT");
    }

    private String getContentMd5(RequestBody body, String fallbackText) {
        // The body is read fully into memory to hash it. A read failure is rethrown as a
        // RuntimeException, while a null body or one with zero bytes falls through to hashing
        // fallbackText.
        if (body != null) {
            byte[] content = null;
            try {
                content = entityToByteArray(body);
            } catch (Exception e) {
                throw new RuntimeException("can not convert post entity to byte array");
            }
            if (content != null && content.length > 0) {
                return Codec.getMd5(content);
            }
        }


        try {
            // With no usable body this is the MD5 of the contentType argument given to sign.
            return Codec.getMd5(fallbackText.getBytes(CHARSET));
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException("get md5 error: unsupported encoding.");
        }

    }

    public static byte[] entityToByteArray(RequestBody entity) throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        InputStream instream = null;
        try {
            // A null stream from content() is turned into an IOException, which getContentMd5
            // rethrows unchecked.
            instream = entity.content();

            if (instream == null) {
                throw new IOException("can not get entity content.");
            }

            // Copies in chunks of up to 1024 bytes until read returns -1; a 3000-byte body might
            // arrive as 1024, 1024 and 952 bytes.
            byte[] tmp = new byte[1024];
            int len;
            while ((len = instream.read(tmp)) != -1) {
                bos.write(tmp, 0, len);
            }

            return bos.toByteArray();
        } finally {
            // Both streams are closed even when reading fails, and errors while closing are
            // ignored so they do not replace the original exception.
            silentlyClose(instream);
            silentlyClose(bos);
        }
    }

    public static void silentlyClose(Closeable r) {
        // Accepts null and swallows any IOException from close.
        try { if (r != null) r.close(); } catch (IOException ignore) {}
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // Combines both fields with the multiplier 31 and treats null as 0, so pairs that equals
        // accepts get the same hash.
        result = prime * result + ((accessId == null) ? 0 : accessId.hashCode());
        result = prime * result + ((secretKey == null) ? 0 : secretKey.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (obj == null) return false;
        // Exact class comparison means a subclass instance never equals a plain SignKeyPair, even
        // with the same fields.
        if (getClass() != obj.getClass())
            return false;
        SignKeyPair other = (SignKeyPair) obj;
        // Each field is compared null-safely: two nulls count as equal, while null against a value
        // does not.
        if (accessId == null) {
            if (other.accessId != null)
                return false;
        } else if (!accessId.equals(other.accessId))
            return false;
        if (secretKey == null) {
            if (other.secretKey != null)
                return false;
        } else if (!secretKey.equals(other.secretKey))
            return false;
        return true;
    }

}
