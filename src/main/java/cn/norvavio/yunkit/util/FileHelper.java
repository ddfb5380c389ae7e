/*
 * Static helpers that delete a file or copy one file's bytes into another through an 8 KiB buffer.
 */
package cn.norvavio.yunkit.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class FileHelper {

    public static boolean deleteFile(File file) {
        return file != null && file.exists() && file.delete();
    }

    public static void copyFile(File from, File to) throws IOException {
        // Opened before the try: if the source cannot be opened, nothing else is open yet and the
        // exception leaves at once.
        FileInputStream in = new FileInputStream(from);
        FileOutputStream out = null;
        try {
            // An existing target is truncated first; if a write fails, the bytes already copied
            // stay in it.
            out = new FileOutputStream(to);
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
        } finally {
            Util.silentlyClose(in);
            Util.closeQuietly(out);
        }
    }
}
