/*
 * Holds a quoted product's identifiers with its latest nominal and previous close prices, and
 * derives the price change as a value and as a percentage. Only the non-transient fields take part
 * in Simple XML mapping: exchange, product code, product id, topic and counter id. calcuate reads
 * nominal and prev_close, so its results are only current after those two are set.
 */
package hk.com.lanberel.xml.model;

import hk.com.lanberel.CommonUtils;

import org.simpleframework.xml.Transient;

public class MarketInfoEntryModel {
	@Transient
	public String changesInPercentStr;
	@Transient
	public String changesInValueStr;
	@Transient
	public double changesInPercent;
	@Transient
	public double changesInValue;
	public String exchange_code;
	public String product_code;
	public String product_id;
	public String pmp_topic;
    public String counter_id;
	@Transient
	public String product_name;
	@Transient
	public String volume;
	@Transient
	public String nominal;
	@Transient
	public String prev_close;


	/**
	 * Example: nominal 10.5 and prev_close 10 give a change of 0.5 and 5 percent. The percentage's
	 * sign is forced to follow the change, which matters when prev_close is negative. A zero
	 * change leaves the quotient as computed.
	 */
	public void calcuate(){
         try{
        	 double nominalD = Double.parseDouble(nominal);
        	 double prev_closeD = Double.parseDouble(prev_close);   	 
        	 changesInValue = nominalD - prev_closeD;
        	 changesInPercent = changesInValue/prev_closeD*100;
        	 if (changesInValue>0)
             {        	 	 
        		 changesInPercent =  Math.abs(changesInPercent);
             }
             else if (changesInValue<0)
             {        	 	 
        		 changesInPercent = - Math.abs(changesInPercent);
             }        	 
        	 changesInValueStr = CommonUtils.formatSigned3(changesInValue);
        	 changesInPercentStr = CommonUtils.formatSigned3(changesInPercent);
         }
         catch (Throwable e){
        	 e.printStackTrace();
        	 changesInPercent = 0.0;
        	 changesInValue = 0.0;
        	 changesInPercentStr = "0";
           	 changesInValueStr = "0";
         }	
	}
	
	
	
	public MarketInfoEntryModel deepCopy(){
		MarketInfoEntryModel r = new MarketInfoEntryModel();
		r.exchange_code = exchange_code;
		r.product_code = product_code;
		r.product_name = product_name;
		r.pmp_topic = pmp_topic;
        r.counter_id = counter_id;
		r.volume = volume;
		r.nominal = nominal;
		r.prev_close = prev_close;
		r.changesInPercentStr = changesInPercentStr;
		r.changesInValueStr = changesInValueStr;
		r.changesInPercent = changesInPercent;
		r.changesInValue = changesInValue;
		return r;
	}

	/**
	 * Copies only the identifying fields and the name. The price strings stay null and the change
	 * values stay 0.0.
	 */
	public MarketInfoEntryModel deepCopyLite(){
		MarketInfoEntryModel r = new MarketInfoEntryModel();
		r.exchange_code = exchange_code;
		r.product_code = product_code;
		r.product_name = product_name;
		r.pmp_topic = pmp_topic;
        r.counter_id = counter_id;
		return r;
	}
	
	public String getExchangeCode(){
		return exchange_code;
	}
	
	public String getProductCode(){
		return product_code;
	}
	
	public boolean isSameExchange(String exchange){
		if (exchange_code == null)
			return false;		
		return exchange_code.equals(exchange);
	}
		
	/**
	 * When both this entry and the caller supply a pmp_topic, the topic alone decides. Otherwise
	 * the exchange code and the product code must both match, and a null code on this entry never
	 * matches.
	 */
	public boolean isSameProduct(String exchange, String product, String pmp_topic){
		if (this.pmp_topic != null && pmp_topic != null)
			return this.pmp_topic.equals(pmp_topic);
		if (exchange_code == null || product_code == null)
			return false;
		return exchange_code.equals(exchange) && product_code.equals(product);
	}
	
}
