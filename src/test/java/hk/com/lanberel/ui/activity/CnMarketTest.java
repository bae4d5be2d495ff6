/*
 * Robolectric tests of the China-market screens: the market detail, the per-market watchlist tabs
 * and the watchlist edit screen. They run against the servers LoginHost starts once for the class.
 * Every test begins with the watchlist preferences removed, a new market-info process, a login as
 * C1001 and a bound market-info service, and its session is reset afterwards. openDetail opens a
 * product the way a search leaves it and returns once its price has streamed in. Expected values
 * are read live from the servers through last and get, and compared with what the views show. The
 * rows and stored helpers read a watchlist from the adapter and from WatchlistManager.
 */
package hk.com.lanberel.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import hk.com.lanberel.CommonUtils;
import hk.com.lanberel.LoginHost;
import hk.com.lanberel.api.SessionManager;
import hk.com.lanberel.boa.trade.R;
import hk.com.lanberel.ui.fragment.WatchlistFragment;
import hk.com.lanberel.ui.list.CNWatchlistAdapter;
import hk.com.lanberel.ui.product.ProductInfo;
import hk.com.lanberel.util.PrefsHolder;
import hk.com.lanberel.util.WatchlistManager;
import hk.com.lanberel.xml.model.CNWatchlistEntryModel;
import hk.com.lanberel.xml.model.WatchlistEntryModel;
import hk.lanberel.ketradepro.marketinfo.MarketInfoHost;
import hk.lanberel.ketradepro.marketinfo.config.RankingType;
import hk.lanberel.ketradepro.marketinfo.models.Quote;
import hk.lanberel.ketradepro.marketinfo.tabbar.TabBar;
import hk.lanberel.ketradepro.marketlist.QuoteAdapter2;
import stubs.server.Market;

/**
 * The China-market screens, logged in from the start against the stand-ins: the market detail
 * (CNMarketDetailActivity: streamed quote, dropdown, k-line/F10/information tabs, trade and add buttons),
 * the per-market watchlists (WatchlistFragment in CNTradeActivity's tabs) and their edit screen.
 * Nothing in the app starts the market detail: it opens as a product search leaves it (the product in
 * ProductInfo, extra fromSearch).
 */
@RunWith(RobolectricTestRunner.class)
public class CnMarketTest {

    /**
     * Runs once for the whole class, so server state such as moved prices carries from one test to
     * the next. For that reason the assertions read the server's current values rather than fixed
     * numbers.
     */
    @BeforeClass
    public static void standIns() throws Exception {
        LoginHost.startStandIns();
    }

    /**
     * Removes the added products of earlier tests, which live in preferences. Without this,
     * stored() and the row counts would include earlier additions.
     */
    @Before
    public void emptyWatchlist() throws Exception {
        android.content.SharedPreferences prefs = PrefsHolder.getInstance().getDefaultSharedPreferences();
        // Iterates over a copy of the key set, so removing keys does not change the collection
        // being walked. Any key containing watchlistPrefix goes, whatever its suffix.
        for (String key : new ArrayList<String>(prefs.getAll().keySet())) {
            if (key.contains(WatchlistManager.watchlistPrefix)) prefs.edit().remove(key).commit();
        }
        // The order is fixed: a new market-info process, then the login, then the service binding.
        MarketInfoHost.newProcess();
        LoginHost.logIn("C1001", "pass1001");
        MarketInfoHost.bindMarketInfoService();
    }

    @After
    public void endSession() {
        // Leaves no logged-in session for the next test's logIn.
        SessionManager.getInstance().resetSession();
    }

    /**
     * Reproduces a search result: the detail reads its product from ProductInfo, and the intent
     * carries fromSearch=true. ProductInfo is cleared first so fields of a previously opened
     * product do not carry over. The method returns only after textView40 shows the server's last
     * price, formatted by CommonUtils.formatStringThree.
     */
    static CNMarketDetailActivity openDetail(String exchange, String code) throws Exception {
        ProductInfo.getInstance().clear();
        ProductInfo.getInstance().setExchange_code(exchange);
        ProductInfo.getInstance().setProduct_code(code);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CNMarketDetailActivity.class).putExtra("fromSearch", true);
        final CNMarketDetailActivity detail = Robolectric.buildActivity(CNMarketDetailActivity.class, intent).setup().get();
        // Compares against the live last price, so earlier moves of the same product do not break
        // the wait.
        LoginHost.waitFor("quote of " + code, () -> text(detail, R.id.textView40).equals(CommonUtils.formatStringThree(last(exchange, code))));
        return detail;
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * The server's current last price for exchange and code, as the string Market.price makes.
     * Watchlist rows and quote fields are compared with this string.
     */
    static String last(String exchange, String code) {
        return Market.price(LoginHost.servers.market.product(exchange, code).last);
    }

