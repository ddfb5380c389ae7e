/*
 * Reports telemetry about cloud networking work through YunEventAgent, with entry points for when
 * a request starts, succeeds or fails. Operations include upload addresses, metadata and CDN
 * transfers, local checks, HTTP proxy, IP polling and several upload back ends. Request methods
 * send fixed counter events, most choosing a proxy variant when Request.hasProxy() is true.
 * Success methods add a file event with elapsed milliseconds from duration. Failure methods share
 * one ladder that reports a single reason per call: the server result string, "offline", a socket
 * or connect category suffixed with the code, the bare code, or the exception's simple name with a
 * truncated stack trace. Callers should take System.currentTimeMillis() when work starts and pass
 * it to the matching success or failure method.
 */
package cn.norvavio.yunkit.stat;

import cn.norvavio.http.Request;
import cn.norvavio.ndt.Network;
import cn.norvavio.yunkit.exception.YunException;
import cn.norvavio.yunkit.exception.YunResultException;
import cn.norvavio.yunkit.model.qing.KPUploadBlocksInfo;
import cn.norvavio.yunkit.model.qing.KS3UploadAuthInfo;
import cn.norvavio.yunkit.model.store.QiNiu.QiNiuUploadInfo;
import cn.norvavio.yunkit.util.TextUtil;
import cn.norvavio.yunkit.util.Util;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 云端联网功能统计
 */
public class YunEventRecord {
    /**
     * Upper bound, in characters, on the stack-trace text attached to failure events.
     * getExceptionDetail cuts anything longer, so a 1200-character trace is sent as its first 300
     * characters.
     */
    private static final int EXCEPTION_DETAIL_LENGTH = 300;

    /**
     * -------- 统一存储服务 ----------------
     */

    /**
     * 获取上传地址
     *
     * @param file
     */
    public static void univUploadRequest(File file) {
        // Each request sends two events, a plain counter and a custom event that carries the file.
        // Each name picks its proxy variant from its own Request.hasProxy() call.
        final String requestType = Request.hasProxy() ?
                "public_wpscloud_proxy_upload_url_request" :
                "public_wpscloud_upload_url_request";
        final String fileRequestType = Request.hasProxy() ?
                "public_wpscloud_file_proxy_upload_request" :
                "public_wpscloud_file_upload_request";

        // The counter event goes out before the file event, and neither call returns anything for
        // the method to check.
        YunEventAgent.event(requestType);
        YunEventAgent.customEvent(fileRequestType, file);
    }

    /**
     * 获取上传地址成功
     *
     * @param file
     * @param startTime
     */
    public static void univUploadSuccess(File file, long startTime) {
        // Success names mirror the request names and use the same proxy switch, so request and
        // success counts can be compared for each route.
        final String requestType = Request.hasProxy() ?
                "public_wpscloud_proxy_upload_url_success" :
                "public_wpscloud_upload_url_success";
        final String fileRequestType = Request.hasProxy() ?
                "public_wpscloud_proxy_file_upload_request_time" :
                "public_wpscloud_file_upload_request_time";

        YunEventAgent.event(requestType);
        // Elapsed time is measured here, when the success is reported, so startTime must be a
        // System.currentTimeMillis() value taken when the request began. For example, a start 850
        // ms ago sends 850.
        YunEventAgent.customEvent(fileRequestType, file, duration(startTime));
    }


    /**
     * 获取上传地址失败
     *
     * @param file
     * @param e
     */
    public static void univUploadException(File file, YunException e) {
        // The failure ladder below sends exactly one event, checking in this order: result
        // exceptions, offline, the socket and connect categories, a non-zero code, and finally the
        // exception name.
        final String type = Request.hasProxy() ?
                "public_wpscloud_file_proxy_upload_fail" :
                "public_wpscloud_file_upload_fail";
        // A YunResultException is handled before any network check, so its result string becomes
        // the reason even while offline.
        if (e instanceof YunResultException) {
            String bizErrorCode = e.getResult();
            // With no result text, the simple class name becomes the reason and the truncated
            // stack trace is attached. The null goes in the slot that other methods fill with a
            // host.
            if (TextUtil.isEmpty(bizErrorCode)) {
                YunEventAgent.customEvent(type, file, getExceptionName(e), null, getExceptionDetail(e));
            } else {
                // A non-empty business code is sent alone, exactly as the result string holds it,
                // with no trace.
                YunEventAgent.customEvent(type, file, bizErrorCode);
            }
        } else {
            // Connectivity is read when the failure is reported, not when it happened. A request
            // that failed while online but is reported after the device dropped off is therefore
            // counted as "offline".
            if (Network.getInstance().isNetworkConnected()) {
                // The first matching test wins. An exception that answers true to several of these
                // checks is reported under the earliest one.
                if (e.isSocketTimeoutException()) {
                    // The code suffix separates timeouts by code: code 0 sends "socket_timeout_0"
                    // and code 504 sends "socket_timeout_504".
                    YunEventAgent.customEvent(type, file, "socket_timeout" + getFormatCode(e));
                } else if (e.isConnectTimeoutException()) {
                    YunEventAgent.customEvent(type, file, "connect_timeout" + getFormatCode(e));
                } else if (e.isSocketException()) {
                    YunEventAgent.customEvent(type, file, "socket_exception" + getFormatCode(e));
                } else if (e.isConnectException()) {
                    YunEventAgent.customEvent(type, file, "connect_exception" + getFormatCode(e));
                } else if (e.getCode() != 0) {
                    // A non-zero code is sent as a bare decimal string, so 500 becomes "500". The
                    // stack trace is attached because the code alone names no cause.
                    YunEventAgent.customEvent(type, file, e.getCode() + "", null, getExceptionDetail(e));
                } else {
                    // This is the last resort, reached only when no category matched and the code
                    // is 0. It sends the exception's simple name plus the trace.
                    YunEventAgent.customEvent(type, file, getExceptionName(e), null, getExceptionDetail(e));
                }
            } else {
                // Offline failures carry no code and no trace; the reason is just the literal
                // "offline".
                YunEventAgent.customEvent(type, file, "offline");
            }
        }
    }

