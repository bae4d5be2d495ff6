/*
 * Drives the chart screen end to end against servers started once for the class: each test logs
 * in, opens a product's quote screen, taps its chart button and waits for the status line, then
 * compares what the screen shows with the market data the servers hold. Helpers read the chart's
 * views by their position under the content root, so the layout order is part of what is tested.
 */
package com.gartador.stocktrader.ui.isl.spine.info;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import hk.com.lanberel.ExtendedApplication;
import hk.com.lanberel.LoginHost;
import hk.com.lanberel.boa.trade.R;
import hk.com.lanberel.ui.activity.BOAAfterLoginMainActivity;
import hk.com.lanberel.ui.activity.QuotePriceActivity;
import hk.lanberel.ketradepro.marketinfo.views.ChartView;
import stubs.server.Market;
import stubs.server.StandInServers;

/**
 * The chart job: logged in from the start, the quote screen's chart button opens the chart of that
 * product from the stand-in's price history; the period buttons change the range, the indicator
 * popover adds values computed from the history; a product without history gets the app's message.
 */
@RunWith(RobolectricTestRunner.class)
public class SLChartingViewControllerTest {

    private static StandInServers servers;

    @BeforeClass
    public static void standIns() throws Exception {
        servers = LoginHost.startStandIns();
        // Set in @BeforeClass, before any chart screen opens, so chart data is requested from the
        // local HTTP server.
        System.setProperty("boa.chart.base", servers.http.base());
    }

    /** Quote screen of the product, then its chart button; returns the chart screen once loaded. */
    private static SLChartingViewController chartFromQuote(String exchange, String code) throws Exception {
        BOAAfterLoginMainActivity main = LoginHost.logIn("C1001", "pass1001");
        Market.Product p = servers.market.product(exchange, code);
        QuotePriceActivity.start(main, exchange, code, Market.price(p.last), p.names[0]);
        QuotePriceActivity quote = LoginHost.next(main, QuotePriceActivity.class);
        quote.findViewById(R.id.toggleChartButton).performClick();
        final SLChartingViewController chart = LoginHost.next(quote, SLChartingViewController.class);
        // The status line stays empty until data arrives; waiting for text keeps assertions off an
        // unloaded chart.
        LoginHost.waitFor("chart data", () -> status(chart).length() > 0);
        return chart;
    }

    private static LinearLayout root(Activity chart) {
        // Children of the root by index: 0 the period row, 1 the indicator button, 2 the status
        // line, 3 the study line.
        return (LinearLayout) ((ViewGroup) chart.findViewById(android.R.id.content)).getChildAt(0);
    }

    private static String status(Activity chart) {
        return ((TextView) root(chart).getChildAt(2)).getText().toString();
    }

    private static String study(Activity chart) {
        return ((TextView) root(chart).getChildAt(3)).getText().toString();
    }

    private static void tapPeriod(Activity chart, String title) {
        ViewGroup row = (ViewGroup) root(chart).getChildAt(0);
        for (int i = 0; i < row.getChildCount(); i++) {
            // Exact title match, so "1M" never taps "1Y"; every button with that title is clicked.
            if (((TextView) row.getChildAt(i)).getText().toString().equals(title)) row.getChildAt(i).performClick();
        }
    }

