/*
 * Builds stat events for cloud file transfers, list loads and API access checks, and posts each
 * one to the shared StatBus as a WPSCloudKSOStatEvent. Most methods fill a new HashMap of string
 * values: file events add md5 and size from the File, error events add errorCode, and both may add
 * duration, host, detail and a networkType read from Network. The many customEvent overloads fill
 * defaults and forward to a few full versions, where -1 means no duration and null leaves a key
 * out. No state is kept between calls; each public call posts one new event or returns without
 * posting when a required value is missing.
 */
package cn.norvavio.yunkit.stat;

import cn.norvavio.ndt.Network;
import cn.norvavio.yunkit.exception.YunException;
import cn.norvavio.yunkit.preference.YunPreference;
import cn.norvavio.yunkit.util.Codec;
import cn.norvavio.yunkit.util.TextUtil;

import java.io.File;
import java.util.HashMap;

/**
 * 云文档事件上报
 */
public class YunEventAgent {

    /**
     * Labels for the fileSize value, one per range that checkFileSize tests; the last one also
     * covers everything checkFileSize does not place in a smaller range.
     */
    private static final String FILE_SIZE_0_32KB = "0KB_32KB";
    private static final String FILE_SIZE_32_64KB = "32KB_64KB";
    private static final String FILE_SIZE_64_256KB = "64KB_256KB";
    private static final String FILE_SIZE_256KB_1M = "256KB_1MB";
    private static final String FILE_SIZE_1M_5M = "1MB_5MB";
    private static final String FILE_SIZE_5M = "5MB";

    /**
     * Event names that callers pass as the name argument of event and the customEvent methods; the
     * value is posted unchanged as the event name.
     */
    public static final String EVENT_PUBLIC_UPLOAD_QCOS_REQUEST = "public_wpscloud_upload_qcos_request";
    public static final String EVENT_PUBLIC_UPLOAD_QCOS_START = "public_wpscloud_upload_qcos_start";
    public static final String EVENT_PUBLIC_UPLOAD_QCOS_SUCCESS = "public_wpscloud_upload_qcos_success";
    public static final String EVENT_PUBLIC_PROXY_UPLOAD_QN_REQUEST = "public_wpscloud_proxy_upload_qn_request";
    public static final String EVENT_PUBLIC_PROXY_UPLOAD_QN_SUCCESS = "public_wpscloud_proxy_upload_qn_success";
    public static final String EVENT_PUBLIC_UPLOAD_URL_REQUEST = "public_wpscloud_upload_url_request";
    public static final String EVENT_PUBLIC_UPLOAD_URL_SUCCESS = "public_wpscloud_upload_url_success";
    public static final String EVENT_PUBLIC_FILE_S3_SUCCESS = "public_wpscloud_file_s3_success";
    public static final String EVENT_PUBLIC_PROXY_UPLOAD_KS3_REQUEST = "public_wpscloud_proxy_upload_ks3_request";
    public static final String EVENT_PUBLIC_PROXY_UPLOAD_KS3_SUCCESS = "public_wpscloud_proxy_upload_ks3_success";
    public static final String EVENT_PUBLIC_UPLOAD_QCOS_FAIL = "public_wpscloud_upload_qcos_fail";
    public static final String C_EVENT_PUBLIC_FILE_UPLOAD_REQUEST = "public_wpscloud_file_upload_request";
    public static final String C_EVENT_PUBLIC_FILE_QN_SUCCESS = "public_wpscloud_file_qn_success";
    public static final String C_EVENT_PUBLIC_FILE_CDN_REQUEST = "public_wpscloud_file_cdn_request";
    public static final String C_EVENT_PUBLIC_FILE_CDN_SUCCESS = "public_wpscloud_file_cdn_success";
    public static final String C_EVENT_PUBLIC_FILE_S3_FAIL = "public_wpscloud_file_s3_fail";
    public static final String C_EVENT_PUBLIC_HTTP_PROXY_FAIL = "public_wpscloud_http_proxy_fail";
    public static final String C_EVENT_PUBLIC_IP_POLLING_FAIL = "public_wpscloud_ip_polling_fail";
    public static final String C_EVENT_PUBLIC_DOWNLOAD_CDN_FAIL = "public_wpscloud_download_cdn_fail";
    public static final String C_EVENT_PUBLIC_DOWNLOAD_METADATA_FAIL = "public_wpscloud_download_metadata_fail";
    /**
     * Posted by eventServerApiAccessTimeDelta with a value of 1 or 0.
     */
    public static final String C_PUBLIC_WPSCLOUD_API_ACCESS_DELTA_DAYS = "public_wpscloud_api_invalid_accessid_delta_days";

