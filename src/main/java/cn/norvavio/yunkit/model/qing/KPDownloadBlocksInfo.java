/*
 * Describes a file split into download blocks together with its key and sha1, parsed from a
 * response that may nest the data in a "fileinfo" object. The accessors treat a null block list as
 * empty.
 */
package cn.norvavio.yunkit.model.qing;

import cn.norvavio.yunkit.model.YunData;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class KPDownloadBlocksInfo extends YunData {

    private static final long serialVersionUID = -7009182714488757772L;

    @Expose
    @SerializedName("secure_key")
    public final String secure_key;

    @Expose
    @SerializedName("sha1")
    public final String sha1;

    @Expose
    @SerializedName("blocks")
    public final ArrayList<KPDownloadBlockInfo> blocks;

    public KPDownloadBlocksInfo(String secure_key, String sha1,
            ArrayList<KPDownloadBlockInfo> blocks) {
        super(EMPTY_JSON);
        this.secure_key = secure_key;
        this.sha1 = sha1;
        this.blocks = blocks;
    }

    /**
     * Sums every block's size; blocks of 4 and 6 give 10, and an empty or null list gives 0.
     */
    public long getSize() {
        long size = 0;
        if (blocks != null) {
            for (KPDownloadBlockInfo block : blocks) {
                size += block.size;
            }
        }
        return size;
    }

    public int getBlockCount() {
        if (blocks != null) {
            return blocks.size();
        }
        return 0;
    }

    public KPDownloadBlockInfo getBlock(int index) {
        // Keeps indexes within 0 to count-1: with 3 blocks, index 3 fails 3 > 2 and gives null,
        // and with no blocks every index gives null.
        if (index < 0 || index > getBlockCount() - 1) {
            return null;
        }

        if (blocks != null) {
            return blocks.get(index);
        }

        return null;
    }

    public KPDownloadBlocksInfo(JSONObject responseJson)
            throws JSONException {
        JSONObject json = responseJson.optJSONObject("fileinfo");
        if (json == null) {
            json = responseJson;
        }

        // Blocks are parsed first, in array order, so a missing "blocks" array or a non-object
        // element throws before secure_key is looked at.
        JSONArray array = json.getJSONArray("blocks");
        ArrayList<KPDownloadBlockInfo> blocks = new ArrayList<>(
                array.length());
        for (int index = 0; index < array.length(); index++) {
            blocks.add(KPDownloadBlockInfo.fromJsonObject(
                    array.getJSONObject(index)));
        }

        this.secure_key = json.getString("secure_key");
        // sha1 is optional and becomes "" when absent, while secure_key is required.
        this.sha1 = json.optString("sha1");
        this.blocks = blocks;
    }

    public static KPDownloadBlocksInfo fromJsonObject(JSONObject jsonObject)
            throws JSONException {
        return new KPDownloadBlocksInfo(jsonObject);
    }

}
