/*
 * Opens a POST HttpURLConnection for a URL, through the session's proxy when one is set, and
 * applies the session's timeout. Failures are not thrown. They are reported to the session as a
 * debug key plus an S_Down status, which leaves the connection field unchanged. Other classes then
 * read or replace the connection through the Connector methods.
 */
package app.net.push;

import app.api.ClientSession;
import app.pmp.model.SessionContext;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class HttpConnector  implements Connector {
	private HttpURLConnection connection;
	private SessionContext session = null;

	public HttpConnector(SessionContext session) {
		this.session = session;
	}

	@Override
	public void open(String url) {
		try {
			if (session.proxy != null) {
				connection = (HttpURLConnection) (new URL(url))
						.openConnection(session.proxy);
			} else {
				connection = (HttpURLConnection) (new URL(url))
						.openConnection();
			}

			// The timeout is in milliseconds. A value of zero or less keeps the platform defaults.
			if (session.getConnectionTimeout() > 0) {
				// System properties are JVM-wide, so they also affect connections opened elsewhere
				// in the process.
				System.setProperty("sun.net.client.defaultConnectTimeout",
						String.valueOf(session.getConnectionTimeout()));
				System.setProperty("sun.net.client.defaultReadTime",
						String.valueOf(session.getConnectionTimeout()));
			}

			connection.setRequestMethod("POST");
			connection.setDefaultUseCaches(false);
			connection.setUseCaches(false);
			connection.setDoInput(true);
			// Output is needed for the sender's getOutputStream, and input for reading the reply.
			connection.setDoOutput(true);
			// -1 no timeout
			if (session.getConnectionTimeout() > 0) {
				connection.setConnectTimeout(session.getConnectionTimeout());
				connection.setReadTimeout(session.getConnectionTimeout());
			}
		} catch (MalformedURLException e) {
			session.notifyKey("connectToPMP-MalformedURLException",
					e.getMessage());
			session.notifyStatus(ClientSession.SessionStatus.S_Down,
					"MalformedURLException");
			e.printStackTrace();
		} catch (IOException e) {
			session.notifyKey("connectToPMP-IOException", e.getMessage());
			session.notifyStatus(ClientSession.SessionStatus.S_Down,
					"IOException");
			e.printStackTrace();
		}
	}

	@Override
	public HttpURLConnection getConnect() {
		
		return this.connection;
	}

	@Override
	public void setConnect(HttpURLConnection connection) {
		this.connection = connection;
		
	}

	@Override
	public void disconnect() {
		// Precondition: open must have produced a connection.
		connection.disconnect();
		
	}

}
