/*
 * Keeps one shared, eagerly created instance that holds the current product's code, name,
 * exchange, lot size and nominal as strings. Callers fill it through the setters or the public
 * fields, and clear resets it, so every field starts and ends as the empty string rather than
 * null.
 */
package hk.com.lanberel.ui.product;

public class ProductInfo
{
	private static ProductInfo instance = new ProductInfo();
	public 	String productCode		= "";
	public 	String productName		= "";
	public 	String exchangeCode		= "";
	public 	String lotSize			= "";
	public  String productNominal	= "";
	
	
	public static ProductInfo getInstance()
	{
		return instance;
	}
	
	/**
	 * Puts all five fields back to "" so a later reader sees nothing left over from the previous
	 * product.
	 */
	public void clear()
	{
		productCode		= "";
		productName		= "";
		lotSize			= "";
		exchangeCode	= "";
		productNominal	= "";
	}
	

	public String getExchange_code() {
		return exchangeCode;
	}


	public String getLot_size() {
		return lotSize;
	}


	public String getProduct_code() {
		return productCode;
	}


	public String getProduct_name() {
		return productName;
	}


	public String getProduct_nominal() {
		return productNominal;
	}


	public void setExchange_code(String exchange_code) {
		this.exchangeCode = exchange_code;
	}


	public void setLot_size(String lot_size) {
		this.lotSize = lot_size;
	}


	public void setProduct_code(String product_code) {
		this.productCode = product_code;
	}


	public void setProduct_name(String product_name) {
		this.productName = product_name;
	}


	public void setProduct_nominal(String product_nominal) {
		this.productNominal = product_nominal;
	}
	
	
	
}
