/*
 * Drives quote and order entry end to end under Robolectric. Each test logs in C1001 through
 * LoginHost, opens QuotePriceActivity for a product from LoginHost.servers.market, and works the
 * order panel by typing into EditTexts and clicking views. It confirms through
 * LoginHost.confirmOrder, then checks the server side through OrderBook and Accounts and the app
 * side through alerts, toasts and view text. Asynchronous results are never read straight after an
 * action; the tests wait on a labelled condition with LoginHost.waitFor. A new order is found by
 * counting the account's orders before acting and reading the entry at that index afterwards.
 */
package hk.com.lanberel.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;


import hk.com.lanberel.ExtendedApplication;
import hk.com.lanberel.LoginHost;
import hk.com.lanberel.boa.trade.R;
import hk.com.lanberel.ui.fragment.OrderInputFragment2;
import hk.com.lanberel.ui.fragment.QuoteOrderInputFragment;
import hk.com.lanberel.ui.fragment.SecOrderHistoryFragment;
import hk.com.lanberel.util.AppSettings;
import hk.com.lanberel.xml.model.order_response_order;
import stubs.server.Accounts;
import stubs.server.Market;
import stubs.server.OrderBook;

/**
 * Quote and order entry, from the start of the app: log in, open a product's quote screen as the
 * product browser does (QuotePriceActivity.launch), fill the order panel, confirm, and see the
 * stand-in's order book, the app's prompts and the fill notification.
 */
@RunWith(RobolectricTestRunner.class)
public class QuoteOrderTest {

    /**
     * Starts the servers once for the whole class, so every test shares them. The order book and
     * account balances carry over between tests, which is why each test counts orders and
     * snapshots balances before acting instead of assuming an empty book.
     */
    @BeforeClass
    public static void standIns() throws Exception {
        LoginHost.startStandIns();
    }

    /** The stand-in pushes notifications 100 ms after its reply: let them reach this test's app. */
    @After
    public void settle() throws Exception {
        LoginHost.settle(500);
    }

    /** Logs in and opens the product's quote screen as the product browser does. */
    private static QuotePriceActivity launchQuote(String account, String password, Market.Product p) throws Exception {
        BOAAfterLoginMainActivity main = LoginHost.logIn(account, password);
        // The product's first name and an empty last argument are passed as the product browser
        // would; this waits for nothing, so the caller must wait for prices itself.
        QuotePriceActivity.launch(main, p.code, p.exchange, p.names[0], "");
        return LoginHost.next(main, QuotePriceActivity.class);
    }

    /**
     * Unlike launchQuote, this returns only once the panel holds the product's lot size and a
     * non-empty price, so a test can read or overwrite the price without racing the first streamed
     * update.
     */
    private static QuotePriceActivity openQuote(String account, String password, String exchange, String code) throws Exception {
        final Market.Product p = LoginHost.servers.market.product(exchange, code);
        final QuotePriceActivity quote = launchQuote(account, password, p);
        // the price comes from the price stand-in's stream
        LoginHost.waitFor("streamed price", () -> input(quote).getOrderInputModel().lot_size == p.lot
                && !((EditText) quote.findViewById(R.id.priceEditText)).getText().toString().isEmpty());
        return quote;
    }

    /**
     * The order panel is looked up by its container id and cast, which fails with a
     * ClassCastException if another fragment class fills that place.
     */
    static QuoteOrderInputFragment input(QuotePriceActivity quote) {
        return (QuoteOrderInputFragment) quote.getFragmentManager().findFragmentById(R.id.orderInputFragment);
    }

    private static void click(QuotePriceActivity quote, int id) {
        quote.findViewById(id).performClick();
        // Idling the main looper runs whatever the click posted, such as dialogs and panel
        // updates, so the next assertion sees them; type does not idle, since setText updates the
        // field at once.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void type(QuotePriceActivity quote, int id, String text) {
        ((EditText) quote.findViewById(id)).setText(text);
    }

    private static String text(QuotePriceActivity quote, int id) {
        return ((EditText) quote.findViewById(id)).getText().toString();
    }

