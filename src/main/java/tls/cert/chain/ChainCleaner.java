/*
 * Abstract step that turns a presented certificate chain for a host into a cleaned path, or throws
 * SSLPeerUnverifiedException.
 */
package tls.cert.chain;

import java.security.cert.Certificate;
import java.util.List;

import javax.net.ssl.SSLPeerUnverifiedException;

public abstract class ChainCleaner {
    public abstract List<Certificate> buildChain(List<Certificate> chain, String hostName) throws SSLPeerUnverifiedException;
}
