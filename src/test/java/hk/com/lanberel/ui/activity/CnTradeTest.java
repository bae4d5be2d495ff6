/*
 * Drives the China-market trade screens under Robolectric against the local servers LoginHost
 * starts, checking what the screens show against the servers' own account, market, order-book and
 * cash records. Helpers open the trade detail with the extras the market detail would pass, tap
 * inner tabs by title, flatten list rows into pipe-joined texts and compute expected values such
 * as the largest buyable quantity. Orders and withdrawals are sent through TradeRequestSender as
 * other screens would send them, and every check polls with LoginHost.waitFor because replies and
 * streamed prices arrive asynchronously. After each test the CN theme flag is cleared, a short
 * pause passes and the session is reset.
 */
package hk.com.lanberel.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import hk.com.lanberel.ExtendedApplication;
import hk.com.lanberel.LoginHost;
import hk.com.lanberel.api.SessionManager;
import hk.com.lanberel.api.TradeRequestSender;
import hk.com.lanberel.boa.trade.R;
import hk.com.lanberel.ui.ExtendedFragment;
import hk.com.lanberel.ui.fragment.PortfolioProductFragment;
import hk.com.lanberel.ui.product.ProductInfo;
import hk.com.lanberel.ui.tabbar.TabPagerAdapter;
import hk.com.lanberel.ui.tabbar.TabbarFragment;
import hk.com.lanberel.xml.model.KeyValueInputListEntryModel;
import stubs.server.Accounts;
import stubs.server.CashDesk;
import stubs.server.Market;
import stubs.server.OrderBook;

/**
 * The China-market trade screens, logged in from the start of the app: the trade detail (opened by
 * the market detail's trade button) with its input, positions, open and finished orders (amend,
 * cancel) and summary header; its six queries in CNTradeQueryDetailActivity; CNTradeHomeActivity.
 */
@RunWith(RobolectricTestRunner.class)
public class CnTradeTest {

    /**
     * Started once for the class, so orders and withdrawals placed by earlier tests stay in the
     * servers' records; the trade-query counts below are taken over the whole book for that
     * reason.
     */
    @BeforeClass
    public static void standIns() throws Exception {
        LoginHost.startStandIns();
    }

    /**
     * Order matters here: the theme flag returns to false for the next test, and the 500 ms wait
     * runs through waitFor before the session is reset.
     */
    @After
    public void settle() throws Exception {
        ExtendedApplication.newThemeFlag = false;
        pause(500);
        SessionManager.getInstance().resetSession();
    }

    /**
     * A timed wait built on waitFor: it polls until the wall clock passes the start time plus ms,
     * so it uses the same polling as every other wait in these tests.
     */
    static void pause(long ms) throws Exception {
        long end = System.currentTimeMillis() + ms;
        LoginHost.waitFor("pause", () -> System.currentTimeMillis() > end);
    }

    /**
     * Waits until the most recent dialog is showing and contains a view with the given id, so an
     * older dialog still on screen does not satisfy it; returns that newest dialog.
     */
    static Dialog dialog(int withId) throws Exception {
        LoginHost.waitFor("dialog", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(withId) != null);
        return ShadowDialog.getLatestDialog();
    }

    /** The trade detail with the extras the market detail's trade button gives for HKEX (second market tab). */
    static CNTradeDetailActivity tradeDetail() {
        // setup takes the activity through create, start and resume, so its views and tabs exist
        // when it is returned.
        Intent i = new Intent(RuntimeEnvironment.getApplication(), CNTradeDetailActivity.class).putExtra("initTab", 1).putExtra("fromDetail", false);
        return Robolectric.buildActivity(CNTradeDetailActivity.class, i).setup().get();
    }

    /** Taps the inner tab with this title under the current market tab; returns its page. */
    static ExtendedFragment tab(CNTradeDetailActivity d, int title) throws Exception {
        // The outer pager holds one TabbarFragment per market; the one on the current outer page
        // owns the inner sliding tab strip.
        ViewPager outer = d.findViewById(R.id.viewpager);
        TabbarFragment inner = (TabbarFragment) ((TabPagerAdapter) outer.getAdapter()).getTabItem(outer.getCurrentItem()).getFragment();
        // The tab views are the children of the sliding_tabs view's first child, and each is
        // matched by its displayed text against the given string resource.
        ViewGroup strip = (ViewGroup) ((ViewGroup) inner.getView().findViewById(R.id.sliding_tabs)).getChildAt(0);
        for (int i = 0; i < strip.getChildCount(); i++) {
            if (((TextView) strip.getChildAt(i)).getText().toString().equals(d.getString(title))) {
                strip.getChildAt(i).performClick();
                // Gives the tab switch 300 ms, then reads the page from the inner pager's adapter
                // at the same index as the tapped tab.
                pause(300);
                return ((TabPagerAdapter) ((ViewPager) inner.getView().findViewById(R.id.viewpager)).getAdapter()).getTabItem(i).getFragment();
            }
        }
        throw new AssertionError("no tab " + d.getString(title));
    }

