/*
 * Holds the user-setting reply that Simple XML deserializes from a "message" element, with one
 * String field per setting, and turns those raw strings into typed values for the rest of the app.
 * Most accessors read one field and fall back to a fixed default or an ExtendedApplication value
 * when the field is null, empty or unparsable, and they swallow any exception on the way. Several
 * settings are delimited lists that are split again on every call: comma lists of exchange codes,
 * colon-separated tuples, and '|'-separated entries. Language-specific URLs pick the Eng, Big5 or
 * GB field from the current app language (1, 2 or 3), and many of them get a platform query
 * parameter appended by generatePlatformURL. Three pieces of mutable state live on the instance:
 * the lazily built tag-filter map, the index-bar rotation counter, and the after-search price
 * filter list that callers append to and clear.
 */
package hk.com.lanberel.xml.model;

import hk.lanberel.ketradepro.marketinfo.config.IndexRegion;
import hk.com.lanberel.AesCrypto;
import hk.com.lanberel.ExtendedApplication;
import hk.com.lanberel.OrderHelper;
import hk.com.lanberel.QuoteBridge;
import hk.com.lanberel.api.SessionManager;
import hk.com.lanberel.util.AppLanguage;
import hk.com.lanberel.util.CipherUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.TimeZone;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import org.simpleframework.xml.Default;
import org.simpleframework.xml.DefaultType;
import org.simpleframework.xml.Root;

/**
 * strict=false lets unknown XML elements pass without error, and the required=false FIELD default
 * maps every field to an element of the same name. An element that is absent leaves its field at
 * its initializer, which is null unless a value is given.
 */
@Root(name="message", strict=false)
@Default(required=false, value=DefaultType.FIELD)
public class user_setting_response extends XMLApiResponseMessage {
    public String SessionID;
    public String DefaultExchange;
    /**
     * Comma list of condition order type codes, read by conditionOrderTypes(); a null value makes
     * getConditionOrderTypesFilter hand back the default filter.
     */
    public String ConditionOrderType;
    /**
     * Comma list of exchange codes. Any non-empty value counts as enabled in
     * ExchangeConditionOrderEnabled(), and ConditionOrderEnabledForExchange() matches each code
     * exactly, with no trimming.
     */
    public String ExchangeConditionOrderEnabled;
    public String PriceToken;
    public String LanberelBondQuoteURLEng;
    public String LanberelBondQuoteURLBig5;
    public String LanberelBondQuoteURLGB;
    public String PriceAPIHost;
    public String PriceAPIPort;   
    /**
     * Parsed as an int by OrderExpiryDateOffset(); a null or non-numeric value falls back to the
     * application default.
     */
    public String OrderExpiryDateOffset;
    public String OrderExpiryDateOffsetIncHoliday;
    /**
     * The three index-code fields are comma lists returned split by getChinaIndexesCode,
     * getHKIndexesCode and getWorldIndexCode, and null or empty gives an empty array.
     */
    public String china_indexes_code;
    public String hk_indexes_code;
    public String world_indexes_code;
    
    /**
     * Comma list of region names (hk, china, global, in any case) mapped by getIndexesTable();
     * other names are dropped.
     */
    public String indexes_table;
    
    public String indexbar_refresh_time_interval;
    
    public String is_hk_indexes_realtime;
    public String is_china_indexes_realtime;
    public String is_world_indexes_realtime;
    public String indexbar_animating_interval;
    
    public String HKEXShowBrokerPlate;
    public String ShouldUseProductName;
    public String MobileIPOApp;
    public String MobileIPODisclaimerEng;
    public String MobileIPODisclaimerBig5;
    public String MobileIPODisclaimerGB;
    public String EnableLocalNotification;
    public String CCOGPriceEnabled;
    public String IsFullVersion;
    public String FundQuoteURLEng;
    public String FundQuoteURLBig5;
    public String FundQuoteURLGB;
    public String AutoCompleteSearchEnabled;      
    public String QuoteCheckProductSuspend;
    public String FundCheckingEnabled;
    public String MobileGatewayPricefeedEnabled;
    public String ConditionSLVisible;
    public String ConditionalOrderUpdatePriceAndQtyOnly;	 
    public String PriceQuoteDefaultEmptyString; 
    /**
     * Either "-1" or a number of seconds, possibly fractional, which getDefaultComfirmationTimeout
     * converts to whole milliseconds.
     */
    public String DefaultComfirmationTimeout;
    public String PushAccountPrefix; 

     
    public String SecOrderInputShowTotalAmount;      
    public String UrlMobileCMEAgreement4AEng;
    public String UrlMobileCMEAgreement4ABig5;
    public String UrlMobileCMEAgreement4AGB;    
    public String UrlMobileCMEAgreement7Eng;
    public String UrlMobileCMEAgreement7Big5;
    public String UrlMobileCMEAgreement7GB;    
    public String ChartSupported;
    public String CNNewsSupported;      
    public String IndexBarDisabled;      
    /**
     * Comma list of order validity codes used by getSeOrderValidityFilter; a single list covers
     * every exchange.
     */
    public String SeOrderValidity;
    public String UrlMobilePPS;      
    public String UrlMobileChartServerHost;
    public String PortfolioShowLoading;      
    public String SHKDataServerDomain;
    public String DZHIQuoteMeterBaseURL; 
    public String QuoteMeterSiteCode; 
    public String QuoteMeterSecretKey;
    /**
     * Seconds added to the current time by QuoteMeterDateTime; 120 is used when the field is null
     * or not an integer.
     */
    public String QuoteMeterTimeOffset;
    public String APPMode;
    /**
     * Colon-separated host:port:token:exchanges, where the last part is a comma list of exchange
     * codes. Fewer than four parts means the alternate price API counts as unsupported, and every
     * accessor returns its negative value.
     */
    public String AlternatePriceAPIInfo;
    /**
     * Comma list of exchange:tag[:tag...] entries, parsed once into tagFilter on the first tag
     * query.
     */
    public String PriceQuoteTagFilter;  
    public String LanberelSHKWSEncryptionKey;
	public String SecQuoteZoomSupported;
	
    public String LanberelFundQuoteURLEng;
    public String LanberelFundQuoteURLBig5;
    public String LanberelFundQuoteURLGB; 
    
    public String LotCalcuationEnabled;
    public String QuoteMeterDateTime;
    
    public String IndexBarUseLanberelPriceServer;
    /**
     * Comma list of product IDs, cycled through by NextIndexBarLanberelProductID and searched as
     * raw text by IsIndexBarHiddenStreamingLanberelProductID.
     */
    public String IndexBarHiddenStreamingLanberelProductID; 

    public String IndexBarUseLanberelForceToUseRealTime; 
    
    /**
     * Comma list of exchange:entitlement:depth triples; each reader ignores any entry with fewer
     * than three colon parts.
     */
    public String LanberelReutersExchangeEntitlement;
    
    /**
     * The three per-language fields are comma lists of exchange:entitlement pairs, read by
     * priceEntitlementForExchange.
     */
    public String ExchangePriceEntitlementEng;
    public String ExchangePriceEntitlementBig5;
    public String ExchangePriceEntitlementGB;
    /**
     * Initialized to an empty string so that a missing element leaves "" rather than null; the
     * same holds for the next two fields.
     */
    public String ETNetVerifyUserKey = "";  
	
	/**
	 * CreditLimitCode() maps this empty initial value to its fixed default code.
	 */
	public String CreditLimitCode = "";
	
    public String ExchangePriceQuoteFilter = "";
    
    public String LanberelCaccRemarkPriceEntitlementEnabled;
    
    public String MobDisclaimerVersion;
    public String MobileFundRPQFormEng;
    public String MobileFundRPQFormBig5;
    public String MobileFundRPQFormGB;   
    public String MobileFundRiskAcceptanceEng;
    public String MobileFundRiskAcceptanceBig5;
    public String MobileFundRiskAcceptanceGB;   
    public String MobileFundRiskHistory;   
    public String UrlMobileDisclaimerEng;
    public String UrlMobileDisclaimerBig5;
    public String UrlMobileDisclaimerGB;
    public String UrlMobileDisclaimerEngExtra;
    public String UrlMobileDisclaimerBig5Extra;
    public String UrlMobileDisclaimerGBExtra;
    
    public String FundFactSheetURLEng;
    public String FundFactSheetURLBig5;
    public String FundFactSheetURLGB;      
    public String FUTURES_CONDITION_ORDER_SUPPORT;   
    public String SoftwareTokenEncryptionKeyAndroid;   
    public String SoftwareTokenTokenAppIdAndroid;   
    public String PriceQuoteInfoAPI; 
    public String PriceQuoteInfoCaccUserType;
    /**
     * Lazy cache built from PriceQuoteTagFilter by parsePriceQuoteTagFilter. Keys are exchange
     * codes and exchange_tag pairs, and every value is "1", so only the presence of a key matters.
     * Once built, the cache is not rebuilt if PriceQuoteTagFilter changes later.
     */
    private HashMap<String, String> tagFilter = null;
	
