/*
 * Checks the company-info, dividend and industry screens of the market-info module against the
 * JSON that the local HTTP server returns for the same requests. Each test starts a fresh
 * market-info process and opens the quote page. Helpers then tap the host's or the company-info
 * tab bar and type codes into the search box. Each test waits until the on-screen lists match
 * values computed from a direct POST to the server through standIn and ci. Expected numbers are
 * formatted with TextFormat as the screens must show them, and period dates are reduced to
 * year/month column headers.
 */
package hk.lanberel.ketradepro.marketinfo;

import static hk.lanberel.ketradepro.marketinfo.MarketInfoJobsTest.tapTab;
import static hk.lanberel.ketradepro.marketinfo.MarketInfoJobsTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.support.v4.view.ViewPager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import hk.com.lanberel.LoginHost;
import hk.com.lanberel.boa.trade.R;
import hk.com.lanberel.ui.activity.BOAAfterLoginMainActivity;
import hk.lanberel.ketradepro.marketinfo.config.FinancialTab;
import hk.lanberel.ketradepro.marketinfo.config.MarketInfoConfig;
import hk.lanberel.ketradepro.marketinfo.fragments.CoInfoFragment;
import hk.lanberel.ketradepro.marketinfo.fragments.MarketInfoTabFragment;
import hk.lanberel.ketradepro.marketinfo.fragments.TabbedFragment;
import hk.lanberel.ketradepro.marketinfo.tabbar.TabBar;
import hk.lanberel.ketradepro.util.TextFormat;
import stubs.server.StandInServers;

/**
 * Market info, part 2, logged in from the app's start against the stand-ins: company info
 * (CoInfoFragment and its tabs), the market's dividends and the industry list.
 */
@RunWith(RobolectricTestRunner.class)
public class CompanyInfoTest {

    /**
     * Started once for the class and shared by every test, while main is rebuilt before each test.
     */
    private static StandInServers servers;
    private BOAAfterLoginMainActivity main;

    @BeforeClass
    public static void standIns() throws Exception {
        servers = LoginHost.startStandIns();
    }

    @Before
    public void openMarketInfo() throws Exception {
        // A new market-info process for each test keeps selected tabs and loaded data from one
        // test out of the next.
        MarketInfoHost.newProcess();
        main = MarketInfoHost.openQuotePage();
    }

    @Test
    public void companyInfoTabsShowTheChosenCompany() throws Exception {
        CoInfoFragment co = openCoInfo();
        search(co, "700");
        JsonNode profile = ci("icp", "700", "");
        // The profile text filling in with field "cd" marks the load as done. Field "cm" and field
        // "isc" (grouped, no decimals) are then checked in the same text.
        LoginHost.waitFor("the profile of 00700", () -> text(co.getView(), R.id.textview).contains(profile.get("cd").asText()));
        assertEquals("00700  Tencent Holdings", text(co.getView(), R.id.name_textview));
        assertTrue(text(co.getView(), R.id.textview).contains(profile.get("cm").asText()));
        assertTrue(text(co.getView(), R.id.textview).contains(TextFormat.formatGroupedMax(profile.get("isc").asDouble(), 0)));

        tab(co, R.string.coinfo_pl);
        // Each statement tab is compared against the first two periods of its report. Only the
        // cash-flow row is checked with four decimals.
        assertSheet(co, ci("ipl", "700", "a"), "netProfit", R.string.coinfo_pl_net_profit, 0);
        tab(co, R.string.coinfo_balance);
        assertSheet(co, ci("ibs", "700", "a"), "totalAssets", R.string.coinfo_balance_total_asssets, 0);
        tab(co, R.string.coinfo_cashflow);
        assertSheet(co, ci("icf", "700", "a"), "earningsPerShare", R.string.coinfo_earnings_per_share, 4);

        tab(co, R.string.coinfo_dividend);
        JsonNode dividends = ci("idv", "700", "").get("list");
        ListView list = selectedList(co);
        // The dividend list must reach exactly as many rows as the server's list holds.
        LoginHost.waitFor("dividends of 00700", () -> list.getAdapter().getCount() == dividends.size());
        // getView with a null convertView builds a fresh row straight from the adapter, so rows
        // can be read without a layout pass.
        View row = list.getAdapter().getView(0, null, list);
        assertEquals(dividends.get(0).get("di").asText(), text(row, R.id.particularTextView));

        tab(co, R.string.coinfo_related_warrants);
        // Only the "C" side is compared, against the left columns of the related list.
        List<String> calls = codes(ci("irw", "700", "").get("list"), "C");
        LoginHost.waitFor("warrants on 00700", () -> calls.equals(related(selectedList(co), true)));

        // another code: the shown tab follows it, and a tab not shown yet opens with it
        search(co, "941");
        // The warrants tab stays selected and must refill for the new code without being tapped
        // again.
        LoginHost.waitFor("warrants on 00941", () -> codes(ci("irw", "941", "").get("list"), "C").equals(related(selectedList(co), true)));
        assertEquals("00941  China Mobile", text(co.getView(), R.id.name_textview));
        tab(co, R.string.coinfo_related_cbbcs);
        // This tab is opened for the first time after the code change, so it must load the new
        // code. Its "P" side is compared against the right columns.
        List<String> bears = codes(ci("irc", "941", "").get("list"), "P");
        LoginHost.waitFor("CBBCs on 00941", () -> bears.equals(related(selectedList(co), false)));
        assertEquals("00941  China Mobile", text(co.getView(), R.id.name_textview));
    }

