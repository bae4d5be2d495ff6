/*
 * Holds one entry of a query response: day, page, an int rc, a topic string tpc and the FormatItem
 * array for that entry. QueryResult keeps an array of these and prints each field.
 */
package app.model;

public class QueryValue {
	private int day;
	/**
	 * The item array is stored by reference and starts as null until setItem is called.
	 */
	private FormatItem[] item;
	private int page;
	private int rc;
	private String tpc;

	public QueryValue() {
	}

	public int getDay() {
		return this.day;
	}

	public FormatItem[] getItem() {
		return this.item;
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

	public void setDay(final int day) {
		this.day = day;
	}

	public void setItem(final FormatItem[] item) {
		this.item = item;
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
