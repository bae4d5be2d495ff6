/*
 * Holds the state of a fund switch order form: held funds for the sell side, buyable funds for the
 * buy side, fund houses, and the user's current selections. Web responses fill the lists. Helper
 * methods turn them into parallel code and name arrays, optionally filtered by the selected house,
 * and map a spinner position back to a fund code. Lookups by code return "Error" when nothing
 * matches, which isErrorData treats like an empty value. initUIData must run before any setter or
 * getter, and toKeyValueList renders the final selections as confirmation rows.
 */
package hk.com.lanberel.xml.model;

import android.content.Context;

import base.app.debug.util.DebugLog;

import hk.com.lanberel.CommonUtils;
import hk.com.lanberel.ExtendedApplication;
import hk.com.lanberel.api.SessionManager;
import hk.com.lanberel.boa.trade.R;

import java.util.ArrayList;
import java.util.List;

public class switch_fund_model {
    /**
     * Used only to read string resources for labels and dividend names.
     */
    Context context;
    public static final String NEW_ORDERBUYSELL_ENABLED = "12";
    public static final String NEW_ORDER_BUY_ENABLED = "10";
    public static final String NEW_ORDER_SELL_ENABLED = "11";
    public static final String ORDER_ACTION_ADD = "0";
    public static final String ORDER_ACTION_CANCEL = "2";
    public static final String ORDER_ACTION_UPDATE = "1";
    public static final String BS_FLAG_BUY = "B";
    public static final String BS_FLAG_SELL = "S";
    /**
     * The house filter applies only when this flag is true and selectedFundHouseID is non-empty;
     * either one alone leaves the arrays unfiltered.
     */
    public boolean isSelectByHouse;
    public String selectedFundCodeOnSell;
    public String selectedFundHouseID;
    public String selectedFundCodeOnBuy;
    public String selectedDividend;
    public String selectedDividendName;
    public String dividendType;
    /**
     * Must be above zero for isValideData to pass; toKeyValueList shows -1 as 0.
     */
    public double inputtedQty;
    /**
     * Filled by setFundListFromWeb from the holdings response and read by the sell-side name
     * lookup and the unsuffixed code and name arrays.
     */
    public ArrayList<fund_model> fundList;
    /**
     * Filled by setFundModelListFromWeb from fund_enq items and read by every ...ForBuy method and
     * by the currency, risk level, dividend and house ID lookups.
     */
    public ArrayList<fund_model> fundModelList;
    public ArrayList<fund_house> fundHouseList;


    /**
     * Leaves every other field, the lists included, null until initUIData runs.
     */
    public switch_fund_model(Context context) {
        this.context = context;
    }

    /**
     * Maps null to "" so later equals calls on the copied fields do not meet a null; any other
     * value, "" included, passes through unchanged.
     */
    private String inputValue(String input){
        if(input == null || input.equals("")) {
            return "";
        }else{
            return input;
        }
    }





    /**
     * Dividend labels keyed by dividendType: "A" gives reinvest then cash, "C" only cash, "R" only
     * reinvest, and "N", "" or any other code an empty list. The order must match
     * getDividendTypeArray, because setSelecteeDividend reads both at the same position;
     * dividendType must not be null.
     */
    public ArrayList<String> getDividendArray(){
        ArrayList<String> returnArray = new ArrayList<String>();
        if(dividendType.equals("A")){
            returnArray.add(context.getResources().getString(R.string.orderinput_dividend_reinvest));
            returnArray.add(context.getResources().getString(R.string.orderinput_dividend_cash));
        }else if(dividendType.equals("N")){
            // no dividend options
        }else if(dividendType.equals("C")){
            returnArray.add(context.getResources().getString(R.string.orderinput_dividend_cash));
        }else if(dividendType.equals("R")){
            returnArray.add(context.getResources().getString(R.string.orderinput_dividend_reinvest));
        }
        return returnArray;
    }

