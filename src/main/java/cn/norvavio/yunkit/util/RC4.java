/*
 * Encrypting and decrypting are the same call given the same key and stream position, since each
 * output byte is the input byte XORed with the next key-stream byte.
 */
package cn.norvavio.yunkit.util;

import java.security.InvalidKeyException;

/**
 * RC4 stream cipher: makeKey sets up the state, each genRC4 call continues the same key stream.
 */
public class RC4 {
    /**
     * A permutation of 0..255 once makeKey has run; every swap keeps it one.
     */
    private final int[] s = new int[256];
    private int x;
    private int y;

    public void makeKey(byte[] key) throws InvalidKeyException {
        if (key == null || key.length == 0) {
            throw new InvalidKeyException("empty rc4 key");
        }
        for (int i = 0; i < 256; i++) {
            s[i] = i;
        }
        for (int i = 0, j = 0; i < 256; i++) {
            // Key bytes are masked to 0..255 so negative Java bytes add correctly, and a short key
            // is repeated across all 256 rounds.
            j = (j + s[i] + (key[i % key.length] & 0xFF)) & 0xFF;
            int t = s[i];
            s[i] = s[j];
            s[j] = t;
        }
        x = 0;
        y = 0;
    }

    public void genRC4(byte[] in, int inOffset, int length, byte[] out, int outOffset) {
        for (int k = 0; k < length; k++) {
            x = (x + 1) & 0xFF;
            y = (y + s[x]) & 0xFF;
            int t = s[x];
            s[x] = s[y];
            s[y] = t;
            // Each input byte is read before its output slot is written, so in and out may be the
            // same array at the same offset.
            out[outOffset + k] = (byte) (in[inOffset + k] ^ s[(s[x] + s[y]) & 0xFF]);
        }
    }
}