    @Test
    public void aFailedReportForAnotherCodeLeavesNoFiguresOfTheCodeBefore() throws Exception {
        CoInfoFragment co = openCoInfo();
        search(co, "700");
        tab(co, R.string.coinfo_pl);
        assertSheet(co, ci("ipl", "700", "a"), "netProfit", R.string.coinfo_pl_net_profit, 0);

        String url = MarketInfoConfig.getInstance().mtsWebUrl;
        // Points the web URL at port 1 on the loopback address, where nothing is expected to
        // listen, so loading 941 fails. The finally block restores the saved URL for later tests.
        MarketInfoConfig.getInstance().mtsWebUrl = "http://127.0.0.1:1/mts.web/shk/";
        try {
            search(co, "941");
            ListView list = selectedList(co);
            // After the failure, the sheet must hold no rows and its header column must be empty,
            // so no figures of 00700 remain under the new code.
            LoginHost.waitFor("the sheet of 00700 cleared", () -> list.getAdapter().getCount() == 0);
            assertEquals("", text(co.getSelectedFragment().getView(), R.id.col1_textview));
        } finally {
            MarketInfoConfig.getInstance().mtsWebUrl = url;
        }
    }

    @Test
    public void halfYearChoiceShowsTheInterimFigures() throws Exception {
        CoInfoFragment co = openCoInfo();
        search(co, "5");
        tab(co, R.string.coinfo_balance);
        assertSheet(co, ci("ibs", "5", "a"), "loans", R.string.coinfo_balance_loans, 0);

        // Selecting the period spinner's second entry must show the figures of the report fetched
        // with period "i". The date check pins what the server returns for that period.
        Spinner period = co.getSelectedFragment().getView().findViewById(R.id.spinner);
        period.setSelection(1);
        JsonNode half = ci("ibs", "5", "i");
        assertSheet(co, half, "loans", R.string.coinfo_balance_loans, 0);
        assertTrue(half.get("list").get(0).get("date").asText().endsWith("0630"));
    }

