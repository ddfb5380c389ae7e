/*
 * Sends requests signed with an AccessId and AccessKey pair. The caller picks between the default
 * strategy for the request's server and a circle-mix-IP retry strategy, then hands the request to
 * the executor in ApiRequest.
 */
package cn.norvavio.yunkit.api;

import cn.norvavio.http.Request;
import cn.norvavio.yunkit.api.sign.SignReqBuilder;
import cn.norvavio.yunkit.api.strategy.CancelRooter;
import cn.norvavio.yunkit.api.strategy.RetryStrategy;
import cn.norvavio.yunkit.api.strategy.StrategyFactory;
import cn.norvavio.yunkit.exception.YunException;

import org.json.JSONObject;

/**
 * 通过 AccessId/AccessKey 签名的请求
 */
public abstract class ApiSignRequest extends ApiRequest {
    /**
     * Subclasses give the server their request builders target.
     */
    protected abstract String getServer();

    /**
     * No IP retry: the default strategy for the request's server is used.
     */
    protected JSONObject execute(SignReqBuilder reqBuilder) throws YunException {
        return execute(reqBuilder, false, CancelRooter.DEFAULT_ROOTER);
    }

    protected JSONObject execute(SignReqBuilder reqBuilder, boolean needRetry)
            throws YunException {
        return execute(reqBuilder, needRetry, CancelRooter.DEFAULT_ROOTER);
    }

    protected JSONObject execute(SignReqBuilder reqBuilder, boolean needRetry, CancelRooter rooter)
            throws YunException {
        // The builder is turned into a Request here, so header and path changes must be made
        // before this call.
        return execute(reqBuilder.buildRequest(), needRetry, rooter);
    }

    /**
     * @deprecated use {@link #execute(SignReqBuilder, boolean)}
     */
    @Deprecated
    protected JSONObject execute(Request req, boolean needIpRetry) throws YunException {
        return execute(req, needIpRetry, CancelRooter.DEFAULT_ROOTER);
    }

    protected JSONObject execute(Request req, boolean needIpRetry, CancelRooter rooter)
            throws YunException {
        if (needIpRetry) {
            // needIpRetry true selects the circle-mix-IP strategy for the request's server. False
            // gives the same default strategy as the plain execute overload.
            RetryStrategy strategy = StrategyFactory.createCircleMixIp(req.getServer());
            return execute(req, strategy, rooter);
        } else {
            return execute(req, StrategyFactory.createDefault(req.getServer()), rooter);
        }
    }

}
