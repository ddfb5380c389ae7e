package cn.norvavio.yunkit.model.qing;

import cn.norvavio.yunkit.model.YunData;

/**
 * The server's answer to a sign-in confirmed by scanning a QR code.
 */
public class QrLoginInfo extends YunData {
    private static final long serialVersionUID = 4408117462135216907L;
}
