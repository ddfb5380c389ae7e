/*
 * Sends HTTP requests and turns their replies into JSON objects, data models or downloaded files.
 * JSON calls flow from the execute overloads to a StrategyExecutor that uses a RetryStrategy and a
 * CancelRooter, and that executor calls back into run. run hands the response to ApiRequestResult
 * and converts IO failures into YunException. fromJson builds a YunData subclass from the
 * resulting object. download streams a response body to a file and records start, success or
 * failure events keyed by the start time.
 */
package cn.norvavio.yunkit.api;

import cn.norvavio.http.Request;
import cn.norvavio.http.Response;
import cn.norvavio.yunkit.ProgressListener;
import cn.norvavio.yunkit.api.strategy.CancelRooter;
import cn.norvavio.yunkit.api.strategy.RetryStrategy;
import cn.norvavio.yunkit.api.strategy.StrategyExecutor;
import cn.norvavio.yunkit.api.strategy.StrategyFactory;
import cn.norvavio.yunkit.exception.YunCancelException;
import cn.norvavio.yunkit.exception.YunException;
import cn.norvavio.yunkit.exception.YunJsonException;
import cn.norvavio.yunkit.exception.YunResultException;
import cn.norvavio.yunkit.log.YunLog;
import cn.norvavio.yunkit.model.YunData;
import cn.norvavio.yunkit.preference.YunPreference;
import cn.norvavio.yunkit.stat.YunEventAgent;
import cn.norvavio.yunkit.stat.YunEventRecord;
import cn.norvavio.yunkit.util.TextUtil;

import com.google.gson.JsonSyntaxException;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * http请求逻辑
 * 
 */
public class ApiRequest {

    protected JSONObject execute(Request req) throws YunException {
        // Without an explicit strategy, the one StrategyFactory gives as default for the request's
        // own server is used.
        return  execute(req, StrategyFactory.createDefault(req.getServer()));
    }

    protected JSONObject execute(Request req, RetryStrategy strategy) throws YunException {
        return execute(req, strategy, CancelRooter.DEFAULT_ROOTER);
    }

    protected JSONObject execute(Request req, RetryStrategy strategy, CancelRooter rooter)
            throws YunException {
        // The anonymous executor's hook is routed to this object's run, so a subclass that
        // overrides run changes what every strategy-driven call does.
        return new StrategyExecutor<JSONObject>(rooter) {
            @Override
            protected JSONObject execute(Request request) throws YunException {
                return ApiRequest.this.run(request);
            }
        }.run(strategy, req);
    }

    protected JSONObject run(Request req) throws YunException {
        YunLog.getInstance().d("%s", req.dump(false));
        try {
            // parseResponse closes the response and throws for XML, HTML, result, code or JSON
            // errors.
            return ApiRequestResult.parseResponse(req.execute());
        } catch (IOException e) {
            throw ApiRequestResult.analyzeIOException(e);
        } catch (YunResultException e) {
            // The result code is matched case-insensitively. Extra diagnostics are logged only for
            // this code, and the exception is rethrown unchanged below.
            if (e != null && "InvalidAccessId".equalsIgnoreCase(e.getResult())) {
                // This timestamp is written by ApiRequestResult after each JSON parse that does
                // not throw, so it shows the time of the last API call that went through.
                long lastAccessTime = YunPreference.getLastApiAccessTime();
                YunLog.getInstance().d(
                        "INVALID_ACCESSID error : last access api time: %s",
                        TextUtil.getDateString(new Date(lastAccessTime)));
                // The full request dump is logged here, while the entry log above uses the shorter
                // dump(false).
                YunLog.getInstance().d("INVALID_ACCESSID error : \n" +
                        req.dump(true, false));
                YunEventAgent.eventServerApiAccessTimeDelta();

                // debug
                YunLog.getInstance().d(
                        "\n-----------INVALID_ACCESSID error----------\n,response body: %s", e.getMessage());
            }
            throw e;
        }
    }

    protected <T extends YunData> T fromJson(Class<T> cls, JSONObject json) throws YunException {
        try {
            // The model's public constructor taking a JSONObject is tried first.
            Constructor<T> c = cls.getConstructor(JSONObject.class);
            return c.newInstance(json);
        } catch (InvocationTargetException e) {
            /** 捕获解析异常 */
            Throwable cause = e.getTargetException();
            // A failure thrown inside that constructor is reported as a JSON error, and a cause
            // that is not already a JSONException is wrapped in one.
            throw new YunJsonException(json.toString(), cause instanceof JSONException ? (JSONException) cause : new JSONException(cause));
        } catch (Exception e) {
            // Any other reflection failure falls back to the generic mapping, for example when the
            // class has no public JSONObject constructor.
            return defaultFromJson(cls, json);
        }
    }

    private <T extends YunData> T defaultFromJson(Class<T> cls, JSONObject json) throws YunException {
        try {
            return YunData.fromJson(json, cls);
        } catch (JsonSyntaxException e) {
            // A Gson syntax error is wrapped so callers see the same YunJsonException type as from
            // the constructor path.
            throw new YunJsonException(json.toString(), new JSONException(e));
        }
    }

    protected void download(Request request, File target, ProgressListener listener) throws YunException {
        // resp stays null when execute itself throws, so the finally block closes only a response
        // that was actually obtained.
        Response resp = null;
        try {
            resp = request.execute();
            ApiRequestResult.parseResponse(resp, target, listener);
        }  catch (YunCancelException e) {
            // On cancellation the request is aborted before the exception is rethrown, so the
            // transfer stops.
            request.abort();
            throw e;
        } catch (IOException e) {
            // parseIOException always throws, so an IO failure reaches the caller as
            // YunHttpIOException.
            ApiRequestResult.parseIOException(e);
        } finally {
            if (resp != null) {
                resp.close();
            }
        }
    }

    public void download(String url, File target, ProgressListener listener) throws YunException {
        Request req = new Request().url(url).get();
        // The start time is passed to both success and failure records so each can measure the
        // elapsed time.
        long sTime = System.currentTimeMillis();
        try {
            YunEventRecord.downloadRequest();
            download(req, target, listener);
            YunEventRecord.downloadSuccess(target, sTime);
        } catch (YunException e) {
            // Only YunException is recorded here and then rethrown.
            YunEventRecord.downloadException(e, url, sTime);
            throw e;
        }
    }
}
