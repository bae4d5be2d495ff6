package app.settings;

import android.database.Cursor;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import app.credentials.ProdCredentials;
import app.credentials.TestCredentials;
import app.db.DBController;
import app.util.ServerConfig;
import app.util.Utility;

/**
 * Process-wide holder of the settings read from the system_profile tables of the user and cache
 * databases; one instance is shared through getInstance until resetInstance drops it.
 */
public class SystemProfile {

	// General system information
	private String appName,orderSource;
	private String localCcy, localExchangeCode; //holds local ccy and exchange code
	private double cacheDBVersion; //holds cache db version
	private double userDBVersion; //holds user db version
	private double cacheDBLatestVersion; //holds cache DB latest version
	private double userDBLatestVersion; //holds user db latest version
	private double textFlashingDuration; //The duration where text is flashed

	/**
	 * Starts empty in the constructor and is never filled here; callers get this same map and may
	 * add to it.
	 */
	private Map<String,Map<String,String>> cacheTableVersion;
	/**
	 * Stays null until setCacheTableLatestVersion is called, so readers must check for null.
	 */
	private JSONObject cacheTableLatestVersion;
	static private SystemProfile instance = null;

	// Home grown information
	private String initViewID; //default initial view
	private boolean twoLineTable;
	private String tableSelectionStyle;
	
	// Counter Search info
	private String counterSearchAction;
	
	// Specifically for trading
	private String helpBuysell, helpChart, helpMainview, helpSetting, helpSearch, helpCounterinfo;
	/**
	 * Heartbeat interval, 60 until the server supplies another value; no unit is enforced here.
	 */
	private Integer hbInterval = 60;
	
	// Encapsulates the user settings
	private UserSettings userSettings;

	// Index for Market Depth - Depth or Trade Thru
	private boolean tradeThruMD;

	/**
	 * Both limits stay 0 until set, so a check against them passes nothing through unless the
	 * setters ran first.
	 */
	private Integer maxUserPwd=0, minUserPwd=0;
	
	// OTP - Second Auth function
	// By default OTP is not enabled
	private Boolean otpEnabled = false;

	/**
	 * Defaults to true, unlike otpEnabled, so LG compression is assumed on until told otherwise.
	 */
	private Boolean lgCompressed = true;

	/**
	 * Reset the system profile to null
	 */
	public static void resetInstance() {
		// Not synchronized with getInstance; the next getInstance builds a fresh profile and
		// re-reads both databases, while holders of the old reference keep stale values.
		instance = null;
	}

	/**
	 * Singleton accessor
	 */
	public synchronized static SystemProfile getInstance() {
		// The constructor queries both databases, so the first call blocks on disk I/O;
		// synchronization keeps two threads from building two instances.
		if (instance == null) {
			instance = new SystemProfile();
		}
		return instance;
	}

	/**
	 * Constructor for SystemProfile.
	 */
	private SystemProfile() {
		// Only the startup values (app name, order source, database versions, local currency and
		// exchange) load here; the user-editable values need a separate getProfileInfo call.
		cacheTableLatestVersion = null; //JSONObject holding all the latest versions
		cacheTableVersion = new HashMap<String,Map<String,String>>();
		Cursor cur = DBController.getInstance().query("SELECT key, value FROM system_profile");
		String key;
		if (null != cur) {
			// An empty table leaves every field at its Java default, so the database versions read
			// as 0.0, not the 1.0 fallback.
			if (cur.getCount() > 0) {
				cur.moveToFirst();
				// The value column index is looked up once per cursor, while the key column is
				// looked up on every row.
				Integer index = cur.getColumnIndex("value");
				do {
					key = cur.getString(cur.getColumnIndex("key"));
					// Keys match case-insensitively; if a key appears twice the last row read
					// wins.
					if (key.equalsIgnoreCase("app_name")) {
						// The AES key is the test credential key followed by the production one,
						// so both credential singletons must be loadable before the first
						// getInstance.
						appName = Utility.getInstance().decryptAes(cur.getString(index), TestCredentials.getInstance().getComKey()+ ProdCredentials.getInstance().getComKey());
					} else if (key.equalsIgnoreCase("order_src")) {
						orderSource = Utility.getInstance().decryptAes(cur.getString(index), TestCredentials.getInstance().getComKey()+ ProdCredentials.getInstance().getComKey());
					} else if (key.equalsIgnoreCase("db_version")) {
						try {
							this.userDBLatestVersion = Double.parseDouble(cur.getString(index));
						}
						catch (NumberFormatException e) {
							if (ServerConfig.DEBUG_LOGGING) {
								Log.e("Environment", "Exception while getting latest DB version - " + e.getMessage());
							}
							// A value that does not parse falls back to 1.0, while a missing
							// db_version row leaves 0.0.
							this.userDBLatestVersion = 1.0;
						}
					} else if (key.equalsIgnoreCase("localCcy")) {
						this.localCcy = cur.getString(index);
					} else if (key.equalsIgnoreCase("localExchangeCode")) {
						this.localExchangeCode = cur.getString(index);
					}

				} while (cur.moveToNext());
			}
		}

		// Closed only after the loop, so an exception thrown while reading rows leaves the cursor
		// open.
		if (null != cur)
			cur.close();

		// Same table name in the caching database; here only db_version is read, and any other
		// keys are ignored.
		cur = DBController.getInstance().getDb_caching().rawQuery("SELECT key, value FROM system_profile", null);
		if (null != cur) {
			if (cur.getCount() > 0) {
				cur.moveToFirst();
				Integer index = cur.getColumnIndex("value");
				do {
					key = cur.getString(cur.getColumnIndex("key"));
					if (key.equalsIgnoreCase("db_version")) {
						try {
							this.cacheDBLatestVersion = Double.parseDouble(cur.getString(index));
						}
						catch (NumberFormatException e) {
							if (ServerConfig.DEBUG_LOGGING) {
								Log.e("Environment", "Exception while getting latest cached DB version - " + e.getMessage());
							}
							// Same rule as the user database: unparseable means 1.0, absent means
							// 0.0.
							this.cacheDBLatestVersion = 1.0;
						}
					}
				} while (cur.moveToNext());
			}
		}

		if (null != cur)
			cur.close();
	}