    /**
     * 下载元数据请求
     */
    public static void univDownloadRequest() {
        // Only a counter is sent here. Metadata download events carry no file and no timing in any
        // of the three methods.
        YunEventAgent.event(Request.hasProxy() ?
                "public_wpscloud_proxy_download_metadata_request" :
                "public_wpscloud_download_metadata_request");
    }

    /**
     * 下载元数据成功
     */
    public static void univDownloadSuccess() {
        YunEventAgent.event(Request.hasProxy() ?
                "public_wpscloud_proxy_download_metadata_success" :
                "public_wpscloud_download_metadata_success");
    }

    /**
     * 下载元数据失败
     *
     * @param e
     */
    public static void univDownloadException(YunException e) {
        // Uses the same ladder as univUploadException, but through the customEvent overloads that
        // take no file argument.
        final String type = Request.hasProxy() ?
                "public_wpscloud_proxy_download_metadata_fail" :
                "public_wpscloud_download_metadata_fail";
        if (e instanceof YunResultException) {
            // An empty result string falls through to the name-plus-trace report. A non-empty one
            // is sent as the whole reason.
            String bizErrorCode = e.getResult();
            if (TextUtil.isEmpty(bizErrorCode)) {
                YunEventAgent.customEvent(type, getExceptionName(e), null, getExceptionDetail(e));
            } else {
                YunEventAgent.customEvent(type, bizErrorCode);
            }
        } else {
            // Network categories here send only the reason string, with no host and no trace.
            if (Network.getInstance().isNetworkConnected()) {
                if (e.isSocketTimeoutException()) {
                    YunEventAgent.customEvent(type, "socket_timeout" + getFormatCode(e));
                } else if (e.isConnectTimeoutException()) {
                    YunEventAgent.customEvent(type, "connect_timeout" + getFormatCode(e));
                } else if (e.isSocketException()) {
                    YunEventAgent.customEvent(type, "socket_exception" + getFormatCode(e));
                } else if (e.isConnectException()) {
                    YunEventAgent.customEvent(type, "connect_exception" + getFormatCode(e));
                } else if (e.getCode() != 0) {
                    // The code becomes text by appending it to "", so a code of 404 is sent as
                    // "404", with the trace attached.
                    YunEventAgent.customEvent(type, e.getCode() + "", null, getExceptionDetail(e));
                } else {
                    final String exceptionName = getExceptionName(e);
                    YunEventAgent.customEvent(type, exceptionName, null, getExceptionDetail(e));
                }
            } else {
                YunEventAgent.customEvent(type, "offline");
            }
        }
    }

    /**
     * -------- 普通文件上传下载、本地验证 ----------------
     */

    /**
     * CDN上传请求
     *
     * @param file
     */
    public static void uploadRequest(File file) {
        // Sends a counter and a file event, like univUploadRequest, but under the cdn names. Each
        // name has its own proxy switch.
        YunEventAgent.event(Request.hasProxy() ?
                "public_wpscloud_proxy_upload_cdn_request" :
                "public_wpscloud_upload_cdn_request");
        YunEventAgent.customEvent(Request.hasProxy() ?
                "public_wpscloud_proxy_file_cdn_request" :
                "public_wpscloud_file_cdn_request", file);

    }

    /**
     * CDN上传成功
     *
     * @param file
     * @param estimate
     * @param startTime
     */
    public static void uploadSuccess(File file, boolean estimate, long startTime) {
        YunEventAgent.event(Request.hasProxy() ?
                "public_wpscloud_proxy_upload_cdn_success" :
                "public_wpscloud_upload_cdn_success");

        // The estimate flag is passed through unchanged, together with the file and the elapsed
        // time. No other success event in this class carries such a flag.
        YunEventAgent.customEvent(Request.hasProxy() ?
                        "public_wpscloud_proxy_file_cdn_success" :
                        "public_wpscloud_file_cdn_success",
                file, estimate, duration(startTime));
    }

