/*
 * Exercises the IPO page and the application screen after login. openIpoPage taps the drawer row
 * and fetches the page by its tag. rows lays a list out at a fixed size so its child views exist,
 * then reads chosen text views per row. openApplication clicks an IPO row and rebuilds the started
 * activity from a parcelled copy of the intent, and apply walks the form through agreement,
 * quantity, loan and the confirmation dialog. After each test the session is reset and the desk's
 * applications are cleared, so every test starts with an empty applied list.
 */
package hk.com.lanberel.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DialogFragment;
import android.content.Intent;
import android.os.Looper;
import android.os.Parcel;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import hk.com.lanberel.LoginHost;
import hk.com.lanberel.api.SessionManager;
import hk.com.lanberel.api.TradeRequestSender;
import hk.com.lanberel.boa.trade.R;
import hk.com.lanberel.ui.activity.BOAAfterLoginMainActivity;
import hk.com.lanberel.ui.activity.IPOAppActivity;
import stubs.server.IpoDesk;

/**
 * The IPO page of the after-login screen (page 7, SecIPOAppListFragment) and the application screen
 * it opens (IPOAppActivity with SecIPOApplicationFragment and IpoConfirmationDialogFragment), logged
 * in from the start against the stand-in trade server's IPO desk.
 */
@RunWith(RobolectricTestRunner.class)
public class IpoJobsTest {

    /**
     * Runs once before any test, ahead of every LoginHost call and every read of
     * LoginHost.servers.
     */
    @BeforeClass
    public static void standIns() throws Exception {
        LoginHost.startStandIns();
    }

    /**
     * The session reset leaves the next test's logIn starting logged out. The clear runs under the
     * desk's monitor, so it cannot interleave with other code that locks the same desk.
     */
    @After
    public void endSession() {
        SessionManager.getInstance().resetSession();
        IpoDesk desk = IpoDesk.of(LoginHost.servers);
        synchronized (desk) {
            desk.applications.clear();
        }
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static SecIPOAppListFragment openIpoPage(BOAAfterLoginMainActivity main) {
        LoginHost.tapDrawerRow(main, R.string.leftdrawer_ipoapplist_title_text);
        idle();
        // Returns whatever is registered under page_7 after the tap; it is null when nothing is,
        // and the cast passes that null on.
        return (SecIPOAppListFragment) main.getFragmentManager().findFragmentByTag("page_7");
    }

    /** The rows a list shows, each the texts of the given views joined by "|". */
    static List<String> rows(ListView list, int... ids) {
        // A ListView creates child views only during layout, so the list is measured and laid out
        // at 480 by 1600 pixels first. Rows that would fall below 1600 pixels are never created
        // and are missing from the result.
        idle();
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 1600);
        List<String> rows = new ArrayList<String>();
        for (int i = 0; i < list.getChildCount(); i++) {
            StringBuilder sb = new StringBuilder();
            // A | goes in only when sb already holds text. For example, 02698 and a name give
            // 02698|name, but an empty first text drops the separator.
            for (int id : ids) sb.append(sb.length() > 0 ? "|" : "").append(((TextView) list.getChildAt(i).findViewById(id)).getText());
            rows.add(sb.toString());
        }
        return rows;
    }

    static List<String> ipos(SecIPOAppListFragment page) {
        return rows(page.getView().findViewById(R.id.currIPOListView), R.id.productCodeTextView, R.id.productNameTextView);
    }

    static List<String> applications(SecIPOAppListFragment page) {
        return rows(page.getView().findViewById(R.id.appliedIPOListView), R.id.productCodeTextView, R.id.qtyTextView,
                R.id.amountTextView, R.id.lamountTextView);
    }

    /** Taps the IPO's row and, as the system does, hands the started intent over in a parcel. */
    static IPOAppActivity openApplication(BOAAfterLoginMainActivity main, SecIPOAppListFragment page, String code) {
        // Child i matches entry i of ipos because both come from the same laid-out list. Matching
        // on the code plus | keeps a code that prefixes another from matching.
        ListView list = page.getView().findViewById(R.id.currIPOListView);
        List<String> shown = ipos(page);
        for (int i = 0; i < shown.size(); i++) {
            if (shown.get(i).startsWith(code + "|")) list.getChildAt(i).performClick();
        }
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(IPOAppActivity.class.getName(), started.getComponent().getClassName());
        // Writing the intent into a Parcel and reading it back puts the extras through real
        // marshalling, so an extra that cannot be parcelled fails here.
        Parcel parcel = Parcel.obtain();
        started.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Intent delivered = Intent.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        // The extras class loader is set to the test's, which can load the app's classes, so their
        // Serializable or Parcelable extras can be unpacked.
        delivered.setExtrasClassLoader(IpoJobsTest.class.getClassLoader());
        // setup drives the activity through create, start, resume and visible, so the form's views
        // exist when it is returned.
        IPOAppActivity app = Robolectric.buildActivity(IPOAppActivity.class, delivered).setup().get();
        idle();
        return app;
    }

    /** Taps the button and picks the choice with this title from the list dialog it shows. */
    static void choose(IPOAppActivity app, int button, String title) {
        app.findViewById(button).performClick();
        idle();
        // The title must match an item exactly as displayed, grouping commas included. When it is
        // absent, the assertion lists the offered items instead of letting clickOnItem receive -1.
        AlertDialog choices = ShadowAlertDialog.getLatestAlertDialog();
        CharSequence[] items = shadowOf(choices).getItems();
        int which = Arrays.asList(items).indexOf(title);
        assertTrue(title + " offered in " + Arrays.toString(items), which >= 0);
        shadowOf(choices).clickOnItem(which);
        idle();
    }

