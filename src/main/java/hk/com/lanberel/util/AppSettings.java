/*
 * Stores and reads the app's user settings in the SharedPreferences supplied by PrefsHolder,
 * through one eagerly created instance returned by getInstance. Each setting has its own key, and
 * getters fall back to a hard-coded default when nothing is stored. Theme and language defaults
 * switch on ExtendedApplication.useAltDefaults. Most setters write synchronously with commit and
 * return its result. Client lists are kept as Gson JSON strings, the disclaimer version is keyed
 * per logged-in user or account through SessionManager, and saving the rise/fall colour setting
 * also pushes it into RiseFallColors.
 */
package hk.com.lanberel.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import hk.lanberel.ketradepro.marketinfo.config.RiseFallColors;
import hk.com.lanberel.ExtendedApplication;
import hk.com.lanberel.boa.trade.R;
import hk.com.lanberel.api.SessionManager;
import hk.com.lanberel.context.ContextHolder;

import java.util.HashMap;

public class AppSettings {

	/**
	 * Theme ids. getThemeSetting returns THEME_DEFAULT (10) when nothing is stored, or
	 * THEME_DEFAULT_ALT (100) when useAltDefaults is set.
	 */
	public static int THEME_ID_STANDARD = 10;
	public static int THEME_ID_ALT = 100;
	
	/**
	 * Language ids. getLanguageSetting picks between them as default the same way: 200 normally,
	 * 201 when useAltDefaults is set.
	 */
	public static int LANGUAGE_ID_STANDARD = 200;
	public static int LANGUAGE_ID_ALT = 201;
	
	public static int THEME_DEFAULT = THEME_ID_STANDARD;
	public static int THEME_DEFAULT_ALT = THEME_ID_ALT;

	public static int LANGUAGE_DEFAULT = LANGUAGE_ID_STANDARD;
	public static int LANGUAGE_DEFAULT_ALT = LANGUAGE_ID_ALT;

	
	/**
	 * Each key is the package name plus a dot and a suffix, evaluated once when the class loads,
	 * so ContextHolder must already hold the application context at that point.
	 */
	public static String THEME_SETTING_KEY = ContextHolder.getApplicationContent().getPackageName() + ".THEME_SETTING_KEY";
	public static String LANG_SETTING_KEY = ContextHolder.getApplicationContent().getPackageName() + ".LANG_SETTING_KEY";
	public static String ORDER_COMFIRMATION_ON_FF = ContextHolder.getApplicationContent().getPackageName() + ".ORDER_COMFIRMATION_ON_FF";
	public static String DEFAULT_ORDER_QUANTITY_KEY = ContextHolder.getApplicationContent().getPackageName() + ".DEFAULT_ORDER_QUANTITY_KEY";
	public static String UP_DOWN_COLOUR_SETTING_KEY = ContextHolder.getApplicationContent().getPackageName() + ".UP_DOWN_COLOUR_SETTING_KEY";
	public static String CONDITION_TRADE_SETTING_KEY = ContextHolder.getApplicationContent().getPackageName() + ".CONDITION_TRADE_SETTING_KEY";
	public static String PUSH_NOTIFICATION_SETTING_KEY = ContextHolder.getApplicationContent().getPackageName() + ".PUSH_NOTIFICATION_SETTING_KEY";
	public static String SAVE_USERNAME_SETTING_KEY = ContextHolder.getApplicationContent().getPackageName() + ".SAVE_USERNAME_SETTING_KEY";
	public static String SAVED_USERNAME_KEY = ContextHolder.getApplicationContent().getPackageName() + ".SAVED_USERNAME_KEY";
	public static String FINGERPRINT_PASSCODE_KEY = ContextHolder.getApplicationContent().getPackageName() + ".FINGERPRINT_PASSCODE_KEY";
	public static String XINGE_TOKEN_KEY = ContextHolder.getApplicationContent().getPackageName() + ".XINGE_TOKEN_KEY";
	/**
	 * The stored suffix does not always match the field name, as here and for
	 * LAST_PRODUCT_MASTER_TIME_KEY. Changing a suffix would leave values saved under the old key
	 * unread.
	 */
	public static String MANUAL_DOMAIN_KEY = ContextHolder.getApplicationContent().getPackageName() + ".LANBEREL_MANUAL_DOMAIN";
	public static String MANUAL_PORT_KEY = ContextHolder.getApplicationContent().getPackageName() + ".LANBEREL_MANUAL_PORT";
	public static String FCM_TOKEN_KEY = ContextHolder.getApplicationContent().getPackageName() + ".FCM_TOKEN";
	public static String LAST_PRODUCT_MASTER_TIME_KEY = ContextHolder.getApplicationContent().getPackageName() + ".LAST_PROCESS_PRODUCT_MASTER_TIME_KEY";
	