    @Test
    public void marketDividendsListTheAnnouncementsAndASearchOpensTheCompanysDividends() throws Exception {
        hostTab(main.getString(R.string.tab_item_dividend));
        // The first page of announcements, ten per page in English, as the server returns them.
        JsonNode page = standIn("/mts.web/shk/de.aspx?rpn=1&rpp=10&lg=eng").get("list");
        View tab = MarketInfoTabFragment.getInstance().getSelectedFragment().getView();
        ListView list = tab.findViewById(R.id.listview);
        // The adapter holds one row more than the page has entries. The loop checks only the first
        // page.size() rows.
        LoginHost.waitFor("dividend announcements", () -> list.getAdapter().getCount() == page.size() + 1);
        for (int i = 0; i < page.size(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            assertEquals(page.get(i).get("pc").asText(), text(row, R.id.stock_code_textview));
            assertEquals(page.get(i).get("di").asText(), text(row, R.id.particularTextView));
        }

        EditText search = tab.findViewById(R.id.search_edittext);
        search.setText("939");
        // Passing IME_ACTION_SEARCH acts like the keyboard's search key. The host must then switch
        // to company info, open on its dividend tab.
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        LoginHost.waitFor("company info", () -> MarketInfoTabFragment.getInstance().getSelectedFragment() instanceof CoInfoFragment);
        CoInfoFragment co = (CoInfoFragment) MarketInfoTabFragment.getInstance().getSelectedFragment();
        JsonNode dividends = ci("idv", "939", "").get("list");
        LoginHost.waitFor("the dividend tab", () -> co.getCurrentTabItem() == FinancialTab.Dividend);
        // Requiring the header to start with "00939" as well as the count keeps rows of another
        // company from satisfying the wait.
        LoginHost.waitFor("dividends of 00939", () -> selectedList(co).getAdapter().getCount() == dividends.size()
                && text(co.getView(), R.id.name_textview).startsWith("00939"));
        View row = selectedList(co).getAdapter().getView(0, null, selectedList(co));
        assertEquals(dividends.get(0).get("di").asText(), text(row, R.id.particularTextView));
        assertEquals(main.getString(R.string.ca_type_cd), text(row, R.id.typeTextView));
    }

    @Test
    public void industryListsTheStocksOfTheChosenIndustry() throws Exception {
        hostTab(main.getString(R.string.tab_item_industry));
        View tab = MarketInfoTabFragment.getInstance().getSelectedFragment().getView();
        Spinner spinner = tab.findViewById(R.id.spinner);
        // The spinner is ready once it holds one entry per industry the server lists.
        JsonNode industries = standIn("/mts.web/shk/ri.aspx?mp=N").get("list");
        LoginHost.waitFor("industries", () -> spinner.getAdapter() != null && spinner.getAdapter().getCount() == industries.size());
        ListView stocks = tab.findViewById(R.id.fragment_industry_market_stock).findViewById(R.id.listview);
        // Index 0 is the entry chosen automatically when the list arrives, so setSelection(0)
        // keeps it. Index 1 is a user choice.
        for (int i : new int[] {0, 1}) {
            // the first industry is chosen when the list comes; then the user picks the second
            spinner.setSelection(i);
            String code = industries.get(i).get("ic").asText();
            assertEquals(industries.get(i).get("ine").asText(), spinner.getSelectedItem().toString());
            List<String> expected = new ArrayList<String>();
            // Expected symbols come from the first page of the quote server, 20 at most. A
            // non-empty list keeps the comparison from passing on two empty lists.
            for (JsonNode q : standIn("/dzhi_qm/data.php?s=hk&indc=" + code + "&page=1&limit=20")) expected.add(q.get("s_symbol").asText());
            assertTrue(expected.size() > 0);
            // column() skips rows without this cell, so an extra row at the end does not break the
            // match.
            LoginHost.waitFor("stocks of " + code, () -> expected.equals(column(stocks, R.id.left_textview1)));
        }
    }

    /** Opens the Company info tab of the market-info host. */
    private CoInfoFragment openCoInfo() throws Exception {
        hostTab(main.getString(R.string.tab_item_coinfo));
        return (CoInfoFragment) MarketInfoTabFragment.getInstance().getSelectedFragment();
    }

    /** Taps a tab of the market-info host's own tab bar (not one inside its pages). */
    private static void hostTab(String title) throws Exception {
        // Walks every view under the host. A view counts as inside a page if any ancestor up to
        // the host's root is a ViewPager. tapTab is called for every TabBar outside pages.
        for (View v : MarketInfoJobsTest.all(MarketInfoTabFragment.getInstance().getView())) {
            boolean inPage = false;
            // Climbs parent by parent until it reaches the host root, so v must lie under that
            // root.
            for (View p = v; p != MarketInfoTabFragment.getInstance().getView(); p = (View) p.getParent()) inPage |= p instanceof ViewPager;
            if (v instanceof TabBar && !inPage) tapTab(v, title);
        }
    }

    /** Types a code into the header's search box and presses the search key. */
    private static void search(CoInfoFragment co, String code) {
        EditText box = co.getView().findViewById(R.id.search_edittext);
        box.setText(code);
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // Advances the main looper by 1100 ms of simulated time, so delayed work posted by the
        // search also runs before the test goes on.
        ShadowLooper.idleMainLooper(1100, java.util.concurrent.TimeUnit.MILLISECONDS);
    }

    /** Taps a tab of the company-info tab bar (the header's, not one inside a page). */
    private static void tab(CoInfoFragment co, int title) throws Exception {
        // Only direct children of the fragment's root are checked, so tab bars nested inside pages
        // are never tapped.
        ViewGroup root = (ViewGroup) co.getView();
        for (int i = 0; i < root.getChildCount(); i++) {
            if (root.getChildAt(i) instanceof TabBar) tapTab(root.getChildAt(i), co.getString(title));
        }
    }

    /** The selected company-info tab shows the first two periods of the report, the row labelled label holding field. */
    private static void assertSheet(CoInfoFragment co, JsonNode report, String field, int label, int decimals) throws Exception {
        JsonNode periods = report.get("list");
        // Keeps the first six digits as "yyyy/MM". For example, "12345678" becomes "1234/56".
        String col1 = periods.get(0).get("date").asText().replaceAll("^(\\d{4})(\\d{2}).*", "$1/$2");
        String col2 = periods.get(1).get("date").asText().replaceAll("^(\\d{4})(\\d{2}).*", "$1/$2");
        // The header columns come first, then the two values, each formatted with the given number
        // of decimals.
        String[] expected = {col1, col2, TextFormat.formatGroupedMax(periods.get(0).get(field).asDouble(), decimals),
                TextFormat.formatGroupedMax(periods.get(1).get(field).asDouble(), decimals)};
        View page = co.getSelectedFragment().getView();
        ListView list = page.findViewById(R.id.listview);
        // Looks for the row whose first column equals the label string. It reads the headers from
        // the page and the values from that row. The result is false until the label row exists,
        // so the wait keeps retrying.
        LoginHost.waitFor("the sheet of " + report.get("pc").asText() + " " + col1, () -> {
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                View row = list.getAdapter().getView(i, null, list);
                if (text(row, R.id.col0_textview).equals(co.getString(label))) {
                    return Arrays.equals(expected, new String[] {text(page, R.id.col1_textview), text(page, R.id.col2_textview),
                            text(row, R.id.col1_textview), text(row, R.id.col2_textview)});
                }
            }
            return false;
        });
    }