    public static final String C_EVENT_PUBLIC_FILE_KS3_SUCCESS = "public_wpscloud_file_ks3_success";
    public static final String C_EVENT_PUBLIC_FILE_KS3_FAIL = "public_wpscloud_file_ks3_fail";
    public static final String C_EVENT_PUBLIC_FILE_QN_FAIL = "public_wpscloud_file_qn_fail";
    public static final String C_EVENT_PUBLIC_FILE_CDN_FAIL = "public_wpscloud_file_cdn_fail";
    public static final String C_EVENT_PUBLIC_FILE_UPLOAD_FAIL = "public_wpscloud_file_upload_fail";

    public static final String C_EVENT_PUBLIC_PROXY_FILE_QN_SUCCESS = "public_wpscloud_proxy_file_qn_success";
    public static final String C_EVENT_PUBLIC_PROXY_FILE_CDN_REQUEST = "public_wpscloud_proxy_file_cdn_request";
    public static final String C_EVENT_PUBLIC_PROXY_FILE_CDN_SUCCESS = "public_wpscloud_proxy_file_cdn_success";
    public static final String C_EVENT_PUBLIC_PROXY_FILE_KS3_SUCCESS = "public_wpscloud_proxy_file_ks3_success";
    public static final String C_EVENT_PUBLIC_PROXY_FILE_QN_FAIL = "public_wpscloud_proxy_file_qn_fail";
    public static final String C_EVENT_PUBLIC_PROXY_FILE_CDN_FAIL = "public_wpscloud_proxy_file_cdn_fail";
    public static final String C_EVENT_PUBLIC_PROXY_FILE_KS3_FAIL = "public_wpscloud_proxy_file_ks3_fail";
    public static final String C_EVENT_PUBLIC_FILE_PROXY_UPLOAD_REQUEST = "public_wpscloud_file_proxy_upload_request";
    public static final String C_EVENT_PUBLIC_FILE_PROXY_UPLOAD_FAIL = "public_wpscloud_file_proxy_upload_fail";

    public static final String EVENT_PUBLIC_DOWNLOAD_CDN_REQUEST = "public_wpscloud_download_cdn_request";
    public static final String EVENT_PUBLIC_DOWNLOAD_CDN_SUCCESS = "public_wpscloud_download_cdn_success";
    public static final String EVENT_PUBLIC_PROXY_DOWNLOAD_CDN_REQUEST = "public_wpscloud_proxy_download_cdn_request";
    public static final String EVENT_PUBLIC_PROXY_DOWNLOAD_CDN_SUCCESS = "public_wpscloud_proxy_download_cdn_success";
    public static final String EVENT_PUBLIC_DOWNLOAD_METADATA_REQUEST = "public_wpscloud_download_metadata_request";
    public static final String EVENT_PUBLIC_DOWNLOAD_METADATA_SUCCESS = "public_wpscloud_download_metadata_success";
    public static final String EVENT_PUBLIC_PROXY_DOWNLOAD_METADATA_REQUEST = "public_wpscloud_proxy_download_metadata_request";
    public static final String EVENT_PUBLIC_PROXY_DOWNLOAD_METADATA_SUCCESS = "public_wpscloud_proxy_download_metadata_success";
    public static final String EVENT_PUBLIC_DOWNLOAD_QCOS_REQUEST = "public_wpscloud_download_qcos_request";
    public static final String EVENT_PUBLIC_DOWNLOAD_QCOS_START = "public_wpscloud_download_qcos_start";
    public static final String EVENT_PUBLIC_DOWNLOAD_QCOS_SUCCESS = "public_wpscloud_download_qcos_success";
    public static final String EVENT_PUBLIC_DOWNLOAD_QCOS_FAIL = "public_wpscloud_download_qcos_fail";
    public static final String EVENT_PUBLIC_DOWNLOAD_LOCAL_VERIFY_REQUEST = "public_wpscloud_download_local_verify_request";
    public static final String EVENT_PUBLIC_DOWNLOAD_LOCAL_VERIFY_SUCCESS = "public_wpscloud_download_local_verify_success";

