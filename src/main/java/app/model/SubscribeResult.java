/*
 * Holds a subscribe response: an id plus an array of SubscribeValue entries, each carrying its own
 * FormatItem array. toString flattens both levels into one line of key=value pairs.
 */
package app.model;

public class SubscribeResult {
	private String id;
	private SubscribeValue[] subscribeReturnValues;

	public SubscribeResult() {
	}

	public String getId() {
		return this.id;
	}

	public SubscribeValue[] getSubscribeReturnValues() {
		return this.subscribeReturnValues;
	}

	public void setId(final String id) {
		this.id = id;
	}

	public void setSubscribeReturnValues(final SubscribeValue[] subscribeReturnValues) {
		this.subscribeReturnValues = subscribeReturnValues;
	}

	@Override
	public String toString() {
		final StringBuffer strBuffer = new StringBuffer();

		strBuffer.append("id=");
		strBuffer.append(this.id);
		strBuffer.append(" ");

		// The outer and inner loops read length directly, so both arrays must be set before
		// printing. Unlike QueryResult, each value prints only rc and tpc, with no day or page at
		// this level.
		for (int i = 0; i < subscribeReturnValues.length; i++) {
			strBuffer.append("rc=");
			strBuffer.append(subscribeReturnValues[i].getRc());
			strBuffer.append(" ");

			strBuffer.append("tpc=");
			strBuffer.append(subscribeReturnValues[i].getTpc());
			strBuffer.append(" ");

			final FormatItem[] item = subscribeReturnValues[i].getItem();

			// Suppose one value holds three items. The output then reads "rc=… tpc=…" once,
			// followed by three runs of fmt, item, page and val, each pair ending in a space.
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
