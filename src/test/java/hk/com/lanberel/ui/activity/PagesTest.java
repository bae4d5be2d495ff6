/*
 * Drives screens that the tests open themselves, by building each activity with the intent its
 * launching screen would send, against the local stub servers that LoginHost starts once for the
 * class. Some tests work the real UI: the price alert form and its product picker, the quote order
 * screen and the order journal. Others capture an intent with `started` and point it at the
 * derivatives-flavour class with setClass before building it. Web-page tests compare the URL the
 * WebView last loaded and fetch that URL over HTTP with `get` to check the body. After every test
 * `endSession` resets the SessionManager singleton, so each test starts logged out.
 */
package hk.com.lanberel.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.example.androidtreeviewdemo.treeview.TreeNode;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowToast;

import hk.com.lanberel.LoginHost;
import hk.com.lanberel.api.SessionManager;
import hk.com.lanberel.boa.trade.R;
import hk.com.lanberel.ui.fragment.DerivativeSelectFragment2;
import hk.com.lanberel.xml.model.order_response_order;
import stubs.server.Market;
import stubs.server.OrderBook;
import stubs.server.PriceAlertDesk;
import stubs.server.WebPages;

/**
 * Screens no BOA code starts, opened as their host (the derivatives flavour of the app,
 * or the system) would, with the extras their code reads, against the stand-ins: the price alert
 * form, the derivatives disclaimer and order trades, and the web pages.
 */
@RunWith(RobolectricTestRunner.class)
public class PagesTest {

    /**
     * Runs once before any test in the class, so every test shares the same running servers and
     * their accumulated data; that is why tests count alerts and orders before acting instead of
     * expecting empty lists.
     */
    @BeforeClass
    public static void standIns() throws Exception {
        LoginHost.startStandIns();
    }

    /**
     * Runs after each test. LoginHost.settle is called first, then the shared session is reset, so
     * a login from one test never carries into the next.
     */
    @After
    public void endSession() throws Exception {
        LoginHost.settle(300);
        SessionManager.getInstance().resetSession();
    }

