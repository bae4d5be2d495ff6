/*
 * Holds the app-wide market-info settings in one instance created when the class loads, which
 * callers read and change through plain getters and setters. The selected Language2 drives every
 * language mapping: the locale tag, the language and input codes, and the name column all switch
 * on it. Static helpers build the REST API URLs from a host that setPHILLIPDataAPIURLHost can
 * replace, and a system property read by standInUrl can redirect them. The class also keeps one
 * loading dialog, which showLoadingDialog builds per activity and hideLoadingDialog dismisses;
 * both hand the dialog work to that activity's UI thread. No access here is synchronized.
 */
package hk.lanberel.ketradepro.marketinfo.config;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;

import base.app.debug.util.DebugLog;
import hk.lanberel.ketradepro.util.TextFormat;
import hk.com.lanberel.boa.trade.R;

import java.util.ArrayList;

////////////////////////////////////////////////////
//
// MarketInfo configuration.
//
////////////////////////////////////////////////////
public class MarketInfoConfig {
    /**
     * The only instance, because the constructor is private, so a value set by any caller is seen
     * by every other caller.
     */
    private static MarketInfoConfig instance = new MarketInfoConfig();
    /**
     * Each URL builder reads this at call time, so setPHILLIPDataAPIURLHost must run before URLs
     * are built or they keep this default.
     */
    private static String phillipApiHost = "uat-api.broker.example:991";
    public String serverUrl;
    // check auto refresh 
    public boolean autoRefresh = false;
    /**
     * Public and also reachable through isShowExtraQuote and setShowExtraQuote, so both paths
     * change the same value.
     */
    public boolean showExtraQuote = false;

    /**
     * setDebugLogging writes only this instance flag; the static debugMode below is a separate
     * value that no method here touches.
     */
    public boolean debugLogging = false;
    public static boolean debugMode = false;
    // check reset password 
    // true: show reset password 
    private boolean resetPasswordAppear = true;
    // check auto complete search
    private long autoCompleteWaitTime = 1000;
    private boolean autoCompleteSearch = false;
  
    /**
     * These arrays stay null until their setters run. The getters return the stored array itself,
     * so a caller that edits it changes the config.
     */
    public String[] hkIndexesCode;
    public String[] chinaIndexesCode;
    public String[] worldIndexCode;

    /**
     * Stays 0 until setLicenseType is called.
     */
    private int licenseType;
    
    // No caller sets these; the quote page's texts take their sizes from them (sp)
    private int quoteTitleFontSize = 14;
    private int quoteValueFontSize = 14;
    /**
     * Has no initializer, so getscrollTitlebarfontSize returns 0 until setscrollTitlebarfontSize
     * runs.
     */
    private int scrollTitleBarFontSize;
    
    /**
     * The three real-time flags start false.
     */
    private boolean worldIndexesRealTime;
    private boolean hkIndexesRealTime;
    private boolean chinaIndexesRealTime;
    
    private boolean hkexShowBrokerPlate;

    // check login type
    private boolean phillipLogic = false;
    // keep clientaccid
    private String phillipClientAccId = "";
    // keep session_id
    private String phillipSessionId = "";
    /**
     * One dialog shared by all screens, replaced whenever a different activity asks to show it.
     */
    private ProgressDialog loadingDialog = null;

    private int availExchange = 0;

    //device_id
    private String deviceId = "";

    /**
     * Null until setIndexesTable runs; the caller's list is stored and returned by reference.
     */
    ArrayList<IndexRegion> indexesTable = null;
    
    /**
     * Returned by getIndexbarQuoteRequestInterval until setIndexbarQuoteRequestInterval replaces
     * it.
     */
    private int indexbarQuoteRequestInterval = 15000;

    /**
     * Starts as CHT, so until setLanguage runs every mapping below returns its CHT value, such as
     * "zh-hk" and "big5". A null here makes those switches throw NullPointerException.
     */
    private Language2 language = Language2.CHT;

