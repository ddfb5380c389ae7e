/*
 * Provides hex MD5 and SHA-1 digests, URL encoding and RC4-then-Base64 text encryption, turning
 * every string into UTF-8 bytes through utf8 first. The digests go through digest, which
 * hex-encodes the raw hash through Util and gives "" when the algorithm is unavailable. encrypt
 * runs RC4 over the text bytes in place and wraps the result with Base64.DEFAULT.
 */
package cn.norvavio.yunkit.util;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Codec {

    public static String byteArrayToHexString(byte[] array) {
        return Util.byteArrayToHexString(array);
    }

    public static String getMd5(byte[] data) {
        return digest("MD5", data);
    }

    public static String getMd5(String text) {
        return getMd5(utf8(text));
    }

    public static String getSHA1(String text) {
        return digest("SHA-1", utf8(text));
    }

    public static String urlEncode(String text) {
        try {
            return URLEncoder.encode(text, "utf-8");
        } catch (UnsupportedEncodingException e) {
            // The raw text is returned in place of an encoded one, so callers need not handle the
            // checked exception.
            return text;
        }
    }

    /**
     * RC4 under the given key, then Base64 (wrapped lines). The same call on the RC4 output with the
     * same key gives the text back; null when text or key is empty.
     */
    public static String encrypt(String text, String key) {
        if (TextUtil.isEmpty(text) || TextUtil.isEmpty(key)) {
            return null;
        }
        try {
            byte[] data = utf8(text);
            RC4 rc4 = new RC4();
            rc4.makeKey(utf8(key));
            // data is passed as both source and destination, so the RC4 output overwrites the
            // plaintext bytes before Base64 encodes them.
            rc4.genRC4(data, 0, data.length, data, 0);
            return Base64.encodeToString(data, Base64.DEFAULT);
        } catch (java.security.InvalidKeyException e) {
            return null;
        }
    }

    private static byte[] utf8(String text) {
        try {
            return text.getBytes("utf-8");
        } catch (UnsupportedEncodingException e) {
            // Every Java platform must support UTF-8. Wrapping the checked exception keeps
            // callers' signatures free of it.
            throw new IllegalStateException(e);
        }
    }

    private static String digest(String algorithm, byte[] data) {
        try {
            return byteArrayToHexString(MessageDigest.getInstance(algorithm).digest(data));
        } catch (NoSuchAlgorithmException e) {
            // An empty string, not null, signals the failure, so callers comparing digests see a
            // mismatch instead of a NullPointerException.
            return "";
        }
    }
}
