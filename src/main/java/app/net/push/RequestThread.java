/*
 * A one-shot thread that takes the head of the session's send queue and sends it through a new
 * RequestSender, so each run opens its own connection.
 */
package app.net.push;

import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import app.pmp.model.SessionContext;

public class RequestThread extends Thread {
	
	private SessionContext state = null;
	private Lock lock = new ReentrantLock();
	private String address;
	
	public RequestThread(String url, SessionContext pushState) {
		lock.newCondition();
		this.address = url;
		this.state = pushState;
	}

	@Override
	public void run() {

		// poll returns null when another thread has already taken the message.
		String str = state.sendQueue.poll();
		RequestSender connectSSl = new RequestSender(address, state);
		connectSSl.send(str);
	
	}

}
