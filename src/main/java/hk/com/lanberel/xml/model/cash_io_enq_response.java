/*
 * Maps a cash deposit and withdrawal enquiry and splits its entries by the sign of the amount. A
 * positive amount counts as a deposit and a negative one as a withdrawal. For example, "-500" is a
 * withdrawal, and "0" appears in neither filtered list.
 */
package hk.com.lanberel.xml.model;

import base.app.debug.util.DebugLog;

import hk.com.lanberel.CommonUtils;

import java.util.ArrayList;
import java.util.List;

import org.simpleframework.xml.Default;
import org.simpleframework.xml.DefaultType;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(name="message", strict=false)
@Default(value=DefaultType.FIELD, required=false)
public class cash_io_enq_response extends XMLApiResponseMessage {
	
	public enum FundIOType {
		DEPOSIT, WITHDRAWAL, DEPOSITWITHDRAWAL
	}
	
	@ElementList(inline=true, required=false)
	public List<cash_io_enq_response_cash> cash = null;
	
	public cash_io_enq_response() {}
	
	public ArrayList<cash_io_enq_response_cash> getCashIOList(FundIOType type){
		
		// A response with no cash elements gives an empty list, not null.
		if(cash==null){
			return new ArrayList<cash_io_enq_response_cash>();
		}
		
		switch(type){
		
		case DEPOSIT:
			ArrayList<cash_io_enq_response_cash> newList = new ArrayList<cash_io_enq_response_cash>();
			
			for(cash_io_enq_response_cash item:cash){
				if(CommonUtils.parseDoubleSafe(item.amount)>0){
					newList.add(item);
				}
			}
			
			return newList;

		case WITHDRAWAL:
			ArrayList<cash_io_enq_response_cash> newList2 = new ArrayList<cash_io_enq_response_cash>();
			
			for(cash_io_enq_response_cash item:cash){
				if(CommonUtils.parseDoubleSafe(item.amount)<0){
					newList2.add(item);
				}
			}
			
			return newList2;
		
		case DEPOSITWITHDRAWAL:
		default:
			// Returns the parsed list itself, unfiltered, so changes to it also change this
			// response.
			return (ArrayList<cash_io_enq_response_cash>)cash;
			
		} 
	}

	@Override
	public void validate() {
		// Only logs how many entries were parsed.
		if(cash!=null){

			StringBuilder builder = DebugLog.begin("XMLApiResponseMessage cash ");
			DebugLog.appendClass(cash_io_enq_response.class, builder, " : ");
			builder.append(cash.size()).toString();
		}
	}
}
