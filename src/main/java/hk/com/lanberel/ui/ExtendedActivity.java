/*
 * Base activity for the app's screens. In onCreate it applies the locale and theme, sets the
 * subclass's layout if there is one, calls initContent, and shows any message passed in the
 * intent. onPause and onResume notify the push manager and the application. On resume it also sets
 * up client account selection on the action bar fragment, based on the session state. The class
 * also shows and hides one progress dialog, a fingerprint dialog and error alerts. promptHelper is
 * static, so every instance shares it.
 */
package hk.com.lanberel.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.tencent.android.tpush.XGPushManager;

import hk.lanberel.ketradepro.marketinfo.fragments.MarketInfoFragment;
import hk.lanberel.ketradepro.util.AppContext;
import hk.com.lanberel.ExtendedApplication;
import hk.com.lanberel.api.SessionManager;
import hk.com.lanberel.boa.trade.BuildConfig;
import hk.com.lanberel.boa.trade.R;
import hk.com.lanberel.logging.AppLogger;
import hk.com.lanberel.util.AppLanguage;
import hk.com.lanberel.util.ThemeManager;
import hk.com.lanberel.util.UiHelper;
import hk.com.lanberel.util.RootChecker;
import hk.com.lanberel.ui.fragment.AccountSelectListener;
import hk.com.lanberel.ui.fragment.ActionBarFragment;
import hk.com.lanberel.ui.fragment.FooterBarFragment;
import hk.com.lanberel.ui.fragment.MenuBarFragment;

