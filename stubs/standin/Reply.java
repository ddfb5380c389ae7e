package standin;

/**
 * Stand-in cloud back end: a reply that is not a JSON object: raw bytes with their status, type and headers.
 */
public class Reply {
    final int status;
    final String contentType;
    final byte[] body;
    final java.util.Map<String, String> headers = new java.util.LinkedHashMap<String, String>();

    public Reply(int status, String contentType, byte[] body) {
        this.status = status;
        this.contentType = contentType;
        this.body = body;
    }

    public Reply header(String name, String value) {
        headers.put(name, value);
        return this;
    }
}
