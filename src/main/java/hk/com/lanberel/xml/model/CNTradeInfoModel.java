/*
 * Holds one position row as strings: product, currency, market value, profit, quantity, cost and
 * current price, and a tag. The tag code can be turned into localized text.
 */
package hk.com.lanberel.xml.model;

import base.app.debug.util.DebugLog;

import hk.com.lanberel.boa.trade.R;

public class CNTradeInfoModel {
	
	public String product_name;
	public String currency;
	public String market_value;
	public String profit_amount;
	public String profit_ratio;
	public String position_amount;
	public String cost_price; 
	public String current_price;
	public String tag_name;
	
	public String getCost_price() {
		return cost_price;
	}
	
	public String getCurrency() {
		return currency;
	}
	
	public String getCurrent_price() {
		return current_price;
	}
	
	/**
	 * "B" and "S" map to two resource strings; anything else gives a single space. A null tag_name
	 * throws NullPointerException from the String switch.
	 */
	public String getDisplaytag() {
		
		switch (tag_name) {
			case "B":
				return DebugLog.getString(R.string.CN_home_item6_text);
			
			case "S":
				return DebugLog.getString(R.string.CN_home_item7_text);
			
			default:
				return " ";		
		}
	}
	
	public String getMarket_value() {
		return market_value;
	}
	
	public String getPosition_amount() {
		return position_amount;
	}
	
	public String getProduct_name() {
		return product_name;
	}
	
	public String getProfit_amount() {
		return profit_amount;
	}
	
	public String getProfit_ratio() {
		return profit_ratio;
	}
	
	public String getTag_name() {
		return tag_name;
	}
	
	public CNTradeInfoModel() {
		
	}
	
	/**
	 * The arguments are stored as given; the numeric values stay unparsed strings.
	 */
	public CNTradeInfoModel(String productName,
										  String currency,
										  String marketValue,
										  String profitAmount,
										  String profitRatio,
										  String positionAmount,
										  String costPrice,
										  String currentPrice,
										  String tagName) {
		
		this.product_name = productName;
		this.currency = currency;
		this.market_value = marketValue;
		this.profit_amount = profitAmount;
		this.profit_ratio = profitRatio;
		this.position_amount = positionAmount;
		this.cost_price = costPrice;
		this.current_price = currentPrice;
		this.tag_name = tagName;
	}
}
