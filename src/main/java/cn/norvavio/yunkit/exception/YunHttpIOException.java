package cn.norvavio.yunkit.exception;

import cn.norvavio.ndt.Network;

import java.io.IOException;

/**
 * A request that failed on the network before a reply was read.
 */
public class YunHttpIOException extends YunException {

    public YunHttpIOException(IOException e) {
        super(e);
    }

    /**
     * Retried only while the network is connected.
     */
    @Override
    public boolean needRetry() {
        return Network.getInstance().isNetworkConnected();
    }
}