    /**
     * CDN上传失败
     *
     * @param file
     * @param e
     * @param startTime
     */
    public static void uploadException(File file, YunException e, long startTime) {
        // Every failure event below also carries the elapsed time from startTime, including the
        // business-code and offline cases.
        final String type = Request.hasProxy() ?
                "public_wpscloud_proxy_file_cdn_fail" :
                "public_wpscloud_file_cdn_fail";
        if (e instanceof YunResultException) {
            String bizErrorCode = e.getResult();
            if (TextUtil.isEmpty(bizErrorCode)) {
                // The null fills the host slot, because no host is known for CDN uploads in this
                // method.
                YunEventAgent.customEvent(type, file, getExceptionName(e), null, getExceptionDetail(e), duration(startTime));
            } else {
                YunEventAgent.customEvent(type, file, bizErrorCode, duration(startTime));
            }
        } else {
            if (Network.getInstance().isNetworkConnected()) {
                if (e.isSocketTimeoutException()) {
                    YunEventAgent.customEvent(type, file, "socket_timeout" + getFormatCode(e), duration(startTime));
                } else if (e.isConnectTimeoutException()) {
                    YunEventAgent.customEvent(type, file, "connect_timeout" + getFormatCode(e), duration(startTime));
                } else if (e.isSocketException()) {
                    YunEventAgent.customEvent(type, file, "socket_exception" + getFormatCode(e), duration(startTime));
                } else if (e.isConnectException()) {
                    YunEventAgent.customEvent(type, file, "connect_exception" + getFormatCode(e), duration(startTime));
                } else if (e.getCode() != 0) {
                    // A non-zero code is sent as its decimal string, together with the trace and
                    // the duration.
                    YunEventAgent.customEvent(type, file, e.getCode() + "", null, getExceptionDetail(e), duration(startTime));
                } else {
                    YunEventAgent.customEvent(type, file, getExceptionName(e), null, getExceptionDetail(e), duration(startTime));
                }
            } else {
                // Offline reports still include the duration, so it shows how long the attempt ran
                // before it was given up.
                YunEventAgent.customEvent(type, file, "offline", duration(startTime));
            }
        }

    }

    /**
     * CDN下载请求
     */
    public static void downloadRequest() {
        // Only the request count goes out here. The file and the duration arrive with
        // downloadSuccess or downloadException.
        YunEventAgent.event(Request.hasProxy() ?
                "public_wpscloud_proxy_download_cdn_request" :
                "public_wpscloud_download_cdn_request");
    }

    /**
     * CDN下载成功
     *
     * @param file
     * @param startTime
     */
    public static void downloadSuccess(File file, long startTime) {
        YunEventAgent.event(Request.hasProxy() ?
                "public_wpscloud_proxy_download_cdn_success" :
                "public_wpscloud_download_cdn_success");

        // The file event uses a download-specific name and carries the file and the milliseconds
        // since startTime.
        YunEventAgent.customEvent(Request.hasProxy() ?
                        "public_wpscloud_proxy_download_file_cdn_success" :
                        "public_wpscloud_download_file_cdn_success",
                file, duration(startTime));
    }

    /**
     * CDN下载失败
     *
     * @param e
     */
    public static void downloadException(YunException e, String host, long startTime) {
        // Unlike the upload ladder, this one has an extra cancellation step, and it attaches a
        // host to some reasons.
        final String type = Request.hasProxy() ?
                "public_wpscloud_proxy_download_cdn_fail" :
                "public_wpscloud_download_cdn_fail";

        // The parameter is replaced by just its host part through Util.getHostFromUrl, so the full
        // URL the caller passes is never sent.
        host = Util.getHostFromUrl(host);
        if (e instanceof YunResultException) {
            String bizErrorCode = e.getResult();
            if (TextUtil.isEmpty(bizErrorCode)) {
                // The host is attached only to the name-plus-trace case of a result exception. A
                // non-empty business code below is sent without it.
                YunEventAgent.customEvent(type, getExceptionName(e), host, getExceptionDetail(e), duration(startTime));
            } else {
                YunEventAgent.customEvent(type, bizErrorCode, duration(startTime));
            }
        } else {
            if (Network.getInstance().isNetworkConnected()) {
                if (e.isSocketTimeoutException()) {
                    // All four network categories carry the host and the duration but no trace.
                    YunEventAgent.customEvent(type, "socket_timeout" + getFormatCode(e), host, duration(startTime));
                } else if (e.isConnectTimeoutException()) {
                    YunEventAgent.customEvent(type, "connect_timeout" + getFormatCode(e), host, duration(startTime));
                } else if (e.isSocketException()) {
                    YunEventAgent.customEvent(type, "socket_exception" + getFormatCode(e), host, duration(startTime));
                } else if (e.isConnectException()) {
                    YunEventAgent.customEvent(type, "connect_exception" + getFormatCode(e), host, duration(startTime));
                } else if (e.isCancelException()) {
                    // A cancelled download sends "download_cancel" with the duration only, with no
                    // host and no trace.
                    YunEventAgent.customEvent(type, "download_cancel", duration(startTime));
                } else if (e.getCode() != 0) {
                    // The code-based report carries the host, the trace and the duration.
                    YunEventAgent.customEvent(type, e.getCode() + "", host, getExceptionDetail(e), duration(startTime));
                } else {
                    final String exceptionName = getExceptionName(e);
                    YunEventAgent.customEvent(type, exceptionName, host, getExceptionDetail(e), duration(startTime));
                }
            } else {
                // Offline download failures leave out the host.
                YunEventAgent.customEvent(type, "offline", duration(startTime));
            }
        }
    }

