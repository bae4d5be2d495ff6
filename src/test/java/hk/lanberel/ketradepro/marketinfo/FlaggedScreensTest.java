/*
 * Checks the market-info screens that run when the system property boa.phillip.logic is true and
 * the trade server's IsFullVersion setting is "N". It covers world indices, top gainers and
 * losers, and company info found by symbol search. Tests first move prices on the market server,
 * then open a tab through the host's tab bar. They compare the rendered rows with what the REST
 * endpoint returns for the same action, queried directly through rest. The property and the
 * setting are applied once for the class and removed afterwards, so other test classes run without
 * them.
 */
package hk.lanberel.ketradepro.marketinfo;

import static hk.lanberel.ketradepro.marketinfo.MarketInfoJobsTest.tapTab;
import static hk.lanberel.ketradepro.marketinfo.MarketInfoJobsTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.DialogFragment;
import android.app.ProgressDialog;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import hk.com.lanberel.LoginHost;
import hk.com.lanberel.boa.trade.R;
import hk.com.lanberel.ui.activity.BOAAfterLoginMainActivity;
import hk.lanberel.ketradepro.marketinfo.fragments.MarketInfoTabFragment;
import hk.lanberel.ketradepro.marketinfo.fragments.TabbedFragment;
import hk.lanberel.ketradepro.marketinfo.models.TitleValuePhillip;
import hk.lanberel.ketradepro.marketinfo.tabbar.TabBar;
import hk.lanberel.ketradepro.marketinfo.tabbar.TabBarFragment;
import hk.lanberel.ketradepro.util.TextFormat;
import stubs.server.Market;
import stubs.server.StandInServers;

/**
 * The market-info screens of the Phillip flavour, shown when its setting is on, logged in
 * from the app's start against the stand-ins: world indices, top counters and the company info
 * picked by a symbol search (summary and the rating tabs, CoInfoFragment2), all over
 * HttpConnectionManager's REST actions.
 */
@RunWith(RobolectricTestRunner.class)
public class FlaggedScreensTest {

    /**
     * Shared by every test and started once, while main is rebuilt before each test.
     */
    private static StandInServers servers;
    private BOAAfterLoginMainActivity main;

    @BeforeClass
    public static void standIns() throws Exception {
        servers = LoginHost.startStandIns();
        // the Phillip flavour (read when the app starts): its setting on, and the broker's short
        // version (no HK dividend/industry pages)
        System.setProperty("boa.phillip.logic", "true");
        // The setting lives on the trade server, so it takes effect when the app reads user
        // settings at login.
        servers.trade.userSettings.put("IsFullVersion", "N");
    }

    @AfterClass
    public static void flavourOff() {
        // System properties are JVM-wide, so the flag must be cleared or it would leak into other
        // test classes.
        System.clearProperty("boa.phillip.logic");
        servers.trade.userSettings.remove("IsFullVersion");
    }

    @Before
    public void openMarketInfo() throws Exception {
        // A fresh market-info process per test means each one starts from the host's first tab.
        MarketInfoHost.newProcess();
        main = MarketInfoHost.openQuotePage();
    }

