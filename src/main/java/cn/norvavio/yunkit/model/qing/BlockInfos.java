/*
 * Splits a file or stream into 4 MiB blocks. For each block it records the SHA-1, the MD5 and the
 * byte count, and it keeps one SHA-1 over all bytes read; the digests are stored as strings made
 * by Codec.byteArrayToHexString. parseFile opens a file and passes it to parseStream, which
 * chooses a reader that stops either at end of stream or at a byte limit. Both readers feed every
 * chunk into three digests at once, add a block each time one fills, and add one more for any
 * partial tail. toJson and fromJson write and read the same "sha1" and "blocks" keys, so a result
 * can be saved and restored. A read or digest failure makes the parse methods return null.
 */
package cn.norvavio.yunkit.model.qing;

import cn.norvavio.yunkit.model.YunData;
import cn.norvavio.yunkit.util.Codec;
import cn.norvavio.yunkit.util.FileUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 分块文件信息提取
 */
public class BlockInfos extends YunData {
    private static final long serialVersionUID = 294890102469536971L;
    /**
     * Size of one read. A block is filled by several reads: 512 full reads of 8192 bytes make one
     * block, and short reads can take more.
     */
    private static final int BUF_SIZE = 8192;
    /**
     * Block length is 4 MiB (4194304 bytes). Every block except the last has exactly this size, so
     * 10 MiB of data gives blocks of 4, 4 and 2 MiB.
     */
    private static final int BLOCK_SIZE = 1024 * 1024 * 4;

    /**
     * Holds one JSON object per block, in stream order, each with "sha1", "md5" and "size" keys.
     * fromJson replaces the whole array.
     */
    private JSONArray blocks = new JSONArray();
    /**
     * Digest of all bytes read. It is set once at the end of parsing, or taken from JSON.
     */
    private String sha1;

    /**
     * Instances come only from fromJson or from the parse methods.
     */
    private BlockInfos() {
        // hide the constructor
    }

    public String getSha1() {
        return sha1;
    }

    public JSONArray getBlocks() {
        return blocks;
    }

