/*
 * Holds one entry of a subscribe response: an int rc, a topic string tpc and its FormatItem array.
 * SubscribeResult keeps an array of these.
 */
package app.model;

public class SubscribeValue {
	private FormatItem[] item;
	private int rc;
	private String tpc;

	public SubscribeValue() {
	}

	public FormatItem[] getItem() {
		return this.item;
	}

	public int getRc() {
		return this.rc;
	}

	public String getTpc() {
		return this.tpc;
	}

	public void setItem(final FormatItem[] item) {
		this.item = item;
	}

	public void setRc(final int rc) {
		this.rc = rc;
	}

	public void setTpc(final String tpc) {
		this.tpc = tpc;
	}

}
