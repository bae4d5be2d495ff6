/*
 * Builds a certificate path from a presented chain. Starting with the first certificate, it
 * repeatedly looks for an issuer of the last certificate in the path. It checks first among the
 * trusted roots supplied by a RootFinder and then among the presented certificates not yet used,
 * and appends each issuer it finds. It returns once a trusted certificate that is self-signed has
 * been reached, or when no further issuer exists after some trusted certificate was found.
 * Otherwise it throws SSLPeerUnverifiedException.
 */
package tls.cert.chain;

import java.security.GeneralSecurityException;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.Iterator;
import java.util.List;

import javax.net.ssl.SSLPeerUnverifiedException;

public final class ChainBuilder extends ChainCleaner {
    private final RootFinder trustRootIndex;

    public ChainBuilder(RootFinder trustRootIndex) {
        this.trustRootIndex = trustRootIndex;
    }

    @Override
    public List<Certificate> buildChain(List<Certificate> chain, String hostName) throws SSLPeerUnverifiedException {
        // The first certificate is taken as the leaf. The rest wait in a queue from which used
        // intermediates are removed, so none is appended twice. An empty chain makes removeFirst
        // throw NoSuchElementException.
        Deque<Certificate> queue = new ArrayDeque<>(chain);

        List<Certificate> result = new ArrayList<>();
        result.add(queue.removeFirst());
        boolean trustedRootFound = false;

        // Follow the chain to the source.
        followChain:
        for (int c = 0; c < 9; c++) {
            X509Certificate toVerify = (X509Certificate) result.get(result.size() - 1);

            X509Certificate trustedCa = trustRootIndex.findIssuer(toVerify);

            if (trustedCa != null) {
                trustedRootFound = true;
                // The trusted certificate is left out only when it equals the leaf itself in a
                // path of one; in every other case it is appended.
                if (result.size() > 1 || !toVerify.equals(trustedCa)) {
                    result.add(trustedCa);
                }

                if (isIssuedBy(trustedCa, trustedCa)) {
                    return result;
                }
                // A trusted certificate that is not self-signed becomes the next one to verify, so
                // a trusted intermediate can lead on to a trusted root.
                continue;
            }

            // Search for the certificate in the chain that signed this certificate.
            Iterator<Certificate> iterator = queue.iterator();
            while (iterator.hasNext()) {
                X509Certificate signingCert = (X509Certificate) iterator.next();
                if (isIssuedBy(toVerify, signingCert)) {
                    iterator.remove();
                    result.add(signingCert);
                    continue followChain;
                }
            }

            // Running out of issuers is accepted only after some trusted certificate was reached,
            // and the path built so far is returned.
            if (trustedRootFound) {
                return result;
            }

            throw new SSLPeerUnverifiedException("Failed to find a trusted cert that signed " + toVerify);
        }

        throw new SSLPeerUnverifiedException("Certificate chain too long: " + result);
    }

    @Override
    public boolean equals(Object other) {
        if (other == this)
            return true;

        // Equality and hashCode depend only on the RootFinder, so two builders over equal indexes
        // compare equal.
        if (!(other instanceof ChainBuilder) || !((ChainBuilder) other).trustRootIndex.equals(trustRootIndex))
            return false;

        return true;
    }

    @Override
    public int hashCode() {
        return trustRootIndex.hashCode();
    }

    /**
     * Returns true if {@code trustedCa} issued {@code certificate}.
     */
    private boolean isIssuedBy(X509Certificate certificate, X509Certificate trustedCa) {
        // Verify the trusted CA's subject matches the certificate's issuer.
        if (!certificate.getIssuerDN().equals(trustedCa.getSubjectDN()))
            return false;
        // Verify that the the trusted CA directly signed the certificate.
        try {
            // The name comparison acts as a cheap filter before the signature check. Any
            // verification failure, such as a bad signature or an unsupported algorithm, counts as
            // not issued.
            certificate.verify(trustedCa.getPublicKey());
        } catch (GeneralSecurityException e) {
            return false;
        }
        return true;
    }
}
