/*
 * Holds one lazily created shared instance that keeps the main Activity, the current user's
 * database name and resource data loaded on demand through Utility. It also hands out two lazily
 * created static Handlers that run Runnables carried as message objects, one on the main looper
 * and one on a dedicated background HandlerThread. setMainActivity must be called before
 * getContext or loadCachedData, since both reach the Context through the stored Activity.
 * resetInstance drops the instance, so the next getInstance builds a fresh one with empty state,
 * but the static Handlers survive the reset.
 */
package app.util;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

//Global state manager
//Controls a singleton
//Maintains global state

public class AppManager {
	/**
	 * Created by getInstance and cleared by resetInstance; both are synchronized static methods,
	 * so creation and reset never interleave.
	 */
	private static AppManager instance;
	/**
	 * Created once on first request and kept for the life of the process; resetInstance does not
	 * clear either Handler.
	 */
	private static Handler workerHandler;
	private static Handler uiHandler;

	/**
	 *  Main activity, also the source of the application context
	 */
	private Activity mainActivity;

	/**
	 *  Key value pairs loaded from the fidmap XML resource
	 */
	private Map<String, String> fidMap = null;

	/**
	 *  Key value pairs loaded from the messages XML resource
	 */
	private Map<String, String> messageMap = null;

	/**
	 *  JSON loaded from the marketsummary raw resource
	 */
	private JSONObject marketSummary = null;

	/**
	 * Database name of the current user
	 */
	private String userDBName;

	/**
	 * Singleton controller
	 */
	private AppManager() {
		new HashMap<String,String>();
		new HashMap<String,String>();
		new HashMap<String,String>();
		new HashMap<String,String>();
		// Starts non-null, so getUserDBName returns a string even before setUserDBName is called.
		userDBName = "";
	}

	public static synchronized void resetInstance() {
		instance = null;				
	}

	/**
	 *  Provides a handler which works on UI thread
	 *  @return Handler
	 */
	public synchronized static Handler getHandlerUI() {

		if(uiHandler == null) {

			// Bound to the main looper, so messages are handled on the UI thread whichever thread
			// first called this method.
			uiHandler = new Handler(Looper.getMainLooper()) {

				@Override
				public void handleMessage(Message inputMessage) {

					// Runs the Runnable carried by the message on the UI thread

					Runnable action = (Runnable)inputMessage.obj;
					// A message handled here must carry a Runnable in obj; any other type fails
					// the cast with ClassCastException, and a null obj throws NullPointerException
					// on run.
					action.run();
				}
			};
		}

		return uiHandler;
	}

	/**
	 *  Provides a handler that runs on a background worker thread
	 *  @return Handler
	 */
	public synchronized static Handler getHandlerWorker() {

		if(workerHandler == null) {

			// The thread must be started before getLooper is called, and nothing here ever quits
			// it, so it runs as long as the process.
			HandlerThread workerThread = new HandlerThread("Handler Worker");
			workerThread.start();

			workerHandler = new Handler(workerThread.getLooper()) {

				@Override
				public void handleMessage(Message inputMessage) {

					// Runs the Runnable carried by the message on the worker thread

					Runnable action = (Runnable)inputMessage.obj;
					action.run();
				}
			};
		}

		return workerHandler;
	}

	/**
	 * Gets the singleton to the global manager
	 * @return AppManager Global Manager
	 */
	public static synchronized AppManager getInstance() {
		if(instance == null) {
			instance = new AppManager();
		}

		return instance;
	}

	/**
	 *  Loads the static XML and JSON resources that have not been loaded yet
	 */
	public void loadCachedData() {
		// Each resource loads only while its field is still null, so repeat calls are cheap;
		// Utility returns an empty map or empty JSONObject when parsing or reading fails, so such
		// a failure is not retried on later calls.
		if(fidMap == null) {
			fidMap = Utility.getInstance().loadXmlMap("fidmap");
		}

		if(marketSummary == null) {
			marketSummary = Utility.getInstance().loadRawJson("marketsummary");
		}

		if(messageMap == null) {
			messageMap = Utility.getInstance().loadXmlMap("messages");
		}
	}

	public Context getContext() {
		// Throws NullPointerException if setMainActivity has not been called yet.
		return mainActivity.getApplicationContext();
	}

	public Activity getMainActivity() {
		return mainActivity;
	}

	public String getUserDBName() {
		return userDBName;
	}

	public void setMainActivity(Activity activity) {
		this.mainActivity = activity;
	}

	public void setUserDBName(String name) {
		this.userDBName = name;
	}
}
