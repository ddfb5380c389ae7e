package standin;

import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;

/**
 * Sends https connections to named hosts (the WeChat token endpoint) to the stand-in, so the
 * app's own fixed URL reaches it. A URLStreamHandlerFactory, installed once per JVM, opens a
 * routed host's connections on the stand-in's http URL and hands every other host to the JDK's
 * own https handler. The routing table lives in System properties, so it holds across
 * Robolectric's sandbox class loaders.
 */
public class HttpsRouting {
    private static final String PREFIX = "standin.https.";

    /** From now on, https connections to host go to base (http://127.0.0.1:PORT). */
    public static synchronized void route(String host, String base) throws IOException {
        if (System.getProperty(PREFIX + "installed") == null) {
            final URL jdk = new URL("https://localhost/");
            URL.setURLStreamHandlerFactory(protocol -> !"https".equals(protocol) ? null : new URLStreamHandler() {
                @Override
                protected URLConnection openConnection(URL u) throws IOException {
                    String to = System.getProperty(PREFIX + u.getHost());
                    return to == null ? new URL(jdk, u.toExternalForm()).openConnection()
                            : new URL(to + u.getFile()).openConnection();
                }

                @Override
                protected int getDefaultPort() {
                    return 443;
                }
            });
            System.setProperty(PREFIX + "installed", "true");
        }
        System.setProperty(PREFIX + host, base);
    }
}