	/**
	 * Function to get the cached database version
	 */
	public double getCacheDBVersion() {
		// Nothing in this class assigns cacheDBVersion or userDBVersion, so these getters return
		// 0.0 unless set elsewhere.
		return this.cacheDBVersion;
	}
	
	/**
	 * Function to get the user database version
	 */
	public double getUserDBVersion() {
		return this.userDBVersion;
	}
	
	/**
	 * Function to get the latest user database version
	 */
	public double getUserDBLatestVersion() {
		return this.userDBLatestVersion;
	}
	
	/**
	 * Function to get the latest cache database version
	 */
	public double getCacheDBLatestVersion() {
		return this.cacheDBLatestVersion;
	}
	
	/**
	 * Function to get the cache table version
	 */
	public Map<String,Map<String,String>> getCacheTableVersion() {
		return this.cacheTableVersion;
	}
	
	/**
	 * Function to get cache table latest version 
	 */
	public JSONObject getCacheTableLatestVersion() {
		return this.cacheTableLatestVersion;
	}

	/**
	 * Function to get default initial view
	 */
	public String getInitViewID() {
		return this.initViewID;
	}
	
	/**
	 * Function to get the table selection style
	 */
	public String getTableSelectionStyle() {
		return this.tableSelectionStyle;
	}
	
	/**
	 * Function to get the text flashing duration
	 */
	public double getTextFlashingDuration() {
		return this.textFlashingDuration;
	}

	/**
	 * Function to get app name of the platform
	 * @return the app name
	 */
	public String getAppName() {
		return this.appName;
	}

	/**
	 * Function to get order source of the platform
	 * @return the order source
	 */
	public String getOrderSource() {
		return this.orderSource;
	}

	/**
	 * Function to get local currency in the local database
	 * @return currency code
	 */
	public String getLocalCcy() {
		return this.localCcy;
	}

	/**
	 * Function to get local Exchange in the local database
	 * @return exchange code
	 */
	public String getLocalExchangeCode() {
		return this.localExchangeCode;
	}
	
	/**
	 * Function to get the setting of two line table
	 */
	public boolean isTwoLineTable() {
		return this.twoLineTable;
	}
	
	/**
	 * Function to get the counter search action
	 */
	public String getCounterSearchAction() {
		return this.counterSearchAction;
	}
	
	/**
	 * Function to get Help.Buysell file link
	 * @return the link to page
	 */
	public String getHelp_buysell() {
		return this.helpBuysell;
	}
	
	/**
	 * Function to get Help.Chart file link
	 * @return the link to page
	 */
	public String getHelp_chart() {
		return this.helpChart;
	}

	/**
	 * Function to get Help.Mainview file link
	 * @return the link to page
	 */
	public String getHelp_mainview() {
		return this.helpMainview;
	}

	/**
	 * Function to get Help.Setting file link
	 * @return the link to page
	 */
	public String getHelp_setting() {
		return this.helpSetting;
	}
	
