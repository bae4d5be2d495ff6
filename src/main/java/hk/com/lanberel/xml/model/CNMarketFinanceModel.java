/*
 * Plain holder filled once by the constructor. The getters return the public fields, so writing a
 * field changes what the getters return.
 */
package hk.com.lanberel.xml.model;

/**
 * A row of the CN market finance and certificate tables: a title, an optional summary title and two
 * values. When isNumber is true the values are numbers and are shown with thousands separators.
 */
public class CNMarketFinanceModel {

	public String title;
	public String summaryTitle;
	public String value1;
	public String value2;
	/**
	 * Only a display hint: the values stay strings, and formatting is left to the code that shows
	 * the row.
	 */
	public boolean isNumber;

	public CNMarketFinanceModel(String title, String summaryTitle, String value1, String value2, boolean isNumber) {

		this.title = title;
		this.summaryTitle = summaryTitle;
		this.value1 = value1;
		this.value2 = value2;
		this.isNumber = isNumber;
	}

	public String getTitle() {
		return title;
	}

	public String getSummaryTitle() {
		return summaryTitle;
	}

	public String getValue1() {
		return value1;
	}

	public String getValue2() {
		return value2;
	}

	public boolean getIsNumber() {
		return isNumber;
	}
}
