/*
 * Static helpers for the HTTP layer. They build the User-Agent header from the context held by the
 * config singleton, set a host:port proxy and close streams while swallowing IOException. They
 * also convert between bytes and hex or Base64, pull the host out of a URL, and read an HttpEntity
 * body fully into bytes or text. entityToString delegates to entityToByteArray, and both stream
 * helpers close through silentlyClose, so a null resource or a failing close never aborts cleanup.
 */
package cn.norvavio.yunkit.util;

import cn.norvavio.http.Request;
import cn.norvavio.yunkit.SDKVersion;
import cn.norvavio.yunkit.YunConfig;
import cn.norvavio.yunkit.YunContext;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;

import org.apache.http.HttpEntity;

public class Util {
    // the info to construct an UserAgent string
    public static void setUserAgent(Request request) {
        YunContext context = YunConfig.instance().getContext();
        StringBuilder sb = new StringBuilder();
        // Produces a header of the form prefix/sdkVersion (platform;U;language)
        // Version/appVersion. The context is read from the config singleton on every call, so
        // later context changes affect later requests.
        sb.append("qing").append("/").append(SDKVersion.get()).append(" ")
                .append("(").append(context.getPlatform()).append(";U;").append(context.getPlatformLanguage()).append(")")
                .append(" ").append("Version/").append(context.getAppVersion());
        request.addHeader("User-Agent", sb.toString());
    }

    // set Proxy server address
    public static void setProxy(String proxy) {
        // Splits at the first colon: "proxyhost:8080" gives host "proxyhost" and port 8080. Input
        // without a colon leaves the proxy unchanged. A non-numeric port makes parseInt throw
        // NumberFormatException before any proxy is set.
        int i = proxy.indexOf(":");
        if (i == -1) {
            return;
        }
        int port = Integer.parseInt(proxy.substring(i + 1));
        Request.setProxy(proxy.substring(0, i), port);
    }

    /**
     * Accepts null and drops close failures, so finally blocks can close several resources in a
     * row without one failure skipping the next.
     */
    public static void silentlyClose(Closeable c) {
        if (c == null) {
            return;
        }
        try {
            c.close();
        } catch (IOException ignored) {

        }
    }

    /**
     * close a file outputstream orderly: flush, sync to disk, then close.
     *
     * @param fos the target file outputstream
     */
    public static void closeQuietly(FileOutputStream fos) {
        if (fos == null)
            return;

        try {
            fos.flush();
            // sync forces the written bytes to the storage device before the descriptor is closed.
            // Failures in flush or sync are ignored, and the finally block still closes the
            // stream.
            fos.getFD().sync();
        } catch (IOException ignored) {
        } finally {
            silentlyClose(fos);
        }
    }

    /**
     * transform bytes to a Hex string which can read by human
     *
     * @param array bytes
     * @return a string represent a readable hash value.
     */
    public static String byteArrayToHexString(byte[] array) {
        if (array == null)
            return null;

        StringBuilder sb = new StringBuilder(array.length * 2);
        for (int i = 0; i < array.length; i++) {
            // Masking with 0xFF maps the signed byte to 0..255, so -1 becomes 255 ("ff"). Values
            // below 16 get a leading zero so every byte yields exactly two characters, e.g. 10
            // gives "0a".
            int hex = array[i] & 0xFF;
            if (hex < 0x10) {
                sb.append('0');
            }
            sb.append(Integer.toHexString(hex));
        }
        return sb.toString();
    }

    public static String join(char sep, String... args) {
        if (args == null) {
            return "";
        }

        StringBuilder sb = new StringBuilder();
        // Each argument is followed by the separator and the last separator is then removed. So
        // join('/', "a", "b") builds "a/b/" and returns "a/b", and an empty array yields "". A
        // null element is appended as the text "null".
        for (String arg : args) {
            sb.append(arg);
            sb.append(sep);
        }

        if (sb.length() > 0) {
            sb.deleteCharAt(sb.length() - 1);
        }

        return sb.toString();
    }

