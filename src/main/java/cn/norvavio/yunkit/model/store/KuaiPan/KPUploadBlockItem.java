/*
 * Serializes one block-upload record to newline-separated text and back. toString writes a fixed
 * marker line, a version line, then three sections: the block list as JSON, the upload-blocks info
 * as Base64 of its JSON, and the upload state as JSON. parse reads those three sections back by
 * position. A section whose object is null is written as a single space, which parse trims to
 * empty and turns back into null. The marker and version lines are written but parse never checks
 * them.
 */
package cn.norvavio.yunkit.model.store.KuaiPan;

import cn.norvavio.yunkit.model.qing.BlockInfos;
import cn.norvavio.yunkit.model.qing.KPUploadBlocksInfo;
import cn.norvavio.yunkit.util.TextUtil;
import cn.norvavio.yunkit.util.Util;

import org.json.JSONException;
import org.json.JSONObject;

public class KPUploadBlockItem {
    private static final String SEPARATOR = "\n";
    private static final String MAGIC = "qing.wps.cn.kpblock.config";
    private static final String VERSION = "1";
    private static final String EMPTY_NODE = " ";

    /**
     * Splitting with limit -1 keeps trailing empty parts, so a record whose last section is empty
     * still yields five parts. A null line throws here, before the try. Fewer than five parts
     * gives an item with all three fields null, while any failure decoding a section gives null
     * rather than a partial item. For example, the all-null record "marker\n1\n \n \n " splits
     * into five parts, each section trims to empty, and the result has three null fields.
     */
    public static KPUploadBlockItem parse(String line) {
        String[] parts = line.split(SEPARATOR, -1);
        try {
            if (parts.length >= 5) {
                BlockInfos blockInfos = null;
                KPUploadBlocksInfo kpBlockUploadInfo = null;
                KPUploadState kpUploadState = null;
                if (!TextUtil.isEmpty(parts[2].trim())) {
                    blockInfos = BlockInfos.fromJson(parts[2]);
                }
                if (!TextUtil.isEmpty(parts[3].trim())) {
                    kpBlockUploadInfo = KPUploadBlocksInfo.fromJsonObject(
                            new JSONObject(
                                    Util.decodeFromBase64(parts[3])
                            )
                    );
                }
                if (!TextUtil.isEmpty(parts[4].trim())) {
                    kpUploadState = KPUploadState.fromJson(parts[4]);
                }
                return new KPUploadBlockItem(blockInfos, kpBlockUploadInfo, kpUploadState);
            } else {
                return new KPUploadBlockItem(null, null, null);
            }
        } catch (Exception e) {
            return null;
        }

    }

    private BlockInfos blockInfos;
    private KPUploadBlocksInfo kpBlockUploadInfo;
    private KPUploadState kpUploadState;

    public KPUploadBlockItem(BlockInfos blockInfos, KPUploadBlocksInfo kpBlockUploadInfo,
                             KPUploadState kpUploadState) {
        this.blockInfos = blockInfos;
        this.kpBlockUploadInfo = kpBlockUploadInfo;
        this.kpUploadState = kpUploadState;
    }


    @Override
    public String toString() {
        StringBuilder b = new StringBuilder();
        b.append(MAGIC)
                .append(SEPARATOR)
                .append(VERSION);

        String blockInfosStr = EMPTY_NODE;
        String kpBlockUploadInfoStr = EMPTY_NODE;
        String kpUploadStateStr = EMPTY_NODE;

        if (getBlockInfos() != null) {
            blockInfosStr = blockInfos.toJson();
        }
        // If the blocks info cannot be turned into JSON, the section stays a single space, so a
        // later parse reads it back as null.
        if (getKpBlockUploadInfo() != null) {
            try {
                kpBlockUploadInfoStr = Util.encodeToBase64(kpBlockUploadInfo.toJsonObject().toString());

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if (getKpUploadState() != null) {
            kpUploadStateStr = kpUploadState.toJson();
        }
        b.append(SEPARATOR).append(blockInfosStr)
                .append(SEPARATOR).append(kpBlockUploadInfoStr)
                .append(SEPARATOR).append(kpUploadStateStr);
        return b.toString();
    }


    public KPUploadBlocksInfo getKpBlockUploadInfo() {
        return kpBlockUploadInfo;
    }

    public void setKpBlockUploadInfo(KPUploadBlocksInfo kpBlockUploadInfo) {
        this.kpBlockUploadInfo = kpBlockUploadInfo;
    }

    public BlockInfos getBlockInfos() {
        return blockInfos;
    }

    public void setBlockInfos(BlockInfos blockInfos) {
        this.blockInfos = blockInfos;
    }

    public KPUploadState getKpUploadState() {
        return kpUploadState;
    }

    public void setKpUploadState(KPUploadState kpUploadState) {
        this.kpUploadState = kpUploadState;
    }
}
