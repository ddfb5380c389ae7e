/*
 * Same shape and parsing as PDFPrivilege: an expiry time, the current server time and a times
 * count, taken from a response's "data" object.
 */
package cn.norvavio.yunkit.model.account;

import cn.norvavio.yunkit.model.YunData;

import org.json.JSONException;
import org.json.JSONObject;

public class Privilege extends YunData {

        private final long now;
        private final long times;
        private long expire_time;

        public Privilege(JSONObject json) throws JSONException{
            super(json);
            // A "data" object is required here; inside it, absent numbers default to 0.
            JSONObject data = json.optJSONObject("data");
            this.expire_time = data.optLong("expire_time");
            this.now = data.optLong("now");
            this.times= data.optLong("times");
            // Expired or equal times collapse to 0, so getExpireTime() can be tested against 0.
            // With now 500, expire_time 500 becomes 0 and 700 stays 700.
            if (this.expire_time <= this.now) {
                this.expire_time = 0;
            }
        }

        public Privilege(long expire_time){
            this(0, 0, expire_time);
        }

        /**
         * Direct construction skips the clamp, so an expiry earlier than now is kept as given.
         */
        public Privilege(long now, long times, long expire_time){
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

        public static Privilege fromJsonObject(JSONObject json) throws JSONException{
            return new Privilege(json);
        }
    }
