/*
 * While the session state's running flag holds, it dispatches the heartbeat address, reports it as
 * a debug key and sleeps.
 */
package app.net.push;

class HeartBeatTask implements Runnable {
	final ResponseHandler handler;

	private final RequestChannel sender;

	HeartBeatTask(ResponseHandler handler, RequestChannel sender) {
		this.handler = handler;
		this.sender = sender;
	}

	public void run() {
		while (handler.state.running) {
			sender.dispatch(handler.state.address);
			
			handler.state.notifyKey("heartBeat", handler.state.address);
			try {
				// recvTimer is in seconds, e.g. 30 gives 30000 ms. An interrupt only logs, and the
				// loop goes on.
				Thread.sleep(handler.state.info.getRecvTimer() * 1000);
			} catch (InterruptedException e) {
				System.out.println("jordan:===============send heartBeat message:"
						+ e.getMessage());
				e.printStackTrace();
			}
		}
	}
}
