/*
 * Holds a URL and session. Each send builds a new MessageSender, which opens its own connection,
 * and writes the message through it.
 */
package app.net.push;

import app.pmp.model.PmpException;
import app.pmp.model.SessionContext;

public class UrlConnection {
	private String url;
	private MessageSender sender;
	private SessionContext session = null;

	/**
	 * Leaves url and session null, so send throws until setUrl is called.
	 */
	public UrlConnection() {
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public UrlConnection(String url, SessionContext session) {
		this.url = url;
		this.session = session;
	}

	public void send(String msg) throws PmpException {
		// A null or empty URL is rejected with code 1000 before any connection opens.
		if (url == null || url.length() <= 0) {
			throw new PmpException("url cannot be null", 1000);
		}
		sender = new MessageSender(url, session);
		sender.send(msg);
	}

}
