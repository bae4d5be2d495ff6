/*
 * Builds a display quote for one product from string fields. It either starts empty through
 * quoteWith or copies values from a streaming price map keyed by PriceStreamingManager constants.
 * updateQuote copies the scalar fields and parses nominal and previous close into inherited
 * numeric fields. It then clears and refills up to ten bid and ask depth levels, and finally calls
 * calculate and then validate.
 */
package hk.com.lanberel.xml.model;

import hk.lanberel.ketradepro.marketinfo.models.Quote;
import hk.com.lanberel.CommonUtils;
import hk.com.lanberel.api.PriceStreamingManager;

import java.io.Serializable;
import java.util.HashMap;

public class AYQuote extends Quote implements Serializable {

	private static final long serialVersionUID = 8727052520837815756L;
	
	public String			exchange_code;
	public String			product_code;
	public String			product_name;	
	public String           nominalString;
	public String           bidPrice;
	public String           askPrice;
	public String           bidVolume;
	public String           askVolume;
	public String 			openString;
	public String 			highString;
	public String           lowString;
	public String           prevString;
	public String           volumeString;
	
	/**
	 * The six depth arrays share index i as one price level. Their length of 10 matches the loop
	 * bounds in resetOrderDepth and updateQuote.
	 */
	public String[] bidPricesString = new String[10];		//array of bids prices
	public String[] askPricesString = new String[10];		//array of ask prices
	public String[] bidVolumesString = new String[10];		//array of bids volumes
	public String[] askVolumesString = new String[10];			//array of ask volumes
	public String[] bidBrokersString = new String[10];			//array of bid broker
	public String[] askBrokersString = new String[10];			//array of ask broker	
	
	
	/**
	 * Same as the four-argument factory, with an empty name and price.
	 */
	public static AYQuote quoteWith(String exchangeCode, String productCode) {
		return quoteWith(exchangeCode, productCode, "", "");
	}
	
	/**
	 * Sets every string field, including the name passed to the superclass, to "", so a new quote
	 * has no null text fields.
	 */
	private void reset() {
		
		setName("");
		this.exchange_code = "";
		this.product_code = "";
		this.product_name = "";
		this.nominalString = "";
		this.openString = "";
		this.highString = "";
		this.prevString = "";
		this.lowString = "";
		this.volumeString = "";
		this.bidPrice = "";
		this.askPrice = "";
		this.bidVolume = "";
		this.askVolume = "";
		resetOrderDepth();
	}
	
	/**
	 * Called at the start of each update, so that levels missing from a shorter new book do not
	 * keep old values.
	 */
	private void resetOrderDepth() {
		
		for (int i = 0; i < 10; i++) {
			this.bidPricesString[i] = "";
			this.askPricesString[i] = "";
			this.bidVolumesString[i] = "";
			this.askVolumesString[i] = "";
			this.bidBrokersString[i] = "";
			this.askBrokersString[i] = "";
		}
		
	}
	
	/**
	 * For example, exchange "HK" with product "00005" gives "HK - 00005 ", with a trailing space.
	 */
	public String getProductID() {
		
		return String.format("%s - %s ", exchange_code, product_code);
	}
	
