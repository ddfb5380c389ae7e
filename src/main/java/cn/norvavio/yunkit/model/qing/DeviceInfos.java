package cn.norvavio.yunkit.model.qing;

import cn.norvavio.yunkit.model.YunData;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The user's devices under "devices", an object keyed by device id; a missing "devices" gives an
 * empty list.
 */
public class DeviceInfos extends YunData {

    public final ArrayList<DeviceInfo> deviceInfos;

    public DeviceInfos(JSONObject json) throws JSONException {
        super(json);
        JSONObject devices = json.optJSONObject("devices");
        this.deviceInfos = devices == null ? new ArrayList<DeviceInfo>() : DeviceInfo.fromJsonObject(devices);
    }
}
