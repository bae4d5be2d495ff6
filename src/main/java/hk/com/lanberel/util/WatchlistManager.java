/*
 * Keeps the user's default watchlist as XML in the default SharedPreferences, one string per key.
 * Each read parses the stored string with the Persister into a fresh WatchlistModel, and each
 * change loads that copy, edits it and writes the whole list back, so no list is cached between
 * calls. Keys come from buildPrefKey, which joins a prefix, the watchlist id, the app's banner
 * type text and, optionally, the login id. A failed read falls back to an empty list, and adding a
 * product reports the outcome to the user through UiHelper dialogs.
 */
package hk.com.lanberel.util;

import android.content.SharedPreferences;

import hk.com.lanberel.ExtendedApplication;
import hk.com.lanberel.api.SessionManager;
import hk.com.lanberel.boa.trade.R;
import hk.com.lanberel.xml.model.WatchlistEntryModel;
import hk.com.lanberel.xml.model.WatchlistModel;
import hk.com.lanberel.xml.model.product_lite_response;
import hk.com.lanberel.xml.model.product_lite_response_product;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Collections;

import org.simpleframework.xml.core.Persister;

public class WatchlistManager {
		
	
	private static final WatchlistManager instance = new WatchlistManager();
	/**
	 * Public and mutable; changing this or defaultWatchlistId makes later calls read and write a
	 * different key and leaves lists under the old key untouched.
	 */
	public static String watchlistPrefix = ".watchlist_";
	public static String defaultWatchlistId = "1";
	
	/**
	 * Upper bound on entries, checked only when adding; it is 20 unless setMaxCount changes it.
	 */
	private int maxCount =  20;
	 
	public Persister  serializer = new Persister();
	
	public static WatchlistManager getInstance() {
		return instance;
	}
	
	private WatchlistManager() {

	}	
	
	/**
	 * A missing key gives an empty initialised list, and so does any parse error, which is only
	 * printed; callers never get null.
	 */
	public WatchlistModel loadWatchlist(String key) {
		
		try {
			WatchlistModel  watchlist;
			SharedPreferences prefs = PrefsHolder.INSTANCE.getDefaultSharedPreferences();
			String value = prefs.getString(key, null);
			if(value != null) {
				watchlist = serializer.read(WatchlistModel.class, value);
			}
			else {
				watchlist = new WatchlistModel();
				watchlist.initEmpty();
			}
			return watchlist;
			
		} catch(Throwable t) {
			t.printStackTrace();
		}
		WatchlistModel watchlist = new WatchlistModel();
		watchlist.initEmpty();
		
		return watchlist;
	}
	
	/**
	 * Any failure, including an error while filtering, yields an empty initialised list instead of
	 * an exception.
	 */
	public WatchlistModel getWatchlistByExchange(String exchange) {
		
		WatchlistModel emptyWatchlist;
		WatchlistModel typeFilteredWatchlist;
		
		try {	
			 
			typeFilteredWatchlist = getWatchList().filterProductByExchange(exchange);
			 
			return typeFilteredWatchlist;
			
		}catch(Throwable t) {
			
		}
		emptyWatchlist = new WatchlistModel();
		emptyWatchlist.initEmpty();
		
		return emptyWatchlist;
	}
	
	/**
	 * Return an Exchange code list without duplication
	 * @return ArrayList  	the sorted exchange codes in the watchlist
	 */
	public ArrayList<String> getExchangeInWatchlist(){

		WatchlistModel watchlist = getWatchList();
		ArrayList<String> marketCodes = watchlist.getExchange();
		// Sorts the list returned by getExchange in place, in natural String order; e.g. "SZ",
		// "HK", "US" becomes "HK", "SZ", "US".
		Collections.sort(marketCodes);
		return marketCodes;
	}

	private String buildPrefKey(String watchlistId) {
		  
		// E.g. id "1" with banner text "A" gives ".watchlist_1A"; with per-login lists and login
		// id "u9" it becomes "u9_.watchlist_1A", so each login keeps a separate list.
		String key = watchlistPrefix + watchlistId + ExtendedApplication.getInstance().urlBannerTypeText;
		if(ExtendedApplication.getInstance().perLoginWatchlist) {
			
			key = String.format("%s_%s", SessionManager.getInstance().get__phillip_login_id(), key);
		}
		
		return key;
	}
	
	/**
	 * Obtain the default watch list from shared preferences.
	 */
	public WatchlistModel getWatchList() {
		String key = buildPrefKey(defaultWatchlistId);
		WatchlistModel watchlist = loadWatchlist(key);
		
		return watchlist;
	} 
	
	
	
	/**
	 * Takes effect only for later adds; stored lists that are already longer are left alone.
	 */
	public void setMaxCount(int maxCount) {
		this.maxCount = maxCount;
	}
	
	public boolean containsProduct(String exchange, String productCode) {
		
		String key = buildPrefKey(defaultWatchlistId);
		return containsProductInKey(exchange, productCode, key);
				
	}

	/**
	 * Reads the stored list afresh on each call; a missing or unreadable entry loads as empty and
	 * so reports false.
	 */
	public boolean containsProductInKey(String exchange, String productCode,  String key) {
		
		WatchlistModel watchlist = loadWatchlist(key);
		return watchlist.productExist(exchange, productCode);
	}
	
	public boolean removeProduct(String exchange, String productCode) {
		
		String key = buildPrefKey(defaultWatchlistId);
		return removeProductFromKey(exchange, productCode, key);
	}

