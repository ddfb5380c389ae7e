package cn.norvavio.yunkit;

import java.util.Locale;

/**
 * 获取应用级配置的统一入口
 */
public abstract class YunContext {

    /**
     * Server addresses have no default, so every subclass must supply them; the remaining getters
     * have fallbacks.
     */
    public abstract String getAccountServer();

    public abstract String getOpenApiServer();

    public abstract String getQingServer();

    public abstract String getPDFPriServer();

    public abstract String getOnlineSecurityServer();

    /**
     * 获取App版本，如：2.0.0
     *
     * @return appVersion
     */
    public String getAppVersion() {
        // An empty string is the fallback for an unknown value here and in the other getters that
        // return "".
        return "";
    }

    /**
     * 获取设备Id
     *
     * @return deviceId
     */
    public String getDeviceId() {
        return "";
    }

    /**
     * 获取渠道号
     *
     * @return appChannel
     */
    public String getAppChannel() {
        return "";
    }

    /**
     * 获取设备类型
     *
     * @return deviceType
     */
    public String getDeviceType() {
        // This default and getPlatform's assume Android, so other platforms override both.
        return "android";
    }

    /**
     * 获取设备名称
     *
     * @return deviceName
     */
    public String getDeviceName() {
        return "";
    }

    /**
     * 获取平台
     *
     * @return platform
     */
    public String getPlatform() {
        return "Android-?";
    }

    /**
     * 获取平台语言
     *
     * @return info
     */
    public String getPlatformLanguage() {
        // Read from the JVM default locale on each call, e.g. "zh" or "en", so a later locale
        // change is picked up.
        return Locale.getDefault().getLanguage();
    }

    /**
     * @return user-agent, 默认空
     */
    public String getUserAgent(){
        return "";
    }

    /**
     * @return 要显示的应用名称，默认WPS Office
     */
    public String getAppName() {
        return "WPS Office";
    }
}