    /**
     * Writes the same two keys that fromJson reads, so the output round-trips. A JSONException
     * from put is swallowed, which leaves whatever keys were already set.
     */
    public String toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("sha1", this.sha1);
            json.put("blocks", this.blocks);
        } catch (JSONException ignore) {
        }
        return json.toString();
    }

    /**
     * Throws JSONException when either key is missing or has the wrong type. The blocks array is
     * used as parsed; its per-block keys are not checked.
     */
    public static BlockInfos fromJson(String json) throws JSONException {
        BlockInfos info = new BlockInfos();
        JSONObject jsonObject = new JSONObject(json);
        info.blocks = jsonObject.getJSONArray("blocks");
        info.sha1 = jsonObject.getString("sha1");
        return info;
    }

    /**
     * size can be an int because a block never exceeds BLOCK_SIZE.
     */
    private void addBlock(byte[] sha1, byte[] md5, int size) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("sha1", Codec.byteArrayToHexString(sha1));
            jsonObject.put("md5", Codec.byteArrayToHexString(md5));
            jsonObject.put("size", size);
            this.blocks.put(jsonObject);
        } catch (JSONException ignore) {
        }
    }

    private void setSha1(byte[] sha1) {
        this.sha1 = Codec.byteArrayToHexString(sha1);
    }

    /**
     * Returns null when the file cannot be opened, and the stream is closed in every case.
     * file.length() is passed as the limit, so bytes added after that call are not hashed.
     */
    public static BlockInfos parseFile(File file) {
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(file);
            return BlockInfos.parseStream(fis, file.length());
        } catch (FileNotFoundException e) {
            return null;
        } finally {
            FileUtil.silentlyClose(fis);
        }
    }

    /**
     * length<0时，读取以EOS为结尾的整个流
     * length>=0时，读取指定长度的流;若流长度小于指定长度，则读取整个流
     */
    public static BlockInfos parseStream(InputStream is, long length) {
        // A limit of zero is valid: it yields no blocks and the SHA-1 of empty input.
        if (length < 0L) {
            return _parseTotalStream(is);
        } else {
            return _parsePartialStream(is, length);
        }
    }

    private static BlockInfos _parseTotalStream(InputStream is) {
        try {
            BlockInfos info = new BlockInfos();
            // The file digest runs across all blocks. The two block digests are reset by digest()
            // each time a block closes, so each block is hashed on its own.
            MessageDigest fileMessageDigest = MessageDigest.getInstance("SHA-1");
            MessageDigest blockMessageDigest = MessageDigest.getInstance("SHA-1");
            MessageDigest blockMd5Digest = MessageDigest.getInstance("MD5");

            byte[] buf = new byte[BUF_SIZE];
            int totalLen;
            while (true) {
                int len;
                totalLen = 0;
                // Each read stops at the block boundary, so totalLen can land exactly on
                // BLOCK_SIZE. When it does, the inner loop ends with len not -1 and the outer loop
                // starts a new block.
                while ((-1 != (len = is.read(buf, 0, Math.min(buf.length, BLOCK_SIZE - totalLen))))) {
                    fileMessageDigest.update(buf, 0, len);
                    blockMessageDigest.update(buf, 0, len);
                    blockMd5Digest.update(buf, 0, len);
                    totalLen += len;
                    if (BLOCK_SIZE == totalLen) {
                        byte[] sha1 = blockMessageDigest.digest();
                        byte[] md5 = blockMd5Digest.digest();
                        info.addBlock(sha1, md5, totalLen);
                        break;
                    }
                }
                // End of stream. If the data ended exactly on a block boundary, the new block has
                // totalLen 0 and is not added.
                if (-1 == len) {
                    break;
                }
            }
            // Adds the short trailing block. An empty stream adds none, so blocks stays empty.
            if (0 != totalLen) {
                info.addBlock(blockMessageDigest.digest(), blockMd5Digest.digest(), totalLen);
            }
            byte[] sha1 = fileMessageDigest.digest();
            info.setSha1(sha1);
            return info;
        } catch (NoSuchAlgorithmException | IOException e) {
            // fall through and return null
        }
        // Reached when a digest algorithm is unavailable or a read throws; any partial result is
        // dropped.
        return null;
    }

    private static BlockInfos _parsePartialStream(InputStream is, long length) {
        try {
            BlockInfos info = new BlockInfos();
            MessageDigest fileMessageDigest = MessageDigest.getInstance("SHA-1");
            MessageDigest blockMessageDigest = MessageDigest.getInstance("SHA-1");
            MessageDigest blockMd5Digest = MessageDigest.getInstance("MD5");

            byte[] buf = new byte[BUF_SIZE];
            int totalLen;
            while (true) {
                int len;
                totalLen = 0;
                // Never asks for more than the remaining length, so bytes past it stay unread, nor
                // past the block's end. The int cast cannot overflow because the value is at most
                // buf.length.
                while (length > 0 && (-1 != (len = is.read(buf, 0, (int) Math.min(Math.min(length, buf.length), BLOCK_SIZE - totalLen))))) {
                    // length counts down the bytes still allowed. Once it reaches 0, the inner
                    // loop stops without another read, even right after a full block.
                    length -= len;
                    fileMessageDigest.update(buf, 0, len);
                    blockMessageDigest.update(buf, 0, len);
                    blockMd5Digest.update(buf, 0, len);
                    totalLen += len;
                    if (BLOCK_SIZE == totalLen) {
                        byte[] sha1 = blockMessageDigest.digest();
                        byte[] md5 = blockMd5Digest.digest();
                        info.addBlock(sha1, md5, totalLen);
                        break;
                    }
                }
                // a full block continues with the next one; anything else means end of data
                if (BLOCK_SIZE != totalLen) {
                    break;
                }
            }
            // Uses the same tail rule as the whole-stream reader. A stream shorter than length
            // yields a smaller last block and a digest of only the bytes that exist.
            if (0 != totalLen) {
                info.addBlock(blockMessageDigest.digest(), blockMd5Digest.digest(), totalLen);
            }
            byte[] sha1 = fileMessageDigest.digest();
            info.setSha1(sha1);
            return info;
        } catch (NoSuchAlgorithmException | IOException e) {
            // fall through and return null
        }
        return null;
    }
}
