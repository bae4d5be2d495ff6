/*
 * Abstracts opening, exposing, replacing and closing one HttpURLConnection.
 */
package app.net.push;

import java.net.HttpURLConnection;

public interface Connector {
	void open(String url);
	HttpURLConnection getConnect();
	void setConnect(HttpURLConnection connection);
	void disconnect();
}
