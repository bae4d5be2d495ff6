/*
 * Holds one order row as strings, with two status fields and a buy or sell tag. Two methods map
 * codes to localized text; the rest return fields.
 */
package hk.com.lanberel.xml.model;

import base.app.debug.util.DebugLog;

import hk.com.lanberel.boa.trade.R;

public class CNTradeQueryEntrustModel {
	
	public String product_name;
	public String deal_time;
	public String entrust_price;
	public String avg_price;
	public String entrust_amount;
	public String deal_amount;
	/**
	 * Only entrust_status_2 feeds getDisplayStatus; this field is returned raw by its getter.
	 */
	public String entrust_status_1;
	public String entrust_status_2;
	public String tag_name;
	
	public String getAvg_price() {
		return avg_price;
	}
	
	public String getDeal_amount() {
		return deal_amount;
	}
	
	public String getDeal_time() {
		return deal_time;
	}
	
	/**
	 * Maps seven exact status codes in entrust_status_2 to resource strings; any other code gives
	 * a single space. A null value throws NullPointerException.
	 */
	public String getDisplayStatus() {										
		
		switch (this.entrust_status_2) {
			case "NEW":
				return DebugLog.getString(R.string.orderhistory_status_new);
				
			case "FEX":
				return DebugLog.getString(R.string.orderhistory_status_fex);		
	
			case "PEX":
				return DebugLog.getString(R.string.orderhistory_status_pex);
	
			case "CAN":
				return DebugLog.getString(R.string.orderhistory_status_can);
	
			case "WA":
				return DebugLog.getString(R.string.orderhistory_status_wa);
	
			case "REJ":
				return DebugLog.getString(R.string.orderhistory_status_rej);
	
			case "PRO":
				return DebugLog.getString(R.string.orderhistory_status_pro);
	
			default:
				return " ";
		}
	}
	
	/**
	 * "B" and "S" map to two resource strings; any other tag gives a single space, and a null tag
	 * throws.
	 */
	public String getDisplayTag() {									
		
		switch (this.tag_name) {
			case "B":
				return DebugLog.getString(R.string.CN_home_item6_text);
			
			case "S":
				return DebugLog.getString(R.string.CN_home_item7_text);
			
			default:
				return " ";		
		}
	}
	
	public String getEntrust_amount() {
		return entrust_amount;
	}
	
	public String getEntrust_price() {
		return entrust_price;
	}
	
	public String getEntrust_status_1() {
		return entrust_status_1;
	}
	
	public String getEntrust_status_2() {
		return entrust_status_2;
	}
	
	public String getProduct_name() {
		return product_name;
	}
	
	public String getTag_name() {
		return tag_name;
	}
	
	
	public CNTradeQueryEntrustModel() {
		
	}
	
	/**
	 * Stores each argument in order, keeping the two status values separate.
	 */
	public CNTradeQueryEntrustModel(String productName, String dealTime, String entrustPrice, String avgPrice, String entrustAmount, String dealAmount, String entrustStatus_1, String entrustStatus_2, String tagName) {
		
		this.product_name = productName;
		this.deal_time = dealTime;
		this.entrust_price = entrustPrice;
		this.avg_price = avgPrice;
		this.entrust_amount = entrustAmount;
		this.deal_amount = dealAmount;
		this.entrust_status_1 = entrustStatus_1;
		this.entrust_status_2 = entrustStatus_2;
		this.tag_name = tagName;
	}
}
