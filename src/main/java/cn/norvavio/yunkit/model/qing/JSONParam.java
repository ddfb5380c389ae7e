/*
 * Wraps a mutable org.json object behind typed put and get methods, so callers build or read
 * parameters without handling JSONException. Values go in through the put overloads and come out
 * as text through toJson; a nested object is shared by reference between a parent and the
 * JSONParam that getJSONParam returns.
 */
package cn.norvavio.yunkit.model.qing;

import org.json.JSONException;
import org.json.JSONObject;

public class JSONParam {

    private JSONObject mData;

    public JSONParam() {
        mData = new JSONObject();
    }

    public JSONParam(String jsonString) throws JSONException {
        this.mData = new JSONObject(jsonString);
    }

    private JSONParam(JSONObject jsonObject) {
        if (jsonObject == null) {
            throw new IllegalArgumentException("object can not be null");
        }

        this.mData = jsonObject;
    }

    /**
     * Returns null instead of throwing when the text isn't a valid JSON object, so callers must
     * check the result.
     */
    public static JSONParam fromJson(String jsonString) {
        try {
            return new JSONParam(jsonString);
        } catch (JSONException e) {
            return null;
        }
    }

    public String toJson() {
        return mData.toString();
    }

    private JSONObject getData() {
        return mData;
    }

    // ------------ Puts ----------------------------------------------------------------------------------------------------------

    public void put(String name, boolean value) {
        try {
            mData.put(name, value);
        } catch (JSONException e) {
        }
    }

    /**
     * org.json raises JSONException for a NaN or infinite double; it is swallowed here, so such a
     * value is simply not stored.
     */
    public void put(String name, double value) {
        try {
            mData.put(name, value);
        } catch (JSONException e) {
        }
    }

    public void put(String name, int value) {
        try {
            mData.put(name, value);
        } catch (JSONException e) {
        }
    }

    public void put(String name, long value) {
        try {
            mData.put(name, value);
        } catch (JSONException e) {
        }
    }

    public void put(String name, String value) {
        try {
            mData.put(name, value);
        } catch (JSONException e) {
        }
    }

    /**
     * Stores the wrapped object itself, so later changes to value show up here; a null value
     * removes the key, as JSONObject.put does with null.
     */
    public void put(String name, JSONParam value) {
        try {
            mData.put(name, (value != null) ? value.getData() : null);
        } catch (JSONException e) {
        }
    }

    // ------------ Gets ----------------------------------------------------------------------------------------------------------

    public JSONParam getJSONParam(String name) {
        // A missing or non-object entry gives null; otherwise the returned wrapper shares the
        // nested object with this instance.
        JSONObject jsonObject = mData.optJSONObject(name);
        if (jsonObject != null) {
            return new JSONParam(jsonObject);
        } else {
            return null;
        }
    }

    public boolean getBoolean(String name) {
        return mData.optBoolean(name);
    }

    /**
     * Returns NaN when the key is missing or not numeric, where the other getters fall back to
     * false, 0 or "".
     */
    public double getDouble(String name) {
        return mData.optDouble(name);
    }

    public int getInt(String name) {
        return mData.optInt(name);
    }

    public long getLong(String name) {
        return mData.optLong(name);
    }

    public String getString(String name) {
        return mData.optString(name);
    }
}
