/*
 * Wraps a JSON parse failure together with a code. The two-argument constructor leaves code at 0,
 * and getCode then returns 0.
 */
package cn.norvavio.yunkit.exception;

import org.json.JSONException;

public class YunJsonException extends YunException {
    private int code;

    public YunJsonException (String message, JSONException e) {
        super(message, e);
    }

    public YunJsonException (String message, int errorCode, JSONException e) {
        super(message, e);
        code = errorCode;
    }

    @Override
    public int getCode() {
        return code;
    }
}
