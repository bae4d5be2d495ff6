/*
 * Opens an HTTPS POST connection for the push channel. It uses a TLS context with the platform's
 * default key and trust managers, the session's proxy if one is set, and 50-second connect and
 * read timeouts. Callers call open first, then use getConnect for streams and disconnect to close.
 * When open fails the session goes to S_Down and conn keeps its previous value, which is null for
 * a new instance.
 */
package app.net.push;

import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.URL;
import java.security.SecureRandom;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;

import app.api.ClientSession.SessionStatus;
import app.pmp.model.SessionContext;

public class SslConnection implements Connector {

	private HttpsURLConnection conn;

	private SessionContext state = null;

	public SslConnection(SessionContext pushState) {
		state = pushState;
	}

	@Override
	public void open(String url) {
		try {
			SSLContext sslContext = SSLContext.getInstance("TLS");
			sslContext.init(null, null, new SecureRandom());
			SSLSocketFactory sslFactory = sslContext.getSocketFactory();

			URL url1 = new URL(url);

			// When a proxy is configured the connection is opened through it; without one the
			// system default proxy selection applies.
			if (state.proxy != null) {
				conn = (HttpsURLConnection) url1.openConnection(state.proxy);
			} else {
				conn = (HttpsURLConnection) url1.openConnection();
			}

			// These system properties apply process-wide; the per-connection limits are set
			// directly on conn further down.
			System.setProperty("sun.net.client.defaultConnectTimeout", "50000");// ms
			System.setProperty("sun.net.client.defaultReadTime", "50000");

			// Request settings must be applied before the connection is used for streams, so open
			// configures everything before returning.
			conn.setSSLSocketFactory(sslFactory);
			conn.setRequestMethod("POST");
			conn.setDefaultUseCaches(false);
			conn.setUseCaches(false);
			conn.setDoInput(true);
			conn.setDoOutput(true);

			conn.setHostnameVerifier(new TrustAllHostnameVerifier());

			conn.setConnectTimeout(50000);// ms
			conn.setReadTimeout(50000);
		} catch (Exception e) {
			state.notifyStatus(SessionStatus.S_Down, e.getMessage());
			e.printStackTrace();
		}
	}

	class TrustAllHostnameVerifier implements HostnameVerifier {

		/**
		 * Despite the class name, it passes each check to the default HttpsURLConnection hostname
		 * verifier and returns its result.
		 */
		@Override
		public boolean verify(String hostname, SSLSession session) {
			return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
		}
	}

	@Override
	public HttpURLConnection getConnect() {
		return conn;
	}

	@Override
	public void setConnect(HttpURLConnection conn) {
		// The cast requires an HttpsURLConnection; a plain HTTP connection causes a
		// ClassCastException here.
		this.conn = (HttpsURLConnection) conn;
	}

	@Override
	public void disconnect() {
		// Relies on a successful open or setConnect; with conn still null this throws a
		// NullPointerException.
		conn.disconnect();
	}

}