    public String dzhNextViewUrl = "http://www.dzhnextview.com/next/";
    public String mtsWebUrl = "http://prod.marketdata.example/mts.web/shk/";
    public String keUrl="http://mobile.marketdata.example/";


    private MarketInfoConfig() {
    }


    public static MarketInfoConfig getInstance() {
        return instance;
    }

    /**
     * English and any other value take the default branch and give "en-us".
     */
    public String getLocaleTag() {
        switch (language) {
            case CHS:
                return "zh-cn";
            case CHT:
                return "zh-hk";
            case English:
            default:
                return "en-us";
        }
    }

    /**
     * -Dboa.marketinfo.url=http://host:port (e.g. the stand-in HTTP server) replaces the scheme and
     * host of a built-in market-info base URL, keeping its path.
     */
    public static String standInUrl(String url) {
        // The property is read on every call, so setting or clearing it at runtime takes effect on
        // the next URL built.
        String override = System.getProperty("boa.marketinfo.url");
        // Nothing is rewritten when no override is set, or when url is not absolute with a
        // lowercase scheme, such as a bare path "/quote".
        if (override == null || url == null || !url.matches("^[a-z]+://[^/]+.*")) {
            return url;
        }
        // The override loses its trailing slashes and url loses its scheme and host, so only the
        // path and query are appended. An override ending in "//" therefore still joins without a
        // double slash before "/rest_api_server".
        return override.replaceAll("/+$", "") + url.replaceFirst("^[a-z]+://[^/]+", "");
    }

    public static String getCoInfoUrl() {
        String url = "https://";

        // The scheme goes through DebugLog.beginUrl and is then joined by DebugLog.buildUrl with
        // the host as it stands now and the coinfo query.
        url = DebugLog.buildUrl(DebugLog.beginUrl(url), phillipApiHost, "/rest_api_server?format=json&action=coinfo_enq&app_type=2");
        return standInUrl(url);
    }

    public static String getWorldIndicesUrl() {
        String url = "https://";
        // Built the same way as getCoInfoUrl, differing only in the action named in the query.
        url = DebugLog.buildUrl(DebugLog.beginUrl(url), phillipApiHost, "/rest_api_server?format=json&action=quote_enq_world_indices&app_type=2");
        return standInUrl(url);
    }

    public static String getTopStockUrl() {
        String url = "https://";
        // Unlike the other two builders, this query also fixes the market, the exchange code and a
        // top count of 20, so every call asks for the same list.
        url = DebugLog.buildUrl(DebugLog.beginUrl(url), phillipApiHost, "/rest_api_server?format=json&action=quote_enq_top_counters&app_type=2&market=SG&exchange_code=SGX&top=20");
        return standInUrl(url);
    }

    /**
     * Leaves the static debugMode unchanged.
     */
    public void setDebugLogging(boolean debugLogging) {
        this.debugLogging = debugLogging;
    }

    /**
     * Switches the same way as getLocaleTag: CHS gives "gb", CHT gives "big5", and anything else
     * gives "eng".
     */
    public String getLanguageCode() {
        switch (language) {
            case CHS:
                return "gb";
            case CHT:
                return "big5";
            case English:
            default:
                return "eng";
        }
    }

    /**
     * Input-language counterpart of getLanguageCode, with "ine" as the default.
     */
    public String getInputLanguageCode() {
        switch (language) {
            case CHS:
                return "ing";
            case CHT:
                return "inb";
            case English:
            default:
                return "ine";
        }
    }

    /**
     * Picks the name column for the current language; English and any other value get
     * "s_longname".
     */
    public String getNameColumn() {
        switch (language) {
            case CHS:
                return "s_altname2";
            case CHT:
                return "s_altname1";
            case English:
            default:
                return "s_longname";
        }
    }

    public boolean getAutoCompleteSearch() {
        return autoCompleteSearch;
    }

    public long getAutoCompleteWaitingTime() {
        return autoCompleteWaitTime;
    }

    public int getAvailExchange() {
        return availExchange;
    }

    public String[] getChinaIndexesCode() {
        return chinaIndexesCode;
    }

