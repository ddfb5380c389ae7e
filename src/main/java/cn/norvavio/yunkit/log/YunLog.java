/*
 * A single shared logger named "yunkit" that writes both debug and error messages at FINE level.
 */
package cn.norvavio.yunkit.log;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * SDK debug log, written to java.util.logging at FINE level.
 */
public class YunLog {
    private static final YunLog instance = new YunLog();
    private final Logger logger = Logger.getLogger("yunkit");

    public static YunLog getInstance() {
        return instance;
    }

    public void d(String format, Object... args) {
        if (logger.isLoggable(Level.FINE)) {
            // Without arguments the format is logged as is, so a plain message containing '%' is
            // not parsed.
            logger.fine(args.length == 0 ? format : String.format(format, args));
        }
    }

    public void e(Throwable t, String format, Object... args) {
        // Unlike d, this formats even when FINE is off.
        logger.log(Level.FINE, args.length == 0 ? format : String.format(format, args), t);
    }
}
