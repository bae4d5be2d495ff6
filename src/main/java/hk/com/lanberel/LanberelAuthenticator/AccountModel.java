/*
 * Shows the stored one-time-password accounts as a draggable list and adds new accounts from
 * otpauth URIs. onActivityCreated fetches the account database and OTP provider and wires the
 * views. It also handles the launch intent, either saving a scanned key or finishing a pending
 * deletion. refreshList reads account names from the database, and loadAccount fills the accounts
 * array with a code per account; AccountAdapter then draws each row from that array, the broker
 * caches and the reveal and cache state kept in AppUtils statics. A ticker started in onStart
 * drives the static callbacks that regenerate time-based codes and update the countdown phase.
 * handleSaveKeyUri validates a URI and hands it to saveAccount, which writes the database and
 * reloads the list; accountDb must be assigned before refreshList or saveAccount run.
 */
package hk.com.lanberel.LanberelAuthenticator;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Vibrator;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.util.TypedValue;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import hk.com.lanberel.boa.trade.R;
import com.mobeta.android.dslv.DragSortListView;

import hk.com.lanberel.LanberelAuthenticator.AccountDatabase.OtpType;
import hk.com.lanberel.LanberelAuthenticator.dataimport.DataImportController.DataImportListener;
import hk.com.lanberel.LanberelAuthenticator.settings.AppUtils;
import hk.com.lanberel.LanberelAuthenticator.testability.AppContextProvider;
import hk.com.lanberel.LanberelAuthenticator.testability.StartActivityListener;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import me.dm7.barcodescanner.core.BarcodeScannerView;
import hk.lanberel.ketradepro.util.AppContext;

/**
 * Fragment showing the list of token accounts.
 */
public class AccountModel extends Fragment {
    /**
     * Assigned in onActivityCreated and reassigned by handleSaveKeyUri according to its useContext
     * flag; refreshList and saveAccount use whichever database was assigned last.
     */
    AccountDatabase accountDb;
    /**
     * Fetched again on every loadAccount call, so codes always come from the provider
     * AppContextProvider currently returns.
     */
    private TotpClock otpProvider;
    /**
     * Its time step turns the milliseconds left in onCountdown into a phase fraction.
     */
    TotpCounter totpCounter;

    /**
     * Dialog id handed to the activity's showDialog whenever a scanned URI is rejected with a
     * visible error.
     */
    private final static int DIALOG_INVALID_QR_CODE = 3;

    /**
     * Built from the class name, so the launch intent action must be this class's fully qualified
     * name followed by ".ScanBarcode".
     */
    public static final String ACTION_SCAN_BARCODE = AccountModel.class.getName() + ".ScanBarcode";

    /**
     * Backing list of the adapter; a full reload refills it from accounts, and drop and remove
     * edit it through the adapter.
     */
    private ArrayList<UserEntry> userItems = new ArrayList();
    /**
     * Static so refreshList can look it up in the main activity's pin list view when this instance
     * never ran onActivityCreated.
     */
    static DragSortListView userList;
    private View noAccountsView;
    private View accountsPresentView;
    private TextView enterPinPrompt;
    /**
     * Slots line up with the order of names from accountDb.listAccounts; the context menu and
     * PinRefreshListener index into it.
     */
    private UserEntry[] accounts = new UserEntry[0];
    /**
     * Replaced by a new adapter on each full reload in refreshList; the drop, remove and cooldown
     * code use whichever adapter is current.
     */
    static AccountAdapter adapter;
    Intent oldAppUninstallIntent;
    /**
     * Keeps ensureDataImport from starting a second import; only onImportCleared sets it back to
     * false.
     */
    private boolean dataImportPending;
    /**
     * Fraction of the current time step still left, from 1.0 at a new code down toward 0; new rows
     * read it in getView.
     */
    private double phase;
    private TotpTicker ticker;
    private TotpClockSource totpClock;

    // Parameters of the key being saved from a scanned URI.
    private SaveKeyParams saveKeyParams;
    /**
     * Set when a handleSaveKeyUri call with needConfirm starts and reset on each path that rejects
     * or completes it, so a second confirmed request arriving meanwhile is dropped.
     */
    private boolean saveKeyPending;
    /**
     * Static and shared with the adapter: while true each row shows its delete button and drag
     * handle and list dragging is on.
     */
    public static boolean deleteMode = false;
    public static boolean isActive = false;
    public static boolean initialized = false;
    /**
     * Layout holding the empty-list message; shown only when the database lists no accounts.
     */
    private LinearLayout nullUserList;

    /**
     * Registered in onResume and unregistered in onStop; receiverRegistered records which of the
     * two happened last.
     */
    public BroadcastReceiver userActionReceiver = new UserActionReceiver();
    public boolean receiverRegistered = false;

    /**
     * Last code drawn per account, keyed by account-key fields 1 and 0 joined with "&&"; getView
     * uses it to redraw the same code instead of the live one.
     */
    private static HashMap<String, String> otpCache = new HashMap<String, String>();

