package cn.norvavio.yunkit.api.strategy;

import cn.norvavio.dns.HttpDNSServer;
import cn.norvavio.http.Request;
import cn.norvavio.yunkit.YunConfig;
import cn.norvavio.yunkit.exception.YunException;
import cn.norvavio.yunkit.stat.YunEventRecord;
import cn.norvavio.yunkit.util.Util;

import java.util.List;

public class StrategyFactory {
    /**
     * Attempts of the default strategy, all to the request's own server.
     */
    static final int DEFAULT_ATTEMPTS = 2;

    public static RetryStrategy createDefault(String server) {
        return new RetryStrategy() {
            @Override
            public boolean prepare(Request request, int attempt) {
                return attempt < DEFAULT_ATTEMPTS;
            }
        };
    }

    /**
     * Tries the server's domain and then its addresses in the order HttpDNSServer ranks them,
     * telling HttpDNSServer how each one did. Attempts through an address keep the domain in the
     * Host header and are reported as ip-polling events.
     */
    public static RetryStrategy createCircleMixIp(String server) {
        final String domain = Util.getHostFromUrl(server);
        final List<String> ips = HttpDNSServer.getIpList(domain, YunConfig.PROXY_IP_MAX_COUNT);
        return new RetryStrategy() {
            @Override
            public boolean prepare(Request request, int attempt) {
                if (attempt >= ips.size()) {
                    return false;
                }
                String ip = ips.get(attempt);
                request.resetHost(ip);
                if (!ip.equals(domain)) {
                    request.addHeader("Host", domain);
                    YunEventRecord.ipPollingRequest();
                }
                return true;
            }

            @Override
            public void onSuccess(Request request, int attempt) {
                String ip = ips.get(attempt);
                HttpDNSServer.setOkResult(domain, ip);
                if (!ip.equals(domain)) {
                    YunEventRecord.ipPollingSuccess();
                }
            }

            @Override
            public void onFailure(Request request, int attempt, YunException e) {
                String ip = ips.get(attempt);
                HttpDNSServer.setFailResult(domain, ip, e);
                if (!ip.equals(domain)) {
                    YunEventRecord.ipPollingException(e, ip);
                }
            }
        };
    }
}