public abstract class ExtendedActivity extends Activity
				implements MarketInfoFragment.OnFragmentViewCreatedListener, ActivityCallback, ActionHandler, AccountSelectListener {

	/**
	 * Shared by all ExtendedActivity instances. It is created only when null, inside
	 * showTimedMessage, and reused after that.
	 */
	public static b.n.a.a.a.a_2 promptHelper;
	/**
	 * Intent extra key, prefixed with the application id. When the extra is present, onCreate
	 * shows its text as a message.
	 */
	public static String messagePromptKey = BuildConfig.APPLICATION_ID + ".MESSAGE_PROMPT";
	/**
	 * Holds the dialog built by the latest showFingerprintDialog call; each call replaces it.
	 */
	private Dialog fingerprintDialog;

	/**
	 * Called from onCreate after the layout is set and before the prompt message is shown.
	 */
	public abstract void initContent(Bundle savedInstanceState);

	/**
	 * Zero means onCreate sets no layout; subclasses return their layout resource here.
	 */
	public int getLayoutResourceId() {
		return 0;
	}

	/**
	 * A per-activity switch. When false, isClientSelectionAllowed returns false whatever the
	 * session says.
	 */
	private boolean clientSelectionEnabled = true;

    public ExtendedActivity(){
		AppLogger.getAGlobal().logInfo("ExtendedActivity Contrustor called "+getClass().toString());
    }

	// Account selection requires a logged-in, authenticated user; unless always enabled, more than one managed client code is needed.
	private boolean isClientSelectionAllowed() {
		if (!clientSelectionEnabled)
			return false;
		boolean client_acc_selection_enabled = false;
		// Any Throwable from the session checks leaves the result false.
		try{
			if(ExtendedApplication.getInstance().clientSelectionAlwaysEnabled) {
				client_acc_selection_enabled = SessionManager.getInstance().isLoggedIn() && SessionManager.getInstance().getClientAuthResponse().isUserAuth();
			}else {
				// Example: two managed client codes gives a length of 2, which is above 1, so
				// selection is allowed; one code is not enough.
				client_acc_selection_enabled = SessionManager.getInstance().isLoggedIn() && SessionManager.getInstance().getClientAuthResponse().isUserAuth() && SessionManager.getInstance().getClientAuthResponse().managed_client_codes().length>1;
			}
		}catch (Throwable t){

		}
		return client_acc_selection_enabled;
	}

	/**
	 * Created lazily by showProgressDialog and reused for every later show and dismiss.
	 */
	private ProgressDialog progressDialog = null;
	
	/**
	 * Does nothing before the first showFingerprintDialog call. The field is never cleared, so
	 * later calls cancel the same dialog again.
	 */
	public void dismissFingerprintDialog() {
		if (fingerprintDialog != null) {
			fingerprintDialog.cancel();
		}
	}
	
	public void dismissProgressDialog() {
		try {
			// The showing check runs on the calling thread; only the dismiss itself is posted to
			// the UI thread. Errors are printed and not rethrown.
			if (progressDialog == null || !progressDialog.isShowing())
				return;

			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					try {
						progressDialog.dismiss();
					} catch (Throwable e) {
						e.printStackTrace();
					}

				}

			});
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	protected void updateActionBar(){
		if(getActionBarFragment()!=null)
			getActionBarFragment().closeDrawers();
	}

	public ActionBarFragment getActionBarFragment() {
		// Returns null when the current layout has no fragment with this id.
		Fragment frag = getFragmentManager().findFragmentById(R.id.actionbarFragment);
		return frag != null ? (ActionBarFragment) frag : null;
	}

	public FooterBarFragment getFooterBarFragment() {
		// The fragment is cast to ExtendedFragment and then to FooterBarFragment; a fragment of
		// another type makes the cast throw.
		ExtendedFragment frag = (ExtendedFragment) getFragmentManager().findFragmentById(R.id.footbarFragment);
		return frag != null ? (FooterBarFragment) frag : null;
	}

	public MenuBarFragment getMenuBarFragment() {
		ExtendedFragment frag = (ExtendedFragment) getFragmentManager().findFragmentById(R.id.menubarFragment);
		return frag != null ? (MenuBarFragment) frag : null;
	}

	
	public void showFingerprintDialog() {
		
		
		// Each call builds a new dialog. Because it is not cancelable, the back key does not close
		// it; only the button does.
		fingerprintDialog = new Dialog(this);
		fingerprintDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		fingerprintDialog.setContentView(R.layout.view_fingerprint_dialog);

		fingerprintDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		fingerprintDialog.setCancelable(false);
		
		TextView textview = (TextView) fingerprintDialog.findViewById(R.id.fingerprint_textview);
		textview.setText(R.string.login_fringerprint_message_finger_print_caption3);
		
		Button button = (Button) fingerprintDialog.findViewById(R.id.fingerprint_button);
		button.setText(R.string.alert_cancel_title);
		
		button.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Cancels the pending request, which also hides the progress dialog, before
				// closing this dialog.
				cancelPendingRequest();
				fingerprintDialog.dismiss();
			}
		});
		
		fingerprintDialog.show();
		
	}

	public void showProgressDialog() {
		try {
			if (progressDialog == null) {
				Activity activity = null;
				// The empty loop walks up getParent to the outermost activity, so an embedded
				// child activity attaches the dialog to its top-level host.
				for (activity = this; activity.getParent() != null; activity = activity.getParent())
					;

				progressDialog = new ProgressDialog(activity,R.style.loading_dialog);
				progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				progressDialog.setMessage(getString(R.string.loading));
			}

			// Prevents a second show while the dialog is already visible; the check runs on the
			// calling thread.
			if (progressDialog.isShowing())
				return;

			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					try {
						progressDialog.setCancelable(false);
						progressDialog.setIndeterminate(true);
						progressDialog.show();
					} catch (Throwable e) {
						e.printStackTrace();
					}

				}

			});
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	/**
	 * Calls a() on promptHelper only if showTimedMessage has created it, then hides the progress
	 * dialog.
	 */
	public void cancelPendingRequest() {
		if (promptHelper != null) {
			promptHelper.a();
		}
		dismissProgressDialog();
	}

	public boolean isInsideDrawer(){
		try {
			// True when the current layout contains the main drawer layout; any Throwable gives
			// false.
			return findViewById(R.id.mainDrawerLayout) != null;
		}catch (Throwable e){
			return false;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		// Locale and theme are applied before super.onCreate and setContentView, so the inflated
		// views pick them up.
		AppLanguage.getInstance().applyLocale(ExtendedActivity.this);

		super.setTheme(ThemeManager.getInstance().getActiveAndroidTheme());

		AppLogger.getAGlobal().logInfo("ExtendedActivity onCreate called "+getClass().toString());

		// Also reapplies the theme to whatever activity ExtendedApplication reports as current,
		// which may be a different activity.
		if(ExtendedApplication.getCurrentActivity() != null){
			ExtendedApplication.getCurrentActivity().setTheme(ThemeManager.getInstance().getActiveAndroidTheme());
		}

		super.onCreate(savedInstanceState);
		if (getLayoutResourceId() != 0)
			setContentView(getLayoutResourceId());

		initContent(savedInstanceState);

		// Show prompt message
		String message = getIntent().getStringExtra(messagePromptKey);
		// The message extra is optional; without it nothing is shown.
		if (message != null)
			UiHelper.getInstance().showMessage(ExtendedActivity.this, message);

	}

	@Override
	protected void onPause() {
		super.onPause();
		// Each pause tells the push manager the activity stopped and marks the application as sent
		// to the background.
		XGPushManager.onActivityStoped(this);
		ExtendedApplication.getInstance().markSentToBackground();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Only for the package "hk.com.lanberel.rhb.trade.de": when markResumed reports true on a
		// rooted device, an error dialog is shown and the activity finishes on OK.
		if (ExtendedApplication.getInstance().markResumed(this) && getPackageName().equals("hk.com.lanberel.rhb.trade.de")
				            && RootChecker.isDeviceRooted()) {
			showErrorAndExit(ExtendedActivity.this,R.string.root_device_encounter);
		}
		// Each action bar step has its own try block. With no action bar fragment,
		// getActionBarFragment returns null and the failure is swallowed. This activity is
		// registered as the selection callback only when selection is allowed.
		try {
			boolean l_client_acc_selection_enabled = isClientSelectionAllowed();
			getActionBarFragment().setClientAccSelectionEnabled(l_client_acc_selection_enabled);
			if(l_client_acc_selection_enabled)
				getActionBarFragment().setClientAccSelectionCallbackInterface(this);
		}catch (Throwable t){
		}
		// isClientSelectionAllowed is evaluated again here before the account code label is
		// refreshed.
		try {
			if (isClientSelectionAllowed())
				getActionBarFragment().updateClientAccCodeText();
		}catch (Throwable t){
		}
	}
	
	/**
	 * Takes effect at the next onResume or onAccountSelected call.
	 */
	public void setClientSelectionEnabled(boolean enabled) {
		this.clientSelectionEnabled = enabled;
	}

	public void setFooterVisible(boolean visible) {
		// Does nothing when the layout has no footer fragment.
		ExtendedFragment bar = getFooterBarFragment();
		if (bar != null) {
			bar.setVisible(visible);
		}
	}

	/**
	 * Shows an error message and finishes this activity when it is acknowledged.
	 * @param callingActivity activity on which the dialog is shown
	 * @param errorMessageResId message resource id
	 */
	public void showErrorAndExit(final Activity callingActivity, final int errorMessageResId) {

		// A null callingActivity shows nothing. The builder is made on the calling thread, and the
		// dialog is created and shown on callingActivity's UI thread. OK finishes this activity,
		// which need not be callingActivity.
		if (callingActivity != null) {
			final AlertDialog.Builder builder = new AlertDialog.Builder(callingActivity,ExtendedApplication.getInstance().getDialogTheme());
			builder.setMessage(errorMessageResId);
			builder.setPositiveButton(R.string.alert_ok_title, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					ExtendedActivity.this.finish();
				}
			});
			
			callingActivity.runOnUiThread(new Runnable() {
				public void run() {
					AlertDialog dialog = builder.create();
					dialog.show();
				}

			});

		}
	}
	
	public void showErrorMessage(final Activity callingActivity, final int errorMessageResId) {

		// Same threading as showErrorAndExit, but OK only closes the dialog.
		if (callingActivity != null) {
			final AlertDialog.Builder builder = new AlertDialog.Builder(callingActivity,ExtendedApplication.getInstance().getDialogTheme());
			builder.setMessage(errorMessageResId);
			builder.setPositiveButton(R.string.alert_ok_title, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
				}
			});
			
			callingActivity.runOnUiThread(new Runnable() {
				public void run() {
					AlertDialog dialog = builder.create();
					dialog.show();
				}

			});

		}
	}
	
	public void showTimedMessage(final Context context,final int messageResId) {
		// The first call creates promptHelper with the context given. Later calls reuse it even if
		// they pass a different context.
		if (promptHelper == null) {
			promptHelper = new b.n.a.a.a.a_2(context);
		}
		// Passes 60 and a FingerprintCallback built from this activity, the message id and the
		// context.
		promptHelper.a(60, new FingerprintCallback(this, messageResId, context));
	}

	@Override
	public void onAccountSelected(String client_acc_code) {
		try {
			// Stores the chosen code, then refreshes the action bar label if selection is still
			// allowed. Any failure in this method is swallowed.
			SessionManager.getInstance().setClientAccCode(client_acc_code);
			try {
				if (isClientSelectionAllowed())
					getActionBarFragment().updateClientAccCodeText();
			}catch (Throwable t){
			}
			// Calling onResume directly re-runs all of it, including markResumed and the
			// rooted-device check, not just the action bar setup.
			onResume();
			// Broadcasts "ForceReload" through the global context so receivers elsewhere can
			// reload for the new account.
			AppContext.getGlobalContext().sendBroadcast(new Intent("ForceReload"));
		}catch (Throwable t){
		}
	}
}