    private static AlertDialog waitForAlert(final String containing) throws Exception {
        // Requires both matching text and a showing latest dialog, so an earlier alert with
        // similar text that is no longer shown does not end the wait; the dialog is returned so
        // callers can press its buttons.
        LoginHost.waitFor("alert " + containing, () -> {
            String t = LoginHost.lastAlertText();
            return t != null && t.contains(containing) && ShadowAlertDialog.getLatestAlertDialog().isShowing();
        });
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void buyOneLotAtTheCurrentPriceIsAcceptedAndTheFillIsNotified() throws Exception {
        final QuotePriceActivity quote = openQuote("C1001", "pass1001", "HKEX", "00700");
        final Market.Product p = LoginHost.servers.market.product("HKEX", "00700");
        final OrderBook book = OrderBook.of(LoginHost.servers);
        Accounts.Account account = LoginHost.servers.accounts.get("C1001");
        // Holdings, HKD cash and order count are snapshotted so the fill checks below compare
        // deltas rather than absolute values that earlier tests may have changed.
        long held = account.positions.get("HKEX:00700").qty;
        double cash = account.cash.get("HKD");
        int ordersBefore = book.orders("C1001").size();

        // the nominal price from the stream and the exchange's first order type; the steppers go by
        // the lot and the spread
        assertEquals(Market.price(p.last), text(quote, R.id.priceEditText));
        assertEquals(quote.getString(R.string.orderhistory_type_l), ((Button) quote.findViewById(R.id.orderTypeSelectButton)).getText().toString());
        // Clearing the quantity first makes one plus step land on exactly one lot, which is 100
        // here. Grouping commas and a trailing decimal part are stripped before comparing, so
        // "100.00" also reads as "100".
        type(quote, R.id.qtyEditText, "");
        click(quote, R.id.plusQtyButton);
        assertEquals("100", text(quote, R.id.qtyEditText).replace(",", "").replaceAll("\\.0*$", ""));
        // A plus step followed by a minus step must return to the streamed price; it is compared
        // as a number because the field's decimals may differ from p.last's text.
        click(quote, R.id.plusPriceButton);
        click(quote, R.id.minusPriceButton);
        assertEquals(p.last, Double.parseDouble(text(quote, R.id.priceEditText)), 1e-9);

        click(quote, R.id.orderinputBuyButton);
        assertTrue(LoginHost.confirmOrder() >= 5);
        // Orders are appended, so the one this buy created sits at index ordersBefore once the
        // count has grown by one.
        LoginHost.waitFor("order in the book", () -> book.orders("C1001").size() == ordersBefore + 1);
        final OrderBook.Order order = book.orders("C1001").get(ordersBefore);
        assertEquals("B", order.bs);
        assertEquals(100, order.qty);
        assertEquals(p.last, order.price, 1e-9);
        // The acceptance alert is recognised by the order number the server assigned, not by fixed
        // wording.
        waitForAlert(order.no);
        // accepted: the panel is ready for the next order
        LoginHost.waitFor("panel reset", () -> text(quote, R.id.qtyEditText).isEmpty());

        // the market trades down through the order's price: it fills, and the app says so
        LoginHost.servers.market.move("HKEX", "00700", -1);
        // The toast must contain the localised FEX status text, and the next line also requires
        // the product code in it.
        LoginHost.waitFor("fill notification", () -> ShadowToast.getTextOfLatestToast() != null
                && ShadowToast.getTextOfLatestToast().contains(quote.getString(R.string.orderhistory_status_fex)));
        assertTrue(ShadowToast.getTextOfLatestToast().contains("00700"));
        // Fill effects are checked on the server: status FEX, 100 more shares, and HKD cash lower
        // by exactly 100 times the order price; at a price of 350.0 that is 35,000.
        assertEquals("FEX", order.status);
        assertEquals(held + 100, account.positions.get("HKEX:00700").qty);
        assertEquals(cash - 100 * order.price, account.cash.get("HKD"), 1e-6);
    }

    /** The hit-ticks panel (OrderInputFragment2), hosted in the quote screen's order-input place, buys as a PL limit at the price it shows. */
    @Test
    public void hitTicksPanelBuysAtThePriceItShows() throws Exception {
        // Puts OrderInputFragment2 under QuoteOrderInputFragment's name in the framework's static
        // fragment name-to-class cache, so the layout's order-input fragment is built as the
        // hit-ticks panel. The launch must happen inside the try, while the entry is present, and
        // the finally removes it so later tests get the normal panel.
        java.util.Map<String, Class<?>> fragments = ReflectionHelpers.getStaticField(android.app.Fragment.class, "sClassMap");
        fragments.put(QuoteOrderInputFragment.class.getName(), OrderInputFragment2.class);
        final Market.Product p = LoginHost.servers.market.product("HKEX", "00005");
        final QuotePriceActivity quote;
        try {
            quote = launchQuote("C1001", "pass1001", p);
        } finally {
            fragments.remove(QuoteOrderInputFragment.class.getName());
        }
        final OrderBook book = OrderBook.of(LoginHost.servers);
        int ordersBefore = book.orders("C1001").size();
        final Button buy = quote.findViewById(R.id.orderinputBuyButton);
        // The buy button is labelled with the hit-buy text, a space and a price. After the wait,
        // the part past that prefix is parsed, so a label ending in " 62.5" gives 62.5.
        final String hitBuy = quote.getString(R.string.quickquoteprice_hitbuy) + " ";
        LoginHost.waitFor("hit price", () -> buy.isEnabled() && buy.getText().toString().startsWith(hitBuy));
        double shown = Double.parseDouble(buy.getText().toString().substring(hitBuy.length()));

        // The quantity is exactly one lot, so the server's whole-lot rule does not refuse it.
        type(quote, R.id.qtyEditText, String.valueOf(p.lot));
        click(quote, R.id.orderinputBuyButton);
        LoginHost.confirmOrder();
        LoginHost.waitFor("order in the book", () -> book.orders("C1001").size() == ordersBefore + 1);
        OrderBook.Order order = book.orders("C1001").get(ordersBefore);
        // The panel sends a PL order at the price its button showed, not at the price field.
        assertEquals("PL", order.type);
        assertEquals(shown, order.price, 1e-9);
        waitForAlert(order.no);
    }

    @Test
    public void sellBeyondTheSpreadWarnsAndGoesThroughWhenConfirmed() throws Exception {
        final QuotePriceActivity quote = openQuote("C1001", "pass1001", "HKEX", "00005");
        final Market.Product p = LoginHost.servers.market.product("HKEX", "00005");
        final OrderBook book = OrderBook.of(LoginHost.servers);
        int ordersBefore = book.orders("C1001").size();
        // A price 30 ticks under the last; with a last of 62.5 and a tick of 0.05 that is 61.0. It
        // is far enough under the market for the server to answer with a spread warning instead of
        // booking the order.
        double far = p.last - 30 * Market.tickSize("HKEX", p.last);

        type(quote, R.id.priceEditText, Market.price(far));
        type(quote, R.id.qtyEditText, String.valueOf(p.lot));
        click(quote, R.id.orderinputSellButton);
        LoginHost.confirmOrder();

        AlertDialog warning = waitForAlert("spreads away");
        // Nothing is booked until the warning's positive button is pressed; only then is the order
        // resent and added.
        assertEquals(ordersBefore, book.orders("C1001").size());
        warning.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        LoginHost.waitFor("resent order in the book", () -> book.orders("C1001").size() == ordersBefore + 1);
        OrderBook.Order order = book.orders("C1001").get(ordersBefore);
        assertEquals("S", order.bs);
        // below the best bid: it sells at once, at the bid
        LoginHost.waitFor("filled", () -> "FEX".equals(order.status));
        // A sell limit under the bid fills at the bid, so its first trade is at or above the limit
        // price.
        assertTrue(order.trades.get(0).price >= far);
    }

    /**
     * The app has no lot check of its own (its steppers snap to lots, typed quantities go out as
     * typed): the order is refused by the server and the app shows the server's reason.
     */
    @Test
    public void quantityThatIsNotAWholeLotIsRefused() throws Exception {
        final QuotePriceActivity quote = openQuote("C1001", "pass1001", "HKEX", "00700");
        final OrderBook book = OrderBook.of(LoginHost.servers);
        int ordersBefore = book.orders("C1001").size();

        // 150 is one and a half lots of 100; the server's refusal text names the lot size, and the
        // book is left unchanged.
        type(quote, R.id.qtyEditText, "150");
        click(quote, R.id.orderinputBuyButton);
        LoginHost.confirmOrder();
        waitForAlert("lot size 100");
        assertEquals(ordersBefore, book.orders("C1001").size());
    }

    @Test
    public void buyOverTheTradingLimitWarnsAndGoesThroughWhenConfirmed() throws Exception {
        // C1001 has USD 20,000 for US stocks
        final QuotePriceActivity quote = openQuote("C1001", "pass1001", "US", "AAPL");
        final Market.Product p = LoginHost.servers.market.product("US", "AAPL");
        final OrderBook book = OrderBook.of(LoginHost.servers);
        int ordersBefore = book.orders("C1001").size();
        // One lot more than the USD cash can pay for. With 20,000 USD, a last of 190 and a lot of
        // 1, ceil(105.26) is 106, plus 1 gives 107 lots costing 20,330.
        long lots = (long) Math.ceil(LoginHost.servers.accounts.get("C1001").cash.get("USD") / (p.last * p.lot)) + 1;

        type(quote, R.id.qtyEditText, String.valueOf(lots * p.lot));
        click(quote, R.id.orderinputBuyButton);
        LoginHost.confirmOrder();
        AlertDialog warning = waitForAlert("trading limit");
        // The limit warning holds the order back; it reaches the book only after the positive
        // button is pressed, with the full quantity typed.
        assertEquals(ordersBefore, book.orders("C1001").size());
        warning.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        LoginHost.waitFor("approved order in the book", () -> book.orders("C1001").size() == ordersBefore + 1);
        assertEquals(lots * p.lot, book.orders("C1001").get(ordersBefore).qty);
    }

    @Test
    public void upTriggerConditionOrderWaitsForTheMarket() throws Exception {
        // the user's "conditional trade" setting (settings page) shows the condition panel
        AppSettings.getInstance().setConditionTradeSetting(20);
        final QuotePriceActivity quote = openQuote("C1001", "pass1001", "HKEX", "00941");
        final Market.Product p = LoginHost.servers.market.product("HKEX", "00941");
        final OrderBook book = OrderBook.of(LoginHost.servers);
        int ordersBefore = book.orders("C1001").size();
        double tick = Market.tickSize("HKEX", p.last);
        // The trigger is two ticks above the last, and the limit price set below is five ticks
        // above. Once triggered, the order can buy at the ask.
        String trigger = Market.price(p.last + 2 * tick);

        click(quote, R.id.conditionPanelButton);
        click(quote, R.id.conditionSelectButton);
        // Item 1 of the condition list is chosen; the book later shows condition UT.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1); // Up Trigger
        shadowOf(Looper.getMainLooper()).idle();
        type(quote, R.id.triggerPriceEditText, trigger);
        click(quote, R.id.okConditionButton);
        type(quote, R.id.priceEditText, Market.price(p.last + 5 * tick));
        type(quote, R.id.qtyEditText, String.valueOf(p.lot));
        click(quote, R.id.orderinputBuyButton);
        LoginHost.confirmOrder();

        LoginHost.waitFor("order in the book", () -> book.orders("C1001").size() == ordersBefore + 1);
        final OrderBook.Order order = book.orders("C1001").get(ordersBefore);
        assertEquals("UT", order.condition);
        // Both sides go through Market.price, so a trigger stored as "71.00" still matches one
        // typed as "71".
        assertEquals(trigger, Market.price(Double.parseDouble(order.triggerPrice)));
        assertEquals("WA", order.status);
        // One step up is still a tick short of the trigger, so the order keeps waiting as WA.
        LoginHost.servers.market.move("HKEX", "00941", 1);
        assertEquals("WA", order.status);
        // the market reaches the trigger: the order goes to the market and buys at the ask
        LoginHost.servers.market.move("HKEX", "00941", 1);
        LoginHost.waitFor("triggered and filled", () -> "FEX".equals(order.status));
    }

    @Test
    public void heldOrderIsListedThenReleasedAmendedAndCancelledFromTheList() throws Exception {
        final QuotePriceActivity quote = openQuote("C1001", "pass1001", "HKEX", "02800");
        final Market.Product p = LoginHost.servers.market.product("HKEX", "02800");
        final OrderBook book = OrderBook.of(LoginHost.servers);
        int ordersBefore = book.orders("C1001").size();

        // Five ticks under the last, so the buy rests rather than fills while it is held and then
        // released.
        type(quote, R.id.priceEditText, Market.price(p.last - 5 * Market.tickSize("HKEX", p.last)));
        type(quote, R.id.qtyEditText, String.valueOf(p.lot));
        ((android.widget.CheckBox) quote.findViewById(R.id.invalidEnableCheckBox)).setChecked(true);
        click(quote, R.id.orderinputBuyButton);
        LoginHost.confirmOrder();
        LoginHost.waitFor("held order in the book", () -> book.orders("C1001").size() == ordersBefore + 1);
        final OrderBook.Order order = book.orders("C1001").get(ordersBefore);
        assertEquals("WA", order.status);
        assertEquals("HOLD", order.hold);

        // the inline order history lists it; its buttons act through the confirmation dialog
        final SecOrderHistoryFragment history = (SecOrderHistoryFragment) quote.getFragmentManager().findFragmentById(R.id.orderHistoryFragment);
        final ListView list = quote.findViewById(R.id.orderHistoryListView);
        // row is recomputed before every action because the list refreshes as statuses change and
        // positions can shift.
        LoginHost.waitFor("listed", () -> row(list, order.no) >= 0);
        // The row action is invoked directly with the position and adapter item, as the row's
        // buttons would do; each action still raises the confirmation dialog, hence confirmOrder
        // after it. After this one the order must turn NEW in both the book and the list.
        history.handleAction(11, row(list, order.no), list.getAdapter().getItem(row(list, order.no)));
        LoginHost.confirmOrder();
        LoginHost.waitFor("released", () -> "NEW".equals(order.status));
        LoginHost.waitFor("listed as new", () -> "NEW".equals(((order_response_order) list.getAdapter().getItem(row(list, order.no))).order_status));

        // This action is answered with an "updated" alert naming the order; the one after it must
        // end with the order in status CAN.
        history.handleAction(6, row(list, order.no), list.getAdapter().getItem(row(list, order.no)));
        LoginHost.confirmOrder();
        waitForAlert("Order " + order.no + " updated");

        history.handleAction(7, row(list, order.no), list.getAdapter().getItem(row(list, order.no)));
        LoginHost.confirmOrder();
        LoginHost.waitFor("cancelled", () -> "CAN".equals(order.status));
    }

    /**
     * Scans the adapter for an order_response_order whose order_no matches. It returns its
     * position, or -1 when there is no adapter yet or no such row; rows of other types are
     * skipped.
     */
    private static int row(ListView list, String orderNo) {
        if (list.getAdapter() == null) return -1;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object o = list.getAdapter().getItem(i);
            if (o instanceof order_response_order && orderNo.equals(((order_response_order) o).order_no)) return i;
        }
        return -1;
    }

