/*
 * Keeps the application Context in a static field so code without its own Context can reach
 * resources, display metrics, system services and the main thread. setGlobalContext must run
 * before any other method that reads the context, or those calls fail with a NullPointerException.
 * Resources and display metrics are fetched on first use and cached. The remaining helpers build
 * Intents, read string resources by name, manage the soft keyboard, post work to the main looper,
 * and format the current time.
 */
package hk.lanberel.ketradepro.util;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Looper;
import android.text.InputFilter;
import android.text.Spanned;
import android.util.DisplayMetrics;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import hk.com.lanberel.boa.trade.BuildConfig;

public class AppContext {

	/**
	 * A signature permission that only this app holds (see the manifest). A receiver registered with
	 * it gets the app's own broadcasts only, on every Android version.
	 */
	public static final String BROADCAST_PERMISSION = BuildConfig.APPLICATION_ID + ".permission.APP_BROADCAST";

	/**
	 * Storing the application context rather than the caller's keeps this static field from
	 * holding on to an Activity.
	 */
	static Context context;
	private static Resources resources;
	private static DisplayMetrics metrics;

	public static void setGlobalContext(Context currentContext) {
		context = currentContext.getApplicationContext();
	}

	/**
	 * Metrics are measured once from the default display and then reused on every later call.
	 */
	public static DisplayMetrics getGloableMetrics() {
		if (metrics == null) {
			WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
			DisplayMetrics metrics = new DisplayMetrics();
			wm.getDefaultDisplay().getMetrics(metrics);
			AppContext.metrics = metrics;
		}
		return metrics;
	}

	public static Context getGlobalContext() {
		return context;
	}

	/**
	 * Fetched from the stored context on first use, then the same instance is returned.
	 */
	public static Resources getGlobalResources() {
		if (resources == null) {
			resources = context.getResources();
		}
		return resources;
	}

	/**
	 * Returning "" drops the whole inserted chunk when any character in it fails the test, so
	 * pasting "ab-1" inserts nothing; returning null keeps the input as typed.
	 */
	private static InputFilter letterDigitFilter = new InputFilter() {
		@Override
		public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {

			// Reject the input if any character is not a letter or digit.
			for (int i = start; i < end; ++i) {
				if (!Character.isLetterOrDigit(source.charAt(i)))
					return "";
			}
			return null;
		}
	};

	/**
	 * Replaces the view's whole filter array, so any filter set on it before, such as a length
	 * limit, is removed.
	 */
	public static void setEditTextFilterDigitAndLetter(EditText editText) {
		InputFilter[] filterArray = new InputFilter[1];
		filterArray[0] = letterDigitFilter;
		editText.setFilters(filterArray);
	}

	/**
	 * Uses a new Handler on the main looper each time, so callers on any thread get the runnable
	 * run on the UI thread.
	 */
	public static void postOnMainThreadDelayed(Runnable runnable, long delayMillis) {
		Handler mainHandler = new Handler(Looper.getMainLooper());
		mainHandler.postDelayed(runnable, delayMillis);
	}

	public static void postOnMainThread(Runnable runnable) {
		Handler mainHandler = new Handler(Looper.getMainLooper());
		mainHandler.post(runnable);
	}

	/**
	 * Posting even with a zero delay means the toast is always shown from the main thread.
	 */
	public static void showToast(String msg) {
		postOnMainThreadDelayed(new ToastRunnable(msg, Toast.LENGTH_SHORT), 0);
	}

	public static void showKeyboard(EditText editText) {
		editText.requestFocus();
		InputMethodManager inputMethodManager = (InputMethodManager) context
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		inputMethodManager.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
	}

	public static void hideKeyboard(EditText editText) {
		editText.clearFocus();
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
	}

	public static Intent createIntent(String intentType, String bindType, Serializable objectData) {
		Intent intent = new Intent(intentType);
		intent.putExtra(bindType, objectData);
		return intent;
	}

	public static Intent createIntentWithStringExtra(String intentType, String objectDataKey, Serializable objectData,
			String textExtraKey, String textExtra) {
		Intent intent = new Intent(intentType);
		intent.putExtra(objectDataKey, objectData);
		intent.putExtra(textExtraKey, textExtra);
		return intent;
	}

	public static Intent createIntentWithExtras(String intentType, String key1, Serializable obj1, String key2,
			Serializable obj2, String key3, Serializable obj3) {
		Intent intent = new Intent(intentType);
		intent.putExtra(key1, obj1);
		intent.putExtra(key2, obj2);
		intent.putExtra(key3, obj3);
		return intent;
	}

	/**
	 * An unknown name makes getIdentifier return 0, and getString(0) throws; the catch then
	 * returns defValue.
	 */
	public static String getStringByName(String str, String defValue) {
		String result = " ";
		try {
			String packName = context.getPackageName();
			int resid = context.getResources().getIdentifier(str, "string", packName);
			result = context.getString(resid);
		} catch (Throwable t) {
			result = defValue;
		}

		return result;
	}

	/**
	 * The pattern uses HH, the 0–23 hour field; for example, half past two in the afternoon gives
	 * "2024-01-05 14:30:00".
	 */
	public static String getDefaultYYYYMMDDHHMMSSTimeString() {
		SimpleDateFormat ft = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH); // need
																							// 24
																							// hour
																							// format
		Date currentTime = new Date();
		return ft.format(currentTime.getTime());
	}

	public static String getDefaultYYYYMMDDHHMMTimeString() {
		SimpleDateFormat ft = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.ENGLISH); // need
																						// 24
																						// hour
																						// format
		Date currentTime = new Date();
		return ft.format(currentTime.getTime());
	}

}
