/*
 * Plain pair of public title and value strings, set by the constructor and read directly or
 * through the getters.
 */
package hk.com.lanberel.xml.model;

/**
 * A title and value row of the CN company table.
 */
public class CNTradeTableCompanyModel {

	public String title;
	public String value;

	public CNTradeTableCompanyModel(String title, String value) {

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