    /** Opens the indicator popover and taps the row whose text starts with the title. */
    private static void chooseIndicator(Activity chart, String title) throws Exception {
        root(chart).getChildAt(1).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        ListView list = popup.getContentView().findViewById(R.id.listView);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (((String) list.getAdapter().getItem(i)).contains(title)) {
                (list.getChildCount() > i ? list.getChildAt(i) : list.getAdapter().getView(i, null, list)).performClick();
            }
        }
        LoginHost.waitFor("indicator " + title, () -> study(chart).startsWith(title));
    }

    private static String date(Market.Bar b) throws Exception {
        // Server bars carry yyyy-MM-dd dates while the status line shows yyyy/MM/dd, so expected
        // text is converted first.
        return new SimpleDateFormat("yyyy/MM/dd", Locale.ENGLISH).format(new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).parse(b.date));
    }

    @Test
    public void chartFromQuoteShowsHistoryPeriodsAndIndicators() throws Exception {
        SLChartingViewController chart = chartFromQuote("HKEX", "00700");
        List<Market.Bar> bars = servers.market.dailyBars(servers.market.product("HKEX", "00700"));
        Market.Bar last = bars.get(bars.size() - 1);
        // Expected tail of the status line, with two spaces before Close and the close formatted
        // by Market.price.
        String end = " - " + date(last) + "  Close " + Market.price(last.close);
        assertTrue(status(chart), status(chart).endsWith(end));

        // each period starts on the newest bar at least that many months back (3Y: the whole history)
        String[] titles = {"1M", "3M", "6M", "1Y"};
        int[] months = {1, 3, 6, 12};
        SimpleDateFormat df = new SimpleDateFormat("yyyy/MM/dd", Locale.ENGLISH);
        for (int i = 0; i < titles.length; i++) {
            tapPeriod(chart, titles[i]);
            Calendar from = Calendar.getInstance();
            from.setTime(df.parse(date(last)));
            from.add(Calendar.MONTH, -months[i]);
            long start = df.parse(status(chart).substring(0, 10)).getTime();
            // 45L * 86400000 is 3,888,000,000 ms, or 45 days: the shown start must be on or before
            // the date N months back and no more than 45 days earlier.
            assertTrue(titles[i] + ": " + status(chart), start <= from.getTimeInMillis() && start > from.getTimeInMillis() - 45L * 86400000);
            assertTrue(status(chart).endsWith(end));
        }
        tapPeriod(chart, "3Y");
        // The 3Y window covers the whole history, so the status is exactly the first bar's date
        // plus the same tail.
        assertEquals(date(bars.get(0)) + end, status(chart));

        // SMA(20) of the window: the mean of the last 20 closes of the history
        tapPeriod(chart, "3M");
        chooseIndicator(chart, "SMA(20)");
        double sum = 0;
        // Sums the closes as Market.price formats them, so rounding matches what the app shows; 20
        // closes summing to 6000.0 print as 300.000.
        for (int i = bars.size() - 20; i < bars.size(); i++) sum += Float.parseFloat(Market.price(bars.get(i).close));
        assertEquals("SMA(20)  " + String.format(Locale.ENGLISH, "%.3f", sum / 20), study(chart));

        chooseIndicator(chart, "RSI(14)");
        // The number after the "RSI(14)" prefix and its two spaces; any value strictly between 0
        // and 100 is accepted.
        double rsi = Double.parseDouble(study(chart).substring("RSI(14)  ".length()));
        assertTrue(study(chart), rsi > 0 && rsi < 100);
        // MACD(12,26,9) needs 34 bars: none in a month, values in a year
        tapPeriod(chart, "1M");
        // A window too short for the indicator shows "--" in place of values.
        assertEquals("MACD(12,26,9)  --", studyAfter(chart, "MACD(12,26,9)"));
        tapPeriod(chart, "1Y");
        // Both values are printed with three decimals and may be negative.
        assertTrue(study(chart), study(chart).matches("MACD\\(12,26,9\\)  MACD -?\\d+\\.\\d{3} Signal -?\\d+\\.\\d{3}"));
    }

    private static String studyAfter(Activity chart, String title) throws Exception {
        chooseIndicator(chart, title);
        return study(chart);
    }

    @Test
    public void productWithoutHistoryShowsTheMessage() throws Exception {
        SLChartingViewController chart = chartFromQuote("HKEX", "02598");
        // Without history the status line holds the chart_no_data string instead of a date range.
        assertEquals(chart.getString(R.string.chart_no_data), status(chart));
    }

    /** The quote page's chart image (ChartView) from the app's chart URL format, drawn from the history. */
    @Test
    public void chartViewShowsTheChartImage() throws Exception {
        // A bare activity hosts ChartView, so no login or quote screen is needed.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final ChartView view = new ChartView(activity);
        activity.setContentView(view);
        // The 300 and 200 passed in the URL are checked below as the bitmap's width and height.
        view.downloadChart(String.format(ExtendedApplication.chartUrlFormat, "00700", "HK", 0, 300, 200, 1));
        // a failed download sets a drawable without a bitmap
        LoginHost.waitFor("chart image", () -> view.getDrawable() != null && ((BitmapDrawable) view.getDrawable()).getBitmap() != null);
        Bitmap bitmap = ((BitmapDrawable) view.getDrawable()).getBitmap();
        assertEquals(300, bitmap.getWidth());
        assertEquals(200, bitmap.getHeight());
    }
}
