/*
 * Holds the state of a fund buy order form: the fund houses and funds loaded from web responses,
 * plus what the user has picked. initUIData must run first, because it creates both lists that the
 * web setters and all lookups read. The user's choices (house ID, fund code, amount, dividend) are
 * then resolved against those lists to give names, currency, risk level and dividend options.
 * toKeyValueList turns the finished selection into the rows of an order confirmation list. Lookups
 * that find no match return "Error", which isErrorData treats as invalid along with empty text.
 */
package hk.com.lanberel.xml.model;

import android.content.Context;

import base.app.debug.util.DebugLog;

import hk.com.lanberel.CommonUtils;
import hk.com.lanberel.ExtendedApplication;
import hk.com.lanberel.boa.trade.R;

import java.util.ArrayList;
import java.util.List;

public class buy_fund_model {

	/**
	 * Used only to read string resources for dropdown labels, the placeholder house title and
	 * confirmation row text.
	 */
	Context context;
	
	/**
	 * Stays null until initUIData runs; the web setters clear it rather than create it.
	 */
	public ArrayList<fund_model>fundModelList;
	public ArrayList<fund_house>fundHouseList;

	//for UI data
	public boolean isSelectByHouse;
	/**
	 * Only filters the fund dropdowns when isSelectByHouse is also true.
	 */
	public String selectedFundHouseID;
	public String selectedFundCode;
	public double inputtedAmount;
	/**
	 * Cleared by initUIData and reset; nothing else here reads it.
	 */
	public String BOCI_edit_amount_temp;
	/**
	 * When true and fund order risk disclosure is enabled, toKeyValueList adds the amount row as
	 * type "input" instead of "text".
	 */
	public boolean BOCI_edit_amount =false;
	
	/**
	 * Dividend class of the selected fund, copied by setUpDividendValue. "A" offers both options,
	 * "C" or "R" offers one, and "N" or any other value offers none.
	 */
	public String dividendType;
	public String selectedDividend;//R reinvest C cash
	public String selectedDividendName;
	
	public buy_fund_model(Context c){
		context =c;
	}
	
	/**
	 * Turns null into an empty string, so the equals calls on fund codes and house IDs in later
	 * lookups do not meet null.
	 */
	private String inputValue(String input){
		
		if(input!=null && !input.equals("")){
			return input;
		}
		else return "";
	}
	
	
	/**
	 * Unlike reset, this also replaces both lists with new empty ones, dropping any loaded funds
	 * and houses.
	 */
	public void initUIData(){

		isSelectByHouse = false;
		
		selectedFundHouseID ="";
		selectedFundCode ="";
		
		inputtedAmount = 0;
		BOCI_edit_amount_temp ="";
		

		selectedDividend ="";
		selectedDividendName ="";
		dividendType ="";
		
		
		
		// Must run before any setter or getter that walks these lists, since the constructor
		// leaves them null.
		fundModelList =new ArrayList<fund_model>();
		fundHouseList =new ArrayList<fund_house>();
	}
	
	
	public void setFundHouseListFromWeb(List<fundhouse_enq_response_item> items){
		
		// Each call replaces the whole list. A null argument leaves it empty.
		fundHouseList.clear();
		
		if(items!=null){
			for(fundhouse_enq_response_item item:items){
				
				fund_house houseList = new fund_house();
				houseList.fundHouseID = inputValue(item.fund_house_id);
				houseList.fundHouseName  =inputValue(item.fund_house_name) ;
				fundHouseList.add(houseList);
				
			}
		}
	}
	