    /**
     * get host from a URL string.
     *
     * @param urlString the url string.
     * @return host name
     */
    public static String getHostFromUrl(String urlString) {
        if (urlString == null || urlString.isEmpty()) {
            return "";
        }

        // Null input, empty input and a malformed URL all give an empty string, so callers cannot
        // tell these cases apart.
        String host = "";
        try {
            host = new URL(urlString).getHost();
        } catch (MalformedURLException e) {
            // ignore this error
        }
        return host;
    }

    public static boolean isI18N(String server) {
        try {
            // Unlike getHostFromUrl, a malformed URL here is reported as IllegalArgumentException
            // rather than as a false result.
            URL url = new URL(server);
            return YunConfig.DRIVE_SERVER_I18N_HOST.equals(url.getHost());
        } catch (MalformedURLException e) {
            throw new IllegalArgumentException("invalid server url");
        }
    }

    /**
     * 是否支持代理，国际版的不支持
     *
     * @return 是否支持代理
     */
    public static boolean supportProxy() {
        // 所有的国际版本都不支持代理
        return !isI18N(YunConfig.instance().getQingServer());
    }

    public static byte[] hexStringToByteArray(String s) {
        int len = s.length();
        // Each pair of hex digits becomes one byte, with the first digit shifted left by four:
        // "1a" gives 1*16+10 = 26. The length must be even, because an odd length makes charAt
        // read past the end and throw.
        byte[] data = new byte[len / 2];
        for (int i = 0; i < len; i += 2) {
            data[i / 2] = (byte) ((Character.digit(s.charAt(i), 16) << 4)
                    + Character.digit(s.charAt(i + 1), 16));
        }
        return data;
    }

    public static String decodeFromBase64(String encode) {
        try {
            // Takes the UTF-8 bytes of the text, decodes them as Base64 without line wrapping, and
            // reads the result back as UTF-8. The null return is reached only if UTF-8 is
            // unsupported, which every Java platform must support.
            byte[] encodeByteTmp = encode.getBytes("utf-8");
            byte[] decodeByteTmp = Base64.decode(encodeByteTmp, Base64.NO_WRAP);
            return new String(decodeByteTmp, "utf-8");
        } catch (UnsupportedEncodingException e) {
            return null;
        }
    }

    public static String encodeToBase64(byte[] raw) {
        try {
            byte[] resultArr = Base64.encode(raw, Base64.NO_WRAP);
            return new String(resultArr, "utf-8");
        } catch (UnsupportedEncodingException e) {
            return null;
        }
    }

    /**
     * Goes through the byte overload, so string input and byte input share the same NO_WRAP
     * encoding.
     */
    public static String encodeToBase64(String str) {
        try {
            byte[] bytes = str.getBytes("utf-8");
            return encodeToBase64(bytes);
        } catch (UnsupportedEncodingException e) {
            return null;
        }
    }

    public static String entityToString(HttpEntity entity, String charset)
            throws IOException {
        // A null entity gives an empty string instead of an exception. Otherwise the whole body is
        // buffered before it is decoded with the given charset.
        if (entity == null) {
            return "";
        }
        byte[] array = entityToByteArray(entity);
        return new String(array, charset);
    }

    public static byte[] entityToByteArray(HttpEntity entity) throws IOException {
        InputStream content = null;
        ByteArrayOutputStream outStream = null;
        try {
            // getContentLength returns -1 when the length is unknown, so only a positive length
            // presizes the buffer. The cast to int keeps only the low 32 bits of longer lengths.
            int capacity = (int) entity.getContentLength();
            if (capacity > 0) {
                outStream = new ByteArrayOutputStream(capacity);
            } else {
                outStream = new ByteArrayOutputStream();
            }

            content = entity.getContent();
            if (content == null) {
                throw new IOException("can not get entity content.");
            }
            byte[] buffer = new byte[1024];
            int length = 0;
            // Reads 1024-byte chunks until read returns -1 at end of stream, copying only the
            // count actually read each time.
            while ((length = content.read(buffer)) != -1) {
                outStream.write(buffer, 0, length);
            }
            return outStream.toByteArray();
        } finally {
            // Runs whether the copy succeeded or threw. consumeContent releases the entity, and
            // its IOException is ignored so that both streams below still get closed.
            try {
                entity.consumeContent();
            } catch (IOException ignored) {
            }
            silentlyClose(content);
            silentlyClose(outStream);
        }
    }
}