    /**
     * Returns "" rather than null until setDevice_id stores another value.
     */
    public String getDevice_id() {
        return deviceId;
    }

    public String[] getHKIndexesCode() {
        return hkIndexesCode;
    }

    public int getIndexbarQuoteRequestInterval() {
        return indexbarQuoteRequestInterval;
    }

    public ArrayList<IndexRegion> getIndexesTable() {
        return indexesTable;
    }

    public Language2 getLanguage() {
        return language;
    }

    public int getLicenseType() {
        return licenseType;
    }

    /**
     * Like the session id, this starts as "" until its setter runs.
     */
    public String getPhillip_client_acc_id() {
        return phillipClientAccId;
    }

    public String getPhillip_session_id() {
        return phillipSessionId;
    }

    public boolean getReset_password_appear() {
        return resetPasswordAppear;
    }

    public String[] getWorldIndexCode() {
        return worldIndexCode;
    }
    
    public int getquoteTitlefontSize() {
    	return quoteTitleFontSize;
    }
    
    /**
     * Integer division truncates the added quarter, so 14 gives 14 + 3 = 17 and 10 gives 10 + 2 =
     * 12.
     */
    public int getquoteValueLargefontSize() {
    	return quoteValueFontSize + quoteValueFontSize /4;  // about 1.25 times
    }
    
    public int getquoteValuefontSize() {
    	return quoteValueFontSize;
    }

    public int getscrollTitlebarfontSize() {
    	return scrollTitleBarFontSize;
    }
    
    public boolean isChinaIndexesRealTime() {
        return chinaIndexesRealTime;
    }

    public boolean isHKEXShowBrokerPlate() {
        return hkexShowBrokerPlate;
    }
    
    public boolean isHKIndexesRealTime() {
        return hkIndexesRealTime;
    }
    
    public boolean isPhillip_logic() {
        return phillipLogic;
    }
    
	/**
	 * Numeric codes are padded to five digits, so "700" becomes "00700". Longer codes are not cut,
	 * so "123456" stays six digits, and null or non-numeric input such as "HSI" is returned
	 * unchanged.
	 */
	public static String padStockCode(String stockCode) {
		if (stockCode != null && TextFormat.isNumeric(stockCode)) {
			int intCode = TextFormat.parseIntOrZero(stockCode);
			// Parsing drops existing leading zeros first, so "0700" and "700" both give "00700".
			return String.format("%05d", intCode);
		}
		return stockCode;
	}
    
    
    public boolean isShowExtraQuote() {
        return showExtraQuote;
    }

    public boolean isWorldIndexesRealTime() {
        return worldIndexesRealTime;
    }

    public void setAutoCompleteSearch(boolean autoCompleteSearch) {
        this.autoCompleteSearch = autoCompleteSearch;
    }

    public void setAutoCompleteWaitingTime(long autoCompleteWaitTime) {
        this.autoCompleteWaitTime = autoCompleteWaitTime;
    }

    public void setAvailExchange(int availExchange) {
        this.availExchange = availExchange;
    }

    // --------------------------------------------------------------------------------------------
    // get-er/set-er for MarketInfo
    // --------------------------------------------------------------------------------------------
    public void setChinaIndexesCode(String[] chinaIndexesCode) {
        this.chinaIndexesCode = chinaIndexesCode;
    }

    public void setChinaIndexesRealTime(boolean chinaIndexesRealTime) {
        this.chinaIndexesRealTime = chinaIndexesRealTime;
    }

