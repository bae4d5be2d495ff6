/*
 * Holds server-supplied connection details: session and connection ids, user name, and two timer
 * values in seconds.
 */
package app.pmp.model;

/**
 * 服务侧连接信息
 */
public class ConnectionInfo {
	private String sid; // sessionId
	private String cid; // connectionId
	private String name; // userName
	/**
	 * ReceiveTask compares this against the gap between received chunks to report a timeout.
	 */
	private int sendTimerExpire; // 发送多少时间
	/**
	 * HeartBeatTask sleeps this many seconds between heartbeats.
	 */
	private int recvTimer; // 每隔多少时间发送一次心跳消息

	public String getCid() {
		return cid;
	}

	public String getName() {
		return name;
	}

	public int getRecvTimer() {
		return recvTimer;
	}

	public int getSendTimerExpire() {
		return sendTimerExpire;
	}

	public String getSid() {
		return sid;
	}

	public void setCid(String cid) {
		this.cid = cid;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setRecvTimer(int recvTimer) {
		this.recvTimer = recvTimer;
	}

	public void setSendTimerExpire(int sendTimerExpire) {
		this.sendTimerExpire = sendTimerExpire;
	}

	public void setSid(String sid) {
		this.sid = sid;
	}

}
