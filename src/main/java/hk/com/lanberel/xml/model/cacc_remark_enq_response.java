/*
 * Maps a response <message> whose inline remark_detail elements are code/remark pairs, and reads
 * settings from them by remark code. Every reader loops inside a catch of Throwable. A missing
 * list or a null field therefore ends the scan silently, and the method returns what it had so
 * far: false, the map built up to that point, or the filters cleared up to that point.
 */
package hk.com.lanberel.xml.model;

import base.app.debug.util.DebugLog;

import hk.com.lanberel.api.SessionManager;

import java.util.HashMap;
import java.util.List;

import org.simpleframework.xml.Default;
import org.simpleframework.xml.DefaultType;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(name="message", strict=false)
@Default(value=DefaultType.FIELD, required=false)
public class cacc_remark_enq_response extends XMLApiResponseMessage {
	
	@ElementList(inline=true, required=false)
	public List<cacc_remark_enq_response_remark_detail>remark_detail;
	
	public cacc_remark_enq_response() {
		
	}


	
	// true when the WEB_FE_PQ remark is "Y"
	public boolean shouldDisplayFundWEBFEPriceQuote(){
		try	{
			// Only the first WEB_FE_PQ remark counts. Any other value, or no such remark, gives
			// false.
			for(final cacc_remark_enq_response_remark_detail detail : remark_detail ) {
				if( detail.remark_code.equals("WEB_FE_PQ")) {
					return "Y".equals(detail.remark);
				}
			}
		} catch( final Throwable e) {
			
		}
		return false;
	}
	
	public HashMap<String, String[]> getPriceEntitlement(){
		HashMap<String, String[]> entitleInterval = new HashMap<String,String[]>();
		try	{
			for(final cacc_remark_enq_response_remark_detail detail : remark_detail ) {

				if( detail.remark_code.equals("MY_PRICE_ENTITLEMENT")) {
					
					// The remark goes between fixed fields. For a remark "X", the split gives the
					// five parts "MY", "X", "10", "" and "21171015". The empty part between the
					// two bars is kept, since split drops only trailing empty strings.
					final String newFormat = String.format("%s|%s|10||21171015", "MY", detail.remark);
					
					// A later MY_PRICE_ENTITLEMENT remark replaces the array stored for an earlier
					// one.
					entitleInterval.put("MY", newFormat.split("\\|"));
					
					final String message = "--------- getPriceEntitlement : 1 " + newFormat + " " + entitleInterval.size();

				}
			}
		} catch( final Throwable e) {
			
		}
		
		return entitleInterval;
	}
	
	/**
	 * For each region's entitlement remark equal to "R", clears the user's after-search exchange
	 * price filter for that region's codes. SG clears both "SG" and "SGX". Other values change
	 * nothing.
	 */
	public void processLanberelReutersMarketDataEnabled(){

		try	{
			for(final cacc_remark_enq_response_remark_detail detail : remark_detail ) {

				final String message = "AfterSearchExchangePriceFilter 3 : " + detail.remark_code + " " + detail.remark;
				final String remark_code = detail.remark_code;
				
				// Skips incomplete pairs so one bad entry does not stop the rest of the loop.
				if( remark_code == null || detail.remark == null) continue;
				
				if( remark_code.equals("CA_PRICE_ENTITLEMENT")) {
					if( detail.remark.equals("R") ) {
						SessionManager.getInstance().getUserSetting().clearAfterSearchExchangePriceFilter("CAN");
					}
					
				} else if( detail.remark_code.equals("SG_PRICE_ENTITLEMENT")){
					if( detail.remark.equals("R") ) {
						SessionManager.getInstance().getUserSetting().clearAfterSearchExchangePriceFilter("SG");
						SessionManager.getInstance().getUserSetting().clearAfterSearchExchangePriceFilter("SGX");
					}

				} else if( detail.remark_code.equals("UK_PRICE_ENTITLEMENT")){
					if( detail.remark.equals("R") ) {
						SessionManager.getInstance().getUserSetting().clearAfterSearchExchangePriceFilter("UK");
					}
					
				} else if( detail.remark_code.equals("US_PRICE_ENTITLEMENT")){
					if( detail.remark.equals("R") ) {
						SessionManager.getInstance().getUserSetting().clearAfterSearchExchangePriceFilter("US");
					}
					
				} else if( detail.remark_code.equals("JP_PRICE_ENTITLEMENT")){
					if( detail.remark.equals("R") ) {
						SessionManager.getInstance().getUserSetting().clearAfterSearchExchangePriceFilter("JP");
					}
					
				} 
			}
		} catch( final Throwable e) {
			
		}
		
		

	}

	@Override
	public void validate() {
		// Only logs how many remarks were parsed. Nothing here rejects a response.
		if(remark_detail!=null){

			StringBuilder builder = DebugLog.begin("XMLApiResponseMessage ");
			DebugLog.appendClass(cacc_remark_enq_response.class, builder, " : ");
			builder.append(remark_detail.size()).toString();
		}
	}

}
