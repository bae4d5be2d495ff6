/*
 * Adds no methods to HostnameVerifier; it only gives the standard verify(hostname, session) check
 * a type of its own in this package.
 */
package app.tls;

import javax.net.ssl.HostnameVerifier;

public interface TlsHostnameVerifier extends HostnameVerifier {

}