	/**
	 * Both client-list keys hold a Gson-encoded HashMap<String, String>, not a plain value.
	 */
	public static String FULL_CLIENT_LIST_KEY = ContextHolder.getApplicationContent().getPackageName() + ".FULL_CLIENT_LIST_KEY";
	public static String FINGERPRINT_CLIENT_LIST_KEY = ContextHolder.getApplicationContent().getPackageName() + ".FINGERPRINT_CLIENT_LIST_KEY";
	/**
	 * Never used alone as a stored key: getMobDisclaimerVersionKey wraps it with a per-user or
	 * per-account prefix.
	 */
	public static String MOB_DISCLAIMER_VERSION_KEY = ContextHolder.getApplicationContent().getPackageName() + ".MOB_DISCLAIMER_VERSION_KEY";
	
	/**
	 * Created during class initialization; with the private constructor this is the only instance.
	 */
	static final AppSettings instance = new AppSettings();
	
	static {
		String apiServerIndexKey = ContextHolder.getApplicationContent().getPackageName() + ".API_SERVER_INDEX_KEY";
	}
	public static String HK_CN_MODE_KEY = ContextHolder.getApplicationContent().getPackageName() + ".HK_CN_MODE_KEY";
	public static String CN_MODE_THEME_KEY = ContextHolder.getApplicationContent().getPackageName() + ".CN_MODE_THEME_KEY";
	
	
	private AppSettings(){}
	
	public static AppSettings getInstance(){
		return instance;
	}
	
	/**
	 * Returns {riseColour, fallColour} from resources. Setting 10, which is also the default,
	 * gives them in that order, and 11 swaps them. Any other stored value leaves both entries 0.
	 * The context is used only for its resources.
	 */
	public int[] getRiseFallColors(Context context){
		
		int[] resultColor = new int[2];
		SharedPreferences prefs = PrefsHolder.INSTANCE.getDefaultSharedPreferences();
		int setting = prefs.getInt(UP_DOWN_COLOUR_SETTING_KEY, 10);
		if(setting == 10){
			resultColor[0] = context.getResources().getColor(R.color.riseColor);
			resultColor[1] = context.getResources().getColor(R.color.fallColor);
		}
		else if(setting == 11){
			resultColor[0] = context.getResources().getColor(R.color.fallColor);
			resultColor[1] = context.getResources().getColor(R.color.riseColor);
		}

		return resultColor;
	}

	/**
	 * Like most setters here, this writes synchronously with commit and returns whether the write
	 * succeeded.
	 */
	public boolean setDefaultOrderQuantity(int quantity){
		SharedPreferences prefs = PrefsHolder.INSTANCE.getDefaultSharedPreferences();
		Editor editor = prefs.edit();
		editor.putInt(DEFAULT_ORDER_QUANTITY_KEY, quantity);

		return editor.commit();
	}

	public boolean setPushNotificationSetting(int setting){
		SharedPreferences prefs = PrefsHolder.INSTANCE.getDefaultSharedPreferences();
		Editor editor = prefs.edit();
		editor.putInt(PUSH_NOTIFICATION_SETTING_KEY, setting);

		return editor.commit();
	}
	public boolean setThemeSetting(int theme){
		SharedPreferences prefs = PrefsHolder.INSTANCE.getDefaultSharedPreferences();
		Editor editor = prefs.edit();
		editor.putInt(THEME_SETTING_KEY, theme);

		return editor.commit();
	}
	/**
	 * Saves the choice and then refreshes RiseFallColors. The refresh reads the value back from
	 * preferences, so it must run after the commit to see the new setting.
	 */
	public boolean setUpDownColourSetting(int colour){
		SharedPreferences prefs = PrefsHolder.INSTANCE.getDefaultSharedPreferences();
		Editor editor = prefs.edit();
		editor.putInt(UP_DOWN_COLOUR_SETTING_KEY, colour);

		boolean result = editor.commit();
		applyRiseFallColourSetting();

		return result;
	}
	
	public void applyRiseFallColourSetting(){
		// Inverted exactly when the stored setting is 11. The default 10, and any other value,
		// count as not inverted.
		RiseFallColors.getInstance().setRiseFallColorInverted(AppSettings.getInstance().getUpDownColourSetting()==11);
	}