    /**
     * Reacts to the "mainEditBtnClick" broadcast by flipping delete mode and redrawing every row.
     */
    private class UserActionReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            if (intent == null) {
                return;
            }
            try {
                // Any exception from the toggle or the refresh is printed and swallowed by the
                // catch below, so it never leaves onReceive.
                if (intent.getAction().equals("mainEditBtnClick")) {
                    // Makes the next full pass of getView draw cached codes, so entering or
                    // leaving delete mode does not change the codes on screen.
                    showOtps = true;
                    if (!deleteMode) {
                        deleteMode = true;
                    } else {
                        deleteMode = false;
                    }

                    // A full reload builds a new adapter, so every row is redrawn with or without
                    // the delete controls.
                    refreshList(true);

                }

            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Read and cleared by AccountAdapter.getView: cleared once the row at the last position has
     * been built, so it affects a single pass.
     */
    public boolean showOtps = false;

    /**
     * Created once when the class loads with the no-argument constructor; getInstance always
     * returns this same object.
     */
    private static AccountModel INSTANCE = new AccountModel();

    public static AccountModel getInstance() {
        return INSTANCE;
    }

    /**
     * Returns the array itself when it already has count entries; otherwise returns a copy padded
     * with empty strings. Example: "a&&b".split("&&") gives ["a","b"], and padding to 4 gives
     * ["a","b","",""], so index 3 can be read safely. String.split drops trailing empty fields,
     * which is another reason short arrays occur.
     */
    private static String[] padFields(String[] fields, int count) {
        if (fields.length >= count) {
            return fields;
        }
        String[] padded = Arrays.copyOf(fields, count);
        Arrays.fill(padded, fields.length, count, "");
        return padded;
    }

    /**
     * Stops and forgets the ticker so onStart never leaves two tickers running.
     */
    private void cancelTicker() {
        if (ticker != null) {
            ticker.stop();
            ticker = null;
        }
    }

    // Called when the TOTP counter moves to a new value.
    static void onCounterValueChanged(AccountModel fragment) {
        // A non-reload refresh recomputes time-based codes in place, then phase 1.0 resets each
        // countdown indicator to full.
        fragment.refreshList(false);
        fragment.updatePhase(1.0);
    }

    // Called while counting down to the next TOTP value.
    static void onCountdown(AccountModel fragment, long millisRemaining) {
        // Phase is the share of the step left: with a 30-second step and 12000 ms remaining, 12000
        // / 30000 gives 0.4.
        fragment.updatePhase((double) millisRemaining / (fragment.totpCounter.getTimeStep() * 1000L));
    }

    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Stored globally so the adapter and the static helpers can inflate layouts and read
        // resources without holding this fragment.
        AppUtils.appContext = getActivity();

        accountDb = AppContextProvider.getAccountDb();
        otpProvider = AppContextProvider.getOtpProvider();
        totpCounter = otpProvider.getTotpCounter();
        // The counter and clock are passed to the TotpTicker built in onStart.
        totpClock = otpProvider.getTotpClock();

        userList = (DragSortListView)getView().findViewById(R.id.user_list);
        nullUserList = (LinearLayout)getView().findViewById(R.id.null_user_list);

        noAccountsView = getView().findViewById(R.id.content_no_accounts);
        accountsPresentView = getView().findViewById(R.id.content_accounts_present);
        // Computed from accounts before the retained array below is restored; refreshList sets
        // both views again from the final count.
        noAccountsView.setVisibility(accounts.length > 0 ? View.GONE : View.VISIBLE);
        accountsPresentView.setVisibility(accounts.length > 0 ? View.VISIBLE : View.GONE);
        enterPinPrompt = (TextView)getView().findViewById(R.id.enter_pin_prompt);

        // A retained array survives a configuration change; its HOTP entries are re-enabled
        // because the cooldown runnables that would have re-enabled them belonged to the old
        // instance.
        Object lastSavedConfiguration = getActivity().getLastNonConfigurationInstance();
        if (lastSavedConfiguration != null) {
            accounts = (UserEntry[]) lastSavedConfiguration;
            for (UserEntry account : accounts) {
                if (account.isHotp) {
                    account.canRefresh = true;
                }
            }
        }

        // A restored state only brings back the uninstall intent and pending key parameters, so
        // the import and the launch-intent handling run only on a fresh creation.
        if (savedInstanceState != null) {
            oldAppUninstallIntent = savedInstanceState.getParcelable("oldAppUninstallIntent");
            saveKeyParams = (SaveKeyParams) savedInstanceState.getSerializable("saveKeyDialogParams");
        } else {
            OptionalFeatures optionalFeatures = AppContextProvider.getOptionalFeatures();
            ((OptionalFeaturesImpl)optionalFeatures).attachFragment(AccountModel.this);
            ensureDataImport();
            Intent intent = getActivity().getIntent();
            if (intent != null) {
                String action = intent.getAction();
                if (action != null) {
                    // A scan intent that carries a URI is saved through the confirmed path, which
                    // also removes older records for the same account.
                    if (ACTION_SCAN_BARCODE.equals(action)) {
                        if (intent.getData() != null) {
                            handleSaveKeyUri(getActivity(), false, intent.getData(), true);
                        }
                    } else if ("delete_user".equals(action)) {
                        // The key stored before the password screen is split into "&&" fields and
                        // padded to four; field 3 keys the broker caches, which are purged and
                        // written back using the activity, or the stored app context when
                        // detached.
                        String[] values = padFields(AppUtils.getInstance().getUserToBeDelete().split("&&"), 4);
                        if (!AppUtils.getInstance().isBlank(values[3])) {
                            AppUtils.brokerImageCache.remove(values[3]);
                            AppUtils.urlCache.remove(values[3]);
                            AppUtils.brokerInfoUrl2Cache.remove(values[3]);
                            AppUtils.brokerNameCache.remove(values[3]);
                            if (null == getActivity()) {
                                AppUtils.getInstance().saveMap(AppUtils.appContext, AppUtils.mapImageKey, AppUtils.brokerImageCache);
                                AppUtils.getInstance().saveMap(AppUtils.appContext, AppUtils.mapUrlKey, AppUtils.urlCache);
                                AppUtils.getInstance().saveMap(AppUtils.appContext, AppUtils.mapUrl2Key, AppUtils.brokerInfoUrl2Cache);
                                AppUtils.getInstance().saveMap(AppUtils.appContext, AppUtils.mapNameKey, AppUtils.brokerNameCache);
                            } else {
                                AppUtils.getInstance().saveMap(getActivity(), AppUtils.mapImageKey, AppUtils.brokerImageCache);
                                AppUtils.getInstance().saveMap(getActivity(), AppUtils.mapUrlKey, AppUtils.urlCache);
                                AppUtils.getInstance().saveMap(getActivity(), AppUtils.mapUrl2Key, AppUtils.brokerInfoUrl2Cache);
                                AppUtils.getInstance().saveMap(getActivity(), AppUtils.mapNameKey, AppUtils.brokerNameCache);
                            }
                        }
                        // The database delete uses the full stored key; clearing it afterwards
                        // means a repeated launch intent finds nothing to delete.
                        accountDb.deleteAccount(AppUtils.getInstance().getUserToBeDelete());
                        AppUtils.getInstance().setUserToBeDelete("");
                        deleteMode = false;
                        refreshList(true);
                    }
                }
            }
        }

        // The new adapter is not attached here; the list stays hidden until a full reload in
        // refreshList attaches an adapter and makes the list visible.
        userItems.clear();
        for (int i = 0; i < accounts.length; i++) {
            userItems.add(accounts[i]);
        }
        adapter = new AccountAdapter(getActivity(), R.layout.user_row, userItems);
        userList.setVisibility(View.GONE);
        userList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {

                // Only HOTP rows carry a PinRefreshListener tag, and next_otp is enabled only when
                // the entry may refresh, so clicks on time-based rows or rows in cooldown do
                // nothing but announce the selection.
                PinRefreshListener pinRefresher = (PinRefreshListener) view.getTag();
                View nextOtp = view.findViewById(R.id.next_otp);
                if (pinRefresher != null && nextOtp.isEnabled()) {
                    pinRefresher.onClick(view);
                }

                userList.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_SELECTED);
            }
        });

        try {
            // Failures while attaching the drag listeners are printed and do not stop creation.
            userList.setDropListener(dropListener);
            userList.setRemoveListener(removeListener);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        final String name = getString(R.string.app_name);
        // For request code 31337 with RESULT_OK, the "SCAN_RESULT" text is parsed as a URI;
        // missing text yields a null URI, which handleSaveKeyUri rejects with the invalid-code
        // dialog.
        if (requestCode == 31337 && resultCode == Activity.RESULT_OK) {
            String contents = null;
            if (data != null)
                contents = data.getStringExtra("SCAN_RESULT");
            Uri uri = null;
            if (contents != null) {
                uri = Uri.parse(contents);
            }
            handleSaveKeyUri(getActivity(), false, uri, false);
        }
    }

    /**
     * Handles user selection of a menu item from the context menu.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // The menu info id indexes accounts directly; ArrayAdapter reports an item's position as
        // its id.
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        long id = info.id;
        final String accountName = accounts[(int) id].accountKey;

        switch (item.getItemId()) {
            // Opens the code-check screen for this account, passing the account key as the "user"
            // extra.
            case 0:
                // launch activity
                Intent checkCodeIntent = new Intent("android.intent.action.VIEW");
                checkCodeIntent.setClass(getActivity(), CheckCodeActivity.class);
                checkCodeIntent.putExtra("user", accountName);
                startActivity(checkCodeIntent);
                return true;
            case 1:

                Activity activity = getActivity();

                // The rename dialog starts with the current key; RenameListener does the rename
                // when the dialog is submitted.
                final View view = activity.getLayoutInflater().inflate(R.layout.rename, (ViewGroup) getView().findViewById(R.id.rename_root));
                final EditText editText = (EditText) view.findViewById(R.id.rename_edittext);
                editText.setText(accountName);
                new AlertDialog.Builder(activity).setTitle(String.format(getString(R.string.rename_message), accountName)).setView(view).setPositiveButton(R.string.submit, new RenameListener(this, editText, accountName, activity)).setNegativeButton(R.string.cancel, null).show();

                return true;
            case 2:
                View content = getActivity().getLayoutInflater().inflate(R.layout.remove_account_prompt, null, false);
                WebView webView = (WebView) content.findViewById(R.id.web_view);
                webView.setBackgroundColor(0x0000000);  // transparent effect
                double textSizeDp = 10;
                // factor is pixels per dp: at density 2.0, 10 dp is 20 px, so the factor is 2, and
                // a 28 px prompt gives the WebView a default font of 14.
                double factor = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, (float) textSizeDp, getResources().getDisplayMetrics()) / textSizeDp;
                webView.getSettings().setDefaultFontSize((int) (enterPinPrompt.getTextSize() / factor));
                // The message wording depends on accountDb.isGoogleAccount for this key.
                String message = accountDb.isGoogleAccount(accountName) ? getString(R.string.remove_google_account_dialog_message) : getString(R.string.remove_account_dialog_message);
                // Wrapping the text in a transparent, white-text body lets the dialog's own
                // background show through the WebView.
                String htmlMessage = "<html><body style=\"background-color: transparent;\" text=\"white\">" + message + "</body></html>";
                webView.loadDataWithBaseURL(null, htmlMessage, "text/html", "utf-8", null);
                new AlertDialog.Builder(getActivity()).setTitle(
                        getString(R.string.remove_account_dialog_title, accountName)).setView(content).setIcon(android.R.drawable.ic_dialog_alert).setPositiveButton(
                        R.string.remove_account_dialog_button_remove,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // The database delete comes first, so the full reload below no
                                // longer lists the account.
                                accountDb.deleteAccount(accountName);
                                refreshList(true);
                            }
                        }).setNegativeButton(R.string.cancel, null).show();
                return true;
            case 3:
                // Get clipboard service
                ClipboardManager clipboard = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                // Copy to clip
                clipboard.setText(accounts[(int) info.id].pin);
                return true;
            default:
                return super.onContextItemSelected(item);
        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
        // Builds no menu items: outside delete mode a long press copies the row's code, taken from
        // the array refreshList shared through setmUsers, and shows a centred toast.
        if (!deleteMode) {
            AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
            // Get clipboard service
            ClipboardManager clipboard = (ClipboardManager) AppUtils.appContext.getSystemService(Context.CLIPBOARD_SERVICE);
            UserEntry currentUser = AppUtils.getInstance().getmUsers()[(int) info.id];
            // Copy to clip
            clipboard.setText(currentUser.pin);

            String id = AppUtils.appContext.getResources().getString(R.string.pinlist_copyToClipBaord);
            Toast toast = Toast.makeText(AppUtils.appContext, id, Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflated unattached; onActivityCreated looks up the list and empty-state views inside
        // this layout.
        return inflater.inflate(R.layout.main, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        IntentFilter userActionFilter = new IntentFilter();
        userActionFilter.addAction("mainEditBtnClick");
        // With a broadcast permission given, only senders that hold
        // AppContext.BROADCAST_PERMISSION reach the receiver.
        getActivity().registerReceiver(userActionReceiver, userActionFilter, AppContext.BROADCAST_PERMISSION, null);
        receiverRegistered = true;

        // Does nothing while an earlier import is still pending.
        ensureDataImport();
        if (AppUtils.isBackground){
            // Runs DelayedTask after 500 ms through AppUtils when AppUtils.isBackground is set.
            AppUtils.getInstance().postDelayed2(new DelayedTask(), 500);
        }
    }

    @Override
    public void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);
        // Same keys as those read back in onActivityCreated.
        outState.putParcelable("oldAppUninstallIntent", oldAppUninstallIntent);
        outState.putSerializable("saveKeyDialogParams", saveKeyParams);
    }

    @Override
    public void onStart() {
        super.onStart();

        // Cancelling first means a restart replaces the ticker instead of adding a second one.
        cancelTicker();
        ticker = new TotpTicker(totpCounter, totpClock, 100);
        ticker.setListener(new TickListener(AccountModel.this));
        ticker.start();

        if (AppUtils.isNetworkChecked == false) {
            // Until AppUtils.isNetworkChecked is set, the app's launch activity is restarted with
            // CLEAR_TOP.
            Intent i = getActivity().getPackageManager().getLaunchIntentForPackage(getActivity().getPackageName());
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(i);
        }
    }

    @Override
    public void onStop() {
        if (ticker != null) {
            ticker.stop();
            ticker = null;
        }
        // Unregistering a receiver that is not registered throws, so the flag keeps this to once
        // per registration.
        if (receiverRegistered) {
            IntentFilter userActionFilter = new IntentFilter();
            userActionFilter.addAction("mainEditBtnClick");
            getActivity().unregisterReceiver(userActionReceiver);
            receiverRegistered = false;
        }

        super.onStop();
    }

    @Override
    public void startActivity(Intent intent) {
        // A test listener may take over the launch; otherwise the fragment starts the activity as
        // usual.
        StartActivityListener listener = AppContextProvider.getStartActivityListener();
        if (listener != null && listener.interceptActivity(getActivity(), intent)) {
            // This test is only here to support testing.
        } else {
            super.startActivity(intent);
        }
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        // Same interception rule as startActivity, applied to launches that return a result.
        StartActivityListener listener = AppContextProvider.getStartActivityListener();
        if (listener != null && listener.interceptActivity(getActivity(), intent)) {
            // This test is only here to support testing.
        } else {
            super.startActivityForResult(intent, requestCode);
        }
    }

    /**
     * Starts the import only when none is pending; each callback does nothing once the activity is
     * finishing.
     */
    private void ensureDataImport() {
        if (dataImportPending) {
            return;
        }

        dataImportPending = true;
        AppContextProvider.getDataImportController().startDataImport(getActivity(),
                new DataImportListener() {
                    @Override
                    public void onOldAppUninstallIntent(Intent uninstallIntent) {
                        if (AccountModel.this.getActivity().isFinishing()) {
                            return;
                        }
                        // Kept in a field so onSaveInstanceState can carry it across recreation
                        // before dialog 12 is requested.
                        oldAppUninstallIntent = uninstallIntent;
                        AccountModel.this.getActivity().showDialog(12);
                    }

                    @Override
                    public void onImportSuccess() {
                        if (AccountModel.this.getActivity().isFinishing()) {
                            return;
                        }
                        // A full reload shows accounts brought in by the import before optional
                        // features are told it finished.
                        refreshList(true);
                        OptionalFeatures optionalFeatures = AppContextProvider.getOptionalFeatures();
                        ((OptionalFeaturesImpl)optionalFeatures).onImportComplete(AccountModel.this.getActivity());
                    }

                    @Override
                    public void onImportCleared() {
                        if (AccountModel.this.getActivity().isFinishing()) {
                            return;
                        }
                        dataImportPending = false;
                    }
                });
    }

    private DragSortListView.DropListener dropListener = new DragSortListView.DropListener() {

        @Override
        public void drop(int from, int to) {
            // The database and the adapter are reordered the same way, so no reload is needed.
            // Example: dropping from 0 to 2 removes the first item and inserts it at index 2 of
            // the shorter list. The accounts array keeps its old order until the next full reload.
            if (from != to) {
                accountDb.moveAccount(from, to);
                UserEntry item = adapter.getItem(from);
                adapter.remove(item);
                adapter.insert(item, to);
            }
        }
    };

    private DragSortListView.RemoveListener removeListener =
            new DragSortListView.RemoveListener() {
                @Override
                public void remove(int which) {
                    // Removes the row from the adapter only; the database still holds the account.
                    UserEntry remove = adapter.getItem(which);
                    adapter.remove(remove);
                }
            };

    private void updatePhase(double newPhase) {
        this.phase = newPhase;
        // Only rows currently attached to the list are updated; rows built later take the stored
        // phase in getView.
        int count = userList.getChildCount();
        for (int i = 0; i < count; ++i) {
            View accountView = userList.getChildAt(i);
            CountdownIndicator countdownIndicator = (CountdownIndicator) accountView.findViewById(R.id.countdown_icon);
            if (countdownIndicator != null) {
                countdownIndicator.setPhase(phase);
            }
        }
    }

    /**
     * A full reload happens when reloadOTPs is set or the number of accounts changed; it builds
     * new entries, attaches a new adapter and shares the array with AppUtils. Otherwise the
     * existing entries are updated in place: time-based codes are regenerated, HOTP codes are
     * kept, and the adapter is only notified.
     */
    public void refreshList(boolean reloadOTPs) {
        final ArrayList<String> accountList = new ArrayList();
        accountDb.listAccounts(accountList);

        int accountCount = accountList.size();

        if (accountCount > 0) {

            // Falls back to the main activity's pin list view when onActivityCreated did not run
            // on this instance.
            if (nullUserList == null)
                nullUserList = (LinearLayout) LanberelFragmentMainActivity.mPinListView.findViewById(R.id.null_user_list);

            if (nullUserList != null)
                nullUserList.setVisibility(View.GONE);

            // Example: 3 held entries and 4 listed names forces a full reload even when reloadOTPs
            // is false.
            boolean isAccountNameListUpdated = accounts.length != accountCount;
            boolean reloadAll = reloadOTPs ? true : isAccountNameListUpdated;
            if (reloadAll) {
                accounts = new UserEntry[accountCount];
                // The same array object is shared, so later in-place updates are also seen through
                // AppUtils.
                AppUtils.getInstance().setmUsers(accounts);//for copy the pin to clipboard
            }
            for (int i = 0; i < accountCount; i++) {
                String account = accountList.get(i);
                try {
                    // Codes are never forced here, so HOTP accounts keep their last code or the
                    // placeholder.
                    loadAccount(account, i, false);
                } catch (OtpException e) {
                    // Not supported, so don't load it.
                }
            }

            if (reloadAll) {
                if (userList == null)
                    userList = (DragSortListView) LanberelFragmentMainActivity.mPinListView.findViewById(R.id.user_list);

                userItems.clear();
                for (int i = 0; i < accounts.length; i++) {
                    userItems.add(accounts[i]);
                }
                if (AppUtils.appContext != null) {
                    // The global app context is preferred because this method can run on an
                    // instance whose getActivity is null.
                    adapter = new AccountAdapter(AppUtils.appContext, R.layout.user_row, userItems);
                } else {
                    adapter = new AccountAdapter(getActivity(), R.layout.user_row, userItems);
                }
                userList.setAdapter(adapter);
            }

            adapter.notifyDataSetChanged();

            // The context menu is registered when the list first becomes visible, not on every
            // refresh.
            if (userList.getVisibility() != View.VISIBLE) {
                userList.setVisibility(View.VISIBLE);
                registerForContextMenu(userList);
            }

        } else {
            // With no accounts the list is hidden and the empty message is shown instead.
            accounts = new UserEntry[0];
            userList.setVisibility(View.GONE);

            nullUserList.setVisibility(View.VISIBLE);
            final TextView blankList = (TextView) LanberelFragmentMainActivity.mPinListView.findViewById(R.id.blank_list_textview);
            blankList.setText(getResources().getString(R.string.message_pinlist_no_data));
        }

        // Same fallback lookup as above, after which both views follow the final accounts length.
        if (noAccountsView == null)
            noAccountsView = LanberelFragmentMainActivity.mPinListView.findViewById(R.id.content_no_accounts);
        if (accountsPresentView == null)
            accountsPresentView = LanberelFragmentMainActivity.mPinListView.findViewById(R.id.content_accounts_present);
        noAccountsView.setVisibility(accounts.length > 0 ? View.GONE : View.VISIBLE);
        accountsPresentView.setVisibility(accounts.length > 0 ? View.VISIBLE : View.GONE);
    }

    /**
     * Reuses the entry already in the slot, so a held HOTP code survives; an empty slot gets the
     * placeholder text getView recognises. HOTP codes are generated only when computePin is set,
     * time-based codes on every call. accountFill must be a valid index into accounts.
     */
    public void loadAccount(String account, int accountFill, boolean computePin) throws OtpException {
        // If HOTP, we reuse the previous PIN value instead of calculating a new one
        UserEntry userEntry;
        if (accounts[accountFill] != null) {
            userEntry = accounts[accountFill];
        } else {
            userEntry = new UserEntry();
            userEntry.pin = "_ _ _ _ _ _";
            userEntry.canRefresh = true;
        }

        userEntry.isHotp = accountDb.getOtpType(account) == OtpType.HOTP;
        userEntry.accountKey = account;

        otpProvider = AppContextProvider.getOtpProvider();

        if (userEntry.isHotp) {
            if (computePin) {
                userEntry.pin = otpProvider.generatePin(account);
                userEntry.canRefresh = true;
            }
        } else {
            userEntry.pin = otpProvider.generatePin(account);
            userEntry.canRefresh = true;
        }
        accounts[accountFill] = userEntry;
    }


    /**
     * For HOTP, blocks generating the next code for a short time after a click.
     */
    private class PinRefreshListener implements View.OnClickListener {

        /**
         * Created when getView builds the row, so the delayed runnables post back to that thread.
         */
        private final Handler handler = new Handler();
        private final UserEntry account;

        PinRefreshListener(UserEntry account) {
            this.account = account;
        }

        @Override
        public void onClick(View view) {
            // Entries are matched by identity; a listener made before a full reload finds no
            // match, because the reload built new entries, and throws.
            int accountPos = -1;
            int numAccounts = accounts.length;
            for (int i = 0; i < numAccounts; i++) {
                if (accounts[i] == account) {
                    accountPos = i;
                    break;
                }
            }
            if (accountPos == -1) {
                throw new RuntimeException("Account not in list: " + account);
            }

            try {
                loadAccount(account.accountKey, accountPos, true);
            } catch (OtpException e) {
                OptionalFeatures optionalFeatures = AppContextProvider.getOptionalFeatures();
                ((OptionalFeaturesImpl)optionalFeatures).onPinError(getActivity(), account.accountKey, e);
                return;
            }
            // Captured after the new code is generated: the 5-second cooldown then re-enables the
            // button, and the 2-minute runnable clears the code only if it has not changed since.
            // Example: a click at 0 s gives A and one at 10 s gives B; at 120 s the first runnable
            // sees B and leaves it, and at 130 s the second clears B.
            final String oldPin = account.pin;
            account.canRefresh = false;
            adapter.notifyDataSetChanged();

            // After the cool down period, refresh the view to enable the button.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    account.canRefresh = true;
                    adapter.notifyDataSetChanged();
                }
            }, 5 * 1000);

            // After the expiry time, replace the code with the empty placeholder.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!oldPin.equals(account.pin)) {
                        // The HOTP account's PIN has changed, so don't erase the current PIN.
                        return;
                    }

                    account.pin = getString(R.string.empty_pin);
                    adapter.notifyDataSetChanged();
                }
            }, 2 * 60 * 1000);
        }
    }

    /**
     * One list row: the account's key, its current code text and the HOTP flags read by the
     * adapter.
     */
    public static class UserEntry {
        // Whether the next code may be generated now.
        private boolean canRefresh;
        /**
         * Set from the database's OTP type on every loadAccount call.
         */
        private boolean isHotp = false;
        /**
         * The displayed code, or the placeholder until a code is generated.
         */
        String pin;
        /**
         * Full database key made of "&&"-separated fields: 0 and 1 form the code-cache key, 3 keys
         * the broker caches and reveal state, and 4 is shown as the account id.
         */
        String accountKey;
    }

    class AccountAdapter extends ArrayAdapter<UserEntry> {

        public AccountAdapter(Context context, int textViewResourceId,
                              ArrayList<UserEntry> objects) {
            super(context, textViewResourceId, objects);
        }

        /**
         * Rows can be recycled, so each branch below sets every listener, tag and visibility it
         * depends on.
         */
        public View getView(int position, View convertView, final ViewGroup parent) {
            View rowView = convertView;

            // Inflates with the global app context rather than the adapter's context.
            LayoutInflater vi = LayoutInflater.from(AppUtils.appContext);

            final UserEntry entry = getItem(position);

            if (rowView == null) {
                rowView = vi.inflate(R.layout.user_row, null);
            }
            final ImageView deleteBtn = (ImageView) rowView.findViewById(R.id.delete_btn);
            final TextView regId = (TextView) rowView.findViewById(R.id.reg_id);
            final ImageView companyLogo = (ImageView) rowView.findViewById(R.id.broker_logo);
            final ImageView draghandle = (ImageView) rowView.findViewById(R.id.dragHandleButton);
            final LinearLayout mainDetail1 = (LinearLayout) rowView.findViewById(R.id.main_detail_1);
            final LinearLayout mainDetail2 = (LinearLayout) rowView.findViewById(R.id.next_otp_layer);
            final TextView pinValue = (TextView) rowView.findViewById(R.id.pin_value);
            TextView currentTextView = (TextView) rowView.findViewById(R.id.current_user);
            final TextView hidden_user_id = (TextView) rowView.findViewById(R.id.hidden_user_id);
            final View nextButton = rowView.findViewById(R.id.next_otp);
            final CountdownIndicator countdownIndicator =
                    (CountdownIndicator) rowView.findViewById(R.id.countdown_icon);

            final LinearLayout mainDetail3 = (LinearLayout) rowView.findViewById(R.id.main_detail_2);
            final TextView pinValue2 = (TextView) rowView.findViewById(R.id.pin_value2);
            final TextView showTokenBtn = (TextView) rowView.findViewById(R.id.showTokenBtn);
            final TextView tokenCountdown = (TextView) rowView.findViewById(R.id.tokenCountdown);
            final ProgressBar progressBar = (ProgressBar) rowView.findViewById(R.id.progressBar);
            // Padded to five fields so indexes 0 to 4 are readable. Example: "a&&b&&c&&d" gives
            // ["a","b","c","d",""]; the broker lookups use "d" and the account id caption shows
            // nothing after it.
            final String[] itemFields = padFields(entry.accountKey.split("&&"), 5);
            final String secret = entry.accountKey;
            // Without field 3 the logo, caption and hidden id keep whatever the recycled view
            // held.
            if (!AppUtils.getInstance().isBlank(itemFields[3])) {
                String getResult = AppUtils.brokerImageCache.get(itemFields[3]);
                if (!AppUtils.getInstance().isBlank(getResult)) {
                    byte[] imageBytes = Base64.decode(getResult, Base64.DEFAULT);
                    Bitmap decodedImage = BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length);
                    companyLogo.setImageBitmap(decodedImage);
                }
                String brokerName = AppUtils.brokerNameCache.get(itemFields[3]);
                // With AppUtils.isVibrateEnabled set, the broker name is shown above the account
                // id caption.
                if (AppUtils.isVibrateEnabled) {
                    currentTextView.setText(brokerName + "\n\n" + AppUtils.appContext.getResources().getString(R.string.acc_id_caption) + itemFields[4]);
                } else {
                    currentTextView.setText(AppUtils.appContext.getResources().getString(R.string.acc_id_caption) + itemFields[4]);
                }

                // One package name gets a larger account caption size of 18.
                if (getContext().getPackageName().equals("hk.com.lanberel.qmis.token")) {
                    currentTextView.setTextSize(18);
                }
                // Holds the same fields 1 and 0 key used for otpCache and featureFlags.
                hidden_user_id.setText(itemFields[1] + "&&" + itemFields[0]);
            }

            // For the two listed package names the registration id line is left unset.
            if (getContext().getPackageName().equals("hk.com.lanberel.uob.token")
                    || getContext().getPackageName().equals("hk.com.lanberel.css.token")) {
            } else {
                regId.setText(AppUtils.appContext.getResources().getString(R.string.reg_id_caption) + itemFields[3]);
                if (getContext().getPackageName().equals("hk.com.lanberel.qmis.token")) {
                    regId.setTextSize(18);
                }
            }

            // Only records the key and asks for the password; the delete_user branch of
            // onActivityCreated does the deletion using this same stored key.
            deleteBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    deleteMode = false;
                    AppUtils.getInstance().setUserToBeDelete(entry.accountKey);
                    Intent confirmIntent = new Intent(getActivity(), LanberelInputPasswordActivity.class);
                    getActivity().startActivity(confirmIntent);
                }
            });

            // Both names point at the same progress bar.
            final ProgressBar countdown = progressBar;
            final ProgressBar clickBar = progressBar;

            final TextView showBtn = showTokenBtn;

            // Reveals the second code for 90 seconds and records the reveal in AppUtils keyed by
            // field 3, so rebuilt rows can restore it. Each tick writes the seconds left, e.g.
            // 60000 ms gives "60", and the finish step clears all three records and refreshes the
            // list.
            showBtn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    pinValue2.setVisibility(View.VISIBLE);
                    showTokenBtn.setVisibility(View.INVISIBLE);
                    tokenCountdown.setVisibility(View.VISIBLE);
                    clickBar.setVisibility(View.VISIBLE);

                    AppUtils.revealedRows.add(itemFields[3]);
                    // Stores the code as shown at reveal time, so the revealed text stays fixed
                    // even when the entry gets a new code.
                    AppUtils.revealedOtps.put(itemFields[3], entry.pin);
                    AppUtils.revealSecondsLeft.put(itemFields[3], "90");
                    clickBar.setProgress(100);
                    new CountDownTimer(90000, 1000) {
                        public void onTick(long millisUntilFinished) {
                            tokenCountdown.setText("" + millisUntilFinished / 1000);
                            clickBar.setProgress((int) (millisUntilFinished / 1000));
                            AppUtils.revealSecondsLeft.put(itemFields[3], "" + millisUntilFinished / 1000);
                        }

                        public void onFinish() {
                            pinValue2.setVisibility(View.INVISIBLE);
                            showTokenBtn.setVisibility(View.VISIBLE);
                            tokenCountdown.setVisibility(View.INVISIBLE);
                            clickBar.setVisibility(View.INVISIBLE);
                            AppUtils.revealedRows.remove(itemFields[3]);
                            AppUtils.revealedOtps.remove(itemFields[3]);
                            AppUtils.revealSecondsLeft.remove(itemFields[3]);
                            refreshList(false);
                        }

                    }.start();
                }
            });

            //update the progress bars according to existing otp
            if (AppUtils.isLoginPageVisible) {
                // While the login page is visible, the first detail block is shown and the reveal
                // button is hidden.
                mainDetail1.setVisibility(LinearLayout.VISIBLE);
                mainDetail3.setVisibility(LinearLayout.INVISIBLE);
                showBtn.setVisibility(View.INVISIBLE);
            } else {
                mainDetail1.setVisibility(LinearLayout.INVISIBLE);
                mainDetail3.setVisibility(LinearLayout.VISIBLE);
                showBtn.setVisibility(View.VISIBLE);

                // A revealed row built again starts another timer from the stored seconds, e.g.
                // "42" gives a 42000 ms timer. That timer only updates the display, and its finish
                // just removes the stored seconds.
                if (AppUtils.revealedRows.contains(itemFields[3])) {
                    pinValue2.setVisibility(View.VISIBLE);
                    showTokenBtn.setVisibility(View.INVISIBLE);
                    tokenCountdown.setVisibility(View.VISIBLE);
                    countdown.setVisibility(View.VISIBLE);

                    if (AppUtils.revealSecondsLeft.get(itemFields[3]) != null) {
                        // A stored "0" means no time is left, so no timer is started.
                        if (!AppUtils.revealSecondsLeft.get(itemFields[3]).toString().equals("0")) {

                            new CountDownTimer(Integer.parseInt(AppUtils.revealSecondsLeft.get(itemFields[3]).toString()) * 1000, 1000) {

                                public void onTick(long millisUntilFinished) {
                                    tokenCountdown.setText("" + millisUntilFinished / 1000);
                                    countdown.setProgress((int) (millisUntilFinished / 1000));
                                }

                                public void onFinish() {
                                    AppUtils.revealSecondsLeft.remove(itemFields[3]);
                                }
                            }.start();
                        }
                    }
                } else {
                    pinValue2.setVisibility(View.INVISIBLE);
                    showTokenBtn.setVisibility(View.VISIBLE);
                    tokenCountdown.setVisibility(View.INVISIBLE);
                    countdown.setVisibility(View.INVISIBLE);
                }
            }
            //update the otp according to pending_otp_request list
            if (AppUtils.revealedRows.contains(itemFields[3])) {
                pinValue2.setVisibility(View.VISIBLE);
                mainDetail2.setVisibility(View.VISIBLE);
            } else if (!AppUtils.isLoginPageVisible) {
                pinValue.setVisibility(View.INVISIBLE);
                mainDetail2.setVisibility(View.INVISIBLE);
            }

            if (entry.isHotp) {
                nextButton.setVisibility(View.VISIBLE);
                // The button is enabled only outside the cooldown that PinRefreshListener starts.
                nextButton.setEnabled(entry.canRefresh);
                ViewGroup viewGroup = (ViewGroup) rowView;
                // Blocking focus on child views lets the list receive the row click that
                // onItemClick forwards through the tag.
                viewGroup.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);

                PinRefreshListener pinRefresher = new PinRefreshListener(entry);
                nextButton.setOnClickListener(pinRefresher);
                rowView.setTag(pinRefresher);

                countdownIndicator.setVisibility(View.GONE);
            } else {
                nextButton.setVisibility(View.GONE);
                nextButton.setOnClickListener(null);
                // Clearing the listener and tag keeps a recycled HOTP row from making a time-based
                // row refreshable.
                rowView.setTag(null);
                countdownIndicator.setVisibility(View.VISIBLE);

                countdownIndicator.setPhase(phase);
            }

            // Assign pin value in text view and reduce its size when no code is available
            if ("_ _ _ _ _ _".equals(entry.pin)) {
                pinValue.setTextScaleX(0.87f);
            } else {
                pinValue.setTextScaleX(1f);
            }
            String otpPin = "";
            for (String item : itemFields) {
                otpPin = otpPin + item + ", ";
            }
            // When AppUtils.maxAttempts is 60 the cached and live codes alternate per account
            // through featureFlags. Trace: first draw shows live P1, caches it and sets the flag;
            // the next draw shows cached P1 and clears the flag; the next shows live P2 and caches
            // it. While showOtps is set, the cached code is shown instead.
            if (AppUtils.maxAttempts == 60) {
                if (showOtps) {

                    if (AppUtils.isDebugLogging) {
                        pinValue.setText("OTP: " + otpCache.get(itemFields[1] + "&&" + itemFields[0]));
                    } else {
                        pinValue.setText(otpCache.get(itemFields[1] + "&&" + itemFields[0]));
                    }

                } else {

                    if ((null != AppUtils.featureFlags.get(itemFields[1] + "&&" + itemFields[0])) && AppUtils.featureFlags.get(itemFields[1] + "&&" + itemFields[0]) && (null != otpCache.get(itemFields[1] + "&&" + itemFields[0]))) {

                        if (AppUtils.isDebugLogging) {
                            pinValue.setText("OTP: " + otpCache.get(itemFields[1] + "&&" + itemFields[0]));
                        } else {
                            pinValue.setText(otpCache.get(itemFields[1] + "&&" + itemFields[0]));
                        }
                        AppUtils.featureFlags.put(itemFields[1] + "&&" + itemFields[0], false);
                    } else {
                        if (AppUtils.isDebugLogging) {
                            pinValue.setText("OTP: " + entry.pin);
                        } else {
                            pinValue.setText(entry.pin);
                        }
                        otpCache.put(itemFields[1] + "&&" + itemFields[0], entry.pin);

                        AppUtils.featureFlags.put(itemFields[1] + "&&" + itemFields[0], true);
                    }
                }
            } else {
                // Otherwise the live code is always shown, with an "OTP: " prefix when debug
                // logging is on.
                if (AppUtils.isDebugLogging) {
                    pinValue.setText("OTP: " + entry.pin);
                } else {
                    pinValue.setText(entry.pin);
                }
            }

            // The revealed copy wins over the live code, so the revealed text does not change
            // until the reveal ends.
            if (!AppUtils.getInstance().isBlank(AppUtils.revealedOtps.get(itemFields[3]))) {
                pinValue2.setText(AppUtils.revealedOtps.get(itemFields[3]));
            } else {
                pinValue2.setText(entry.pin);
            }

            // Set row by row but from the same static flag, so every row agrees on whether
            // dragging is on.
            if (deleteMode) {
                deleteBtn.setVisibility(View.VISIBLE);
                draghandle.setVisibility(View.VISIBLE);
                userList.setDragEnabled(true);
            } else {
                deleteBtn.setVisibility(View.INVISIBLE);
                draghandle.setVisibility(View.INVISIBLE);
                userList.setDragEnabled(false);
            }

            // Ends the cached-code pass once the row at the last position has been built.
            if (getCount() == (position + 1)) {
                showOtps = false;
            }
            return rowView;
        }
    }

    /**
     * Serializable so onSaveInstanceState can put the pending key into the bundle.
     */
    private static class SaveKeyParams implements Serializable {
        private final String accountName;
        private final String secret;
        private final OtpType otpType;
        private final Integer counter;

        SaveKeyParams(String accountName, String secret, OtpType otpType, Integer counter) {
            this.accountName = accountName;
            this.secret = secret;
            this.otpType = otpType;
            this.counter = counter;
        }
    }

    /**
     * Saves the secret for the given account name and type.
     */
    final void saveAccount(String accountName, String secret, String accountID, OtpType type, Integer counter) {
        Context appContext = AppUtils.appContext;
        if (null != accountID) {// serverCode
        } else {
            accountID = accountName; // userCode
        }
        boolean saved = false;
        if (secret != null) {

            AccountDatabase accountDbInstance = AppContextProvider.getAccountDb();
            accountDbInstance.addAccount(accountName, secret, accountID, type, counter);

            OptionalFeatures optionalFeatures = AppContextProvider.getOptionalFeatures();

            ((OptionalFeaturesImpl) optionalFeatures).onAccountSaved(appContext, accountName);

            if (!AppUtils.isRegistered) {
                Vibrator v = (Vibrator) appContext.getSystemService(Context.VIBRATOR_SERVICE);
                v.vibrate(200);
            }
            saved = true;
        } else {
            Log.e("Robin", "Trying to save an empty secret key");
        }
        if (saved && !AppUtils.isRegistered) {
            final ArrayList<String> accountList = new ArrayList();
            accountDb.listAccounts(accountList);
            int accountCount = accountList.size();
            if (accountCount > 0) {
                // The database and the adapter move the same way, last to first, so the list order
                // matches the database before the reload.
                accountDb.moveAccount(accountCount - 1, 0);
                if (adapter.getCount() > 0) {
                    UserEntry item = adapter.getItem(adapter.getCount() - 1);
                    adapter.remove(item);
                    adapter.insert(item, 0);
                }
            }
            refreshList(true);
        }
    }

    /**
     * Builds a parameter string such as "srcApp=p&resultCode=r&UserCode=u&token=t&time=s",
     * encrypts it with AesCipher and AppUtils.callerAesKey, URL-encodes the result and starts the
     * callback action with it in the "para" extra. A null callback or the literal text "null"
     * sends nothing, and crypto or encoding errors are printed and swallowed.
     */
    public static void sendResultIntent(String package_info, String result_code, String callback, String accountID, String callbackargs, String timestamp) {
        try {
            String para_result = "srcApp=" + package_info + "&resultCode=" + result_code + "&UserCode=" + accountID + "&token=" + callbackargs + "&time=" + timestamp;
            String encrypted_result = AesCipher.encrypt(para_result, AppUtils.callerAesKey);

            String urlEncoded_result = URLEncoder.encode(encrypted_result, "UTF-8");
            if (null != callback && (!callback.equals("null"))) {
                Intent intent = new Intent(callback);
                intent.putExtra("para", urlEncoded_result.toString());
                // NEW_TASK is needed because the launch goes through an application context, not
                // an activity.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                AppUtils.appContext.startActivity(intent);
            }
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
    }

    public void registerUri(Context appContext, Uri uri) {
        // Switches the main screen to the pin list, leaves delete mode through the edit button,
        // hides progress and stops the scanner camera before saving the key.
        AppUtils.currentPage = "P";
        LanberelFragmentMainActivity.bottomNavigation.findViewById(R.id.action_pinlist).performClick();
        LanberelFragmentMainActivity.mSettingView.setVisibility(View.GONE);
        LanberelFragmentMainActivity.mPinListView.setVisibility(View.VISIBLE);
        LanberelFragmentMainActivity.mRegistrationView.setVisibility(View.GONE);
        if (deleteMode) {
            LanberelFragmentMainActivity.mainEditBtn.performClick();
        }
        AppUtils.getInstance().hideProgress(appContext);
        AppUtils.registrationPageUrl = "";
        BarcodeScannerView scannerView = AppUtils.scannerView;
        if (scannerView != null) {
            scannerView.stopCamera();
        }
        if (uri != null) {
            // Uses the default database and the confirmed path, which also removes older records
            // for the same account.
            handleSaveKeyUri(appContext, false, uri, true);
        }
    }

    public void registerUri(Context appContext, boolean useContextForDatabase, Uri uri) {
        // Same save as the overload above but without switching screens; the caller chooses which
        // database is used.
        AppUtils.getInstance().hideProgress(appContext);
        if (uri != null) {
            handleSaveKeyUri(appContext, useContextForDatabase, uri, true);
        }
    }

    /**
     * Parses an otpauth URI and saves the key it contains.
     *
     * @param appContext  Context used to access the account database when {@code useContext} is set
     * @param useContext  Whether to use the account database for {@code appContext}
     * @param uri         An otpauth URI
     * @param needConfirm Whether the request is tracked as pending until it is saved
     */
    public void handleSaveKeyUri(Context appContext, boolean useContext, Uri uri, final boolean needConfirm) {

        // Optional features are told about every URI, including null ones, before any checks run.
        OptionalFeatures optionalFeatures = AppContextProvider.getOptionalFeatures();
        ((OptionalFeaturesImpl) optionalFeatures).onSaveKeyUri(getActivity(), uri);

        if (needConfirm) {
            // A confirmed request arriving while another is pending is dropped without any dialog.
            if (saveKeyPending) {
                // A previous request is still pending, so ignore this one.
                Log.w("Robin", "Ignoring save key Intent: previous Intent not yet confirmed by user");
                return;
            } else {
                saveKeyPending = true;
            }
        }

        if (uri == null) {
            saveKeyPending = false;
            getActivity().showDialog(DIALOG_INVALID_QR_CODE);
            return;
        }

        String scheme = uri.getScheme();
        String host = uri.getAuthority();
        OtpType type = OtpType.TOTP;

        // Requires the scheme to equal "otpauth" exactly and an authority to be present; either
        // failure shows the invalid-code dialog.
        if (!"otpauth".equals(scheme) || host == null) {
            saveKeyPending = false;
            getActivity().showDialog(DIALOG_INVALID_QR_CODE);
            return;
        }
        scheme = scheme.toLowerCase();
        String path = uri.getPath();
        if (!"otpauth".equals(scheme)) {
            Log.e(getString(R.string.app_name), "Robin: Invalid or missing scheme in uri");
            saveKeyPending = false;
            getActivity().showDialog(DIALOG_INVALID_QR_CODE);
            return;
        }
        // The counter applies only to "hotp" URIs; a non-integer counter, or any authority other
        // than "totp" or "hotp", rejects the URI silently.
        Integer counter = AccountDatabase.defaultCounter;

        if ("totp".equals(host)) {
            type = OtpType.TOTP;
        } else if ("hotp".equals(host)) {
            type = OtpType.HOTP;
            String counterParameter = uri.getQueryParameter("counter");
            if (counterParameter != null) {
                try {
                    counter = Integer.parseInt(counterParameter);
                } catch (NumberFormatException ignored) {
                    saveKeyPending = false;
                    return;
                }
            }
        } else {
            saveKeyPending = false;
            return;
        }

        String accountName = (path == null || !path.startsWith("/")) ? null
                : path.substring(1).trim();
        if (accountName != null && accountName.length() == 0) {
            accountName = null;
        }

        if (accountName == null) {
            saveKeyPending = false;
            return;
        }

        String secret = uri.getQueryParameter("secret");
        // The secret must be present and decodable by AccountDatabase.decodeSecret, or nothing is
        // saved.
        if (TextUtils.isEmpty(secret) || AccountDatabase.decodeSecret(secret) == null) {
            saveKeyPending = false;
            return;
        }

        // Replaces the field itself, so later refreshList and saveAccount calls use the database
        // picked here.
        if (useContext) {
            accountDb = AppContextProvider.getAccountDbFor(appContext);
        } else {
            accountDb = AppContextProvider.getAccountDb();
        }
        // A URI matching the stored secret, counter and type saves nothing and only ends the
        // pending request.
        if (secret.equals(accountDb.getSecret(accountName)) && counter == accountDb.getCounter(accountName)
                && type == accountDb.getOtpType(accountName)) {
            saveKeyPending = false;
        } else {

            if (needConfirm) {
                // Kept in the field so a pending save survives in the instance state. Any existing
                // records sharing the first two name fields, returned by buildAccountRecord joined
                // with "&&&", are deleted along with their broker cache entries before the new
                // account is saved. A name with fewer than two fields skips this removal.
                saveKeyParams = new SaveKeyParams(accountName, secret, type, counter);
                // Remove existing records with the same first two key fields before saving
                SaveKeyParams saveKeyParams = this.saveKeyParams;
                String[] values = saveKeyParams.accountName.split("&&");
                String accountsKey = values.length < 2 ? null : accountDb.buildAccountRecord(values[0] + "&&" + values[1]);
                if (!AppUtils.getInstance().isBlank(accountsKey)) {
                    String[] accountRecords = accountsKey.split("&&&");
                    for (int i = 0; i < accountRecords.length; i++) {
                        accountDb.deleteAccount(accountRecords[i]);
                        String[] values2 = padFields(accountRecords[i].split("&&"), 4);
                        if (!AppUtils.getInstance().isBlank(values2[3])) {
                            AppUtils.brokerImageCache.remove(values2[3]);
                            AppUtils.urlCache.remove(values2[3]);
                            AppUtils.brokerInfoUrl2Cache.remove(values2[3]);
                            AppUtils.brokerNameCache.remove(values2[3]);
                            // The caches are written back using the activity, or if detached the
                            // supplied context or the global app context, following useContext.
                            if (null == getActivity()) {
                                if (useContext) {
                                    AppUtils.getInstance().saveMap(appContext, AppUtils.mapImageKey, AppUtils.brokerImageCache);
                                    AppUtils.getInstance().saveMap(appContext, AppUtils.mapUrlKey, AppUtils.urlCache);
                                    AppUtils.getInstance().saveMap(appContext, AppUtils.mapUrl2Key, AppUtils.brokerInfoUrl2Cache);
                                    AppUtils.getInstance().saveMap(appContext, AppUtils.mapNameKey, AppUtils.brokerNameCache);
                                } else {
                                    AppUtils.getInstance().saveMap(AppUtils.appContext, AppUtils.mapImageKey, AppUtils.brokerImageCache);
                                    AppUtils.getInstance().saveMap(AppUtils.appContext, AppUtils.mapUrlKey, AppUtils.urlCache);
                                    AppUtils.getInstance().saveMap(AppUtils.appContext, AppUtils.mapUrl2Key, AppUtils.brokerInfoUrl2Cache);
                                    AppUtils.getInstance().saveMap(AppUtils.appContext, AppUtils.mapNameKey, AppUtils.brokerNameCache);
                                }
                            } else {
                                AppUtils.getInstance().saveMap(getActivity(), AppUtils.mapImageKey, AppUtils.brokerImageCache);
                                AppUtils.getInstance().saveMap(getActivity(), AppUtils.mapUrlKey, AppUtils.urlCache);
                                AppUtils.getInstance().saveMap(getActivity(), AppUtils.mapUrl2Key, AppUtils.brokerInfoUrl2Cache);
                                AppUtils.getInstance().saveMap(getActivity(), AppUtils.mapNameKey, AppUtils.brokerNameCache);
                            }
                        }
                    }
                }
                saveAccount(saveKeyParams.accountName, saveKeyParams.secret, null, saveKeyParams.otpType, saveKeyParams.counter);
                saveKeyPending = false;
            } else {
                // The unconfirmed path saves directly without removing older records that share
                // the first two fields.
                saveAccount(accountName, secret, null, type, counter);
            }

        }
    }
}
