/*
 * Drives the after-login watchlist screen end to end under Robolectric. Each test logs in through
 * LoginHost against the local test servers, opens the watchlist page from the drawer, adds
 * products through the picker, and reads back the rendered rows and tab labels. The static helpers
 * form a chain: search opens the picker and waits for its result, pickLeaf walks the tree down to
 * a leaf, addBySearch waits for the picker to close, and rows forces a layout pass so the list's
 * child views exist before they are read. Stored watchlist preferences and the session are static
 * app state, so the @Before and @After hooks reset them between tests. Expected prices are the
 * market server's own last prices, formatted by Market.price.
 */
package hk.com.lanberel.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.example.androidtreeviewdemo.treeview.TreeNode;
import com.mobeta.android.dslv.DragSortListView;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import hk.com.lanberel.LoginHost;
import hk.com.lanberel.api.PriceStreamingManager;
import hk.com.lanberel.api.SessionManager;
import hk.com.lanberel.boa.trade.R;
import hk.com.lanberel.ui.activity.AfterLoginMainActivity;
import hk.com.lanberel.ui.activity.BOAAfterLoginMainActivity;
import hk.com.lanberel.ui.activity.PriceAlertAddActivity;
import hk.com.lanberel.util.PrefsHolder;
import hk.com.lanberel.util.WatchlistManager;
import hk.com.lanberel.xml.model.WatchlistEntryModel;
import hk.lanberel.ketradepro.marketinfo.MarketInfoHost;
import stubs.server.Market;

/**
 * The watchlist page of the after-login screen (page 1, ExchangeTabWatchListFragment) and its product
 * picker (QuickOrderInputFragment2 over DerivativeSelectFragment2 and the treeview), logged in from the
 * start against the stand-in trade and price servers.
 */
@RunWith(RobolectricTestRunner.class)
public class WatchlistJobsTest {

    /**
     * Starts the servers once for the class; every test's logIn depends on them already running.
     */
    @BeforeClass
    public static void standIns() throws Exception {
        LoginHost.startStandIns();
    }

    @Before
    public void emptyWatchlist() {
        // the app keeps its preferences object in a static (PrefsHolder), which outlives one test
        android.content.SharedPreferences prefs = PrefsHolder.getInstance().getDefaultSharedPreferences();
        // Runs before each test so each test starts with no stored watchlist entries, while
        // preferences under other keys stay. The keys are copied into a new list first, so the
        // loop never walks the returned key set while entries are being removed. Each removal is
        // committed synchronously, so the next read already sees it.
        for (String key : new ArrayList<String>(prefs.getAll().keySet())) {
            if (key.contains(WatchlistManager.watchlistPrefix)) prefs.edit().remove(key).commit();
        }
    }

    @After
    public void endSession() {
        // SessionManager is a singleton, so a session left logged in would carry over into the
        // next test's logIn.
        SessionManager.getInstance().resetSession();
    }

