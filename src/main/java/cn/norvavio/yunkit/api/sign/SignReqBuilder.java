/*
 * Collects path parts, query pairs, JSON body fields and extra headers, then buildRequest joins
 * them into one Request against the server. The method code picks the HTTP verb, the key pair
 * signs the request, and only after that are the extra headers added. What gets signed is the path
 * plus query, without the server prefix.
 */
package cn.norvavio.yunkit.api.sign;

import cn.norvavio.http.JSONBuilder;
import cn.norvavio.http.Request;
import cn.norvavio.http.RequestBody;
import cn.norvavio.yunkit.model.session.SignKeyPair;
import cn.norvavio.yunkit.util.Codec;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Builds a request signed with a key pair. Method codes: 0 GET, 1 PUT, 2 POST, 3 DELETE. Query
 * values are URL-encoded and null ones left out; body fields make a JSON body.
 */
public class SignReqBuilder {
    private final String server;
    private final SignKeyPair keyPair;
    private final int method;
    /**
     * Parts are appended with no separator, so addPath("/v1/files/").addPath(42) gives
     * "/v1/files/42".
     */
    private final StringBuilder path = new StringBuilder();
    private final StringBuilder query = new StringBuilder();
    private final Map<String, String> headers = new LinkedHashMap<String, String>();
    private JSONBuilder body;

    public SignReqBuilder(String server, SignKeyPair keyPair, int method) {
        // One trailing slash is stripped so server + path does not double it: "api/" becomes
        // "api".
        this.server = server.endsWith("/") ? server.substring(0, server.length() - 1) : server;
        this.keyPair = keyPair;
        this.method = method;
    }

    public SignKeyPair getKeyPair() {
        return keyPair;
    }

    public SignReqBuilder addPath(Object part) {
        path.append(part);
        return this;
    }

    public SignReqBuilder addParameter(String key, Object value) {
        if (value != null) {
            // The first pair has no ampersand; addParameter("a",1), addParameter("b",null),
            // addParameter("c",v) give "a=1&c=" followed by the encoded v.
            query.append(query.length() == 0 ? "" : "&").append(key).append('=')
                    .append(Codec.urlEncode(String.valueOf(value)));
        }
        return this;
    }

    public SignReqBuilder addBody(String key, Object value) {
        // Created lazily, so a builder that never calls addBody sends no body.
        if (body == null) {
            body = new JSONBuilder();
        }
        body.put(key, value);
        return this;
    }

    public SignReqBuilder addHeader(String key, String value) {
        // A repeated key replaces the earlier value but keeps its first position.
        headers.put(key, value);
        return this;
    }

    public Request buildRequest() {
        String uri = path.toString();
        if (query.length() > 0) {
            // A path that already has a query is extended: "/x?y=1" with "a=1" gives "/x?y=1&a=1".
            uri += (uri.contains("?") ? "&" : "?") + query;
        }
        Request request = new Request().url(server + uri);
        RequestBody requestBody = body == null ? null : new RequestBody(body);
        switch (method) {
            case 1:
                request.put(requestBody);
                break;
            case 2:
                request.post(requestBody);
                break;
            case 3:
                // A DELETE with no body fields uses the form without a body.
                if (requestBody == null) {
                    request.delete();
                } else {
                    request.delete(requestBody);
                }
                break;
            // Code 0 and any unknown code become GET; body fields are then not attached, though
            // they are still passed to sign.
            default:
                request.get();
                break;
        }
        // Signing happens after the verb is set and before the extra headers exist on the request.
        keyPair.sign(request, requestBody, uri);
        for (Map.Entry<String, String> header : headers.entrySet()) {
            request.addHeader(header.getKey(), header.getValue());
        }
        return request;
    }
}
