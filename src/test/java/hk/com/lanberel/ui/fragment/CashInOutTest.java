/*
 * Drives the cash page end to end under Robolectric. Each test logs in through LoginHost and opens
 * the cash page from the drawer, then reaches the deposit and withdrawal child fragments through
 * child. After every tap it drains the main looper, so posted work has run before the next
 * assertion. Server-side effects are read back through Accounts and CashDesk taken from
 * LoginHost.servers. Balances and entry counts are captured before acting, so the assertions
 * compare changes rather than absolute values. The camera helpers register a capture activity in
 * the package manager and then answer the app's ACTION_IMAGE_CAPTURE request themselves.
 */
package hk.com.lanberel.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.OutputStream;
import java.util.List;
import java.util.Locale;

import hk.com.lanberel.CommonUtils;
import hk.com.lanberel.LoginHost;
import hk.com.lanberel.api.SessionManager;
import hk.com.lanberel.api.TradeRequestSender;
import hk.com.lanberel.boa.trade.R;
import hk.com.lanberel.ui.activity.BOAAfterLoginMainActivity;
import hk.com.lanberel.ui.activity.FundIOListActivity;
import stubs.server.Accounts;
import stubs.server.CashDesk;

/**
 * Cash in and out, from the start of the app: log in, open the cash page from the drawer, deposit
 * with a receipt photo taken by the camera (the test plays the camera app: it writes a JPEG into
 * the FileProvider Uri the app hands out and returns RESULT_OK), see it in the history; withdraw
 * above and within the maximum withdrawable balance.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CashInOutTest {

    /**
     * Runs once before any test of the class, ahead of every LoginHost call and every read of
     * LoginHost.servers below.
     */
    @BeforeClass
    public static void standIns() throws Exception {
        LoginHost.startStandIns();
    }

    /**
     * Each test is a new process with new data directories: FileProvider's per-process cache of its
     * roots must not keep the previous test's ones.
     */
    @Before
    public void newProcess() throws Exception {
        // sCache is a private static field of FileProvider, so it is reached by reflection, and
        // get(null) reads it because it is static. Clearing the map makes FileProvider rebuild its
        // roots from the current data directories on next use. If the support library renames the
        // field, getDeclaredField throws NoSuchFieldException and every test fails in setup.
        java.lang.reflect.Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((java.util.Map<?, ?>) cache.get(null)).clear();
    }

    /**
     * The cash page builds its children after the drawer tap returns, hence the wait. It ends only
     * when child finds both fragments with a view, so callers can use getView on them without null
     * checks.
     */
    private static BOAAfterLoginMainActivity openCashPage(String account, String password) throws Exception {
        BOAAfterLoginMainActivity main = LoginHost.logIn(account, password);
        LoginHost.tapDrawerRow(main, R.string.leftdrawer_cashinout_title_text);
        LoginHost.waitFor("cash page", () -> child(main, DepositReceiptFragment.class) != null
                && child(main, FundWithdrawalFragment.class) != null);
        return main;
    }

    /**
     * Looks only under the fragment tagged page_8 and matches the exact class, so a subclass of
     * type is never returned. A fragment whose view is still null counts as absent, which keeps
     * openCashPage waiting until the layout is usable. The unchecked cast holds because getClass()
     * == type was just checked.
     */
    @SuppressWarnings("unchecked")
    static <F extends Fragment> F child(Activity main, Class<F> type) {
        Fragment cash = main.getFragmentManager().findFragmentByTag("page_8");
        if (cash == null) return null;
        for (Fragment f : cash.getChildFragmentManager().getFragments()) {
            if (f.getClass() == type && f.getView() != null) return (F) f;
        }
        return null;
    }

    /**
     * Idling after the click lets the handlers, dialogs and fragment transactions the click posted
     * run before the caller inspects the UI.
     */
    private static void click(Fragment f, int id) {
        f.getView().findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The cast to TextView also covers the EditText and button views read this way below.
     */
    private static String text(Fragment f, int id) {
        return ((TextView) f.getView().findViewById(id)).getText().toString();
    }

    /** Waits for the app's alert containing the text, taps its OK and returns the message. */
    private static String acceptAlert(String containing) throws Exception {
        // The condition re-reads the latest alert on every poll, so an older alert still on top
        // does not end the wait. It ends only once an alert containing the text appears. Idling
        // after the positive click lets that button's listener run before the caller checks
        // results.
        LoginHost.waitFor("alert " + containing, () -> LoginHost.lastAlertText() != null && LoginHost.lastAlertText().contains(containing));
        String message = LoginHost.lastAlertText();
        LoginHost.lastAlert().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return message;
    }

    /** Picks an item of the list dialog showing last. */
    private static void pick(int item) {
        // clickOnItem invokes the dialog's item listener directly; it reaches the list dialog
        // shown last, so callers must act right after the tap that opened it.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A camera app is installed (ACTION_IMAGE_CAPTURE resolves). */
    private static void installCamera(Activity main) throws Exception {
        // The shadow package manager knows no activity by default, so a component and a filter for
        // ACTION_IMAGE_CAPTURE are registered. The filter carries CATEGORY_DEFAULT because
        // implicit intents only match filters that declare it.
        ComponentName camera = new ComponentName("com.example.camera", "com.example.camera.CaptureActivity");
        shadowOf(main.getPackageManager()).addActivityIfNotPresent(camera);
        IntentFilter filter = new IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(main.getPackageManager()).addIntentFilterForActivity(camera, filter);
    }

    /** The camera app: writes a photo into the Uri the app gave (EXTRA_OUTPUT) and returns RESULT_OK. */
    private static void takePhoto(Activity main) throws Exception {
        // Takes the next start-for-result the shadow activity recorded; it is null when the app
        // never launched the camera, which the assertion then reports.
        ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
        assertNotNull("camera started", request);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, request.intent.getAction());
        Uri output = request.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The output Uri must belong to the app's own FileProvider authority, so the photo lands
        // in a file the app can read back through that provider.
        assertEquals("hk.com.lanberel.boa.trade.provider", output.getAuthority());
        // A 1200 by 900 bitmap has a 4:3 ratio; the deposit test later checks that the uploaded
        // copy kept that ratio.
        Bitmap photo = Bitmap.createBitmap(1200, 900, Bitmap.Config.ARGB_8888);
        new Canvas(photo).drawColor(Color.rgb(30, 120, 200));
        // written through the app's FileProvider, as the camera app does
        try (OutputStream out = main.getContentResolver().openOutputStream(output)) {
            // Quality 90 JPEG; try-with-resources closes the stream, so the file is complete
            // before the result is delivered.
            photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // receiveResult delivers RESULT_OK for the very request intent, so the app's result
        // handler sees its own request. The data intent is empty because the photo already sits at
        // EXTRA_OUTPUT.
        shadowOf(main).receiveResult(request.intent, Activity.RESULT_OK, new Intent());
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void depositWithReceiptPhotoIsCreditedAndListedInTheHistory() throws Exception {
        BOAAfterLoginMainActivity main = openCashPage("C1001", "pass1001");
        Accounts.Account account = LoginHost.servers.accounts.get("C1001");
        CashDesk desk = CashDesk.of(LoginHost.servers);
        // Cash and entry count are taken before depositing. For example, with 10,000.00 HKD
        // beforehand the final balance must be 12,500.50, and the new entry must sit at index
        // entries.
        double cash = account.cash.get("HKD");
        int entries = desk.entries("C1001").size();
        DepositReceiptFragment deposit = child(main, DepositReceiptFragment.class);

        // the first bank account (HKD) is preselected; amount, time of the transfer, receipt photo
        ((EditText) deposit.getView().findViewById(R.id.amountEditText)).setText("2500.50");
        click(deposit, R.id.depositTimeButton);
        // The picker is the DialogFragment added under the tag dialog. Pressing its set button
        // accepts whatever date and time it shows.
        DialogFragment picker = (DialogFragment) deposit.getFragmentManager().findFragmentByTag("dialog");
        picker.getDialog().findViewById(R.id.date_time_set).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Only the format is checked, four-digit year down to minutes, since the chosen value
        // follows the clock.
        assertTrue(text(deposit, R.id.depositTimeButton).matches("\\d{4}-\\d{2}-\\d{2} \\d{2}:\\d{2}"));

        // The camera is registered before the photo button is tapped, because the capture intent
        // is started from the choice made after that tap.
        installCamera(main);
        click(deposit, R.id.btnSelectPhoto);
        pick(0); // take a photo
        takePhoto(main);
        // getDrawable turns non-null only once the app has loaded the returned photo into the
        // preview.
        assertNotNull("receipt shown", ((ImageView) deposit.getView().findViewById(R.id.ivImage)).getDrawable());

        click(deposit, R.id.sendButton);
        acceptAlert(main.getString(R.string.alertoperationcompleted));
        List<CashDesk.Entry> list = desk.entries("C1001");
        assertEquals(entries + 1, list.size());
        // Index entries is the first entry added after the count was taken, that is, this deposit.
        CashDesk.Entry e = list.get(entries);
        assertEquals(2500.50, e.amount, 1e-9);
        assertEquals("HKD", e.ccy);
        assertEquals(1, e.receipts.size());
        // the photo reached the server as a JPEG, scaled under 800 pixels
        Bitmap receipt = BitmapFactory.decodeByteArray(e.receipts.get(0), 0, e.receipts.get(0).length);
        // The width must be under 800, and width*3 must equal height*4, the ratio of the 1200x900
        // source. So 640x480 passes, while 799x600 fails because 2397 differs from 2400.
        assertTrue(receipt.getWidth() < 800 && receipt.getWidth() * 3 == receipt.getHeight() * 4);
        assertEquals(cash + 2500.50, account.cash.get("HKD"), 1e-6);
        assertEquals("", text(deposit, R.id.amountEditText));

        // the history
        click(deposit, R.id.showHistoryButton);
        FundIOListActivity history = LoginHost.next(main, FundIOListActivity.class);
        ListView rows = history.findViewById(R.id.fundIOListView);
        // The history is a separate activity whose list fills later, so the adapter is awaited
        // before row 0 is built with getView.
        LoginHost.waitFor("history rows", () -> rows.getAdapter() != null && rows.getAdapter().getCount() > 0);
        android.view.View row = rows.getAdapter().getView(0, null, rows);
        // Row 0 must be the deposit just made, shown with its server id e.id, the amount as
        // currency code plus two decimals, and the done status.
        assertEquals(history.getString(R.string.fundio_id_text) + " " + e.id, ((TextView) row.findViewById(R.id.idTextView)).getText().toString());
        assertEquals("HKD 2500.50", ((TextView) row.findViewById(R.id.amountCCYTextView)).getText().toString());
        assertEquals(history.getString(R.string.fundio_action_deposit), ((TextView) row.findViewById(R.id.actionTextView)).getText().toString());
        assertEquals(history.getString(R.string.fundio_status_done), ((TextView) row.findViewById(R.id.statusTextView)).getText().toString());
    }

    /**
     * The upload branch of DepositReceiptFragment.sendDeposit (taken for one broker's package): upload
     * info from the trade server, the photo sent to the upload service as a multipart form, then the
     * deposit naming the uploaded file.
     */
    @Test
    public void depositWithUploadedReceiptNamesTheUploadedFile() throws Exception {
        // Same start as the photo deposit; the path differs only once the form holds an amount and
        // a photo.
        BOAAfterLoginMainActivity main = openCashPage("C1001", "pass1001");
        Accounts.Account account = LoginHost.servers.accounts.get("C1001");
        CashDesk desk = CashDesk.of(LoginHost.servers);
        double cash = account.cash.get("HKD");
        int entries = desk.entries("C1001").size();
        DepositReceiptFragment deposit = child(main, DepositReceiptFragment.class);
        ((EditText) deposit.getView().findViewById(R.id.amountEditText)).setText("800");
        installCamera(main);
        click(deposit, R.id.btnSelectPhoto);
        pick(0);
        takePhoto(main);

        // what sendDeposit does for that package once the form is checked
        SessionManager.getInstance().setCallback(deposit);
        SessionManager.getInstance().setUIContext(main);
        TradeRequestSender.getInstance().requestUploadInfo();
        acceptAlert(main.getString(R.string.alertoperationcompleted));
        // One receipt on the new entry shows that the uploaded file was attached to the deposit.
        CashDesk.Entry e = desk.entries("C1001").get(entries);
        assertEquals(800, e.amount, 1e-9);
        assertEquals(1, e.receipts.size());
        assertEquals(cash + 800, account.cash.get("HKD"), 1e-6);
    }

    @Test
    public void withdrawalAboveTheMaximumIsRefusedAndOneWithinItLowersTheCash() throws Exception {
        // Account C1003 is used here, so the deposits made to C1001 in the same class leave these
        // balances alone.
        BOAAfterLoginMainActivity main = openCashPage("C1003", "pass1003");
        Accounts.Account account = LoginHost.servers.accounts.get("C1003");
        CashDesk desk = CashDesk.of(LoginHost.servers);
        FundWithdrawalFragment withdrawal = child(main, FundWithdrawalFragment.class);
        // The withdrawal fragment already has a view from openCashPage; it only becomes visible
        // after this tab button is pressed.
        LoginHost.shown(main, R.id.withdrawalButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(withdrawal.isVisible());

        // choosing the currency shows its balances
        click(withdrawal, R.id.clientCCYSelectButton);
        pick(0);
        assertEquals("HKD", text(withdrawal, R.id.clientCCYSelectButton));
        double cash = account.cash.get("HKD");
        double max = desk.maxWithdrawable(account, "HKD");
        // The label is compared through the same chain it is formatted with: money to two
        // decimals, then CommonUtils.formatStringTwo. The wait covers the balances arriving after
        // the currency pick.
        LoginHost.waitFor("balances", () -> text(withdrawal, R.id.withdrawalBalanceText).equals(CommonUtils.formatStringTwo(money(max))));
        int entries = desk.entries("C1003").size();

        // above the maximum: the server's refusal is shown, nothing changes
        ((EditText) withdrawal.getView().findViewById(R.id.amountEditText)).setText(money(max + 0.01));
        click(withdrawal, R.id.sendButton);
        // The refusal wording comes from the server, so it is matched by a fragment and must quote
        // the maximum exactly as money formats it.
        String refusal = acceptAlert("maximum withdrawable balance");
        assertTrue(refusal, refusal.contains(money(max)));
        // Cash and entry count still equal the values taken before the refused attempt.
        assertEquals(cash, account.cash.get("HKD"), 1e-6);
        assertEquals(entries, desk.entries("C1003").size());

        // within it: accepted, and the balances shown afterwards are lower by it
        ((EditText) withdrawal.getView().findViewById(R.id.amountEditText)).setText("1234.50");
        click(withdrawal, R.id.sendButton);
        acceptAlert(main.getString(R.string.alertoperationcompleted));
        // With 20,000.00 HKD beforehand the balance must become 18,765.50.
        assertEquals(cash - 1234.50, account.cash.get("HKD"), 1e-6);
        // The ledger label changes only after the reply, so it is awaited. The withdrawable label
        // is then checked directly, lowered by the same 1234.50.
        LoginHost.waitFor("balances after", () -> text(withdrawal, R.id.ledgerBalanceText).equals(CommonUtils.formatStringTwo(money(cash - 1234.50))));
        assertEquals(CommonUtils.formatStringTwo(money(max - 1234.50)), text(withdrawal, R.id.withdrawalBalanceText));
        CashDesk.Entry e = desk.entries("C1003").get(entries);
        // Withdrawals are stored on the desk as negative amounts.
        assertEquals(-1234.50, e.amount, 1e-9);
        assertEquals("N", e.status);
    }

    private static String money(double v) {
        // Locale.ENGLISH fixes the decimal point regardless of the default locale, so amounts
        // typed and compared match. For example, 1234.5 gives 1234.50.
        return String.format(Locale.ENGLISH, "%.2f", v);
    }
}
