/*
 * Queues an outgoing message on the shared session context and starts a new RequestThread for each
 * dispatch; that thread polls the queue and sends through a fresh RequestSender.
 */
package app.net.push;

import app.pmp.model.SessionContext;
import app.pmp.model.PmpException;

public class RequestChannel {

	private RequestThread thread  = null;
	private SessionContext state = null;
	private String url;

	public RequestChannel(String url, SessionContext pushState) throws PmpException {
		this.url = url;
		this.state = pushState;
		init();
	}

	public void dispatch(String str) {
		state.sendQueue.add(str);
		// Each call creates and starts its own thread, and the field keeps only the most recent
		// one, so concurrent dispatches each poll one message from the shared queue in whatever
		// order they run.
		thread = new RequestThread(url, state);
		thread.start();

	}

	public void init() throws PmpException {

	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

}
