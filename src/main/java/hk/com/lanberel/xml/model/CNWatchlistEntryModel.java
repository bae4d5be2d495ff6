/*
 * Holds the display strings for one watchlist row: name, code, price and percentage change. They
 * are set by the four-argument constructor or directly.
 */
package hk.com.lanberel.xml.model;

public class CNWatchlistEntryModel {
	
	public String product_name;
	public String product_code;
	public String product_price;
	
	public String change_in_percent;
	
	public String getChangeInPercent() {
		return change_in_percent;
	}
	
	public String getProductCode() {
		return product_code;
	}	
	
	public String getProductName() {
		return product_name;
	}
	
	public String getProductPrice() {
		return product_price;
	}
	
	
	public CNWatchlistEntryModel() {
		
	}
	
	/**
	 * Price and change are stored as the strings passed in; no formatting happens here.
	 */
	public CNWatchlistEntryModel(String productName, String productCode, String productPrice, String changeInPerent) {
		
		this.product_name = productName;
		this.product_code = productCode;
		this.product_price = productPrice;		
		this.change_in_percent = changeInPerent;
	}
}
