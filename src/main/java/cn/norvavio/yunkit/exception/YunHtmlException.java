/*
 * An HTML result error whose message is the result text itself. It asks for a retry only while the
 * network is connected and the result is null or empty.
 */
package cn.norvavio.yunkit.exception;

import cn.norvavio.ndt.Network;

public class YunHtmlException extends YunResultException {

    public YunHtmlException(String result, int code) {
        super(result, result, code, null);
    }

    @Override
    public boolean needRetry() {
        if (!Network.getInstance().isNetworkConnected())
            return false;
        
        String htmlRet = getResult();
        return htmlRet == null || htmlRet.length() == 0;
    }
}
