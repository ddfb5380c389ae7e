/*
 * Checks that Codec.encrypt output, Base64 text that contains line breaks, still decodes once the
 * breaks are stripped. RC4 keyed with the same UTF-8 key then turns the decoded bytes back into
 * the token.
 */
package cn.norvavio.yunkit.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import cn.norvavio.yunkit.util.Base64;
import cn.norvavio.yunkit.util.Codec;
import cn.norvavio.yunkit.util.RC4;

import org.junit.Test;

/** Codec.encrypt, which protects the password and session tokens on the wire. */
public class CodecTest {

    @Test
    public void encryptRoundTripsEvenWithLineBreaksRemoved() throws Exception {
        String key = "b7e04c93d2a15f68e1c9a43b0d76f25e";
        String token = "0123456789abcdef0123456789abcdef0123456789abcdef0123456789ab";
        String data = Codec.encrypt(token, key);
        // Makes sure the output really wraps, so the strip below is actually exercised.
        assertTrue(data.contains("\n"));
        byte[] bytes = Base64.decode(data.replace("\n", ""), Base64.DEFAULT);
        RC4 rc4 = new RC4();
        rc4.makeKey(key.getBytes("utf-8"));
        rc4.genRC4(bytes, 0, bytes.length, bytes, 0);
        assertEquals(token, new String(bytes, "utf-8"));
    }
}
