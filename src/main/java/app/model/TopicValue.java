/*
 * Holds one topic entry of a value response: day, page, an int rc, a topic string tpc and an
 * enable flag. ValueResult keeps an array of these.
 */
package app.model;

public class TopicValue {
	private int day;
	/**
	 * The flag is read through isEnable and starts false until set.
	 */
	private boolean enable;
	private int page;
	private int rc;
	private String tpc;

	public int getDay() {
		return this.day;
	}

	public int getPage() {
		return this.page;
	}

	public int getRc() {
		return this.rc;
	}

	public String getTpc() {
		return this.tpc;
	}

	public boolean isEnable() {
		return enable;
	}

	public void setDay(final int day) {
		this.day = day;
	}

	public void setEnable(final boolean enable) {
		this.enable = enable;
	}

	public void setPage(final int page) {
		this.page = page;
	}

	public void setRc(final int rc) {
		this.rc = rc;
	}

	public void setTpc(final String tpc) {
		this.tpc = tpc;
	}
}