	/**
	 * Comma list of exchange codes that is edited at run time by the append and clear methods and
	 * read by shouldApplyPriceFilterAfterSearch.
	 */
	public String AfterSearchExchangePriceFilter; 
    public String DZHSSOEnabled;
    public String MobileFundTradeDisclaimerEng;
    public String MobileFundTradeDisclaimerBig5;
    public String MobileFundTradeDisclaimerGB;   
    public String MobileFundDeposit;
    public String MobileFundWithdraw;
    public String POSANGFileUploadReferer;
    public String POSANGFileUploadTrustAllEnabledAndroid;
    public String SettingConditionDisabled;
    public String SkipAgreedMobDisclaimer;
    /**
     * Parsed as a long by OrderJournalFromDay(); unlike most numeric settings, it is parsed
     * outside any try block.
     */
    public String OrderJournalFromDay;
    public String LoginDisclaimerAgreeButtonRight;
    public String NVChartURLMapping;
    public String SoftwareTokenTokenStoreURLAndroid;
    public String SoftwareTokenHelpPageLink;
    
    public String PriceFeedTechFieldSupported;
    public String OptionMasterRetryConnection;
    public String PriceConnectionErrorPromptEnabled;
    
    public String EnableApprovalWarning;
    
    public String EnablePriceWarning;
    
    public String FingerPinPWWithPasscode;
    /**
     * The three interval fields below are parsed as ints; PortfolioAutoRefreshTimeInterval falls
     * back to -1 and the two OTP intervals fall back to 30.
     */
    public String PortfolioAutoRefreshTimeInterval;
    public String ResendOTPTimeIntervalForEMAIL;
    public String ResendOTPTimeIntervalForSMS;

    /**
     * A null ConditionOrderType makes split throw, and the catch turns that into null.
     * getConditionOrderTypesFilter relies on this null to choose the default filter.
     */
    private String[] conditionOrderTypes()
    {
    	try
    	{
			return ConditionOrderType.split(",");
    	}
    	catch(Throwable e){return null;}
    }
	
    /**
     * Appends platform=android, joining with '?' when the URL has no query yet and with '&' when
     * it does. For example, a/b becomes a/b?platform=android and a/b?x=1 becomes
     * a/b?x=1&platform=android. A null URL returns an empty string, not a bare parameter.
     */
    private static String generatePlatformURL(String url)
    {
    	if (url == null)
    	{
    		return "";
    	}
    	
    	if (url.indexOf("?") == -1)
    		return url + "?platform=android";
    	else
    		return url + "&platform=android";
    }
    
    /**
     * Reads the application-wide default disclaimer URLs rather than this response's fields. For a
     * language other than 1, 2 or 3, the empty starting value is what gets passed to
     * generatePlatformURL.
     */
    public static String getDefaultMobileDisclaimerURL()
    {
		int ll_lang = AppLanguage.getInstance().getCurrentAppLangauge();
		
		String l_URL = "";
		
    	if (ll_lang == 1)
    	{
    		l_URL = ExtendedApplication.defaultMobileDisclaimerURLEng;
    	}
    	else if (ll_lang == 2)
    	{
    		l_URL = ExtendedApplication.defaultMobileDisclaimerURLBig5;
    	}
    	else if (ll_lang == 3)
    	{
    		l_URL = ExtendedApplication.defaultMobileDisclaimerURLGB;
    	}
    	
    	return generatePlatformURL(l_URL);
    }
	
	/**
	 * Lower-cases the token before the switch, so "HK" and "hk" both map to IndexRegion.HK. Any
	 * other text gives null, and a null argument throws, because switching on a null String throws
	 * NullPointerException.
	 */
	private IndexRegion getMarketTablesIndex(String market_index){
		
		switch (market_index.toLowerCase()) {
		
		case "hk":
			return IndexRegion.HK;
			
		case "china":
			return IndexRegion.China;
			
		case "global":
			return IndexRegion.Global;

		}
		
		return null;
	}
    
    /**
     * Never returns null: a null indexes_table throws inside the try, and the catch leaves the
     * list empty. Tokens are not trimmed, so "HK,china, global" yields [HK, China], because "
     * global" keeps its leading space and matches no case. Order and duplicates are kept as
     * listed.
     */
    public ArrayList<IndexRegion> getIndexesTable()
    {
    	ArrayList<IndexRegion> result;
    	result = new ArrayList<IndexRegion>();
    	
    	try
    	{
			String debug = "---------getIndexesTable : " + this.indexes_table;
			String indexArry[] = this.indexes_table.split(",");
			for (int i=0 ; i<indexArry.length ; i++){
				IndexRegion region = getMarketTablesIndex(indexArry[i]);
				if(region!=null){
					
					debug = "---------getIndexesTable : " + region;
					result.add(region);
				}
			}
    	}
    	catch(Throwable e){}
    	
    	return result;
    }

    /**
     * Passes through any non-null value as it is, including an empty string; only null becomes
     * "N".
     */
    public String optionMasterRetryConnection()
    {
    	if (this.OptionMasterRetryConnection != null)
		{
			return this.OptionMasterRetryConnection;
		}
		
		return "N";
    }
    
    /**
     * A null or empty value defers to the application's bannerVisible flag, while any other value
     * is true only when it is exactly "Y".
     */
    public boolean DZHSSOEnabled()
    {
    	if ((this.DZHSSOEnabled == null) || (this.DZHSSOEnabled.equals("")))
    		return ExtendedApplication.getInstance().bannerVisible;
    	
    	return this.DZHSSOEnabled.equals("Y");  
    }
    
    /**
     * Pure delegation to the shared QuoteBridge instance; nothing in this response is read.
     */
    public String getNVQuoteWebServiceAuthCode() {
        return QuoteBridge.instance.getNVQuoteWebServiceAuthCode();
    }
    
    /**
     * The split uses an escaped colon because String.split takes a regex. For "h:8080:t:HKEX,SSE",
     * s1 has four parts and s1[3] is "HKEX,SSE", so "HKEX" returns true and "NYSE" returns false.
     * Any fifth or later part is ignored.
     */
    public boolean AlternatePriceAPIInfoSupportedForExchange(String exchange)
    {
    	try{
    		if (AlternatePriceAPIInfo != null)
        	{
    			String[] s1 = AlternatePriceAPIInfo.split("\\:");		
        		if (s1.length > 3)
        		{	    			
        			String[] s2 = s1[3].split(",");
        			for (int i=0;i<s2.length;i++)
        			{
        				if (s2[i].equals(exchange))
        				{
        					return true;
        				}
        			}	
        		}		
        	}	
    	}
    	catch (Throwable e)
    	{
    		e.printStackTrace();
    	}
    	
    	return false;
    }
    
    /**
     * Returns the first colon part only when the value has at least four parts, the same threshold
     * used by AlternatePriceAPIInfoSupported; otherwise it returns null.
     */
    public String AlternatePriceAPIInfoHost()
    {
    	try{
    		if (AlternatePriceAPIInfo != null)
        	{
    			String[] s1 = AlternatePriceAPIInfo.split("\\:");		
        		if (s1.length > 3)
        		{	    			
        			return s1[0];  			
        		}		
        	}	
    	}
    	catch (Throwable e)
    	{
    		e.printStackTrace();
    	}
    	
    	return null;
    }
    
    /**
     * Returns the second colon part as a String, not a parsed number, under the same four-part
     * rule.
     */
    public String AlternatePriceAPIInfoPort()
    {
    	try{
    		if (AlternatePriceAPIInfo != null)
        	{
    			String[] s1 = AlternatePriceAPIInfo.split("\\:");		
        		if (s1.length > 3)
        		{	    			
        			return s1[1];  			
        		}		
        	}	
    	}
    	catch (Throwable e)
    	{
    		e.printStackTrace();
    	}
    	
    	return null;
    }
    
    /**
     * Returns the third colon part under the same four-part rule.
     */
    public String AlternatePriceAPIInfoToken()
    {
    	try{
    		if (AlternatePriceAPIInfo != null)
        	{
    			String[] s1 = AlternatePriceAPIInfo.split("\\:");		
        		if (s1.length > 3)
        		{	    			
        			return s1[2];  			
        		}		
        	}	
    	}
    	catch (Throwable e)
    	{
    		e.printStackTrace();
    	}
    	
    	return null;
    }
    
    /**
     * True exactly when the value splits into four or more colon parts; the contents of those
     * parts are not checked.
     */
    public boolean AlternatePriceAPIInfoSupported()
    {
    	try{
    		if (AlternatePriceAPIInfo != null)
        	{
    			String[] s1 = AlternatePriceAPIInfo.split("\\:");		
        		if (s1.length > 3)
        		{	    			
        			return true;    			
        		}		
        	}	
    	}
    	catch (Throwable e)
    	{
    		e.printStackTrace();
    	}
    	
    	return false;
    }
    
    /**
     * Case-sensitive exact match: "securities" or a padded value gives false.
     */
    public boolean isSecuritiesMode()
    {    	
    	try
    	{
			if (this.APPMode != null && this.APPMode.equals("Securities"))
			{
				return true;
			}    		
    	}
    	catch (Throwable e)
    	{  		
    		return false;
    	}
				
		return false;
    }
    