    /**
     * Codes parallel to getDividendArray, so for "A" position 0 is "R" next to the reinvest label
     * and position 1 is "C" next to the cash label.
     */
    public ArrayList<String> getDividendTypeArray(){
        ArrayList<String> returnArray = new ArrayList<String>();
        if(dividendType.equals("A")){
            returnArray.add("R");
            returnArray.add("C");
        }else if(dividendType.equals("N")){
            // no dividend options
        }else if(dividendType.equals("C")){
            returnArray.add("C");
        }else if(dividendType.equals("R")){
            returnArray.add("R");

        }
        return returnArray;
    }
    public ArrayList<String> getFundCodeArray(){
        ArrayList<String> returnArray = new ArrayList<String>();

        // Example: with isSelectByHouse true and selectedFundHouseID "H1", only funds whose
        // fundHouseID equals "H1" remain; an empty ID or a false flag keeps every fund in list
        // order.
        boolean isFilterByHouse = false;
        if(selectedFundHouseID!=null&&!selectedFundHouseID.equals("")&&isSelectByHouse){
            isFilterByHouse = true;
        }
        // Walks fundList with the same filter as getFundNameArray, so position i in both arrays
        // refers to the same held fund.
        for(fund_model tempFundModel : fundList){
            if(isFilterByHouse) {
                if (!tempFundModel.fundHouseID.equals(selectedFundHouseID)) {
                    continue;
                }
            }



            returnArray.add(tempFundModel.fundCode);
        }
        return returnArray;
    }

    /**
     * Buy-side counterpart of getFundCodeArray, walking fundModelList with the same house filter.
     */
    public ArrayList<String> getFundCodeArrayForBuy(){
        ArrayList<String> returnArray = new ArrayList<String>();

        boolean isFilterByHouse = false;
        if(selectedFundHouseID!=null&&!selectedFundHouseID.equals("")&&isSelectByHouse){
            isFilterByHouse = true;
        }
        for(fund_model tempFundModel : fundModelList){
            if(isFilterByHouse) {
                if (!tempFundModel.fundHouseID.equals(selectedFundHouseID)) {
                    continue;
                }
            }



            returnArray.add(tempFundModel.fundCode);
        }
        return returnArray;
    }



    /**
     * One name per fundHouseList entry, in list order, with no filter applied.
     */
    public ArrayList<String> getFundHouseNameArray(){
        ArrayList<String> returnArray = new ArrayList<String>();

        for(fund_house tempFundHouse : fundHouseList){
            returnArray.add(tempFundHouse.fundHouseName);
        }

        return returnArray;
    }



    /**
     * Uses the same list, filter and order as getFundCodeArray, so a name spinner position lines
     * up with the code array.
     */
    public ArrayList<String> getFundNameArray(){
        ArrayList<String> returnArray = new ArrayList<String>();
        boolean isFilterByHouse = false;
        if(selectedFundHouseID!=null&&!selectedFundHouseID.equals("")&&isSelectByHouse){
            isFilterByHouse = true;
        }

        for(fund_model tempFundModel : fundList){
            if(isFilterByHouse) {
                if (!tempFundModel.fundHouseID.equals(selectedFundHouseID)) {
                    continue;
                }
            }
            returnArray.add(tempFundModel.fundName);


        }

        return returnArray;
    }


    /**
     * Parallel to getFundCodeArrayForBuy over fundModelList, for the buy-side name spinner.
     */
    public ArrayList<String> getFundNameArrayForBuy(){
        ArrayList<String> returnArray = new ArrayList<String>();
        boolean isFilterByHouse = false;
        if(selectedFundHouseID!=null&&!selectedFundHouseID.equals("")&&isSelectByHouse){
            isFilterByHouse = true;
        }

        for(fund_model tempFundModel : fundModelList){
            if(isFilterByHouse) {
                if (!tempFundModel.fundHouseID.equals(selectedFundHouseID)) {
                    continue;
                }
            }
            returnArray.add(tempFundModel.fundName);


        }

        return returnArray;
    }



    /**
     * selectedFundCodeOnBuy must not be null; initUIData and reset both set it to "".
     */
    public String getSelectedFundCodeOnBuy(){
        String result = "";
        if(selectedFundCodeOnBuy.equals("")){
            result =  "";
        }else{
            result =  selectedFundCodeOnBuy;
        }

        return result;
    }

    public String getSelectedFundCodeOnSell(){
        String result = "";
        if(selectedFundCodeOnSell.equals("")){
            result =  "";
        }else{
            result =  selectedFundCodeOnSell;
        }

        return result;
    }


    /**
     * Index -1 means no selection and gives ""; any other index must fit the current filtered code
     * array, or get throws IndexOutOfBoundsException.
     */
    public String getSelectedFundCodefromCode(int index){
        if(index==-1){
            return "";
        }
        return getFundCodeArray().get(index);
    }

    /**
     * Indexes the filtered buy code array directly, so the caller must pass a position inside it.
     */
    public String getSelectedFundCodefromCodeForBuy(int index){

        return getFundCodeArrayForBuy().get(index);
    }

