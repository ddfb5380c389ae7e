/*
 * Account login, logout and server-check calls. checkServerConnected and login use the ipRetry
 * flag, while loginOut always uses the default strategy.
 */
package cn.norvavio.yunkit.api.account;

import cn.norvavio.yunkit.api.sign.AccountReqBuilder;
import cn.norvavio.yunkit.api.strategy.CancelRooter;
import cn.norvavio.yunkit.exception.YunException;
import cn.norvavio.yunkit.model.session.Session;
import cn.norvavio.yunkit.util.Codec;

public class AccountLoginApi extends AccountBaseApi {
    /**
     * true by default, so both calls that read it use the circle-mix-IP strategy unless the caller
     * opts out.
     */
    private boolean ipRetry = true;
    public AccountLoginApi() {
    }
    public AccountLoginApi(boolean ipRetry){
        this.ipRetry = ipRetry;
    }
    /**
     * 测试账户服务器连接
     *
     * @return 判断 result 是否为 ok
     * @throws YunException
     */
    public String checkServerConnected() throws YunException {
        return checkServerConnected(CancelRooter.DEFAULT_ROOTER);
    }

    public String checkServerConnected(CancelRooter rooter) throws YunException {
        AccountReqBuilder reqBuilder = create(0);
        reqBuilder.addPath("/api/server_ok");
        // optString gives "" when the reply has no result field.
        return execute(reqBuilder, ipRetry, rooter).optString("result");
    }

    /**
     * 登录
     *
     * @param account
     * @param password
     * @return 登录的用户信息
     * @throws YunException
     */
    public Session login(String account, String password) throws YunException {
        return login(account, password, CancelRooter.DEFAULT_ROOTER);
    }

    public Session login(String account, String password, CancelRooter rooter) throws YunException {
        AccountReqBuilder reqBuilder = create(2);
        // The password is encrypted with the builder's secret key, and the encrypt flag below
        // marks the body value as encrypted.
        String data = Codec.encrypt(password, reqBuilder.getKeyPair().getSecretKey());
        reqBuilder.addPath("/api/signin");
        reqBuilder.addBody("account", account);
        reqBuilder.addBody("password", data);
        reqBuilder.addBody("encrypt", true);
        // Session.fromJson receives the reply only after ApiRequestResult has already rejected
        // failing result values.
        return Session.fromJson(execute(reqBuilder, ipRetry, rooter));
    }

    /**
     * 退出
     *
     * @param token
     * @throws YunException
     */
    public void loginOut(String token) throws YunException {
        AccountReqBuilder reqBuilder = create(3);
        String data = Codec.encrypt(token, reqBuilder.getKeyPair().getSecretKey());
        // A null encryption result gives an empty path segment. Newlines are removed because the
        // encrypted token is used inside the URL path.
        if (data == null) {
            data = "";
        } else {
            data = data.replace("\n", "");
        }
        reqBuilder.addPath("/api/session/");
        reqBuilder.addPath(data);
        // This overload never applies IP retry, whatever ipRetry holds.
        execute(reqBuilder);
    }
}
