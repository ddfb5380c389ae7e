package cn.norvavio.yunkit.api.strategy;

/**
 * Asked before each attempt of a request; a cancelled rooter stops the request.
 */
public interface CancelRooter {

    /**
     * Never cancels.
     */
    CancelRooter DEFAULT_ROOTER = new CancelRooter() {
        @Override
        public boolean isCancelled() {
            return false;
        }
    };

    boolean isCancelled();
}