    /**
     * Case-sensitive exact match, independent of isSecuritiesMode, so an unexpected value makes
     * both methods return false.
     */
    public boolean isDerivativesMode()
    {
    	try
    	{
			if (this.APPMode != null && this.APPMode.equals("Derivatives"))
			{
				return true;
			}    		
    	}
    	catch (Throwable e)
    	{  		
    		return false;
    	}
				
		return false;
    }
    
    /**
     * A null or empty field falls back to the built-in base URL; any other value is returned
     * without checking.
     */
    public String DZHIQuoteMeterBaseURL()
    {
    	try
    	{
    		if (this.DZHIQuoteMeterBaseURL != null && (!this.DZHIQuoteMeterBaseURL.equals("")))
    		{
    			return this.DZHIQuoteMeterBaseURL;
    		}
    	}
    	catch (Throwable e)
    	{
    		
    	}
    	
    	return "http://hk1.dzhintl.com/dzhi_qm/";
    }
    
    /**
     * Formats the current time plus the offset in seconds as yyyyMMddHHmmss in GMT+8, and
     * Locale.ENGLISH keeps the digits ASCII. With the default offset of 120, a call at 10:00:00
     * GMT+8 produces a value ending in 100200. A non-numeric offset is ignored and the default of
     * 120 stays.
     */
    public String QuoteMeterDateTime()
    {
    	SimpleDateFormat quoteMeterDateTimeFormat = new SimpleDateFormat("yyyyMMddHHmmss", Locale.ENGLISH);		
		quoteMeterDateTimeFormat.setTimeZone(TimeZone.getTimeZone("GMT+8"));
		
		int offset = 120;
		
		try
    	{
            if (this.QuoteMeterTimeOffset != null)
		    {
		    	offset = Integer.parseInt(this.QuoteMeterTimeOffset);
		    }
    	}
    	catch (Throwable e)
    	{
    		
    	}		
		return quoteMeterDateTimeFormat.format(new Date(System.currentTimeMillis() + (offset*1000)));		
    }
    
    /**
     * Integer.parseInt throws on null and on non-numeric text alike, so both cases return the
     * application's defaultOrderExpiryDateOffset.
     */
    public int OrderExpiryDateOffset()
    {
    	try
    	{
    		return Integer.parseInt(OrderExpiryDateOffset);
    	}
    	catch (Throwable e)
    	{
    		return ExtendedApplication.getInstance().defaultOrderExpiryDateOffset;
    	}
    }
    
    /**
     * Returns 0 when the field is missing or not an integer.
     */
    public int OrderExpiryDateOffsetIncHoliday()
    {
    	try
    	{
    		return Integer.parseInt(OrderExpiryDateOffsetIncHoliday);
    	}
    	catch (Throwable e)
    	{
    		
    	}
    	
    	return 0;
    }
    
    /**
     * Only null and empty fall back to the application default; non-numeric text throws
     * NumberFormatException to the caller, because nothing here catches it.
     */
    public long OrderJournalFromDay()
    {
    	if ((this.OrderJournalFromDay != null) && (this.OrderJournalFromDay.equals("") == false))
    	{
    		return Long.parseLong(this.OrderJournalFromDay);
    	}
    	
    	return ExtendedApplication.defaultOrderJournalFromDay;
    }
    
    /**
     * True only for exactly "Y"; null, empty and any other value give false.
     */
    public boolean FUTURES_CONDITION_ORDER_SUPPORT()
    {
    	try
    	{
    		if (this.FUTURES_CONDITION_ORDER_SUPPORT != null && (!this.FUTURES_CONDITION_ORDER_SUPPORT.equals("")))
    		{
    			return this.FUTURES_CONDITION_ORDER_SUPPORT.equals("Y");
    		}
    	}
    	catch (Throwable e)
    	{
    		
    	}
    	
    	return false;
    }
    
    public void setLoginDisclaimerAgreeButtonRight(String LoginDisclaimerAgreeButtonRight)
    {
    	this.LoginDisclaimerAgreeButtonRight = LoginDisclaimerAgreeButtonRight; 
    }
    
    public String getLoginDisclaimerAgreeButtonRight()	
    {
    	return this.LoginDisclaimerAgreeButtonRight;
    }
    
    /**
     * True as soon as any comma entry has at least three colon parts, whatever its exchange; null
     * or no such entry gives false.
     */
    public boolean LanberelReutersMarketDataEnabled()
    {
    	try
    	{
    		if (this.LanberelReutersExchangeEntitlement != null)
    		{
    			String[] s1 = this.LanberelReutersExchangeEntitlement.split(",");
    			
    			for (int i = 0;i<s1.length;i++)
    			{
    				String[] tmp = s1[i].split("\\:");
    				
    				if (tmp.length >= 3)
    				{		
    						return true;    			
    				}
    				
    			}	    					
    		}
    	}
    	catch (Throwable e)
    	{
    		
    	}
    
    	return false;
    }
    
    /**
     * For "HKEX:Q1:D1,SSE:Q2", the argument "HKEX" gives true, but "SSE" gives false, because its
     * entry has only two parts. A null or empty exchange returns false without reading the field.
     */
    public boolean LanberelReutersMarketDataEnabledForExchange(String exchange)
    {
    	try
    	{
    		if ((exchange != null) && (exchange.equals("") == false))
    			if (this.LanberelReutersExchangeEntitlement != null)
    			{
    				String[] s1 = this.LanberelReutersExchangeEntitlement.split(",");
	    			
	    			for (int i = 0;i<s1.length;i++)
	    			{
	    				String[] tmp = s1[i].split("\\:");
	    				
	    				if (tmp.length >= 3)
	    				{
	    					if (tmp[0].equals(exchange))    			
	    						return true;
	    				}
	    				
	    			}	    					
    			}
    	}
    	catch (Throwable e)
    	{
    		
    	}
    	
    	return false;
    }
    
    /**
     * Returns the second part of the first well-formed entry whose exchange matches, so on
     * duplicate exchanges the earlier entry wins. ls_md is read but not used here.
     */
    public String LanberelReutersEntitlementForExchange(String exchange)
    {
    	try
    	{
    		if ((exchange != null) && (exchange.equals("") == false))
	    		if (this.LanberelReutersExchangeEntitlement != null)
    			{
    				String[] s1 = this.LanberelReutersExchangeEntitlement.split(",");
	    			
	    			for (int i = 0;i<s1.length;i++)
	    			{
	    				String[] tmp = s1[i].split("\\:");
	    				
	    				if (tmp.length >= 3)
	    				{
	    					String ls_ex_code = tmp[0];
	    					String ls_qp = tmp[1];
	    					String ls_md = tmp[2];
	    						
	    					if (ls_ex_code.equals(exchange))    			
	    						return ls_qp;
	    				}
	    				
	    			}	    					
    			}
    	}
    	catch (Throwable e)
    	{
    		
    	}
    	
    	return null;
    }
    
    /**
     * Same lookup as LanberelReutersEntitlementForExchange, but it returns the third part; for
     * "HKEX:Q1:D1" and "HKEX" the result is "D1".
     */
    public String LanberelReutersMarketDepthForExchange(String exchange)
    {
    	try
    	{
    		if ((exchange != null) && (exchange.equals("") == false))
	    		if (this.LanberelReutersExchangeEntitlement != null)
    			{
    				String[] s1 = this.LanberelReutersExchangeEntitlement.split(",");
	    			
	    			for (int i = 0;i<s1.length;i++)
	    			{
	    				String[] tmp = s1[i].split("\\:");
	    				
	    				if (tmp.length >= 3)
	    				{
	    					String ls_ex_code = tmp[0];
	    					String ls_qp = tmp[1];
	    					String ls_md = tmp[2];
	    						
	    					if (ls_ex_code.equals(exchange))    			
	    						return ls_md;
	    				}
	    				
	    			}	    					
    			}
    	}
    	catch (Throwable e)
    	{
    		String s = "AYQuoteFragment3-1 " + e;
    	}
    	
    	return null;
    }
    
    /**
     * Picks the entitlement list for the current language; for another language, or a null field,
     * the method returns null. For "HKEX:RT,SSE:DL" and "SSE" the result is "DL". There is no
     * length check, so an entry without a colon makes tmp[1] throw, which ends the search and
     * returns null.
     */
    public String priceEntitlementForExchange(String exchange)
    {
    	try
    	{
    		int ll_lang = AppLanguage.getInstance().getCurrentAppLangauge();
        	
        	String exchangePriceEntitlement = null;
        	
        	if (ll_lang == 1)
        	{
        		exchangePriceEntitlement = this.ExchangePriceEntitlementEng;
        	}
        	else if (ll_lang == 2)
        	{
        		exchangePriceEntitlement = this.ExchangePriceEntitlementBig5;
        	}
        	else if (ll_lang == 3)
        	{
        		exchangePriceEntitlement = this.ExchangePriceEntitlementGB;
        	}
            
            if (exchangePriceEntitlement == null)
            	return null;
            
            String[] s1 = exchangePriceEntitlement.split(",");        	  			     			 			
			
			for (int i = 0;i<s1.length;i++)
			{
				String[] tmp = s1[i].split("\\:");
				String ls_ex_code = tmp[0];
				String ls_qp = tmp[1];	
									
				if (ls_ex_code.equals(exchange))    			
					return ls_qp;
			}	    		
    		
    	}
    	catch (Throwable e)
    	{
    		
    	}
    	
    	return null;
    }
    
