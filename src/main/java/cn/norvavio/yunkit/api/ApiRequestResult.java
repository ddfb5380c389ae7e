/*
 * Classifies HTTP responses for the request classes. Failed responses are first checked for XML or
 * HTML error bodies. Bodies are then parsed as JSON, and server error fields become typed
 * exceptions. Each JSON parse that does not throw also records the API access time. A download
 * variant applies the same checks and then copies the body to a file.
 */
package cn.norvavio.yunkit.api;

import cn.norvavio.http.Response;
import cn.norvavio.yunkit.ProgressListener;
import cn.norvavio.yunkit.exception.YunCodeException;
import cn.norvavio.yunkit.exception.YunException;
import cn.norvavio.yunkit.exception.YunHtmlException;
import cn.norvavio.yunkit.exception.YunHttpIOException;
import cn.norvavio.yunkit.exception.YunJsonException;
import cn.norvavio.yunkit.exception.YunResultException;
import cn.norvavio.yunkit.exception.YunXmlException;
import cn.norvavio.yunkit.log.YunLog;
import cn.norvavio.yunkit.preference.YunPreference;
import cn.norvavio.yunkit.stat.YunEventRecord;
import cn.norvavio.yunkit.util.TextUtil;

import java.io.File;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class ApiRequestResult {
    public static JSONObject parseResponse(Response response) throws YunException {
        YunLog.getInstance().d("http status line: %s", response.code());
        try {
            // parseXML acts only on responses that did not succeed; a successful one goes straight
            // to JSON parsing.
            parseXML(response);
            return parseJSON(response);
        } finally {
            // The response is closed on both the success and the exception paths.
            response.close();
        }
    }

    public static void parseResponse(Response response, File target, ProgressListener listener)
            throws YunException, IOException {
        YunLog.getInstance().d("http status line: %s", response.code());
        parseXML(response);
        if (!response.isSuccessful()) {
            // parseJSON throws if the error body carries a failing result or a code and msg pair.
            // Otherwise control falls to the generic error below, with a null result and the raw
            // body as its message.
            parseJSON(response);
            throw new YunResultException(null, response.bodyString(), response.code(), null);
        }
        response.copyFile(target, listener);
    }

    public static void parseIOException(IOException e) throws YunException {
        throw analyzeIOException(e);
    }

    public static YunException analyzeIOException(IOException e) {
        // The exception is returned rather than thrown, so callers can write throw
        // analyzeIOException(e) and the flow stays explicit.
        return new YunHttpIOException(e);
    }

    private static JSONObject parseJSON(Response response) throws YunException {
        String content = null;
        JSONObject json;
        try {
            content = response.bodyString();
        } catch (IOException e) {
            parseIOException(e);
        }
        try {
            if (TextUtil.isEmpty(content)) {
                // An empty body is treated as an empty object, so it parses without error.
                content = "{}";
            }
            json = new JSONObject(content);
        } catch (JSONException e) {
            YunEventRecord.jsonParseException(content, response.code(), e);
            throw new YunJsonException(content, response.code(), e);
        }

        // On a failed status, a body such as {"result":"InvalidAccessId","msg":"..."} becomes a
        // YunResultException. A result of "ok" in any case, or "0", lets the JSON through even
        // though the status failed.
        if (!response.isSuccessful()) {
            if (json.has("result")) {
                String result = json.optString("result");
                if (!("ok".equals(result.toLowerCase()) || "0".equals(result))) {
                    String msg = json.optString("msg");
                    throw new YunResultException(result, msg, response.code(), json);
                }
            } else if (json.has("code") && json.has("msg")) {
                // Without a result field, a body that has both code and msg gives
                // YunCodeException. A failed body with neither field is returned as normal JSON.
                throw new YunCodeException(content, response.code());
            }
        }

        YunPreference.setLastApiAccessTime();
        return json;
    }

    private static void parseXML(Response response) throws YunException {
        if (response.isSuccessful()) {
            return;
        }

        String content = null;
        try {
            content = response.bodyString();
        } catch (IOException e) {
            parseIOException(e);
        }

        // The prefix checks are exact and case-sensitive. For "<?xml
        // ...><Error><Code>NoSuchKey</Code>..." the code becomes "NoSuchKey". When the tags are
        // missing the code is null.
        if (content.startsWith("<?xml")) {
            String code = null;
            String anchor = "<Code>";
            int start = content.indexOf(anchor);
            if (start != -1) {
                start += anchor.length();
                int end = content.indexOf("</Code>", start);
                if (end != -1) {
                    code = content.substring(start, end);
                    throw new YunXmlException(code, content, response.code());
                }
            }
            throw new YunXmlException(null, content, response.code());
        } else if (content.startsWith("<html>")) {
            throw new YunHtmlException(content, response.code());
        }
    }
}
