package cn.norvavio.yunkit.model.v3;

import cn.norvavio.yunkit.model.YunData;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One part of a user's used space.
 */
public class UserStorageDetailInfo extends YunData {

    public UserStorageDetailInfo(JSONObject jsonObject) throws JSONException {
        super(jsonObject);
    }

    public static UserStorageDetailInfo fromJsonObject(JSONObject jsonObject) throws JSONException {
        return new UserStorageDetailInfo(jsonObject);
    }
}
