package standin;

import cn.norvavio.yunkit.ResultStatus;

import org.json.JSONObject;

/**
 * Stand-in cloud back end: Sign-in, sessions and sign-out: the account server's calls and the cloud-drive's login calls.
 */
class AccountRoutes {

    AccountRoutes(CloudServer server) {
        final Accounts accounts = server.accounts;

        server.route("GET", "/api/server_ok", call -> {
            call.app();
            return new JSONObject();
        });
        server.route("POST", "/api/signin", call -> {
            call.app();
            String password = call.need("password");
            if (call.json().optBoolean("encrypt")) {
                password = Accounts.decrypt(password);
            }
            Accounts.User user = accounts.byAccount(call.need("account"));
            if (user == null) {
                throw Refusal.forbidden(ResultStatus.INVAILID_ACCOUNT);
            }
            if (!user.password.equals(password)) {
                throw Refusal.forbidden(ResultStatus.WRONG_PASSWORD);
            }
            return new JSONObject(Accounts.sessionFields(accounts.open(user)));
        });
        server.route("DELETE", "/api/session/(.+)", call -> {
            accounts.end(call.sid(Accounts.decrypt(call.path(1))));
            return new JSONObject();
        });
        server.route("GET", "/api/time", call -> {
            call.app();
            return new JSONObject().put("time", System.currentTimeMillis() / 1000);
        });
        server.route("POST", "/api/auth/qrcode_login", call -> {
            Accounts.Session session = call.session();
            if (call.json().length() == 0) {
                throw Refusal.invalid(ResultStatus.LACK_OF_ARGUMENT);
            }
            return new JSONObject().put("userid", session.user.id);
        });
        server.route("DELETE", "/api/users/logout", call -> {
            accounts.end(call.session());
            return new JSONObject();
        });
        server.route("POST", "/api/users/auth/sso", call -> new JSONObject().put("wps_sid", call.session().wpsSid));
    }
}
