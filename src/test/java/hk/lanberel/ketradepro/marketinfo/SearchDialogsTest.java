/*
 * Logs in through LoginHost against the local servers, opens each search dialog the way a user
 * would, types queries and checks the dialog's status text, its list adapter and what the choice
 * changes afterwards. Each expected state goes through LoginHost.waitFor rather than a direct
 * assert, because results may arrive after typing returns. The static servers are shared by every
 * test, and their account and market data give the expected names and counts. The helpers at the
 * end find the latest dialog and hand its root view to type and list, which look up the search box
 * and result list inside it.
 */
package hk.lanberel.ketradepro.marketinfo;

import static hk.lanberel.ketradepro.marketinfo.MarketInfoJobsTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import hk.com.lanberel.LoginHost;
import hk.com.lanberel.api.SessionManager;
import hk.com.lanberel.boa.trade.R;
import hk.com.lanberel.ui.activity.BOAAfterLoginMainActivity;
import hk.com.lanberel.ui.activity.CNTradeDetailActivity;
import hk.com.lanberel.ui.view.PressedClientAccEffectButton;
import hk.lanberel.ketradepro.marketinfo.config.MarketInfoConfig;
import stubs.server.Accounts;
import stubs.server.StandInServers;

/**
 * The search dialogs other screens open, logged in from the app's start against the
 * stand-ins, with the flavour settings that show them: the client-account searches of a user login
 * (U2001 manages C1001 and C1003) and the exchange's product search of the CN trade input.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchDialogsTest {

    /**
     * Started once for the whole class; the tests read the expected account names and HKEX search
     * results from it.
     */
    private static StandInServers servers;

    /**
     * Runs once before any test; every test logs in from the app's start, so the property has to
     * be in place before the first one.
     */
    @BeforeClass
    public static void standIns() throws Exception {
        servers = LoginHost.startStandIns();
        // the flavour setting that shows the action bar's account search (read when the app starts)
        System.setProperty("boa.useClientAccSearchDialog", "true");
    }

    /**
     * Clears the property so that later test classes in the same JVM start the app without the
     * account search.
     */
    @AfterClass
    public static void flagsOff() {
        System.clearProperty("boa.useClientAccSearchDialog");
    }

    @Test
    public void clientAccountSearchFromTheActionBarFindsManagedAccountsAndSwitches() throws Exception {
        BOAAfterLoginMainActivity main = LoginHost.logIn("U2001", "pass2001");
        Button picker = LoginHost.shown(main, R.id.clientAccSelectionButton);
        assertNotNull("client-account picker shown", picker);
        tap(picker);
        View box = dialog();

        // A query that matches none of the managed accounts comes first, so the empty state is
        // checked before any rows exist.
        type(box, "zzz");
        LoginHost.waitFor("no account found", () -> text(box, R.id.statusTextView).equals(main.getString(R.string.searchdialogfragment_no_result)));
        assertEquals(0, list(box).getAdapter().getCount());

        // Of U2001's managed clients, C1001 (Chan Tai Man) and C1003 (Lee Ka Yan), only Lee
        // contains "lee", so the test expects one row and expects lowercase input to match the
        // capitalised name.
        type(box, "lee");
        LoginHost.waitFor("Lee's account", () -> list(box).getAdapter().getCount() == 1);
        assertEquals(main.getString(R.string.searchdialogfragment_hv_result), text(box, R.id.statusTextView));
        View row = list(box).getAdapter().getView(0, null, list(box));
        assertEquals("C1003", text(row, R.id.itemClientAccCode));
        // Account.name gives the big5 or gb name for those language codes and the English name
        // otherwise, so the expectation follows the app's current language.
        assertEquals(servers.accounts.get("C1003").name(MarketInfoConfig.getInstance().getLanguageCode()), text(row, R.id.itemName));

        // Clicks the first row; the switch is checked on the session's client account code, and
        // then the action-bar picker is expected to show the code rather than the name.
        list(box).performItemClick(row, 0, 0);
        LoginHost.waitFor("C1003 chosen", () -> "C1003".equals(SessionManager.getInstance().getClientAccCode()));
        assertEquals("C1003", picker.getText().toString());
    }

    @Test
    public void clientAccountButtonSearchesByCodeAndShowsTheChosenName() throws Exception {
        BOAAfterLoginMainActivity main = LoginHost.logIn("U2001", "pass2001");
        // the widget a layout would hold, given the screen's fragment manager
        PressedClientAccEffectButton button = new PressedClientAccEffectButton(main, null);
        button.setFm(main.getFragmentManager());
        button.performClick();
        View box = dialog();

        // "C10" is a prefix of both managed codes, so both C1001 and C1003 are listed.
        type(box, "C10");
        LoginHost.waitFor("both managed accounts", () -> list(box).getAdapter().getCount() == 2);
        // setText replaces the box's text, so the query becomes "1003", not "C101003", and only
        // C1003 matches.
        type(box, "1003");
        LoginHost.waitFor("C1003 only", () -> list(box).getAdapter().getCount() == 1
                && text(list(box).getAdapter().getView(0, null, list(box)), R.id.itemClientAccCode).equals("C1003"));
        list(box).performItemClick(list(box).getAdapter().getView(0, null, list(box)), 0, 0);
        // Runs the pending main-thread work so that the button's text is updated before the
        // assertion, without a wait.
        ShadowLooper.idleMainLooper();
        Accounts.Account lee = servers.accounts.get("C1003");
        assertEquals(lee.name(MarketInfoConfig.getInstance().getLanguageCode()), button.getText().toString());

        // A second click opens a new dialog; dialog() takes the latest one, so "again" is not the
        // closed first dialog.
        button.performClick();
        View again = dialog();
        // C1002 exists in the account data, so an empty result shows that the search is limited to
        // the login's managed clients.
        type(again, "C1002"); // not one of U2001's clients
        LoginHost.waitFor("no account found", () -> text(again, R.id.statusTextView).equals(main.getString(R.string.searchdialogfragment_no_result))
                && list(again).getAdapter().getCount() == 0);
    }

    @Test
    public void cnProductSearchFindsTheExchangesProductsAndSaysWhenNone() throws Exception {
        LoginHost.logIn("C1001", "pass1001");
        // the CN trade input, with the extras the market detail's trade button gives for HKEX
        Intent i = new Intent(RuntimeEnvironment.getApplication(), CNTradeDetailActivity.class).putExtra("initTab", 1).putExtra("fromDetail", false);
        // The trade input is built directly with the intent rather than reached through the
        // screens; setup takes the activity through its create, start and resume steps.
        CNTradeDetailActivity trade = Robolectric.buildActivity(CNTradeDetailActivity.class, i).setup().get();
        LoginHost.waitFor("the trade input", () -> LoginHost.shown(trade, R.id.inputEditText1) != null);
        LoginHost.shown(trade, R.id.inputEditText1).performClick();
        View box = dialog();

        type(box, "apple"); // listed on US only
        // The wait is on the loading text going away, because the status expected for no HKEX
        // match is the literal "Previous Result" and not the no-result string.
        LoginHost.waitFor("nothing on HKEX", () -> !text(box, R.id.statusTextView).equals(trade.getString(R.string.searchdialogfragment_loading)));
        assertEquals("Previous Result", text(box, R.id.statusTextView));
        assertEquals(0, list(box).getAdapter().getCount());

        type(box, "china");
        LoginHost.waitFor("HKEX products named China", () -> text(box, R.id.statusTextView).equals(trade.getString(R.string.searchdialogfragment_hv_result)));
        // Checks the server's HKEX search for "china" first, so the count asserted on the list is
        // tied to the market data.
        assertEquals(5, servers.market.search("china", "HKEX").size());
        assertEquals(5, list(box).getAdapter().getCount());
    }

    // ---- the user's actions

    private static void tap(View v) {
        // Sends a down and an up event at point (1, 1) with time 0, so the view's own touch
        // handling runs instead of performClick.
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
        // Lets the work that the click posted to the main looper run before the caller looks for
        // the dialog.
        ShadowLooper.idleMainLooper();
    }

    /**
     * Each call replaces the whole query in the dialog's search box.
     */
    private static void type(View box, String text) {
        ((EditText) box.findViewById(R.id.serachBox)).setText(text);
    }

    /** The search dialog the screen shows. */
    private static View dialog() throws Exception {
        // Requires the latest dialog to be showing and to contain the search box, so a dialog
        // without the box does not end the wait.
        LoginHost.waitFor("the search dialog", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.serachBox) != null);
        // Returns the window's decor view, the root that type, list and text search from.
        return ShadowDialog.getLatestDialog().getWindow().getDecorView();
    }

    private static ListView list(View box) {
        return box.findViewById(R.id.listView);
    }
}
