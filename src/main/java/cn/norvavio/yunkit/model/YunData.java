/*
 * Base for the account model beans: it converts beans to and from org.json objects through Gson.
 * Gson is set to handle only fields marked @Expose, under their @SerializedName keys.
 */
package cn.norvavio.yunkit.model;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class YunData implements Serializable {

    protected static final JSONObject EMPTY_JSON = new JSONObject();

    public YunData() {}

    /**
     * Ignores its argument; subclasses pass their parsing input here and fill their own fields.
     */
    public YunData(JSONObject json) {
    }

    public JSONObject toJsonObject() throws JSONException {
        return YunData.toJson(this);
    }

    public static JSONObject toJson(YunData bean) throws JSONException {
        Gson gson = getGson();
        return new JSONObject(gson.toJson(bean));
    }

    /**
     * 将 json 数据转成 pojo
     */
    public static <T extends YunData> T fromJson(JSONObject json, Class<T> cls) throws JsonSyntaxException {
        Gson gson = getGson();
        return gson.fromJson(json.toString(), cls);
    }

    /**
     * Builds a new Gson on every call, so no Gson instance is shared between conversions.
     */
    private static Gson getGson() {
        return new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();
    }
    
}