    @Test
    public void goodTillDateOrderNeedsAnExpiryDate() throws Exception {
        final QuotePriceActivity quote = openQuote("C1001", "pass1001", "HKEX", "00700");
        final Market.Product p = LoginHost.servers.market.product("HKEX", "00700");
        final OrderBook book = OrderBook.of(LoginHost.servers);
        int ordersBefore = book.orders("C1001").size();

        // enhanced limit, good till date
        click(quote, R.id.orderTypeSelectButton);
        // Item 1 of the order-type list selects the enhanced limit, as the label check on the next
        // lines confirms.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(quote.getString(R.string.orderhistory_type_e), ((Button) quote.findViewById(R.id.orderTypeSelectButton)).getText().toString());
        click(quote, R.id.orderValiditySelectButton);
        // Item 3 of the validity list gives GTD in the panel's model.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(3);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("GTD", input(quote).getOrderInputModel().order_validity);
        type(quote, R.id.priceEditText, Market.price(p.last - 10 * Market.tickSize("HKEX", p.last)));
        type(quote, R.id.qtyEditText, String.valueOf(p.lot));

        // the app's own check: no expiry date, no order
        click(quote, R.id.orderinputBuyButton);
        // The app refuses before any confirmation or request, so the alert text is read at once
        // without waiting; the later count check shows nothing was sent.
        assertEquals(quote.getString(R.string.alert_empty_date_gtd), LoginHost.lastAlertText());
        ShadowAlertDialog.getLatestAlertDialog().dismiss();

        // the host's clock for the framework (the picker's limits) is set to the real one the app reads
        android.os.SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
        click(quote, R.id.orderExpiryDateSelectbutton);
        android.app.DatePickerDialog picker = (android.app.DatePickerDialog) ShadowDialog.getLatestDialog();
        // Two days ahead in the default calendar; Calendar months and DatePicker.updateDate both
        // count from zero, so the month passes through unchanged.
        java.util.Calendar day = java.util.Calendar.getInstance();
        day.add(java.util.Calendar.DAY_OF_MONTH, 2);
        picker.getDatePicker().updateDate(day.get(java.util.Calendar.YEAR), day.get(java.util.Calendar.MONTH), day.get(java.util.Calendar.DAY_OF_MONTH));
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The same yyyy-MM-dd string, in the English locale, is expected on the date button and in
        // the booked order's expiry.
        String expiry = new java.text.SimpleDateFormat("yyyy-MM-dd", java.util.Locale.ENGLISH).format(day.getTime());
        assertEquals(expiry, ((Button) quote.findViewById(R.id.orderExpiryDateSelectbutton)).getText().toString());

        click(quote, R.id.orderinputBuyButton);
        LoginHost.confirmOrder();
        LoginHost.waitFor("order in the book", () -> book.orders("C1001").size() == ordersBefore + 1);
        OrderBook.Order order = book.orders("C1001").get(ordersBefore);
        assertEquals("E", order.type);
        assertEquals("GTD", order.validity);
        assertEquals(expiry, order.expiry);
    }