    private static void idle() {
        // Runs every task queued on the main looper, so work posted by a click, fragment
        // transaction or spinner selection has finished before the next step reads views.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The next activity of this class that `from` started, as an intent (not yet built). */
    private static Intent started(Activity from, Class<?> expected) throws Exception {
        // A one-element array because the lambda cannot assign a local variable; it holds the
        // match found by the polling loop.
        final Intent[] found = new Intent[1];
        LoginHost.waitFor(expected.getSimpleName() + " started", () -> {
            // Each poll drains every started intent. Intents for other classes are consumed and
            // dropped, so a later call will not see them, and if several match, the last one wins.
            for (Intent i = shadowOf(from).getNextStartedActivity(); i != null; i = shadowOf(from).getNextStartedActivity()) {
                if (i.getComponent() != null && i.getComponent().getClassName().equals(expected.getName())) found[0] = i;
            }
            return found[0] != null;
        });
        // The intent is returned as recorded and not started; callers may retarget it with
        // setClass before building an activity from it.
        return found[0];
    }

    /** The page's body as the stand-in serves it (redirects followed). */
    private static String get(String url) throws Exception {
        // HttpURLConnection follows same-protocol redirects by default, so the 200 is checked on
        // the final page; the URL doubles as the assertion message.
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        assertEquals(url, 200, c.getResponseCode());
        try (InputStream in = c.getInputStream()) {
            // ISO-8859-1 maps each byte to exactly one char, so a binary PDF body survives
            // unchanged and the string length equals the byte count, which the terms test passes
            // as the content length.
            return new String(in.readAllBytes(), StandardCharsets.ISO_8859_1);
        }
    }

    private static String loaded(Activity page) {
        // Under Robolectric the WebView fetches nothing; this is only the last URL handed to
        // loadUrl, or null if none was.
        return shadowOf((WebView) page.findViewById(R.id.contentWebView)).getLastLoadedUrl();
    }

    // ---------------------------------------------------------------- price alert

    /** "Select product", exchange and keyword in the picker, GO, then the branches opened down to the leaf "code - name". */
    private static void pick(Activity form, String exchange, String keyword, String code) throws Exception {
        // Opens the product picker; the idle lets its fragment transaction commit, otherwise
        // findFragmentByTag("lavasvas") would return null.
        form.findViewById(R.id.selectProductButton).performClick();
        idle();
        DerivativeSelectFragment2 picker = (DerivativeSelectFragment2) form.getFragmentManager().findFragmentByTag("lavasvas");
        Spinner spinner = picker.getView().findViewById(R.id.exchangeSelectSpinner);
        // Selects the exchange whose display string matches exactly; if none matches, the spinner
        // keeps its current selection.
        for (int i = 0; i < spinner.getCount(); i++) if (spinner.getItemAtPosition(i).toString().equals(exchange)) spinner.setSelection(i);
        idle();
        ((EditText) picker.getView().findViewById(R.id.filterEditText)).setText(keyword);
        // The search fills the tree asynchronously, so the following waitFor polls the adapter
        // rather than reading it once.
        picker.getView().findViewById(R.id.filterSearchBtn).performClick();
        ListView tree = picker.getView().findViewById(R.id.productSelectListView);
        // Each poll first clicks a leaf whose text starts with "code - " and succeeds. Otherwise
        // it expands one collapsed branch and fails, so the tree opens one level per poll until
        // the leaf appears or waitFor gives up.
        LoginHost.waitFor("leaf " + code, () -> {
            for (int i = 0; i < tree.getAdapter().getCount(); i++) {
                TreeNode node = (TreeNode) tree.getAdapter().getItem(i);
                if (!node.isHasChildren() && node.getContentText().startsWith(code + " - ")) {
                    tree.performItemClick(null, i, i);
                    return true;
                }
            }
            for (int i = 0; i < tree.getAdapter().getCount(); i++) {
                TreeNode node = (TreeNode) tree.getAdapter().getItem(i);
                if (node.isHasChildren() && !node.isExpanded()) {
                    tree.performItemClick(null, i, i);
                    // Only one branch is expanded per poll, because expanding inserts rows and
                    // shifts the adapter positions this loop is walking.
                    break;
                }
            }
            return false;
        });
        idle();
    }

    @Test
    public void aPriceAlertIsStoredWithItsIdAndConfirmed() throws Exception {
        LoginHost.logIn("C1001", "pass1001");
        PriceAlertDesk desk = PriceAlertDesk.of(LoginHost.servers);
        int before = desk.alerts("C1001").size();
        PriceAlertAddActivity form = Robolectric.buildActivity(PriceAlertAddActivity.class).setup().get();
        // The first result of the "hang seng" search on HKFE is the product the form must end up
        // showing.
        Market.Product future = LoginHost.servers.market.search("hang seng", "HKFE").get(0);
        pick(form, "HKFE", "hang seng", future.code);
        assertEquals(future.code, ((TextView) form.findViewById(R.id.setProdButton)).getText().toString());
        // The cast applies to `last` before the addition, so a last of 17250.5 gives the text
        // "17350", a whole number above the last price.
        String price = String.valueOf((long) future.last + 100);
        ((EditText) form.findViewById(R.id.alert_price_text)).setText(price);
        // The up radio button is what makes the stored alert's type ">=", as the final assertion
        // expects.
        form.findViewById(R.id.alertTypeUpRadioButton).performClick();
        form.findViewById(R.id.register_button).performClick();

        // Success is judged by the latest toast matching the success string; the form must also be
        // finishing afterwards.
        LoginHost.waitFor("confirmed", () -> form.getString(R.string.price_alert_add_success).equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(form.isFinishing());
        List<PriceAlertDesk.Alert> alerts = desk.alerts("C1001");
        assertEquals(before + 1, alerts.size());
        // The new alert is read at index `before`, which relies on the desk keeping the account's
        // alerts in insertion order.
        PriceAlertDesk.Alert alert = alerts.get(before);
        assertTrue(alert.id.matches("\\d+"));
        // All four fields are compared as one string, so a failure shows them all. The price is
        // cast to long to match the whole-number text that was typed.
        assertEquals("HKFE " + future.code + " >= " + price, alert.exchange + " " + alert.product + " " + alert.type + " " + (long) alert.price);
    }

    @Test
    public void aPriceAlertWithoutAProductIsRefusedAndTheFormStays() throws Exception {
        LoginHost.logIn("C1001", "pass1001");
        int before = PriceAlertDesk.of(LoginHost.servers).alerts("C1001").size();
        PriceAlertAddActivity form = Robolectric.buildActivity(PriceAlertAddActivity.class).setup().get();
        ((EditText) form.findViewById(R.id.alert_price_text)).setText("100");
        // No product has been picked, so only a price is filled in before registering.
        form.findViewById(R.id.register_button).performClick();
        LoginHost.waitFor("refused", () -> form.getString(R.string.price_alert_add_failed).equals(ShadowToast.getTextOfLatestToast()));
        // A refusal leaves the form open and stores nothing on the desk.
        assertFalse(form.isFinishing());
        assertEquals(before, PriceAlertDesk.of(LoginHost.servers).alerts("C1001").size());
    }

    // ---------------------------------------------------------------- derivatives screens

    @Test
    public void theDerivativesDisclaimerShowsBothPartsAndAgreeOpensTheMainScreen() throws Exception {
        BOABeforeLoginMainActivity main = LoginHost.startApp();
        LoginHost.typeLogin(main, "C1001", "pass1001");
        // the derivatives flavour's login starts its own disclaimer with the same extras
        Intent intent = started(main, SecDisclaimerActivity.class).setClass(main, DeDisclaimerActivity.class);
        // The disclaimer loads its HTML in two parts, so the test polls until the second part's
        // marker is present.
        DeDisclaimerActivity disclaimer = Robolectric.buildActivity(DeDisclaimerActivity.class, intent).setup().get();
        LoginHost.waitFor("both parts", () -> LoginHost.disclaimerHtml(disclaimer) != null
                && LoginHost.disclaimerHtml(disclaimer).contains("disclaimer-extra"));
        String html = LoginHost.disclaimerHtml(disclaimer);
        // The first part's text must come before the second part's marker, which checks the order
        // of the two parts as well as their presence.
        assertTrue(html, html.indexOf("for reference only") < html.indexOf("disclaimer-extra"));
        // Only the non-null result of LoginHost.agree is checked here.
        assertTrue(LoginHost.agree(disclaimer) != null);
    }

    @Test
    public void theDerivativesOrderTradesShowTheFilledOrderAndItsTrades() throws Exception {
        BOAAfterLoginMainActivity main = LoginHost.logIn("C1001", "pass1001");
        OrderBook book = OrderBook.of(LoginHost.servers);
        Market.Product p = LoginHost.servers.market.product("HKEX", "00700");
        QuotePriceActivity.launch(main, p.code, "HKEX", p.names[0], "");
        QuotePriceActivity quote = LoginHost.next(main, QuotePriceActivity.class);
        // Waits until streaming has set the order model's lot size to the product's lot and filled
        // the price field; typing earlier could be overwritten.
        LoginHost.waitFor("streamed price", () -> QuoteOrderTest.input(quote).getOrderInputModel().lot_size == p.lot
                && !((EditText) quote.findViewById(R.id.priceEditText)).getText().toString().isEmpty());
        int before = book.orders("C1001").size();
        ((EditText) quote.findViewById(R.id.priceEditText)).setText(Market.price(p.last + 2 * Market.tickSize("HKEX", p.last)));
        ((EditText) quote.findViewById(R.id.qtyEditText)).setText(String.valueOf(p.lot));
        quote.findViewById(R.id.orderinputBuyButton).performClick();
        // On each poll, any showing dialog with an OK button is confirmed, so a chain of
        // confirmation dialogs is cleared until the book holds one more order.
        LoginHost.waitFor("confirmed", () -> {
            Dialog d = ShadowDialog.getLatestDialog();
            if (d != null && d.isShowing() && d.findViewById(R.id.okButton) != null) d.findViewById(R.id.okButton).performClick();
            return book.orders("C1001").size() == before + 1;
        });
        // Waits until the new order's status on the book becomes "FEX".
        LoginHost.waitFor("filled", () -> "FEX".equals(book.orders("C1001").get(before).status));
        OrderBook.Order order = book.orders("C1001").get(before);
        // The order is only taken as accepted once the app's latest alert mentions its order
        // number.
        LoginHost.waitFor("accepted", () -> LoginHost.lastAlertText() != null && LoginHost.lastAlertText().contains(order.no));
        // The quote screen is finished so the drawer tap acts on the main screen.
        quote.finish();

        LoginHost.tapDrawerRow(main, R.string.leftdrawer_orderjournal_title_text);
        final android.view.View[] row = new android.view.View[1];
        LoginHost.waitFor("journal row with its trades", () -> {
            ListView journal = LoginHost.shown(main, R.id.orderHistoryListView);
            // The journal may not be shown yet, or may have no adapter, on early polls; the guards
            // make those polls just return false.
            for (int i = 0; journal != null && journal.getAdapter() != null && i < journal.getAdapter().getCount(); i++) {
                Object o = journal.getAdapter().getItem(i);
                if (o instanceof order_response_order && order.no.equals(((order_response_order) o).order_no)
                        && ((order_response_order) o).trades != null) row[0] = journal.getAdapter().getView(i, null, journal);
            }
            return row[0] != null;
        });
        row[0].performClick();
        // the derivatives flavour opens its own trades screen with the journal's order
        Intent intent = started(main, SecOrderTradesActivity.class).setClass(main, DeOrderTradesActivity.class);
        DeOrderTradesActivity trades = Robolectric.buildActivity(DeOrderTradesActivity.class, intent).setup().get();
        ListView list = trades.findViewById(R.id.orderTradesListView);
        assertEquals(order.trades.size(), list.getAdapter().getCount());
        assertTrue(order.trades.size() > 0);
        assertTrue(((TextView) trades.findViewById(R.id.cellTextView4_1)).getText().toString().endsWith(order.no));
    }

    // ---------------------------------------------------------------- web pages

    @Test
    public void theTermsOfUseLinkOnTheLoginPageLoadsTheTermsPdf() throws Exception {
        BOABeforeLoginMainActivity main = LoginHost.startApp();
        LoginHost.tapDrawerRow(main, R.string.leftdrawer_login_title_text);
        TextView terms = LoginHost.shown(main, R.id.termOfUseTextView);
        Spanned text = (Spanned) terms.getText();
        // Calls the first clickable span's onClick directly, as a tap on the link text would.
        text.getSpans(0, text.length(), ClickableSpan.class)[0].onClick(terms);
        UOBOWebViewActivity page = LoginHost.next(main, UOBOWebViewActivity.class);
        // The page must load exactly the terms path on the stub server, with nothing added to it.
        assertEquals(LoginHost.servers.http.base() + WebPages.TERMS_PATH, loaded(page));
        String pdf = get(loaded(page));
        // Checks the PDF's header, a text marker and its trailer, so an HTML error page served
        // with status 200 would fail.
        assertTrue(pdf.startsWith("%PDF-") && pdf.contains("(Terms of Use)") && pdf.trim().endsWith("%%EOF"));
        // a web view hands a PDF to the page's download listener, which queues it with the download manager
        shadowOf((WebView) page.findViewById(R.id.contentWebView)).getDownloadListener()
                .onDownloadStart(loaded(page), "EMBEDDED_AOS", "", "application/pdf", pdf.length());
        // The shadow DownloadManager records each enqueued request, so the count and the fields of
        // request 0 show what the listener queued.
        ShadowDownloadManager downloads = shadowOf((DownloadManager) page.getSystemService(Context.DOWNLOAD_SERVICE));
        assertEquals(1, downloads.getRequestCount());
        assertEquals(loaded(page), shadowOf(downloads.getRequest(0)).getUri().toString());
        assertEquals("terms_of_use.pdf", String.valueOf(shadowOf(downloads.getRequest(0)).getTitle()));
    }

    @Test
    public void theRedirectPageLoadsTheTilesPage() throws Exception {
        BOABeforeLoginMainActivity main = LoginHost.startApp();
        // the extras the home tile's built intent carries, with the tile's address at the stand-in
        String url = LoginHost.servers.http.base() + "/r/rd?platform=Android&id=4&lang=en&app_id=" + main.getPackageName();
        Intent intent = new Intent(main, SecWebViewReDirectActivity.class).putExtra(SecWebViewReDirectActivity.EXTRA_CONTENT_URL, url);
        SecWebViewReDirectActivity page = Robolectric.buildActivity(SecWebViewReDirectActivity.class, intent).setup().get();
        // The redirect page loads the extra's URL unchanged; the body check below follows the
        // server's redirects to the tiles page.
        assertEquals(url, loaded(page));
        assertTrue(get(url).contains("<div id=\"tile-4\">Open an Account</div>"));
    }

    @Test
    public void aBlobDownloadOnTheRedirectPageIsSkipped() throws Exception {
        BOABeforeLoginMainActivity main = LoginHost.startApp();
        String url = LoginHost.servers.http.base() + "/r/rd?platform=Android&id=4&lang=en&app_id=" + main.getPackageName();
        Intent intent = new Intent(main, SecWebViewReDirectActivity.class).putExtra(SecWebViewReDirectActivity.EXTRA_CONTENT_URL, url);
        SecWebViewReDirectActivity page = Robolectric.buildActivity(SecWebViewReDirectActivity.class, intent).setup().get();
        // The same page URL with a "blob:" prefix goes to the same listener, and no download
        // request may be queued for it.
        shadowOf((WebView) page.findViewById(R.id.contentWebView)).getDownloadListener()
                .onDownloadStart("blob:" + url, "EMBEDDED_AOS", "", "application/pdf", 0);
        assertEquals(0, shadowOf((DownloadManager) page.getSystemService(Context.DOWNLOAD_SERVICE)).getRequestCount());
    }

    @Test
    public void theSecondWebPageLoadsTheFootersDisclaimer() throws Exception {
        BOABeforeLoginMainActivity main = LoginHost.startApp();
        main.findViewById(R.id.leftFooterBarDisclaimerButton).performClick();
        // the derivatives flavour's web page, opened with the footer link's extras
        Intent intent = started(main, SecWebViewActivity.class).setClass(main, SecWebViewActivity2.class);
        SecWebViewActivity2 page = Robolectric.buildActivity(SecWebViewActivity2.class, intent).setup().get();
        // The URL comes from the retargeted intent's extra; it must point at the disclaimer path
        // and be the URL the page loads.
        String url = intent.getStringExtra(SecWebViewActivity2.CONTENT_URL_KEY);
        assertTrue(url, url.startsWith(LoginHost.servers.http.base() + "/disclaimer"));
        assertEquals(url, loaded(page));
        assertTrue(get(url).contains("for reference only"));
    }

    @Test
    public void theRiskProfileQuestionnaireReportsItsResult() throws Exception {
        LoginHost.logIn("C1001", "pass1001");
        // The questionnaire URL is read from the logged-in user's settings, so this test must log
        // in first.
        String url = SessionManager.getInstance().getUserSetting().getMobileFundRPQFormEng();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SecWebViewRPQActivity.class).putExtra(SecWebViewRPQActivity.CONTENT_URL_KEY, url);
        SecWebViewRPQActivity page = Robolectric.buildActivity(SecWebViewRPQActivity.class, intent).setup().get();
        assertEquals(LoginHost.servers.http.base() + "/rpq?lang=eng", loaded(page));
        assertTrue(get(url).contains("action=\"/rpq/submit\""));
        // the user answers and submits; the page's redirect goes through the web view's client
        HttpURLConnection submit = (HttpURLConnection) new URL(LoginHost.servers.http.base() + "/rpq/submit?lang=eng&q1=4&q2=4&q3=3&q4=3&q5=4").openConnection();
        // Redirects are not followed, so the 302's Location can be handed to the web view client
        // the way a browser would navigate to it.
        submit.setInstanceFollowRedirects(false);
        assertEquals(302, submit.getResponseCode());
        WebView web = page.findViewById(R.id.contentWebView);
        // The client must treat the result URL as final: the page finishes, and its result is read
        // from the application's recorded broadcasts.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, submit.getHeaderField("Location"));
        assertTrue(page.isFinishing());
        Intent done = null;
        // Keeps the last broadcast with that action, since earlier tests in the same process may
        // have sent one too.
        for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) if ("rpq_done_notification".equals(i.getAction())) done = i;
        // answers 4+4 (knowledge), 3+3 (tolerance), 4 (exotic): 18 points, level 4
        assertEquals("4 MediumHigh 18 8 6 Y", done.getStringExtra("RiskLevel") + " " + done.getStringExtra("RiskTolerance") + " "
                + done.getStringExtra("PiAssessmentScore") + " " + done.getStringExtra("knowledgeAndExperienceTotalScore") + " "
                + done.getStringExtra("riskToleranceScore") + " " + done.getStringExtra("ExoticDerivative"));
    }

    @Test
    public void anEmptyRiskProfileValueIsReportedEmpty() throws Exception {
        // No login here; the page is opened with the questionnaire URL given directly.
        String url = LoginHost.servers.http.base() + "/rpq?lang=eng";
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SecWebViewRPQActivity.class).putExtra(SecWebViewRPQActivity.CONTENT_URL_KEY, url);
        SecWebViewRPQActivity page = Robolectric.buildActivity(SecWebViewRPQActivity.class, intent).setup().get();
        WebView web = page.findViewById(R.id.contentWebView);
        // InvestmentStrategy is present in the query but empty.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, LoginHost.servers.http.base() + "/rpq/result?RiskLevel=2&InvestmentStrategy=&ayaction=rpqform");
        assertTrue(page.isFinishing());
        Intent done = null;
        for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) if ("rpq_done_notification".equals(i.getAction())) done = i;
        // An empty value must arrive as the empty string: a missing extra would be null, and the
        // concatenation would then give "2 null".
        assertEquals("2 ", done.getStringExtra("RiskLevel") + " " + done.getStringExtra("InvestmentStrategy"));
    }
}