	public int getCNModeThemeSetting(){
		SharedPreferences prefs = PrefsHolder.INSTANCE.getDefaultSharedPreferences();
		// Defaults to 100, the same value as THEME_ID_ALT.
		return prefs.getInt(CN_MODE_THEME_KEY, 100);
	}

	/**
	 * Returns -1 when confirmation is switched off, otherwise the timeout parsed from the
	 * session's user setting. Any failure, such as missing session data or a non-numeric string
	 * like "abc", is swallowed and also yields -1, because timeout keeps its initial value.
	 */
	public long getComfirmationTimeout(){
		long timeout = -1;

		try{
			if(this.getComfirmationTimeoutOnOff() == false)
				return -1;

			timeout = Long.parseLong(SessionManager.getInstance().getUserSetting().getDefaultComfirmationTimeout());
		}
		catch(Throwable ex){
		}
		return timeout;
	}
	
	public boolean getComfirmationTimeoutOnOff(){
		SharedPreferences prefs = PrefsHolder.INSTANCE.getDefaultSharedPreferences();
		// When nothing is stored yet, the default comes from ExtendedApplication's confirmationTimeoutDefaultOn at
		// the moment of the call, not from a fixed constant.
		return prefs.getBoolean(ORDER_COMFIRMATION_ON_FF, ExtendedApplication.getInstance().confirmationTimeoutDefaultOn);
	}

	public int getConditionTradeSetting(){
		SharedPreferences prefs = PrefsHolder.INSTANCE.getDefaultSharedPreferences();
		return prefs.getInt(CONDITION_TRADE_SETTING_KEY, 21);
	}

	public int getDefaultOrderQuantity(){
		SharedPreferences prefs = PrefsHolder.INSTANCE.getDefaultSharedPreferences();
		return prefs.getInt(DEFAULT_ORDER_QUANTITY_KEY, 1);
	}
	
	public String getFcmToken(){
		SharedPreferences prefs = PrefsHolder.INSTANCE.getDefaultSharedPreferences();
		// Returns null, not an empty string, when no token has been saved; getXingeToken defaults
		// to "" instead.
		return prefs.getString(FCM_TOKEN_KEY, null);
	}
	
	/**
	 * With nothing stored, the default is an encoded empty map, so the result is an empty map
	 * rather than null. Each call decodes a fresh map, so changes to it are not stored until
	 * setFingerPrintClientList is called.
	 */
	public HashMap<String, String> getFingerPrintClientList(){
		String json = "";
		
		SharedPreferences prefs = PrefsHolder.INSTANCE.getDefaultSharedPreferences();
		Gson gson = new Gson();
		
		json = prefs.getString(FINGERPRINT_CLIENT_LIST_KEY, gson.toJson(new HashMap<String, String>()));
		
		HashMap<String, String> map = gson.fromJson(json, new TypeToken<HashMap<String, String>>(){}.getType());
		return map;
	}
	
	public String getFingerPrintPasscode(){
		SharedPreferences prefs = PrefsHolder.INSTANCE.getDefaultSharedPreferences();
		return prefs.getString(FINGERPRINT_PASSCODE_KEY, "");
	}
	
	/**
	 * Same decoding as getFingerPrintClientList, applied to the full client list key.
	 */
	public HashMap<String, String> getFullClientList(){
		String json = "";
		
		SharedPreferences prefs = PrefsHolder.INSTANCE.getDefaultSharedPreferences();
		Gson gson = new Gson();
		
		json = prefs.getString(FULL_CLIENT_LIST_KEY, gson.toJson(new HashMap<String, String>()));
		
		HashMap<String, String> map = gson.fromJson(json, new TypeToken<HashMap<String, String>>(){}.getType());
		return map;
	}
	
	public String getHKCNModeSetting(){
		SharedPreferences prefs = PrefsHolder.INSTANCE.getDefaultSharedPreferences();
		// Defaults to "N" when nothing is stored.
		return prefs.getString(HK_CN_MODE_KEY, "N");
	}
	
	/**
	 * A stored value always wins. Otherwise the default depends on useAltDefaults at call time:
	 * 201 when it is set, 200 when it is not.
	 */
	public int getLanguageSetting(){
		SharedPreferences prefs = PrefsHolder.INSTANCE.getDefaultSharedPreferences();
		
		if(ExtendedApplication.useAltDefaults){
			return prefs.getInt(LANG_SETTING_KEY, LANGUAGE_DEFAULT_ALT);
		}
		else{
			return prefs.getInt(LANG_SETTING_KEY, LANGUAGE_DEFAULT);
		}
	}
	
