package standin;

import cn.norvavio.yunkit.YunConfig;
import cn.norvavio.yunkit.YunContext;
import cn.norvavio.yunkit.util.TextUtil;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the cloud back end (account server, cloud-drive server, the stores' blob URLs,
 * the WeChat token endpoint and the HTTP-DNS endpoints), which can't be had here. One small HTTP
 * server on 127.0.0.1 keeps its state in memory and computes each answer from what callers sent
 * before. The SDK reaches it through the existing setting: use() gives YunConfig a YunContext
 * whose servers are this one.
 */
public class CloudServer {

    /** Answers one call: a JSONObject (sent with "result":"ok"), a JSONArray, or a Reply. */
    public interface Handler {
        Object handle(Call call) throws Exception;
    }

    private static class Route {
        final String method;
        final Pattern path;
        final Handler handler;

        Route(String method, Pattern path, Handler handler) {
            this.method = method;
            this.path = path;
            this.handler = handler;
        }
    }

    public final Accounts accounts = new Accounts();
    public final DnsRoutes dns;
    public final AccountProfileRoutes profiles;
    public final AccountSecurityRoutes security;
    public final Drive drive = new Drive();
    final DeviceRoutes devices;
    public final UserRoutes users;
    public final LinkRoutes links;
    public final StoreRoutes stores;
    private final List<Route> routes = new ArrayList<Route>();
    private final HttpServer server;
    private final ExecutorService executor = Executors.newCachedThreadPool();

    private CloudServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                dispatch(exchange);
            }
        });
        server.setExecutor(executor);
        new AccountRoutes(this);
        dns = new DnsRoutes(this);
        profiles = new AccountProfileRoutes(this);
        security = new AccountSecurityRoutes(this);
        new GroupRoutes(this);
        new FileRoutes(this);
        new RoamingRoutes(this);
        devices = new DeviceRoutes(this);
        users = new UserRoutes(this);
        new EventRoutes(this);
        links = new LinkRoutes(this);
        new NoteRoutes(this);
        stores = new StoreRoutes(this);
    }

    /** Starts the stand-in on the given port of 127.0.0.1; 0 takes a free one. */
    public static CloudServer start(int port) throws IOException {
        CloudServer cloud = new CloudServer(port);
        cloud.server.start();
        return cloud;
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** Points the SDK at this server, with HTTP DNS off. */
    public CloudServer use() {
        return use("127.0.0.1");
    }

    /**
     * Points the SDK at this server under another host name (which DNS must give this machine
     * for), with HTTP DNS off; the HTTP-DNS settings and the S3 endpoint point here too.
     */
    public CloudServer use(String host) {
        final String url = "http://" + host + ":" + server.getAddress().getPort();
        YunConfig.instance().usehttpDnsServer = false;
        YunConfig.instance().httpDnsServer = url();
        YunConfig.instance().txDnsServer = url();
        YunConfig.instance().s3Endpoint = url();
        YunConfig.instance().setContext(new YunContext() {
            @Override
            public String getAccountServer() {
                return url;
            }

            @Override
            public String getOpenApiServer() {
                return url;
            }

            @Override
            public String getQingServer() {
                return url;
            }

            @Override
            public String getPDFPriServer() {
                return url;
            }

            @Override
            public String getOnlineSecurityServer() {
                return url;
            }
        });
        return this;
    }

    /** Serves method requests whose raw path matches the pattern. */
    public void route(String method, String pathPattern, Handler handler) {
        routes.add(new Route(method, Pattern.compile(pathPattern), handler));
    }

    private void dispatch(HttpExchange exchange) throws IOException {
        try {
            byte[] body = readAll(exchange.getRequestBody());
            String path = exchange.getRequestURI().getRawPath();
            Object answer = null;
            boolean found = false;
            for (Route route : routes) {
                Matcher matcher = route.path.matcher(path);
                if (route.method.equals(exchange.getRequestMethod()) && matcher.matches()) {
                    Map<String, String> query = TextUtil.parseQueryString(exchange.getRequestURI().getRawQuery());
                    Call call = new Call(this, exchange, matcher, query, body);
                    synchronized (this) {
                        answer = route.handler.handle(call);
                    }
                    found = true;
                    break;
                }
            }
            if (!found) {
                throw new Refusal(404, "notFound", exchange.getRequestMethod() + " " + path);
            }
            if (answer instanceof Reply) {
                Reply reply = (Reply) answer;
                for (Map.Entry<String, String> header : reply.headers.entrySet()) {
                    exchange.getResponseHeaders().set(header.getKey(), header.getValue());
                }
                send(exchange, reply.status, reply.contentType, reply.body);
            } else if (answer instanceof JSONArray) {
                send(exchange, 200, "application/json", answer.toString().getBytes("utf-8"));
            } else {
                JSONObject json = answer == null ? new JSONObject() : (JSONObject) answer;
                if (!json.has("result")) {
                    json.put("result", "ok");
                }
                send(exchange, 200, "application/json", json.toString().getBytes("utf-8"));
            }
        } catch (Refusal refusal) {
            JSONObject json = new JSONObject();
            try {
                json.put("result", refusal.result).put("msg", refusal.getMessage());
            } catch (JSONException ignored) {
            }
            send(exchange, refusal.status, "application/json", json.toString().getBytes("utf-8"));
        } catch (Exception e) {
            send(exchange, 500, "text/plain", String.valueOf(e).getBytes("utf-8"));
        }
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
