/*
 * Holds a device record whose id is not inside the device's JSON but is given alongside it. The
 * static fromJsonObject(JSONObject) walks an object keyed by device id and builds one DeviceInfo
 * per entry with the field constructor. The two-argument form parses a single entry. Each entry
 * must carry ip, name, client_ver, last_time and dev_type, or JSONException is thrown.
 */
package cn.norvavio.yunkit.model.qing;

import cn.norvavio.yunkit.model.YunData;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 设备信息
 */
public class DeviceInfo extends YunData {
    private static final long serialVersionUID = 5882637525019913615L;

    @Expose
    @SerializedName("deviceId")
    public final String deviceId;

    @Expose
    @SerializedName("ip")
    public final String ip;

    @Expose
    @SerializedName("name")
    public final String name;

    @Expose
    @SerializedName("client_ver")
    public final String client_ver;

    @Expose
    @SerializedName("last_time")
    public final long last_time;

    @Expose
    @SerializedName("dev_type")
    public final String dev_type;

    public DeviceInfo(String deviceId, String ip, String name, String client_ver, long last_time, String dev_type) {
        super(YunData.EMPTY_JSON);

        this.deviceId = deviceId;
        this.ip = ip;
        this.name = name;
        this.client_ver = client_ver;
        this.last_time = last_time;
        this.dev_type = dev_type;
    }

    /**
     * json is not handed to a superclass constructor, so YunData's no-argument constructor runs
     * implicitly.
     */
    public DeviceInfo(JSONObject json, String deviceId) throws JSONException {
        this.deviceId = deviceId;
        this.ip = json.getString("ip");
        this.name = json.getString("name");
        this.client_ver = json.getString("client_ver");
        this.last_time = json.getLong("last_time");
        this.dev_type = json.getString("dev_type");
    }

    public static DeviceInfo fromJsonObject(JSONObject jsonObj, String deviceId) throws JSONException {
        return new DeviceInfo(jsonObj, deviceId);
    }

    /**
     * Input like {"d1": {...}, "d2": {...}} gives two entries with deviceId "d1" and "d2". The
     * list order follows the key iterator, and an empty object gives an empty list.
     */
    public static ArrayList<DeviceInfo> fromJsonObject(JSONObject jsonObject) throws JSONException {
        ArrayList<DeviceInfo> ret = new ArrayList<DeviceInfo>();
        for (Iterator<String> iter = jsonObject.keys(); iter.hasNext(); ) {
            String deviceId = iter.next();
            JSONObject json = jsonObject.getJSONObject(deviceId);
            ret.add(new DeviceInfo(deviceId, json.getString("ip"), json.getString("name"), json.getString("client_ver"), json.getLong("last_time"),
                    json.getString("dev_type")));
        }
        return ret;
    }
}
