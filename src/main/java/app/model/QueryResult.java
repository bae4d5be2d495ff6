/*
 * Holds a query response: an id plus an array of QueryValue entries, each carrying its own
 * FormatItem array. toString flattens this two-level structure into one line of key=value pairs.
 */
package app.model;

public class QueryResult {

	private String id;
	/**
	 * The setter keeps the caller's array as is, and toString walks it in index order.
	 */
	private QueryValue[] queryReturnValues;

	public QueryResult() {
	}

	public String getId() {
		return this.id;
	}

	public QueryValue[] getQueryReturnValues() {
		return this.queryReturnValues;
	}

	public void setId(final String id) {
		this.id = id;
	}

	public void setQueryReturnValues(final QueryValue[] queryReturnValues) {
		this.queryReturnValues = queryReturnValues;
	}

	@Override
	public String toString() {
		final StringBuffer strBuffer = new StringBuffer();

		strBuffer.append("id=");
		strBuffer.append(this.id);
		strBuffer.append(" ");

		// The loop reads length directly, so the values array, and each entry's item array below,
		// must be set before printing. An empty array just adds nothing after the id.
		for (int i = 0; i < queryReturnValues.length; i++) {
			strBuffer.append("rc=");
			strBuffer.append(queryReturnValues[i].getRc());
			strBuffer.append(" ");

			strBuffer.append("tpc=");
			strBuffer.append(queryReturnValues[i].getTpc());
			strBuffer.append(" ");

			strBuffer.append("day=");
			strBuffer.append(queryReturnValues[i].getDay());
			strBuffer.append(" ");

			strBuffer.append("page=");
			strBuffer.append(queryReturnValues[i].getPage());
			strBuffer.append(" ");

			// Suppose one value holds two items. Then rc, tpc, day and page print once, followed
			// by fmt, item, page and val twice, so page= can appear at both levels in one line.
			final FormatItem[] item = queryReturnValues[i].getItem();

			for (int j = 0; j < item.length; j++) {
				strBuffer.append("fmt=");
				strBuffer.append(item[j].getFmt());
				strBuffer.append(" ");

				strBuffer.append("item=");
				strBuffer.append(item[j].getItem());
				strBuffer.append(" ");

				strBuffer.append("page=");
				strBuffer.append(item[j].getPage());
				strBuffer.append(" ");

				strBuffer.append("val=");
				strBuffer.append(item[j].getVal());
				strBuffer.append(" ");
			}
		}

		return strBuffer.toString();
	}
}