	/**
	 * Function to get Help.Search file link
	 * @return the link to page
	 */
	public String getHelp_search() {
		return this.helpSearch;
	}
	
	/**
	 * Function to get Help.Counterinfo file link
	 * @return the link to page
	 */
	public String getHelp_counterinfo() {
		return this.helpCounterinfo;
	}
	
	/**
	 * Return the {@link UserSettings}
	 * @return {@link UserSettings} object
	 */
	public UserSettings getUserSettings() {
		return this.userSettings;
	}
	
	/**
	 * Function to set the cache table latest version 
	 * @param latestTable
	 */
	public void setCacheTableLatestVersion(JSONObject latestTable) {
		this.cacheTableLatestVersion = latestTable;
	}
	
	/**
	 * Function to set the counter search action
	 * @param cSearchAction the counter search action
	 */
	public void setCounterSearchAction(String cSearchAction) {
		this.counterSearchAction = cSearchAction;
		// Unlike the help setters, this always writes the row, but an UPDATE changes nothing if no
		// counter_search_action row exists yet.
		updateProfileValue(cSearchAction, "counter_search_action");
	}
	
	/**
	 * Function to set Help.Buysell file link
	 * @param help_buysell the link to page
	 */
	public void setHelp_buysell(String help_buysell) {
		// The database is written only when a value was already loaded, so the first value after
		// startup stays in memory only and is not saved.
		if (this.helpBuysell != null) {
			updateProfileValue(help_buysell, "help_buysell");
		}
		this.helpBuysell = help_buysell;
	}

	/**
	 * Function to set Help.Chart file link
	 * @param chartLink the link to page
	 */
	public void setHelp_chart(String chartLink) {
		if (this.helpChart != null) {
			updateProfileValue(chartLink, "help_chart");
		}
		this.helpChart = chartLink;
	}
	
	/**
	 * Function to set Help.Counterinfo file link
	 * @param help_counterinfo the link to page
	 */
	public void setHelp_counterinfo(String help_counterinfo) {
		if (this.helpCounterinfo != null) {
			updateProfileValue(help_counterinfo, "help_counterinfo");
		}
		this.helpCounterinfo = help_counterinfo;
	}

	/**
	 * Function to set Help.Mainview file link
	 * @param help_mainview the link to page
	 */
	public void setHelp_mainview(String help_mainview) {
		if (this.helpMainview != null) {
			updateProfileValue(help_mainview, "help_mainview");
		}
		this.helpMainview = help_mainview;
	}

	/**
	 * Function to set Help.Search file link
	 * @param help_search the link to page
	 */
	public void setHelp_search(String help_search) {
		if (this.helpSearch != null) {
			updateProfileValue(help_search, "help_search");
		}
		this.helpSearch = help_search;
	}

	/**
	 * Function to set Help.Setting file link
	 * @param help_setting the link to page
	 */
	public void setHelp_setting(String help_setting) {
		if (this.helpSetting != null) {
			updateProfileValue(help_setting, "help_setting");
		}
		this.helpSetting = help_setting;
	}
	
	/**
	 * Function to set default initial view
	 * @param initViewID the initial view
	 */
	public void setInitViewID(String initViewID) {
		this.initViewID = initViewID;
		updateProfileValue(initViewID, "init_view");
	}
	
	/**
	 * Function to set the table selection style
	 * @param tableSelectionStyle the table selection style
	 */
	public void setTableSelectionStyle(String tableSelectionStyle) {
		this.tableSelectionStyle = tableSelectionStyle;
		updateProfileValue(tableSelectionStyle, "table_selection_style");
	}
	
	/**
	 * Function to set whether market depth shows trade thru
	 * @param tradeThru boolean
	 */
	public void setTradeThruMD(boolean tradeThru) {
		this.tradeThruMD = tradeThru;
		// Booleans are stored as the strings YES and NO; getProfileInfo turns any other text into
		// false.
		updateProfileValue(tradeThru?"YES":"NO", "trade_thru_mdepth");
	}
	
	/**
	 * Function to set whether the table is two lines or not
	 * @param twoLineOption
	 */
	public void setTwoLineTable(boolean twoLineOption) {
		this.twoLineTable = twoLineOption;
		updateProfileValue((twoLineOption)?"YES":"NO", "table_two_lines");
	}

	/**
	 * Function to set the UserSettings together with its content
	 * @param us {@link UserSettings}
	 */
	public void setUserSettings(UserSettings us) {
		this.userSettings = us;
	}
	