    public static final String EVENT_PUBLIC_UPLOAD_S3_REQUEST = "public_wpscloud_upload_s3_request";
    public static final String EVENT_PUBLIC_UPLOAD_S3_SUCCESS = "public_wpscloud_upload_s3_success";

    public static final String EVENT_PUBLIC_IP_POLLING_REQUEST = "public_wpscloud_ip_polling_request";
    public static final String EVENT_PUBLIC_IP_POLLING_SUCCESS = "public_wpscloud_ip_polling_success";

    public static final String EVENT_PUBLIC_PROXY_UPLOAD_KP_REQUEST = "public_wpscloud_proxy_upload_kp_request";
    public static final String EVENT_PUBLIC_PROXY_UPLOAD_KP_SUCCESS = "public_wpscloud_proxy_upload_kp_success";
    public static final String EVENT_PUBLIC_PROXY_UPLOAD_CDN_REQUEST = "public_wpscloud_proxy_upload_cdn_request";
    public static final String EVENT_PUBLIC_PROXY_UPLOAD_CDN_SUCCESS = "public_wpscloud_proxy_upload_cdn_success";
    public static final String EVENT_PUBLIC_PROXY_IP_POLLING_REQUEST = "public_wpscloud_proxy_ip_polling_request";
    public static final String EVENT_PUBLIC_PROXY_IP_POLLING_SUCCESS = "public_wpscloud_proxy_ip_polling_success";
    public static final String EVENT_PUBLIC_PROXY_UPLOAD_URL_REQUEST = "public_wpscloud_proxy_upload_url_request";
    public static final String EVENT_PUBLIC_PROXY_UPLOAD_URL_SUCCESS = "public_wpscloud_proxy_upload_url_success";

    public static final String EVENT_PUBLIC_UPLOAD_KP_REQUEST = "public_wpscloud_upload_kp_request";
    public static final String EVENT_PUBLIC_UPLOAD_KP_SUCCESS = "public_wpscloud_upload_kp_success";
    public static final String EVENT_PUBLIC_UPLOAD_CDN_REQUEST = "public_wpscloud_upload_cdn_request";
    public static final String EVENT_PUBLIC_UPLOAD_CDN_SUCCESS = "public_wpscloud_upload_cdn_success";
    public static final String EVENT_PUBLIC_UPLOAD_QN_REQUEST = "public_wpscloud_upload_qn_request";
    public static final String EVENT_PUBLIC_UPLOAD_QN_SUCCESS = "public_wpscloud_upload_qn_success";

    public static final String EVENT_PUBLIC_UPLOAD_KS3_REQUEST = "public_wpscloud_upload_ks3_request";
    public static final String EVENT_PUBLIC_UPLOAD_KS3_TXDNS_SUCCESS = "public_wpscloud_upload_ks3_txdns_success";
    public static final String EVENT_PUBLIC_UPLOAD_KS3_TXDNS_REQUEST = "public_wpscloud_upload_ks3_txdns_request";
    public static final String EVENT_PUBLIC_UPLOAD_KS3_SUCCESS = "public_wpscloud_upload_ks3_success";
    public static final String C_EVENT_PUBLIC_FILE_KS3_TXDNS_FAIL = "public_wpscloud_file_ks3_txdns_fail";
    public static final String C_EVENT_PUBLIC_PROXY_FILE_KS3_TXDNS_FAIL = "public_wpscloud_proxy_file_ks3_txdns_fail";
    public static final String C_EVENT_PUBLIC_TXDNS_REQUEST_IP_FAIL = "public_wpscloud_txdns_request_ip_fail";

