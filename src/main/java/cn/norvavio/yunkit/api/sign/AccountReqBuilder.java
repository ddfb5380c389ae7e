package cn.norvavio.yunkit.api.sign;

import cn.norvavio.yunkit.model.session.SignKeyPair;

/**
 * Requests to the account server, signed with the app's own key pair.
 */
public class AccountReqBuilder extends SignReqBuilder {

    public static final SignKeyPair KEY_PAIR = new SignKeyPair(
            "showtime-android-3f9c2a7e51d84b06", "b7e04c93d2a15f68e1c9a43b0d76f25e");

    public AccountReqBuilder(String server, int method) {
        super(server, KEY_PAIR, method);
    }
}
