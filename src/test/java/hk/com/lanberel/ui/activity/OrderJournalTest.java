/*
 * Places orders through the quote screen and follows them into the order journal and the
 * outstanding-orders page. buy and confirm drive the quote screen and its confirmation dialog, and
 * OrderBook is read back for each order's number, status and price. openPage opens a drawer page,
 * and row, item, rowView and status find an order by its number in that page's list. Every test
 * logs in first and stores the main screen in main, which the helpers need. The After hook waits
 * half a second so one test's background work settles before the next test starts.
 */
package hk.com.lanberel.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import hk.com.lanberel.LoginHost;
import hk.com.lanberel.boa.trade.R;
import hk.com.lanberel.OrderHelper;
import hk.com.lanberel.xml.model.KeyValueInputListEntryModel;
import hk.com.lanberel.xml.model.order_response_order;
import stubs.server.Market;
import stubs.server.OrderBook;

/**
 * The order journal (drawer "Order Journal", page 5) and the outstanding orders (page 6), from the
 * start: log in, place orders on the quote screen, then list, amend, cancel and open their trades.
 */
@RunWith(RobolectricTestRunner.class)
public class OrderJournalTest {

    @BeforeClass
    public static void standIns() throws Exception {
        LoginHost.startStandIns();
    }

    @After
    public void settle() throws Exception {
        LoginHost.settle(500);
    }

    /**
     * Set by each test's login; buy and openPage use it, so they must be called only after logIn.
     */
    private BOAAfterLoginMainActivity main;
    /**
     * Reads the book afresh on every call, so the polling waits below see orders as they arrive.
     */
    private final OrderBook book() { return OrderBook.of(LoginHost.servers); }

    /** Places a buy of one lot `ticks` ticks below the last price on the quote screen; returns the book's order. */
    private OrderBook.Order buy(String code, int ticks) throws Exception {
        Market.Product p = LoginHost.servers.market.product("HKEX", code);
        QuotePriceActivity.launch(main, code, "HKEX", p.names[0], "");
        final QuotePriceActivity quote = LoginHost.next(main, QuotePriceActivity.class);
        // Waits until the screen holds the product's lot size and a non-empty price, so the price
        // and quantity typed next go into a ready screen.
        LoginHost.waitFor("streamed price", () -> QuoteOrderTest.input(quote).getOrderInputModel().lot_size == p.lot
                && !((EditText) quote.findViewById(R.id.priceEditText)).getText().toString().isEmpty());
        // Counting before the tap lets the new order be read at index before, which relies on
        // orders("C1001") keeping orders in the order they were placed.
        int before = book().orders("C1001").size();
        ((EditText) quote.findViewById(R.id.priceEditText)).setText(Market.price(p.last - ticks * Market.tickSize("HKEX", p.last)));
        ((EditText) quote.findViewById(R.id.qtyEditText)).setText(String.valueOf(p.lot));
        quote.findViewById(R.id.orderinputBuyButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Null taps OK without touching the dialog's price row.
        confirm(null);
        LoginHost.waitFor("order in the book", () -> book().orders("C1001").size() == before + 1);
        OrderBook.Order o = book().orders("C1001").get(before);
        // The order counts as placed only once an alert names its number, not merely when the book
        // holds it.
        LoginHost.waitFor("accepted", () -> LoginHost.lastAlertText() != null && LoginHost.lastAlertText().contains(o.no));
        quote.finish();
        return o;
    }

    /** Waits for the confirmation dialog, types `price` into its price row when given, and taps OK. */
    private static void confirm(String price) throws Exception {
        LoginHost.waitFor("confirmation dialog", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.keyValueListView) != null);
        // The wait above recognised this dialog by its keyValueListView, which is what sets it
        // apart from plain alerts.
        final Dialog dialog = ShadowDialog.getLatestDialog();
        if (price != null) {
            ListView rows = dialog.findViewById(R.id.keyValueListView);
            List<EditText> inputs = new ArrayList<EditText>();
            // Builds each row through the adapter and collects its EditTexts. The price input is
            // the one tagged with a KeyValueInputListEntryModel whose key is "price".
            for (int i = 0; i < rows.getAdapter().getCount(); i++) edits(rows.getAdapter().getView(i, null, rows), inputs);
            for (EditText e : inputs) {
                if (e.getTag() instanceof KeyValueInputListEntryModel && "price".equals(((KeyValueInputListEntryModel) e.getTag()).key)) e.setText(price);
            }
        }
        // OK is tapped again on every poll until the dialog closes, so a tap that comes before the
        // dialog can accept it is simply repeated.
        LoginHost.waitFor("confirmation accepted", () -> {
            dialog.findViewById(R.id.okButton).performClick();
            return !dialog.isShowing();
        });
    }