	/**
	 * Each call replaces the whole list. Null fields from the response become empty strings.
	 */
	public void setFundModelListFromWeb(List<fund_enq_response_item> items){
		fundModelList.clear();
		if(items!=null){
			for(fund_enq_response_item item:items){
				
				fund_model fundModel = new fund_model();
				
				DebugLog.begin("------fundModel.fundHouseID  : ").append(item.fund_house_id) .toString();
				
				fundModel.fundHouseID = inputValue(  item.fund_house_id);
				fundModel.fundCurrency = inputValue( item.ccy);
				fundModel.fundDividend = inputValue( item.dividend_class);
				fundModel.fundCode = inputValue(  item.product_code);
				fundModel.fundName = inputValue(  item.product_name);
				fundModel.min_sub_amount = inputValue(  item.min_sub_amount);
				fundModel.min_sub_initamount = inputValue( item.min_sub_initamount);
				fundModel.fundInvRiskLevel  = inputValue( item.fund_inv_risk_level);
				fundModelList.add(fundModel);
				
			}
		}
	}
	
	
	// fill the UI component
	public ArrayList<String> getFundHouseNameArray(){
		ArrayList<String>fundHouseName = new ArrayList<String>();

		for(fund_house houseModel:fundHouseList){
			fundHouseName.add(houseModel.fundHouseName);
		
		}
		
		return fundHouseName;
	}
	
	
	public ArrayList<String> getFundCodeArray(){
		
		ArrayList<String>fundArray = new ArrayList<String>();
		// The filter applies only when selecting by house is on and a house ID is set. Otherwise
		// every fund code is returned in list order.
		boolean isfilted = !(selectedFundHouseID == null ||selectedFundHouseID.equals("") ||isSelectByHouse==false);
		
		DebugLog.begin("fundmodel.fundHouseID:this.selectedFundHouseID:  ").append(selectedFundHouseID).toString();
		
			for(fund_model fundmodel:fundModelList){
			
				if(isfilted){
					DebugLog.begin("fundmodel.fundHouseID: ").append(fundmodel.fundHouseID).toString();
					if(fundmodel.fundHouseID.equals(selectedFundHouseID)){
						fundArray.add(fundmodel.fundCode);
					}
					
				}else{
					fundArray.add(fundmodel.fundCode);
				}
				
		}
		
		return fundArray;
	}
	
	
	
	
	public ArrayList<String> getFundNameArray(){
		ArrayList<String> fundarray = new ArrayList<String>();
		// Uses the same condition and the same list order as getFundCodeArray, so index i here
		// names the fund whose code is at index i there.
		boolean isfilted = !(selectedFundHouseID == null ||selectedFundHouseID.equals("") ||isSelectByHouse==false);
		
		for(fund_model fundmodel:fundModelList){
			if(isfilted){
				if(fundmodel.fundHouseID.equals(selectedFundHouseID)){
					fundarray.add(fundmodel.fundName);
				}
			}else{
				fundarray.add(fundmodel.fundName);
			}
		}
		
		return fundarray;
	}
	
	
	/**
	 * Clears the user's choices but keeps the loaded fund and house lists.
	 */
	public void reset(){
		isSelectByHouse = false;
		
		selectedFundHouseID ="";
		selectedFundCode ="";

		inputtedAmount =0;
		BOCI_edit_amount_temp="";
		
		selectedDividend ="";
		selectedDividendName ="";
		dividendType ="";
	}
	
	
	/**
	 * Empty text means nothing was chosen, and "Error" is what the lookup methods return on a
	 * miss. Both count as invalid.
	 */
	public boolean isErrorData(String input){
		DebugLog.beginWith("----------isErrorData (", input, ")").append(input.equals("")|| input.equals("Error")) .toString();
		
		return (input.equals("")|| input.equals("Error"));
		
		
	}
	
	/**
	 * Needs a house ID, a fund code and an amount above zero. For example, an amount of 0 returns
	 * false even with a fund chosen. The dividend is logged but not checked.
	 */
	public boolean isValideData(){
		

		DebugLog.begin("----------isValideData ").append(selectedFundHouseID).append("-----").append(selectedFundCode)
			  .append("-----").append(selectedDividend).toString();
		
		if(isErrorData(selectedFundHouseID) || isErrorData(selectedFundCode)){
			return false;
		}
			
		DebugLog.begin("inputtedAmount----------isValideData ------").append( inputtedAmount) .toString();
		
		if(inputtedAmount<=0) 
			return false;
		else 
			return true;
	}

	
	public void updateSelectedFundHouseID(String fundCode){
		
	}
	