    private static ListView selectedList(CoInfoFragment co) {
        TabbedFragment page = co.getSelectedFragment();
        return page.getView().findViewById(R.id.listview);
    }

    /** The texts of one cell of every row of a list (a load-more row left out). */
    private static List<String> column(ListView list, int id) {
        List<String> out = new ArrayList<String>();
        // Returns an empty list while the adapter is null.
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (row.findViewById(id) != null) out.add(text(row, id));
        }
        return out;
    }

    /** The codes in the left (call/bull) or right (put/bear) columns of the related list, three a row. */
    private static List<String> related(ListView list, boolean left) {
        List<String> out = new ArrayList<String>();
        // Each row carries up to three codes per side: col00 to col02 on the left and col10 to
        // col12 on the right. Empty cells are skipped.
        int[] ids = left ? new int[] {R.id.col00_textview, R.id.col01_textview, R.id.col02_textview}
                : new int[] {R.id.col10_textview, R.id.col11_textview, R.id.col12_textview};
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            for (int id : ids) if (text(row, id).length() > 0) out.add(text(row, id));
        }
        return out;
    }

    /** The codes of the calls/bulls (C) or puts/bears (P) of a related list, in code order. */
    private static List<String> codes(JsonNode related, String side) {
        List<String> out = new ArrayList<String>();
        // Keeps entries whose "cpt" equals the side and sorts them in natural String order, so the
        // screen must list them in that same order.
        for (JsonNode r : related) if (r.get("cpt").asText().equals(side)) out.add(r.get("pc").asText());
        out.sort(null);
        return out;
    }

    private static JsonNode ci(String report, String code, String period) throws Exception {
        // Builds the query by plain concatenation, without encoding. For example, ci("ipl", "700",
        // "a") gives "/mts.web/shk/ci.aspx?it=ipl&pc=700&lg=eng&frt=a".
        return standIn("/mts.web/shk/ci.aspx?it=" + report + "&pc=" + code + "&lg=eng&frt=" + period);
    }

    private static JsonNode standIn(String pathAndQuery) throws Exception {
        // Sends a bodiless POST to the local server and parses the response as a JSON tree. The
        // try block closes the stream.
        HttpURLConnection c = (HttpURLConnection) new URL(servers.http.base() + pathAndQuery).openConnection();
        c.setRequestMethod("POST");
        try (InputStream in = c.getInputStream()) {
            return new ObjectMapper().readTree(in);
        }
    }
}
