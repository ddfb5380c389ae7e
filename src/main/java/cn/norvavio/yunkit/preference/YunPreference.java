/*
 * Holds a swappable static Preference and stores the last API access time in milliseconds under
 * one key; reading it passes the current time as the default value.
 */
package cn.norvavio.yunkit.preference;

public class YunPreference {

    private static Preference instance = new Preference();

    public static Preference getInstance() {
        return instance;
    }

    public static void resetInstance(Preference preference) {
        YunPreference.instance = preference;
    }

    public static void setLastApiAccessTime() {
        YunPreference.instance.putLong("last_api_access_time",
                System.currentTimeMillis());
    }

    public static long getLastApiAccessTime() {
        return YunPreference.instance.getLong("last_api_access_time",
                System.currentTimeMillis());
    }

}