    /**
     * Reads the code array, not the name array. A position chosen in the name spinner therefore
     * maps to the code at the same position, because both arrays share filter and order.
     */
    public String getSelectedFundCodefromName(int index){
        if(index==-1){
            return "";
        }
        return getFundCodeArray().get(index);
    }


    public String getSelectedFundCodefromNameForBuy(int index){
        if(index==-1){
            return "";
        }
        return getFundCodeArrayForBuy().get(index);
    }




    /**
     * Currency of the first buyable fund whose code equals the buy selection, or "Error".
     * toKeyValueList joins it with the order amount, so with no match the amount value reads like
     * "Error 500".
     */
    public String getSelectedFundCurrency(){
        for(fund_model tempFundModel : fundModelList){
            if(tempFundModel.fundCode.equals(selectedFundCodeOnBuy)){
                return tempFundModel.fundCurrency;
            }
        }
        return "Error";
    }


    /**
     * The spinner placeholder title maps to "", meaning no house. A name found in fundHouseList
     * gives its ID, and any other name gives "Error"; fundHouseName must not be null.
     */
    public String getSelectedFundHouseID(String fundHouseName){
        if(fundHouseName.equals(context.getResources().getString(R.string.orderinput_select_type_title))){
            return "";
        }
        for(fund_house tempFundHouse : fundHouseList){
            if(tempFundHouse.fundHouseName.equals(fundHouseName)){
                return tempFundHouse.fundHouseID;
            }
        }
        return "Error";
    }


    /**
     * Returns the house ID of the first buyable fund matching the buy code, or "Error" when none
     * matches.
     */
    public String getSelectedFundHouseIDFromCodeForBuy(){
        String s= getSelectedFundCodeOnBuy();
        if(!s.equals(selectedFundCodeOnBuy)){
            return s;
        }

        for(fund_model tempFundModel : fundModelList){
            if(tempFundModel.fundCode.equals(selectedFundCodeOnBuy)){
                return tempFundModel.fundHouseID;
            }
        }

        return "Error";
    }

    /**
     * Searches the session-wide fund list from SessionManager rather than fundList, returning the
     * house ID of the first product matching the sell code, or "Error".
     */
    public String getSelectedFundHouseIDFromCodeForSell(){
        for(fund_enq_response_item tempFundModel : SessionManager.getInstance().getFundList()){
            if(tempFundModel.product_code.equals(selectedFundCodeOnSell)){
                return tempFundModel.fund_house_id;
            }
        }

        return "Error";
    }


    /**
     * Two-step lookup in session data: the sell code gives a house ID through
     * getSelectedFundHouseIDFromCodeForSell, and that ID gives a name in the session fund house
     * list. If no house carries that ID, the result is "Error".
     */
    public String getSelectedFundHouseName(){
        List<fundhouse_enq_response_item> fundhouseList = SessionManager.getInstance().getFundHouseList();
        String s = getSelectedFundHouseIDFromCodeForSell();
        for(fundhouse_enq_response_item tempFundModel : fundhouseList){
            if(tempFundModel.fund_house_id.equals(s)){
                DebugLog.log("--------RUN-selectedFundHouseID : ",s);
                return tempFundModel.fund_house_name;
            }
        }
        return "Error";
    }

    /**
     * Reflects whatever selectedFundHouseID holds, which updateSelectedFundHouseID sets from the
     * buy fund; returns "Error" if no house matches.
     */
    public String getSelectedFundHouseNameFromHouseID(){
        for(fund_house tempFundModel : fundHouseList){
            if(tempFundModel.fundHouseID.equals(selectedFundHouseID)){
                return tempFundModel.fundHouseName;
            }
        }
        return "Error";
    }

    /**
     * Name of the first buyable fund whose code equals the buy selection, or "Error".
     */
    public String getSelectedFundNameFromCodeForBuy(){
        String s= getSelectedFundCodeOnBuy();
        if(!s.equals(selectedFundCodeOnBuy)){
            return s;
        }
        for(fund_model tempFundModel : fundModelList){
            if(tempFundModel.fundCode.equals(selectedFundCodeOnBuy)){
                return tempFundModel.fundName;
            }
        }
        return "Error";
    }

    /**
     * Sell-side name, looked up in fundList, the held funds, by the sell code; "Error" if none
     * matches.
     */
    public String getSelectedFundNameFromCodeForSell(){
        for(fund_model tempFundModel : fundList){
            if(tempFundModel.fundCode.equals(selectedFundCodeOnSell)){
                return tempFundModel.fundName;
            }
        }
        return "Error";
    }


