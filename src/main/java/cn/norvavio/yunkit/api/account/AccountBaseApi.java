/*
 * Binds account API requests to the account server from YunConfig and creates builders for it.
 */
package cn.norvavio.yunkit.api.account;

import cn.norvavio.yunkit.YunConfig;
import cn.norvavio.yunkit.api.ApiSignRequest;
import cn.norvavio.yunkit.api.sign.AccountReqBuilder;

public class AccountBaseApi extends ApiSignRequest {
    @Override
    protected String getServer() {
        return YunConfig.instance().getAccountServer();
    }

    protected AccountReqBuilder create(int method) {
        // The method code is passed through to the builder unchanged.
        return new AccountReqBuilder(getServer(), method);
    }


}