    /** A JSON reply of the stand-in's HTTP server. */
    static String get(String path) throws Exception {
        // Resolves the path against the HTTP server's base and reads the whole body as UTF-8.
        // Try-with-resources closes the stream even when reading fails.
        try (InputStream in = new URL(LoginHost.servers.http.base() + path).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /**
     * Idles the main looper after the click so the fragment switch posted by the button runs
     * before the texts are read. The result joins with "|" every text under companyFragment. Data
     * that loads later still has to be waited for by the caller.
     */
    static String tab(Activity detail, int button) throws Exception {
        detail.findViewById(button).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        return String.join("|", MarketInfoHost.texts(detail.findViewById(R.id.companyFragment)));
    }

    @Test
    public void marketDetailShowsTheStreamedQuoteAndOpensTradeForItsMarket() throws Exception {
        final CNMarketDetailActivity detail = openDetail("SHA", "600519");
        Market.Product p = LoginHost.servers.market.product("SHA", "600519");
        // The previous close appears in marketValue5 as soon as the first quote arrives, before
        // any move.
        assertEquals(Market.price(p.prevClose), text(detail, R.id.marketValue5));
        // The server pushes a new price for 600519, and the wait requires the detail to show it.
        LoginHost.servers.market.move("SHA", "600519", 5);
        LoginHost.waitFor("moved price", () -> text(detail, R.id.textView40).equals(CommonUtils.formatStringThree(last("SHA", "600519"))));
        // p is read after the move. For example, a prevClose of 100.00 and a last of 105.00 give
        // "(+5.00)(+5.00%)".
        assertEquals(String.format("(+%.2f)(+%.2f%%)", p.last - p.prevClose, (p.last - p.prevClose) / p.prevClose * 100),
                text(detail, R.id.textView43));

        // getNextStartedActivity returns the intent the button started without running that
        // activity.
        detail.findViewById(R.id.tradeButton).performClick();
        Intent trade = shadowOf(detail).getNextStartedActivity();
        assertEquals(CNTradeDetailActivity.class.getName(), trade.getComponent().getClassName());
        assertEquals(0, trade.getIntExtra("initTab", -1)); // the SHA tab
        assertTrue(trade.getBooleanExtra("fromDetail", false));
    }

    @Test
    public void dropdownShowsTheRangeLotAndFundamentalsOfTheProduct() throws Exception {
        final CNMarketDetailActivity detail = openDetail("HKEX", "00005");
        detail.findViewById(R.id.showDownButton).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // Fetches the fundamentals the app itself requests for 00005, so the P/E, yield and year
        // high and low can be compared field by field.
        final JSONObject fd = new JSONObject(get("/mts.web/shk/fd.aspx?mp=N&pc=00005"));
        // The range and the fundamentals fill in asynchronously. The wait needs a non-empty range
        // and the server's P/E before asserting the rest.
        LoginHost.waitFor("streamed range and fundamentals", () -> text(detail, R.id.dropdowncontent1).length() > 0
                && text(detail, R.id.dropdowncontent3).equals(String.valueOf(fd.getDouble("pe"))));
        Market.Product p = LoginHost.servers.market.product("HKEX", "00005");
        assertEquals(Market.price(p.high) + "/" + Market.price(p.low), text(detail, R.id.dropdowncontent1));
        // The lot size of 00005 as the dropdown shows it.
        assertEquals("400", text(detail, R.id.dropdowncontent2));
        assertEquals(fd.getDouble("y") + "%", text(detail, R.id.dropdowncontent4));
        assertEquals(String.valueOf(fd.getDouble("yh")), text(detail, R.id.dropdowncontent8));
        assertEquals(String.valueOf(fd.getDouble("yl")), text(detail, R.id.dropdowncontent9));
        // Once the dropdown is open, the button caption switches to the extend_up string.
        assertEquals(detail.getString(R.string.CN_market_dashboard_extend_up), text(detail, R.id.showDownButton));
    }

    /**
     * Fixes the screen size for this test to 411 by 891 dp.
     */
    @Test
    @Config(qualifiers = "w411dp-h891dp")
    public void stockInfoDividendAndNewsTabsShowTheStandInsDataForTheProduct() throws Exception {
        final CNMarketDetailActivity detail = openDetail("HKEX", "00005");
        // The k-line page starts with the buy and sell captions, then the code and the product
        // name separated by two spaces.
        assertTrue(tab(detail, R.id.klineButton).startsWith(detail.getString(R.string.orderinput_buybtn_caption) + "|"
                + detail.getString(R.string.orderinput_sellbtn_caption) + "|00005  HSBC Holdings|"));

        tab(detail, R.id.f10Button);
        // Requiring at least one dividend keeps the later count comparison from passing trivially
        // on an empty list.
        final JSONArray dividends = new JSONObject(get("/mts.web/shk/ci.aspx?it=idv&pc=00005&lg=eng")).getJSONArray("list");
        assertTrue(dividends.length() > 0);
        LoginHost.waitFor("dividend rows", () -> {
            // The list is null until the F10 fragment has inflated it, so the wait checks for null
            // before reading the adapter.
            ListView list = detail.findViewById(R.id.companyFragment).findViewById(R.id.listview);
            return list != null && list.getAdapter().getCount() == dividends.length();
        });

        tab(detail, R.id.informationButton);
        // Takes the first headline of page 1 (limit 20) from the news endpoint. The information
        // tab must show it somewhere under companyFragment.
        final String headline = new JSONArray(get("/news.php?page=1&limit=20")).getJSONObject(0).getString("Headline");
        LoginHost.waitFor("latest news", () -> MarketInfoHost.texts(detail.findViewById(R.id.companyFragment)).contains(headline));
    }

    /** The rows a CN watchlist shows: "code price". */
    static List<String> rows(View list) {
        // Reads the adapter's data objects rather than child views, so rows that were never laid
        // out still count. A null data list gives an empty result.
        List<String> rows = new ArrayList<String>();
        ArrayList<CNWatchlistEntryModel> data = ((CNWatchlistAdapter) ((ListView) list).getAdapter()).getDataObject();
        if (data != null) for (CNWatchlistEntryModel e : data) rows.add(e.getProductCode() + " " + e.getProductPrice());
        return rows;
    }

    /**
     * The watchlist as WatchlistManager holds it, in stored order, each item as "exchange code".
     * For example: "SHA 600519".
     */
    static List<String> stored() {
        List<String> codes = new ArrayList<String>();
        for (WatchlistEntryModel e : WatchlistManager.getInstance().getWatchList().item) codes.add(e.exchange_code + " " + e.product_code);
        return codes;
    }

    @Test
    public void watchlistsShowTheirMarketWithStreamedPrices() throws Exception {
        // Each add appends, so the stored order follows the order of the adds: SHA first, then
        // HKEX.
        openDetail("SHA", "600519").findViewById(R.id.addToFavouriteButton).performClick();
        openDetail("HKEX", "00700").findViewById(R.id.addToFavouriteButton).performClick();
        assertEquals(Arrays.asList("SHA 600519", "HKEX 00700"), stored());

        // the trade screen's watchlist tabs (no market given: the watchlist's first market)
        CNTradeActivity trade = Robolectric.buildActivity(CNTradeActivity.class).setup().get();
        // With no market in its intent, the first tab's list shows the watchlist's first market.
        final View first = trade.findViewById(R.id.stockListView);
        // The first market decides which code the first tab must show: "SHA" expects 600519, and
        // any other market expects 00700.
        final String market0 = WatchlistManager.getInstance().getExchangeInWatchlist().get(0);
        final String code0 = market0.equals("SHA") ? "600519" : "00700";
        LoginHost.waitFor("first market priced", () -> rows(first).equals(Arrays.asList(code0 + " " + last(market0, code0))));

        // a watchlist given its market, hosted where CNTradeHomeActivity hosts its fragment
        CNTradeHomeActivity home = Robolectric.buildActivity(CNTradeHomeActivity.class,
                new Intent().putExtra("ClassName", WatchlistFragment.class.getName())).setup().get();
        // The fragment is built by hand with selectMarket "SHA" and placed in fragmentCNtradeHome.
        // commitNow makes getView available synchronously for the wait below.
        WatchlistFragment sha = new WatchlistFragment();
        Bundle args = new Bundle();
        args.putString("selectMarket", "SHA");
        sha.setArguments(args);
        sha.setFragmentLiveCycle(true);
        home.getFragmentManager().beginTransaction().replace(R.id.fragmentCNtradeHome, sha).commitNow();
        // Moving the price after the fragment is shown means the row must follow a streamed
        // update, not just the first quote.
        LoginHost.servers.market.move("SHA", "600519", 3);
        LoginHost.waitFor("SHA row priced", () -> rows(sha.getView().findViewById(R.id.stockListView))
                .equals(Arrays.asList("600519 " + last("SHA", "600519"))));
    }

    @Test
    public void productsAddedFromTheDetailAreRemovedAndPinnedInTheWatchlistEdit() throws Exception {
        // Three HKEX products are added in the order 00005, 00700, 00941, which is the order the
        // edit list shows.
        openDetail("HKEX", "00005").findViewById(R.id.addToFavouriteButton).performClick();
        openDetail("HKEX", "00700").findViewById(R.id.addToFavouriteButton).performClick();
        openDetail("HKEX", "00941").findViewById(R.id.addToFavouriteButton).performClick();
        // The controller is kept so the trade screen can be paused and resumed after the edit.
        ActivityController<CNTradeActivity> shown = Robolectric.buildActivity(CNTradeActivity.class).setup();
        CNTradeActivity trade = shown.get();
        final View list = trade.findViewById(R.id.stockListView);
        LoginHost.waitFor("three rows", () -> rows(list).size() == 3);

        trade.findViewById(R.id.editButton).performClick();
        CNeditWatchlistActivity edit = LoginHost.next(trade, CNeditWatchlistActivity.class);
        ListView rows = edit.findViewById(R.id.editWatchlistListView);
        // The list creates no child views until it is measured and laid out, and getChildAt would
        // return null without this step.
        rows.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        rows.layout(0, 0, 480, 800);
        // Child 1 is the second product added.
        assertEquals("00700", ((TextView) rows.getChildAt(1).findViewById(R.id.productCode)).getText().toString());
        ((CheckBox) rows.getChildAt(1).findViewById(R.id.checkBoxButton)).setChecked(true);
        edit.findViewById(R.id.deleteButton).performClick();
        // Deleting the ticked row leaves 00005 and 00941 in the adapter.
        assertEquals(2, rows.getAdapter().getCount());
        // A second layout rebinds the children to the shortened data, so child 1 is now 00941.
        rows.layout(0, 0, 480, 800);
        rows.getChildAt(1).findViewById(R.id.stickyButton).performClick(); // 00941 to the top
        edit.findViewById(R.id.doneButton).performClick();
        assertTrue(edit.isFinishing());
        // Done writes the edited order back to WatchlistManager: the pinned 00941 first, then
        // 00005.
        assertEquals(Arrays.asList("HKEX 00941", "HKEX 00005"), stored());
        assertFalse(WatchlistManager.getInstance().containsProduct("HKEX", "00700"));
        // Pausing and resuming stands for coming back from the edit screen, so the watchlist
        // reloads the stored order.
        shown.pause().resume(); // back on the watchlist
        LoginHost.waitFor("two rows", () -> rows(list).equals(Arrays.asList("00941 " + last("HKEX", "00941"), "00005 " + last("HKEX", "00005"))));
    }

    @Test
    public void theTickedRowIsDeletedAfterAnotherRowIsPinnedToTheTop() throws Exception {
        // Adds 00005, 00700 and 00941 in that order, as the previous test does.
        for (String code : new String[] {"00005", "00700", "00941"}) openDetail("HKEX", code).findViewById(R.id.addToFavouriteButton).performClick();
        CNTradeActivity trade = Robolectric.buildActivity(CNTradeActivity.class).setup().get();
        LoginHost.waitFor("three rows", () -> rows(trade.findViewById(R.id.stockListView)).size() == 3);
        trade.findViewById(R.id.editButton).performClick();
        CNeditWatchlistActivity edit = LoginHost.next(trade, CNeditWatchlistActivity.class);
        ListView rows = edit.findViewById(R.id.editWatchlistListView);
        rows.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        rows.layout(0, 0, 480, 800);
        ((CheckBox) rows.getChildAt(0).findViewById(R.id.checkBoxButton)).setChecked(true); // 00005
        rows.getChildAt(2).findViewById(R.id.stickyButton).performClick(); // 00941 to the top
        edit.findViewById(R.id.deleteButton).performClick();
        edit.findViewById(R.id.doneButton).performClick();
        assertEquals(Arrays.asList("HKEX 00941", "HKEX 00700"), stored());
    }

    @Test
    public void theCnRankingRowHasTheViewsTheRankingAdapterBinds() {
        // The quote is built in code, so this test needs neither login nor streaming.
        Quote quote = new Quote();
        quote.setCode("00005");
        quote.setName("HSBC Holdings");
        quote.nominal = 62.5;
        QuoteAdapter2 adapter = new QuoteAdapter2(RankingType.Top20Stock, new ArrayList<Quote>(Arrays.asList(quote)), false);
        // Display mode 1 selects the CN row layout instead of the default row.
        adapter.setDisplayMode(1); // not DisplayModes.DEFAULT: the CN row
        // getView inflates a new row with no recycled view, and the FrameLayout serves as its
        // parent.
        View row = adapter.getView(0, null, new FrameLayout(RuntimeEnvironment.getApplication()));
        assertTrue(row.findViewById(R.id.menu_toolbar) instanceof TabBar);
        assertEquals("00005", ((TextView) row.findViewById(R.id.left_textview1)).getText().toString());
        assertEquals("HSBC Holdings", ((TextView) row.findViewById(R.id.left_textview2)).getText().toString());
    }
}