    private static void idle() {
        // Work posted to the main thread, such as fragment transactions and adapter refreshes,
        // only runs when the Robolectric main looper is idled.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void pause(long millis) throws Exception {
        // Lets real time pass while draining the main looper about every 20 ms, so results posted
        // from background threads still get handled. For example, pause(500) gives roughly 25 idle
        // rounds.
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            idle();
            Thread.sleep(20);
        }
    }

    static BOAAfterLoginMainActivity logIn() throws Exception {
        // Every test in this class uses this one account.
        return LoginHost.logIn("C1001", "pass1001");
    }

    static ExchangeTabWatchListFragment openWatchlist(BOAAfterLoginMainActivity main) {
        LoginHost.tapDrawerRow(main, R.string.leftdrawer_watchlist_title_text);
        idle();
        // The page is looked up by the tag "page_1". The cast fails if that tag holds a fragment
        // of another type.
        return (ExchangeTabWatchListFragment) main.getFragmentManager().findFragmentByTag("page_1");
    }

    /** "+" on the watchlist, exchange and keyword in the picker, GO; returns the picker with its tree. */
    static QuickOrderInputFragment2 search(BOAAfterLoginMainActivity main, ExchangeTabWatchListFragment wl,
                                           String exchange, String keyword) throws Exception {
        // Uses the page's toProductImageButton as the opener. The cast assumes the picker opened
        // from the watchlist is a QuickOrderInputFragment2.
        return (QuickOrderInputFragment2) search(main, wl.getView().findViewById(R.id.toProductImageButton), exchange, keyword);
    }

    /** Taps the button that opens a picker (tag "lavasvas"), chooses the exchange, types the keyword, taps GO. */
    static DerivativeSelectFragment2 search(android.app.Activity host, View opener, String exchange, final String keyword)
            throws Exception {
        // Idling after the click lets the transaction that adds the "lavasvas" fragment run, so
        // the lookup below finds it.
        opener.performClick();
        idle();
        final DerivativeSelectFragment2 picker = (DerivativeSelectFragment2) host.getFragmentManager().findFragmentByTag("lavasvas");
        Spinner spinner = picker.getView().findViewById(R.id.exchangeSelectSpinner);
        // Selects every entry whose label equals the exchange, so with duplicate labels the last
        // match wins. With no match, the spinner keeps its current choice.
        for (int i = 0; i < spinner.getCount(); i++) {
            if (spinner.getItemAtPosition(i).toString().equals(exchange)) spinner.setSelection(i);
        }
        // Lets the spinner's selection handling run before the keyword is typed and the search
        // starts.
        idle();
        ((EditText) picker.getView().findViewById(R.id.filterEditText)).setText(keyword);
        picker.getView().findViewById(R.id.filterSearchBtn).performClick();
        // Requiring the filter string to equal the keyword keeps an earlier search's result array
        // from satisfying the wait.
        LoginHost.waitFor("search result", () -> picker.getUiCellDataSourceArray() != null
                && picker.getFilterString().equals(keyword));
        idle();
        return picker;
    }

    /** Opens the tree's branches and taps the leaf "code - name". */
    static void pickLeaf(DerivativeSelectFragment2 picker, String code) {
        ListView tree = picker.getView().findViewById(R.id.productSelectListView);
        // Takes up to ten rounds. Each round first looks for the leaf among the rows now shown,
        // and only when it is absent expands the first collapsed branch, so one branch opens per
        // round. A leaf that needs more than ten expansions ends in the AssertionError below.
        for (int step = 0; step < 10; step++) {
            for (int i = 0; i < tree.getAdapter().getCount(); i++) {
                TreeNode node = (TreeNode) tree.getAdapter().getItem(i);
                // Matching is by the prefix "code - ". For example, "00700" matches "00700 - name"
                // but not "007001 - name".
                if (!node.isHasChildren() && node.getContentText().startsWith(code + " - ")) {
                    // A click with a null view and with both the position and the id set to i is
                    // enough for the tree's item click handling.
                    tree.performItemClick(null, i, i);
                    idle();
                    return;
                }
            }
            for (int i = 0; i < tree.getAdapter().getCount(); i++) {
                TreeNode node = (TreeNode) tree.getAdapter().getItem(i);
                if (node.isHasChildren() && !node.isExpanded()) {
                    tree.performItemClick(null, i, i);
                    break;
                }
            }
        }
        throw new AssertionError("no leaf " + code + " in the tree");
    }

    static void addBySearch(BOAAfterLoginMainActivity main, ExchangeTabWatchListFragment wl, String exchange,
                            String keyword, String code) throws Exception {
        pickLeaf(search(main, wl, exchange, keyword), code);
        // The picker removes its "lavasvas" fragment once a leaf is chosen. Waiting for that makes
        // sure the add has finished and the page is back before the next search.
        LoginHost.waitFor("picker closed", () -> main.getFragmentManager().findFragmentByTag("lavasvas") == null);
    }

    /** The rows the list shows: "exchange code|name|price". */
    static List<String> rows(WatchListFragment wl) {
        idle();
        ListView list = wl.getView().findViewById(R.id.watchlistListView);
        // Measures and lays out the list at a fixed 480 by 800 so the ListView creates its child
        // rows; before a layout pass getChildCount is 0. Only rows that fit in that height are
        // read.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        List<String> rows = new ArrayList<String>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            // Joins three cells of each row as "exchange code|name|price", for example "<exchange>
            // 00700|<name>|<price>".
            rows.add(((TextView) row.findViewById(R.id.cellTextView1_1)).getText() + "|"
                    + ((TextView) row.findViewById(R.id.cellTextView2_1)).getText() + "|"
                    + ((TextView) row.findViewById(R.id.cellTextView1_2)).getText());
        }
        return rows;
    }

    static List<String> tabs(ExchangeTabWatchListFragment wl) {
        LinearLayout bar = wl.getView().findViewById(R.id.linearTabWatchListLayout);
        List<String> tabs = new ArrayList<String>();
        // Every child of the tab bar is cast to Button, and the labels come back in bar order.
        for (int i = 0; i < bar.getChildCount(); i++) tabs.add(((Button) bar.getChildAt(i)).getText().toString());
        return tabs;
    }

    static String price(String exchange, String code) {
        // This is the same string the list must show: the server's current last price for the
        // product, formatted by Market.price.
        return Market.price(LoginHost.servers.market.product(exchange, code).last);
    }

    @Test
    public void productsAddedBySearchShowOneTabPerExchangeWithStreamedPrices() throws Exception {
        BOAAfterLoginMainActivity main = logIn();
        final ExchangeTabWatchListFragment wl = openWatchlist(main);
        // The @Before hook cleared stored entries, so the page starts with no rows.
        assertTrue(rows(wl).isEmpty());

        addBySearch(main, wl, "HKEX", "tencent", "00700");
        addBySearch(main, wl, "US", "apple", "AAPL");
        // Adding products from two exchanges creates one tab per exchange, in the order they were
        // added.
        assertEquals(java.util.Arrays.asList("HKEX", "US"), tabs(wl));

        // Only the selected first exchange's products are listed, so exactly one row is expected.
        LoginHost.waitFor("HKEX row priced", () -> rows(wl).equals(java.util.Collections.singletonList(
                "HKEX 00700|Tencent Holdings|" + price("HKEX", "00700"))));
        // Moves the price on the market server. The expected string is read after the move, and
        // the shown row must reach it through streaming alone, without the page being reopened.
        LoginHost.servers.market.move("HKEX", "00700", 4);
        final String moved = price("HKEX", "00700");
        LoginHost.waitFor("moved price " + moved, () -> rows(wl).get(0).endsWith("|" + moved));

        // The view with id 1 is taken as the second exchange's tab, matching the tab order
        // asserted above.
        wl.getView().findViewById(1).performClick(); // the US tab
        LoginHost.waitFor("US row priced", () -> rows(wl).equals(java.util.Collections.singletonList(
                "US AAPL|Apple Inc.|" + price("US", "AAPL"))));
    }

    @Test
    public void editModeReordersByDragDeletesAndTheListSurvivesReopening() throws Exception {
        BOAAfterLoginMainActivity main = logIn();
        final ExchangeTabWatchListFragment wl = openWatchlist(main);
        addBySearch(main, wl, "HKEX", "tencent", "00700");
        addBySearch(main, wl, "HKEX", "hsbc", "00005");
        addBySearch(main, wl, "HKEX", "china mobile", "00941");
        // Waiting on both the count and the third row's code makes sure all three asynchronous
        // adds have rendered, in add order.
        LoginHost.waitFor("three rows", () -> rows(wl).size() == 3 && rows(wl).get(2).startsWith("HKEX 00941|China Mobile|"));

        // edit: drag the first row below the second (the real DragSortListView hands the drop on)
        wl.getView().findViewById(R.id.editWatchlistImageButton).performClick();
        ListView list = wl.getView().findViewById(R.id.watchlistListView);
        // The list is a DragSortListView, so moveItem goes through its own drop handling.
        assertTrue(list instanceof DragSortListView);
        ((DragSortListView) list).moveItem(0, 1);
        // Tapping done commits the order. moveItem(0, 1) on [00700, 00005, 00941] must give
        // [00005, 00700, 00941].
        wl.getView().findViewById(R.id.doneEditWatchlistButton).performClick();
        assertTrue(rows(wl).get(0).startsWith("HKEX 00005|"));
        assertTrue(rows(wl).get(1).startsWith("HKEX 00700|"));

        // delete the middle row with its delete button
        ListView shown = wl.getView().findViewById(R.id.watchlistListView);
        // After the reorder, index 1 is 00700, so deleting it must leave [00005, 00941].
        shown.getChildAt(1).findViewById(R.id.cellDeleteButton).performClick();
        idle();
        List<String> left = rows(wl);
        assertEquals(2, left.size());
        assertTrue(left.get(0).startsWith("HKEX 00005|HSBC Holdings|"));
        assertTrue(left.get(1).startsWith("HKEX 00941|China Mobile|"));

        // leave the page (home) and come back: same rows, still priced and streaming
        LoginHost.tapDrawerRow(main, R.string.leftdrawer_home_title_text);
        idle();
        // the page dropped its price registrations: a move while it is away no longer reaches the app
        final String before = price("HKEX", "00005");
        // The pause lets any in-flight updates arrive before the move. The pause after it gives a
        // move that was still subscribed time to reach the cache.
        pause(500);
        LoginHost.servers.market.move("HKEX", "00005", 3);
        pause(800);
        // Reads the streaming manager's cached quote rather than rows, because the page is not
        // shown. An unchanged last price means no update arrived.
        assertEquals(before, PriceStreamingManager.getInstance().getCachedQuote("HKEX", "00005")
                .get(PriceStreamingManager.KEY_LAST_PRICE));
        // Reopening builds a fresh page instance. Its first row must show the moved price, so the
        // page registered again and fetched the current quote.
        final ExchangeTabWatchListFragment again = openWatchlist(main);
        final String moved = price("HKEX", "00005");
        LoginHost.waitFor("rows after reopening", () -> rows(again).size() == 2
                && rows(again).get(0).equals("HKEX 00005|HSBC Holdings|" + moved)
                && rows(again).get(1).startsWith("HKEX 00941|China Mobile|"));
        List<String> stored = new ArrayList<String>();
        // The stored order in WatchlistManager must match the order shown on screen.
        for (WatchlistEntryModel e : WatchlistManager.getInstance().getWatchList().item) stored.add(e.product_code);
        assertEquals(java.util.Arrays.asList("00005", "00941"), stored);
    }

    @Test
    public void tappingARowOpensItsQuote() throws Exception {
        // The market-info process is reset before login and its service bound after it, so the
        // quote page opened by a row tap can load.
        MarketInfoHost.newProcess();
        BOAAfterLoginMainActivity main = logIn();
        MarketInfoHost.bindMarketInfoService();
        final ExchangeTabWatchListFragment wl = openWatchlist(main);
        addBySearch(main, wl, "HKEX", "941", "00941");
        LoginHost.waitFor("row", () -> rows(wl).size() == 1);

        // Clicks the parent of the row's first cell, which holds the row's click handler, rather
        // than using the list's item click.
        ListView list = wl.getView().findViewById(R.id.watchlistListView);
        ((View) list.getChildAt(0).findViewById(R.id.cellTextView1_1).getParent()).performClick();
        // The page tagged "page_3" must both exist and be visible, not merely added.
        LoginHost.waitFor("quote page", () -> main.getFragmentManager().findFragmentByTag("page_3") != null
                && main.getFragmentManager().findFragmentByTag("page_3").isVisible());
        // Accepts either the code or the name appearing in any text of the quote page.
        LoginHost.waitFor("quote page shows 00941", () -> {
            for (String t : MarketInfoHost.texts(main.getFragmentManager().findFragmentByTag("page_3").getView())) {
                if (t.contains("00941") || t.contains("China Mobile")) return true;
            }
            return false;
        });
    }

    @Test
    public void aSearchWithNoMatchShowsNoSuchProductAndAnEmptyTree() throws Exception {
        BOAAfterLoginMainActivity main = logIn();
        ExchangeTabWatchListFragment wl = openWatchlist(main);
        // Searching this keyword on this exchange finds nothing, so the tree stays empty.
        QuickOrderInputFragment2 picker = search(main, wl, "HKEX", "apple");
        assertEquals(main.getString(R.string.no_such_product), LoginHost.lastAlertText());
        ListView tree = picker.getView().findViewById(R.id.productSelectListView);
        assertEquals(0, tree.getAdapter().getCount());
        // The failed search adds nothing to the watchlist.
        assertFalse(WatchlistManager.getInstance().containsProduct("US", "AAPL"));
    }

    @Test
    public void thePriceAlertPickerHandsTheChosenProductToItsForm() throws Exception {
        LoginHost.logIn("C1001", "pass1001");
        // nothing in the app starts this screen; it opens as declared in the manifest
        PriceAlertAddActivity alert = Robolectric.buildActivity(PriceAlertAddActivity.class).setup().get();
        // The same search helper serves any host activity, because it needs only an opener view
        // and the host's fragment manager.
        DerivativeSelectFragment2 picker = search(alert, alert.findViewById(R.id.selectProductButton), "HKFE", "hang seng");
        assertTrue(picker instanceof DerivativeSelectFragment3);
        // The expected contract code is taken from the server's own search, so the test does not
        // fix a code. The first result is used.
        String month = LoginHost.servers.market.search("hang seng", "HKFE").get(0).code;
        pickLeaf(picker, month);
        LoginHost.waitFor("picker closed", () -> alert.getFragmentManager().findFragmentByTag("lavasvas") == null);
        // Choosing the leaf fills the form's exchange, product and name fields, and the picker
        // closes.
        assertEquals("HKFE", ((TextView) alert.findViewById(R.id.setExhangeButton)).getText().toString());
        assertEquals(month, ((TextView) alert.findViewById(R.id.setProdButton)).getText().toString());
        assertTrue(((TextView) alert.findViewById(R.id.setNameButton)).getText().toString().startsWith(month + " - Hang Seng Index Futures"));
    }

    @Test
    public void aFullWatchlistTakesNoMoreProducts() throws Exception {
        LoginHost.logIn("C1001", "pass1001");
        // Adds the codes "00001" to "00020" (formatted with %05d) directly through
        // WatchlistManager. Each of the first twenty adds must report true.
        for (int i = 1; i <= 20; i++) assertTrue(WatchlistManager.getInstance().addProduct("HKEX", String.format("%05d", i)));
        // The twenty-first add must report false, and the stored list keeps twenty entries.
        assertFalse(WatchlistManager.getInstance().addProduct("HKEX", "00021"));
        assertEquals(20, WatchlistManager.getInstance().getWatchList().item.size());
    }

    @Test
    public void thePlainWatchlistPageLoadsAndStreamsItsRowsWhenShown() throws Exception {
        LoginHost.logIn("C1001", "pass1001");
        // The entry is stored before the screen is built, so the page has to load it from storage
        // when it is shown.
        WatchlistManager.getInstance().addProduct("HKEX", "00005");
        // the generic after-login screen (DisclaimerActivity's other target) with its watchlist page
        AfterLoginMainActivity generic = Robolectric.buildActivity(AfterLoginMainActivity.class).setup().get();
        // showPage(1) selects the watchlist page. It is then found by its container id, not by a
        // tag.
        generic.showPage(1);
        idle();
        final WatchListFragment wl = (WatchListFragment) generic.getFragmentManager().findFragmentById(R.id.fragmentContainerLayout);
        LoginHost.waitFor("row priced", () -> rows(wl).equals(java.util.Collections.singletonList(
                "HKEX 00005|HSBC Holdings|" + price("HKEX", "00005"))));
    }
}
