package cn.norvavio.yunkit.model.qing;

import cn.norvavio.yunkit.model.YunData;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A cloud-drive user, as cards and the user calls give it.
 */
public class QingUserInfo extends YunData {

    public QingUserInfo(JSONObject json) throws JSONException {
        super(json);
    }

    public static QingUserInfo fromJsonObject(JSONObject json) throws JSONException {
        return new QingUserInfo(json);
    }
}
