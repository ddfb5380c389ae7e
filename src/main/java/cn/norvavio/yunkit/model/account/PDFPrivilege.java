/*
 * Holds a privilege's expiry time, the server's current time and a times count, read from the
 * "data" object of a response or set directly.
 */
package cn.norvavio.yunkit.model.account;

import cn.norvavio.yunkit.model.YunData;

import org.json.JSONException;
import org.json.JSONObject;

public class PDFPrivilege extends YunData {

    private final long now;
    private final long times;
    private long expire_time;

    public PDFPrivilege(JSONObject json) throws JSONException{
        super(json);
        // The response must contain a "data" object; inside it, missing values read as 0.
        JSONObject data = json.optJSONObject("data");
        this.expire_time = data.optLong("expire_time");
        this.now = data.optLong("now");
        this.times= data.optLong("times");
        // An expiry at or before now is stored as 0. For example, expire_time 1200 with now 1500
        // becomes 0, while 1800 is kept.
        if (this.expire_time <= this.now) {
            this.expire_time = 0;
        }
    }

    public PDFPrivilege(long expire_time){
        this(0, 0, expire_time);
    }

    public PDFPrivilege(long now, long times, long expire_time){
        super(EMPTY_JSON);
        this.now = now;
        this.times = times;
        this.expire_time = expire_time;
    }

    public long getNow(){
        return now;
    }

    public long getTimes(){
        return times;
    }

    public long getExpireTime(){
        return this.expire_time;
    }

    public static PDFPrivilege fromJsonObject(JSONObject json) throws JSONException{
        return new PDFPrivilege(json);
    }
}