    @Test
    public void quoteScreenShowsTheStreamAndATapOnTheBookSetsThePrice() throws Exception {
        final QuotePriceActivity quote = openQuote("C1001", "pass1001", "HKEX", "00005");
        final Market.Product p = LoginHost.servers.market.product("HKEX", "00005");
        // The header cell must name the product, and only the start of each depth button is
        // compared against the trimmed price.
        assertTrue(((android.widget.TextView) quote.findViewById(R.id.cellTextView1_1)).getText().toString().contains("00005"));
        LoginHost.waitFor("depth", () -> ((Button) quote.findViewById(R.id.ask01Button)).getText().toString().startsWith(trim(Market.price(p.ask))));
        assertTrue(((Button) quote.findViewById(R.id.bid01Button)).getText().toString().startsWith(trim(Market.price(p.bid))));

        // Tapping the best ask copies that price into the order panel.
        click(quote, R.id.ask01Button);
        assertEquals(p.ask, Double.parseDouble(text(quote, R.id.priceEditText)), 1e-9);

        // the market moves: the screen follows
        LoginHost.servers.market.move("HKEX", "00005", 3);
        // p.last is read after the move, so the check compares against the moved price, in the
        // same trimmed form the screen shows.
        LoginHost.waitFor("moved nominal", () -> ((android.widget.TextView) quote.findViewById(R.id.cellTextView1_2)).getText().toString()
                .equals(trim(Market.price(p.last))));
    }

    /** The screen drops trailing zeros ("62.500" shows as "62.5"). */
    private static String trim(String price) {
        // Strips trailing zeros and then a bare trailing dot, so "62.000" becomes "62." and then
        // "62".
        return price.replaceAll("0+$", "").replaceAll("\\.$", "");
    }

    @Test
    public void helpButtonsOpenTheBrokersPages() throws Exception {
        final QuotePriceActivity quote = openQuote("C1001", "pass1001", "HKEX", "00700");
        click(quote, R.id.orderTypeHelpButton);
        // The help button starts SecWebViewActivity with the order-type page from
        // ExtendedApplication, and that address ends with an empty lang= value.
        Intent help = shadowOf(quote).getNextStartedActivity();
        assertEquals(SecWebViewActivity.class.getName(), help.getComponent().getClassName());
        assertEquals(ExtendedApplication.orderTypeUrl, help.getStringExtra(SecWebViewActivity.CONTENT_URL_KEY));
        assertTrue(help.getStringExtra(SecWebViewActivity.CONTENT_URL_KEY).endsWith("lang="));
    }
}
