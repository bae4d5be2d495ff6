/*
 * Consumes messages that enqueue places on the session's receive queue, blocking on a condition
 * until one arrives. While the session has no token, each message is parsed as a login reply. This
 * sets name, sid and cid, reports the login status, starts either a pull or a heartbeat daemon
 * thread, and passes the l( payload to onLogin. Once sid has set the token, each message is split
 * on </script>. Every complete block that carries u( or q( goes to onUpdate or onQuery, and an
 * unfinished tail is joined to the next message.
 */
package app.net.push;

import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import app.api.ClientSession.SessionStatus;
import app.pmp.model.SessionContext;
import app.pmp.model.PmpException;

public class ResponseHandler implements Runnable {

	private Lock lock = new ReentrantLock();
	private final Condition notEmpty;
	public ResponseHandler(SessionContext pushState) {
		notEmpty = lock.newCondition();
		this.state = pushState;
	}

	SessionContext state = null;
	boolean running = true;
	
	@Override
	public void run() {
		// str holds text after the last </script> of a message so a block split across two
		// messages is joined before parsing.
		String str = "";
		while (state.running) {
		
			// The queue is checked under the lock that enqueue signals under, so no signal falls
			// between the check and await; the loop rechecks after every wakeup.
			lock.lock();
			try {
				while(state.receiveQueue.isEmpty()) {
					try {
						notEmpty.await();
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			} finally {
				lock.unlock();
			}
			
			if (state.token == null) {// first
				try {
					String resStr = state.receiveQueue.poll();
					
					if (state.closed) {
						System.out.println("SSL connect success!" + resStr);
					}
					if (resStr.length() != 0 && resStr.contains("\"name\":")
							&& resStr.contains(",\"reset_timer\":")) {
						int start = resStr.indexOf("\"name\":");
						int end = resStr.indexOf(",\"reset_timer\":");
						// The span between "name": and ,"reset_timer": is split on commas and read
						// by position: 0 name, 1 sid, 2 cid, 3 login code, 4 send timer, 5 receive
						// timer; each value is the text after the first ':' and keeps any quotes.
						String[] temp = resStr.substring(start, end).split(",");

						if (temp.length > 4) {

							String[] nameStr = temp[0].split(":");
							if (nameStr.length > 1) {
								state.info.setName(nameStr[1]);
							}
							String[] sidStr = temp[1].split(":");
							if (sidStr.length > 1) {
								state.info.setSid(sidStr[1]);
								state.token = sidStr[1];
							}
							String[] cidStr = temp[2].split(":");
							if (cidStr.length > 1) {
								state.info.setCid(cidStr[1]);
							}
							String[] aliveStr = temp[3].split(":");
							// Login codes: 0 is success and sets S_Active, while 1, 4 and 13 set
							// S_Unauthorised and 17 sets S_MaxClientsExceeded; any other code
							// leaves the status unchanged.
							if (aliveStr[1].trim().equals("0")) {
								state.sendStatus(SessionStatus.S_Active, "login successful", false);
							} else if (aliveStr[1].trim().equals("1")) {
								state.notifyStatus(SessionStatus.S_Unauthorised, "username or password error");
							} else if (aliveStr[1].trim().equals("4")) {
								state.notifyStatus(SessionStatus.S_Unauthorised, "API inner error");
							} else if (aliveStr[1].trim().equals("13")) {
								state.notifyStatus(SessionStatus.S_Unauthorised, "no licence");
							} else if (aliveStr[1].trim().equals("17")) {
								state.notifyStatus(SessionStatus.S_MaxClientsExceeded, "more than max user count");
							}
							String[] sendTimerStr = temp[4].split(":");
							if (sendTimerStr.length > 1) {
								state.info.setSendTimerExpire(Integer.parseInt(sendTimerStr[1]));
							}
							String[] recvTimerStr = temp[5].split(":");
							if (recvTimerStr.length > 1) {
								state.info.setRecvTimer(Integer.parseInt(recvTimerStr[1]));
								// sendMode is capped at the receive timer, e.g. sendMode 30 and
								// receive timer 20 give 20; a positive result starts pulling,
								// otherwise a positive receive timer starts heartbeats.
								if (state.sendMode > state.info.getRecvTimer()) {
									state.sendMode = state.info.getRecvTimer();
								}

								if (state.sendMode > 0) {
									String address = "{\"id\":\"pull\",\"name\":" +  state.info.getName() + ",\"sid\":" + state.info.getSid() + ",\"cid\":" + state.info.getCid() + "}";
									// The pull request JSON is stored in lastMessage and the
									// heartbeat JSON in address, where the respective task can
									// read it from the shared state.
									state.lastMessage = address;
									RequestChannel rc = new RequestChannel(state.url,  state);
									Thread pullThread = new Thread(new PullTask(this, rc));

									// Daemon threads, so these background tasks never keep the JVM
									// alive on their own.
									pullThread.setDaemon(true);
									pullThread.start();
								} else if (state.info.getRecvTimer() > 0) {
									String address = "{\"id\":\"heartbeat\",\"name\":" + state.info.getName() + ",\"sid\":" + state.info.getSid() + ",\"cid\":" + state.info.getCid() + "}";
									state.address = address;
									RequestChannel rc = new RequestChannel(state.url, state);
									 
									Thread heartbeatThread = new Thread(new HeartBeatTask(this, rc));
									heartbeatThread.setDaemon(true);
									heartbeatThread.start();
								}
							}
							// The login payload runs from just after ">l(" to the last
							// ");</script>"; without both markers the session goes S_Down even if
							// the login code was 0.
							if (resStr.lastIndexOf(");</script>") > -1 && resStr.indexOf(">l(") > -1) {
								state.setPMPConnectionStatus(0);
								String jsonstr = resStr.substring(resStr.indexOf(">l(") + 3, resStr.lastIndexOf(");</script>"));
								state.notifier.onLogin(jsonstr);
							} else {
								state.notifyStatus(SessionStatus.S_Down, "login response error");
							}
						}
					}
				} catch (PmpException e) {
					state.notifyStatus(SessionStatus.S_Down, e.getMessage());
					e.printStackTrace();
				}
			} else {
				String str1 = state.receiveQueue.poll();
				int index = str1.indexOf("</script>");
				String result = "";
				// handle every complete script block; keep an unfinished tail for the next message
				while (index != -1) {
					result = str1.substring(0, index);
					try {
						
						// Skipping index + 9 drops the nine characters of "</script>". For
						// "A</script>B", block A is handled and "B" is kept in str1.
						str1 = str1.substring(index + 9);
						str += result;
						// Only the first u( or q( in a block is delivered, cut at the first ");"
						// in the block.
						if(str.indexOf(">u(")!=-1){
							str = str.substring(str.indexOf(">u(") + 3, str.indexOf(");"));
							state.notifier.onUpdate(str);
						}else if(str.indexOf(">q(")!=-1){
							str = str.substring(str.indexOf(">q(") + 3, str.indexOf(");"));
							state.notifier.onQuery(str);
						}
					
					} catch (PmpException e) {
						e.printStackTrace();
					}
					
					index = str1.indexOf("</script>");
					str = "";
				}
				// The leftover tail, such as "B" above, is prefixed to the next message's first
				// block.
				str += str1;
				
			}
		}
	}

	
	/**
	 * Called from producer threads; the message is added before signalling, so a woken run loop
	 * always finds it.
	 */
	public void enqueue(String msg) {
		state.receiveQueue.add(msg);
		try {
	        lock.lock();
	        notEmpty.signal();
	    } finally {
	        lock.unlock();
	    }
	}
	
}