	//do the update selectedFundHouseID
	public void updateSelectedFundHouseID(){
		
		// An empty code clears the house ID. A code that matches no fund leaves the house ID as it
		// was.
		if(selectedFundCode.equals("")){
			selectedFundHouseID ="";
		}
			
		for(fund_model fundmodel:fundModelList){
			
			// The loop does not stop at a match, so if several funds share a code, the last one
			// decides.
			if(fundmodel.fundCode.equals(selectedFundCode)){
				selectedFundHouseID  = fundmodel.fundHouseID ;
			}
		}
	}
	
	
	
	
	public void filteredFundModelList(String houseID){
		
	}
	
	
	
	
	/**
	 * Returns the name of the first fund whose code equals selectedFundCode, or "Error" if none
	 * does.
	 */
	public String getSelectedFundNameFromCode(){
		
		for(fund_model fundmodel:fundModelList){
			
			if(fundmodel.fundCode.equals(this.selectedFundCode)){
				return fundmodel.fundName ;
			}
		}
		
		return "Error";
		
	}
	
	public String getSelectedFundCode(){
		
		if(selectedFundCode.equals(""))
			return "";
		else 
			return this.selectedFundCode;
	}
	
	
	public String getSelectedFundCurrency(){
		
		for(fund_model fundmodel:fundModelList){
			
			if(fundmodel.fundCode.equals(this.selectedFundCode)){
				return fundmodel.fundCurrency ;
			}
		}
		
		return "Error";
	}
	
	
	/**
	 * Takes the risk level of the selected fund. The level is clamped to 1..5
	 * before indexing riskLvMap: for example "7" gives "High" and "0" gives "Low". Unparsable text
	 * gives "Undefined".
	 */
	public String getSelectedFundriskLevelFromHouseID(){
		
		for(fund_model fundmodel:fundModelList){
			
			if(fundmodel.fundCode.equals(this.selectedFundCode)){

				int riskLevel ;
				
				try{
					
					riskLevel = Integer.parseInt(fundmodel.fundInvRiskLevel);

					if(riskLevel >5){
						riskLevel =5;
					}
					else if(riskLevel <1){
						riskLevel =1;
					}
				}catch(Exception e){
					return "Undefined";
				}
				
				// After clamping, the level is between 1 and 5, so level-1 is a valid index into
				// the five entries.
				return riskLvMap[riskLevel-1];
			}
		}

		
		// Reached only when no fund matches the selected code. This is separate from the
		// "Undefined" result for an unparsable level.
		return "Error";
	}
	
	
	public String getSelectedFundHouseNameFromHouseID(){
		
		for(fund_house fundhouse:fundHouseList){
			
			if(fundhouse.fundHouseID.equals(this.selectedFundHouseID)){
				return fundhouse.fundHouseName ;
			}
		}
		
		return "Error";
	}
	

	public String getSelectedFundHouseIDFromCode(){
		
		
		for(fund_model fundmodel:fundModelList){
			
			if(fundmodel.fundCode.equals(this.selectedFundCode)){
				return fundmodel.fundHouseID;
			}
		}
		
		return "Error";
	}
	
	
	/**
	 * The placeholder title from resources means no house is chosen and gives "". Any other name
	 * gives the ID of the first house with that name, or "Error".
	 */
	public String getSelectedFundHouseID(String name){
		
		if(name.equals(context.getResources().getString(R.string.orderinput_select_type_title))){
			return "";
			
		}
			
		
		for(fund_house fundhouse:fundHouseList){
			
			if(fundhouse.fundHouseName.equals(name)){
				return fundhouse.fundHouseID ;
			}
		}
		
		return "Error";
	}
	
	
	public String getMinSubAmountFromCode(){

		for(fund_model fundmodel:fundModelList){
			
			if(fundmodel.fundCode.equals(this.selectedFundCode)){
				return fundmodel.min_sub_amount ;
			}
		}
		return "Error";
		
	}
	
	//returns the fund code at the dropdown index
 
	public String getSelectedFundCodefromCode(int index) {
		// An index of -1 means no selection. Other indexes are read from the current, possibly
		// filtered, code list, so an index outside it throws.
		if(index==-1) return "";
		return getFundCodeArray().get(index);
	}


	/**
	 * Maps a row of the name dropdown to a code. This works because getFundNameArray and
	 * getFundCodeArray share the same filter and order.
	 */
	public String getSelectedFundCodefromName(int index) {
		if(index==-1) return "";
		return getFundCodeArray().get(index);
	}
	
	
	