    public static final String EVENT_PUBLIC_QCOS_EXCEPTION = "public_wpscloud_qcos_exception";
    public static final String EVENT_PUBLIC_FILE_UPLOAD_REQUEST_TIME = "public_wpscloud_file_upload_request_time";
    public static final String EVENT_PUBLIC_PROXY_FILE_UPLOAD_REQUEST_TIME = "public_wpscloud_proxy_file_upload_request_time";

    /**
     * Failure labels used as error codes; getErrorCode starts from FAIL_NON_NETWORK and replaces
     * it with the timeout or offline label that matches the exception.
     */
    public static final String FAIL_NON_NETWORK = "non_network";
    public static final String FAIL_CONNECT_TIMEOUT = "connect_timeout";
    public static final String FAIL_OFFLINE = "offline";
    public static final String FAIL_SOCKET_TIMEOUT = "socket_timeout";
    public static final String FAIL_CONNECT_EXCEPTION = "connect_exception";
    public static final String FAIL_SOCKET_EXCEPTION = "socket_exception";
    public static final String FAIL_DOWNLOAD_CANCEL = "download_cancel";

    public static final String EVENT_PUBLIC_HTTP_PROXY_REQUEST = "public_wpscloud_http_proxy_request";
    public static final String EVENT_PUBLIC_HTTP_PROXY_SUCCESS = "public_wpscloud_http_proxy_success";

    /**
     * List and roaming load names are posted by the customWPSCloudList and customEventLoadRoaming
     * helpers below, through customEventMap.
     */
    public static final String C_PUBLIC_WPSCLOUD_LIST_LOAD_FAIL = "public_wpscloud_list_load_fail";
    public static final String C_PUBLIC_WPSCLOUD_JSON_PARSE_FAIL = "public_wpscloud_json_parse_fail";
    public static final String C_PUBLIC_ROAMING_LIST_LOAD_FAIL = "public_roaming_list_load_fail";
    public static final String C_PUBLIC_ROAMING_LIST_LOAD_SUCCESS = "public_roaming_list_load_success";

    public static final String C_PUBLIC_WPSCLOUD_LIST_LOAD_SUCCESS = "public_wpscloud_list_load_success";
    public static final String C_EVENT_PUBLIC_PROXY_FILE_KP_SUCCESS = "public_wpscloud_proxy_file_kp_success";
    public static final String C_EVENT_PUBLIC_PROXY_FILE_KP_FAIL = "public_wpscloud_proxy_file_kp_fail";
    public static final String C_EVENT_PUBLIC_FILE_KP_SUCCESS = "public_wpscloud_file_kp_success";
    public static final String C_EVENT_PUBLIC_FILE_KP_FAIL = "public_wpscloud_file_kp_fail";

    public static final String C_EVENT_PUBLIC_PROXY_DOWNLOAD_CDN_FAIL = "public_wpscloud_proxy_download_cdn_fail";
    public static final String C_EVENT_PUBLIC_PROXY_DOWNLOAD_METADATA_FAIL = "public_wpscloud_proxy_download_metadata_fail";
    public static final String C_EVENT_PUBLIC_PROXY_DOWNLOAD_FILE_CDN_SUCCESS = "public_wpscloud_proxy_download_file_cdn_success";
    public static final String C_EVENT_PUBLIC_DOWNLOAD_FILE_CDN_SUCCESS = "public_wpscloud_download_file_cdn_success";
    public static final String C_EVENT_PUBLIC_PROXY_IP_POLLING_FAIL = "public_wpscloud_proxy_ip_polling_fail";

    /**
     * Posts an event that carries only the name, with no value and no map, so no networkType is
     * added.
     */
    public static void event(String name) {
        StatBus.getInstance().post(new WPSCloudKSOStatEvent(name));
    }

