/*
 * Checks whether a session's credentials are still accepted, in two ways. checkProfile sends the
 * session's WPS-Sid header to the profile endpoint. checkTemporary signs a request with the
 * session's key pair. Each sends one request without any retry strategy, and success is shown only
 * by the absence of an exception.
 */
package cn.norvavio.yunkit.api;

import cn.norvavio.http.Request;
import cn.norvavio.yunkit.api.sign.AccountReqBuilder;
import cn.norvavio.yunkit.api.sign.SignReqBuilder;
import cn.norvavio.yunkit.exception.YunException;
import cn.norvavio.yunkit.exception.YunResultException;
import cn.norvavio.yunkit.log.YunLog;
import cn.norvavio.yunkit.model.session.Session;

import java.io.IOException;

import org.json.JSONObject;

public class CheckAccessApi {

    /**
     * 验证 ACCESS ID/KEY 是否有效
     */
    public static void checkProfile(Session session, String server)
            throws YunException {
        // The parsed JSON is thrown away; only the error checks in ApiRequestResult matter.
        AccountReqBuilder reqBuilder = new AccountReqBuilder(server, 0);
        reqBuilder.addPath( "/api/v3/mine?attrs=profile");
        reqBuilder.addHeader("WPS-Sid", session.getWpsSid());
        Request req = reqBuilder.buildRequest();
        execute(req);
    }

    public static void checkTemporary(Session session, String server)
            throws YunException {
        // The session's own key pair signs this request, so a rejected key shows up as a
        // YunResultException.
        SignReqBuilder reqBuilder = new SignReqBuilder(server, session.getKeyPair(), 0);
        reqBuilder.addPath("/api/groups/temporary");
        Request req = reqBuilder.buildRequest();
        execute(req);
    }


    /**
     * An IO failure propagates as YunHttpIOException, and XML, HTML, code and JSON errors
     * propagate too. A YunResultException is logged and then rethrown.
     */
    private  static JSONObject execute(Request req)
            throws YunException {
        try {
            return ApiRequestResult.parseResponse(req.execute());
        } catch (IOException e) {
            // parseIOException always throws, so the return null at the end is never reached
            // through this branch.
            ApiRequestResult.parseIOException(e);
        } catch (YunResultException e) {
            YunLog.getInstance().d("CheckAccessApi ------------ begin");
            // The request is dumped in full only for the InvalidAccessId result; other result
            // errors log just the begin and end markers.
            if (e != null && "InvalidAccessId".equalsIgnoreCase(e.getResult())) {
                YunLog.getInstance().d("INVALID_ACCESSID error : \n" +
                        req.dump(true, false));
            }
            YunLog.getInstance().d("CheckAccessApi ------------ end");
            throw e;
        }
        // Java needs a return after the try, although every path above either returns or throws.
        return null;
    }
}
