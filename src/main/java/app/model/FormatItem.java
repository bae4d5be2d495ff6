/*
 * Holds one formatted entry of a result: a format string, an item number, a page number and a
 * value string. QueryValue and SubscribeValue hold arrays of these, which the result classes print
 * field by field.
 */
package app.model;

public class FormatItem {
	private String fmt;
	private int item;
	private int page;
	private String val;

	public String getFmt() {
		return this.fmt;
	}

	public int getItem() {
		return this.item;
	}

	public int getPage() {
		return this.page;
	}

	public String getVal() {
		return this.val;
	}

	public void setFmt(final String fmt) {
		this.fmt = fmt;
	}

	public void setItem(final int item) {
		this.item = item;
	}

	public void setPage(final int page) {
		this.page = page;
	}

	public void setVal(final String val) {
		this.val = val;
	}
}
