/*
 * Indexes trusted certificates by subject name for issuer lookup. findIssuer takes the
 * certificates whose subject equals the given certificate's issuer and returns the first whose
 * public key verifies that certificate's signature. Several certificates may share one subject;
 * they are tried in the order they were passed in.
 */
package tls.cert.chain;

import java.security.PublicKey;
import java.security.cert.X509Certificate;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import javax.security.auth.x500.X500Principal;

public final class TrustRootIndex implements RootFinder {
    private final Map<X500Principal, Set<X509Certificate>> certsBySubject;

    public TrustRootIndex(X509Certificate... certificates) {
        // LinkedHashMap and LinkedHashSet keep insertion order, which decides which of several
        // matching issuers is returned. A certificate passed twice is stored once when the two are
        // equal.
        certsBySubject = new LinkedHashMap();
        for (X509Certificate certificate : certificates) {
            X500Principal subjectDN = certificate.getSubjectX500Principal();
            Set<X509Certificate> certificatesInSubject = certsBySubject.get(subjectDN);
            if (certificatesInSubject == null) {
                certificatesInSubject = new LinkedHashSet(1);
                certsBySubject.put(subjectDN, certificatesInSubject);
            }
            certificatesInSubject.add(certificate);
        }
    }

    @Override
    public X509Certificate findIssuer(X509Certificate certificate) {
        X500Principal issuerDN = certificate.getIssuerX500Principal();
        Set<X509Certificate> certificatesInSubject = certsBySubject.get(issuerDN);
        if (certificatesInSubject == null)
            return null;

        for (X509Certificate issuer : certificatesInSubject) {
            PublicKey publicKey = issuer.getPublicKey();
            try {
                // Any verification exception simply moves on to the next candidate. Null comes
                // back when no subject matches or no key verifies.
                certificate.verify(publicKey);
                return issuer;
            } catch (Exception ignored) {
            }
        }
        return null;
    }

    @Override
    public boolean equals(Object other) {
        if (other == this)
            return true;

        // Equality compares the whole map from subject to certificates.
        if (!(other instanceof TrustRootIndex) || !((TrustRootIndex) other).certsBySubject.equals(certsBySubject))
            return false;

        return true;
    }

    @Override
    public int hashCode() {
        return certsBySubject.hashCode();
    }
}