	private boolean saveWatchlist(WatchlistModel watchlist, String key) {
		boolean ret = false;
		try {
			
			SharedPreferences prefs = PrefsHolder.INSTANCE.getDefaultSharedPreferences();
			SharedPreferences.Editor editor = prefs.edit();
			// The list is serialised to bytes and decoded as UTF-8; commit writes synchronously
			// and its result becomes the return value, while any exception yields false.
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			serializer.write(watchlist, out);
			editor.putString(key, out.toString("UTF-8"));
			out.close();
			ret = editor.commit();

		} catch (Exception e) {
			ret = false;
			e.printStackTrace();
		}
		return ret;
	}


	
	public boolean addProductWithDetails(String code, String exchange, String bid, String ask) {
		
		String key = buildPrefKey(defaultWatchlistId);
		return addProductToKey(code,exchange,bid,ask,key);
	} 
	
	public boolean addProduct(String code, String exchange) {
		
		String key = buildPrefKey(defaultWatchlistId);
		return addProductToKey(code,exchange,null,null,key);
	} 

	/**
	 * Returns true only when the product is new, the list stays within maxCount and the save
	 * succeeds; each outcome shows a dialog on the current activity. bid and ask may be null.
	 */
	private boolean addProductToKey(String code, String exchange, String bid,   String ask, String key) {
		boolean ret = false;
		String helper = "----addToWatchlist||";
		helper += " : " + code + " " + exchange + " "+bid + " " +ask;
		WatchlistModel watchlist = loadWatchlist(key);

		// A duplicate is rejected before any limit check, and nothing is saved.
		if (watchlist.addProduct(code,exchange, bid, ask) == false ) {
			
			helper = "----addToWatchlist : failed " + code + " " + exchange + " "+ key;
			String message = String.format(ExtendedApplication.getAppContext().getString( R.string.alert_watchlist_added_to_watchlist_before),  exchange);
			UiHelper.getInstance().showMessage(ExtendedApplication.getCurrentActivity(),  message);
			return false;
		}
		
		// The limit check runs after the product is added to the loaded copy; a list that would
		// exceed maxCount shows the warning and is not stored.
		if(watchlist.item.size() > this.maxCount) {
			// With maxCount 20, a stored list of 19 entries grows to 20 and is saved, while one of
			// 20 grows to 21 and is rejected.
			String message = String.format(ExtendedApplication.getAppContext().getString(R.string.alert_watchlist_max_length_exceeded), this.maxCount);
			UiHelper.getInstance().showMessage(ExtendedApplication.getCurrentActivity(), message);
			return false;
		}
		
		if (saveWatchlist(watchlist, key)) {
			String message = String.format(ExtendedApplication.getAppContext().getString(R.string.alert_watchlist_added_to_watchlist_success), exchange);
			UiHelper.getInstance().showMessage(ExtendedApplication.getCurrentActivity(), message);
			ret = true;
		} else {
			helper = "----addToWatchlist : failed 1 " + code + " " + exchange + " "+ key;
			String message = String.format(ExtendedApplication.getAppContext().getString(R.string.alert_watchlist_added_to_watchlist_failed), exchange);
			UiHelper.getInstance().showMessage(ExtendedApplication.getCurrentActivity(), message);
			ret = false;
		}
		
		return ret;
	}
	
	public boolean removeProductFromKey(String code, String exchange, String key) {
		
		WatchlistModel watchlist = loadWatchlist(key);

		// Returns false without writing when deleteProduct reports that nothing was removed.
		if (watchlist.deleteProduct(code,exchange) == false ) {
			return false;
		}
		return saveWatchlist(watchlist, key);
	}

	/**
	 * With equal counts the incoming items replace the stored list wholesale; otherwise
	 * mergeProduct merges them into it. The given ArrayList becomes the new model's item list
	 * directly.
	 */
	public boolean syncWatchlist(ArrayList<WatchlistEntryModel> watchlistItems) {
		
		 WatchlistModel changedWatchList = null;
		 WatchlistModel userWatchlist = new WatchlistModel();
		 userWatchlist.item = watchlistItems;
		try {
			WatchlistModel currentWatchlist;
			
			currentWatchlist = getWatchList();
			
			if(currentWatchlist.item.size() == userWatchlist.item.size()) {
				
				//replaced whole item list if user item amount is the same.
				changedWatchList = userWatchlist;
			}
			else {
				changedWatchList = currentWatchlist.mergeProduct(userWatchlist);
			}
			
			return saveWatchlist(changedWatchList, buildPrefKey(defaultWatchlistId));
			
		} catch(Throwable throwable) {
			throwable.printStackTrace();
			
			// If loading or merging throws, only the incoming items are saved and the stored list
			// is discarded.
			return saveWatchlist(userWatchlist, buildPrefKey(defaultWatchlistId));
		}
	
 
	}

	/**
	 * Removes each listed product from the default list and saves once; the results of
	 * deleteProduct are ignored. A null response or product list saves nothing and returns true,
	 * and an exception returns false.
	 */
	public boolean removeProducts(product_lite_response product_filer_object) {
		boolean ret = true;

		WatchlistModel userWatchlist = null;
		WatchlistModel currentWatchlist = null;
		try {

			currentWatchlist = getWatchList();
			userWatchlist = currentWatchlist;

			if (product_filer_object != null && product_filer_object.products != null) {
				for (int i = 0; i < product_filer_object.products.size(); i++) {
					product_lite_response_product p = product_filer_object.products.get(i);
					userWatchlist.deleteProduct(p.exchange_code, p.product_code);
				}
				return saveWatchlist(userWatchlist, buildPrefKey(defaultWatchlistId));
			}
		} catch(Throwable throwable) {
			throwable.printStackTrace();
			ret = false;
		}

		return ret;
	}
	
	
	

}
