/*
 * Builds and holds one instance of each of five account API clients (login, update, query,
 * third-party and security) and hands them out through getters, so each YunAccount has its own set
 * of clients.
 */
package cn.norvavio.yunkit;

import cn.norvavio.yunkit.api.account.AccountLoginApi;
import cn.norvavio.yunkit.api.account.AccountQueryApi;
import cn.norvavio.yunkit.api.account.AccountSecurityApi;
import cn.norvavio.yunkit.api.account.AccountThirdApi;
import cn.norvavio.yunkit.api.account.AccountUpdateApi;

public class YunAccount{
    private static final String CN = "cn";
    private static final String I18N = "i18n";

    private AccountLoginApi loginAccountApi;
    private AccountUpdateApi updateAccountApi;
    private AccountQueryApi queryAccountApi;
    private AccountThirdApi thirdAccountApi;
    private AccountSecurityApi securityApi;

    public YunAccount() {
        // The result is discarded, and the call throws NullPointerException if the context in
        // YunConfig was set to null.
        YunConfig.instance().getAccountServer();
        //账号api
        loginAccountApi = new AccountLoginApi();
        updateAccountApi = new AccountUpdateApi();
        queryAccountApi = new AccountQueryApi();
        thirdAccountApi = new AccountThirdApi();
        securityApi = new AccountSecurityApi();
    }

    public AccountLoginApi getLoginApi() {
        return loginAccountApi;
    }

    public AccountQueryApi getQueryApi(){return queryAccountApi;}

    public AccountThirdApi getThirdApi() {return thirdAccountApi;}

    public AccountUpdateApi getUpdateApi(){return updateAccountApi;}

    public AccountSecurityApi getSecurityApi() {
        return securityApi;
    }

    /**
     * Maps a server URL to "cn" or "i18n" by exact equality with the two account server constants
     * in YunConfig, and any other value, including null, falls back to "cn".
     */
    private static String getTypeByServer(String server) {

        if (YunConfig.ACCOUNT_SERVER_CN.equals(server)) {
            return YunAccount.CN;
        } else if (YunConfig.ACCOUNT_SERVER_I18N.equals(server)) {
            return YunAccount.I18N;
        } else {
            return YunAccount.CN;
        }
    }
}
