/*
 * Hostname verifier whose verify call returns whatever the platform's default HttpsURLConnection
 * verifier decides for the same hostname and session.
 */
package hk.com.lanberel.util;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

class TrustAllHostnameVerifier implements HostnameVerifier {
  TrustAllHostnameVerifier(HttpClient2 httpClient) {

  }
  @Override
  public boolean verify(String hostname, SSLSession session) {
    return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
  }
}
