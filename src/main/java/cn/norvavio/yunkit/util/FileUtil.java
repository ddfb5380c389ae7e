/*
 * Reads files whole, either as a hex digest of their bytes or as UTF-8 text. Both readers stream
 * the file through a fixed buffer and close it in a finally block through the shared quiet close,
 * so a failed read never leaves the file open.
 */
package cn.norvavio.yunkit.util;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class FileUtil {

    public static void silentlyClose(Closeable c) {
        Util.silentlyClose(c);
    }

    public static String getFileSHA1(File file) {
        return getFileDigest(file, "SHA-1");
    }

    public static String getFileMD5(File file) {
        return getFileDigest(file, "MD5");
    }

    /**
     * Hex digest of the file's content; null when the file can not be read.
     */
    private static String getFileDigest(File file, String algorithm) {
        InputStream in = null;
        try {
            // The algorithm is looked up before any file is opened, so an unknown name returns
            // null without touching the file.
            MessageDigest md = MessageDigest.getInstance(algorithm);
            in = new FileInputStream(file);
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                md.update(buffer, 0, n);
            }
            return Util.byteArrayToHexString(md.digest());
        } catch (IOException e) {
            return null;
        } catch (NoSuchAlgorithmException e) {
            return null;
        } finally {
            silentlyClose(in);
        }
    }

    /**
     * The whole file as UTF-8 text.
     */
    public static String readFile(String path) throws IOException {
        InputStream in = new FileInputStream(path);
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            // Bytes are gathered first and decoded once at the end, so a multi-byte UTF-8
            // character split across two 4 KiB reads still decodes whole.
            return out.toString("utf-8");
        } finally {
            silentlyClose(in);
        }
    }
}
