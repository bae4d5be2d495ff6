package certpinning;

import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.List;

import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import tls.cert.chain.ChainBuilder;
import tls.cert.chain.HostnameChecker;
import tls.cert.chain.TrustRootIndex;

/**
 * Trust manager for a trusted domain: the platform check, then the peer's certificates must form
 * a chain up to one of the trusted roots, and the leaf must name the host.
 */
public final class CertTrustManagerFactory {

    private CertTrustManagerFactory() {
    }

    public static TrustManager createTrustManager(final String host) throws GeneralSecurityException {
        TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        factory.init((KeyStore) null);
        X509TrustManager platform = null;
        for (TrustManager tm : factory.getTrustManagers()) {
            if (tm instanceof X509TrustManager) {
                platform = (X509TrustManager) tm;
                break;
            }
        }
        if (platform == null) {
            throw new GeneralSecurityException("No X509TrustManager");
        }
        return new PinningTrustManager(platform, host);
    }

    static final class PinningTrustManager implements X509TrustManager {
        private final X509TrustManager platform;
        private final String host;
        private final ChainBuilder chainBuilder;

        PinningTrustManager(X509TrustManager platform, String host) {
            this.platform = platform;
            this.host = host;
            this.chainBuilder = new ChainBuilder(new TrustRootIndex(platform.getAcceptedIssuers()));
        }

        @Override
        public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
            platform.checkClientTrusted(chain, authType);
        }

        @Override
        public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
            platform.checkServerTrusted(chain, authType);
            try {
                List<Certificate> cleaned = chainBuilder.buildChain(Arrays.<Certificate>asList(chain), host);
                if (!HostnameChecker.INSTANCE.matchesHost(host, (X509Certificate) cleaned.get(0))) {
                    throw new CertificateException("Certificate does not match host " + host);
                }
            } catch (SSLPeerUnverifiedException e) {
                throw new CertificateException(e.getMessage());
            }
        }

        @Override
        public X509Certificate[] getAcceptedIssuers() {
            return platform.getAcceptedIssuers();
        }
    }
}
