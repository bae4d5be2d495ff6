/*
 * Reads the reply stream of a MessageSender's connection in chunks of up to 2048 bytes. Each chunk
 * is decoded with the platform charset, reported as a debug key and enqueued on the owner's
 * ResponseHandler. Each chunk also updates the session's last-active time in seconds. The task
 * ends at end of stream or on an error, which also reports the session down in long-connection
 * mode.
 */
package app.net.push;

import app.api.ClientSession;

import java.io.IOException;
import java.io.InputStream;

class ReceiveTask implements Runnable {
	final MessageSender owner;
	InputStream input = null;
	byte[] buffer = null;

	ReceiveTask(MessageSender s) throws IOException {
		owner = s;
		// Obtaining the input stream can throw here, and MessageSender.send catches that.
		input = owner.connector.getConnect().getInputStream();
		buffer = new byte[2048];
	}

	public void run() {
		long lastTimer = 0l;
		while (!owner.pending && owner.session.running) {
			try {
				// Reset on each outer pass. The first chunk then seeds it, so the first gap counts
				// as zero.
				lastTimer = 0l;
				while (!owner.pending) {
					int count = input.read(buffer, 0, buffer.length);
					if (count == -1)
						break;
					// 只有当服务器已经收到数据的前提下才认为有更新
					owner.session.lastActiveTime = System.currentTimeMillis() / 1000;
					if (lastTimer == 0l) {
						lastTimer = owner.session.lastActiveTime;
					}
					// In long-connection mode only, a gap between chunks longer than
					// sendTimerExpire seconds (e.g. 31 s against 30) reports a timeout. The chunk
					// is still delivered.
					if (owner.session.sendMode<=0&&((owner.session.lastActiveTime - lastTimer) > owner.session.info
							.getSendTimerExpire())) {
						owner.session.notifyKey("S_TimeOut",
								"connect server timeout");
						owner.session.notifyStatus(
								ClientSession.SessionStatus.S_TimeOut,
								"connect server timeout");
					}
					String msg = new String(buffer, 0, count);
					owner.session.notifyKey("notifyMsg", msg);
					owner.task.enqueue(msg);
					lastTimer = owner.session.lastActiveTime;
				}
				if(owner.session.sendMode>0){
					return;
				}
				// In long-connection mode end of stream means the server closed the connection.
				if (!owner.pending) {
					owner.session.notifyStatus(ClientSession.SessionStatus.S_Down,
							"close");
				}
				return;
			} catch (IOException e) {
				owner.session.notifyKey("receiveMessage-IOException-Down",
						"close:" + e.getMessage());
				owner.session.notifyStatus(ClientSession.SessionStatus.S_Down,
						"close");
				e.printStackTrace();
			} catch (Exception e1) {
				owner.session.notifyKey("receiveMessage-Exception-Down",
						"close:" + e1.getMessage());
				owner.session.notifyStatus(ClientSession.SessionStatus.S_Down,
						"close");
				e1.printStackTrace();
			}
		}
	}
}
