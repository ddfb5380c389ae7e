package cn.norvavio.yunkit.exception;

/**
 * An error reply that carries "code" and "msg" instead of "result"; the message is the raw body.
 */
public class YunCodeException extends YunException {
    private int code;

    public YunCodeException(String content, int code) {
        super(content);
        this.code = code;
    }

    @Override
    public int getCode() {
        return code;
    }
}