    /**
     * Takes the buyable fund whose code matches the selected buy code. It clamps the
     * parsed level into 1..5 and uses it as a 0-based index, so 7 becomes riskLvMap[4]. Text that
     * is not a number gives "Undefined".
     */
    public String getSelectedFundriskLevelFromHouseID(){
        String level = "";
        for(fund_model tempFundModel : fundModelList){
            if(tempFundModel.fundCode.equals(selectedFundCodeOnBuy)){
                try {
                    int temp = Integer.parseInt(tempFundModel.fundInvRiskLevel);
                    // clamp the risk level to the 1..5 range
                    if(temp>5){
                        temp = 5;
                    }else if(temp<1){
                        temp = 1;
                    }
                    level = buy_fund_model.riskLvMap[temp-1];
                }catch (Exception e){
                    level = "Undefined";
                }
                // Returns on the first matching code, so later funds with the same code are never
                // read.
                return level;
            }
        }
        return "Error";
    }


    /**
     * Creates fresh empty lists and blanks every selection. Unlike reset, it drops loaded data,
     * and it is the only method that creates the three lists.
     */
    public void initUIData() {
        isSelectByHouse = false;
        selectedFundCodeOnSell = "";
        selectedFundHouseID = "";
        selectedFundCodeOnBuy = "";
        selectedDividend = "";
        selectedDividendName = "";
        dividendType = "";
        inputtedQty = 0;
        fundList = new ArrayList<fund_model>();
        fundModelList = new ArrayList<fund_model>();
        fundHouseList = new ArrayList<fund_house>();
    }

    /**
     * True both for "" (unset) and for the "Error" sentinel that the lookups return; v must not be
     * null.
     */
    public boolean isErrorData(String v){
        if(v.equals("")||v.equals("Error")){
            return true;
        }else {
            return false;
        }
    }

    /**
     * Valid only when the sell code, house ID and buy code are each neither "" nor "Error" and the
     * quantity is above zero. Example: all three set with inputtedQty 0 gives false.
     * selectedDividend is logged but not checked.
     */
    public boolean isValideData() {
        DebugLog.newBuilder("----------isValideData sell selectedFundCode------").append(selectedFundCodeOnSell).append("------").append(selectedFundHouseID).append("------").append(selectedFundCodeOnBuy).append("----").append(selectedDividend).toString();
        boolean isValide = true;
        if( isErrorData(selectedFundCodeOnSell)||
                isErrorData(selectedFundHouseID)||
                isErrorData(selectedFundCodeOnBuy) ){
            isValide = false;
        }else{
            DebugLog.newBuilder("----------isValideData sell selectedFundCode------").append(inputtedQty).toString();
            if(inputtedQty<=0){
                isValide = false;
            }
        }



        return isValide;
    }




    /**
     * Blanks selections and quantity like initUIData but keeps the three loaded lists.
     */
    public void reset() {
        isSelectByHouse = false;
        selectedFundCodeOnSell = "";
        selectedFundHouseID = "";
        selectedFundCodeOnBuy = "";
        selectedDividend = "";
        selectedDividendName = "";
        dividendType = "";
        inputtedQty = 0;

    }







    /**
     * Rebuilds fundHouseList in response order; null data leaves it empty.
     */
    public void setFundHouseListFromWeb(List<fundhouse_enq_response_item> data) {
        fundHouseList.clear();
        if(data!=null) {
            for (fundhouse_enq_response_item tempItem : data) {
                fund_house tempFundHouse = new fund_house();
                tempFundHouse.fundHouseID = inputValue(tempItem.fund_house_id);
                tempFundHouse.fundHouseName = inputValue(tempItem.fund_house_name);
                fundHouseList.add(tempFundHouse);
            }
        }
    }

    /**
     * Copies currency, dividend class, code and name of each holding. data must not be null,
     * unlike the other two list setters.
     */
    public void setFundListFromWeb(clientfundholding_enq_response data){
        fundList.clear();
        for(clientfundholding_enq_response_item tempItem : data.getItem()){
            fund_model tempFundModel = new fund_model();
            DebugLog.newBuilder("------fundModel.fundHouseID  : ").append(tempItem.fund_house_id).toString();
            tempFundModel.fundCurrency = inputValue(tempItem.ccy);
            tempFundModel.fundDividend = inputValue(tempItem.dividend_class);
            tempFundModel.fundCode = inputValue(tempItem.product_code);
            tempFundModel.fundName = inputValue(tempItem.product_name);
            fundList.add(tempFundModel);
        }
    }


