/*
 * Persists a QiNiu upload state in a file beside the file being uploaded, named after it plus a
 * fixed suffix. load replaces the held state with the file's contents, save overwrites the file
 * with the held state's JSON, and completeUpload removes the file. Progress is changed through the
 * object returned by getQiNiuUploadState or load, then written with save.
 */
package cn.norvavio.yunkit.model.store.QiNiu;

import cn.norvavio.yunkit.util.FileUtil;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.nio.CharBuffer;

public class QiNiuUploadBlockConfig {
    private static final String CONFIG_NAME_SUFFIX = ".qn.ul.config";

    private final File configFile;
    private QiNiuUploadState mState = new QiNiuUploadState();

    public QiNiuUploadBlockConfig(File uploadFile) {
        configFile = getQiNiuBlockConfigFile(uploadFile);


    }

    public QiNiuUploadState getQiNiuUploadState() {
        return mState;
    }

    public QiNiuUploadState load() {
        BufferedReader fileReader = null;
        try {
            fileReader = new BufferedReader(new InputStreamReader(
                    new FileInputStream(configFile), "utf-8"));
            // The buffer is sized from the file length in bytes, which is never less than the
            // number of chars that UTF-8 decoding yields.
            CharBuffer buffer = CharBuffer.allocate((int) configFile.length());
            fileReader.read(buffer);
            buffer.flip();
            mState = QiNiuUploadState.fromJson(buffer.toString());
        } catch (FileNotFoundException e) {
        } catch (Exception e) {
            // A missing file keeps the current state. Any other failure, such as unparsable JSON,
            // deletes the file so later loads find none, and still returns the state held before.
            configFile.delete();
        } finally {
            FileUtil.silentlyClose(fileReader);
        }
        return mState;
    }

    public void save() {
        BufferedWriter fileWriter = null;
        try {
            fileWriter = new BufferedWriter(new OutputStreamWriter(
                    new FileOutputStream(configFile, false), "utf-8"));
            String jsonState = mState.toJson();
            fileWriter.write(jsonState);
            fileWriter.flush();
        } catch (Exception e) {
            e.printStackTrace();
            // A failed write deletes the file rather than leave a partial record behind.
            configFile.delete();
        } finally {
            FileUtil.silentlyClose(fileWriter);
        }
    }

    public void completeUpload() {
        configFile.delete();
    }

    private File getQiNiuBlockConfigFile(File file) {
        File folder = file.getParentFile();
        return new File(folder, file.getName() + CONFIG_NAME_SUFFIX);
    }
}
