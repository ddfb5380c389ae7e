/*
 * Holds a list of roaming records together with a sort_time value, built either directly or from a
 * JSON response through the RoamingInfos helper.
 */
package cn.norvavio.yunkit.model.qing;

import cn.norvavio.yunkit.model.YunData;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class RoamingListInfo extends YunData {
    private static final long serialVersionUID = 2319918994219098307L;

    @Expose()
    @SerializedName("sort_time")
    public final long sort_time;

    @Expose()
    @SerializedName("roaminginfos")
    public final ArrayList<RoamingInfo> roamingInfos;

    /**
     * Private, so outside callers can only build instances from JSON.
     */
    private RoamingListInfo(long sort_time, ArrayList<RoamingInfo> roamingInfos) {
        super(EMPTY_JSON);
        this.sort_time = sort_time;
        this.roamingInfos = roamingInfos;
    }

    public RoamingListInfo(JSONObject jsonObject) throws JSONException {
        super(jsonObject);
        // The list is taken from a RoamingInfos built on the same object. sort_time is a required
        // key, and a missing one raises JSONException.
        RoamingInfos roamingInfos = new RoamingInfos(jsonObject);
        this.sort_time = jsonObject.getLong("sort_time");
        this.roamingInfos = roamingInfos.roamingInfos;
    }

    public static RoamingListInfo fromJsonObject(JSONObject jsonObject) throws JSONException {
        return new RoamingListInfo(jsonObject);
    }
}
