package app.settings;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Per-user session data; only the in-memory fields change, and no setter here writes to a
 * database.
 */
public class UserSettings {
	private Boolean showPortfolioTC;
	private Integer maxGTDInterval;
	private Boolean enableAmalgamation;
	private Boolean showBuyPower;
	/**
	 * Starts as an empty string, not null, so callers can concatenate it without a check.
	 */
	private String lastLoginTime; // String value of Last Login Date
	private String peopleID; //User's people ID
	private String userID; //User's ID
	private String customerName; //User's name
	private String defaultExchCode; //this is used as default exchange
	/**
	 * Primitive flags default to false, while the Boolean flags enableAmalgamation and
	 * showBuyPower start null and throw NullPointerException on unboxing until set.
	 */
	private boolean newClient;
	private boolean allowForcedOrder;

	/**
	 * JSON Array of JSONObject information regarding users levels
	 */
	private JSONArray marketInfoList;

	/***** Account Related *********************************************************************/
	// User's accounts
	private ArrayList<Object> userAccountArrayList;

	// tracks which account is checked for each entry
	private Map<String,Boolean> userAcceptFlagMap;

	// List of payment modes
	private ArrayList<Object> payModeArrayMap;

	/***** Exchanges Related *********************************************************************/
	// User's exchanges - only store the exchange code
	private ArrayList<String> userExchangeList;

	// Maps the user's exchanges
	private Map<String,Object> userExchangeMap;

	/***** Watchlist Related **********************************************************************/
	// List of Watchlist for each users
	private ArrayList<WatchList> watchListArrayList;

	/***** Market Summary Related *****************************************************************/
	private ArrayList<String> marketSummaryExchangeList;

	/**
	 * Null until setDefExchangeCcy, and so is showAmalDict.
	 */
	private JSONObject defExchangeCcy;

	private JSONObject showAmalDict;

	// This is the list of exchanges to show sectorial indices
	private ArrayList<String> sectorialIndicesExchangeList;
	/***** (end) Market Summary Related ***********************************************************/

	private Integer maxNumberOfWL; //Max number of watchlist
	private Integer maxCounterInWL; //Max number of counter in a watchlist
	
	/** 
	 * Constructor for UserSettings
	 */
	public UserSettings() {
		// Every collection starts empty, not null, so callers can iterate before the server data
		// arrives; the setters may still replace one with null.
		this.showPortfolioTC = false;
		this.lastLoginTime = "";
		// 30 is the default until setMaxGTDInterval replaces it; setMaxGTDInterval names its
		// argument days.
		this.maxGTDInterval = 30; //default max GTD interval is 30
		this.userAccountArrayList = new ArrayList<Object>();
		this.userAcceptFlagMap = new HashMap<String,Boolean>();
		this.payModeArrayMap = new ArrayList<Object>();
		this.userExchangeList = new ArrayList<String>();
		this.userExchangeMap = new HashMap<String,Object>();
		this.watchListArrayList = new ArrayList<WatchList>();
		this.marketSummaryExchangeList = new ArrayList<String>();
		this.sectorialIndicesExchangeList = new ArrayList<String>();
		// Default limits of 5 watchlists and 50 counters per watchlist until the setters replace
		// them.
		this.maxNumberOfWL = 5;
		this.maxCounterInWL = 50;
		this.defExchangeCcy = null;
		this.showAmalDict = null;
	}
	
	/**
	 * Function to return whether to show portfolio t+c or not
	 * @return true if portfolio t+c should be shown
	 */
	public Boolean getShowPortfolioTC() {
		return this.showPortfolioTC;
	}
	
	/**
	 * Function to set showPortfolio
	 * @param doShow boolean to indicate whether to show portfolio t+c or not
	 */
	public void setShowPortfolioTC(Boolean doShow) {
		this.showPortfolioTC = doShow;
	}
	
	/**
	 * Function to get the user's max GTD interval
	 * @return the max GTD interval
	 */
	public Integer getMaxGTDInterval() {
		return this.maxGTDInterval;
	}
	
	/**
	 * Function to set the user's max GTD interval
	 * @param days 
	 */
	public void setMaxGTDInterval(Integer days) {
		this.maxGTDInterval = days;
	}

	/** 
	 * Function to get jSON Array of info of users levels
	 * @return JSONAray
	 */
	public JSONArray getMarketInfoList() {
		return this.marketInfoList;
	}
	
	/**
	 * Function to set jSON Array of JSONObject information regarding users levels
	 * @param al JSONArray of info of users levels
	 */
	public void setMarketInfoList(JSONArray al) {
		marketInfoList = al;
	}
	
