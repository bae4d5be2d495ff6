/*
 * Decides by regex whether a host string is a literal IP address, first stripping one pair of
 * square brackets.
 */
package tls.cert;

import java.util.regex.Pattern;

/**
 * Tells literal IP addresses (IPv4 dotted quads and IPv6, bracketed or not) from host names.
 */
public final class HostAddressUtil {
    private static final Pattern IPV4 = Pattern.compile(
            "^(25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)(\\.(25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)){3}$");
    private static final Pattern IPV6_CHARS = Pattern.compile("^[0-9a-fA-F:.]+$");

    private HostAddressUtil() {
    }

    public static boolean isIpAddress(String host) {
        if (host == null || host.length() == 0) {
            return false;
        }
        if (host.startsWith("[") && host.endsWith("]")) {
            host = host.substring(1, host.length() - 1);
        }
        if (IPV4.matcher(host).matches()) {
            return true;
        }
        // IPv6: hex groups separated by colons, at least two colons, optionally ending in IPv4
        if (host.indexOf(':') != host.lastIndexOf(':') && IPV6_CHARS.matcher(host).matches()) {
            int dot = host.indexOf('.');
            if (dot == -1) {
                return true;
            }
            return IPV4.matcher(host.substring(host.lastIndexOf(':') + 1)).matches();
        }
        return false;
    }
}
