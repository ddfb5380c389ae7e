/*
 * Builds signed requests aimed at the Qing server: getServer takes the server from the YunConfig
 * instance, and createBuilder wraps a SignReqBuilder for that server with a host header chosen to
 * match it.
 */
package cn.norvavio.yunkit.api.qing;

import cn.norvavio.yunkit.YunConfig;
import cn.norvavio.yunkit.api.ApiSignRequest;
import cn.norvavio.yunkit.api.sign.SignReqBuilder;
import cn.norvavio.yunkit.model.session.SignKeyPair;

public class QingBaseApi extends ApiSignRequest {
    protected static final String QING_SERVER_HOST = YunConfig.QING_SERVER_HOST;
    protected static final String QING_SERVER_I18N = YunConfig.QING_SERVER_I18N;
    protected static final String DRIVE_SERVER_I18N_HOST = YunConfig.DRIVE_SERVER_I18N_HOST;
    protected static final boolean ipRetry = true;

    @Override
    protected String getServer() {
        return YunConfig.instance().getQingServer();
    }

    protected SignReqBuilder createBuilder(SignKeyPair pair, int method) {
        return createBuilder(getServer(), pair, method);
    }

    protected SignReqBuilder createBuilder(String server, SignKeyPair pair, int method) {
        SignReqBuilder builder = new SignReqBuilder(server, pair, method);
        // The match ignores case; any server other than the international Qing server, custom ones
        // included, gets the domestic Qing host header.
        if (!QING_SERVER_I18N.equalsIgnoreCase(server)) {
            builder.addHeader("host", QING_SERVER_HOST);
        } else {
            builder.addHeader("host", DRIVE_SERVER_I18N_HOST);
        }
        return builder;
    }
}