    /**
     * Duplicates are not checked, so appending the same exchange twice lists it twice. Starting
     * from null or "", appending HKEX gives "HKEX", and then appending SSE gives "HKEX,SSE".
     */
    public void appendAfterSearchExchangePriceFilter(String exchange)
    {	
    	String current = this.AfterSearchExchangePriceFilter;
        if (current == null)
            current = "";
    	this.AfterSearchExchangePriceFilter = current.equals("") ? exchange : current + String.format(",%s", exchange);
        String debug = "AfterSearchExchangePriceFilter 1 : " + this.AfterSearchExchangePriceFilter;
    }
    
    /**
     * A null list makes split throw, and the catch returns false. Matching is exact per comma
     * token.
     */
    public boolean shouldApplyPriceFilterAfterSearch(String exchange)
    {
    	try
    	{
    		String[] s1 = this.AfterSearchExchangePriceFilter.split(",");
			
			for (int i = 0;i<s1.length;i++)
			{
				if (s1[i].equals(exchange))
					return true;
			}
    	}
    	catch (Throwable e)
    	{
    		
    	}
    	
    	return false;
    }
    
    /**
     * Removes ",X", then "X,", then any remaining "X", using plain substring replacement rather
     * than per-token matching. For "HKEX,SSE", clearing SSE removes ",SSE" and leaves "HKEX". A
     * null list becomes "".
     */
    public void clearAfterSearchExchangePriceFilter(String exchange)
    {
    	String f1 = String.format(",%s", exchange);
    	String f2 = String.format("%s,", exchange);
        
        String current = this.AfterSearchExchangePriceFilter;
        if (current == null)
            current = "";
        
    	this.AfterSearchExchangePriceFilter = current.replace(f1,"").replace(f2,"").replace(exchange,"");
        String debug ="AfterSearchExchangePriceFilter 2 : " + this.AfterSearchExchangePriceFilter;
    }
    
    /**
     * The ExchangeConditionOrderEnabled() guard ensures the field is non-null and non-empty before
     * split is called on it.
     */
    public boolean ConditionOrderEnabledForExchange(String exchange)
    {
    	if (this.ExchangeConditionOrderEnabled())
		{
    		String[] s1 = this.ExchangeConditionOrderEnabled.split(",");			
			
			for (int i = 0;i<s1.length;i++)
			{
				if (s1[i].equals(exchange))
					return true;
			}    		
		}
    	
    	return false;    	
    }
       
	/**
	 * Encrypts the given token with ETNetVerifyUserKey through CipherUtil.encryptDesEde and
	 * hex-encodes the result with toHexString. Any failure inside returns an empty string instead
	 * of throwing.
	 */
	public String ETNetVerifyUserTokenFromString(String tokenStr)
	{
		try
		{
			String token = CipherUtil.getInstance().toHexString(CipherUtil.getInstance().encryptDesEde(tokenStr,this.ETNetVerifyUserKey));	
			
			return token;
		}
		catch (Throwable e)
		{
			
		}
		
		return "";

	}
	
	/**
	 * The path is passed as a format argument, so its own %s markers survive. Callers must still
	 * fill pc, ac and lg, in that order, with a second String.format.
	 */
	public String FDURLFormatCfg()
    {        
       return String.format("%s%s", SHKDataServerDomain(),"/mts.web/shk/fd.aspx?mp=N&pc=%s&ac=%s&lg=%s");
    } 
	
	/**
	 * Always ends with a slash, so callers append relative paths directly.
	 */
	public String AYJSONModelRequestBaseURLCfg()
    {   
       return String.format("%s%s", SHKDataServerDomain(),"/mts.web/shk/");
    }     
	
	/**
	 * Only null triggers the built-in domain; an empty string is returned as it is, and the URL
	 * builders above then produce a bare path.
	 */
	public String SHKDataServerDomain()
    {       
        if (this.SHKDataServerDomain != null)
    	{
        	return this.SHKDataServerDomain;
    	}
        
        return "http://prod.mktinfo.example";
    }     
	
	/**
	 * When ChartSupported is non-empty it decides alone, and an exchange missing from it is false
	 * even for HKEX. When it is null or empty, or the exchange is empty, only "HKEX" is supported.
	 */
	public boolean shouldChartSupported(String exchange)
    {
    	try
    	{
    		if ((exchange != null) && (exchange.equals("") == false))
    			if((this.ChartSupported != null) && (this.ChartSupported.equals("") == false))
    			{
    				String[] s1 = this.ChartSupported.split(",");
	    			
	    			for (int i = 0;i<s1.length;i++)
	    			{
	    				if (s1[i].equals(exchange))
	    					return true;
	    			}
	    			
	    			return false;
    			}    		
    	}
    	catch (Throwable e)
    	{
    		
    	}
    	
    	if (exchange.equals("HKEX"))    		
    		return true;
    	
    	return false;
    }    
	
	/**
	 * Defaults to true, meaning disabled, when the field is null or empty; a set value is true
	 * only for "Y".
	 */
	public boolean shouldIndexBarDisabled()
    {
    	try
    	{
    		if ((this.IndexBarDisabled != null) && (this.IndexBarDisabled.equals("") == false))
    		{
    			return this.IndexBarDisabled.equals("Y");
    		}    		
    	}
    	catch (Throwable e)
    	{
    		
    	}
    	
    	return true;
    }
    
