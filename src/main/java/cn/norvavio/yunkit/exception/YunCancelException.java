package cn.norvavio.yunkit.exception;

/**
 * Marks a failure as a cancellation by overriding isCancelException to always return true.
 */
public class YunCancelException extends YunException {
    public YunCancelException (String message) {
        super(message);
    }

    @Override
    public boolean isCancelException() {
        return true;
    }
}