	/**
	 * Function to set Home grown values
	 */
	public void getProfileInfo() {
		// Re-reads the user database and overwrites the in-memory values; call it after
		// getInstance so the view and help settings are filled.
		Cursor cur = DBController.getInstance().query("SELECT key, value FROM system_profile");
		String key;
		if (null != cur) {
			if (cur.getCount() > 0) {
				cur.moveToFirst();
				Integer index = cur.getColumnIndex("value");
				do {
					key = cur.getString(cur.getColumnIndex("key"));
					if (key.equalsIgnoreCase("push_flashing_duration")) {
						try {
							this.textFlashingDuration = Double.parseDouble(cur.getString(index));
						}
						catch (NumberFormatException e) {
							Log.e("Environment", "Exception while getting flashing duration - " + e.getMessage());
							// Unlike the database versions, a bad flashing duration is always
							// logged, not only under DEBUG_LOGGING, and falls back to 2.0.
							this.textFlashingDuration = 2.0f;
						}
					} else if (key.equalsIgnoreCase("init_view")) {
						this.initViewID = cur.getString(index);
					} else if (key.equalsIgnoreCase("counter_search_action")) {
						this.counterSearchAction = cur.getString(index);
					} else if (key.equalsIgnoreCase("table_two_lines")) {
						// A null value in the row throws NullPointerException here and stops the
						// load of the rows after it.
						this.twoLineTable = cur.getString(index).equalsIgnoreCase("YES");
					} else if (key.equalsIgnoreCase("table_selection_style")) {
						this.tableSelectionStyle = cur.getString(index);
					} else if (key.equalsIgnoreCase("trade_thru_mdepth")) {
						this.tradeThruMD = cur.getString(index).equalsIgnoreCase("YES");
					} else if (key.equalsIgnoreCase("help_buysell")) {
						this.helpBuysell = cur.getString(index);
					} else if (key.equalsIgnoreCase("help_chart")) {
						this.helpChart = cur.getString(index);
					} else if (key.equalsIgnoreCase("help_mainview")) {
						this.helpMainview = cur.getString(index);
					} else if (key.equalsIgnoreCase("help_search")) {
						this.helpSearch = cur.getString(index);
					} else if (key.equalsIgnoreCase("help_setting")) {
						this.helpSetting = cur.getString(index);
					} else if (key.equalsIgnoreCase("help_counterinfo")) {
						this.helpCounterinfo = cur.getString(index);
					} 
				} while (cur.moveToNext());
			}
		}
		
		if (null != cur)
			cur.close();
	}
	
	/**
	 * Function to update the value of the row with the given key
	 */
	private void updateProfileValue(String value, String key) {
		// Runs only UPDATE, never INSERT, so a key must already have a row for the write to
		// persist.
		DBController.getInstance().executeUpdate("UPDATE system_profile SET value=? WHERE key=?", new String[] {value, key});
	}
	
	/**
	 * Function to set the hb interval
	 * @param response
	 */
	public void setHbInterval(Integer response) {
		this.hbInterval = response;
	}
	
	/**
	 * Function to get the hb interval
	 * @return the hb interval
	 */
	public Integer getHbInterval() {
		return this.hbInterval;
	}

	/**
	 * Return true if show trade thru
	 * @return trade thru
	 */
	public boolean isTradeThruMD() {
		return tradeThruMD;
	}

	/**
	 * Function to return max user pwd of the platform
	 * @return max size of user password
	 */
	public Integer getMaxUserPwd() {
		return maxUserPwd;
	}

	/**
	 * Function to return min user pwd of the platform
	 * @return min size of user password
	 */
	public Integer getMinUserPwd() {
		return minUserPwd;
	}

	/**
	 * Function to set max user password
	 * @param maxUserPwd
	 */
	public void setMaxUserPwd(Integer maxUserPwd) {
		this.maxUserPwd = maxUserPwd;
	}

	/**
	 * Function to set min user password
	 * @param minUserPwd
	 */
	public void setMinUserPwd(Integer minUserPwd) {
		this.minUserPwd = minUserPwd;
	}


	public Boolean isLGCompressed() {
		return lgCompressed;
	}

	/**
	 * Function to set LG compression
	 *
	 * @param isLGCompressed true to set LG compression
	 */
	public void setIsLGCompressed(Boolean isLGCompressed) {
		this.lgCompressed = isLGCompressed;
	}

	/**
	 * Function to return two factors authentication function
	 * @return enable or disable
	 */
	public Boolean isOTPEnabled() {
		return otpEnabled;
	}


	/**
	 * Function to set OTP enable
	 * @param isOTPEnabled is OTP enable
	 */
	public void setIsOTPEnabled(Boolean isOTPEnabled) {
	    this.otpEnabled = isOTPEnabled;
	}
}
