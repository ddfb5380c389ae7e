/*
 * Carries the server's result string alongside the message, and optionally a status code and a
 * JSON body. Only the four-argument constructor sets code and jsonObject; the other constructors
 * leave code at 0 and jsonObject null. getResult and getCode override the base exception's
 * versions.
 */
package cn.norvavio.yunkit.exception;

import org.json.JSONObject;

public class YunResultException extends YunException {
    private String result;
    private int code;
    private JSONObject jsonObject;

    public YunResultException(String result, String message) {
        super(message);
        this.result = result;
    }


    public YunResultException(String result, String message, int code, JSONObject jsonObject) {
        super(message);
        this.result = result;
        this.code = code;
        this.jsonObject = jsonObject;
    }

    public YunResultException(String result, String message, Exception e) {
        super(message, e);
        this.result = result;
    }

    @Override
    public String getResult() {
        return result;
    }

    @Override
    public int getCode() {
        return code;
    }

    /**
     * Returns null unless the four-argument constructor was given a JSON object.
     */
    public JSONObject getJSONObject() {
        return jsonObject;
    }
}