    /** Agrees to the IPO terms, picks quantity and loan (as the list dialogs show them), confirms; returns the form's amount and loan. */
    static String apply(IPOAppActivity app, String qtyTitle, String loanTitle) {
        app.findViewById(R.id.agreeButton).performClick();
        choose(app, R.id.applyQtyValueButton, qtyTitle);
        choose(app, R.id.loanFinancingValueButton, loanTitle);
        // Amount and loan are read after both choices and before sending, joined as, for example,
        // HKD 10,302.87 / HKD 9,272.58.
        String amount = ((TextView) app.findViewById(R.id.applyAmountValueTextView)).getText() + " / "
                + ((TextView) app.findViewById(R.id.loanAmountValueTextView)).getText();
        app.findViewById(R.id.sendButton).performClick();
        idle();
        // The confirmation is a DialogFragment under the tag dialog, and its OK button submits the
        // application.
        DialogFragment confirm = (DialogFragment) app.getFragmentManager().findFragmentByTag("dialog");
        confirm.getDialog().findViewById(R.id.okButton).performClick();
        idle();
        return amount;
    }

    @Test
    public void ipoPageListsTheOpenIposAndApplyingAddsToMyApplications() throws Exception {
        BOAAfterLoginMainActivity main = LoginHost.logIn("C1001", "pass1001");
        final SecIPOAppListFragment page = openIpoPage(main);
        // open issues taking electronic applications: not the paper-only one, nor the closed one
        LoginHost.waitFor("IPO list", () -> ipos(page).equals(Arrays.asList("02698|Harbour Robotics Holdings", "09933|Lotus Green Energy")));
        assertTrue(applications(page).isEmpty());

        IPOAppActivity app = openApplication(main, page, "02698");
        // The application screen's web view must have loaded a URL containing /ipo_disclaimer.
        assertTrue(shadowOf((android.webkit.WebView) app.findViewById(R.id.contentWebView)).getLastLoadedUrl().contains("/ipo_disclaimer"));
        // 1,000 shares at the top of the price range (10.20) with 1.0085% brokerage and levies, 90% lent
        assertEquals("HKD 10,302.87 / HKD 9,272.58", apply(app, "1,000", "90 % Loan"));
        // Once confirmed, the application screen finishes itself.
        assertTrue(app.isFinishing());

        LoginHost.waitFor("my application", () -> applications(page).size() == 1);
        assertEquals(Collections.singletonList("02698|Apply Qty: 1,000|Amount: 10,302.87|Loan Amount: 9,272.58"), applications(page));
    }

    @Test
    public void aQuantityNotAllowedOrNotCoveredByCashIsRefused() throws Exception {
        BOAAfterLoginMainActivity main = LoginHost.logIn("C1001", "pass1001");
        final SecIPOAppListFragment page = openIpoPage(main);
        LoginHost.waitFor("IPO list", () -> ipos(page).size() == 2);

        // 700 shares is no lot of 02698 (lots of 500): the desk refuses and the app shows why
        TradeRequestSender.getInstance().addIpoOrder("HKEX", "02698", "700", "0", "IPO2601");
        // String.valueOf turns a missing alert text into the string null, so polling before any
        // alert exists does not throw.
        LoginHost.waitFor("refusal", () -> String.valueOf(LoginHost.lastAlertText()).startsWith("The quantity applied for must be one of"));
        LoginHost.lastAlert().dismiss();

        // 50,000 shares need HKD 515,143.35, more than the account's HKD 500,000
        apply(openApplication(main, page, "02698"), "50,000", "No Loan");
        LoginHost.waitFor("cash refusal", () -> String.valueOf(LoginHost.lastAlertText()).startsWith("Insufficient cash"));
        // Idling once more lets any refresh of the list run before the page and the desk are both
        // checked for no application.
        idle();
        assertTrue(applications(page).isEmpty());
        assertTrue(IpoDesk.of(LoginHost.servers).applicationsOf("C1001").isEmpty());
    }

    @Test
    public void cancellingRemovesTheApplication() throws Exception {
        BOAAfterLoginMainActivity main = LoginHost.logIn("C1001", "pass1001");
        final SecIPOAppListFragment page = openIpoPage(main);
        LoginHost.waitFor("IPO list", () -> ipos(page).size() == 2);
        // 400 shares of 09933 with no loan; the wait requires the only application to be this one.
        apply(openApplication(main, page, "09933"), "400", "No Loan");
        LoginHost.waitFor("my application", () -> applications(page).size() == 1 && applications(page).get(0).startsWith("09933|"));

        ListView applied = page.getView().findViewById(R.id.appliedIPOListView);
        // The cancel button sits inside the first child row. That row exists because the wait's
        // calls to rows have already laid the list out.
        applied.getChildAt(0).findViewById(R.id.cellCancelIPOButton).performClick();
        idle();
        AlertDialog ask = LoginHost.lastAlert();
        assertEquals("Cancel the IPO application for 09933 Lotus Green Energy?", LoginHost.lastAlertText());
        // The desk is checked after the page empties, showing that the cancel reached the server
        // and not just the list.
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        LoginHost.waitFor("application removed", () -> applications(page).isEmpty());
        assertTrue(IpoDesk.of(LoginHost.servers).applicationsOf("C1001").isEmpty());
    }
}