    /**
     * For a language other than 1, 2 or 3, l_url stays "" and the method returns "". Only a null
     * language field uses the fixed template, which has a product-code placeholder but no [TOKEN]
     * placeholder, so no token is placed in that case.
     */
    public String LanberelBondQuoteURLWithProductCode(String pc)
    {
    	
    	int ll_lang = AppLanguage.getInstance().getCurrentAppLangauge();
    	
    	if (pc == null)
    		pc = "";
    	
    	String l_url = "";
    	
    	if (ll_lang == 1)
    	{
    		l_url = this.LanberelBondQuoteURLEng;
    	}
    	else if (ll_lang == 2)
    	{
    		l_url = this.LanberelBondQuoteURLBig5;
    	}
    	else if (ll_lang == 3)
    	{
    		l_url = this.LanberelBondQuoteURLGB;
    	}
    	
    	if (l_url == null)
    	{
    		l_url = "http://203.0.113.10/mts.web/FundOrder/PriceQuote?fundSearch=true&productCode=[PRODUCT_CODE]&langCode=eng";
    	}
    	    
	    String token = "";
			
		try {			
			// The timestamp uses the device's default time zone and locale, unlike
			// QuoteMeterDateTime, which fixes GMT+8.
			SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
			String timeStamp = sdf.format(new Date());			
	        // The token is "timestamp:SiteID", encrypted by AesCrypto with the fund/bond token key
	        // and then URL-encoded as UTF-8. Only the listed checked exceptions are caught; an
	        // unchecked exception raised during the lookup reaches the caller.
	        String encrypted_timestamp = AesCrypto.encrypt(timeStamp+":"+SessionManager.getInstance().getConnectionSessionSetting().SiteID, ExtendedApplication.getFundBondTokenKey());
	        token = URLEncoder.encode(encrypted_timestamp , "UTF-8" );
		} catch (InvalidKeyException e) {
			e.printStackTrace();
		} catch (NoSuchAlgorithmException e) {			
			e.printStackTrace();
		} catch (NoSuchPaddingException e) {			
			e.printStackTrace();
		} catch (InvalidAlgorithmParameterException e) {
			e.printStackTrace();
		} catch (IllegalBlockSizeException e) {
			e.printStackTrace();
		} catch (BadPaddingException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {			
			e.printStackTrace();
		}    	
    	// String.replace substitutes every occurrence. The product code is inserted without URL
    	// encoding, and a failed encryption leaves the token empty.
    	l_url = l_url.replace("[PRODUCT_CODE]",pc);
    	l_url = l_url.replace("[TOKEN]",token);
    	
    	return l_url;
    }
    
    /**
     * Builds the URL the same way as LanberelBondQuoteURLWithProductCode, but uses the fund URL
     * fields.
     */
    public String LanberelFundQuoteURLWithProductCode(String pc)
    {
    	
    	int ll_lang = AppLanguage.getInstance().getCurrentAppLangauge();
    	
    	if (pc == null)
    		pc = "";
    	
    	String l_url = "";
    	
    	if (ll_lang == 1)
    	{
    		l_url = this.LanberelFundQuoteURLEng;
    	}
    	else if (ll_lang == 2)
    	{
    		l_url = this.LanberelFundQuoteURLBig5;
    	}
    	else if (ll_lang == 3)
    	{
    		l_url = this.LanberelFundQuoteURLGB;
    	}
    	
    	if (l_url == null)
    	{
    		l_url = "http://203.0.113.10/mts.web/FundOrder/PriceQuote?fundSearch=true&productCode=[PRODUCT_CODE]&langCode=eng";
    	}
    	
    	
	    
	    String token = "";
			
		try {			
			SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
			String timeStamp = sdf.format(new Date());			
	        String encrypted_timestamp = AesCrypto.encrypt(timeStamp+":"+SessionManager.getInstance().getConnectionSessionSetting().SiteID, ExtendedApplication.getFundBondTokenKey());
	        token = URLEncoder.encode(encrypted_timestamp , "UTF-8" );
		} catch (InvalidKeyException e) {
			e.printStackTrace();
		} catch (NoSuchAlgorithmException e) {			
			e.printStackTrace();
		} catch (NoSuchPaddingException e) {			
			e.printStackTrace();
		} catch (InvalidAlgorithmParameterException e) {
			e.printStackTrace();
		} catch (IllegalBlockSizeException e) {
			e.printStackTrace();
		} catch (BadPaddingException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {			
			e.printStackTrace();
		}    	
    	l_url = l_url.replace("[PRODUCT_CODE]",pc);
    	l_url = l_url.replace("[TOKEN]",token);
    	
    	return l_url;
    }
    
    /**
     * Same language selection as the quote URLs, but there is no token, and only [CITI_CODE] is
     * replaced. A null code becomes "", and a language other than 1, 2 or 3 returns "".
     */
    public String FundFactSheetURLWithCitiCode(String citiCode)
    {
    	int ll_lang = AppLanguage.getInstance().getCurrentAppLangauge();
    	if (citiCode == null)
    		citiCode = "";
    	
    	String queryURL = "";
    	
    	if (ll_lang == 1)
    	{
    		queryURL = this.FundFactSheetURLEng;
    	}
    	else if (ll_lang == 2)
    	{
    		queryURL = this.FundFactSheetURLBig5;
    	}
    	else if (ll_lang == 3)
    	{
    		queryURL = this.FundFactSheetURLGB;
    	}
    	
    	if (queryURL == null)
    	{
    		queryURL = "https://digital.feprecisionplus.com/factsheethtml/broker/zh-sg/Broker/?TypeCode=[CITI_CODE]&specialunittype=ORDN&MPCategoryCode=";
    	}
    	
    	queryURL = queryURL.replace("[CITI_CODE]",citiCode);
    	
    	return queryURL;
    } 
    
    /**
     * Starts from the English URL, so a language other than 1, 2 or 3 still gets the English
     * agreement, unlike getMobileDisclaimerURL, which returns "".
     */
    public String getMobileCMEAgreement4AURL()
    {
    	int ll_lang = AppLanguage.getInstance().getCurrentAppLangauge();

    	String queryURL = this.UrlMobileCMEAgreement4AEng();

    	if (ll_lang == 1)
    	{
    		queryURL = this.UrlMobileCMEAgreement4AEng();
    	}
    	else if (ll_lang == 2)
    	{
    		queryURL = this.UrlMobileCMEAgreement4ABig5();
    	}
    	else if (ll_lang == 3)
    	{
    		queryURL = this.UrlMobileCMEAgreement4AGB();
    	}
    	
    	return queryURL;
    }
    
    /**
     * Same English fallback as getMobileCMEAgreement4AURL, using the agreement 7 fields.
     */
    public String getMobileCMEAgreement7URL()
    {
    	int ll_lang = AppLanguage.getInstance().getCurrentAppLangauge();

    	String queryURL = this.UrlMobileCMEAgreement7Eng();

    	if (ll_lang == 1)
    	{
    		queryURL = this.UrlMobileCMEAgreement7Eng();
    	}
    	else if (ll_lang == 2)
    	{
    		queryURL = this.UrlMobileCMEAgreement7Big5();
    	}
    	else if (ll_lang == 3)
    	{
    		queryURL = this.UrlMobileCMEAgreement7GB();
    	}
    	
    	return queryURL;
    }
    
    /**
     * True only for exactly "Y"; "Y".equals also handles a null field without throwing.
     */
    public boolean ConditionalOrderUpdatePriceAndQtyOnly()
    {
    	return "Y".equals(this.ConditionalOrderUpdatePriceAndQtyOnly);
    }
    
    /**
     * This getter and the five that follow wrap the raw field with generatePlatformURL, so a null
     * field yields "" and a set field gets the platform parameter.
     */
    public String FundQuoteURLEng()
    {
		return generatePlatformURL(this.FundQuoteURLEng);
    }
    
    public String FundQuoteURLBig5()
    {
		return generatePlatformURL(this.FundQuoteURLBig5);
    }
    
    public String FundQuoteURLGB()
    {
		return generatePlatformURL(this.FundQuoteURLGB);
    }
    
    public String UrlMobileDisclaimerEng()
    {
		return generatePlatformURL(this.UrlMobileDisclaimerEng);
    }
    
    public String UrlMobileDisclaimerBig5()
    {
		return generatePlatformURL(this.UrlMobileDisclaimerBig5);
    }
    
    public String UrlMobileDisclaimerGB()
    {
		return generatePlatformURL(this.UrlMobileDisclaimerGB);
    }
    
    /**
     * For a language other than 1, 2 or 3 the result is the empty starting value.
     */
    public String getMobileDisclaimerURL()
    {    	
    	int ll_lang = AppLanguage.getInstance().getCurrentAppLangauge();
    	
    	String l_URL = "";
    	
    	if (ll_lang == 1)
    	{
    		l_URL = this.UrlMobileDisclaimerEng();
    	}
    	else if (ll_lang == 2)
    	{
    		l_URL = this.UrlMobileDisclaimerBig5();
    	}
    	else if (ll_lang == 3)
    	{
    		l_URL = this.UrlMobileDisclaimerGB();
    	}
    	
    	return l_URL;
    }
    
    /**
     * Same language rule as getMobileDisclaimerURL, applied to the extra disclaimer fields.
     */
    public String getMobileDisclaimerURLExtra()
    {
    	int ll_lang = AppLanguage.getInstance().getCurrentAppLangauge();
    	
    	String l_URL = "";
    	
    	if (ll_lang == 1)
    	{
    		l_URL = generatePlatformURL(this.UrlMobileDisclaimerEngExtra);
    	}
    	else if (ll_lang == 2)
    	{
    		l_URL = generatePlatformURL(this.UrlMobileDisclaimerBig5Extra);
    	}
    	else if (ll_lang == 3)
    	{
    		l_URL = generatePlatformURL(this.UrlMobileDisclaimerGBExtra);
    	}
    	
    	return l_URL;
    }
    
    
    /**
     * Returns 0 when the version is missing or not an integer.
     */
    public int MobDisclaimerVersion()
    {
    	try
    	{
    		return Integer.parseInt(this.MobDisclaimerVersion);
    	}
    	catch (Throwable e)
    	{
    		return 0;
    	}    	
    }        
    
    public String UrlMobilePPS()
    {
		return generatePlatformURL(this.UrlMobilePPS);
    }
    
    /**
     * Uses English as the default, so a language other than 1, 2 or 3 gets the English fund quote
     * URL.
     */
    public String getFundQuoteURL()
    {    	
    	int ll_lang = AppLanguage.getInstance().getCurrentAppLangauge();
    	
    	String l_URL = FundQuoteURLEng();
    	
    	if (ll_lang == 1)
    	{
    		l_URL = FundQuoteURLEng();
    	}
    	else if (ll_lang == 2)
    	{
    		l_URL = FundQuoteURLBig5();
    	}
    	else if (ll_lang == 3)
    	{
    		l_URL = FundQuoteURLGB();
    	}
    	
    	return l_URL;
    }
    
	/**
	 * Uses English as the default, like getFundQuoteURL.
	 */
	public String getMobileIPODisclaimerURL()
    {    	
    	int ll_lang = AppLanguage.getInstance().getCurrentAppLangauge();
    	
    	String l_URL = MobileIPODisclaimerEng();
    	
    	if (ll_lang == 1)
    	{
    		l_URL = MobileIPODisclaimerEng();
    	}
    	else if (ll_lang == 2)
    	{
    		l_URL = MobileIPODisclaimerBig5();
    	}
    	else if (ll_lang == 3)
    	{
    		l_URL = MobileIPODisclaimerGB();
    	}
    	
    	return l_URL;
    }
	
    public String MobileIPODisclaimerEng()
    {
		return generatePlatformURL(this.MobileIPODisclaimerEng);
    }
    
    public String MobileIPODisclaimerBig5()
    {
		return generatePlatformURL(this.MobileIPODisclaimerBig5);
    }
    
    public String MobileIPODisclaimerGB()
    {
		return generatePlatformURL(this.MobileIPODisclaimerGB);
    }
    
    // Entries are "exchange,scheme,encodedHost" separated by '|'; an "ALL" entry is the fallback.
    public String NVChartURLMapping(String exchange)
    {
    	try
    	{
    		String debug = "l_returnURL 1 : " + exchange;
    		
    		if (this.NVChartURLMapping != null && !this.NVChartURLMapping.isEmpty())
    		{
    			// The pipe is escaped because String.split takes a regex, in which a bare | would
    			// match the empty string.
    			String[] s1 = this.NVChartURLMapping.split("\\|");
    			
    			String scheme = null;
    			String host = null;
    			
    			// First pass: the first entry with at least three comma parts whose exchange
    			// matches exactly wins.
    			for (int i = 0;i<s1.length;i++)
    			{
    				String[] tmp = s1[i].split(",");
    				
    				if (tmp.length > 2 && tmp[0].equals(exchange))
    				{
    					scheme = tmp[1];
    					host = tmp[2];
    					break;
    				}
    			}
    			
    			// Second pass, run only without an exact match: it looks for an "ALL" entry with
    			// at least three parts to use as the fallback.
    			if (scheme == null || host == null)
    			{
    				for (int i = 0;i<s1.length;i++)
    				{
    					String[] tmp = s1[i].split(",");
    					
    					if (tmp.length > 2)
    					{
    						if (tmp[0].equals("ALL"))
    						{
    							debug = "l_returnURL 2 : " + scheme + " " + host;
    							scheme = tmp[1];
    							host = tmp[2];
    							break;
    						}
    						
    						scheme = null;
    						host = null;
    					}
    				}
    			}
    			
    			if (scheme != null && host != null)
    			{
    				String l_returnURL = String.format("%s://%s?%s", scheme, URLDecoder.decode(host, "UTF-8"), "symbol=%s&delay=%s&ftype=%s");
    				debug = "l_returnURL 2 : " + l_returnURL;
    				return l_returnURL;
    			}
    		}
    	}
    	catch (Throwable e)
    	{
    		e.printStackTrace();
    	}
    	
    	// Reached when the mapping is null or empty, when neither an exact nor an ALL entry
    	// exists, or when decoding throws.
    	String debug = "l_returnURL 3 : " + ExtendedApplication.getInstance().defaultNVChartURL;
    	return ExtendedApplication.getInstance().defaultNVChartURL;
    }
    
 /**
  * Returns 0 cells when the exchange has Reuters market data entitlement, and 4 otherwise,
  * including for a null or empty exchange.
  */
 public int NoOfCellForChartForExchange(String exchange)
 {
	 if (this.LanberelReutersMarketDataEnabledForExchange(exchange)) 
		{
			return 0; 
		}
	 
	 return 4;
 }
	
 
    /**
     * Null becomes an empty string, so callers can concatenate the prefix directly.
     */
    public String getPushAccountPrefix()
 {
	 if (PushAccountPrefix != null)
	 {
		 return this.PushAccountPrefix;
	 }
	 
	 return "";
 }
    
    /**
     * True only for exactly "Y"; null gives false without throwing.
     */
    public boolean MobileGatewayPricefeedEnabled()
    {
    	try
    	{
            boolean tmp = "Y".equals(this.MobileGatewayPricefeedEnabled);
            
            String debug = "MobileGatewayPricefeedEnabled : " + tmp;
    
    		return tmp;
    	}
    	catch (Throwable e)
    	{
    	
    	}
    	
    	
    	return false;
    	
    }
    
    /**
     * True only for exactly "Y", handled the same way as MobileGatewayPricefeedEnabled.
     */
    public boolean QuoteCheckProductSuspend()
    {
    	try
    	{
            boolean tmp = "Y".equals(this.QuoteCheckProductSuspend);
            
            String debug = "QuoteCheckProductSuspend : " + tmp;
    
    		return tmp;
    	}
    	catch (Throwable e)
    	{
    	
    	}
    	
    	
    	return false;
    	
    }
    
    /**
     * A null SeOrderValidity gives ListFilter's default filter. Otherwise, with the list
     * "DAY,GTW", an empty code and DAY give false, GTW gives false on HKEX, SHA or SZA and true on
     * other exchanges, and an unlisted code gives true. The list is split again on every
     * shouldFilter call.
     */
    public ListFilter.ListFilterInterface getSeOrderValidityFilter(final String ll_exchange_code)
    {
        if (seOrderValidity(ll_exchange_code) == null)
        {
        	return ListFilter.getDefault();
        }
        else
        {
        	return new ListFilter.ListFilterInterface()  {
        						@Override
        						public boolean shouldFilter(Object type) 
        						{
        							// Items passed to this filter must be
        							// OrderHelper.OrderValidity objects, or the cast throws
        							// ClassCastException.
        							OrderHelper.OrderValidity ll_tmp = (OrderHelper.OrderValidity)type;
        							
        							if (ll_tmp.code.equals(""))
        							{
        								return false;
        							}

        							String[] seOrderValidityArray = seOrderValidity(ll_exchange_code);

        							for (int i=0;i<seOrderValidityArray.length;i++)
        							{
        								if (seOrderValidityArray[i].equals(ll_tmp.code))
        								{  
        									return (ll_tmp.code.equals("GTW")) && (!ll_exchange_code.equals("HKEX")) && (!ll_exchange_code.equals("SHA")) && (!ll_exchange_code.equals("SZA"));
        								}
        							}                    
        							
        						return true;
        					   }
        	};
        } 
    }
    
    /**
     * A null ConditionOrderType gives the default filter. Otherwise an empty code or a listed code
     * returns false, and every other code returns true.
     */
    public ListFilter.ListFilterInterface getConditionOrderTypesFilter()
    {
        if (conditionOrderTypes() == null)
        {
            return ListFilter.getDefault();
        }
        else
        {
            return new ListFilter.ListFilterInterface()  {
                @Override
                public boolean shouldFilter(Object type)
                {
                    // Items passed to this filter must be OrderHelper.OrderHistoryType objects, or
                    // the cast throws ClassCastException.
                    OrderHelper.OrderHistoryType ll_tmp = (OrderHelper.OrderHistoryType)type;

                    if (ll_tmp.code.equals(""))
                    {
                        return false;
                    }

                    String[] conditionOrderTypesArray = conditionOrderTypes();

                    for (int i=0;i<conditionOrderTypesArray.length;i++)
                    {
                        if (conditionOrderTypesArray[i].equals(ll_tmp.code))
                        {
                            return false;
                        }
                    }

                    return true;
                }
            };
        }
    }
    
    /**
     * Splits the whole SeOrderValidity list, whatever exchange is passed; a null field becomes
     * null through the catch.
     */
    private String[] seOrderValidity(String ll_exchange_code)
    {
        try
        {
            return SeOrderValidity.split(",");
        }
        catch (Throwable e){return null;}
    }
    
    public String UrlMobileCMEAgreement4AEng()
    {
		return generatePlatformURL(this.UrlMobileCMEAgreement4AEng);
    }
    
    public String UrlMobileCMEAgreement4ABig5()
    {
		return generatePlatformURL(this.UrlMobileCMEAgreement4ABig5);
    }
    
    public String UrlMobileCMEAgreement4AGB()
    {
		return generatePlatformURL(this.UrlMobileCMEAgreement4AGB);
    }
    
    public String UrlMobileCMEAgreement7Eng()
    {
		return generatePlatformURL(this.UrlMobileCMEAgreement7Eng);
    }
    
    public String UrlMobileCMEAgreement7Big5()
    {
		return generatePlatformURL(this.UrlMobileCMEAgreement7Big5);
    }
    
    public String UrlMobileCMEAgreement7GB()
    {
		return generatePlatformURL(this.UrlMobileCMEAgreement7GB);
    }
    
    /**
     * Returns a fresh empty array rather than null, so callers can iterate over it directly; the
     * HK and world getters below follow the same rule.
     */
    public String[] getChinaIndexesCode()
    {
    	
    	try
    	{
			if ((this.china_indexes_code == null) ||(this.china_indexes_code.equals("")))
				return new String[]{};
			
			return this.china_indexes_code.split(",");    		
    	}
    	catch (Throwable e)
    	{
    		
    	}
    	
    	return new String[]{};    	
    }
    
    public String[] getHKIndexesCode()
    {
    	
    	try
    	{
			if ((this.hk_indexes_code == null) ||(this.hk_indexes_code.equals("")))
				return new String[]{};
			
			return this.hk_indexes_code.split(",");    		
    	}
    	catch (Throwable e)
    	{
    		
    	}
    	
    	return new String[]{};    	
    }
    
    public String[] getWorldIndexCode()
    {
    	
    	try
    	{
			if ((this.world_indexes_code == null) ||(this.world_indexes_code.equals("")))
				return new String[]{};
			
			return this.world_indexes_code.split(",");    		
    	}
    	catch (Throwable e)
    	{
    		
    	}
    	
    	return new String[]{};    	
    }
    
    /**
     * Per-instance rotation counter with no synchronization, shared by every call to
     * NextIndexBarLanberelProductID on this response.
     */
    private int nextIndexBarLanberelProductIDIndex = 0;
    public String NextIndexBarLanberelProductID()
    {
    	try
    	{
			if ((this.IndexBarHiddenStreamingLanberelProductID == null))
				return "";
			
			String[] tmp = this.IndexBarHiddenStreamingLanberelProductID.split(",");
			
			// The counter is incremented before it is used, so with "A,B,C" successive calls
			// return B, C, A, B and so on. With a single ID, every call returns it.
			nextIndexBarLanberelProductIDIndex = nextIndexBarLanberelProductIDIndex + 1;
			
			if (tmp.length > 0)
				return tmp[nextIndexBarLanberelProductIDIndex % tmp.length];
    	}
    	catch (Throwable e)
    	{
    		
    	}
    	
    	return "";
    }
    
    /**
     * True only for exactly "Y"; null gives false.
     */
    public boolean IndexBarUseLanberelPriceServer()
    {
    	if (this.IndexBarUseLanberelPriceServer != null)
    	{
    		return ("Y".equals(this.IndexBarUseLanberelPriceServer));
    	}
    	
    	return false;
    }
    
    /**
     * True only for exactly "Y"; null and empty give false. IsFullVersion and
     * PriceConnectionErrorPromptEnabled below follow the same rule.
     */
    public boolean IsCNNewsSupported()
    {
        if (this.CNNewsSupported != null && !this.CNNewsSupported.equals(""))
        {
        	return this.CNNewsSupported.equals("Y");
        }
      
        return false;
    }
    
    public boolean IsFullVersion()
    {
        if (this.IsFullVersion != null && !this.IsFullVersion.equals(""))
        {
        	return this.IsFullVersion.equals("Y");
        }
      
        return false;
    }
    
    public boolean PriceConnectionErrorPromptEnabled()
    {
        if (this.PriceConnectionErrorPromptEnabled != null && !this.PriceConnectionErrorPromptEnabled.equals(""))
        {
        	return this.PriceConnectionErrorPromptEnabled.equals("Y");
        }
      
        return false;
    }
    
    /**
     * A null field makes split throw, and the catch returns an empty array. The returned tokens
     * are not trimmed.
     */
    public String[] IndexBarHiddenStreamingLanberelProductIDArray(String key)
    {
    	
    	try
    	{
			return this.IndexBarHiddenStreamingLanberelProductID.split(",");  		
    	}
    	catch (Throwable e)
    	{
    		
    	}
    	
    	return new String[]{};    	
    }
    
    /**
     * Searches the raw list as text rather than per token, so with "1,23" the key "2" is found
     * inside "23".
     */
    public boolean IsIndexBarHiddenStreamingLanberelProductID(String key)
    {
    	if (this.IndexBarHiddenStreamingLanberelProductID == null)
    		return false;
    		
    	return (this.IndexBarHiddenStreamingLanberelProductID.indexOf(key) != -1);
    }
    
    public String IndexBarHiddenStreamingLanberelProductID()
    {
    	return this.IndexBarHiddenStreamingLanberelProductID;
    }
    
    public String getSoftwareTokenTokenStoreURLAndroid()
    {
    	return this.SoftwareTokenTokenStoreURLAndroid;
    }
    
    public String getSoftwareTokenHelpPageLink()
    {
    	return this.SoftwareTokenHelpPageLink;
    }
    
    public String getSoftwareTokenEncryptionKeyAndroid()
    {
    	return this.SoftwareTokenEncryptionKeyAndroid;
    }

    public String getSoftwareTokenTokenAppIdAndroid()
    {
    	return this.SoftwareTokenTokenAppIdAndroid;
    }
    
    public void setMobileFundRPQFormEng(String mobileFundRPQFormEng) {
        this.MobileFundRPQFormEng = mobileFundRPQFormEng;
    }

    public void setMobileFundRPQFormBig5(String mobileFundRPQFormBig5) {
        this.MobileFundRPQFormBig5 = mobileFundRPQFormBig5;
    }

    public void setMobileFundRPQFormGB(String mobileFundRPQFormGB) {
        this.MobileFundRPQFormGB = mobileFundRPQFormGB;
    }

    public String getMobileFundRPQFormEng() {
        return MobileFundRPQFormEng;
    }

    public String getMobileFundRPQFormBig5() {
        return MobileFundRPQFormBig5;
    }

    public String getMobileFundRPQFormGB() {
        return MobileFundRPQFormGB;
    }
    
    
    public void setMobileFundRiskAcceptanceEng(String mobileFundRiskAcceptanceEng) {
        this.MobileFundRiskAcceptanceEng = mobileFundRiskAcceptanceEng;
    }

    public void setMobileFundRiskAcceptanceBig5(String mobileFundRiskAcceptanceBig5) {
        this.MobileFundRiskAcceptanceBig5 = mobileFundRiskAcceptanceBig5;
    }

    public void setMobileFundRiskAcceptanceGB(String mobileFundRiskAcceptanceGB) {
        this.MobileFundRiskAcceptanceGB = mobileFundRiskAcceptanceGB;
    }

    public String getMobileFundRiskAcceptanceEng() {
        return MobileFundRiskAcceptanceEng;
    }

    public String getMobileFundRiskAcceptanceBig5() {
        return MobileFundRiskAcceptanceBig5;
    }

    public String getMobileFundRiskAcceptanceGB() {
        return MobileFundRiskAcceptanceGB;
    }
    
    public void setMobileFundRiskHistory(String mobileFundRiskHistory)
    {
        this.MobileFundRiskHistory = mobileFundRiskHistory;
    }
    
    public String getMobileFundRiskHistory()
    {
        return MobileFundRiskHistory;
    }
    
    
    /**
     * A null field throws NullPointerException, which the catch turns into false.
     */
    public boolean SecQuoteZoomSupported()
    {
    	try
    	{
    		return this.SecQuoteZoomSupported.equals("Y");
    	}
    	catch (Throwable e)
    	{
    		
    	}
    	
    	return false;
    }
    
    /**
     * Defaults to true when the field is null, but an explicit value other than "Y" gives false.
     */
    public boolean SecOrderInputShowTotalAmount()
    {
    	try
    	{
    		return this.SecOrderInputShowTotalAmount.equals("Y");
    	}
    	catch (Throwable e)
    	{
    		
    	}
    	
    	return true;
    }

    /**
     * A null field gives false through the catch.
     */
    public boolean LotCalcuationEnabled()
    {
    	try
    	{
    		return this.LotCalcuationEnabled.equals("Y");
    	}
    	catch (Throwable e)
    	{
    		
    	}
    	
    	return false;
    }
    
    /**
     * A null field gives false through the catch.
     */
    public boolean PortfolioShowLoading()
    {
    	try
    	{
    		return this.PortfolioShowLoading.equals("Y");
    	}
    	catch (Throwable e)
    	{
    		
    	}
    	
    	return false;
    }
    
    
    /**
     * Looks the argument up as an exchange-level key, so the result is true when that exchange has
     * any entry in PriceQuoteTagFilter. Any failure leaves the result false.
     */
    public boolean PriceQuoteTagFilteredForExchange(String tag)
    {
    	boolean isFiltered = false;
    	
    	try
    	{
    		if (this.tagFilter == null)
    		{
    			this.parsePriceQuoteTagFilter();
    		}	
    		
    		if (this.tagFilter.get(tag) != null)
    		{  
    			isFiltered = true;
    		}
    	}
    	catch (Throwable e)
    	{
    		
    	}
    	
    	return isFiltered;
    }
    
    /**
     * Starts from true and turns false only when the exchange is listed but the exchange_subTag
     * pair is not. With "HKEX:A:B", (HKEX, A) gives true, (HKEX, C) gives false, and (SSE, A)
     * gives true because SSE is not listed.
     */
    public boolean PriceQuoteTagFilteredForExchange(String tag, String subTag)
    {
    	boolean isFiltered = true;
    	
    	try
    	{
    		if (this.tagFilter == null)
    		{
    			this.parsePriceQuoteTagFilter();
    		}	
    		
    		if (this.tagFilter.get(tag) != null)
    		{
    			String key = String.format("%s_%s", tag,subTag);
    	    		
    			if (this.tagFilter.get(key) == null)
    			{  
    				isFiltered = false;
    			}
    		}
    	}
    	catch (Throwable e)
    	{
    		
    	}
    	
    	return isFiltered;
    }
    
    private void parsePriceQuoteTagFilter()
    {
    	try
    	{
    		// The map is assigned before parsing, so a null PriceQuoteTagFilter still leaves a
    		// non-null, empty cache, and no parse is attempted again.
    		this.tagFilter = new HashMap<String,String>();
    		
    		if (this.PriceQuoteTagFilter != null)
    		{
    			String[] s1 = this.PriceQuoteTagFilter.split(",");
    			
    			for(int i=0;i<s1.length;i++)
    			{
    				String[] exchangeTagFilterArray = s1[i].split("\\:");
    				
    				// An entry needs an exchange and at least one tag; "HKEX:A:B" adds the keys
    				// HKEX, HKEX_A and HKEX_B, while a bare "HKEX" adds nothing.
    				if (exchangeTagFilterArray.length >= 2)
    				{
    					String exchangeCode = exchangeTagFilterArray[0];				
    					this.tagFilter.put(exchangeCode, "1");
    					
    					for(int j=1;j<exchangeTagFilterArray.length;j++)
    					{
    						String key = String.format("%s_%s", exchangeCode,exchangeTagFilterArray[j]);
    						this.tagFilter.put(key, "1");
    					}
    				} 					
    			}
    		}    		
    	}
    	catch (Throwable e)
    	{
    		
    	}   	
    }
    
    /**
     * Returns 30 when the field is null or not an integer.
     */
    public int ResendOTPTimeIntervalForEMAIL()
    {
    	try
    	{
    		return Integer.parseInt(ResendOTPTimeIntervalForEMAIL);
    	}
    	catch (Throwable e)
    	{
    		
    	}
    	
    	return 30;
    }
    
    /**
     * Returns 30 when the field is null or not an integer.
     */
    public int ResendOTPTimeIntervalForSMS()
    {
    	try
    	{
    		return Integer.parseInt(ResendOTPTimeIntervalForSMS);
    	}
    	catch (Throwable e)
    	{
    		
    	}
    	
    	return 30;
    }
    
    
    /**
     * Returns -1 when the field is null or not an integer.
     */
    public int getPortfolioAutoRefreshTimeInterval()
    {
    	try
    	{
    		return Integer.parseInt(PortfolioAutoRefreshTimeInterval);
    	}
    	catch (Throwable e)
    	{
    		
    	}
    	
    	return -1;
    }
    
    /**
     * "-1" is kept as it is; otherwise the value is read as seconds and truncated to whole
     * milliseconds, so "2.5" gives "2500". When no value was produced, because the field is null
     * or not numeric, the result is ExtendedApplication.autoLogoutDelay as a string.
     */
    public String getDefaultComfirmationTimeout()
    {
        String newValue = "";

    	try
    	{
            if (DefaultComfirmationTimeout != null) {

                if (DefaultComfirmationTimeout.equals("-1")) {
                    newValue = DefaultComfirmationTimeout;
                } else {
                    float oldValue = Float.parseFloat(DefaultComfirmationTimeout);
                    newValue = "" + (int)(oldValue * 1000);
                }
            }
    	} catch (Throwable e) {

    	}

        if (newValue == "") {
            newValue += ExtendedApplication.autoLogoutDelay;
        }
    	
    	return newValue;
    }
    
    /**
     * Defaults to true when the field is null; an explicit value other than "Y" gives false.
     */
    public boolean IndexBarUseLanberelForceToUseRealTime()
    {
    	try
    	{
    		return this.IndexBarUseLanberelForceToUseRealTime.equals("Y");
    	}
    	catch (Throwable e)
    	{
    		
    	}
    	
    	return true;
    }
    
    /**
     * Null or empty gives the fixed code "LOAN-E".
     */
    public String CreditLimitCode()
	{
    	if ((this.CreditLimitCode == null) || (this.CreditLimitCode.equals("")))
   		  return "LOAN-E";
    	
		return this.CreditLimitCode;
	}
    
   /**
    * Null or empty gives false; otherwise only "Y" is true.
    */
   public boolean LanberelCaccRemarkPriceEntitlementEnabled()
	{
    	if ((this.LanberelCaccRemarkPriceEntitlementEnabled == null) || (this.LanberelCaccRemarkPriceEntitlementEnabled.equals("")))
   		  return false;
    	
		return this.LanberelCaccRemarkPriceEntitlementEnabled.equals("Y");
	}
	
    /**
     * Only a null field reaches the application's autoCompleteSearch default, through the caught
     * NullPointerException; an empty string gives false.
     */
    public boolean AutoCompleteSearchEnabled()
	{
    	try
    	{
    		return this.AutoCompleteSearchEnabled.equals("Y");
    	}
    	catch (Throwable e)
    	{
    		
    	}
    	
    	return ExtendedApplication.getInstance().autoCompleteSearch;
	}
    
    /**
     * Null becomes an empty string; any other value is returned without interpretation.
     */
    public String FundCheckingEnabled()
	{
		if ((this.FundCheckingEnabled == null) || (this.FundCheckingEnabled.equals("")))
			  return "";
		
		return this.FundCheckingEnabled;
	}
    
    /**
     * Presence only: any non-empty text, even "N", counts as enabled.
     */
    public boolean ExchangeConditionOrderEnabled()
	{
		if ((this.ExchangeConditionOrderEnabled == null) || (this.ExchangeConditionOrderEnabled.equals("")))
		{     
			return false;
		}
		else
		{			
			return true;
		}
	}
    
    /**
     * Returns true when ConditionOrderType is null, and also when ConditionSLVisible is null,
     * because the NullPointerException is caught. Only a set ConditionOrderType together with a
     * ConditionSLVisible other than "Y" gives false.
     */
    public boolean ConditionSLVisible()
	{
    	try
    	{
    		if (this.ConditionOrderType != null)
    		{
    			return this.ConditionSLVisible.equals("Y");
    		} 
    	}
    	catch (Throwable e)
    	{
    		
    	}
		
		 return true;
	}
    
    /**
     * Null becomes "N"; any other value, including an empty string, is returned as it is.
     */
    public String SettingConditionDisabled()
	{
		if (SettingConditionDisabled == null)
		{
			return "N";
		}
		
		return SettingConditionDisabled;
	}
    
    /**
     * True only for exactly "Y".
     */
    public boolean SkipAgreedMobDisclaimer()
	{
    	try
    	{
    		return "Y".equals(this.SkipAgreedMobDisclaimer);
    	}
    	catch (Throwable e)
    	{
    	
    	}
    	
    	return false;
	}
    
    /**
     * Defaults to true when the field is null or empty; a set value is true only for "Y".
     */
    public boolean CCOGPriceEnabled()
	{
    	if ((this.CCOGPriceEnabled == null) || (this.CCOGPriceEnabled.equals("")))
		{     
			return true;
		}
		else
		{			
			return this.CCOGPriceEnabled.equals("Y");
		}
	}
    
    /**
     * Null or empty gives the built-in request name "price_quote_info_enq".
     */
    public String PriceQuoteInfoAPI()
	{
    	if ((this.PriceQuoteInfoAPI == null) || (this.PriceQuoteInfoAPI.equals("")))
    		  return  "price_quote_info_enq";
    	
		return  this.PriceQuoteInfoAPI;
	}
    
    /**
     * Null or empty gives the user type "C".
     */
    public String PriceQuoteInfoCaccUserType()
	{
    	if ((this.PriceQuoteInfoCaccUserType == null) || (this.PriceQuoteInfoCaccUserType.equals("")))
    		return "C";
    	
		return this.PriceQuoteInfoCaccUserType;
	}
    
    /**
     * Only null gives "--"; an empty string is kept, so prices can be shown as blank.
     */
    public String PriceQuoteDefaultEmptyString()
	{
    	try
    	{
    		if (this.PriceQuoteDefaultEmptyString != null)
    			return this.PriceQuoteDefaultEmptyString;
    	}
    	catch (Throwable e) {}
    	
    	return "--";
    	
	}
    
    public String POSANGFileUploadReferer()
	{
		try
		{
			return this.POSANGFileUploadReferer;
		}
		catch (Throwable e)
		{
			
		}
		
		return null;
	}
	
	/**
	 * True only for exactly "Y".
	 */
	public boolean POSANGFileUploadTrustAllEnabledAndroid()
	{
		try
		{
			return "Y".equals(this.POSANGFileUploadTrustAllEnabledAndroid);
		}
		catch (Throwable e)
		{
			
		}
		
		return false;
	}
	
	/**
	 * Opt-out setting: every value except exactly "N", null included, enables local notifications.
	 */
	public boolean EnableLocalNotification()
	{
		try
		{
			return !"N".equals(this.EnableLocalNotification);
		}
		catch (Throwable e)
		{
			
		}
		
		return true;
	}
	
	/**
	 * An empty key is treated the same as a missing one and returned as null.
	 */
	public String LanberelSHKWSEncryptionKey()
	{
		if ((this.LanberelSHKWSEncryptionKey != null) && (!this.LanberelSHKWSEncryptionKey.equals("")))
		{
			return this.LanberelSHKWSEncryptionKey;
		}
		
		return null;
	}
	
	public boolean PriceFeedTechFieldSupported()
	{
		try
		{
			return "Y".equals(this.PriceFeedTechFieldSupported);
		}
		catch (Throwable e)
		{
		
		}
		
		return false;
	}
	
	/**
	 * This getter and the two below pass any non-null value through unchanged and default to "N"
	 * only when the field is null.
	 */
	public String enableApprovalWarning()
	{
		if (this.EnableApprovalWarning != null)
		{
			return this.EnableApprovalWarning;
		}
		
		return "N";
	}
	
	public String enablePriceWarning()
	{
		if (this.EnablePriceWarning != null)
		{
			return this.EnablePriceWarning;
		}
		
		return "N";
	}
	
	public String fingerPinPWWithPasscode()
	{
		if (this.FingerPinPWWithPasscode != null)
		{
			return this.FingerPinPWWithPasscode;
		}
		
		return "N";
	}
	
	public void setSoftwareTokenHelpPageLink(String softwareTokenHelpPageLink) {
		this.SoftwareTokenHelpPageLink = softwareTokenHelpPageLink;
	}

	public void setSoftwareTokenEncryptionKeyAndroid(
			String softwareTokenEncryptionKeyAndroid) {
		this.SoftwareTokenEncryptionKeyAndroid = softwareTokenEncryptionKeyAndroid;
	}

	public void setSoftwareTokenTokenAppIdAndroid(
			String softwareTokenTokenAppIdAndroid)
	{
		this.SoftwareTokenTokenAppIdAndroid = softwareTokenTokenAppIdAndroid;
	}

	public void setSoftwareTokenTokenStoreURLAndroid(String softwareTokenTokenStoreURLAndroid)
	{
		this.SoftwareTokenTokenStoreURLAndroid = softwareTokenTokenStoreURLAndroid;
	}
	
	/**
	 * Performs no checks on the parsed fields, so every parsed response passes this validation.
	 */
	@Override
	public void validate()
	{
		String debug = "XMLApiResponseMessage " + user_setting_response.class;
		
	}
        
}
