/*
 * Sends one message over a newly opened HTTP connection and starts reading the reply. The
 * constructor opens the connection, takes its output stream and starts a daemon ResponseHandler
 * thread. send then writes and flushes the bytes and starts a ReceiveTask thread. That thread
 * reads the same connection and enqueues chunks on the handler. The package-visible fields are
 * shared with ReceiveTask.
 */
package app.net.push;

import app.api.ClientSession;
import app.pmp.model.SessionContext;
import app.json.QueryJson;

import java.io.DataOutputStream;
import java.io.IOException;

/**
 * 使用短链接进行消息的发送
 */
public class MessageSender {

	Connector connector = null;
	ResponseHandler task = null;
	private DataOutputStream output;
	SessionContext session = null;
	/**
	 * While false, ReceiveTask keeps reading.
	 */
	boolean pending = false;

	public MessageSender(String messageUrl, SessionContext session) {
		this.session = session;
		pending = false;
		// Set before the threads start, so ReceiveTask's loop condition holds.
		this.session.running = true;
		task = new ResponseHandler(this.session);
		connector = QueryJson.createHandler(messageUrl, this.session);
		// If open fails, getConnect may return null; open has then already reported the session
		// down.
		connector.open(messageUrl);
		if (connector.getConnect() == null) {
			return;
		}
		try {
			output = new DataOutputStream(connector.getConnect()
					.getOutputStream());
			Thread responseThread = new Thread(task);
			responseThread.setDaemon(true);// 设为后台线程，这样当主线程退出，所有的后台进程也就跟着退出了
			responseThread.start();
		} catch (IOException e) {
			session.notifyStatus(ClientSession.SessionStatus.S_Down,
					"login IOException");
			e.printStackTrace();
		}
	}

	/**
	 * 发送消息
	 * 
	 * @param msg
	 *            消息内容
	 */
	public String send(String msg) {
		try {
			System.out.println("login msg:" + msg);
			// Uses the platform default charset; output is null if the constructor failed, and
			// nothing is sent.
			if (output == null) {
				return "";
			}
			output.write(msg.getBytes());
			output.flush();
			// Both flags are restored after a successful write, so the receive loop is entered.
			pending = false;
			session.running = true;
		} catch (IOException e2) {
			session.notifyStatus(ClientSession.SessionStatus.S_Down,
					e2.getMessage());
			e2.printStackTrace();
			return "";
		}
		try {
			// The ReceiveTask constructor calls getInputStream, which is where this IOException
			// arises.
			new Thread(new ReceiveTask(this)).start();
		} catch (IOException e) {
			session.notifyStatus(ClientSession.SessionStatus.S_Down,
					e.getMessage());
			e.printStackTrace();
		} catch (Exception e) {
			session.notifyStatus(ClientSession.SessionStatus.S_Down,
					"Exception");
			e.printStackTrace();
		}
		// Every path returns an empty string. The reply arrives only through the handler.
		return "";
	}

}