    /**
     * 本地校验文件请求
     */
    public static void verifyFileRequest() {
        // Verify events are plain counters. They have no proxy variant and no failure counterpart.
        YunEventAgent.event("public_wpscloud_download_local_verify_request");
    }

    /**
     * 本地校验文件成功
     */
    public static void verifyFileSuccess() {
        YunEventAgent.event("public_wpscloud_download_local_verify_success");
    }

    /**
     * 内容不是JSON数组时上报解析失败.
     *
     * @param error
     * @param statusCode
     * @param exception
     */
    public static void jsonParseException(String error, int statusCode, JSONException exception) {
        // The parse below is only a test. If the text parses as a JSON array, nothing is reported
        // and the parsed array is dropped. Otherwise the status code as a string, the raw text and
        // the trace of the passed-in exception are reported, not the trace of this parse error.
        try {
            //检验是不是数组格式
            new JSONArray(error);
        } catch (JSONException e) {
            //非数组格式,json解析失败需要上报
            YunEventAgent.customEvent("public_wpscloud_json_parse_fail", statusCode + "", error, getExceptionDetail(exception));
        }
    }

    /**
     * -------- HTTP代理请求 ----------------
     */

    /**
     * http代理请求
     */
    public static void httpProxyRequest() {
        // Proxy events use fixed names with no Request.hasProxy() switch.
        YunEventAgent.event("public_wpscloud_http_proxy_request");
    }

    /**
     * http代理成功
     */
    public static void httpProxySuccess() {
        YunEventAgent.event("public_wpscloud_http_proxy_success");
    }

    /**
     * http代理失败
     *
     * @param e
     * @param host proxy的host
     */
    public static void httpProxyException(YunException e, String host) {
        // There is no separate branch for a non-zero code here. Such failures fall through to the
        // name-plus-trace case, so a code is never the reason.
        final String type = "public_wpscloud_http_proxy_fail";
        if (e instanceof YunResultException) {
            String bizErrorCode = e.getResult();
            if (TextUtil.isEmpty(bizErrorCode)) {
                // The proxy host is attached when the reason is an exception name, but not for a
                // business code or for offline.
                YunEventAgent.customEvent(type, getExceptionName(e), host, getExceptionDetail(e));
            } else {
                YunEventAgent.customEvent(type, bizErrorCode);
            }
        } else {
            if (Network.getInstance().isNetworkConnected()) {
                if (e.isSocketTimeoutException()) {
                    // The host is sent as the caller passed it, not reduced through
                    // Util.getHostFromUrl as downloadException does.
                    YunEventAgent.customEvent(type, "socket_timeout" + getFormatCode(e), host);
                } else if (e.isConnectTimeoutException()) {
                    YunEventAgent.customEvent(type, "connect_timeout" + getFormatCode(e), host);
                } else if (e.isSocketException()) {
                    YunEventAgent.customEvent(type, "socket_exception" + getFormatCode(e), host);
                } else if (e.isConnectException()) {
                    YunEventAgent.customEvent(type, "connect_exception" + getFormatCode(e), host);
                } else {
                    final String exceptionName = getExceptionName(e);
                    YunEventAgent.customEvent(type, exceptionName, host, getExceptionDetail(e));
                }
            } else {
                YunEventAgent.customEvent(type, "offline");
            }
        }
    }

    /**
     * ---------------- 轮询 ----------------------------
     */

    /**
     * IP数据轮询请求
     */
    public static void ipPollingRequest() {
        // The IP polling events switch on the proxy like the upload events do.
        YunEventAgent.event(Request.hasProxy() ?
                "public_wpscloud_proxy_ip_polling_request" :
                "public_wpscloud_ip_polling_request");
    }

    /**
     * IP数据轮询成功
     */
    public static void ipPollingSuccess() {
        YunEventAgent.event(Request.hasProxy() ?
                "public_wpscloud_proxy_ip_polling_success" :
                "public_wpscloud_ip_polling_success");
    }