    /** The texts of each row of a list, each followed by "|". */
    static List<String> rows(ListView list) {
        List<String> rows = new ArrayList<String>();
        // Stops at once while the list has no adapter, returning an empty list so callers can poll
        // on its size.
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            // Each row is rendered afresh through getView with no recycled view; with a null key
            // texts only collects and types nothing.
            rows.add(texts(list.getAdapter().getView(i, null, list), new StringBuilder(), null, null).toString());
        }
        return rows;
    }

    /** Appends the texts under v; types value into the dialog input keyed by key. */
    static StringBuilder texts(View v, StringBuilder sb, String key, String value) {
        // Types only into an EditText tagged with a KeyValueInputListEntryModel of the matching
        // key; with a null key nothing matches, since key.equals(null) is false.
        if (v instanceof EditText && v.getTag() instanceof KeyValueInputListEntryModel && ((KeyValueInputListEntryModel) v.getTag()).key.equals(key)) {
            ((EditText) v).setText(value);
        }
        // An EditText is also a TextView, so a field just typed into appends its new value; the
        // walk is depth-first, each view's text before its children's.
        if (v instanceof TextView) sb.append(((TextView) v).getText()).append('|');
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) texts(((ViewGroup) v).getChildAt(i), sb, key, value);
        return sb;
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** One row per stand-in position: name, currency, ..., quantity. */
    static void assertPositions(Accounts.Account a, List<String> rows) {
        // Rows must match the account's positions one for one, in the iteration order of the
        // positions map.
        assertEquals(a.positions.size(), rows.size());
        int i = 0;
        for (Map.Entry<String, Accounts.Position> e : a.positions.entrySet()) {
            // Position keys read exchange:code, so HKEX:00700 looks up product 00700 on HKEX.
            Market.Product p = LoginHost.servers.market.product(e.getKey().split(":")[0], e.getKey().split(":")[1]);
            String row = rows.get(i++);
            // Only the leading name and currency are checked, plus the quantity as a whole cell
            // somewhere in the row; the columns in between are not compared.
            assertTrue(row, row.startsWith(p.names[0] + "|" + p.ccy + "|") && row.contains("|" + e.getValue().qty + "|"));
        }
    }

    /** The lots the available cash (all currencies, in HKD, as the portfolio sums it) buys at the price. */
    static String maxQty(Accounts.Account a, Market.Product p) {
        double cash = 0;
        // Sums each currency's withdrawable amount converted by that currency's rate.
        for (String ccy : a.cash.keySet()) cash += CashDesk.of(LoginHost.servers).maxWithdrawable(a, ccy) * LoginHost.servers.market.rates.get(ccy);
        // The total is rounded to 2 decimals, divided by the last price, truncated to shares and
        // then down to whole lots. Example: cash 10000.004 at price 35 with a lot of 100 gives
        // 10000.00 / 35 = 285.7, so 285 shares and 200.
        return String.valueOf((int) (Double.parseDouble(String.format(Locale.ENGLISH, "%.2f", cash)) / p.last) / p.lot * p.lot);
    }

    static ListView query(CNTradeDetailActivity d, int row) throws Exception {
        // Opens the query tab (item4), taps the given query row and returns the list of the query
        // screen that opens; a query with no rows makes the wait time out.
        tab(d, R.string.CN_trade_detail_item4_text).getView().findViewById(row).performClick();
        ListView list = LoginHost.next(d, CNTradeQueryDetailActivity.class).findViewById(R.id.infoListView);
        LoginHost.waitFor("query rows", () -> rows(list).size() > 0);
        return list;
    }

    /** A one-lot limit buy as the quote screen's order panel sends it (the CN input has no send button). */
    static OrderBook.Order buy(String code, double price) throws Exception {
        // Counts C1001's orders first so the new order can be found at the old size as index; the
        // calling tests all log in as C1001.
        OrderBook book = OrderBook.of(LoginHost.servers);
        int before = book.orders("C1001").size();
        Market.Product p = LoginHost.servers.market.product("HKEX", code);
        // Side B, type L, one lot at the price in Market.price's text form; the remaining
        // arguments are passed as the order panel sends them.
        TradeRequestSender.getInstance().addOrder("B", "HKEX", code, "L", Market.price(price), String.valueOf(p.lot), "", null, null, null, null, "N", "N");
        LoginHost.waitFor("order in the book", () -> book.orders("C1001").size() == before + 1);
        return book.orders("C1001").get(before);
    }

    @Test
    public void tradeButtonOfTheMarketDetailOpensTheInputWithTheProductAndThePositions() throws Exception {
        LoginHost.logIn("C1001", "pass1001");
        Accounts.Account account = LoginHost.servers.accounts.get("C1001");
        Market.Product p = LoginHost.servers.market.product("HKEX", "00700");
        ProductInfo.getInstance().clear(); // the product the market detail shows (picked in a search)
        ProductInfo.getInstance().setExchange_code("HKEX");
        ProductInfo.getInstance().setProduct_code("00700");
        Intent i = new Intent(RuntimeEnvironment.getApplication(), CNMarketDetailActivity.class).putExtra("fromSearch", true);
        CNMarketDetailActivity market = Robolectric.buildActivity(CNMarketDetailActivity.class, i).setup().get();
        // A lot size in the shared ProductInfo equal to the server's lot shows that the streamed
        // quote has been applied before the trade button is tapped.
        LoginHost.waitFor("streamed quote", () -> String.valueOf(p.lot).equals(ProductInfo.getInstance().getLot_size()));
        market.findViewById(R.id.tradeButton).performClick();
        CNTradeDetailActivity d = LoginHost.next(market, CNTradeDetailActivity.class);
        ExtendedFragment trade = tab(d, R.string.CN_trade_detail_item1_text);

        View input = trade.getView().findViewById(R.id.fragmentInput);
        // inputTradeTextView4 holds the largest quantity and is filled only once the portfolio
        // arrives, so the other fields are read after that.
        LoginHost.waitFor("portfolio", () -> text(input, R.id.inputTradeTextView4).length() > 0);
        assertEquals("00700  " + p.names[0], text(input, R.id.inputEditText1));
        assertEquals(p.last, Double.parseDouble(text(input, R.id.inputEditText2)), 1e-9);
        assertEquals(maxQty(account, p), text(input, R.id.inputTradeTextView4));
        input.findViewById(R.id.position_choice2).performClick();
        // position_choice2 enters half of the maximum by integer division, with no further
        // rounding to lots; a maximum of 200 gives 100.
        assertEquals(String.valueOf(Integer.parseInt(maxQty(account, p)) / 2), text(input, R.id.inputEditText3));

        // The input page's own info list shows the positions, and the holdings tab (item3) must
        // show the same rows.
        assertPositions(account, rows(trade.getView().findViewById(R.id.fragmentInfo).findViewById(R.id.infoListView)));
        ListView holdings = tab(d, R.string.CN_trade_detail_item3_text).getView().findViewById(R.id.infoListView);
        LoginHost.waitFor("holdings", () -> rows(holdings).size() > 0);
        assertPositions(account, rows(holdings));
    }

    @Test
    public void pickingAProductInTheInputShowsItsStreamedPriceAndTheQuantityTheCashBuys() throws Exception {
        LoginHost.logIn("C1003", "pass1003");
        Market.Product p = LoginHost.servers.market.product("HKEX", "00005");
        View input = inputWith00005();
        assertEquals("00005  " + p.names[0], text(input, R.id.inputEditText1));
        assertEquals(p.last, Double.parseDouble(text(input, R.id.inputEditText2)), 1e-9);
        assertEquals(maxQty(LoginHost.servers.accounts.get("C1003"), p), text(input, R.id.inputTradeTextView4));
    }

    /** Picks 00005 in the CN trade input through its search dialog and waits for its streamed price. */
    private View inputWith00005() throws Exception {
        // Cleared so the trade detail opens without a product left in ProductInfo by an earlier
        // test.
        ProductInfo.getInstance().clear();
        View input = tab(tradeDetail(), R.string.CN_trade_detail_item1_text).getView().findViewById(R.id.fragmentInput);
        pause(500);
        // Tapping the product field opens the search dialog, which dialog waits for by its
        // serachBox view.
        input.findViewById(R.id.inputEditText1).performClick();
        Dialog search = dialog(R.id.serachBox);
        ((EditText) search.findViewById(R.id.serachBox)).setText("00005");
        ListView results = search.findViewById(R.id.listView);
        LoginHost.waitFor("results", () -> results.getAdapter().getCount() > 0);
        // Clicks the first result by position; the list's item listener does not need a row view
        // here.
        results.performItemClick(null, 0, 0);
        // An empty price field means the product's quote has not streamed in yet.
        LoginHost.waitFor("streamed price", () -> text(input, R.id.inputEditText2).length() > 0);
        return input;
    }

    @Test
    public void priceSteppersTakeTheDecimalPriceAndAThirdOfTheMaximumIsWholeLots() throws Exception {
        LoginHost.logIn("C1003", "pass1003");
        Market.Product p = LoginHost.servers.market.product("HKEX", "00005");
        View input = inputWith00005();

        // The assertions expect each plus or minus step to move the 00005 price by exactly 1, so
        // plus then minus returns to the last price.
        input.findViewById(R.id.input_price_plus).performClick();
        assertEquals(p.last + 1, Double.parseDouble(text(input, R.id.inputEditText2)), 1e-9);
        input.findViewById(R.id.input_price_minus).performClick();
        assertEquals(p.last, Double.parseDouble(text(input, R.id.inputEditText2)), 1e-9);
        // a third of the maximum, rounded down to whole lots of 400
        input.findViewById(R.id.position_choice3).performClick();
        // Example: a maximum of 2800 with a lot of 400 gives 2800 / 3 = 933, then 933 / 400 = 2,
        // so 800.
        assertEquals(String.valueOf(Integer.parseInt(maxQty(LoginHost.servers.accounts.get("C1003"), p)) / 3 / p.lot * p.lot), text(input, R.id.inputEditText3));
    }

    @Test
    public void amendingAndCancellingAnOpenOrderShowInTheOrderListsAndTheOrderQuery() throws Exception {
        LoginHost.logIn("C1001", "pass1001");
        Market.Product p = LoginHost.servers.market.product("HKEX", "00700");
        OrderBook.Order order = buy("00700", p.ask - 5 * Market.tickSize("HKEX", p.ask)); // rests in the book
        CNTradeDetailActivity d = tradeDetail();
        ExtendedFragment orders = tab(d, R.string.CN_trade_detail_item2_text);
        // The orders tab holds two lists: infoListView for open orders and infoSuccessListView for
        // finished ones.
        ListView open = orders.getView().findViewById(R.id.infoListView), done = orders.getView().findViewById(R.id.infoSuccessListView);
        LoginHost.waitFor("open orders", () -> rows(open).size() > 0);
        assertEquals(1, rows(open).size());
        // The price cell uses three decimals in the English locale, followed by the cells 100 and
        // 0.
        assertTrue(rows(open).get(0), rows(open).get(0).contains("|00700|" + String.format(Locale.ENGLISH, "%.3f", order.price) + "|100|0|"));

        // the row's edit image amends the price; the row follows the order's notification
        double newPrice = order.price - 2 * Market.tickSize("HKEX", order.price);
        // The edit image is tapped on a freshly rendered row view; its listener opens the amend
        // dialog with the key-value field list.
        open.getAdapter().getView(0, null, open).findViewById(R.id.modifyImage).performClick();
        Dialog amend = dialog(R.id.keyValueListView);
        ListView fields = amend.findViewById(R.id.keyValueListView);
        // Walks every field row and types the new price only into the EditText keyed price; other
        // fields keep their values.
        for (int i = 0; i < fields.getAdapter().getCount(); i++) texts(fields.getAdapter().getView(i, null, fields), new StringBuilder(), "price", Market.price(newPrice));
        // OK is clicked on every poll while the dialog still shows, so an early click is retried;
        // the wait ends when the server's order holds the new price and the open row shows it.
        LoginHost.waitFor("amended", () -> {
            if (amend.isShowing()) amend.findViewById(R.id.okButton).performClick();
            return Math.abs(order.price - newPrice) < 1e-9 && rows(open).get(0).contains("|" + String.format(Locale.ENGLISH, "%.3f", newPrice) + "|");
        });

        // tapping the row asks to cancel it; the order moves to the finished list
        open.getAdapter().getView(0, null, open).performClick();
        Dialog cancel = dialog(R.id.okButton);
        // The confirmation must show the order number as a whole cell.
        assertTrue(texts(cancel.getWindow().getDecorView(), new StringBuilder(), null, null).toString().contains("|" + order.no + "|"));
        // Same retry as the amend: OK is clicked on each poll until the dialog closes.
        LoginHost.waitFor("confirmed", () -> {
            cancel.findViewById(R.id.okButton).performClick();
            return !cancel.isShowing();
        });
        // CAN is the status the server gives the cancelled order; the open list must empty and the
        // finished list must hold exactly one row.
        LoginHost.waitFor("cancelled", () -> "CAN".equals(order.status) && rows(open).isEmpty() && rows(done).size() == 1);
        // The finished row shows the order's update time, then the exchange and the code.
        assertTrue(rows(done).get(0), rows(done).get(0).contains(order.updateTime + "|HKEX|00700|"));
        assertTrue(rows(done).get(0).endsWith(d.getString(R.string.orderhistory_status_can) + "|"));

        List<String> today = rows(query(d, R.id.queryView2)); // today's orders
        assertEquals(1, today.size());
        // Today's-orders rows start with the product name and the order's creation time.
        assertTrue(today.get(0), today.get(0).startsWith(p.names[0] + "|" + order.createTime + "|"));
        assertTrue(today.get(0).contains(d.getString(R.string.orderhistory_status_can)));
    }

    @Test
    public void aFilledBuyShowsInTheHoldingsAndTheQueriesListTradesCashAndStockTransfers() throws Exception {
        LoginHost.logIn("C1001", "pass1001");
        Accounts.Account account = LoginHost.servers.accounts.get("C1001");
        Market.Product p = LoginHost.servers.market.product("HKEX", "00941");
        OrderBook.Order order = buy("00941", p.ask); // fills at once
        LoginHost.waitFor("filled", () -> "FEX".equals(order.status));
        TradeRequestSender.getInstance().requestCashOut("HKD", "1000", "", "004", "004-123-456789-001", 0); // as the cash page sends it
        // The withdrawal counts as done once the cash desk holds an entry for C1001.
        LoginHost.waitFor("withdrawn", () -> !CashDesk.of(LoginHost.servers).entries("C1001").isEmpty());

        CNTradeDetailActivity d = tradeDetail();
        ListView holdings = tab(d, R.string.CN_trade_detail_item3_text).getView().findViewById(R.id.infoListView);
        LoginHost.waitFor("holdings", () -> String.join("", rows(holdings)).contains(p.names[0]));
        // One lot was bought, so the server's 00941 position equals the lot size.
        assertEquals(p.lot, account.positions.get("HKEX:00941").qty);
        assertPositions(account, rows(holdings));

        OrderBook.Trade t = order.trades.get(0);
        List<OrderBook.Order> book = OrderBook.of(LoginHost.servers).orders("C1001");
        // Both query rows, today's trades and trade history, are checked the same way.
        for (int row : new int[] {R.id.queryView1, R.id.queryView3}) { // today's trades, trade history
            List<String> trades = rows(query(d, row));
            // Each query must list every trade of every C1001 order in the book, including trades
            // from other tests in this class.
            assertEquals(book.stream().mapToInt(o -> o.trades.size()).sum(), trades.size());
            // The filled trade appears with an empty cell between exchange and time and another
            // between price and quantity.
            assertTrue(trades.toString(), trades.stream().anyMatch(r -> r.startsWith("HKEX||" + t.time + "|" + Market.price(t.price) + "||" + t.qty + "|")));
        }
        // Order-history rows follow the book's order, so this order's row sits at its index in the
        // book.
        String shown = rows(query(d, R.id.queryView4)).get(book.indexOf(order)); // order history
        assertTrue(shown, shown.startsWith(p.names[0] + "|" + order.createTime + "|") && shown.contains(d.getString(R.string.orderhistory_status_fex)));
        ListView cashList = query(d, R.id.queryView5);
        CashDesk.Entry e = CashDesk.of(LoginHost.servers).entries("C1001").get(0);
        // The withdrawal of 1000 shows as a single row: action label, entry time, the method text,
        // -1000.00 and N.
        assertEquals(Collections.singletonList(d.getString(R.string.fundio_action_withdrawal) + "|" + e.createTime + "|支票|-1000.00|N|"), rows(cashList));
        // withdrawals are tagged in blue
        assertEquals(Color.BLUE, ((ColorDrawable) cashList.getAdapter().getView(0, null, cashList).findViewById(R.id.tagAction).getBackground()).getColor());
        List<String> stock = rows(query(d, R.id.queryView6)); // the transfers that brought the opening holdings in
        assertEquals(3, stock.size());
        assertTrue(stock.toString(), stock.toString().contains("HKEX|00700|") && stock.toString().contains("|1000|Y|" + d.getString(R.string.fundio_action_deposit)));
    }

    @Test
    public void summaryHeaderShowsTheTotalsOverTheOrderAndHoldingsTabs() throws Exception {
        ExtendedApplication.newThemeFlag = true; // the CN theme's tab bars announce the selected tab (gotoQueryDetail)
        LoginHost.logIn("C1002", "pass1002");
        Accounts.Account account = LoginHost.servers.accounts.get("C1002");
        CNTradeDetailActivity d = tradeDetail();
        View header = d.findViewById(R.id.fixedHeader);
        tab(d, R.string.CN_trade_detail_item2_text);
        // textView6 may not exist until the header is filled, so the lookup is checked before its
        // text is read.
        LoginHost.waitFor("summary", () -> header.findViewById(R.id.textView6) != null && text(header, R.id.textView6).length() > 0);
        assertEquals(View.VISIBLE, header.getVisibility());
        // The expected market value is the 02800 quantity times its last price, cash is the HKD
        // balance, and the total is their sum, each with 2 decimals; for example 500 units at 25.1
        // give 12550.00.
        double mv = account.positions.get("HKEX:02800").qty * LoginHost.servers.market.product("HKEX", "02800").last, cash = account.cash.get("HKD");
        assertEquals(String.format(Locale.ENGLISH, "%.2f", cash), text(header, R.id.textView6));
        assertEquals(String.format(Locale.ENGLISH, "%.2f", mv), text(header, R.id.textView12));
        assertEquals(String.format(Locale.ENGLISH, "%.2f", cash + mv), text(header, R.id.textView16));
        tab(d, R.string.CN_trade_detail_item1_text);
        // Switching to the input tab (item1) must hide the header again.
        LoginHost.waitFor("header hidden", () -> header.getVisibility() == View.GONE);
    }

    @Test
    public void aClosedTradeDetailLeavesNoTabReceiverBehind() throws Exception {
        ExtendedApplication.newThemeFlag = true; // the tab bar's delayed willAppear broadcasts the selected tab
        LoginHost.logIn("C1002", "pass1002");
        Intent goToPage = new Intent("goToPageIndex");
        int before = shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(goToPage).size();
        Intent i = new Intent(RuntimeEnvironment.getApplication(), CNTradeDetailActivity.class).putExtra("initTab", 1).putExtra("fromDetail", false);
        ActivityController<CNTradeDetailActivity> d = Robolectric.buildActivity(CNTradeDetailActivity.class, i).setup();
        // Only an increase is required, not a fixed number of new receivers for goToPageIndex.
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(goToPage).size() > before);
        d.pause().stop().destroy();
        // Destroying the screen must remove every receiver it added for that action.
        assertEquals(before, shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(goToPage).size());
        // closed within the tab bar's 200 ms: its delayed willAppear finds no activity and does nothing
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(300));
    }

    @Test
    public void tradeHomeHostsTheFragmentItIsNamed() throws Exception {
        LoginHost.logIn("C1003", "pass1003");
        // ClassName carries the fully qualified name of the fragment the home screen is expected
        // to host, here the portfolio product list.
        Intent i = new Intent(RuntimeEnvironment.getApplication(), CNTradeHomeActivity.class).putExtra("ClassName", PortfolioProductFragment.class.getName());
        CNTradeHomeActivity home = Robolectric.buildActivity(CNTradeHomeActivity.class, i).setup().get();
        // The hosted fragment sits in the fragmentCNtradeHome container, and its infoListView must
        // list C1003's positions.
        ListView list = home.findViewById(R.id.fragmentCNtradeHome).findViewById(R.id.infoListView);
        LoginHost.waitFor("positions", () -> rows(list).size() > 0);
        assertPositions(LoginHost.servers.accounts.get("C1003"), rows(list));
    }
}
