// Stand-in for a certificate-pinning SDK (not served on Maven Central): gives the socket factory for a
// host; here the platform's default, which checks certificates as usual.
package common.net.ssl.factory;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

public class SslSocketFactories {
    private static final SslSocketFactories instance = new SslSocketFactories();

    public static SslSocketFactories getInstance() {
        return instance;
    }

    public SSLSocketFactory getSocketFactory(String host) {
        return HttpsURLConnection.getDefaultSSLSocketFactory();
    }
}
