/*
 * Shared state for one client session, read and written by the sender, receiver and polling loops.
 * It holds the URL, send mode, connection info, activity time, running flag, proxy and timeout. It
 * also formats status and debug events as small JSON strings and passes them to its
 * MessageNotifier.
 */
package app.pmp.model;

import app.api.ClientSession;
import app.net.push.PmpClient;
import app.pmp.client.notify.MessageNotifier;

import java.net.Proxy;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * 公共对象模型
 */
public class SessionContext {

	/**
	 * 发送消息队列 <count1,{}> <count2,{}> <count3,{}>
	 */
	public ConcurrentLinkedQueue<String> sendQueue = null;
	/**
	 * 接收消息队列
	 */
	public ConcurrentLinkedQueue<String> receiveQueue = null;
	public MessageNotifier notifier = null;
	public String token = null;
	/**
	 * 服务器返回的连接相关信息 sid ,cid
	 * */
	public ConnectionInfo info = null;
	/**
	 * 最后一次服务器有消息的时间
	 * */
	public long lastActiveTime = 0;
	/**
	 *请求消息的地址
	 **/
	public String url = "";
	/**
	 * 发送心跳时使用的消息
	 * */
	public String address = "";
	/**
	 * 关闭状态
	 * */
	public boolean closed = false;
	/**
	 * 运行状态
	 * */
	public boolean running = true;

	/**
	 * Back reference used by setPMPConnectionStatus to update the client's status.
	 */
	private PmpClient client = null;

	/**
	 * 代理
	 * */
	public Proxy proxy = null;
	/**
	 * 与服务器通信时的SocketTimeout时间
	 * */
	private int connectionTimeout = -1;
	
	/**
	 * 发送消息的方式
	 * 0:长连接
	 * >0:短链接方式的发送时间间隔
	 * */
	public int sendMode = -1;
	/**
	 * 拉取消息时发送的内容
	 * */
	public String lastMessage = "";

	public SessionContext(PmpClient client) {
		sendQueue = new ConcurrentLinkedQueue<String>();
		receiveQueue = new ConcurrentLinkedQueue<String>();
		info = new ConnectionInfo();
		url = "";
		address = "";
		notifier = new MessageNotifier();
		this.client = client;
	}

	/**
	 * 状态监控，会使应用暂停
	 * 
	 */
	public void notifyStatus(ClientSession.SessionStatus status, String msg) {
		// Passes true, so running becomes false once the status is delivered. This stops loops
		// that check it, such as ReceiveTask's.
		sendStatus(status, msg, true);
	}

	public int getConnectionTimeout() {
		return connectionTimeout;
	}

	public void setConnectionTimeout(int connectionTimeout) {
		this.connectionTimeout = connectionTimeout;
	}

	public void setPMPConnectionStatus(int status) {
		client.setStatus(status);
		
	}

	/**
	 * 监控
	 * 
	 */
	public void sendStatus(ClientSession.SessionStatus status, String msg, boolean isRunning) {
		try {
			// {"status":"S_DOWN","msg":"connect exception"}
			StringBuffer sb = new StringBuffer();
			sb.append("{\"status\":\"");
			sb.append(status.getStatusCode());
			sb.append("\",\"msg\":\"");
			// key and msg values are inserted as-is, without escaping.
			sb.append(msg);
			sb.append("\"}");
			notifier.sendJson(sb.toString());
			// Sets running to the inverse of isRunning. This runs only if sendJson did not throw,
			// otherwise running is unchanged.
			running = !isRunning;
		} catch (PmpException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 调试信息
	 * 
	 */
	public void notifyKey(String key, String msg) {
		try {
			// {"key":"...","msg":"..."}
			StringBuffer sb = new StringBuffer();
			sb.append("{\"key\":\"");
			sb.append(key);
			sb.append("\",\"msg\":\"");
			sb.append(msg);
			sb.append("\"}");
			notifier.sendKeyJson(sb.toString());
		} catch (PmpException e) {
			e.printStackTrace();
		}
	}

}
