/*
 * Holds the name and code of one watchlist item. Simple XML maps it from an "item" element by its
 * fields.
 */
package hk.com.lanberel.xml.model;

import org.simpleframework.xml.Default;
import org.simpleframework.xml.DefaultType;
import org.simpleframework.xml.Root;

/**
 * FIELD maps every field; required=false leaves missing elements null, and strict=false skips
 * unknown elements.
 */
@Default(required = false,value = DefaultType.FIELD)
@Root(name = "item", strict = false)						
public class CNEditWatchlistEntryModel {

	
	public String product_name;
	public String product_code;
	
	public CNEditWatchlistEntryModel() {
	
	}
	
	/**
	 * Stores both arguments as given.
	 */
	public CNEditWatchlistEntryModel(String product_name,String product_code) {
		
		this.product_name = product_name;
		this.product_code = product_code;
	}
	
	public String getProductCode() {
		return product_code;
	}
	
	public String getProductName() {
		return product_name;
	}
}
