package cn.norvavio.yunkit.preference;

import java.util.HashMap;
import java.util.Map;

/**
 * Key-value store behind YunPreference; this default keeps the values in memory for the process.
 */
public class Preference {
    private final Map<String, Long> longs = new HashMap<String, Long>();

    public synchronized void putLong(String key, long value) {
        longs.put(key, value);
    }

    public synchronized long getLong(String key, long defValue) {
        Long value = longs.get(key);
        return value == null ? defValue : value;
    }
}
