package cn.norvavio.yunkit.api.strategy;

import cn.norvavio.http.Request;
import cn.norvavio.yunkit.exception.YunCancelException;
import cn.norvavio.yunkit.exception.YunException;

/**
 * Runs a request through the attempts a strategy gives. A failure whose needRetry() is false ends
 * the run at once; otherwise the last failure is thrown when no attempt is left.
 */
public abstract class StrategyExecutor<T> {
    private final CancelRooter rooter;

    public StrategyExecutor(CancelRooter rooter) {
        this.rooter = rooter;
    }

    protected abstract T execute(Request request) throws YunException;

    public T run(RetryStrategy strategy, Request request) throws YunException {
        YunException last = null;
        for (int attempt = 0; strategy.prepare(request, attempt); attempt++) {
            if (rooter.isCancelled()) {
                throw new YunCancelException("request is cancelled.");
            }
            try {
                T result = execute(request);
                strategy.onSuccess(request, attempt);
                return result;
            } catch (YunException e) {
                strategy.onFailure(request, attempt, e);
                if (!e.needRetry()) {
                    throw e;
                }
                last = e;
            }
        }
        if (last == null) {
            throw new YunException("no address to send the request to");
        }
        throw last;
    }
}