    /**
     * Depth-first walk that adds every EditText in the view tree to out, in child order.
     */
    private static void edits(View v, List<EditText> out) {
        if (v instanceof EditText) out.add((EditText) v);
        else if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) edits(((ViewGroup) v).getChildAt(i), out);
    }

    private ListView openPage(int drawerRow) throws Exception {
        LoginHost.tapDrawerRow(main, drawerRow);
        // Both drawer pages count as open once orderHistoryListView is shown, because they share
        // that list id.
        LoginHost.waitFor("list", () -> LoginHost.shown(main, R.id.orderHistoryListView) != null);
        return (ListView) LoginHost.shown(main, R.id.orderHistoryListView);
    }

    /**
     * Linear search by order_no that skips items which are not order_response_order. It returns -1
     * when there is no adapter yet or no match, so waits can poll before the list has loaded.
     */
    private static int row(ListView list, String orderNo) {
        if (list.getAdapter() == null) return -1;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object o = list.getAdapter().getItem(i);
            if (o instanceof order_response_order && orderNo.equals(((order_response_order) o).order_no)) return i;
        }
        return -1;
    }

    /**
     * Call only after row has found the order, because a -1 would be passed straight to getItem.
     */
    private static order_response_order item(ListView list, String orderNo) {
        return (order_response_order) list.getAdapter().getItem(row(list, orderNo));
    }

    /** The row's view as the list draws it. */
    private static View rowView(ListView list, String orderNo) {
        // Builds the row with no view to reuse, so the result reflects the item's current data.
        return list.getAdapter().getView(row(list, orderNo), null, list);
    }

    private static String status(ListView list, String orderNo) {
        // cellTextView1_2 holds the status title, which the tests compare with
        // OrderHelper.getStatusTitle(code, false).
        return ((TextView) rowView(list, orderNo).findViewById(R.id.cellTextView1_2)).getText().toString();
    }

    @Test
    public void journalListsAllOrdersAndThePendingPageOnlyUnfilledOnes() throws Exception {
        main = LoginHost.logIn("C1001", "pass1001");
        final OrderBook.Order pending = buy("00005", 5);
        // Negative ticks put the buy above the last price: the price is last - (-2) × tick, which
        // is last + 2 ticks.
        final OrderBook.Order filled = buy("00700", -2); // above the ask: fills at once
        LoginHost.waitFor("filled", () -> "FEX".equals(filled.status));

        final ListView journal = openPage(R.string.leftdrawer_orderjournal_title_text);
        LoginHost.waitFor("journal rows", () -> row(journal, pending.no) >= 0 && row(journal, filled.no) >= 0);
        assertEquals(OrderHelper.getInstance().getStatusTitle("NEW", false), status(journal, pending.no));
        LoginHost.waitFor("filled row", () -> OrderHelper.getInstance().getStatusTitle("FEX", false).equals(status(journal, filled.no)));

        // filter by status: filled only
        main.findViewById(R.id.orderStatusFilterButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The loop after this checks that every remaining row has status FEX, which is what ties
        // item 6 to that filter.
        shadowOf(org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(6); // FEX
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(-1, row(journal, pending.no));
        assertTrue(row(journal, filled.no) >= 0);
        for (int i = 0; i < journal.getAdapter().getCount(); i++) assertEquals("FEX", ((order_response_order) journal.getAdapter().getItem(i)).order_status);
        // all again, sorted by status: new orders before filled ones
        main.findViewById(R.id.orderStatusFilterButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        main.findViewById(R.id.sortByOrderStatusButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // After sorting by status, the NEW order's row must come before the FEX order's row.
        assertTrue(row(journal, pending.no) >= 0 && row(journal, pending.no) < row(journal, filled.no));

        final ListView os = openPage(R.string.leftdrawer_pendingorder_title_text);
        LoginHost.waitFor("pending rows", () -> row(os, pending.no) >= 0);
        // The outstanding page must leave out the filled order, and every order it lists must
        // still be active in the book.
        assertEquals(-1, row(os, filled.no));
        for (int i = 0; i < os.getAdapter().getCount(); i++) {
            Object o = os.getAdapter().getItem(i);
            if (o instanceof order_response_order) assertTrue(book().order(((order_response_order) o).order_no).active());
        }
    }

    @Test
    public void amendingThePriceShowsItAndCancellingShowsTheOrderCancelled() throws Exception {
        main = LoginHost.logIn("C1001", "pass1001");
        final OrderBook.Order order = buy("00005", 5);
        Market.Product p = LoginHost.servers.market.product("HKEX", "00005");
        // Eight ticks below last is three ticks further from the market than the order's own five,
        // so the amended order stays unfilled.
        final String newPrice = Market.price(p.last - 8 * Market.tickSize("HKEX", p.last));

        final ListView os = openPage(R.string.leftdrawer_pendingorder_title_text);
        LoginHost.waitFor("listed", () -> row(os, order.no) >= 0);
        rowView(os, order.no).findViewById(R.id.cellEditOrderButton).performClick();
        confirm(newPrice);
        // order.price is the book's double, so Market.price formats it before the string
        // comparison with newPrice.
        LoginHost.waitFor("amended in the book", () -> Market.price(order.price).equals(newPrice));
        // Checks the row two ways: the item's price as a number, and the drawn text after
        // stripping trailing zeros and a bare point. For example, "12.300" becomes "12.3" and
        // "12.000" becomes "12".
        LoginHost.waitFor("amended on the page", () -> Double.parseDouble(item(os, order.no).price) == Double.parseDouble(newPrice)
                && ((TextView) rowView(os, order.no).findViewById(R.id.cellTextView2_1)).getText().toString()
                        .contains(newPrice.replaceAll("0+$", "").replaceAll("\\.$", "")));

        rowView(os, order.no).findViewById(R.id.cellCancelOrderButton).performClick();
        confirm(null);
        LoginHost.waitFor("cancelled in the book", () -> "CAN".equals(order.status));
        final ListView journal = openPage(R.string.leftdrawer_orderjournal_title_text);
        // The journal is reopened to see the cancel drawn with the CAN status title.
        LoginHost.waitFor("shown cancelled", () -> row(journal, order.no) >= 0
                && OrderHelper.getInstance().getStatusTitle("CAN", false).equals(status(journal, order.no)));
    }

    @Test
    public void aFilledOrderOpensItsTrades() throws Exception {
        main = LoginHost.logIn("C1001", "pass1001");
        final OrderBook.Order filled = buy("00700", -2);
        LoginHost.waitFor("filled", () -> "FEX".equals(filled.status));
        final ListView journal = openPage(R.string.leftdrawer_orderjournal_title_text);
        LoginHost.waitFor("listed filled", () -> row(journal, filled.no) >= 0 && "FEX".equals(item(journal, filled.no).order_status));
        rowView(journal, filled.no).performClick();
        SecOrderTradesActivity trades = LoginHost.next(main, SecOrderTradesActivity.class);
        ListView list = trades.findViewById(R.id.orderTradesListView);
        // The trades screen must list exactly the trades the book holds for this order.
        assertEquals(filled.trades.size(), list.getAdapter().getCount());
        // The regex keeps only the trailing digits of the header text, so "Order 12345" becomes
        // "12345", which must equal the order number.
        assertEquals(filled.no, ((TextView) trades.findViewById(R.id.cellTextView4_1)).getText().toString().replaceAll(".*?(\\d+)$", "$1"));
    }

    @Test
    public void anAmendOffTheSpreadIsRefused() throws Exception {
        main = LoginHost.logIn("C1001", "pass1001");
        final OrderBook.Order order = buy("00005", 5);
        final double before = order.price;
        final ListView os = openPage(R.string.leftdrawer_pendingorder_title_text);
        LoginHost.waitFor("listed", () -> row(os, order.no) >= 0);
        rowView(os, order.no).findViewById(R.id.cellEditOrderButton).performClick();
        // A price 0.001 above the original is off the price spread, so the amend must be refused
        // with an alert mentioning "spread". The book price must stay as it was, within 1e-9.
        confirm(Market.price(before + 0.001));
        LoginHost.waitFor("refusal", () -> LoginHost.lastAlertText() != null && LoginHost.lastAlertText().contains("spread"));
        assertEquals(before, order.price, 1e-9);
    }

    @Test
    public void theOpenJournalFollowsTheFillNotification() throws Exception {
        main = LoginHost.logIn("C1001", "pass1001");
        final OrderBook.Order order = buy("00005", 2);
        final ListView journal = openPage(R.string.leftdrawer_orderjournal_title_text);
        LoginHost.waitFor("listed new", () -> row(journal, order.no) >= 0 && "NEW".equals(item(journal, order.no).order_status));
        // the market trades down through the order's price; no refresh: the pushed notices update the row
        LoginHost.servers.market.move("HKEX", "00005", -3);
        LoginHost.waitFor("filled in the book", () -> "FEX".equals(order.status));
        LoginHost.waitFor("row shows filled", () -> OrderHelper.getInstance().getStatusTitle("FEX", false).equals(status(journal, order.no)));
        // The listed exec_qty has its commas and a trailing point-and-zeros removed before the
        // comparison, so "2,000.00" becomes "2000".
        assertEquals(String.valueOf(order.execQty), item(journal, order.no).exec_qty.replace(",", "").replaceAll("\\.0*$", ""));
    }

    /** The CN trade query's "today's deals" page asks client_trades_enq: it lists the day's fills. */
    @Test
    public void todaysDealsListTheFills() throws Exception {
        main = LoginHost.logIn("C1001", "pass1001");
        final OrderBook.Order filled = buy("00700", -2);
        LoginHost.waitFor("filled", () -> "FEX".equals(filled.status));
        // Sums trades over all of the account's orders in the book, since the page lists every
        // fill of the day and not only this order's.
        int trades = 0;
        for (OrderBook.Order o : book().orders("C1001")) trades += o.trades.size();
        android.content.Intent intent = new android.content.Intent(main, CNTradeQueryDetailActivity.class)
                .putExtra("content", "Deal").putExtra("kind", "today");
        // Started directly with the "Deal" content and "today" kind extras instead of through a
        // drawer page.
        final CNTradeQueryDetailActivity deals = org.robolectric.Robolectric.buildActivity(CNTradeQueryDetailActivity.class, intent).setup().get();
        // A final copy of the sum so the lambda below can read it.
        final int expected = trades;
        LoginHost.waitFor("deals", () -> {
            ListView l = deals.findViewById(R.id.infoListView);
            return l != null && l.getAdapter() != null && l.getAdapter().getCount() == expected;
        });
    }
}
