package hk.com.lanberel.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import hk.com.lanberel.LoginHost;
import hk.com.lanberel.boa.trade.R;
import hk.com.lanberel.ui.activity.BOAAfterLoginMainActivity;
import hk.com.lanberel.ui.activity.QuotePriceActivity;
import stubs.server.Accounts;
import stubs.server.Market;
import stubs.server.OrderBook;

/**
 * The portfolio page (BOAAfterLoginMainActivity page 4), from the start of the app: log in, buy
 * through the quote screen until the stand-in fills it, open the portfolio, refresh after the
 * price moves, switch the totals' currency; and an account without holdings.
 */
@RunWith(RobolectricTestRunner.class)
public class PortfolioJobsTest {

    @BeforeClass
    public static void standIns() throws Exception {
        LoginHost.startStandIns();
    }

    @After
    public void settle() throws Exception {
        // Runs after every test, failed ones included, so the settle step with 500 is never
        // skipped between tests.
        LoginHost.settle(500);
    }

    /**
     * Reads a shown figure as a double after removing thousands separators, so "1,234.50" becomes
     * 1234.5. Empty or non-numeric text throws NumberFormatException, which is why callers first
     * wait for the field to have text.
     */
    private static double number(Activity a, int id) {
        return Double.parseDouble(((TextView) a.findViewById(id)).getText().toString().replace(",", ""));
    }

    /** The account's market value in HKD, from the stand-in's positions, prices and rates. */
    private static double marketValue(Accounts.Account a) {
        // Each position key has the form exchange:code, e.g. "HKEX:00700", and is split to look
        // the product up. A position is valued at its last price, or at the previous close when
        // last is zero or below, and then converted at the rate of the product's currency. For
        // example, 100 shares at 300.0 in a currency with rate 1.0 add 30000.0.
        double sum = 0;
        for (Map.Entry<String, Accounts.Position> e : a.positions.entrySet()) {
            String[] k = e.getKey().split(":");
            Market.Product p = LoginHost.servers.market.product(k[0], k[1]);
            sum += e.getValue().qty * (p.last > 0 ? p.last : p.prevClose) * LoginHost.servers.market.rates.get(p.ccy);
        }
        return sum;
    }