	public void updateQuote(HashMap<Integer, String> priceData) {
		// The whole update sits in one try block. If any step throws, the remaining steps are
		// skipped, the fields already assigned keep their new values, and validate does not run,
		// so null strings can remain.
		try {
			// A missing key yields null here; validate replaces such nulls with "" at the end.
			exchange_code = priceData.get(PriceStreamingManager.EXCHANGE_KEY);
			product_code = priceData.get(PriceStreamingManager.PRODUCT_CODE_KEY);
			product_name = priceData.get(PriceStreamingManager.DESCRIPTION_KEY); 	
			bidPrice = priceData.get(PriceStreamingManager.RESERVED_KEY_11);
			bidVolume = priceData.get(PriceStreamingManager.RESERVED_KEY_24);
			askPrice = priceData.get(PriceStreamingManager.RESERVED_KEY_12);
			askVolume = priceData.get(PriceStreamingManager.RESERVED_KEY_25);			 			
			nominalString = priceData.get(PriceStreamingManager.DEFAULT_TEXT_KEY); 	
			prevString = priceData.get(PriceStreamingManager.RESERVED_KEY_3);
			// nominal comes from the default-text value and close from the previous-close string,
			// both through parseDoubleSafe.
			nominal = CommonUtils.parseDoubleSafe(nominalString);
			close = CommonUtils.parseDoubleSafe(prevString);
	        openString = priceData.get(PriceStreamingManager.RESERVED_KEY_4);
	        highString = priceData.get(PriceStreamingManager.RESERVED_KEY_5);
	        lowString = priceData.get(PriceStreamingManager.RESERVED_KEY_6);
	        volumeString = priceData.get(PriceStreamingManager.RESERVED_KEY_7);
			resetOrderDepth();			
			String order = "";
			String[] orderList = null;
			// Bid depth arrives as one string: levels are separated by "@" and each level is
			// "broker,price,volume". For example, "12,10.50,4000@34,10.48,2000" fills slot 0 with
			// 12/10.50/4000 and slot 1 with 34/10.48/2000.
			order = priceData.get(PriceStreamingManager.RESERVED_KEY_18);	
	        if (order != null) {        	
	        	
	        	orderList = order.split("@");	        	
	        	if (orderList != null) {
	        		
	        		// At most ten levels are read; any further levels are ignored.
	        		int size = orderList.length < 10 ? orderList.length : 10;
	        		for (int i = 0; i < size; i++) {
	        			String[] oneOrder = orderList[i].split(",");
	        			// A level with fewer than three comma-separated parts stays "". Parts
	        			// beyond the third are ignored.
	        			if (oneOrder.length >= 3) {
	        				bidBrokersString[i] = oneOrder[0];
	        				bidPricesString[i] = oneOrder[1];
	        				bidVolumesString[i] = oneOrder[2];
	        		    }
	        		}
	        	}
	        }
	        
			// Ask depth uses the same "@" and "," format and fills the ask arrays.
			order = priceData.get(PriceStreamingManager.RESERVED_KEY_19);	
	        if (order != null) {        	
	        	
	        	orderList = order.split("@");	        	
	        	if (orderList != null) {
	        		
	        		int size = orderList.length < 10 ? orderList.length : 10;
	        		for (int i = 0; i < size; i++) {
	        			String[] oneOrder = orderList[i].split(",");
	        			if (oneOrder.length >= 3) {
	        				askBrokersString[i] = oneOrder[0];
	        				askPricesString[i] = oneOrder[1];
	        				askVolumesString[i] = oneOrder[2];
	        		    }
	        		}
	        	}
	        }
	        // calculate runs after nominal and close are set. validate runs last, so that it
	        // catches any null the map produced.
	        calculate();      
	        validate();
		}
		catch (Throwable e) {e.printStackTrace();}
	}  
	
	/**
	 * Only the scalar strings are checked; the depth arrays are left as they are.
	 */
	public void validate() {
		if (this.exchange_code == null)
			this.exchange_code = "";
		if (this.product_code == null)
			this.product_code = "";
		if (this.product_name == null)
			this.product_name = "";
		if (this.nominalString == null)
			this.nominalString = "";
		if (this.bidPrice == null)
			this.bidPrice = "";
		if (this.askPrice == null)
			this.askPrice = "";
		if (this.bidVolume == null)
			this.bidVolume = "";
		if (this.askVolume == null)
			this.askVolume = "";
		if (this.openString == null)
			this.openString = "";
		if (this.highString == null)
			this.highString = "";
		if (this.prevString == null)
			this.prevString = "";
		if (this.lowString == null)
			this.lowString = "";
		if (this.volumeString == null)
			this.volumeString = "";
	}
	
	/**
	 * reset runs first, so any field not assigned below is "". The arguments are stored as given,
	 * nulls included, and setCode also passes the product code to the superclass.
	 */
	public static AYQuote quoteWith(String exchangeCode, String productCode, String productName, String strPrice) {
		AYQuote retval = new AYQuote();		
		retval.reset();
		retval.exchange_code = exchangeCode;
		
		retval.setCode(productCode);
		retval.product_code = productCode;		
		retval.product_name = productName;		
		retval.nominalString = strPrice;					
		
		return retval;
	}
	
	public String getNominalChanges() {
		return "ABC";
	}
	
}
