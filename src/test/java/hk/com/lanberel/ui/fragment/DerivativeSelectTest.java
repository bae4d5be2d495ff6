/*
 * Checks the derivative product browser after a futures login. The fragment is placed into the
 * after-login container by hand, then each exchange is chosen in its spinner. The tree's top rows
 * are compared with the expected group names, and every branch is expanded so the leaf codes can
 * be compared with the market search for that exchange. Finally a product row is clicked, and the
 * started activities are scanned for the quote screen, whose serialized quote must carry the
 * chosen exchange and product code.
 */
package hk.com.lanberel.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.Spinner;

import com.example.androidtreeviewdemo.treeview.TreeNode;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import hk.com.lanberel.LoginHost;
import hk.com.lanberel.boa.trade.R;
import hk.com.lanberel.ui.activity.BOAAfterLoginMainActivity;
import hk.com.lanberel.ui.activity.QuotePriceActivity;
import hk.com.lanberel.xml.model.AYQuote;
import stubs.server.Market;

/**
 * The derivative product browser (DerivativeSelectFragment) of a futures account in derivatives mode,
 * logged in from the start: its tree per exchange against the stand-in's product groups and products.
 */
@RunWith(RobolectricTestRunner.class)
public class DerivativeSelectTest {

    /**
     * Runs once before the test, ahead of logIn and every read of LoginHost.servers.
     */
    @BeforeClass
    public static void standIns() throws Exception {
        LoginHost.startStandIns();
    }

    @Test
    public void theFuturesAccountBrowsesGroupsPerExchangeAndPicksAProduct() throws Exception {
        // nothing in the app shows the browser: hosted in the after-login container, as showPage(0)'s branch would
        BOAAfterLoginMainActivity host = LoginHost.logIn("F3001", "pass3001");
        // The replace is committed and the looper idled, so the fragment's view, with its spinner
        // and tree, exists before show reads it.
        DerivativeSelectFragment browser = new DerivativeSelectFragment();
        host.getFragmentManager().beginTransaction().replace(R.id.fragmentContainerLayout, browser).commit();
        shadowOf(Looper.getMainLooper()).idle();

        // The HKEX tree must show exactly these two groups, in this order.
        assertEquals(Arrays.asList("Stocks", "Exchange Traded Funds"), show(browser, "HKEX"));
        assertEquals(codes("HKEX"), leaves(browser));
        assertEquals(Arrays.asList("Hang Seng Index"), show(browser, "HKFE"));
        assertEquals(codes("HKFE"), leaves(browser));

        // a pick opens the product's quote
        String month = LoginHost.servers.market.search("", "HKFE").get(1).code;
        ListView tree = browser.getView().findViewById(R.id.productSelectListView);
        // leaves has already expanded the HKFE branches, so product rows are in the adapter; every
        // row that matches is clicked.
        for (int i = 0; i < tree.getAdapter().getCount(); i++) {
            if (((TreeNode) tree.getAdapter().getItem(i)).getContentText().startsWith(month + " - ")) tree.performItemClick(null, i, i);
        }
        // Other activities may have been started earlier, so queued intents are popped until the
        // quote screen's. If none matches, getNextStartedActivity returns null and the loop fails
        // with a NullPointerException.
        Intent quote = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        while (!quote.getComponent().getClassName().equals(QuotePriceActivity.class.getName())) {
            quote = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        AYQuote picked = (AYQuote) quote.getSerializableExtra("PRICE_QUOTE");
        assertEquals("HKFE " + month, picked.exchange_code + " " + picked.product_code);
    }

    /** Chooses the exchange, waits for its tree and returns its rows (the product groups). */
    private static List<String> show(DerivativeSelectFragment browser, String exchange) throws Exception {
        Spinner spinner = browser.getView().findViewById(R.id.exchangeSelectSpinner);
        // Selection goes by index in the fragment's own choice list, so the spinner's order need
        // not be known here.
        spinner.setSelection(browser.getChoiceList().indexOf(exchange));
        ListView tree = browser.getView().findViewById(R.id.productSelectListView);
        // The adapter still holds the previous exchange's rows until the new tree arrives, so the
        // wait also requires row 0 to belong to the chosen exchange.
        LoginHost.waitFor(exchange + " tree", () -> tree.getAdapter().getCount() > 0
                && exchange.equals(((TreeNode) tree.getAdapter().getItem(0)).exchangeCode));
        List<String> rows = new ArrayList<String>();
        for (int i = 0; i < tree.getAdapter().getCount(); i++) rows.add(((TreeNode) tree.getAdapter().getItem(i)).getContentText());
        return rows;
    }

    /** Opens every branch of the tree and returns the product codes of its leaves, sorted. */
    private static List<String> leaves(DerivativeSelectFragment browser) {
        ListView tree = browser.getView().findViewById(R.id.productSelectListView);
        List<String> codes = new ArrayList<String>();
        // getCount is re-read on every pass. Clicking a branch inserts its children after it, and
        // the loop then walks into them, so nested branches open too. Branch rows add nothing;
        // each leaf adds its symbol code.
        for (int i = 0; i < tree.getAdapter().getCount(); i++) {
            TreeNode node = (TreeNode) tree.getAdapter().getItem(i);
            if (node.isHasChildren()) tree.performItemClick(null, i, i);
            else codes.add(node.symbolCode);
        }
        // Sorting makes the comparison with codes ignore the tree's order.
        Collections.sort(codes);
        return codes;
    }

    private static List<String> codes(String exchange) {
        List<String> codes = new ArrayList<String>();
        // Lists what market.search returns for an empty query on that exchange, sorted like
        // leaves, so the two lists compare element by element.
        for (Market.Product p : LoginHost.servers.market.search("", exchange)) codes.add(p.code);
        Collections.sort(codes);
        return codes;
    }
}