    /**
     * Posts the caller's map as it is, without adding networkType or any other key; the event
     * keeps a reference to the same map, so later changes by the caller are visible to whoever
     * holds the event.
     */
    public static void customEventMap(String name, HashMap<String, String> valuesMap) {
        StatBus.getInstance().post(new WPSCloudKSOStatEvent(name, valuesMap));
    }

    /**
     * Reports a file event with a roaming flag. Nothing is posted when file is null or
     * Codec.getMd5 gives an empty result for its absolute path. Otherwise the map gets md5,
     * fileLength, fileSize, is_roaming and networkType, plus duration when it is zero or more.
     * Example: a 40,000-byte file, roaming true and duration 120 give fileLength "40000", fileSize
     * "32KB_64KB", duration "120" and is_roaming "1".
     */
    public static void customEvent(String name, File file, boolean roaming,
                                   long duration) {
        if (file == null) {
            return;
        }
        String md5 = Codec.getMd5(file.getAbsolutePath());
        HashMap<String, String> valuesMap = new HashMap<>();
        if (TextUtil.isEmpty(md5)) {
            return;
        } else {
            valuesMap.put("md5", md5);
            // fileLength keeps the exact byte count as text, while fileSize holds only the range
            // label.
            valuesMap.put("fileLength", Long.toString(file.length()));
            valuesMap.put("fileSize", checkFileSize(file.length()));
            // A negative duration, such as the -1 the overloads pass, leaves the key out; zero is
            // still reported.
            if (duration >= 0) {
                valuesMap.put("duration", Long.toString(duration));
            }
            // networkType is whatever Network reports when connected and the literal NONE
            // otherwise, so the key is present in every event this method posts.
            if (Network.getInstance().isNetworkConnected()) {
                valuesMap.put("networkType",
                        Network.getInstance().getNetworkType());
            } else {
                valuesMap.put("networkType", "NONE");
            }
            valuesMap.put("is_roaming", roaming?"1":"0");
            StatBus.getInstance().post(new WPSCloudKSOStatEvent(name, valuesMap));
        }
    }

    /**
     * Overloads without a File forward with null for host and detail and -1 for duration, ending
     * in the five-argument version below.
     */
    public static void customEvent(String name, String errorCode) {
        customEvent(name, errorCode, null);
    }

    public static void customEvent(String name, String errorCode, long duration) {
        customEvent(name, errorCode, null, duration);
    }

    public static void customEvent(String name, String errorCode, String host) {
        customEvent(name, errorCode, host, null, -1);
    }

    public static void customEvent(String name, String errorCode, String host, long duration) {
        customEvent(name, errorCode, host, null, duration);
    }

    public static void customEvent(String name, String errorCode, String host, String detail) {
        customEvent(name, errorCode, host, detail, -1);
    }

    /**
     * Reports a failure without a file. It posts nothing when errorCode is empty; otherwise the
     * map holds errorCode and networkType, plus duration when not negative and host and detail
     * when not empty. Example: errorCode "socket_timeout", host "h", detail null and duration -1
     * give errorCode, host and networkType only.
     */
    public static void customEvent(String name, String errorCode, String host, String detail, long duration) {
        HashMap<String, String> valuesMap = new HashMap<>();
        if (TextUtil.isEmpty(errorCode)) {
            return;
        } else {
            valuesMap.put("errorCode", errorCode);
            if (duration >= 0) {
                valuesMap.put("duration", Long.toString(duration));
            }
            if (!TextUtil.isEmpty(host)) {
                valuesMap.put("host", host);
            }
            if (!TextUtil.isEmpty(detail)) {
                valuesMap.put("detail", detail);
            }
            if (Network.getInstance().isNetworkConnected()) {
                valuesMap.put("networkType",
                        Network.getInstance().getNetworkType());
            } else {
                valuesMap.put("networkType", "NONE");
            }
            StatBus.getInstance().post(new WPSCloudKSOStatEvent(name, valuesMap));
        }
    }

