/*
 * Finds a trusted certificate that issued the given one, or returns null.
 */
package tls.cert.chain;

import java.security.cert.X509Certificate;

public interface RootFinder {
    X509Certificate findIssuer(X509Certificate certificate);
}
