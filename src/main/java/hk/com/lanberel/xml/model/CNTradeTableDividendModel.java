/*
 * Holds one title/value pair set by the constructor; both fields are public, so callers can also
 * reassign them later.
 */
package hk.com.lanberel.xml.model;

/**
 * A title and value row of the CN dividend table.
 */
public class CNTradeTableDividendModel {

	public String title;
	public String value;

	public CNTradeTableDividendModel(String title, String value) {

		this.title = title;
		this.value = value;
	}

	public String getTitle() {
		return title;
	}

	public String getValue() {
		return value;
	}
}