    /**
     * Unlike the other error methods this one posts even with an empty detail, so the map holds at
     * least networkType.
     */
    public static void txDNSCustomEvent(String name, String detail) {
        HashMap<String, String> valuesMap = new HashMap<>();
        if (!TextUtil.isEmpty(detail)) {
            valuesMap.put("detail", detail);
        }
        if (Network.getInstance().isNetworkConnected()) {
            valuesMap.put("networkType",
                    Network.getInstance().getNetworkType());
        } else {
            valuesMap.put("networkType", "NONE");
        }
        StatBus.getInstance().post(new WPSCloudKSOStatEvent(name, valuesMap));
    }

    /**
     * File overloads forward with null for errorCode, host and detail and -1 for duration, ending
     * in the six-argument version below; none of them sets is_roaming.
     */
    public static void customEvent(String name, File file) {
        customEvent(name, file, -1);
    }

    public static void customEvent(String name, File file, long duration) {
        customEvent(name, file, null, duration);
    }

    public static void customEvent(String name, File file, String errorCode) {
        customEvent(name, file, errorCode, null, -1);
    }

    public static void customEvent(String name, File file, String errorCode, long duration) {
        customEvent(name, file, errorCode, null, duration);
    }

    public static void customEvent(String name, File file, String errorCode,
                                   String host, long duration) {
        customEvent(name, file, errorCode, host, null, duration);
    }

    public static void customEvent(String name, File file, String errorCode,
                                   String host, String detail) {
        customEvent(name, file, errorCode, host, detail, -1);
    }

    /**
     * Full file event. A null file or an empty md5 means nothing is posted; errorCode is optional
     * here, unlike the variant without a file. The map gets md5, fileLength, fileSize and
     * networkType, plus each of errorCode, duration, host and detail that is present.
     */
    public static void customEvent(String name, File file, String errorCode,
                                   String host, String detail, long duration) {
        if (file == null) {
            return;
        }
        String md5 = Codec.getMd5(file.getAbsolutePath());
        HashMap<String, String> valuesMap = new HashMap<>();
        if (TextUtil.isEmpty(md5)) {
            return;
        } else {
            valuesMap.put("md5", md5);
            valuesMap.put("fileLength", Long.toString(file.length()));
            // checkFileSize maps the byte count to a label; a 2,000,000-byte file falls in 1MB_5MB
            // because 1,048,576 < 2,000,000 <= 5,242,880.
            valuesMap.put("fileSize", checkFileSize(file.length()));
            if (!TextUtil.isEmpty(errorCode)) {
                valuesMap.put("errorCode", errorCode);
            }
            if (duration >= 0) {
                valuesMap.put("duration", Long.toString(duration));
            }
            if (!TextUtil.isEmpty(host)) {
                valuesMap.put("host", host);
            }
            if (!TextUtil.isEmpty(detail)) {
                valuesMap.put("detail", detail);
            }
            if (Network.getInstance().isNetworkConnected()) {
                valuesMap.put("networkType",
                        Network.getInstance().getNetworkType());
            } else {
                valuesMap.put("networkType", "NONE");
            }
            StatBus.getInstance().post(new WPSCloudKSOStatEvent(name, valuesMap));
        }
    }

    /**
     * Reports a successful list load under the given name with its time as a decimal string; it
     * goes through customEventMap, so no networkType is added.
     */
    public static void customWPSCloudListSuccess(String name, long times) {
        HashMap<String, String> valuesMap = new HashMap<>();
        valuesMap.put("name", name);
        valuesMap.put("time", String.valueOf(times));
        customEventMap(C_PUBLIC_WPSCLOUD_LIST_LOAD_SUCCESS, valuesMap);
    }

    /**
     * Reports a failed list load, with value set from getErrorCode; yunException must not be null,
     * since getErrorCode calls its methods directly.
     */
    public static void customWPSCloudListFail(String name, YunException yunException) {
        HashMap<String, String> valuesMap = new HashMap<>();
        valuesMap.put("name", name);
        valuesMap.put("value", getErrorCode(yunException));
        customEventMap(C_PUBLIC_WPSCLOUD_LIST_LOAD_FAIL, valuesMap);
    }