    /**
     * IP数据轮询失败
     *
     * @param e
     */
    public static void ipPollingException(YunException e, String host) {
        // Same shape as httpProxyException: no non-zero-code branch, and the host goes out
        // unchanged.
        final String type = Request.hasProxy() ?
                "public_wpscloud_proxy_ip_polling_fail" :
                "public_wpscloud_ip_polling_fail";
        // Result exceptions with a business code are sent without a host, and empty results get
        // the name, host and trace.
        if (e instanceof YunResultException) {
            String bizErrorCode = e.getResult();
            if (TextUtil.isEmpty(bizErrorCode)) {
                YunEventAgent.customEvent(type, getExceptionName(e), host, getExceptionDetail(e));
            } else {
                YunEventAgent.customEvent(type, bizErrorCode);
            }
        } else {
            if (Network.getInstance().isNetworkConnected()) {
                if (e.isSocketTimeoutException()) {
                    YunEventAgent.customEvent(type, "socket_timeout" + getFormatCode(e), host);
                } else if (e.isConnectTimeoutException()) {
                    YunEventAgent.customEvent(type, "connect_timeout" + getFormatCode(e), host);
                } else if (e.isSocketException()) {
                    YunEventAgent.customEvent(type, "socket_exception" + getFormatCode(e), host);
                } else if (e.isConnectException()) {
                    YunEventAgent.customEvent(type, "connect_exception" + getFormatCode(e), host);
                } else {
                    final String exceptionName = getExceptionName(e);
                    YunEventAgent.customEvent(type, exceptionName, host, getExceptionDetail(e));
                }
            } else {
                // Offline polling failures send only "offline", with no host.
                YunEventAgent.customEvent(type, "offline");
            }
        }

    }

    /**
     * --------- 其他 -----------------
     */

    /**
     * KP上传
     */

    public static void uploadKPRequest() {
        // The request sends only a counter. The file and the timing come with the success or
        // failure call.
        YunEventAgent.event(Request.hasProxy() ?
                "public_wpscloud_proxy_upload_kp_request" :
                "public_wpscloud_upload_kp_request");
    }

    /**
     * The success call sends the counter and then a file event with the milliseconds since
     * startTime.
     */
    public static void uploadKPSuccess(File file, long startTime) {
        YunEventAgent.event(Request.hasProxy() ?
                "public_wpscloud_proxy_upload_kp_success" :
                "public_wpscloud_upload_kp_success");

        YunEventAgent.customEvent(Request.hasProxy() ?
                        "public_wpscloud_proxy_file_kp_success" :
                        "public_wpscloud_file_kp_success",
                file, duration(startTime));
    }

    /**
     * Follows the same ladder as uploadException, and adds a host taken from blocksInfo to the
     * category, code and name reports.
     */
    public static void uploadKPException(File file, KPUploadBlocksInfo blocksInfo, YunException e, long startTime) {
        final String type = Request.hasProxy() ?
                "public_wpscloud_proxy_file_kp_fail" :
                "public_wpscloud_file_kp_fail";

        // The host comes from the first node URL in blocksInfo, or "" when there are none.
        // blocksInfo and its node_urls must therefore be non-null before any event is sent.
        String host = getRequestInfoHost(blocksInfo);
        if (e instanceof YunResultException) {
            String bizErrorCode = e.getResult();
            if (TextUtil.isEmpty(bizErrorCode)) {
                YunEventAgent.customEvent(type, file, getExceptionName(e), host, getExceptionDetail(e), duration(startTime));
            } else {
                // A non-empty business code is sent with the file and duration but no host.
                YunEventAgent.customEvent(type, file, bizErrorCode, duration(startTime));
            }
        } else {
            if (Network.getInstance().isNetworkConnected()) {
                if (e.isSocketTimeoutException()) {
                    YunEventAgent.customEvent(type, file, "socket_timeout" + getFormatCode(e), host, duration(startTime));
                } else if (e.isConnectTimeoutException()) {
                    YunEventAgent.customEvent(type, file, "connect_timeout" + getFormatCode(e), host, duration(startTime));
                } else if (e.isSocketException()) {
                    YunEventAgent.customEvent(type, file, "socket_exception" + getFormatCode(e), host, duration(startTime));
                } else if (e.isConnectException()) {
                    YunEventAgent.customEvent(type, file, "connect_exception" + getFormatCode(e), host, duration(startTime));
                } else if (e.getCode() != 0) {
                    // Code-based KP failures carry the file, the code string, the host, the trace
                    // and the duration.
                    YunEventAgent.customEvent(type, file, e.getCode() + "", host, getExceptionDetail(e), duration(startTime));
                } else {
                    YunEventAgent.customEvent(type, file, getExceptionName(e), host, getExceptionDetail(e), duration(startTime));
                }
            } else {
                // Offline KP failures leave out the host and the trace.
                YunEventAgent.customEvent(type, file, "offline", duration(startTime));
            }
        }
    }


    /**
     * 七牛上传
     */

    public static void uploadQNRequest() {
        // This counter follows the same proxy-switched pattern as the KP request.
        YunEventAgent.event(Request.hasProxy() ?
                "public_wpscloud_proxy_upload_qn_request" :
                "public_wpscloud_upload_qn_request");
    }

