/*
 * Plain holder for one order row: action, product, time, price, amounts and status, all kept as
 * strings. Two methods turn the raw status and action codes into localized text through
 * DebugLog.getString with resource ids; the other methods return fields. The public fields can be
 * set directly, through the eight-argument constructor, or through setAll, which assigns them in
 * the same order.
 */
package hk.com.lanberel.xml.model;

import base.app.debug.util.DebugLog;

import hk.com.lanberel.boa.trade.R;

public class CNTradeCancelOrderModel {

	
	public String operation_act;
	public String product_name;
	public String product_code;
	public String deal_time;
	public String operation_price;
	public String operation_amount;
	public String deal_amount;
	public String deal_status;    
	
	
	public String getDeal_amount() {
		return deal_amount;
	}
	
	public String getDeal_status() {
		return deal_status;
	}
	
	public String getDeal_time() {
		return deal_time;
	}
	
	/**
	 * Maps seven exact, case-sensitive status codes to resource strings. For example "CAN" gives
	 * the cancelled text, while "can" or any unknown code gives a single space. Switching on a
	 * null String throws NullPointerException, so deal_status must be set before this is called.
	 */
	public String getDisplayStatus() {
		
		switch (this.deal_status) {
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
	 * "B" and "S" map to two home-screen item strings; any other code gives a single space. A null
	 * operation_act throws NullPointerException.
	 */
	public String getDisplaytag() {											
		
		switch (this.operation_act) {
			case "B":
				return DebugLog.getString(R.string.CN_home_item6_text);
			
			case "S":
				return DebugLog.getString(R.string.CN_home_item7_text);
			
			default:
				return " ";		
		}
	}
	
	public String getOperation_act() {
		return operation_act;
	}
	
	public String getOperation_amount() {
		return operation_amount;
	}
	
	public String getOperation_price() {
		return operation_price;
	}
	
	public String getProduct_code() {
		return product_code;
	}
	
	public String getProduct_name() {
		return product_name;
	}
	
	public CNTradeCancelOrderModel() {
		
	}
	
	/**
	 * Overwrites all eight fields, which lets one instance be reused for another row.
	 */
	public void setAll(String operationAct,
											   String productName,
											   String productCode,
											   String dealTime,
											   String operationPrice,
											   String operationAmount,
											   String dealAmount,
											   String dealStatus) {
		
		operation_act = operationAct;
		product_name = productName;
		product_code = productCode;
		deal_time = dealTime;
		operation_price = operationPrice;
		operation_amount = operationAmount;
		deal_amount = dealAmount;
		deal_status = dealStatus;
	}
	
	/**
	 * Assigns the arguments in the same order as setAll.
	 */
	public CNTradeCancelOrderModel(String operationAct,
									   String productName,
									   String productCode,
									   String dealTime,
									   String operationPrice,
									   String operationAmount,
									   String dealAmount,
									   String dealStatus) {
			
			operation_act = operationAct;
			product_name = productName;
			product_code = productCode;
			deal_time = dealTime;
			operation_price = operationPrice;
			operation_amount = operationAmount;
			deal_amount = dealAmount;
			deal_status = dealStatus;
	}
}