    /**
     * Roaming counterparts of the list helpers: success carries only time, and failure below
     * carries only the value from getErrorCode.
     */
    public static void customEventLoadRoamingSuccess(long time) {
        HashMap<String, String> valuesMap = new HashMap<>();
        valuesMap.put("time", String.valueOf(time));
        customEventMap(C_PUBLIC_ROAMING_LIST_LOAD_SUCCESS, valuesMap);
    }

    public static void customEventLoadRoamingFail(YunException yunException) {
        HashMap<String, String> valuesMap = new HashMap<>();
        valuesMap.put("value", getErrorCode(yunException));
        customEventMap(C_PUBLIC_ROAMING_LIST_LOAD_FAIL, valuesMap);
    }

    /**
     * Reports whether the last stored API access is 30 or more whole days away from now, as value
     * "1" or "0". The millisecond gap is divided by 86,400,000 with integer division, which drops
     * partial days, and Math.abs counts a stored time in the future the same way. Example: a gap
     * of 2,600,000,000 ms gives 30 days and "1"; 2,500,000,000 ms gives 28 and "0".
     */
    public static void eventServerApiAccessTimeDelta() {
        // getLastApiAccessTime passes the current time as its default, so when the store returns
        // that default the gap is about zero.
        long deltaDays = Math.abs((System.currentTimeMillis() - YunPreference.getLastApiAccessTime()) / (24 * 60 * 60 * 1000));
        HashMap<String, String> valuesMap = new HashMap<>();
        if (deltaDays >= 30) {
            valuesMap.put("value", String.valueOf(1));
        } else {
            valuesMap.put("value", String.valueOf(0));
        }
        StatBus.getInstance().post(new WPSCloudKSOStatEvent(C_PUBLIC_WPSCLOUD_API_ACCESS_DELTA_DAYS, valuesMap));
    }

    /**
     * Chooses one label by checking in order: connect timeout, socket timeout, connect exception
     * (reported as offline), then the exception's result string, then a non-zero code, then
     * whether the network is down. The first match wins, so a timeout hides any result or code.
     * Example: no flags set, result null and code 404 give "404"; code 0 while connected keeps
     * non_network.
     */
    private static String getErrorCode(YunException yunException) {
        String errorCode = YunEventAgent.FAIL_NON_NETWORK;
        if (yunException.isConnectTimeoutException()) {
            errorCode = YunEventAgent.FAIL_CONNECT_TIMEOUT;
        } else if (yunException.isSocketTimeoutException()) {
            errorCode = YunEventAgent.FAIL_SOCKET_TIMEOUT;
        } else if (yunException.isConnectException()) {
            errorCode = YunEventAgent.FAIL_OFFLINE;
        } else if (yunException.getResult() != null) {
            errorCode = yunException.getResult();
        } else if (yunException.getCode() != 0) {
            // Concatenation with an empty string turns the int code into its decimal text.
            errorCode = "" + yunException.getCode();
        } else if (!Network.getInstance().isNetworkConnected()) {
            errorCode = YunEventAgent.FAIL_OFFLINE;
        }
        return errorCode;
    }

    /**
     * Buckets a byte length into a range label; each range includes its upper bound, so 32,768
     * bytes is 0KB_32KB and 32,769 is 32KB_64KB. Lengths above 5,242,880 bytes, and any negative
     * length, fall through to 5MB.
     */
    private static String checkFileSize(long length) {
        if (0 <= length && length <= 32 * 1024) {
            return FILE_SIZE_0_32KB;
        } else if (32 * 1024 < length && length <= 64 * 1024) {
            return FILE_SIZE_32_64KB;
        } else if (64 * 1024 < length && length <= 256 * 1024) {
            return FILE_SIZE_64_256KB;
        } else if (256 * 1024 < length && length <= 1024 * 1024) {
            return FILE_SIZE_256KB_1M;
        } else if (1024 * 1024 < length && length <= 5 * 1024 * 1024) {
            return FILE_SIZE_1M_5M;
        } else {
            return FILE_SIZE_5M;
        }
    }

}
