/*
 * Holds one cash-movement row as strings and maps its action to localized deposit or withdrawal
 * text.
 */
package hk.com.lanberel.xml.model;

import base.app.debug.util.DebugLog;

import hk.com.lanberel.boa.trade.R;

public class CNTradeQueryCashModel {
	public String operation_act;
	public String deal_time;
	public String method;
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
	 * Matches only the exact strings "Deposit" and "Withdrawal"; anything else gives a single
	 * space. A null operation_act throws NullPointerException.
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
	
	public String getMethod() {
		return method;
	}
	
	public String getOperation_act() {
		return operation_act;
	}
	
	public CNTradeQueryCashModel() {
		
	}
	
	/**
	 * Stores each argument in the field of the same meaning, without checks.
	 */
	public CNTradeQueryCashModel(String operationAct, String dealTime, String method, String dealAmount, String dealStatus) {
		
		this.operation_act = operationAct;
		this.deal_time = dealTime;
		this.method = method;
		this.deal_amount = dealAmount;
		this.deal_status = dealStatus;
	}
}