	/**** WATCHLIST ******************************************************************/
	/**
	 * Function to return the list of watchlists
	 * @return list of {@link WatchList}
	 */
	public ArrayList<WatchList> getWatchListArrayList() {
		// The live list is returned, not a copy, so changes by the caller change these settings.
		return this.watchListArrayList;
	}
	
	/**
	 * Function to set the list of watchlists
	 * @param wl list of {@link WatchList}
	 */
	public void setWatchListArrayList(ArrayList<WatchList> wl) {
		this.watchListArrayList = wl;
	}

	/**** MARKET SUMMARY EXCHANGES **************************************************/
	/**
	 * Function to return exchanges to be displayed in marketsummary view
	 * @return exchange list in String
	 */
	public ArrayList<String> getMarketSummaryExchangeList() {
		return this.marketSummaryExchangeList;
	}
	
	/**
	 * Function to set exchanges to be displayed in marketsummary view
	 * @param exchList
	 */
	public void setMarketSummaryExchangeList(ArrayList<String> exchList) {
		this.marketSummaryExchangeList = exchList;
	}

	/**** SECTORIAL INDICES EXCHANGES **************************************************/

	/**
	 * Function to return exchange codes for sectorial indices
	 */
	public ArrayList<String> getSectorialIndicesExchangeList() {
		return this.sectorialIndicesExchangeList;
	}
	/**
	 * Function to set the sectorial indices exchange codes
	 * @param lst list of exchange codes
	 */
	public void setSectorialIndicesExchangeList(ArrayList<String> lst) {
		sectorialIndicesExchangeList = lst;
	}

	
	/**** GETTER AND SETTERS *************************************************************/
	
	/**
	 * Function to return the maximum number of watchlist
	 * @return maximum number of watch list
	 */
	public Integer getMaxNumberOfWL() {
		return this.maxNumberOfWL;
	}
	
	/**
	 * Function to set the maximum number of watchlist
	 * @param number number of watchlist
	 */
	public void setMaxNumberOfWL(Integer number) {
		this.maxNumberOfWL = number;
	}
	
	/**
	 * Function to return the maximum number of counters in the watchlist
	 * @return maximum number of counters in watchlist
	 */
	public Integer getMaxCounterInWL() {
		return this.maxCounterInWL;
	}
	
	/**
	 * Function to set the maximum number of counters in the watchlist
	 * @param number number of counters in watchlist
	 */
	public void setMaxCounterInWL(Integer number) {
		this.maxCounterInWL = number;
	}

	/** ACCOUNT RELATED **/
	
	/**
	 * Function to return the user's accounts list 
	 * @return the user's accounts list
	 */
	public ArrayList<Object> getUserAccountArrayList() {
		return this.userAccountArrayList;
	}
	
	/**
	 * Function to set the user's accounts list 
	 * @param list the user's accounts list
	 */
	public void setUserAccountArrayList(ArrayList<Object> list) {
		// The list is stored as given, not copied; later changes through the caller's reference
		// show up here.
		this.userAccountArrayList = list;
	}

	/**
	 * Function to return the map of users account index to its accept flag status
	 * @return user accounts map
	 */
	public Map<String, Boolean> getUserAcceptFlagMap() {
		return userAcceptFlagMap;
	}

	/**
	 * Function to set the user accounts index to its accept flag status
	 * @param userAcceptFlagMap user account map to set
	 */
	public void setUserAcceptFlagMap(Map<String, Boolean> userAcceptFlagMap) {
		this.userAcceptFlagMap = userAcceptFlagMap;
	}

	/**
	 * Function to return the list of payment modes
	 * @return the list of payment modes
	 */
	public ArrayList<Object> getPayModeArrayMap() {
		return payModeArrayMap;
	}

	/**
	 * Function to set the list of payment modes
	 * @param arrayMap the list to set
	 */
	public void setPayModeArrayMap(ArrayList<Object> arrayMap) {
		payModeArrayMap = arrayMap;
	}

	/** EXCHANGE AND INDICES RELATED **/
	
	/**
	 * Function to return the user's exchanges list 
	 * @return ArrayList<String> of exchange codes
	 */
	public ArrayList<String> getUserExchangeList() {
		return this.userExchangeList;
	}
	
	/**
	 * Function to set the user's exchange list 
	 * @param list ArrayList<String> of exchange codes
	 */
	public void setUserExchangeList(ArrayList<String> list) {
		this.userExchangeList = list;
	}
	
	/**
	 * Function to return the user's exchange map
	 * @return Map<String,Object> the user's exchange map
	 */
	public Map<String,Object> getUserExchangeMap() {
		return this.userExchangeMap;
	}
	
	/**
	 * Function to set the user's exchange map
	 * @param map - the user's exchange map
	 */
	public void setUserExchangeMap(Map<String,Object> map) {
		this.userExchangeMap = map;
	}
	