    /** Buys one lot of HKEX 00700 on the quote screen and lets the market fill it. */
    private static void filledBuy(BOAAfterLoginMainActivity main) throws Exception {
        // The account's order count is taken before buying, so the new order is the one at index
        // before once the book has grown by one.
        final Market.Product p = LoginHost.servers.market.product("HKEX", "00700");
        final OrderBook book = OrderBook.of(LoginHost.servers);
        final int before = book.orders("C1001").size();
        QuotePriceActivity.launch(main, "00700", "HKEX", p.names[0], "");
        final QuotePriceActivity quote = LoginHost.next(main, QuotePriceActivity.class);
        // Waits for the streamed quote to fill the price field, so the buy goes out with a price.
        LoginHost.waitFor("streamed price", () -> !((EditText) quote.findViewById(R.id.priceEditText)).getText().toString().isEmpty());
        ((EditText) quote.findViewById(R.id.qtyEditText)).setText(String.valueOf(p.lot));
        // The quantity was set to one lot just above. The looper is idled so the click's UI work
        // runs before LoginHost.confirmOrder answers it.
        quote.findViewById(R.id.orderinputBuyButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        LoginHost.confirmOrder();
        // Waits until the book holds exactly one more order than before.
        LoginHost.waitFor("order in the book", () -> book.orders("C1001").size() == before + 1);
        LoginHost.servers.market.move("HKEX", "00700", -1);
        LoginHost.waitFor("filled", () -> "FEX".equals(book.orders("C1001").get(before).status));
        // Finishes the quote activity so the caller carries on with main.
        quote.finish();
    }

    @Test
    public void portfolioFollowsThePriceOnRefreshAndConvertsTheTotals() throws Exception {
        final BOAAfterLoginMainActivity main = LoginHost.logIn("C1001", "pass1001");
        final Accounts.Account account = LoginHost.servers.accounts.get("C1001");
        filledBuy(main);
        // The position is read after filledBuy so it includes the bought lot.
        final Accounts.Position pos = account.positions.get("HKEX:00700");

        main.showPage(4);
        LoginHost.waitFor("holdings", () -> main.findViewById(R.id.accountPortfolioListView) != null
                && ((ListView) main.findViewById(R.id.accountPortfolioListView)).getAdapter() != null
                && ((ListView) main.findViewById(R.id.accountPortfolioListView)).getAdapter().getCount() == account.positions.size() 
                && !((TextView) main.findViewById(R.id.stockValValueTextView)).getText().toString().isEmpty());
        final ListView list = main.findViewById(R.id.accountPortfolioListView);
        // The shown stock value must match the recomputed HKD market value within 0.01.
        assertEquals(marketValue(account), number(main, R.id.stockValValueTextView), 0.01);
        // The cash total must equal HKD cash plus USD cash times 7.8, the same factor the currency
        // switch below divides by.
        assertEquals(account.cash.get("HKD") + account.cash.get("USD") * 7.8, number(main, R.id.totalCashValueTextView), 0.01);
        // the bought product's row: quantity, price over the average cost of the fills, market value
        Object row = null;
        // Finds the 00700 row by product code. If several rows match, the last one wins; if none
        // matches, row stays null and r.qty throws.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            hk.com.lanberel.xml.model.portfolio_response_product pr = (hk.com.lanberel.xml.model.portfolio_response_product) list.getAdapter().getItem(i);
            if (pr.product_code.equals("00700")) row = pr;
        }
        hk.com.lanberel.xml.model.portfolio_response_product r = (hk.com.lanberel.xml.model.portfolio_response_product) row;
        Market.Product p = LoginHost.servers.market.product("HKEX", "00700");
        assertEquals(pos.qty, Long.parseLong(r.qty));
        assertEquals(pos.avgCost, Double.parseDouble(r.avg_cost), 0.001);
        // Profit or loss is quantity times (last price minus average cost). For example, 100
        // shares at an average cost of 300.0 with last 299.0 give -100.0.
        assertEquals(pos.qty * (p.last - pos.avgCost), Double.parseDouble(r.pl), 0.01);

        // the price moves up: the refresh button shows the new market value
        final double before = number(main, R.id.stockValValueTextView);
        // Moves the price up by 5 and clicks refresh. The wait ends once the shown value differs
        // from the earlier one by more than 0.001.
        LoginHost.servers.market.move("HKEX", "00700", 5);
        main.findViewById(R.id.portfolioRefreshButton).performClick();
        LoginHost.waitFor("refreshed", () -> Math.abs(number(main, R.id.stockValValueTextView) - before) > 0.001);
        // Recomputed after the move so the expected value uses the new last price.
        final double hkd = marketValue(account);
        assertEquals(hkd, number(main, R.id.stockValValueTextView), 0.01);

        // another currency: the totals at the stand-in's rate
        main.findViewById(R.id.hkdEqvTextView).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        android.app.AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
        String[] ccys = hk.com.lanberel.api.SessionManager.getInstance().getCurrencyTitleArray();
        // The item index comes from the session's currency title list, so the test does not depend
        // on the order of currencies. indexOf gives -1 if USD is absent.
        shadowOf(picker).clickOnItem(java.util.Arrays.asList(ccys).indexOf("USD"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("USD", ((TextView) main.findViewById(R.id.hkdEqvTextView)).getText().toString());
        // In USD the HKD value is divided by 7.8, so 78000 HKD shows as 10000.
        assertEquals(hkd / 7.8, number(main, R.id.stockValValueTextView), 0.01);
    }

    @Test
    public void simpleModeWithPinShowsTheAccountCodeAndConvertsTheTotals() throws Exception {
        // These static flags outlive the test, so the finally block turns them back off for the
        // tests that follow.
        hk.com.lanberel.ExtendedApplication.simplePortfolioMode = true;
        hk.com.lanberel.ExtendedApplication.pinFlag = true;
        try {
            final BOAAfterLoginMainActivity main = LoginHost.logIn("C1002", "pass1002");
            main.showPage(4);
            // Simple mode fills profolioValueTextView, and the wait ends once that field has text.
            LoginHost.waitFor("portfolio", () -> main.findViewById(R.id.profolioValueTextView) != null
                    && !((TextView) main.findViewById(R.id.profolioValueTextView)).getText().toString().isEmpty());
            main.findViewById(R.id.hkdEqvTextView).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            String[] ccys = hk.com.lanberel.api.SessionManager.getInstance().getCurrencyTitleArray();
            shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(java.util.Arrays.asList(ccys).indexOf("USD"));
            shadowOf(Looper.getMainLooper()).idle();
            // In this mode the cash total field carries the account code rather than a number.
            assertEquals("C1002", ((TextView) main.findViewById(R.id.totalCashValueTextView)).getText().toString());
            // The value must be digits and commas with exactly two decimals, e.g. 12,345.67.
            assertTrue(((TextView) main.findViewById(R.id.profolioValueTextView)).getText().toString().matches("[\\d,]+\\.\\d\\d"));
        } finally {
            hk.com.lanberel.ExtendedApplication.simplePortfolioMode = false;
            hk.com.lanberel.ExtendedApplication.pinFlag = false;
        }
    }

    @Test
    public void accountWithoutHoldingsShowsAnEmptyList() throws Exception {
        Accounts.Account account = LoginHost.servers.accounts.get("C1002");
        Map<String, Accounts.Position> held = new LinkedHashMap<String, Accounts.Position>(account.positions);
        account.positions.clear();
        try {
            final BOAAfterLoginMainActivity main = LoginHost.logIn("C1002", "pass1002");
            main.showPage(4);
            // The wait has no row-count check because an empty list has count zero from the start.
            // Readiness is judged instead by the adapter and the stock value text.
            LoginHost.waitFor("portfolio", () -> main.findViewById(R.id.accountPortfolioListView) != null
                    && ((ListView) main.findViewById(R.id.accountPortfolioListView)).getAdapter() != null
                    && !((TextView) main.findViewById(R.id.stockValValueTextView)).getText().toString().isEmpty());
            assertEquals(0, ((ListView) main.findViewById(R.id.accountPortfolioListView)).getAdapter().getCount());
            // With no holdings the stock value is exactly zero, and the cash total is compared
            // with HKD cash alone.
            assertEquals(0, number(main, R.id.stockValValueTextView), 0);
            assertEquals(account.cash.get("HKD"), number(main, R.id.totalCashValueTextView), 0.01);
        } finally {
            account.positions.putAll(held);
        }
    }
}
