package cn.norvavio.yunkit.util;

import java.nio.charset.Charset;

/**
 * Base64 with the flags the SDK passes: DEFAULT wraps lines at 76 characters and ends with a line
 * break, NO_WRAP gives one line. Decoding skips line breaks.
 */
public class Base64 {
    public static final int DEFAULT = 0;
    public static final int NO_WRAP = 2;

    private static final Charset ASCII = Charset.forName("US-ASCII");

    public static byte[] encode(byte[] input, int flags) {
        if ((flags & NO_WRAP) != 0) {
            return java.util.Base64.getEncoder().encode(input);
        }
        byte[] wrapped = java.util.Base64.getMimeEncoder(76, new byte[]{'\n'}).encode(input);
        byte[] out = new byte[wrapped.length + 1];
        System.arraycopy(wrapped, 0, out, 0, wrapped.length);
        out[wrapped.length] = '\n';
        return out;
    }

    public static String encodeToString(byte[] input, int flags) {
        return new String(encode(input, flags), ASCII);
    }

    public static byte[] decode(byte[] input, int flags) {
        return java.util.Base64.getMimeDecoder().decode(input);
    }

    public static byte[] decode(String str, int flags) {
        return decode(str.getBytes(ASCII), flags);
    }
}
