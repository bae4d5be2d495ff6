/*
 * Robolectric tests of the market-info screens, each starting from a full login against servers
 * started once for the class. A test moves prices on servers.market, opens the Quote page through
 * MarketInfoHost and reaches a page by tapping visible tab titles. It then compares what lists,
 * the index bar, the quote page, the news story or the order panel show with the JSON that standIn
 * fetches directly from the same endpoint. Nothing here resets prices, so moves made in one test
 * remain for the tests that run after it. Loads that finish later are checked through conditions
 * given to LoginHost.waitFor.
 */
package hk.lanberel.ketradepro.marketinfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.DialogFragment;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWebView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import hk.com.lanberel.LoginHost;
import hk.com.lanberel.api.SessionManager;
import hk.com.lanberel.boa.trade.R;
import hk.com.lanberel.ui.activity.AYNewsDetailActivity;
import hk.com.lanberel.ui.activity.BOAAfterLoginMainActivity;
import hk.com.lanberel.ui.fragment.QuoteOrderInputFragment;
import hk.lanberel.ketradepro.marketinfo.config.MarketInfoPage;
import hk.lanberel.ketradepro.marketinfo.fragments.IndexBarFragment;
import hk.lanberel.ketradepro.marketinfo.fragments.MarketInfoTabFragment;
import hk.lanberel.ketradepro.marketinfo.fragments.TabbedFragment;
import hk.lanberel.ketradepro.marketinfo.tabbar.TabBarFragment;
import stubs.server.Market;
import stubs.server.OrderBook;
import stubs.server.StandInServers;

/**
 * Market info, logged in from the app's start against the stand-ins: the pages 2/3 of the
 * after-login screen (MarketInfoTabFragment) with their index bar, quote, news and ranking tabs.
 */
@RunWith(RobolectricTestRunner.class)
public class MarketInfoJobsTest {

    /**
     * Shared by every test in the class and set once by standIns.
     */
    private static StandInServers servers;

    @BeforeClass
    public static void standIns() throws Exception {
        // Runs once for the whole class, so every test talks to the same servers and sees the same
        // market state.
        servers = LoginHost.startStandIns();
    }

    @Before
    public void newProcess() throws Exception {
        // Clears the tab host left in the static field by the previous test, so each test starts
        // as in a new process.
        MarketInfoHost.newProcess();
    }