	public int getMobDisclaimerVersion(){
		SharedPreferences prefs = PrefsHolder.INSTANCE.getDefaultSharedPreferences();
		// The key comes from the current login, so each user or account keeps its own version; 0
		// means none is stored for this login.
		return prefs.getInt(getMobDisclaimerVersionKey(), 0);
	}

	/**
	 * Format is "US_<userCode>_<key>" for user logins and "CA_<accCode>_<key>" otherwise. For
	 * example, user code "U1" gives "US_U1_" followed by the package-prefixed key. Returns null
	 * when SessionManager cannot provide the login data.
	 */
	public String getMobDisclaimerVersionKey() {
		try{
			if(SessionManager.getInstance().getClientAuthResponse().isUserAuth()){
				return String.format("US_%s_%s", SessionManager.getInstance().getUserCode(), MOB_DISCLAIMER_VERSION_KEY);
			}
			else{
				return String.format("CA_%s_%s", SessionManager.getInstance().getClientAccCode(), MOB_DISCLAIMER_VERSION_KEY);
			}			
		}
		catch(Throwable ex){
			//ignore
			return null;
		}
	}

	public int getPushNotificationSetting(){
		SharedPreferences prefs = PrefsHolder.INSTANCE.getDefaultSharedPreferences();
		return prefs.getInt(PUSH_NOTIFICATION_SETTING_KEY, 31);
	}

	public boolean getSaveUsernameSetting(){
		SharedPreferences prefs = PrefsHolder.INSTANCE.getDefaultSharedPreferences();
		return prefs.getBoolean(SAVE_USERNAME_SETTING_KEY, false);
	}

	public String getSavedUsername(){
		SharedPreferences prefs = PrefsHolder.INSTANCE.getDefaultSharedPreferences();
		return prefs.getString(SAVED_USERNAME_KEY, "");
	}

	/**
	 * Same default rule as getLanguageSetting: 100 when useAltDefaults is set, otherwise 10.
	 */
	public int getThemeSetting(){
		SharedPreferences prefs = PrefsHolder.INSTANCE.getDefaultSharedPreferences();
		
		if(ExtendedApplication.useAltDefaults){
			return prefs.getInt(THEME_SETTING_KEY, THEME_DEFAULT_ALT);
		}
		else{
			return prefs.getInt(THEME_SETTING_KEY, THEME_DEFAULT);
		}
	}

	public int getUpDownColourSetting(){
		SharedPreferences prefs = PrefsHolder.INSTANCE.getDefaultSharedPreferences();
		// Uses the same default, 10, as getRiseFallColors, so both treat an unset value as not
		// swapped.
		return prefs.getInt(UP_DOWN_COLOUR_SETTING_KEY, 10);
	}

	public String getXingeToken(){
		SharedPreferences prefs = PrefsHolder.INSTANCE.getDefaultSharedPreferences();
		return prefs.getString(XINGE_TOKEN_KEY, "");
	}

	public void setComfirmationTimeoutOnOff(boolean onOff){
		SharedPreferences prefs = PrefsHolder.INSTANCE.getDefaultSharedPreferences();
		// Writes synchronously but, unlike most setters, gives the commit result to no caller.
		prefs.edit().putBoolean(ORDER_COMFIRMATION_ON_FF, onOff).commit();
	}
	
	/**
	 * Stores the version under the current login's key. Any exception thrown here is printed and
	 * swallowed, so callers get no signal of failure.
	 */
	public void setMobDisclaimerVersion(int versionId){
		try{
			SharedPreferences prefs = PrefsHolder.INSTANCE.getDefaultSharedPreferences();
			Editor editor = prefs.edit();
			editor.putInt(getMobDisclaimerVersionKey(), versionId);
			
			editor.commit();			
		}
		catch(Throwable throwable){
			throwable.printStackTrace();
		}
	}
	
	/**
	 * Encodes the map with Gson and saves it under FULL_CLIENT_LIST_KEY. The edit is queued with
	 * apply, and then the same editor is committed and its result returned.
	 */
	public boolean setFullClientList(HashMap<String, String> clientList){
		SharedPreferences prefs = PrefsHolder.INSTANCE.getDefaultSharedPreferences();
		Editor editor = prefs.edit();
		
		Gson gson = new Gson();
		String json = gson.toJson(clientList);
		
		editor.putString(FULL_CLIENT_LIST_KEY, json).apply();
		
		return editor.commit();
	}

