package cn.norvavio.yunkit.model.qing;

import cn.norvavio.yunkit.model.YunData;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The put authorization for an upload to the Tencent store.
 */
public class TencentUploadAuthInfo extends YunData {

    public TencentUploadAuthInfo(JSONObject json) throws JSONException {
        super(json);
    }

    public static TencentUploadAuthInfo fromJsonObject(JSONObject json) throws JSONException {
        return new TencentUploadAuthInfo(json);
    }
}
