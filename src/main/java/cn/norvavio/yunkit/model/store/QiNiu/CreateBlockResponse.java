package cn.norvavio.yunkit.model.store.QiNiu;

import org.json.JSONObject;

/**
 * The QiNiu store's answer to a block upload: the block's context, its CRC-32 and the host for
 * the next call.
 */
public class CreateBlockResponse {
    public String ctx;
    public long crc32;
    public String host;

    /**
     * Missing keys become "" for strings and 0 for crc32.
     */
    public static CreateBlockResponse fromJsonObject(JSONObject obj) {
        CreateBlockResponse response = new CreateBlockResponse();
        response.ctx = obj.optString("ctx");
        response.crc32 = obj.optLong("crc32");
        response.host = obj.optString("host");
        return response;
    }
}