    /**
     * The success call sends the counter, then the file with its elapsed milliseconds.
     */
    public static void uploadQNSuccess(File file, long startTime) {
        YunEventAgent.event(Request.hasProxy() ?
                "public_wpscloud_proxy_upload_qn_success" :
                "public_wpscloud_upload_qn_success");

        YunEventAgent.customEvent(Request.hasProxy() ?
                        "public_wpscloud_proxy_file_qn_success" :
                        "public_wpscloud_file_qn_success",
                file, duration(startTime));
    }

    /**
     * The same ladder as uploadKPException, except the host comes from uploadInfo.upload_url
     * rather than a list of nodes.
     */
    public static void uploadQNException(File file, QiNiuUploadInfo uploadInfo, YunException e, long startTime) {
        final String type = Request.hasProxy() ?
                "public_wpscloud_proxy_file_qn_fail" :
                "public_wpscloud_file_qn_fail";

        // uploadInfo must not be null. Only the host of upload_url is reported.
        String host = Util.getHostFromUrl(uploadInfo.upload_url);
        // The host is attached to the name, category and code reports, but dropped for business
        // codes and offline.
        if (e instanceof YunResultException) {
            String bizErrorCode = e.getResult();
            if (TextUtil.isEmpty(bizErrorCode)) {
                YunEventAgent.customEvent(type, file, getExceptionName(e), host, getExceptionDetail(e), duration(startTime));
            } else {
                YunEventAgent.customEvent(type, file, bizErrorCode, duration(startTime));
            }
        } else {
            if (Network.getInstance().isNetworkConnected()) {
                if (e.isSocketTimeoutException()) {
                    YunEventAgent.customEvent(type, file, "socket_timeout" + getFormatCode(e), host, duration(startTime));
                } else if (e.isConnectTimeoutException()) {
                    YunEventAgent.customEvent(type, file, "connect_timeout" + getFormatCode(e), host, duration(startTime));
                } else if (e.isSocketException()) {
                    YunEventAgent.customEvent(type, file, "socket_exception" + getFormatCode(e), host, duration(startTime));
                } else if (e.isConnectException()) {
                    YunEventAgent.customEvent(type, file, "connect_exception" + getFormatCode(e), host, duration(startTime));
                } else if (e.getCode() != 0) {
                    YunEventAgent.customEvent(type, file, e.getCode() + "", host, getExceptionDetail(e), duration(startTime));
                } else {
                    YunEventAgent.customEvent(type, file, getExceptionName(e), host, getExceptionDetail(e), duration(startTime));
                }
            } else {
                YunEventAgent.customEvent(type, file, "offline", duration(startTime));
            }
        }
    }


    /**
     * KS3上传
     */

    public static void uploadKS3Request() {
        // The KS3 request counter uses the proxy switch like the other upload back ends.
        YunEventAgent.event(Request.hasProxy() ?
                "public_wpscloud_proxy_upload_ks3_request" :
                "public_wpscloud_upload_ks3_request");
    }

    /**
     * The success call sends the counter and a file event with the duration.
     */
    public static void uploadKS3Success(File file, long startTime) {
        YunEventAgent.event(Request.hasProxy() ?
                "public_wpscloud_proxy_upload_ks3_success" :
                "public_wpscloud_upload_ks3_success");

        YunEventAgent.customEvent(Request.hasProxy() ?
                        "public_wpscloud_proxy_file_ks3_success" :
                        "public_wpscloud_file_ks3_success",
                file, duration(startTime));
    }

    /**
     * The ladder matches the other upload back ends, except that a 403 code gets its own reason
     * format.
     */
    public static void uploadKS3Exception(File file, KS3UploadAuthInfo uploadInfo, YunException e, long startTime) {
        final String type = Request.hasProxy() ?
                "public_wpscloud_proxy_file_ks3_fail" :
                "public_wpscloud_file_ks3_fail";

        // uploadInfo must not be null. Only the host of upload_url is reported.
        String host = Util.getHostFromUrl(uploadInfo.upload_url);
        // Business codes and empty results behave as in uploadQNException.
        if (e instanceof YunResultException) {
            String bizErrorCode = e.getResult();
            if (TextUtil.isEmpty(bizErrorCode)) {
                YunEventAgent.customEvent(type, file, getExceptionName(e), host, getExceptionDetail(e), duration(startTime));
            } else {
                YunEventAgent.customEvent(type, file, bizErrorCode, duration(startTime));
            }
        } else {
            if (Network.getInstance().isNetworkConnected()) {
                if (e.isSocketTimeoutException()) {
                    YunEventAgent.customEvent(type, file, "socket_timeout" + getFormatCode(e), host, duration(startTime));
                } else if (e.isConnectTimeoutException()) {
                    YunEventAgent.customEvent(type, file, "connect_timeout" + getFormatCode(e), host, duration(startTime));
                } else if (e.isSocketException()) {
                    YunEventAgent.customEvent(type, file, "socket_exception" + getFormatCode(e), host, duration(startTime));
                } else if (e.isConnectException()) {
                    YunEventAgent.customEvent(type, file, "connect_exception" + getFormatCode(e), host, duration(startTime));
                } else if (e.getCode() != 0) {
                    // A 403 is split out ahead of the generic code report. It sends the code with
                    // the result string joined on, with no host or trace. For example, code 403
                    // with result "AccessDenied" gives "403AccessDenied", and a null result gives
                    // "403null".
                    if (e.getCode() == 403) {
                        // forbidden
                        YunEventAgent.customEvent(type, file, e.getCode() + e.getResult(), duration(startTime));
                    } else {
                        // Any other non-zero code is sent as its decimal string, with the host,
                        // trace and duration.
                        YunEventAgent.customEvent(type, file, e.getCode() + "", host, getExceptionDetail(e), duration(startTime));
                    }
                } else {
                    YunEventAgent.customEvent(type, file, getExceptionName(e), host, getExceptionDetail(e), duration(startTime));
                }
            } else {
                YunEventAgent.customEvent(type, file, "offline", duration(startTime));
            }
        }
    }