	/** CRD DATA RELATED *******************************************************************/

	/**
	 * Function to get default exchange code
	 */
	public String getDefaultExchCode() {
		return this.defaultExchCode;
	}

	/**
	 * Function to return the {@link JSONObject} of default exchange currencies.
	 */
	public JSONObject getDefExchangeCcy() {
		return this.defExchangeCcy;
	}

	/**
	 * Function to set enpId of the user; the value is not kept
	 */
	public void setEnpId(String enpId) {

	}

	/**
	 * Function to get last login time
	 * @return {@link String} of last login time
	 */
	public String getLastLoginTime() {
		return this.lastLoginTime;
	}

	/**
	 * Function to set mdSubs of the user; the value is not kept
	 */
	public void setMdSubs(String mdSubs) {

	}

	/**
	 * Function to set nSsi of the user; the value is not kept
	 */
	public void setnSsi(String nSsi) {

	}

	/**
	 * Function to get People ID of the user
	 * 
	 * @return {@link String} of PeopleID
	 */
	public String getPeopleID() {
		return this.peopleID;
	}

	/**
	 * Function to get User ID of the user
	 * 
	 * @return {@link String} of UserID
	 */
	public String getUserID() {
		return this.userID;
	}

	/**
	 * Function to get Customer name of the user
	 * 
	 * @return {@link String} of Name
	 */
	public String getCustomerName() {
		return this.customerName;
	}

	/**
	 * Function to set role of the user; the value is not kept
	 */
	public void setRole(String role) {

	}

	/**
	 * Function to set sSi of the user; the value is not kept
	 */
	public void setsSi(String sSi) {

	}

	/**
	 * Function to set default exchange code
	 * 
	 * @param exchCode
	 */
	public void setDefaultExchCode(String exchCode) {
		this.defaultExchCode = exchCode;
	}

	/**
	 * Set the {@link JSONObject} of default exchange currencies.
	 * 
	 * @param value {@link JSONObject}
	 */
	public void setDefExchangeCcy(JSONObject value) {
		this.defExchangeCcy = value;
	}

	/**
	 * Function to set last login time
	 * @param time
	 */
	public void setLastLoginTime(String time) {
		this.lastLoginTime = time;
	}

	/**
	 * Function to set People ID
	 * 
	 * @param pID
	 */
	public void setPeopleID(String pID) {
		this.peopleID = pID;
	}

	/**
	 * Function to set User ID
	 * 
	 * @param aID
	 */
	public void setUserID(String aID) {
		this.userID = aID;
	}

	/**
	 * Function to set Customer Name
	 * 
	 * @param name
	 */
	public void setCustomerName(String name) {
		this.customerName = name;
	}

	/** Amalgamation related ***********************************************************/
	/**
	 * Function to return amalgamation.
	 * @return true if amalgamate is active
	 */
	public Boolean isEnableAmalgamation() {
		// May return null if setIsEnableAmalgamation was never called; unboxing it into a boolean
		// throws.
		return this.enableAmalgamation;
	}

	/**
	 * Function to set amalgamation.
	 * @param enable true if amalgamate is active
	 */
	public void setIsEnableAmalgamation(Boolean enable) {
		this.enableAmalgamation = enable;
	}

	/**
	 * Function to get showAmalDict
	 */
	public JSONObject getShowAmalDict() {
		return this.showAmalDict;
	}

	/**
	 * Function to set showAmalDict
	 * @param showAmalDict
	 */
	public void setShowAmalDict(JSONObject showAmalDict) {
		this.showAmalDict = showAmalDict;
	}

	/** Margin Trading related **********************************************************/
	/**
	 * Function to return the flag to show margin buy power
	 * @return flag on margin buy power
	 */
	public Boolean isShowBuyPower() {
		return this.showBuyPower;
	}

	/**
	 * Function to set the flag to show margin buy power
	 * @param buyPower on margin in true
	 */
	public void setIsShowBuyPower(Boolean buyPower) {
		this.showBuyPower = buyPower;
	}

	/**
	 * Getter function to get the newly registered client flag
	 */
	public boolean isNewClient() {
		return newClient;
	}

	/**
	 * Setter function to set the newly registered client flag
	 * @param newClient
	 */
	public void setNewClient(boolean newClient) {
		this.newClient = newClient;
	}

	/**
	 * Getter function to get the forced order allowance flag
	 */
	public boolean isAllowForcedOrder() {
		return allowForcedOrder;
	}

	/**
	 * Setter function to set the forced order allowance flag
	 * @param allowForcedOrder
	 */
	public void setAllowForcedOrder(boolean allowForcedOrder) {
		this.allowForcedOrder = allowForcedOrder;
	}
}
