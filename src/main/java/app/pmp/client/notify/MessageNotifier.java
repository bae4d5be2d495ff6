package app.pmp.client.notify;

import app.net.push.CallbackDispatcher;
import app.pmp.model.PmpException;

import java.util.ArrayList;
import java.util.concurrent.Semaphore;

/**
 * 消息通知: hands every message of the session to the registered listeners, each one on a
 * CallbackDispatcher thread of its own. The message types are those of CallbackDispatcher: 0 login,
 * 1 update, 2 query, 3 error, 4 status, 5 command, 6 debug.
 */
public class MessageNotifier {

	private final ArrayList<ClientOptions> listeners = new ArrayList<ClientOptions>();
	/**
	 * One permit: dispatchers deliver one message at a time.
	 */
	private final Semaphore semaphore = new Semaphore(1);

	public void setOptions(ClientOptions options) {
		if (options != null && !listeners.contains(options)) {
			listeners.add(options);
		}
	}

	private void dispatch(int type, String msg) throws PmpException {
		if (msg == null) {
			throw new PmpException("empty message");
		}
		new CallbackDispatcher(type, msg, listeners, semaphore).start();
	}

	public void onLogin(String msg) throws PmpException {
		dispatch(0, msg);
	}

	public void onUpdate(String msg) throws PmpException {
		dispatch(1, msg);
	}

	public void onQuery(String msg) throws PmpException {
		dispatch(2, msg);
	}

	/**
	 * Called from catch blocks, so it declares no checked exception.
	 */
	public void onError(String msg) {
		try {
			dispatch(3, msg);
		} catch (PmpException e) {
			e.printStackTrace();
		}
	}

	public void sendJson(String msg) throws PmpException {
		dispatch(4, msg);
	}

	public void onCommand(String msg) throws PmpException {
		dispatch(5, msg);
	}

	public void sendKeyJson(String msg) throws PmpException {
		dispatch(6, msg);
	}
}
