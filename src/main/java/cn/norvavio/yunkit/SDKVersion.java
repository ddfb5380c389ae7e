/*
 * Holds the SDK version string and number in mutable statics, read through get and getNumber and
 * overwritable at runtime by the setters, with no check on the new values.
 */
package cn.norvavio.yunkit;

public class SDKVersion {
    private static String VERSION = "2.2.17";

    private static long VERSION_NUMBER = 33;

    public static String get() {
        return VERSION;
    }

    public static long getNumber() {
        return VERSION_NUMBER;
    }

    public static void setVersion(String v) {
        VERSION = v;
    }

    public static void setNumber(long n) {
        VERSION_NUMBER = n;
    }
}