    /**
     * The TXDNS request and success events use fixed names with no proxy variant. Only the failure
     * method below switches on the proxy.
     */
    public static void uploadKS3TXDNSRequest() {
        YunEventAgent.event("public_wpscloud_upload_ks3_txdns_request");
    }

    /**
     * Only the exception's message reaches the event, and Throwable.getMessage() is null for an
     * exception built without one. This event goes through txDNSCustomEvent rather than
     * customEvent.
     */
    public static void txDNSRequestIpException(Exception e) {
        YunEventAgent.txDNSCustomEvent("public_wpscloud_txdns_request_ip_fail", e.getMessage());
    }

    /**
     * This counter pairs with uploadKS3TXDNSRequest, and nothing else is sent with it.
     */
    public static void uploadKS3TXDNSSuccess() {
        YunEventAgent.event("public_wpscloud_upload_ks3_txdns_success");
    }

    /**
     * There is no ladder here. The reason is the exception message, and upload_url is sent in full
     * rather than reduced to its host.
     */
    public static void uploadKS3TXDNSException(File file, Exception e, String upload_url, long startTime) {
        final String type = Request.hasProxy() ?
                "public_wpscloud_proxy_file_ks3_txdns_fail" :
                "public_wpscloud_file_ks3_txdns_fail";

        YunEventAgent.customEvent(type, file, e.getMessage(), upload_url, duration(startTime));
    }

    /**
     * S3 events use fixed names with no proxy variant.
     */
    public static void uploadS3Request() {
        YunEventAgent.event("public_wpscloud_upload_s3_request");
    }

    /**
     * The success call sends a counter and then the file with its elapsed milliseconds.
     */
    public static void uploadS3Success(File file, long startTime) {
        YunEventAgent.event("public_wpscloud_upload_s3_success");

        YunEventAgent.customEvent("public_wpscloud_file_s3_success", file, duration(startTime));
    }

    /**
     * The same ladder as uploadException, with null in the host slot wherever a trace is attached.
     */
    public static void uploadS3Exception(File file, YunException e, long startTime) {
        final String type = "public_wpscloud_file_s3_fail";

        if (e instanceof YunResultException) {
            String bizErrorCode = e.getResult();
            if (TextUtil.isEmpty(bizErrorCode)) {
                YunEventAgent.customEvent(type, file, getExceptionName(e), null, getExceptionDetail(e), duration(startTime));
            } else {
                YunEventAgent.customEvent(type, file, bizErrorCode, duration(startTime));
            }
        } else {
            if (Network.getInstance().isNetworkConnected()) {
                if (e.isSocketTimeoutException()) {
                    YunEventAgent.customEvent(type, file, "socket_timeout" + getFormatCode(e), duration(startTime));
                } else if (e.isConnectTimeoutException()) {
                    YunEventAgent.customEvent(type, file, "connect_timeout" + getFormatCode(e), duration(startTime));
                } else if (e.isSocketException()) {
                    YunEventAgent.customEvent(type, file, "socket_exception" + getFormatCode(e), duration(startTime));
                } else if (e.isConnectException()) {
                    YunEventAgent.customEvent(type, file, "connect_exception" + getFormatCode(e), duration(startTime));
                } else if (e.getCode() != 0) {
                    YunEventAgent.customEvent(type, file, e.getCode() + "", null, getExceptionDetail(e), duration(startTime));
                } else {
                    YunEventAgent.customEvent(type, file, getExceptionName(e), null, getExceptionDetail(e), duration(startTime));
                }
            } else {
                YunEventAgent.customEvent(type, file, "offline", duration(startTime));
            }
        }
    }

    /**
     * 腾讯云COS上传下载
     */

