/*
 * An XML result error that keeps its message separate from the result text. It asks for a retry
 * only while the network is connected and the result is null or empty.
 */
package cn.norvavio.yunkit.exception;

import cn.norvavio.ndt.Network;

public class YunXmlException extends YunResultException {

    public YunXmlException(String result, String message, int code) {
        super(result, message, code, null);
    }

    @Override
    public boolean needRetry() {
        if (!Network.getInstance().isNetworkConnected())
            return false;

        String xmlRet = getResult();
        return xmlRet == null || xmlRet.length() == 0;
    }
}