	/**
	 * Copies the selected fund's dividend class and clears the old choice, then picks the first
	 * option. For "A", the first option is reinvest with code "R". For "N", the method returns ""
	 * and nothing is selected. If no fund matches, dividendType keeps its earlier value.
	 */
	public String setUpDividendValue(){
		
		for(fund_model fundmodel:fundModelList){

			if(fundmodel.fundCode.equals(this.selectedFundCode)){
				
				dividendType =fundmodel.fundDividend;
				this.selectedDividendName = "";
				this.selectedDividend ="";
				
			}
		}
		
		ArrayList<String> dividendArray =getDividendArray();
		
		if(dividendArray.size()>=1){
			setSelecteeDividend(0);
			return dividendArray.get(0);
		}
		else {
			return "";
		}
	}
	
	
	/**
	 * Both lists come from the same dividendType in the same order, so one index gives a display
	 * name and its code. For example, index 1 with "A" gives the cash label and "C". An index past
	 * the list throws.
	 */
	public void setSelecteeDividend(int index){
		this.selectedDividendName = getDividendArray().get(index);
		this.selectedDividend = getDividendTypeArray().get(index);
	}
	
	
	/**
	 * Codes follow the same order as the labels in getDividendArray, with reinvest before cash.
	 */
	public ArrayList<String> getDividendTypeArray(){
		ArrayList<String> typeArray =new ArrayList<String>();
				
		
		if(dividendType.equals("A")){
			typeArray.add("R");
			typeArray.add("C");
		}
		else if(dividendType.equals("N")){
			
		}
		else if(dividendType.equals("C")){
			typeArray.add("C");
		}
		else if(dividendType.equals("R")){
			typeArray.add("R");
		}
		
		return typeArray;
		
	}
	
