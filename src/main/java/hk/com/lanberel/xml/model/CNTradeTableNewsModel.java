/*
 * Pairs a headline with its date-time text exactly as given; nothing here parses or formats it,
 * and the public fields can be reassigned.
 */
package hk.com.lanberel.xml.model;

/**
 * A headline row of the CN news table with its date and time text.
 */
public class CNTradeTableNewsModel {

	public String title;
	public String dateTime;

	public CNTradeTableNewsModel(String title, String dateTime) {

		this.title = title;
		this.dateTime = dateTime;
	}

	public String getTitle() {
		return title;
	}

	public String getDateTime() {
		return dateTime;
	}
}
