package cn.norvavio.yunkit.api.strategy;

import cn.norvavio.http.Request;
import cn.norvavio.yunkit.exception.YunException;

/**
 * Decides where each attempt of a request goes and hears how it ended.
 */
public abstract class RetryStrategy {

    /**
     * Sets the request up for attempt number attempt (from 0); false when no attempt is left.
     */
    public abstract boolean prepare(Request request, int attempt);

    public void onSuccess(Request request, int attempt) {
    }

    public void onFailure(Request request, int attempt, YunException e) {
    }
}