	public ArrayList<String> getDividendArray(){
		
		ArrayList<String> dividendArray =new ArrayList<String>();
		if(dividendType.equals("A")){
			dividendArray.add(context.getResources().getString(R.string.orderinput_dividend_reinvest));
			dividendArray.add(context.getResources().getString(R.string.orderinput_dividend_cash));
		}
		else if(dividendType.equals("N")){
			
		}
		else if(dividendType.equals("C")){
			dividendArray.add(context.getResources().getString(R.string.orderinput_dividend_cash));
		}
		else if(dividendType.equals("R")){
			dividendArray.add(context.getResources().getString(R.string.orderinput_dividend_reinvest));
		}
		
		return dividendArray;
	}
	
	
	/**
	 * Appends 10 houses and 80 funds, each filled by its own testing(j), to whatever the lists
	 * already hold.
	 */
	public void testing(){
		
		for(int j =0; j<10;j++){
			fund_house model = new fund_house();
			model.testing(j);

			fundHouseList.add(model);
		}
		
		
		for(int j =0; j<80;j++){
			fund_model model = new fund_model();
			model.testing(j);

			fundModelList.add(model);
		}
		
	}
	
	
	/**
	 * Builds the confirmation rows in a fixed order. Some rows are added only when the
	 * ExtendedApplication flags are on, or when the disclaimer title resource is non-blank. House,
	 * name, currency and risk rows come from lookups against the current selection.
	 */
	public ArrayList<KeyValueInputListEntryModel> toKeyValueList(String amountFromPrice, String amountInputFromView,
			String dividendClass, String subscriptionFree, String fundRiskLevel, String clientRiskLevel) {
		
		ArrayList<KeyValueInputListEntryModel> result = new ArrayList<KeyValueInputListEntryModel>();

		result.add(KeyValueInputListEntryModel.newInstance("fund_house", "text", getSelectedFundHouseNameFromHouseID(), context.getResources().getString(R.string.orderinput_fund_house),getSelectedFundHouseNameFromHouseID()));
		if (ExtendedApplication.fundHouseRiskLevelEnabled)
			result.add(KeyValueInputListEntryModel.newInstance("fund_risk_lv", "text", getSelectedFundriskLevelFromHouseID(),context.getResources().getString(R.string.orderinput_fund_risk_lv),getSelectedFundriskLevelFromHouseID()));
		result.add(KeyValueInputListEntryModel.newInstance("fund_code", "text",selectedFundCode,  context.getResources().getString(R.string.orderinput_fund_code),selectedFundCode));
		result.add(KeyValueInputListEntryModel.newInstance("fund_name", "text", getSelectedFundNameFromCode(), context.getResources().getString(R.string.orderinput_fund_name),getSelectedFundNameFromCode()));
		// The amount rounded by formatWithMaxDecimals(…, 2) goes in the third argument of the
		// amount row. The unformatted input goes in the last argument.
		String amountInputFromView_2 = CommonUtils.formatWithMaxDecimals(amountInputFromView, 2);
		if (ExtendedApplication.fundOrderRiskDisclosureEnabled){
			if(BOCI_edit_amount==false)result.add(KeyValueInputListEntryModel.newInstance("order_amount", "text", getSelectedFundCurrency() + " " + amountInputFromView_2, context.getResources().getString(R.string.orderinput_order_amount), getSelectedFundCurrency() + " " + amountInputFromView));
			else result.add(KeyValueInputListEntryModel.newInstance("order_amount", "input", getSelectedFundCurrency() + " " + amountInputFromView_2, context.getResources().getString(R.string.orderinput_order_amount)+"("+getSelectedFundCurrency()+")", getSelectedFundCurrency() + " " + amountInputFromView));
		}else
			result.add(KeyValueInputListEntryModel.newInstance("order_amount", "text", getSelectedFundCurrency() + " " + amountInputFromView_2, context.getResources().getString(R.string.orderinput_order_amount), getSelectedFundCurrency() + " " + amountInputFromView));
		result.add(KeyValueInputListEntryModel.newInstance("dividend_class", "text",dividendClass , context.getResources().getString(R.string.orderinput_dividend_class), dividendClass));
		
		result.add(KeyValueInputListEntryModel.newInstance("subscription_free", "text",subscriptionFree , context.getResources().getString(R.string.orderinput_subscription_free), subscriptionFree));

		if (ExtendedApplication.fundOrderRiskDisclosureEnabled){
			result.add(KeyValueInputListEntryModel.newInstance("fund_risk_lv", "text",fundRiskLevel , context.getResources().getString(R.string.orderinput_fund_risk_lv), fundRiskLevel));
			result.add(KeyValueInputListEntryModel.newInstance("client_risk_lv", "text",clientRiskLevel , context.getResources().getString(R.string.orderinput_client_risk_lv), clientRiskLevel));
			result.add(KeyValueInputListEntryModel.newInstance("trailer_fee", "text",context.getResources().getString(R.string.BOCI_popup_trailer_fee_disclaimer) , context.getResources().getString(R.string.orderinput_trailer_fee), context.getResources().getString(R.string.BOCI_popup_trailer_fee_disclaimer)));
		}
		// the disclaimer is only shown when its title is not blank
		if(!context.getResources().getString(R.string.popup_fund_order_bottom_disclaimer_title).trim().equals("")) {
			result.add(KeyValueInputListEntryModel.newInstance("dummy buy", "text",context.getResources().getString(R.string.popup_fund_order_bottom_disclaimer) , context.getResources().getString(R.string.popup_fund_order_bottom_disclaimer_title), context.getResources().getString(R.string.popup_fund_order_bottom_disclaimer)));
		}
		// The two hidden spacer rows always end the list, after any disclaimer row.
		result.add(KeyValueInputListEntryModel.newInstance("spacer0", "hidden","value" , "spacer0", "value"));
		result.add(KeyValueInputListEntryModel.newInstance("spacer1", "hidden","value" , "spacer1", "value"));
		return result;
	}

	
	
	public final static String NEW_ORDER_BUY_ENABLED = "10";
	public final static String NEW_ORDER_SELL_ENABLED = "11";
	public final static String NEW_ORDERBUYSELL_ENABLED = "12";
	
	
	public final static String ORDER_ACTION_ADD = "0";
	public final static String ORDER_ACTION_UPDATE = "1";
	public final static String ORDER_ACTION_CANCEL = "2";
	
	
	
	public final static String BS_FLAG_BUY = "B";
	public final static String BS_FLAG_SELL = "S";
	
	
	/**
	 * Ordered from lowest to highest risk. Index 0 is level 1 and index 4 is level 5.
	 */
	public final static String [] riskLvMap = {
		"Low","Medium Low", "Medium","Medium High","High"
	};
	
	
	
}
