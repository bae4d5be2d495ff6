/*
 * Carries the configuration a client receives: string identifiers, a name, an int rc and three int
 * timer values. toString renders them as one line of space-separated key=value pairs.
 */
package app.model;

public class ClientConfig {

	private String cid;
	private String id;
	private String name;
	private int rc;

	/**
	 * The timers are plain ints that start at 0; this class attaches no unit to them.
	 */
	private int recvTimer;
	private int resetTimer;
	private int sendTimerExpire;

	private String sid;

	public String getCid() {
		return this.cid;
	}

	public String getId() {
		return this.id;
	}

	public String getName() {
		return this.name;
	}

	public int getRc() {
		return this.rc;
	}

	/**
	 * The timer accessors use underscore names that match the keys toString prints, such as
	 * recv_timer=, while the fields themselves are camelCase.
	 */
	public int getRecv_timer() {
		return this.recvTimer;
	}

	public int getReset_timer() {
		return this.resetTimer;
	}

	public int getSend_timer_expire() {
		return this.sendTimerExpire;
	}

	public String getSid() {
		return this.sid;
	}

	public void setCid(final String cid) {
		this.cid = cid;
	}

	public void setId(final String id) {
		this.id = id;
	}

	public void setName(final String name) {
		this.name = name;
	}

	public void setRc(final int rc) {
		this.rc = rc;
	}

	public void setRecv_timer(final int recvTimer) {
		this.recvTimer = recvTimer;
	}

	public void setReset_timer(final int resetTimer) {
		this.resetTimer = resetTimer;
	}

	public void setSend_timer_expire(final int sendTimerExpire) {
		this.sendTimerExpire = sendTimerExpire;
	}

	public void setSid(final String sid) {
		this.sid = sid;
	}

	/**
	 * The key order is fixed: id, sid, send_timer_expire, name, reset_timer, recv_timer, cid, rc.
	 * Each pair is followed by one space, so the result ends with a trailing space. An unset
	 * string field prints as null and an unset int as 0. For example, id "7" with nothing else set
	 * gives "id=7 sid=null send_timer_expire=0 name=null reset_timer=0 recv_timer=0 cid=null rc=0
	 * ".
	 */
	@Override
	public String toString() {
		final StringBuffer strBuffer = new StringBuffer();

		strBuffer.append("id=");
		strBuffer.append(this.id);
		strBuffer.append(" ");

		strBuffer.append("sid=");
		strBuffer.append(this.sid);
		strBuffer.append(" ");

		strBuffer.append("send_timer_expire=");
		strBuffer.append(this.sendTimerExpire);
		strBuffer.append(" ");

		strBuffer.append("name=");
		strBuffer.append(this.name);
		strBuffer.append(" ");

		strBuffer.append("reset_timer=");
		strBuffer.append(this.resetTimer);
		strBuffer.append(" ");

		strBuffer.append("recv_timer=");
		strBuffer.append(this.recvTimer);
		strBuffer.append(" ");

		strBuffer.append("cid=");
		strBuffer.append(this.cid);
		strBuffer.append(" ");

		strBuffer.append("rc=");
		strBuffer.append(this.rc);
		strBuffer.append(" ");

		return strBuffer.toString();
	}
}