    /**
     * Rebuilds fundModelList, and null data leaves it empty. This is the only setter that copies
     * house ID and risk level, which the buy-side house filter and the risk level lookup read.
     */
    public void setFundModelListFromWeb(List<fund_enq_response_item> data){
        fundModelList.clear();
        if(data!=null) {
            for (fund_enq_response_item tempItem : data) {
                fund_model tempFundModel = new fund_model();
                DebugLog.newBuilder("------fundModel.fundHouseID  : ").append(tempItem.fund_house_id).toString();
                tempFundModel.fundHouseID = inputValue(tempItem.fund_house_id);
                tempFundModel.fundCurrency = inputValue(tempItem.ccy);
                tempFundModel.fundDividend = inputValue(tempItem.dividend_class);
                tempFundModel.fundCode = inputValue(tempItem.product_code);
                tempFundModel.fundName = inputValue(tempItem.product_name);
                tempFundModel.fundInvRiskLevel = inputValue(tempItem.fund_inv_risk_level);
                fundModelList.add(tempFundModel);
            }
        }
    }

    /**
     * position indexes both parallel dividend arrays and must be below their size. Example: 1 with
     * type "A" sets the name to the cash label and the code to "C".
     */
    public void setSelecteeDividend(int position){
        selectedDividendName = getDividendArray().get(position);
        selectedDividend = getDividendTypeArray().get(position);
    }

    /**
     * Loads the dividend type of the buy fund, clears the old choice, then preselects position 0
     * when options exist. The loop has no break, so the last matching fund wins, and with no match
     * the previous dividendType stays. Example: type "C" selects cash and returns its label; type
     * "N" returns "" with nothing selected.
     */
    public String setUpDividendValue(){
        for(fund_model tempFundModel : fundModelList){
            if(tempFundModel.fundCode.equals(selectedFundCodeOnBuy)){
                dividendType = tempFundModel.fundDividend;
                selectedDividendName = "";
                selectedDividend = "";
            }
        }
        ArrayList<String> dividendArray = getDividendArray();
        String result = "";
        if(dividendArray.size()>=1) {
            setSelecteeDividend(0);
            result = dividendArray.get(0);
        }

        return result;

    }


    /**
     * Appends 10 houses and 80 held funds filled by their testing(j), without clearing the lists
     * first.
     */
    public void testing() {

        for (int j = 0; j < 10; j++) {
            fund_house a = new fund_house();
            a.testing(j);
            fundHouseList.add(a);
        }


        for (int j = 0; j < 80; j++) {
            fund_model a = new fund_model();
            a.testing(j);
            fundList.add(a);
        }
    }