    public void setDevice_id(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setHKEXShowBrokerPlate(boolean hkexShowBrokerPlate) {
        this.hkexShowBrokerPlate = hkexShowBrokerPlate;
    }

    public void setHKIndexesCode(String[] hkIndexesCode) {
        this.hkIndexesCode = hkIndexesCode;
    }

    public void setHKIndexesRealTime(boolean hkIndexesRealTime) {
        this.hkIndexesRealTime = hkIndexesRealTime;
    }

    public void setIndexbarQuoteRequestInterval(int indexbarQuoteRequestInterval) {
        this.indexbarQuoteRequestInterval = indexbarQuoteRequestInterval;
    }

    public void setIndexesTable(ArrayList<IndexRegion> indexesTable) {
        this.indexesTable = indexesTable;
    }

    public void setLanguage(Language2 language) {
        this.language = language;
    }

    public void setLicenseType(int licenseType) {
        this.licenseType = licenseType;
    }

    public void setPhillip_client_acc_id(String phillip_client_acc_id) {
        this.phillipClientAccId = phillip_client_acc_id;
    }

    public void setPhillip_logic(boolean phillip_logic) {
        this.phillipLogic = phillip_logic;
    }

    public void setPhillip_session_id(String phillip_session_id) {
        this.phillipSessionId = phillip_session_id;
    }

    public void setReset_password_appear(boolean resetPasswordAppear) {
        this.resetPasswordAppear = resetPasswordAppear;
    }

    public void setWorldIndexCode(String[] worldIndexCode) {
        this.worldIndexCode = worldIndexCode;
    }

    public void setWorldIndexesRealTime(boolean worldIndexesRealTime) {
        this.worldIndexesRealTime = worldIndexesRealTime;
    }
    
    public void setquoteTitlefontSize(int fontSize) {
    	this.quoteTitleFontSize = fontSize;
    }
    
    public void setquoteValuefontSize(int fontSize) {
    	this.quoteValueFontSize = fontSize;
    }

    public void setscrollTitlebarfontSize(int fontSize) {
    	this.scrollTitleBarFontSize = fontSize;
    }

    public void setShowExtraQuote(boolean showExtraQuote) {
        this.showExtraQuote = showExtraQuote;
    }


    /**
     * Static, so this changes the host for every URL built afterwards but not for URL strings
     * built earlier.
     */
    public static void  setPHILLIPDataAPIURLHost(String hostname) {
       phillipApiHost = hostname ;
    }

    /**
     * Builds a dialog for each new screen and reuses it on that screen, so its style and message
     * come from the context it was built with.
     */
    public void showLoadingDialog(final Context currentActivity) {
        try {
            // A dialog is built when none exists yet or when the last one belongs to another
            // activity; otherwise the existing dialog is reused.
            if (loadingDialog == null || loadingDialog.getOwnerActivity() != currentActivity) {
                // The context is kept inside the dialog until another screen shows the dialog.
                loadingDialog = new ProgressDialog(currentActivity, R.style.loading_dialog);
                // The cast requires an Activity. Any other context throws ClassCastException,
                // which the outer catch prints, and no dialog appears.
                loadingDialog.setOwnerActivity((Activity) currentActivity);
                loadingDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                loadingDialog.setMessage(currentActivity.getString(R.string.loading));
            }
            // Returns early so repeated calls while the dialog is visible post no further show.
            if (loadingDialog.isShowing())
                return;

            ((Activity) currentActivity).runOnUiThread(new Runnable() {
                public void run() {
                    try {
                        // Not cancelable, so the user cannot close it; only hideLoadingDialog
                        // dismisses it.
                        loadingDialog.setCancelable(false);
                        loadingDialog.setIndeterminate(true);
                        loadingDialog.show();
                    } catch (Throwable throwable) {
                        throwable.printStackTrace();
                    }
                }
            });
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    /**
     * Dismisses whichever dialog is stored, even one built for another activity; the given context
     * is used only to reach a UI thread and must be an Activity.
     */
    public void hideLoadingDialog(final Context currentActivity) {

        try {
            // Nothing has been built before the first show, so there is nothing to hide.
            if (loadingDialog == null)
                return;

            ((Activity) currentActivity).runOnUiThread(new Runnable() {
                public void run() {
                    try {
                        // This check runs inside the UI task, so a dialog that is already closed
                        // is not dismissed again.
                        if (!loadingDialog.isShowing())
                            return;
                        loadingDialog.dismiss();
                    } catch (Throwable throwable) {
                        throwable.printStackTrace();
                    }
                }
            });
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }
}
