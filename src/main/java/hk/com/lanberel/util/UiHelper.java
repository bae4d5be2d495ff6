/*
 * Shared UI and device helpers for the trading app: choosing app storage directories, alert,
 * confirm, list and date-picker dialogs, launching charts and web pages, notifications, WebView
 * setup, view snapshots, and small string and unit conversions. The storage methods use external
 * app directories only when isExternalStorageMounted reports the media as both writable and
 * readable, and fall back to internal ones otherwise. The chart launchers write the delay type,
 * product code and URL format into the shared ChartUrlBuilder default before they call
 * startActivity. The dialog methods build on the caller's thread and show on the activity's UI
 * thread.
 */
package hk.com.lanberel.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.gartador.stocktrader.ui.isl.spine.info.SLChartingViewController;

import hk.com.lanberel.ChartUrlBuilder;
import hk.com.lanberel.ExtendedApplication;
import hk.com.lanberel.OrderHelper;
import hk.com.lanberel.api.SessionManager;
import hk.com.lanberel.boa.trade.R;
import hk.com.lanberel.ui.activity.SecWebViewActivity;
import hk.com.lanberel.ui.fragment.ActionBarFragment;
import hk.com.lanberel.xml.model.user_setting_response;

import java.io.File;
import java.util.Calendar;
import java.util.Date;

public class UiHelper {

	/**
	 * Eagerly created single instance returned by getInstance; the class has no instance fields,
	 * so all callers share one stateless object.
	 */
	static final UiHelper instance = new UiHelper();

	public static UiHelper getInstance() {
		return instance;
	}

	/**
	 * Strips every comma, e.g. "1,234.50" becomes "1234.50"; a null str throws
	 * NullPointerException.
	 */
	public static String removeCommas(final String str){
	    return str.replace(",","");
	}

	/**
	 * 取得Cache資料夾
	 */
	public static File getCacheDir() {
		// Returns the external app cache directory only when the external storage state is
		// MEDIA_MOUNTED; read-only or unmounted media fall through to the internal cache
		// directory.
		if (isExternalStorageMounted()) {
			return ExtendedApplication.getAppContext().getExternalCacheDir();
		}
		return ExtendedApplication.getAppContext().getCacheDir();
	}

	/**
	 * 取得Cache資料夾路徑
	 */
	public static String getCacheDirPathName() {
		// Stays null when any Throwable occurs, for example when getExternalCacheDir returns null
		// and getAbsolutePath throws, so callers must accept a null path.
		String sCacheDir = null;
		try {
			sCacheDir = getCacheDir().getAbsolutePath();
		} catch (Throwable t) {
		}

		return sCacheDir;
	}

	/**
	 * 取得檔案資料夾
	 */
	public static File getFileDir() {
		// Uses the same storage choice as getCacheDir; passing null to getExternalFilesDir selects
		// the root of the app's external files area rather than a typed subdirectory.
		if (isExternalStorageMounted()) {
			return ExtendedApplication.getAppContext().getExternalFilesDir(null);
		}
		return ExtendedApplication.getAppContext().getFilesDir();
	}

	/**
	 * 取得檔案資料夾路徑
	 */
	public static String getFileDirPathName() {
		// Returns null instead of throwing when the directory lookup or the path conversion fails.
		String sFilesDir = null;
		try {
			sFilesDir = getFileDir().getAbsolutePath();
		} catch (Throwable t) {
		}

		return sFilesDir;
	}


