package cn.norvavio.yunkit.exception;

import java.net.ConnectException;
import java.net.SocketException;
import java.net.SocketTimeoutException;

import org.apache.http.conn.ConnectTimeoutException;

/**
 * Base of every SDK failure. The cause, when there is one, tells the kind of network failure.
 */
public class YunException extends Exception {

    public YunException(String message) {
        super(message);
    }

    public YunException(String message, Throwable cause) {
        super(message, cause);
    }

    public YunException(Throwable cause) {
        super(cause);
    }

    /**
     * The server's result code; null when no server answered with one.
     */
    public String getResult() {
        return null;
    }

    /**
     * The HTTP status code; 0 when none is known.
     */
    public int getCode() {
        return 0;
    }

    /**
     * Whether the same call may succeed on another attempt or address. Only network failures do.
     */
    public boolean needRetry() {
        return false;
    }

    public boolean isCancelException() {
        return false;
    }

    public boolean isConnectTimeoutException() {
        return getCause() instanceof ConnectTimeoutException;
    }

    public boolean isSocketTimeoutException() {
        return getCause() instanceof SocketTimeoutException;
    }

    public boolean isConnectException() {
        return getCause() instanceof ConnectException;
    }

    public boolean isSocketException() {
        return getCause() instanceof SocketException;
    }

    /**
     * Simple class name of the cause, or of this exception when it has none.
     */
    public String getSimpleName() {
        Throwable t = getCause() != null ? getCause() : this;
        return t.getClass().getSimpleName();
    }
}
