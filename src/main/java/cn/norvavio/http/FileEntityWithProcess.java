package cn.norvavio.http;

import cn.norvavio.yunkit.ProgressListener;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;

import org.apache.http.entity.FileEntity;

/**
 * File entity that reports upload progress to an optional listener while streaming the file.
 */
public class FileEntityWithProcess extends FileEntity {

    private ProgressListener listener;

    /**
     * Creates a new FileEntity with a specified content type.
     *
     * @param file        the file to be used in this entity
     * @param contentType the content type of this entity
     * @param listener    the progress monitor
     */
    public FileEntityWithProcess(File file, String contentType, ProgressListener listener) {
        super(file, contentType);
        this.listener = listener;
    }

    @Override
    public void writeTo(OutputStream outstream) throws IOException {

        if (outstream == null) {
            throw new IllegalArgumentException("Output stream may not be null");
        }
        FileInputStream instream = new FileInputStream(this.file);
        long currcount = 0;
        // On a freshly opened FileInputStream this is the whole file length, used as the progress
        // total.
        long size = instream.available();
        // An empty file gets no progress callbacks at all.
        if (listener != null && size > 0) {
            listener.onProgress(currcount, size);
        }
        try {
            byte[] tmp = new byte[4096];
            int n;
            while ((n = instream.read(tmp)) != -1) {
                outstream.write(tmp, 0, n);
                currcount += n;
                // Reports stop short of the total, so completion is reported once, by the call
                // after flush().
                if (listener != null && currcount < size) {
                    listener.onProgress(currcount, size);
                }
            }
            outstream.flush();
            if (listener != null && size > 0) {
                listener.onProgress(size, size);
            }
        } finally {
            // Closes the file even when writing to the output stream fails.
            instream.close();
        }

    }
}
