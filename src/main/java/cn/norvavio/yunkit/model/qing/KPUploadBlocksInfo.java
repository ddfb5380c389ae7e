/*
 * Models the reply to an upload request in one of two shapes: a single stoid, or the secure key,
 * file meta, node URLs and per-block metas needed for the upload. The JSON constructor picks the
 * shape by whether "stoid" is present and sets the other shape's fields to null; toJsonObject
 * picks by whether stoid is null, so a parsed object writes back in the same shape. The block
 * accessors read block_metas, which only the second shape fills.
 */
package cn.norvavio.yunkit.model.qing;

import cn.norvavio.yunkit.model.YunData;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class KPUploadBlocksInfo extends YunData {

    private static final long serialVersionUID = -1463136389010589345L;

    @Expose
    @SerializedName("stoid")
    public final String stoid;

    @Expose
    @SerializedName("file_meta")
    public final String file_meta;

    @Expose
    @SerializedName("secure_key")
    public final String secure_key;

    @Expose
    @SerializedName("node_urls")
    public final ArrayList<String> node_urls;

    @Expose
    @SerializedName("block_metas")
    public final ArrayList<KPUploadBlockInfo> block_metas;

    private KPUploadBlocksInfo(String stoid, String file_meta,
            String secure_key, ArrayList<String> node_urls,
            ArrayList<KPUploadBlockInfo> block_metas) {
        super(EMPTY_JSON);
        this.stoid = stoid;
        this.file_meta = file_meta;
        this.secure_key = secure_key;
        this.node_urls = node_urls;
        this.block_metas = block_metas;
    }

    /**
     * Meant for the block-meta shape; block_metas is null when the response carried a stoid.
     */
    public int getBlockCount() {
        return block_metas.size();
    }

    /**
     * Gives null for any index outside 0 to count-1; with 2 blocks, index -1 and index 2 both give
     * null.
     */
    public KPUploadBlockInfo getBlock(int index) {
        if (index < 0 || index > getBlockCount() - 1) {
            return null;
        }

        return block_metas.get(index);
    }

    /**
     * False both for an out-of-range index and for a block whose flag is 0, so callers can't tell
     * these apart.
     */
    public boolean isBlockExist(int index) {
        KPUploadBlockInfo block = getBlock(index);
        if (block != null) {
            return block.isExist();
        }

        return false;
    }

    @Override
    public JSONObject toJsonObject() throws JSONException {
        JSONObject jsonObject = new JSONObject();

        // A non-null stoid selects the stoid shape and only that key is written; otherwise the
        // four upload keys are written, each block through its own toJsonObject.
        if (stoid != null) {
            jsonObject.put("stoid", stoid);
        } else {
            jsonObject.put("secure_key", secure_key);
            jsonObject.put("file_meta", file_meta);
            jsonObject.put("node_urls", new JSONArray(node_urls));

            JSONArray array = new JSONArray();
            for (KPUploadBlockInfo block : block_metas) {
                array.put(block.toJsonObject());
            }

            jsonObject.put("block_metas", array);
        }

        return jsonObject;
    }

    public KPUploadBlocksInfo(JSONObject responseJson) throws JSONException {
        super(responseJson);

        if (responseJson.has("stoid")) {
            this.stoid = responseJson.getString("stoid");

            this.file_meta = null;
            this.secure_key = null;
            this.node_urls = null;
            this.block_metas = null;
        } else {
            // In this branch node_urls, file_meta, secure_key and block_metas are all required;
            // any missing one throws JSONException.
            JSONArray array = responseJson.getJSONArray("node_urls");
            ArrayList<String> nodeUrls = new ArrayList<>(array.length());
            for (int index = 0; index < array.length(); index++) {
                nodeUrls.add(array.getString(index));
            }

            this.stoid = null;
            this.file_meta = responseJson.getString("file_meta");
            this.secure_key = responseJson.getString("secure_key");
            this.node_urls = nodeUrls;

            this.block_metas = KPUploadBlockInfo.fromJsonArray(
                    responseJson.getJSONArray("block_metas"));
        }

    }

    public static KPUploadBlocksInfo fromJsonObject(JSONObject jsonObject)
            throws JSONException {
        return new KPUploadBlocksInfo(jsonObject);
    }

}
