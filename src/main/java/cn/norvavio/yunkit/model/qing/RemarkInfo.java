package cn.norvavio.yunkit.model.qing;

import cn.norvavio.yunkit.model.YunData;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A remark on a card or a file.
 */
public class RemarkInfo extends YunData {

    public RemarkInfo(JSONObject json) throws JSONException {
        super(json);
    }

    public static RemarkInfo fromJsonObject(JSONObject json) throws JSONException {
        return new RemarkInfo(json);
    }
}