	/**
	 * Does nothing for a null activity; the OK button's listener is empty, so pressing it only
	 * dismisses the dialog.
	 */
	public void showMessage(final Activity activity, String message) {

		if(activity != null) {

			AlertDialog.Builder builder = new AlertDialog.Builder(activity);
			builder.setMessage(message);
			builder.setPositiveButton(R.string.alert_ok_title,  new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {

					//nothing;
				}

			});
			// The dialog is created and shown only if the activity is not finishing at call time;
			// the Runnable captures the builder and uses it later on the UI thread.
			if (!activity.isFinishing())
				activity.runOnUiThread(new Runnable() {
					public void run() {
						AlertDialog alertDialog = builder.create();
						alertDialog.show();
						// For one package name only, the message text size is set to 14 after
						// show(), because the dialog's message view is only available once the
						// dialog has been shown.
						if (activity.getPackageName().toString().equals("hk.com.lanberel.run.trade")) {
							TextView messageText = (TextView) alertDialog.findViewById(android.R.id.message);
							messageText.setTextSize(14);
						}
					}
				});
		}

	}

	/**
	 * Check whether the user input is numeric
	 * ',' is accepted as a valid character for amounts
	 */
	public static boolean isNumeric(String str) {
		// The whole string must be one or more digits, dots or commas, so "" or "-5" returns false
		// and "1,000.5" returns true; a null str throws.
		return str.matches("[0-9.,]+");
	}

	/**
	 * Like showMessage, but takes a string resource id and shows the dialog without checking
	 * whether the activity is finishing.
	 */
	public void showMessageRes(Activity activity, int message) {

		if(activity != null) {

			AlertDialog.Builder builder = new AlertDialog.Builder(activity);
			builder.setMessage(message);
			builder.setPositiveButton(R.string.alert_ok_title,  new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {

					//nothing;
				}

			});
			activity.runOnUiThread(new Runnable() {
				public void run() {
					AlertDialog alertDialog = builder.create();
					alertDialog.show();
				}
			});
		}

	}

	/**
	 * Cancel only dismisses the dialog; the caller's listener runs only when OK is pressed.
	 */
	public void showConfirmDialog(final Activity activity,  final String message, final DialogInterface.OnClickListener listener) {
		if(activity != null) {

			AlertDialog.Builder builder = new AlertDialog.Builder(activity);
			builder.setMessage(message);
			builder.setNegativeButton(R.string.alert_cancel_title,  new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {

					//nothing;
				}

			});
			builder.setPositiveButton(R.string.alert_ok_title,  listener);
			activity.runOnUiThread(new Runnable() {
				public void run() {
					AlertDialog alertDialog = builder.create();
					alertDialog.show();
				}
			});
		}

	}

	/**
	 * Show Date picker
	 * @param activity
	 * @param listener
	 * @param dateOffsetStart day offset from today for the minimum date
	 * @param dateOffsetEnd day offset from today for the maximum date
	 */
	public void showDatePicker(final Activity activity, DatePickerDialog.OnDateSetListener listener, int dateOffsetStart, int dateOffsetEnd) {

		Calendar calendar = Calendar.getInstance();
		// The picker opens on today. The minimum date is the current instant shifted by
		// dateOffsetStart days, less 500 ms, and the maximum is now shifted by dateOffsetEnd days;
		// e.g. offsets -30 and 0 allow the last 30 days up to today. The offsets are multiplied as
		// long values, so large day counts do not overflow int.
		DatePickerDialog datePickerDialog = new DatePickerDialog(activity, ExtendedApplication.getInstance().getDialogTheme(), listener, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DATE));

		// Set the minimum date
		datePickerDialog.getDatePicker().setMinDate((calendar.getTimeInMillis() + (dateOffsetStart * 1000L * 24 * 60 * 60)) - 500);
		// Set the maximum date
		datePickerDialog.getDatePicker().setMaxDate(new Date().getTime() + (dateOffsetEnd * 1000L * 24 * 60 * 60));
		datePickerDialog.show();

	}


	/**
	 * Shows a Holo dialog that lists the options; the listener receives the index of the tapped
	 * item as which. There is no null or finishing check, and show runs on the caller's thread,
	 * which must be the UI thread.
	 */
	public void showListDialog(final Activity activity, final CharSequence[] options, final DialogInterface.OnClickListener listener) {

		CharSequence[] items = options;
		AlertDialog.Builder builder = new AlertDialog.Builder(activity, android.R.style.Theme_Holo_Dialog);
		builder.setItems(items, listener);
		builder.show();
	}

	/**
	 * Multiplies by the display density; e.g. 16 dp at density 2.0 gives 32 px. The result is a
	 * float and is not rounded.
	 */
	public float dpToPx(float dp)
	{
	        return dp * (ExtendedApplication.getInstance().getApplicationContext().getResources().getDisplayMetrics().density);
	}

	/**
	 * Disabled views are drawn at half opacity and enabled views fully opaque, so the look follows
	 * the enabled state.
	 */
	public void setViewEnabled(View view, boolean enabled) {

			view.setEnabled(enabled);

			if(enabled) {
				view.setAlpha(1.0f);
			}
			else {
				view.setAlpha(0.5f);
			}

	}

	/**
	 * Opens the chart for a known exchange: the product code takes the short exchange form as its
	 * suffix, e.g. "700" with short exchange "HK" becomes "700.HK".
	 */
	public void openChartForProduct(String exchange, String productCode) {

		Intent intent = new Intent(ExtendedApplication.getCurrentActivity(), SLChartingViewController.class);
		ChartUrlBuilder.getDefault().setURLFormat(SessionManager.getInstance().getUserSetting().NVChartURLMapping(exchange));

		String shortExchange = OrderHelper.getInstance().toShortExchange(exchange);
		// Delay type "0" marks real-time quotes for the exchange and "1" marks delayed quotes.
		String delayType = SessionManager.getInstance().isRealtimeQuote(exchange) ? "0" : "1";
		String productCodeLong = String.format("%s.%s", productCode, shortExchange);

		ChartUrlBuilder.getDefault().setDelayType(delayType);
		ChartUrlBuilder.getDefault().setProductCode(productCodeLong);
		ChartUrlBuilder.getDefault().setURLFormat(SessionManager.getInstance().getUserSetting().NVChartURLMapping(exchange));

		// Needs getCurrentActivity to be non-null. The Intent carries no extras; the chart
		// parameters are held only in the shared builder.
		ExtendedApplication.getCurrentActivity().startActivity(intent);
	}

	/**
	 * Derives both the exchange and the market from the product code itself; here the suffix is
	 * the market code, while the delay type still follows the exchange.
	 */
	public void openChart(String defaultProductCode) {

		Intent intent = new Intent(ExtendedApplication.getCurrentActivity(), SLChartingViewController.class);
		String exchangeCode = OrderHelper.getInstance().exchangeOf(defaultProductCode);
		String marketCode = OrderHelper.getInstance().marketOf(defaultProductCode);

		ChartUrlBuilder.getDefault().setURLFormat(SessionManager.getInstance().getUserSetting().NVChartURLMapping(exchangeCode));
		String delayType = SessionManager.getInstance().isRealtimeQuote(exchangeCode) ? "0" : "1";
		String productCodeLong = String.format("%s.%s", defaultProductCode, marketCode);
		ChartUrlBuilder.getDefault().setDelayType(delayType);
		ChartUrlBuilder.getDefault().setProductCode(productCodeLong);
		ChartUrlBuilder.getDefault().setURLFormat(SessionManager.getInstance().getUserSetting().NVChartURLMapping(exchangeCode));

		ExtendedApplication.getCurrentActivity().startActivity(intent);
	}

	/**
	 * Posting again with the same id replaces the earlier notification; auto-cancel removes it
	 * when tapped, and BigTextStyle lets long text expand.
	 */
	public void showNotification(String title, String text, Activity activity, int id) {

		Notification.Builder builder =
				new Notification.Builder(activity)
				.setSmallIcon(R.drawable.ic_launcher)
				.setContentTitle(title)
				.setAutoCancel(true)
				.setStyle(new Notification.BigTextStyle().bigText(text))
				.setContentText(text);

		NotificationManager notificationManager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);


		// Android 8.0 and later require a channel; the channel id is fixed, and the channel's
		// visible name is the notification title.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			NotificationChannel channel = new NotificationChannel("Lanberel_channel_id", title, NotificationManager.IMPORTANCE_DEFAULT);
			notificationManager.createNotificationChannel(channel);
			builder.setChannelId("Lanberel_channel_id");
		}

		notificationManager.notify(id, builder.build());
	}
	/**
	 * Sets a fixed, non-zooming layout with JavaScript enabled; the plain WebViewClient keeps link
	 * navigation inside this WebView instead of handing it to a browser. Any exception is ignored
	 * and leaves the settings partly applied.
	 */
	public static void configureWebView(WebView webView) {
		try {

			webView.getSettings().setBuiltInZoomControls(false);
			webView.getSettings().setSupportZoom(false);
			webView.getSettings().setLoadWithOverviewMode(false);
			webView.getSettings().setUseWideViewPort(false);
			webView.getSettings().setJavaScriptEnabled(true);
			webView.getSettings().setDisplayZoomControls(false);

			webView.setWebViewClient(new WebViewClient());

		} catch (Exception ex) {
		}
	}
	/**
	 * Same as configureWebView, but with pinch zoom, overview mode, windows opened by JavaScript,
	 * and an initial scale chosen from the physical screen width.
	 */
	public static void configureWebViewWithZoom(WebView webView, Activity activity) {
		try {

			webView.getSettings().setBuiltInZoomControls(true);
			webView.getSettings().setSupportZoom(true);
			webView.getSettings().setLoadWithOverviewMode(true);
			webView.getSettings().setUseWideViewPort(false);
			webView.getSettings().setJavaScriptEnabled(true);
			webView.getSettings().setDisplayZoomControls(false);

			webView.setWebViewClient(new WebViewClient());


			webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);

			DisplayMetrics dm = new DisplayMetrics();
			activity.getWindowManager().getDefaultDisplay().getMetrics(dm);

			// Width in inches is pixels divided by horizontal dpi; e.g. 1080 px at 420 dpi is
			// about 2.57 in and keeps the default 170 percent, while 720 px at 320 dpi gives 2.25
			// in and 150.
			double screenWidthInches = dm.widthPixels / dm.xdpi;
			int iscale = 170;

			if (screenWidthInches < 1.5) {
				iscale = 100;
			} else if (screenWidthInches < 2) {
				iscale = 120;
			} else if (screenWidthInches < 2.5) {
				iscale = 150;
			}
			// The computed scale is applied only when either application flag is set; otherwise
			// the WebView keeps its default initial scale.
			if (ExtendedApplication.initialScaleEnabled || ExtendedApplication.initialScaleOverride) {
				webView.setInitialScale(iscale);
			}

			String zoomDetail = "Screeninches w1 : " + dm.widthPixels + " " + dm.xdpi + " " + screenWidthInches + " " + iscale;

		} catch (Exception ex) {
		}
	}

	/**
	 * Renders the view through its drawing cache at its measured size. If anything throws, it
	 * re-measures with unspecified specs, lays the view out at the origin and tries once more; a
	 * failure in that retry propagates to the caller.
	 */
	public static Bitmap captureViewBitmap(View v) {
		Bitmap bitmap = null;

		try {
			// This layout keeps the view's position and uses its measured size, which is zero for
			// a view that has never been measured.
			v.setDrawingCacheEnabled(true);
			v.layout(v.getLeft(), v.getTop(), v.getLeft()+v.getMeasuredWidth(), v.getTop()+v.getMeasuredHeight());
			v.buildDrawingCache(true);

			bitmap  = Bitmap.createBitmap(v.getDrawingCache());
			v.setDrawingCacheEnabled(false);
			return bitmap;
		} catch (Throwable t) {
			t.printStackTrace();
			v.setDrawingCacheEnabled(true);
			v.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
			v.layout(0, 0, v.getMeasuredWidth(), v.getMeasuredHeight());
			v.buildDrawingCache(true);

			bitmap  = Bitmap.createBitmap(v.getDrawingCache());
			v.setDrawingCacheEnabled(false);
			return bitmap;
		}
	}

	/**
	 * The result is true only for MEDIA_MOUNTED, where both the writable and readable flags are
	 * set; read-only, unmounted, any other state or a thrown exception yields false.
	 */
	private static boolean isExternalStorageMounted() {

		boolean isMounted = false;
		boolean isWritable = false;
		boolean isReadable = false;

		try {
			String state = Environment.getExternalStorageState();
			if (Environment.MEDIA_MOUNTED.equals(state)) {
			    // We can read and write the media
				isMounted = isWritable = isReadable = true;
			}
			else  if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
			    // We can only read the media
				isMounted = isReadable = true;
			}
			else if (Environment.MEDIA_UNMOUNTED.equals(state)) {
				isMounted = false;
			}

		} catch (Throwable t){
		}

		return isWritable && isReadable;
	}

	public static void showDisclaimer(Context context) {

		openWebPage(context, user_setting_response.getDefaultMobileDisclaimerURL());

	}

	/**
	 * Opens url in SecWebViewActivity with the back buttons shown and the drawer button hidden; a
	 * null url opens nothing.
	 */
	public static void openWebPage(Context context, String url) {

		if(url == null) {
			return;
		}
		Intent intent = new Intent(context, SecWebViewActivity.class);
		intent.putExtra(ActionBarFragment.backButtonVisibleExtra, true);
		intent.putExtra(ActionBarFragment.backImageButtonVisibleExtra, true);
		intent.putExtra(ActionBarFragment.leftDrawerButtonVisibleExtra, false);
		// Outside the fund module, and for every package but the one listed, "&" is appended to
		// the URL, e.g. "page?a=1" becomes "page?a=1&"; otherwise the URL is passed unchanged.
		if (!ExtendedApplication.isFundModule() && !context.getPackageName().equals("hk.com.lanberel.tcfh.trade")) {
			intent.putExtra(SecWebViewActivity.CONTENT_URL_KEY, url + "&");
		} else {
			intent.putExtra(SecWebViewActivity.CONTENT_URL_KEY, url);
		}
		context.startActivity(intent);

	}

	// Returns the number of days from today until the given Calendar day of week, or -1.
	public int getDaysUntilWeekday(int day) {

		// Checks today and the next six days, so any value from Calendar.SUNDAY to SATURDAY gives
		// a result from 0 to 6; e.g. asking for Monday on a Saturday returns 2. Only a value
		// outside 1 to 7 gets -1.
		Calendar calendar;
		int dayToWeekday;
		//本週和下週
		for (int daysToAdd = 0; daysToAdd < 7; daysToAdd++) {
			calendar = Calendar.getInstance();
			// 86400 * 1000 * 6 is 518,400,000, which is inside int range, so the int product does
			// not overflow for these offsets.
			calendar.setTime(new Date(System.currentTimeMillis() + (86400 * 1000 * daysToAdd)));
			dayToWeekday = calendar.get(Calendar.DAY_OF_WEEK);
			if (dayToWeekday == day) {
				return daysToAdd;
			}
		}
		return -1;

	}

	/**
	 * Resolves the attribute id against the context's theme and returns 0 when the theme does not
	 * define it; the TypedArray is recycled even if getColor throws.
	 */
	public static int getThemeColor(Context context, int id) {
		TypedArray arr = context.obtainStyledAttributes(null, new int[]{id});
		try {
			return arr.getColor(0, 0);
		} finally {
			arr.recycle();
		}
	}

}
