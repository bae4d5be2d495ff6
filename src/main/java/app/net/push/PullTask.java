/*
 * While the session is running, repeatedly dispatches lastMessage, reports it as a "pull" key and
 * then sleeps.
 */
package app.net.push;

class PullTask implements Runnable {
	final ResponseHandler handler;

	private final RequestChannel sender;

	PullTask(ResponseHandler handler, RequestChannel sender) {
		this.handler = handler;
		this.sender = sender;
	}

	public void run() {

		while (handler.state.running) {
				sender.dispatch(handler.state.lastMessage);
				handler.state.notifyKey("pull", handler.state.lastMessage);
			try {
				// The first wait is one second, after which the flag is cleared. Later waits are
				// sendMode seconds, e.g. 5 gives 5000 ms.
				if(handler.running) {
					Thread.sleep(1000);
					handler.running = false;
				}else {
					Thread.sleep(handler.state.sendMode*1000);
				}
			} catch (InterruptedException e) {
				System.out
				.println("jordan:===============send pull message:"
						+ e.getMessage());
				e.printStackTrace();
			}
		}
		System.out.println("end pull");

	}
}