    @Test
    public void indexListShowsTheHongKongIndexes() throws Exception {
        servers.market.move("HKEX", "00941", -4);
        BOAAfterLoginMainActivity main = MarketInfoHost.openQuotePage();
        tapTab(MarketInfoTabFragment.getInstance().getView(), main.getString(R.string.tab_item_market));
        tapTab(MarketInfoTabFragment.getInstance().getView(), main.getString(R.string.market_table_indexes));
        // The index codes come from the logged-in user's settings, joined with commas, so the
        // expected rows are the ones the app asked for.
        final JsonNode rows = standIn("/dzhi_qm/data.php?s=hk&aytag=hkindexs&list=" + String.join(",",
                SessionManager.getInstance().getUserSetting().getHKIndexesCode()));
        final ListView list = selectedPageList();
        // Requires exactly two index rows and an adapter with one row per server row; the adapter
        // is null until the page sets it, hence the null check.
        LoginHost.waitFor("index rows", () -> rows.size() == 2 && list.getAdapter() != null && list.getAdapter().getCount() == rows.size());
        for (int i = 0; i < rows.size(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            JsonNode q = rows.get(i);
            // The last price is compared as a number after removing the thousands separators, e.g.
            // "24,512.300" becomes 24512.3, within 1e-9.
            assertEquals(q.get("l_last").asDouble(), Double.parseDouble(text(row, R.id.mid_textview1).replace(",", "")), 1e-9);
            // The change has a sign and three decimals, e.g. 12.5 gives "+12.500"; below, 0.051
            // percent gives "(+0.051%)", where %% writes a literal percent sign.
            assertEquals(String.format("%+.3f", q.get("l_change").asDouble()), text(row, R.id.right_textview1));
            assertEquals(String.format("(%+.3f%%)", q.get("l_chgpct").asDouble()), text(row, R.id.right_textview2));
        }
    }

    @Test
    public void ahSharesListsThePairsWithTheirPremium() throws Exception {
        servers.market.move("SHA", "601939", 3);
        BOAAfterLoginMainActivity main = MarketInfoHost.openQuotePage();
        tapTab(MarketInfoTabFragment.getInstance().getView(), main.getString(R.string.tab_item_market));
        tapTab(MarketInfoTabFragment.getInstance().getView(), main.getString(R.string.market_table_stock_ahshares));
        final JsonNode pairs = standIn("/dzhi_qm/ah.php?real=1&lang=en-us");
        final ListView list = selectedPageList();
        // pairs.size() > 0 keeps an empty answer from passing, since an empty list would also
        // match a count of zero.
        LoginHost.waitFor("A+H rows", () -> pairs.size() > 0 && list.getAdapter() != null && list.getAdapter().getCount() == pairs.size());
        View row = list.getAdapter().getView(0, null, list);
        // The premium is formatted like -12.3456 giving "-12.346%".
        assertEquals(String.format("%+.3f%%", pairs.get(0).get("premium").asDouble()), text(row, R.id.mid_textview2));
        // Only containment is checked, so the view may hold more text around the H-share name.
        assertTrue(text(row, R.id.left_textview1).contains(pairs.get(0).get("hname").asText()));
    }

    /** What the stand-in answers (the app POSTs its market-info queries). */
    static JsonNode standIn(String pathAndQuery) throws Exception {
        // The request is a POST with no body to servers.http.base() plus the given path and query.
        // A fresh call is made each time, so the answer reflects the market as it stands at that
        // call.
        HttpURLConnection c = (HttpURLConnection) new URL(servers.http.base() + pathAndQuery).openConnection();
        c.setRequestMethod("POST");
        try (InputStream in = c.getInputStream()) {
            // readTree parses the whole body; callers index the result as an array of objects.
            return new ObjectMapper().readTree(in);
        }
    }

    @Test
    public void indexBarShowsTheIndexValues() throws Exception {
        servers.market.move("HKEX", "00700", 7);
        MarketInfoHost.openQuotePage();
        IndexBarFragment bar = MarketInfoTabFragment.getInstance().getIndexQuoteFragment();
        final ViewFlipper flipper = bar.getView().findViewById(R.id.view_flipper);
        // Only the first element of the HSI answer is compared.
        final JsonNode hsi = standIn("/dzhi_qm/data.php?s=hk&aytag=hkindexs&list=HSI").get(0);
        // findViewWithTag picks the flipper child tagged with the index code; a non-empty nominal
        // text shows the bar has been filled for HSI.
        LoginHost.waitFor("HSI in the index bar", () -> text(flipper.findViewWithTag("HSI"), R.id.nominal_textview).length() > 0);

        View child = flipper.findViewWithTag("HSI");
        assertEquals("HSI", text(child, R.id.name_textview));
        // Locale.ENGLISH fixes the decimal point, e.g. 18234.5 gives "18234.50" whatever the
        // default locale is.
        assertEquals(String.format(Locale.ENGLISH, "%.2f", hsi.get("l_last").asDouble()), text(child, R.id.nominal_textview));
        // Both parts share one string, e.g. a change of 123.4 and 0.68 percent give
        // "+123.40(+0.68%)".
        assertEquals(String.format("%+.2f(%+.2f%%)", hsi.get("l_change").asDouble(), hsi.get("l_chgpct").asDouble()),
                text(child, R.id.change_textview));
        // Requires the server to report HSI up at this point.
        assertTrue(hsi.get("l_change").asDouble() > 0);
        assertTrue(text(flipper.findViewWithTag("HSCEI"), R.id.nominal_textview).length() > 0);
    }

    @Test
    public void quoteForATypedCodeShowsNameLastAndDepthAndFollowsTheMarket() throws Exception {
        MarketInfoHost.openQuotePage();
        final View page = quotePage();
        // Typing "700" must bring 00700 as the first search result, which shows the code with
        // leading zeros.
        showQuote(page, "700", "00700");
        final Market.Product p = servers.market.product("HKEX", "00700");
        // The wait ends when the page shows the product's last price as formatted by Market.price.
        LoginHost.waitFor("quote of 00700", () -> text(page, R.id.nominal_textview).equals(Market.price(p.last)));

        // The name line is the code, two spaces, then the product's first name.
        assertEquals("00700  " + p.names[0], text(page, R.id.name_textview));
        // The actual text is the failure message; the bid price must be the part after the last
        // space.
        assertTrue(text(page, R.id.bid_name_textview), text(page, R.id.bid_name_textview).endsWith(" " + Market.price(p.bid)));
        assertTrue(text(page, R.id.ask_name_textview), text(page, R.id.ask_name_textview).endsWith(" " + Market.price(p.ask)));
        // Ten depth levels on each side; id builds names like bid_price1_textview, and each such
        // view must hold at least one digit.
        for (int level = 1; level <= 10; level++) {
            assertTrue("bid level " + level, text(page, id("bid_price" + level + "_textview")).matches(".*\\d.*"));
            assertTrue("ask level " + level, text(page, id("ask_price" + level + "_textview")).matches(".*\\d.*"));
        }
        // the broker toggle opens the popup, whose bid queue holds the broker numbers of the stream
        page.findViewById(R.id.rt_broker_toggle_imageview).performClick();
        // The broker board is looked up from the root view because the popup is not under page;
        // the child at index 1 is checked.
        final TextView broker = (TextView) ((ViewGroup) page.getRootView().findViewById(R.id.broker_bid_board)).getChildAt(1);
        // A broker number is exactly four digits, e.g. "1234"; isShown also needs every ancestor
        // to be visible.
        LoginHost.waitFor("a broker in the bid queue", () -> broker.isShown() && broker.getText().toString().matches("\\d{4}"));

        // The move comes after the page shows the quote, so only a streamed update can change the
        // text checked next.
        servers.market.move("HKEX", "00700", -3);
        LoginHost.waitFor("the moved price", () -> text(page, R.id.nominal_textview).equals(Market.price(p.last)));
        // The change is last minus previous close with three decimals, e.g. 381.2 - 385.0 gives
        // "-3.800".
        assertEquals(String.format("%+.3f", p.last - p.prevClose), text(page, R.id.change_textview));
    }

    /** A product listed in Hong Kong and Shanghai: its A/H icon switches the quote to the other listing and back; a product listed once has none. */
    @Test
    public void ahIconSwitchesBetweenTheHongKongAndShanghaiQuotes() throws Exception {
        MarketInfoHost.openQuotePage();
        final View page = quotePage();
        showQuote(page, "939", "00939");
        final ImageView ah = page.findViewById(R.id.ah_imageview);
        // getCreatedFromResId tells which drawable resource the icon was made from; ashare is
        // shown while the Hong Kong listing is up.
        assertEquals(R.drawable.ashare, Shadows.shadowOf(ah.getDrawable()).getCreatedFromResId());
        ah.performClick();
        final Market.Product a = servers.market.product("SHA", "601939");
        // Both the name and the last price must match, since the name alone could update before
        // the price.
        LoginHost.waitFor("quote of 601939", () -> text(page, R.id.name_textview).startsWith("601939 ")
                && text(page, R.id.nominal_textview).equals(Market.price(a.last)));
        assertEquals(R.drawable.hshare, Shadows.shadowOf(ah.getDrawable()).getCreatedFromResId());
        ah.performClick();
        LoginHost.waitFor("quote of 00939 again", () -> text(page, R.id.name_textview).startsWith("00939 "));
        showQuote(page, "2800", "02800");
        // 02800 has a single listing, so the icon holds no drawable.
        assertEquals(null, ah.getDrawable());
    }

    /** Types the code in the quote page's search, picks the first result and waits for its quote. */
    private static void showQuote(View page, String typed, String code) throws Exception {
        View box = openSearch(page);
        ((EditText) box.findViewById(R.id.serachBox)).setText(typed);
        final ListView results = box.findViewById(R.id.listView);
        // Results arrive later, so the count is polled; the adapter is read here without a null
        // check.
        LoginHost.waitFor("search results", () -> results.getAdapter().getCount() > 0);
        // Position 0 with id 0 picks the first result, as a user's tap would.
        results.performItemClick(results.getAdapter().getView(0, null, results), 0, 0);
        // The code must be followed by a space, so waiting for "00700 " is not satisfied by a
        // longer code such as "007000".
        LoginHost.waitFor("quote of " + code, () -> text(page, R.id.name_textview).startsWith(code + " "));
    }

    @Test
    public void unknownCodeGivesTheAppsMessage() throws Exception {
        MarketInfoHost.openQuotePage();
        final View page = quotePage();
        final View box = openSearch(page);
        ((EditText) box.findViewById(R.id.serachBox)).setText("99999");
        // Checked right after setText, before any waiting, so the loading text must show while the
        // query is still out.
        assertEquals(page.getContext().getString(R.string.searchdialogfragment_loading), text(box, R.id.statusTextView));
        LoginHost.waitFor("the search answer", () -> text(box, R.id.statusTextView)
                .equals(page.getContext().getString(R.string.searchdialogfragment_no_result)));
        // A code with no match leaves the result list empty.
        assertEquals(0, ((ListView) box.findViewById(R.id.listView)).getAdapter().getCount());

        // a known code in the same box lists the product
        ((EditText) box.findViewById(R.id.serachBox)).setText("00700");
        // The same dialog serves the second query; a new setText on the box starts it.
        LoginHost.waitFor("a result", () -> ((ListView) box.findViewById(R.id.listView)).getAdapter().getCount() > 0);
        assertEquals(page.getContext().getString(R.string.searchdialogfragment_hv_result), text(box, R.id.statusTextView));
    }

    @Test
    public void newsListsHeadlinesAndATapShowsTheStory() throws Exception {
        BOAAfterLoginMainActivity main = MarketInfoHost.openQuotePage();
        tapTab(MarketInfoTabFragment.getInstance().getView(), main.getString(R.string.tab_item_news));
        // Page 1 with a limit of 20, the query the news tab is compared with.
        final JsonNode latest = standIn("/news.php?page=1&limit=20&src=HKEX&lang=en-us");
        final ListView list = selectedPageList();
        // At least as many rows as the first page, so the list may hold more than that page.
        LoginHost.waitFor("headlines", () -> list.getAdapter() != null && list.getAdapter().getCount() >= latest.size());
        // Runs pending main-thread work so the row views are built from the adapter's final data.
        ShadowLooper.idleMainLooper();
        assertEquals(latest.get(0).get("Headline").asText(), text(list.getAdapter().getView(0, null, list), R.id.textview));
        assertEquals(latest.get(1).get("Headline").asText(), text(list.getAdapter().getView(1, null, list), R.id.textview));

        // The item id comes from getItemIdAtPosition, so the click listener receives the adapter's
        // own id for row 0.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, list.getItemIdAtPosition(0));
        final AYNewsDetailActivity story = LoginHost.next(main, AYNewsDetailActivity.class);
        // The story is fetched by the NewsID of the first headline and read from the first
        // element's Story field.
        final String body = standIn("/dzhi_news/news_detail.php?NewsID=" + latest.get(0).get("NewsID").asText()).get(0).get("Story").asText();
        // The null check comes first because storyHtml returns null until a WebView has loaded
        // data; contains allows markup around the body.
        LoginHost.waitFor("the story", () -> storyHtml(story) != null && storyHtml(story).contains(body));
        // The headline must appear among the visible texts of the detail screen.
        assertTrue(MarketInfoHost.texts(story.getWindow().getDecorView()).contains(latest.get(0).get("Headline").asText()));
    }

    /** On a phone's screen (the start command's): Buy opens the order panel, where the user types a price and a quantity and buys. */
    @Test
    @Config(qualifiers = "w411dp-h891dp")
    public void top20ListsStocksByTheComputedChangeAndBuyOpensOrderEntry() throws Exception {
        // Three moves before the page opens; the test later requires 00005 at the top of the list.
        servers.market.move("HKEX", "00005", 9);
        servers.market.move("HKEX", "00941", -6);
        servers.market.move("HKEX", "02800", 2);
        BOAAfterLoginMainActivity main = MarketInfoHost.openQuotePage();
        tapTab(MarketInfoTabFragment.getInstance().getView(), main.getString(R.string.tab_item_market));
        tapTab(MarketInfoTabFragment.getInstance().getView(), main.getString(R.string.market_table_stock_top20stock));
        // %25 is the URL-encoded percent sign, so the symbol parameter reads topgainer20%.
        final JsonNode top = standIn("/dzhi_qm/data.php?limit=20&page=1&s=hk&symbol=topgainer20%25&real=1");
        final ListView list = selectedPageList();
        // More than two rows are required, so row 1, tapped below, exists and the order check
        // covers several rows.
        LoginHost.waitFor("top 20 rows", () -> list.getAdapter() != null && list.getAdapter().getCount() >= top.size() && top.size() > 2);
        ShadowLooper.idleMainLooper();
        List<String> shown = new ArrayList<String>();
        List<String> expected = new ArrayList<String>();
        // Double.MAX_VALUE lets the first row always pass the non-increasing check.
        double before = Double.MAX_VALUE;
        for (int i = 0; i < top.size(); i++) {
            shown.add(text(list.getAdapter().getView(i, null, list), R.id.left_textview1));
            expected.add(top.get(i).get("s_symbol").asText());
            Market.Product p = servers.market.product("HKEX", top.get(i).get("s_symbol").asText());
            // The fractional change, e.g. last 52.2 over a previous close of 50 gives 0.044; each
            // row's value may not exceed the one above it, so the rows run from highest change
            // down.
            double pct = (p.last - p.prevClose) / p.prevClose;
            assertTrue(pct <= before);
            before = pct;
        }
        // The list must show the server's rows in the server's order.
        assertEquals(expected, shown);
        assertEquals("00005", shown.get(0));

        // Buy is tapped on row 1, the second row, using a freshly built view of that row.
        list.getAdapter().getView(1, null, list).findViewById(R.id.buy_imageview).performClick();
        final String code = shown.get(1);
        // getSharedInstance is null until the panel exists, so it is checked before isVisible and
        // the product code.
        LoginHost.waitFor("order entry for " + code, () -> QuoteOrderInputFragment.getSharedInstance() != null
                && QuoteOrderInputFragment.getSharedInstance().isVisible()
                && code.equals(QuoteOrderInputFragment.getSharedInstance().getOrderInputModel().product_code));
        assertEquals("10", QuoteOrderInputFragment.getSharedInstance().getOrderInputModel().enabled_order_action);
        // After the Buy tap the market-info host is on its Quote tab.
        assertEquals(MarketInfoPage.Quote, MarketInfoTabFragment.getInstance().getCurrentTabItem());

        // the panel's price and quantity fields are on the screen: typed, Buy places the order
        final View panel = QuoteOrderInputFragment.getSharedInstance().getView();
        final Market.Product p = servers.market.product("HKEX", code);
        final OrderBook book = OrderBook.of(servers);
        // Counted before the order so the new order is the one at index ordersBefore.
        final int ordersBefore = book.orders("C1001").size();
        for (int id : new int[]{R.id.priceEditText, R.id.qtyEditText, R.id.orderinputBuyButton}) {
            // getGlobalVisibleRect returns true only if part of the view is on the screen, which
            // is why the screen size is fixed for this test.
            assertTrue(panel.findViewById(id).getGlobalVisibleRect(new Rect()));
        }
        ((EditText) panel.findViewById(R.id.priceEditText)).setText(Market.price(p.last));
        ((EditText) panel.findViewById(R.id.qtyEditText)).setText(String.valueOf(p.lot));
        panel.findViewById(R.id.orderinputBuyButton).performClick();
        // The order goes ahead only through the confirmation that follows the Buy tap.
        LoginHost.confirmOrder();
        LoginHost.waitFor("order in the book", () -> book.orders("C1001").size() == ordersBefore + 1);
        final OrderBook.Order order = book.orders("C1001").get(ordersBefore);
        // Code, side and quantity are compared as one string, so a mismatch shows all three; "B"
        // is the buy side.
        assertEquals(code + " B " + p.lot, order.code + " " + order.bs + " " + order.qty);
        assertEquals(p.last, order.price, 1e-9);
        // The reply alert must name the order's number.
        LoginHost.waitFor("the reply", () -> LoginHost.lastAlertText() != null && LoginHost.lastAlertText().contains(order.no));
    }

    /** Taps the quote page's search box: with auto-complete search on (user_setting) it opens the product search. */
    private static View openSearch(View page) {
        View search = page.findViewById(R.id.search_edittext);
        // A DOWN then an UP at (1,1) with zero times make a tap; the box is driven by touch
        // events, not performClick.
        search.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        search.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
        // Runs the posted work that shows the search dialog.
        ShadowLooper.idleMainLooper();
        // The dialog is found by the tag "target" in the selected fragment's FragmentManager; its
        // window's decor view is the root for the lookups callers make.
        DialogFragment dialog = (DialogFragment) MarketInfoTabFragment.getInstance().getSelectedFragment()
                .getFragmentManager().findFragmentByTag("target");
        return dialog.getDialog().getWindow().getDecorView();
    }

    /** The quote tab's page (the first tab of the market-info host). */
    private static View quotePage() throws Exception {
        // Both the selected fragment and its view must exist before the view is returned.
        LoginHost.waitFor("quote page", () -> MarketInfoTabFragment.getInstance().getSelectedFragment() != null
                && MarketInfoTabFragment.getInstance().getSelectedFragment().getView() != null);
        return MarketInfoTabFragment.getInstance().getSelectedFragment().getView();
    }

    static int id(String name) {
        // getIdentifier returns 0 for an unknown name.
        return RuntimeEnvironment.getApplication().getResources().getIdentifier(name, "id", RuntimeEnvironment.getApplication().getPackageName());
    }

    /** The list of the page selected in the selected tab of the market-info host (e.g. Market > Top 20 Stocks). */
    private static ListView selectedPageList() throws Exception {
        // A one-element array lets the lambda hand out the list it finds, since a local variable
        // captured by a lambda must be effectively final.
        final ListView[] list = new ListView[1];
        LoginHost.waitFor("the selected page's list", () -> {
            TabbedFragment page = MarketInfoTabFragment.getInstance().getSelectedFragment();
            // A page that is not yet a TabBarFragment means the tab host has not switched, so the
            // wait goes on.
            if (!(page instanceof TabBarFragment)) return false;
            while (page instanceof TabBarFragment) page = ((TabBarFragment) page).getSelectedFragment();
            View v = page == null ? null : page.getView();
            list[0] = v == null ? null : (ListView) v.findViewById(R.id.listview);
            return list[0] != null;
        });
        return list[0];
    }

    /** Taps the (visible) tab whose title is shown, as the user does. */
    static void tapTab(View root, String title) throws Exception {
        View v = findText(root, title);
        assertTrue("tab " + title, v != null);
        while (!v.hasOnClickListeners()) v = (View) v.getParent();
        v.performClick();
        // Runs the main-looper work due within the next 500 ms so the tab switch takes effect.
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
    }

    static View findText(View v, String text) {
        // Invisible subtrees are skipped, and the first match in depth-first order is returned.
        if (v.getVisibility() != View.VISIBLE) return null;
        // isShown also requires every ancestor to be visible.
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString()) && v.isShown()) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = findText(((ViewGroup) v).getChildAt(i), text);
                if (f != null) return f;
            }
        }
        return null;
    }

    static String storyHtml(Activity story) {
        // The first WebView with loaded data wins; data loaded with a base URL is checked before
        // plain loadData.
        for (View v : all(story.getWindow().getDecorView())) {
            if (v instanceof WebView) {
                ShadowWebView.LoadDataWithBaseURL d = Shadows.shadowOf((WebView) v).getLastLoadDataWithBaseURL();
                if (d != null) return d.data;
                ShadowWebView.LoadData d2 = Shadows.shadowOf((WebView) v).getLastLoadData();
                if (d2 != null) return d2.data;
            }
        }
        return null;
    }

    static List<View> all(View v) {
        List<View> out = new ArrayList<View>();
        out.add(v);
        // Pre-order: each parent comes before its children, and the whole subtree is returned
        // whatever its visibility.
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) out.addAll(all(((ViewGroup) v).getChildAt(i)));
        return out;
    }

    static String text(View parent, int id) {
        // A missing id makes findViewById return null, and the call on it throws, which fails the
        // test.
        return ((TextView) parent.findViewById(id)).getText().toString();
    }
}
