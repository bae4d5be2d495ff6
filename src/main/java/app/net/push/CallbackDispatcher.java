/*
 * Delivers one server message to every registered listener, on its own thread, choosing the
 * delivery by a numeric type. run takes a permit from the shared semaphore, selects a branch by
 * type and walks the listener list. For each ResponseHandler it parses the message into a model
 * object and calls the matching handler method. Any other listener gets the raw string through a
 * SubscriptionApi method. Dispatchers sharing one semaphore run their switch bodies at most as
 * many at a time as it has permits.
 */
package app.net.push;

import app.api.ResponseHandler;
import app.api.SubscriptionApi;
import app.parser.JsonDecoder;
import app.model.CodeMessage;
import app.model.KeyMessage;
import app.model.StatusMessage;
import app.json.QueryJson;

import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.Semaphore;

/**
 * 将服务器返回的消息根据消息的类型进行分发
 */

public class CallbackDispatcher extends Thread {
	/**
	 * Selects the switch branch. A value with no case reaches no listener and is not logged.
	 */
	private int type;
	private String message;
	/**
	 * Raw list that may mix ResponseHandler and SubscriptionApi entries. It is read by index only
	 * and is never modified here.
	 */
	private ArrayList listeners;
	/**
	 * Shared with other dispatchers. It gates the whole switch body.
	 */
	Semaphore semaphore;

	public CallbackDispatcher(int type, String message, ArrayList listeners,
			Semaphore semaphore) {
		this.type = type;
		this.message = message;
		this.listeners = listeners;
		this.semaphore = semaphore;
	}

	public void run() {
		try {
			// Acquired before the inner try, so release only runs after a permit was actually
			// taken. An interrupt while waiting skips both the release and the dispatch.
			semaphore.acquire();
			try {
			switch (type) {
			case 0:
				System.out.println("LOGIN_MSG:" + message);
				// Listeners are walked from last to first. Non-ResponseHandler entries are cast to
				// SubscriptionApi, and a failed cast ends the loop.
				for (int i = listeners.size() - 1; i >= 0; i--) {
					if (listeners.get(i) instanceof ResponseHandler) {
						// Parse or handler errors are swallowed for each listener, so a malformed
						// message still reaches the listeners after it.
						try {
							ResponseHandler subscribeHandler = (ResponseHandler) listeners
									.get(i);
							subscribeHandler.handleClientConfig(QueryJson
									.parseClientInfo(message));
						} catch (Exception e) {
						}
					} else {
						((SubscriptionApi) listeners.get(i)).queryTopic(message);
					}
				}
				break;
			case 6:
				System.out.println("DEBUG_MSG:" + message);
				for (int i = listeners.size() - 1; i >= 0; i--) {
					if (listeners.get(i) instanceof ResponseHandler) {
						try {
							ResponseHandler subscribeHandler = (ResponseHandler) listeners
									.get(i);
							// The message must decode to a JSON object. A missing "key" or "msg"
							// leaves that field null, and a non-string value throws inside the
							// swallowed try.
							Map rs = (Map) (new JsonDecoder()).decode(message);
							KeyMessage messageRetrun = new KeyMessage();
							messageRetrun.setKey((String) rs.get("key"));
							messageRetrun.setMsg((String) rs.get("msg"));
							subscribeHandler.handleKeyMessage(messageRetrun);
						} catch (Exception e) {
						}
					} else {
						((SubscriptionApi) listeners.get(i)).subscribe(message);
					}
				}
				break;
			case 4:
				System.out.println("CONNECTION_STATUS_MSG:" + message);
				for (int i = listeners.size() - 1; i >= 0; i--) {
					if (listeners.get(i) instanceof ResponseHandler) {
						try {
							ResponseHandler subscribeHandler = (ResponseHandler) listeners
									.get(i);
							Map rs = (Map) (new JsonDecoder()).decode(message);
							StatusMessage statusReturn = new StatusMessage();
							statusReturn.setMsg((String) rs.get("msg"));
							statusReturn.setStatus((String) rs.get("status"));
							subscribeHandler.handleStatusMessage(statusReturn);
						} catch (Exception e) {
						}
					} else {
						((SubscriptionApi) listeners.get(i)).queryPage(message);
					}
				}
				break;
			case 1:
				System.out.println("SUB_MSG:" + message);
				for (int i = listeners.size() - 1; i >= 0; i--) {
					if (listeners.get(i) instanceof ResponseHandler) {
						try {
							ResponseHandler subscribeHandler = (ResponseHandler) listeners
									.get(i);
							subscribeHandler.handleSubscribeResult(QueryJson
									.parseSubscribeReturn(message));
						} catch (Exception e) {
						}
					} else {
						((SubscriptionApi) listeners.get(i))
								.unsubscribe(message);
					}

				}
				break;
			// Unlike the other branches, this one prints no log line before delivering.
			case 2:
				for (int i = listeners.size() - 1; i >= 0; i--) {
					if (listeners.get(i) instanceof ResponseHandler) {
						try {
							ResponseHandler subscribeHandler = (ResponseHandler) listeners
									.get(i);
							subscribeHandler.handleQueryResult(QueryJson
									.parseQueryResult(message));
						} catch (Exception e) {
						}
					} else {
						((SubscriptionApi) listeners.get(i)).query(message);
					}
				}
				break;
			case 5:
				System.out.println("QUERY_CONFIRM_MSG:" + message);
				for (int i = listeners.size() - 1; i >= 0; i--) {
					if (listeners.get(i) instanceof ResponseHandler) {
						try {
							ResponseHandler subscribeHandler = (ResponseHandler) listeners
									.get(i);
							subscribeHandler.handleValueResult(QueryJson
									.parsePushResult(message));
						} catch (Exception e) {
						}
					} else {
						((SubscriptionApi) listeners.get(i)).queryDay(message);
					}
				}
				break;
			case 3:
				System.out.println("EXCEPTION_MSG:" + message);
				for (int i = listeners.size() - 1; i >= 0; i--) {
					if (listeners.get(i) instanceof ResponseHandler) {
						try {
							ResponseHandler subscribeHandler = (ResponseHandler) listeners
									.get(i);
							// The fields are read from "rc" and "desc", e.g. {"rc":"1","desc":"x"}
							// gives code "1" and msg "x".
							Map rs = (Map) (new JsonDecoder()).decode(message);
							// {"rc","desc"}
							CodeMessage messageRetrun = new CodeMessage();
							messageRetrun.setCode((String) rs.get("rc"));
							messageRetrun.setMsg((String) rs.get("desc"));
							subscribeHandler.handleCodeMessage(messageRetrun);
						} catch (Exception e) {
						}
					} else {
						((SubscriptionApi) listeners.get(i)).onMessage(message);
					}

				}
				break;
			}
			} finally {
				// Release runs even if an exception escapes the switch, so the permits stay level.
				semaphore.release();
			}
		} catch (Exception e) {
			// Reached when acquire is interrupted, or when a SubscriptionApi call or cast throws.
			e.printStackTrace();
		}
	}
}
