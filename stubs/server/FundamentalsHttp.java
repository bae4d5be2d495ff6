/*
 * Stand-in for the quote fundamentals JSON (user_setting SHKDataServerDomain +
 * /mts.web/shk/fd.aspx?mp=N&pc=code&ac=auth&lg=lang, the FDURLFormatCfg the quote page and the CN
 * market dropdown read): product type (pt S/E/W/C), Shanghai/Shenzhen-connect flags (sh, sz),
 * P/E (pe), yield (y), market value (mc), one-month and 52-week low/high (ml, mh, yl, yh), shares
 * issued (isc). The ranges come from the Market's daily bars up to today; P/E, yield and market value
 * from the last full year's earnings and dividend of CompanyInfoHttp's listed companies at the last
 * price (left out for a product with no company facts).
 */
package stubs.server;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class FundamentalsHttp implements StandInServers.Service {

    private Market market;

    public void install(StandInServers servers) {
        market = servers.market;
        servers.http.context("/mts.web/shk/fd.aspx", exchange -> answer(exchange));
    }

    private void answer(HttpExchange exchange) throws IOException {
        String json = fundamentals(MarketInfoHttp.query(exchange).getOrDefault("pc", "").trim());
        if (json == null) {
            HttpStandIn.send(exchange, 404, "text/plain; charset=utf-8", "No such product: " + exchange.getRequestURI());
            return;
        }
        StandInServers.log("fundamentals " + exchange.getRequestURI());
        HttpStandIn.send(exchange, 200, "application/json; charset=utf-8", json);
    }

    /** The fundamentals of the product with that code (on any exchange), or null if there is none. */
    String fundamentals(String code) {
        synchronized (market) {
            Market.Product p = null;
            for (Market.Product each : market.products.values()) {
                if (each.code.equals(code) && !each.product_type.equals("F")) p = each;
            }
            if (p == null) return null;
            List<Market.Bar> bars = market.dailyBars(p);
            double[] month = range(bars, Calendar.MONTH, -1, p);
            double[] year = range(bars, Calendar.WEEK_OF_YEAR, -52, p);
            MarketInfoHttp.Json j = new MarketInfoHttp.Json()
                    .put("pc", p.code)
                    .put("pt", p.product_type.equals("ETF") ? "E" : "S")
                    .put("sh", p.exchange.equals("SHA") || aShareOf(p) != null ? "Y" : "N")
                    .put("sz", "N")
                    .put("ml", Market.price(month[0])).put("mh", Market.price(month[1]))
                    .put("yl", Market.price(year[0])).put("yh", Market.price(year[1]));
            CompanyInfoHttp.Company c = p.exchange.equals("HKEX") ? CompanyInfoHttp.COMPANIES.get(p.code) : null;
            if (c != null && !c.listed.isEmpty()) {
                String end = CompanyInfoHttp.periodEnds(false, 1).get(0);
                CompanyInfoHttp.Figures f = CompanyInfoHttp.figures(c, p, end, false);
                j.put("pe", String.format(Locale.ENGLISH, "%.2f", p.last / f.eps))
                        .put("y", String.format(Locale.ENGLISH, "%.2f", f.dps / p.last * 100))
                        .put("mc", String.format(Locale.ENGLISH, "%.0f", c.shares * p.last))
                        .put("isc", String.valueOf(c.shares));
            }
            return j.toString();
        }
    }

    /** The SHA product with the same English name (the A share of an H share), or null. */
    private Market.Product aShareOf(Market.Product h) {
        for (Market.Product a : market.products.values()) {
            if (a.exchange.equals("SHA") && h.exchange.equals("HKEX") && a.names[0].equals(h.names[0])) return a;
        }
        return null;
    }

    /** Lowest low and highest high of the bars since (field, amount) before today; the last price if none. */
    private static double[] range(List<Market.Bar> bars, int field, int amount, Market.Product p) {
        Calendar since = Calendar.getInstance();
        since.add(field, amount);
        String from = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).format(since.getTime());
        double low = p.last, high = p.last;
        for (Market.Bar b : bars) {
            if (b.date.compareTo(from) < 0) continue;
            low = Math.min(low, b.low);
            high = Math.max(high, b.high);
        }
        return new double[] {low, high};
    }
}