    public static void uploadTXException(File file, YunException e, long startTime) {
        // Fixed event name with no proxy variant and no host. Every branch carries the duration.
        final String type = "public_wpscloud_upload_qcos_fail";
        if (e instanceof YunResultException) {
            String bizErrorCode = e.getResult();
            if (TextUtil.isEmpty(bizErrorCode)) {
                // An empty result gives the name plus trace, and the null fills the host slot.
                YunEventAgent.customEvent(type, file, getExceptionName(e), null, getExceptionDetail(e), duration(startTime));
            } else {
                YunEventAgent.customEvent(type, file, bizErrorCode, duration(startTime));
            }
        } else {
            if (Network.getInstance().isNetworkConnected()) {
                if (e.isSocketTimeoutException()) {
                    YunEventAgent.customEvent(type, file, "socket_timeout" + getFormatCode(e), duration(startTime));
                } else if (e.isConnectTimeoutException()) {
                    YunEventAgent.customEvent(type, file, "connect_timeout" + getFormatCode(e), duration(startTime));
                } else if (e.isSocketException()) {
                    YunEventAgent.customEvent(type, file, "socket_exception" + getFormatCode(e), duration(startTime));
                } else if (e.isConnectException()) {
                    YunEventAgent.customEvent(type, file, "connect_exception" + getFormatCode(e), duration(startTime));
                } else if (e.getCode() != 0) {
                    YunEventAgent.customEvent(type, file, e.getCode() + "", null, getExceptionDetail(e), duration(startTime));
                } else {
                    YunEventAgent.customEvent(type, file, getExceptionName(e), null, getExceptionDetail(e), duration(startTime));
                }
            } else {
                YunEventAgent.customEvent(type, file, "offline", duration(startTime));
            }
        }
    }

    /**
     * The download counterpart of uploadTXException: the same ladder without a file argument, and
     * every branch reports elapsed milliseconds.
     */
    public static void downloadTXException(YunException e, long startTime) {
        final String type = "public_wpscloud_download_qcos_fail";
        if (e instanceof YunResultException) {
            String bizErrorCode = e.getResult();
            if (TextUtil.isEmpty(bizErrorCode)) {
                YunEventAgent.customEvent(type, getExceptionName(e), null, getExceptionDetail(e), duration(startTime));
            } else {
                YunEventAgent.customEvent(type, bizErrorCode, duration(startTime));
            }
        } else {
            if (Network.getInstance().isNetworkConnected()) {
                if (e.isSocketTimeoutException()) {
                    YunEventAgent.customEvent(type, "socket_timeout" + getFormatCode(e), duration(startTime));
                } else if (e.isConnectTimeoutException()) {
                    YunEventAgent.customEvent(type, "connect_timeout" + getFormatCode(e), duration(startTime));
                } else if (e.isSocketException()) {
                    YunEventAgent.customEvent(type, "socket_exception" + getFormatCode(e), duration(startTime));
                } else if (e.isConnectException()) {
                    YunEventAgent.customEvent(type, "connect_exception" + getFormatCode(e), duration(startTime));
                } else if (e.getCode() != 0) {
                    // A non-zero code is sent as its decimal string with the trace and duration.
                    YunEventAgent.customEvent(type, e.getCode() + "", null, getExceptionDetail(e), duration(startTime));
                } else {
                    YunEventAgent.customEvent(type, getExceptionName(e), null, getExceptionDetail(e), duration(startTime));
                }
            } else {
                YunEventAgent.customEvent(type, "offline", duration(startTime));
            }
        }
    }

    /**
     * 从blockInfo中取出域名
     *
     * @return
     */
    private static String getRequestInfoHost(KPUploadBlocksInfo blocksInfo) {
        // Only the first node URL is used. With an empty list the host is "", and that empty host
        // is still passed to the event.
        if (blocksInfo.node_urls.size() > 0) {
            return Util.getHostFromUrl(blocksInfo.node_urls.get(0));
        }
        return "";
    }

    /**
     * Plain wall-clock difference in milliseconds. It is negative if startTime lies ahead of the
     * current clock, and nothing clamps it.
     */
    private static long duration(long startTime) {
        return System.currentTimeMillis() - startTime;
    }

    /**
     * 获取异常名
     *
     * @param e
     * @return
     */
    public static String getExceptionName(YunException e) {
        // Delegates to YunException.getSimpleName. The result becomes the reason whenever no code
        // or category applies.
        return e.getSimpleName();
    }

    /**
     * Renders the throwable's printed stack trace into a string and cuts it to
     * EXCEPTION_DETAIL_LENGTH characters before it is attached to an event.
     */
    public static String getExceptionDetail(Throwable t) {
        String ret = null;
        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        try {
            // printStackTrace writes into the StringWriter through pw. The finally block closes pw
            // even if writing throws, and in that case the exception passes to the caller before
            // any truncation.
            t.printStackTrace(pw);
            ret = sw.toString();
        } finally {
            pw.close();
        }
        // For example, a 450-character trace returns its first 300 characters, while a
        // 120-character trace is returned whole.
        if (ret.length() > EXCEPTION_DETAIL_LENGTH) {
            return ret.substring(0, EXCEPTION_DETAIL_LENGTH);
        } else {
            return ret;
        }
    }

    /**
     * 获取异常状态码加下滑线,_
     *
     * @param e
     * @return
     */
    public static String getFormatCode(YunException e) {
        // Produces the suffix used by the network categories: code 0 gives "_0", turning
        // "connect_timeout" into "connect_timeout_0".
        return "_" + e.getCode();
    }

}