    /**
     * Builds confirmation rows in display order. The sell part is a header, house, code, name,
     * quantity and an optional redempetionFree row. The buy part is a header, house, optional risk
     * level, code, name, amount, dividend class and optional fee rows, followed by an optional
     * disclaimer and two hidden spacers. Optional argument rows appear only for non-null,
     * non-empty values.
     */
    public ArrayList<KeyValueInputListEntryModel> toKeyValueList(String extraInfo,String orderAmount,String dividendClass,String subscriptionFree,String redempetionFree,String subscriptionRedempetionFree) {

        ArrayList<KeyValueInputListEntryModel> tempList = new ArrayList<KeyValueInputListEntryModel>();


        tempList.add(KeyValueInputListEntryModel.newInstance("dummy sell", "text", "", context.getResources().getString(R.string.orderinput_title_sell), ""));

        tempList.add(KeyValueInputListEntryModel.newInstance("fund_house", "text", getSelectedFundHouseName(), context.getResources().getString(R.string.orderinput_fund_house), getSelectedFundHouseName()));

        tempList.add(KeyValueInputListEntryModel.newInstance("fund_code", "text", selectedFundCodeOnSell, context.getResources().getString(R.string.orderinput_fund_code), selectedFundCodeOnSell));

        tempList.add(KeyValueInputListEntryModel.newInstance("fund_name", "text", getSelectedFundNameFromCodeForSell(), context.getResources().getString(R.string.orderinput_fund_name), getSelectedFundNameFromCodeForSell()));

        // An inputtedQty of -1 shows as "0"; any other value, e.g. 1500.0, reaches
        // CommonUtils.formatStringThree as the string "1500.0".
        String sellqty = "";
        if(inputtedQty!=-1){
            String temnpS="";
            temnpS += ""+inputtedQty;

            sellqty = sellqty+ CommonUtils.formatStringThree(temnpS);
        }else{
            sellqty = sellqty+ "0";
        }



        tempList.add(KeyValueInputListEntryModel.newInstance("qty", "text", sellqty, context.getResources().getString(R.string.orderinput_qty), "" + (inputtedQty==-1?0d:inputtedQty)));
        if(redempetionFree!=null&&!redempetionFree.equals("")) {
            tempList.add(KeyValueInputListEntryModel.newInstance("redempetion_free", "text", redempetionFree, context.getResources().getString(R.string.orderinput_redempetion_free), redempetionFree));
        }


        tempList.add(KeyValueInputListEntryModel.newInstance("dummy buy", "text", "", context.getResources().getString(R.string.orderinput_title_buy), ""));


        tempList.add(KeyValueInputListEntryModel.newInstance("fund_house", "text", getSelectedFundHouseNameFromHouseID(), context.getResources().getString(R.string.orderinput_fund_house), getSelectedFundHouseNameFromHouseID()));
        // The risk level row is added only when ExtendedApplication.showFundRiskLevel is set.
        if(ExtendedApplication.showFundRiskLevel) {
            tempList.add(KeyValueInputListEntryModel.newInstance("fund_risk_lv", "text", getSelectedFundriskLevelFromHouseID(), context.getResources().getString(R.string.orderinput_fund_risk_lv), getSelectedFundriskLevelFromHouseID()));
        }

        tempList.add(KeyValueInputListEntryModel.newInstance("fund_code", "text", selectedFundCodeOnBuy, context.getResources().getString(R.string.orderinput_fund_code), selectedFundCodeOnBuy));

        tempList.add(KeyValueInputListEntryModel.newInstance("fund_name", "text", getSelectedFundNameFromCodeForBuy(), context.getResources().getString(R.string.orderinput_fund_name), getSelectedFundNameFromCodeForBuy()));

        // Row text is "-----", while its last value joins getSelectedFundCurrency and orderAmount
        // with a space.
        tempList.add(KeyValueInputListEntryModel.newInstance("order_amount", "text", "-----", context.getResources().getString(R.string.orderinput_order_amount), getSelectedFundCurrency()+" "+orderAmount));

        tempList.add(KeyValueInputListEntryModel.newInstance("dividend_class", "text", dividendClass, context.getResources().getString(R.string.orderinput_dividend_class), dividendClass));
        if(subscriptionFree!=null&&!subscriptionFree.equals("")) {
            tempList.add(KeyValueInputListEntryModel.newInstance("subscription_free", "text", subscriptionFree, context.getResources().getString(R.string.orderinput_subscription_free), subscriptionFree));
        }
        if(subscriptionRedempetionFree!=null&&!subscriptionRedempetionFree.equals("")) {
            tempList.add(KeyValueInputListEntryModel.newInstance("subscription_free", "text", subscriptionRedempetionFree, context.getResources().getString(R.string.orderinput_subscription_redempetion_free), subscriptionRedempetionFree));
        }

        // The disclaimer row is added only when its title resource is not blank after trimming.
        if(!context.getResources().getString(R.string.popup_fund_order_bottom_disclaimer_title).trim().equals("")){
            tempList.add(KeyValueInputListEntryModel.newInstance("dummy buy","text", context.getResources().getString(R.string.popup_fund_order_bottom_disclaimer),  context.getResources().getString(R.string.popup_fund_order_bottom_disclaimer_title),context.getResources().getString(R.string.popup_fund_order_bottom_disclaimer)));
        }



        // Spacer rows use the "hidden" type.
        tempList.add(KeyValueInputListEntryModel.newInstance("spacer0", "hidden", "value", "spacer0", "value"));


        tempList.add(KeyValueInputListEntryModel.newInstance("spacer1", "hidden", "value", "spacer1", "value"));


        return tempList;
    }





    /**
     * Copies the house ID of the matching buy fund into selectedFundHouseID, the last match
     * winning. An empty buy code first clears it, and with no match the earlier ID stays.
     */
    public void updateSelectedFundHouseID() {
        if(selectedFundCodeOnBuy.equals("")){
            selectedFundHouseID =  "";
        }
        for(fund_model tempFundModel : fundModelList){
            if(tempFundModel.fundCode.equals(selectedFundCodeOnBuy)){
                selectedFundHouseID = tempFundModel.fundHouseID;
            }
        }
    }
}
