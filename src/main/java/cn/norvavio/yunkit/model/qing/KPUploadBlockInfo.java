/*
 * Represents one upload block's state as a numeric existence flag plus a commit meta or a block
 * meta, parsed from JSON singly or as an array and written back with toJsonObject.
 */
package cn.norvavio.yunkit.model.qing;

import cn.norvavio.yunkit.model.YunData;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class KPUploadBlockInfo extends YunData {

    private static final long serialVersionUID = 1780484487332390438L;

    @Expose
    @SerializedName("block_meta")
    public final String block_meta;

    @Expose
    @SerializedName("commit_meta")
    public final String commit_meta;

    @Expose
    @SerializedName("is_existed")
    public final long is_existed;

    public KPUploadBlockInfo(String block_meta, String commit_meta,
            long is_existed) {
        this.block_meta = block_meta;
        this.commit_meta = commit_meta;
        this.is_existed = is_existed;
    }

    /**
     * Any nonzero is_existed counts as existing, not only 1.
     */
    public boolean isExist() {
        return (0 != is_existed);
    }

    @Override
    public JSONObject toJsonObject() throws JSONException {
        JSONObject jsonObject = new JSONObject();

        jsonObject.put("is_existed", is_existed);

        // Only the meta that matches the flag is written: is_existed 1 gives
        // {"is_existed":1,"commit_meta":...} and 0 gives {"is_existed":0,"block_meta":...}, so the
        // other meta is left out.
        if (isExist()) {
            jsonObject.put("commit_meta", commit_meta);
        } else {
            jsonObject.put("block_meta", block_meta);
        }

        return jsonObject;
    }

    public static KPUploadBlockInfo fromJsonObject(JSONObject jsonObject)
            throws JSONException {
        // Both metas default to "" when absent, but is_existed is required and must be numeric,
        // else JSONException.
        return new KPUploadBlockInfo(jsonObject.optString("block_meta"),
                jsonObject.optString("commit_meta"),
                jsonObject.getLong("is_existed"));
    }

    public static ArrayList<KPUploadBlockInfo> fromJsonArray(
            JSONArray jsonArray) throws JSONException {
        ArrayList<KPUploadBlockInfo> array =
                new ArrayList<>(jsonArray.length());
        // Keeps array order, so result index n matches element n; a non-object element throws and
        // no list is returned.
        for (int index = 0; index < jsonArray.length(); index++) {
            array.add(KPUploadBlockInfo.fromJsonObject(
                    jsonArray.getJSONObject(index)));
        }
        return array;
    }

}
