/*
 * Holds one stock-movement row as strings and maps its action to localized deposit or withdrawal
 * text.
 */
package hk.com.lanberel.xml.model;

import base.app.debug.util.DebugLog;

import hk.com.lanberel.boa.trade.R;

public class CNTradeQueryStockModel {
	
	public String operation_act;   
	public String product_name;   
	public String product_code;   
	public String deal_time;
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
	 * Uses exact "Deposit" and "Withdrawal" matching; any other action gives a single space. A
	 * null operation_act throws NullPointerException.
	 */
	public String getDisplayTag() {								
		
		switch (this.operation_act) {
			case "Deposit":
				return DebugLog.getString(R.string.fundio_action_deposit);
				
			case "Withdrawal":												
				return DebugLog.getString(R.string.fundio_action_withdrawal);
			default:
				return " ";		
		}
	}
	
	public String getOperation_act() {
		return operation_act;
	}
	
	public String getProduct_code() {
		return product_code;
	}
	
	public String getProduct_name() {
		return product_name;
	}
	
	
	public CNTradeQueryStockModel() {
		
	}
	
	/**
	 * Stores the arguments as given, without checks.
	 */
	public CNTradeQueryStockModel(String operationAct,
										  String productName,
										  String productCode,
										  String dealTime,
										  String dealAmount,
										  String dealStatus) {
		
		this.operation_act = operationAct;
		this.product_name = productName;
		this.product_code = productCode;
		this.deal_time = dealTime;
		this.deal_amount = dealAmount;
		this.deal_status = dealStatus;
	}
}
