/*
 * Turns a response's "users" array into QingUserInfo objects, one per element and in array order,
 * after handing the whole object to YunData.
 */
package cn.norvavio.yunkit.model.qing;

import cn.norvavio.yunkit.model.YunData;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The list of QingUserInfo under "users"; a missing "users" gives an empty list.
 */
public class QingUsers extends YunData {

    public final ArrayList<QingUserInfo> qingUserInfos;

    public QingUsers(JSONObject json) throws JSONException {
        super(json);
        JSONArray array = json.optJSONArray("users");
        this.qingUserInfos = new ArrayList<QingUserInfo>(array == null ? 0 : array.length());
        // Because the null test comes first in the loop condition, a missing array gives an empty
        // list. An element that is not an object makes getJSONObject throw JSONException, and the
        // whole build fails.
        for (int i = 0; array != null && i < array.length(); i++) {
            this.qingUserInfos.add(QingUserInfo.fromJsonObject(array.getJSONObject(i)));
        }
    }
}
