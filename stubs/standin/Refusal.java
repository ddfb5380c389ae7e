package standin;

/**
 * Stand-in cloud back end: a refused call: answered with the HTTP status and {"result": code, "msg": message}, as the
 * cloud does. Codes are those of cn.norvavio.yunkit.ResultStatus.
 */
public class Refusal extends Exception {
    final int status;
    final String result;

    public Refusal(int status, String result, String message) {
        super(message);
        this.status = status;
        this.result = result;
    }

    public static Refusal notFound(String result) {
        return new Refusal(404, result, result);
    }

    public static Refusal invalid(String result) {
        return new Refusal(400, result, result);
    }

    public static Refusal forbidden(String result) {
        return new Refusal(403, result, result);
    }
}
