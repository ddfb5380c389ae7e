/*
 * Holds a file share link read from JSON. fromJsonObject pulls every key with opt getters and
 * passes the values positionally to the field constructor, with the nested creator parsed by
 * LinkCreator.fromJsonObject. All fields are final, so an instance cannot change once built.
 */
package cn.norvavio.yunkit.model.v3.links;

import cn.norvavio.yunkit.model.YunData;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 文件链接信息
 *
 */
public class LinkInfo extends YunData {
    /**
     * sid
     */
    @Expose
    @SerializedName("sid")
    public final String sid;
    /**
     * fileid
     */
    @Expose
    @SerializedName("fileid")
    public final long fileid;
    @Expose
    @SerializedName("userid")
    public final long userid;
    /**
     * 访问密码
     */
    @Expose
    @SerializedName("chkcode")
    public final String chkcode;
    /**
     * 链接访问次数
     */
    @Expose
    @SerializedName("clicked")
    public final long clicked;
    /**
     * link的groupid
     */
    @Expose
    @SerializedName("groupid")
    public final long groupid;
    /**
     * link 状态
     */
    @Expose
    @SerializedName("status")
    public final String status;
    /**
     * 链接的范围
     */
    @Expose
    @SerializedName("ranges")
    public final String ranges;
    /**
     * link的权限
     */
    @Expose
    @SerializedName("permission")
    public final String permission;
    /**
     * 过期时间段
     */
    @Expose
    @SerializedName("expire_period")
    public final long expire_period;
    /**
     * 过期时间
     */
    @Expose
    @SerializedName("expire_time")
    public final long expire_time;
    /**
     * 文件链接创建者信息
     */
    @Expose
    @SerializedName("creator")
    public final LinkCreator creator;

    private static final long serialVersionUID = 3079897736329116711L;

    /**
     * 构造函数
     *
     * @param sid
     * @param fileid
     * @param userid
     * @param chkcode
     * @param clicked
     * @param groupid
     * @param status
     * @param ranges
     * @param permission
     * @param expire_period
     * @param expire_time
     * @param creator
     */
    public LinkInfo(String sid, long fileid, long userid, String chkcode,
                    long clicked, long groupid, String status, String ranges,
                    String permission, long expire_period, long expire_time,
                    LinkCreator creator) {
        // Calls the base class's no-argument constructor, unlike EventsInfo and Statusinfo, which
        // pass EMPTY_JSON or the source json.
        super();
        this.sid = sid;
        this.fileid = fileid;
        this.userid = userid;
        this.chkcode = chkcode;
        this.clicked = clicked;
        this.groupid = groupid;
        this.status = status;
        this.ranges = ranges;
        this.permission = permission;
        this.expire_period = expire_period;
        this.expire_time = expire_time;
        this.creator = creator;
    }

    /**
     * Returns null for null input. creator ends up null when the creator key is missing or is not
     * an object, because LinkCreator.fromJsonObject returns null for null.
     */
    public static LinkInfo fromJsonObject(JSONObject json) throws JSONException {
        if (json == null) {
            return null;
        }
        // Arguments are positional and must follow the constructor's order exactly. Neighbours
        // such as userid and clicked, or status, ranges and permission, share a type, so a swap
        // still compiles. Missing keys give 0 or an empty string.
        return new LinkInfo(json.optString("sid"), json.optLong("fileid"),
                json.optLong("userid"), json.optString("chkcode"),
                json.optLong("clicked"), json.optLong("groupid"),
                json.optString("status"), json.optString("ranges"),
                json.optString("permission"), json.optLong("expire_period"),
                json.optLong("expire_time"),
                LinkCreator.fromJsonObject(json.optJSONObject("creator")));
    }

}