    @Test
    public void worldIndicesListTheIndexesComputedFromTheirMembers() throws Exception {
        // The move happens before the screen opens, so the index figures are computed with the
        // moved price.
        servers.market.move("US", "AAPL", 12);
        // the host's tab bar (the quote page has an "Index" label too)
        for (View v : MarketInfoJobsTest.all(MarketInfoTabFragment.getInstance().getView())) {
            // findText is non-null only for bars that carry the index label, and tapTab is called
            // on each such bar.
            if (v instanceof TabBar && MarketInfoJobsTest.findText(v, main.getString(R.string.tab_item_index)) != null) tapTab(v, main.getString(R.string.tab_item_index));
        }
        JsonNode rows = rest("action=quote_enq_world_indices").get("world_indices");
        ListView list = list(MarketInfoTabFragment.getInstance().getSelectedFragment());
        // The screen must show exactly as many rows as the REST action returns.
        LoginHost.waitFor("index rows", () -> list.getAdapter() != null && list.getAdapter().getCount() == rows.size());
        assertEquals(4, rows.size());
        for (int i = 0; i < rows.size(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            assertEquals(rows.get(i).get("s_longname").asText(), text(row, R.id.left_textview1));
            // The last value is grouped with three decimals, and the change is a signed percent in
            // parentheses. For example, 1.5 gives "(+1.500%)".
            assertEquals(TextFormat.formatGrouped(rows.get(i).get("l_last").asDouble(), 3), text(row, R.id.mid_textview1));
            assertEquals(String.format("(%+.3f%%)", rows.get(i).get("l_chgpct").asDouble()), text(row, R.id.right_textview2));
        }
        // Also pins the server data: four indices, the fourth with symbol NDX and a positive
        // change after the move above.
        assertEquals("NDX", rows.get(3).get("s_symbol").asText());
        assertTrue(rows.get(3).get("l_change").asDouble() > 0);
    }

    @Test
    public void topGainersAndLosersOfTheExchangeFollowTheMarket() throws Exception {
        // Two products move up and one down, so the gainers are expected as [U11, D05], with the
        // product moved by 12 first, and the losers as [Z74] alone.
        servers.market.move("SGX", "D05", 5);
        servers.market.move("SGX", "U11", 12);
        servers.market.move("SGX", "Z74", -3);
        tapTab(MarketInfoTabFragment.getInstance().getView(), main.getString(R.string.tab_item_market));
        // the pages share one broadcast, so the page shown first gets its list before another is asked for
        ListView first = list(selectedPage());
        // An adapter being present means the first page got its list.
        LoginHost.waitFor("the first page", () -> first.getAdapter() != null);
        tapTab(MarketInfoTabFragment.getInstance().getView(), main.getString(R.string.market_table_stock_topgainers));
        ListView gainers = list(selectedPage());
        LoginHost.waitFor("gainers", () -> gainers.getAdapter() != null && gainers.getAdapter().getCount() == 2);
        // names[0] is the product's first name, which is the one the row shows.
        assertEquals(servers.market.product("SGX", "U11").names[0], text(gainers.getAdapter().getView(0, null, gainers), R.id.left_textview2));
        assertEquals(servers.market.product("SGX", "D05").names[0], text(gainers.getAdapter().getView(1, null, gainers), R.id.left_textview2));

        tapTab(MarketInfoTabFragment.getInstance().getView(), main.getString(R.string.market_table_stock_toplosers));
        ListView losers = list(selectedPage());
        LoginHost.waitFor("losers", () -> losers.getAdapter() != null && losers.getAdapter().getCount() == 1);
        View row = losers.getAdapter().getView(0, null, losers);
        Market.Product singtel = servers.market.product("SGX", "Z74");
        assertEquals(singtel.names[0], text(row, R.id.left_textview2));
        // The change is last minus prevClose, signed, with three decimals. For example, last 10.0
        // and prevClose 10.5 give "-0.500".
        assertEquals(String.format("%+.3f", singtel.last - singtel.prevClose), text(row, R.id.right_textview1));
    }

    @Test
    public void companyInfoOfTheSearchedStockShowsItsSummaryAndRatingTabs() throws Exception {
        tapTab(MarketInfoTabFragment.getInstance().getView(), main.getString(R.string.tab_item_coinfo));
        TabBarFragment coInfo = (TabBarFragment) MarketInfoTabFragment.getInstance().getSelectedFragment();
        // A keyword with no match must show the no-result status. The same dialog is then reused
        // for the real code.
        View search = pick(coInfo, "zzzz");
        LoginHost.waitFor("no product found", () -> text(search, R.id.statusTextView).equals(main.getString(R.string.searchdialogfragment_no_result)));
        ((EditText) search.findViewById(R.id.serachBox)).setText("700");
        choose(search);

        // the summary tab: the company's description
        String summary = rest("action=coinfo_enq&coinfo_type=8&counter_id=1700").get("long_desc").asText();
        // The summary must equal, in full, the description the REST server gives for counter_id
        // 1700.
        LoginHost.waitFor("the summary", () -> text(coInfo.getSelectedFragment().getView(), R.id.textview).equals(summary));
        assertTrue(summary.contains("Tencent Holdings (00700)"));
        assertEquals(servers.market.product("HKEX", "00700").names[0], text(coInfo.getView(), R.id.name_textview));

        // a rating tab (CoInfoFragment2): statistics of the stock, and the loading dialog goes away
        tapTab(coInfo.getView(), main.getString(R.string.coinfo_statistics));
        ListView stats = list(coInfo.getSelectedFragment());
        String tencent = Market.price(servers.market.product("HKEX", "00700").last);
        // The statistics "Last" row must show the server's last price, formatted by Market.price,
        // before the dialog check.
        LoginHost.waitFor("statistics of 00700", () -> tencent.equals(value(stats, "Last")));
        assertEquals("100", value(stats, "Board Lot"));
        assertFalse("loading dialog hidden", loadingShown());

        // another code: its own figures
        choose(pick(coInfo, "00005"));
        // The same stats list instance must refill for the newly chosen code.
        String hsbc = Market.price(servers.market.product("HKEX", "00005").last);
        LoginHost.waitFor("statistics of 00005", () -> hsbc.equals(value(stats, "Last")));
        assertEquals("400", value(stats, "Board Lot"));

        // the statements tab: the partitions chosen with the spinner
        tapTab(coInfo.getView(), main.getString(R.string.coinfo_annual_stmt));
        View page = coInfo.getSelectedFragment().getView();
        Spinner spinner = page.findViewById(R.id.spinner);
        // Three partitions are expected. Spinner position k selects partition k of titlevalue, and
        // get(1) is that partition's second entry.
        LoginHost.waitFor("statement partitions", () -> spinner.getAdapter() != null && spinner.getAdapter().getCount() == 3);
        JsonNode annual = rest("action=coinfo_enq&coinfo_type=4&counter_id=1005").get("titlevalue");
        ListView rows = list(coInfo.getSelectedFragment());
        assertEquals(annual.get(0).get(1).get("value").asText(), value(rows, "Turnover (M)"));
        spinner.setSelection(1);
        // Idling lets the selection listener swap in the next partition's rows.
        ShadowLooper.idleMainLooper();
        LoginHost.waitFor("balance sheet", () -> annual.get(1).get(1).get("value").asText().equals(value(rows, "Total Assets (M)")));
        // The balance value must differ from the same cell for counter_id 1700, so the check
        // cannot pass on data shared by both companies.
        assertNotEquals(value(rows, "Total Assets (M)"), rest("action=coinfo_enq&coinfo_type=4&counter_id=1700").get("titlevalue").get(1).get(1).get("value").asText());
    }

    /** Taps the company-info search box (a symbol search) and types the keyword; the dialog's view. */
    private static View pick(TabBarFragment coInfo, String keyword) throws Exception {
        View box = coInfo.getView().findViewById(R.id.search_edittext);
        // Sends a touch down and up at (1, 1) on the box. The dialog tagged "target" is then
        // looked up after idling.
        box.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        box.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
        ShadowLooper.idleMainLooper();
        DialogFragment dialog = (DialogFragment) coInfo.getFragmentManager().findFragmentByTag("target");
        // The dialog's views are searched through its window's decor view.
        View view = dialog.getDialog().getWindow().getDecorView();
        ((EditText) view.findViewById(R.id.serachBox)).setText(keyword);
        return view;
    }

    /** Waits for the search's results and picks the first. */
    private static void choose(View search) throws Exception {
        ListView results = search.findViewById(R.id.listView);
        // Waits for at least one result, then clicks the first with a freshly built row view.
        LoginHost.waitFor("search results", () -> results.getAdapter().getCount() > 0);
        results.performItemClick(results.getAdapter().getView(0, null, results), 0, 0);
        ShadowLooper.idleMainLooper();
    }

    private static TabbedFragment selectedPage() {
        // Takes two levels of selection: the host's selected fragment, as a TabBarFragment, and
        // then that fragment's selected page.
        return ((TabBarFragment) MarketInfoTabFragment.getInstance().getSelectedFragment()).getSelectedFragment();
    }

    private static ListView list(TabbedFragment page) throws Exception {
        // Waits until the page has created its view. The id here is listView, not the listview
        // used by the company-info screens.
        LoginHost.waitFor("the page", () -> page.getView() != null);
        return page.getView().findViewById(R.id.listView);
    }

    /** The value shown beside a title in a title/value list, or null. */
    private static String value(ListView list, String title) {
        // Returns null while there is no adapter or when no item has the title. Each item is cast
        // to TitleValuePhillip.
        if (list.getAdapter() == null) return null;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            TitleValuePhillip tv = (TitleValuePhillip) list.getAdapter().getItem(i);
            if (title.equals(tv.getTitle())) return text(list.getAdapter().getView(i, null, list), R.id.value_textview);
        }
        return null;
    }

    private static boolean loadingShown() {
        // Any ProgressDialog that is still showing counts as the loading dialog.
        for (android.app.Dialog d : ShadowDialog.getShownDialogs()) if (d instanceof ProgressDialog && d.isShowing()) return true;
        return false;
    }

    /** What the stand-in REST server answers (the app POSTs its actions). */
    private static JsonNode rest(String query) throws Exception {
        // Every action is sent with format=json and app_type=2 before the action's own parameters.
        HttpURLConnection c = (HttpURLConnection) new URL(servers.http.base() + "/rest_api_server?format=json&app_type=2&" + query).openConnection();
        c.setRequestMethod("POST");
        try (InputStream in = c.getInputStream()) {
            return new ObjectMapper().readTree(in);
        }
    }
}