	public boolean setXingeToken(String token){
		SharedPreferences prefs = PrefsHolder.INSTANCE.getDefaultSharedPreferences();
		Editor editor = prefs.edit();
		editor.putString(XINGE_TOKEN_KEY, token);

		return editor.commit();
	}
	
	// Stores the given product master time; returns true if it is newer than the previously stored one
	@SuppressLint("LongLogTag")
	public boolean updateProductMasterTime(String productMasterTime){
		boolean shouldUpdate = false;
		
		try{
			String logMessage = "----------shouldDeleteOldExchangeProductCache : " + productMasterTime;
			
			// A null or empty input changes nothing and returns false.
			if(productMasterTime != null && !productMasterTime.equals("")){
				SharedPreferences prefs = PrefsHolder.INSTANCE.getDefaultSharedPreferences();

				String lastProductMasterTime = prefs.getString(LAST_PRODUCT_MASTER_TIME_KEY, null);
				String productMasterTimeNow = prefs.getString(LAST_PRODUCT_MASTER_TIME_KEY, null);
				
				// Example: with "100" stored, a new "150" is saved because it is positive and
				// returns true since 150 > 100. A new "80" is also saved, replacing 100, but
				// returns false.
				if(productMasterTimeNow != null && !productMasterTimeNow.equals("")){
					long productMasterTimeNowLong = Long.parseLong(productMasterTimeNow);
					long productMasterTimeLong = Long.parseLong(productMasterTime);
					
					String storedTimeMessage = "----------shouldDeleteOldExchangeProductCache : " + productMasterTimeNowLong;
					String newTimeMessage = "----------shouldDeleteOldExchangeProductCache : " + productMasterTimeLong;
					
					// Only positive new times are written; "0" or a negative value leaves the
					// stored time as it is.
					if(productMasterTimeLong > 0){
						Editor editor = prefs.edit();
						editor.putString(LAST_PRODUCT_MASTER_TIME_KEY, productMasterTime);
						editor.commit();
					}
					
					shouldUpdate = (productMasterTimeLong > productMasterTimeNowLong);
				}
				else{
					// First run with nothing stored: the time is saved without being parsed, and
					// the result stays false.
					Editor editor = prefs.edit();
					editor.putString(LAST_PRODUCT_MASTER_TIME_KEY, productMasterTime);
					editor.commit();			
				}
			}
		}
		catch(Throwable throwable){
			// A non-numeric stored or new time makes parseLong throw before any write, so the new
			// time is not saved and the result is false.
			shouldUpdate = false;
		}
		
		return shouldUpdate;
	}

	public boolean setConditionTradeSetting(int setting){
		SharedPreferences prefs = PrefsHolder.INSTANCE.getDefaultSharedPreferences();
		Editor editor = prefs.edit();
		editor.putInt(CONDITION_TRADE_SETTING_KEY, setting);

		return editor.commit();
	}
	
	/**
	 * Same encode-and-save sequence as setFullClientList, for the fingerprint client list key.
	 */
	public boolean setFingerPrintClientList(HashMap<String, String> clientList){
		SharedPreferences prefs = PrefsHolder.INSTANCE.getDefaultSharedPreferences();
		Editor editor = prefs.edit();
		
		Gson gson = new Gson();
		String json = gson.toJson(clientList);
		
		editor.putString(FINGERPRINT_CLIENT_LIST_KEY, json).apply();
		
		return editor.commit();
	}

	public boolean setSavedUsername(String username){
		SharedPreferences prefs = PrefsHolder.INSTANCE.getDefaultSharedPreferences();
		Editor editor = prefs.edit();
		editor.putString(SAVED_USERNAME_KEY, username);

		return editor.commit();
	}

	public boolean setFingerPrintPasscode(String passCode){
		SharedPreferences prefs = PrefsHolder.INSTANCE.getDefaultSharedPreferences();
		Editor editor = prefs.edit();
		editor.putString(FINGERPRINT_PASSCODE_KEY, passCode);

		return editor.commit();
	}
	
	public boolean setSaveUsernameSetting(boolean saveUsername){
		SharedPreferences prefs = PrefsHolder.INSTANCE.getDefaultSharedPreferences();
		Editor editor = prefs.edit();
		editor.putBoolean(SAVE_USERNAME_SETTING_KEY, saveUsername);

		return editor.commit();
	}
}
