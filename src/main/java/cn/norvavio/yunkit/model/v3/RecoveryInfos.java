/*
 * Reads recycle-bin entries from "recycles". getRecoveryInfos is public and static, so a response
 * that is a bare array can be turned into the same list without a wrapping object.
 */
package cn.norvavio.yunkit.model.v3;

import cn.norvavio.yunkit.model.YunData;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 回收站文件列表: the entries under "recycles", or a bare array of them.
 */
public class RecoveryInfos extends YunData {

    public final ArrayList<RecoveryInfo> recoveryInfos;

    public RecoveryInfos(JSONObject jsonObject) throws JSONException {
        super(jsonObject);
        JSONArray array = jsonObject.optJSONArray("recycles");
        // A missing key is passed through as an empty JSONArray, which gives an empty list.
        this.recoveryInfos = getRecoveryInfos(array == null ? new JSONArray() : array);
    }

    /**
     * jsonArray must not be null, and every element must be an object or JSONException aborts the
     * call.
     */
    public static ArrayList<RecoveryInfo> getRecoveryInfos(JSONArray jsonArray) throws JSONException {
        ArrayList<RecoveryInfo> list = new ArrayList<>(jsonArray.length());
        for (int i = 0; i < jsonArray.length(); i++) {
            list.add(RecoveryInfo.fromJsonObject(jsonArray.getJSONObject(i)));
        }
        return list;
    }
}
