/*
 * Checks whether a server certificate covers a host name and serves as a HostnameVerifier. Hosts
 * that are IP addresses are compared, ignoring case, against the certificate's IP
 * subject-alternative names. Other hosts are lower-cased and matched against DNS names, which may
 * use one leading "*." wildcard covering exactly one label. Only subject alternative names are
 * consulted. verify applies this check to the first peer certificate of a session.
 */
package tls.cert.chain;

import java.security.cert.Certificate;
import java.security.cert.CertificateParsingException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import tls.cert.HostAddressUtil;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLException;
import javax.net.ssl.SSLSession;

public final class HostnameChecker implements HostnameVerifier {
    /**
     * The single shared instance; the constructor is private.
     */
    public static final HostnameChecker INSTANCE = new HostnameChecker();

    private HostnameChecker() {
    }

    public boolean matchesHost(String host, X509Certificate cert) {
        if (HostAddressUtil.isIpAddress(host)) {
            // In the list returned by getSubjectAlternativeNames, type 7 marks an IP-address entry
            // and type 2 a DNS-name entry.
            List<String> names = getHostNamesOfType(cert, 7);
            for (String name : names) {
                if (host.equalsIgnoreCase(name)) {
                    return true;
                }
            }
        } else {
            String hostLowerCased = host.toLowerCase(Locale.US);

            List<String> names = getHostNamesOfType(cert, 2);
            for (String name : names) {
                if (strictWildcardMatches(hostLowerCased, name)) {
                    return true;
                }
            }
        }
        return false;
    }

    private boolean strictWildcardMatches(String hostName, String pattern) {
        // Null or empty values, a leading dot or a trailing ".." make either side fail before any
        // matching is tried.
        if (hostName == null
                || hostName.length() == 0
                || hostName.startsWith(".")
                || hostName.endsWith("..")) {
            return false;
        }
        if (pattern == null
                || pattern.length() == 0
                || pattern.startsWith(".")
                || pattern.endsWith("..")) {
            return false;
        }
        // Both sides get a trailing dot, so "a.b" and "a.b." compare equal.
        if (!hostName.endsWith(".")) {
            hostName += '.';
        }
        if (!pattern.endsWith(".")) {
            pattern += '.';
        }
        pattern = pattern.toLowerCase(Locale.US);
        // hostName and pattern are now in lower case -- domains are case-insensitive.

        if (!pattern.contains("*")) {
            return hostName.equals(pattern);
        }
        // Only a leading "*." with no other asterisk is accepted, so "f*.a.b" and "*.*.b" fail.
        if (!pattern.startsWith("*.")
                || pattern.indexOf('*', 1) != -1) {
            return false;
        }

        // A bare "*." pattern is refused, and a host shorter than the pattern cannot match.
        if (hostName.length() < pattern.length() || "*.".equals(pattern)) {
            return false;
        }

        // Example: the pattern "*.a.b." gives the suffix ".a.b.". The host "x.a.b." ends with it,
        // and the part before it, "x", has no dot, so it matches. The host "y.x.a.b." fails
        // because "y.x" contains a dot.
        String suffix = pattern.substring(1);
        if (!hostName.endsWith(suffix)) {
            return false;
        }

        int suffixStartIndexInHostName = hostName.length() - suffix.length();
        if (suffixStartIndexInHostName > 0) {
            int lastDotBeforeSuffixIndex = hostName.lastIndexOf('.', suffixStartIndexInHostName - 1);
            return lastDotBeforeSuffixIndex == -1;
        }
        return true;
    }

    @Override
    public boolean verify(String hostName, SSLSession session) {
        try {
            // An unverified peer makes getPeerCertificates throw an SSLException subclass, which
            // ends here as false.
            Certificate[] certificates = session.getPeerCertificates();
            return matchesHost(hostName, (X509Certificate) certificates[0]);
        } catch (SSLException e) {
            return false;
        }
    }

    /**
     * IP entries come first, then DNS names, all as strings.
     */
    public static List<String> getHostNames(X509Certificate cert) {
        List<String> ipAddresses = getHostNamesOfType(cert, 7);
        List<String> dnsNames = getHostNamesOfType(cert, 2);
        List<String> answer = new ArrayList<>(ipAddresses.size() + dnsNames.size());
        answer.addAll(ipAddresses);
        answer.addAll(dnsNames);
        return answer;
    }

    private static List<String> getHostNamesOfType(X509Certificate cert, int type) {
        List<String> result = new ArrayList<>();
        try {
            // A certificate without the extension returns null here, which is treated as having no
            // names; a parsing failure also gives an empty list.
            Collection<List<?>> subjectAltNames = cert.getSubjectAlternativeNames();
            if (subjectAltNames == null) {
                return Collections.emptyList();
            }
            for (List<?> altName : subjectAltNames) {
                if (altName == null || altName.size() < 2) {
                    continue;
                }
                // Each entry is a list of type then value; entries that are null, too short or of
                // another type are skipped.
                Integer altNameType = (Integer) altName.get(0);
                if (altNameType == null || altNameType != type) {
                    continue;
                }
                String hostName = (String) altName.get(1);
                if (hostName != null) {
                    result.add(hostName);
                }
            }
        } catch (CertificateParsingException e) {
            return Collections.emptyList();
        }
        return result;
    }
}
