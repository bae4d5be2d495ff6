/*
 * Stand-in for the Phillip flavour's market-info REST server (com.joanzapata.pdfview.HttpConnectionManager
 * POSTs login_id and session_id to /rest_api_server?format=json&action=...; the app reaches it
 * through -Dboa.marketinfo.url, see MarketInfoConfig.standInUrl), answered from the Market:
 *   quote_enq_world_indices   the HK, China and world indexes (MarketInfoHttp's), each computed from
 *                             its members: base * sum(last) / sum(previous close)
 *   quote_enq_top_counters    an exchange's products (exchange_code, top=N): type 1 by volume, 2 the
 *                             gainers by change %, 3 the losers by change %
 *   coinfo_enq                one company-info section of a product (counter_id): 1 earnings,
 *                             2 statistics, 3 financial strength, 4 annual and 5 interim statements
 *                             (partitions: income, balance sheet, per share), 6 peers, 8 the summary.
 *                             Figures of HKEX companies come from CompanyInfoHttp's reference facts
 *                             (the same statements ci.aspx gives); other products have their market
 *                             figures only.
 * Sections are "titlevalue": an array of groups of {title, value}; a null value is a header row;
 * group_row holds the row numbers where the groups start.
 */
package stubs.server;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

public class PhillipRestHttp implements StandInServers.Service {

    private Market market;
    private final AtomicInteger msgnum = new AtomicInteger();

    public void install(StandInServers servers) {
        market = servers.market;
        servers.http.context("/rest_api_server", exchange -> answer(exchange));
    }

    private void answer(HttpExchange exchange) throws IOException {
        Map<String, String> q = MarketInfoHttp.query(exchange);
        form(exchange, q);
        String action = q.getOrDefault("action", "");
        String json;
        if (action.equals("quote_enq_world_indices")) json = worldIndices();
        else if (action.equals("quote_enq_top_counters")) json = topCounters(q);
        else if (action.equals("coinfo_enq")) json = coInfo(q);
        else json = new MarketInfoHttp.Json().put("errorCode", "-1").put("error", "Unknown action " + action).toString();
        StandInServers.log("phillip rest " + exchange.getRequestURI());
        HttpStandIn.send(exchange, 200, "application/json; charset=utf-8", json);
    }

    /** Adds the url-encoded form fields of a POST (login_id, session_id) to the query's. */
    private static void form(HttpExchange exchange, Map<String, String> q) throws IOException {
        try (InputStream in = exchange.getRequestBody()) {
            String body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            for (String pair : body.split("&")) {
                if (pair.isEmpty()) continue;
                int eq = pair.indexOf('=');
                q.putIfAbsent(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8),
                        eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
    }

    // ---------------------------------------------------------------- quotes

    String worldIndices() {
        List<String> rows = new ArrayList<String>();
        for (MarketInfoHttp.Index[] region : new MarketInfoHttp.Index[][] {MarketInfoHttp.HK_INDEXES, MarketInfoHttp.CHINA_INDEXES, MarketInfoHttp.WORLD_INDEXES}) {
            for (MarketInfoHttp.Index index : region) {
                MarketInfoHttp.IndexFigures f = MarketInfoHttp.indexFigures(market, index);
                rows.add(quote(index.code, index.names, f.open, f.high, f.low, f.last, index.base, f.volume, f.turnover, f.updated)
                        .put("counter_id", "IDX_" + index.code).put("pmp_topic", "INDEX/" + index.code).toString());
            }
        }
        return "{\"world_indices\":[" + String.join(",", rows) + "],\"msgnum\":\"" + msgnum.incrementAndGet()
                + "\",\"type\":\"quote_enq_world_indices_response\"}";
    }

    String topCounters(Map<String, String> q) {
        final int type = number(q.get("type"), 1);
        int top = Math.max(1, number(q.get("top"), 20));
        String exchangeCode = q.getOrDefault("exchange_code", "");
        List<String> rows = new ArrayList<String>();
        synchronized (market) {
            List<Market.Product> list = new ArrayList<Market.Product>();
            for (Market.Product p : market.products.values()) {
                if (!p.exchange.equals(exchangeCode) || p.suspended) continue;
                double change = p.last - p.prevClose;
                if (type == 1 || type == 2 && change > 0 || type == 3 && change < 0) list.add(p);
            }
            Collections.sort(list, new Comparator<Market.Product>() {
                public int compare(Market.Product a, Market.Product b) {
                    if (type == 1) return Long.compare(b.volume, a.volume);
                    int byPct = Double.compare(pct(b), pct(a));
                    return type == 3 ? -byPct : byPct;
                }
            });
            for (int i = 0; i < list.size() && i < top; i++) {
                Market.Product p = list.get(i);
                rows.add(quote(p.code, p.names, p.open, p.high, p.low, p.last, p.prevClose, p.volume, p.turnover, p.updated)
                        .put("delay_indicator", "D").toString());
            }
        }
        return "{\"top_counters\":[" + String.join(",", rows) + "]}";
    }

    private static double pct(Market.Product p) {
        return (p.last - p.prevClose) / p.prevClose;
    }

    private static MarketInfoHttp.Json quote(String code, String[] names, double open, double high, double low, double last,
                                             double prev, long volume, double turnover, long updated) {
        return new MarketInfoHttp.Json()
                .put("s_symbol", code).put("s_longname", names[0]).put("s_altname1", names[1]).put("s_altname2", names[2])
                .put("l_day_open", r3(open)).put("l_day_high", r3(high)).put("l_day_low", r3(low))
                .put("l_last", r3(last)).put("l_prev", r3(prev)).put("l_change", r3(last - prev))
                .put("l_chgpct", prev == 0 ? 0 : r3((last - prev) / prev * 100))
                .put("l_vol", String.valueOf(volume)).put("l_value", String.format(Locale.ENGLISH, "%.0f", turnover))
                .put("l_timestamp", new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH).format(new java.util.Date(updated)));
    }

    // ---------------------------------------------------------------- coinfo_enq

    /** One section: its rows, grouped; partitions name the groups when there are several to choose from. */
    static class Section {
        final List<List<String[]>> groups = new ArrayList<List<String[]>>();
        List<String> partitions;
        String desc = "", longDesc = "";

        List<String[]> group() {
            List<String[]> g = new ArrayList<String[]>();
            groups.add(g);
            return g;
        }
    }

    String coInfo(Map<String, String> q) {
        int type = number(q.get("coinfo_type"), 0);
        String counterId = q.getOrDefault("counter_id", "");
        Section s = new Section();
        MarketInfoHttp.Json j = new MarketInfoHttp.Json().put("coinfo_type", String.valueOf(type)).put("counter_id", counterId);
        synchronized (market) {
            Market.Product p = market.productByCounterId(counterId);
            if (p == null) {
                // "HK/00005.HK": the code of the last segment
                String[] parts = counterId.split("/");
                String code = parts[parts.length - 1].split("\\.")[0];
                for (Market.Product each : market.products.values()) if (each.code.equals(code)) p = each;
            }
            if (p == null) return new MarketInfoHttp.Json().put("errorCode", "-1").put("error", "No such counter " + counterId).toString();
            CompanyInfoHttp.Company c = p.exchange.equals("HKEX") ? CompanyInfoHttp.COMPANIES.get(p.code) : null;
            j.put("exchange_code", p.exchange).put("product_code", p.code).put("name", p.names[0]);
            switch (type) {
                case 1: earnings(s, c, p); break;
                case 2: statistics(s, c, p); break;
                case 3: strength(s, c, p); break;
                case 4: case 5: statements(s, c, p, type == 5); break;
                case 6: peers(s, p); break;
                case 8: summary(s, c, p); break;
                default: break;
            }
        }
        List<String> groups = new ArrayList<String>();
        List<String> starts = new ArrayList<String>();
        int row = 0;
        for (List<String[]> g : s.groups) {
            if (row > 0) starts.add(String.valueOf(row));
            List<String> cells = new ArrayList<String>();
            for (String[] tv : g) {
                cells.add("{\"title\":" + MarketInfoHttp.Json.quote(tv[0]) + ",\"value\":" + (tv[1] == null ? "null" : MarketInfoHttp.Json.quote(tv[1])) + "}");
            }
            groups.add("[" + String.join(",", cells) + "]");
            row += g.size();
        }
        j.put("desc", s.desc).put("long_desc", s.longDesc).put("partition_desc", s.partitions == null ? "" : "Statement");
        String json = j.toString();
        String partitions = "null";
        if (s.partitions != null) {
            List<String> names = new ArrayList<String>();
            for (String n : s.partitions) names.add(MarketInfoHttp.Json.quote(n));
            partitions = "[" + String.join(",", names) + "]";
            starts.clear(); // each partition is shown alone
        }
        return json.substring(0, json.length() - 1) + ",\"group_row\":[" + String.join(",", starts) + "],\"partition\":" + partitions
                + ",\"titlevalue\":[" + String.join(",", groups) + "]}";
    }

    private void summary(Section s, CompanyInfoHttp.Company c, Market.Product p) {
        s.desc = p.names[0] + " (" + p.exchange + ": " + p.code + ")";
        if (c == null) {
            s.longDesc = String.format(Locale.ENGLISH, "%s (%s) trades on %s in %s, in board lots of %d, last at %s.",
                    p.names[0], p.code, p.exchange, p.ccy, p.lot, Market.price(p.last));
            return;
        }
        CompanyInfoHttp.Figures f = CompanyInfoHttp.figures(c, p, CompanyInfoHttp.periodEnds(false, 1).get(0), false);
        s.longDesc = String.format(Locale.ENGLISH,
                "%s (%s) trades on %s in board lots of %d. Its %,d issued shares are worth %s %,.0f million at the last price of %s. "
                        + "For the year ended %s it made a net profit of %s %,.2f million on a turnover of %,.2f million.",
                p.names[0], p.code, p.exchange, p.lot, c.shares, p.ccy, c.shares * p.last / 1e6, Market.price(p.last),
                date(CompanyInfoHttp.periodEnds(false, 1).get(0)), p.ccy, f.netProfit, f.turnover);
    }

    private void statistics(Section s, CompanyInfoHttp.Company c, Market.Product p) {
        List<Market.Bar> bars = market.dailyBars(p);
        double high52 = p.high, low52 = p.low;
        for (int i = Math.max(0, bars.size() - 250); i < bars.size(); i++) {
            high52 = Math.max(high52, bars.get(i).high);
            low52 = Math.min(low52, bars.get(i).low);
        }
        List<String[]> g = s.group();
        g.add(new String[] {"Price", null});
        g.add(new String[] {"Last", Market.price(p.last)});
        g.add(new String[] {"Previous Close", Market.price(p.prevClose)});
        g.add(new String[] {"Day Range", Market.price(p.low) + " - " + Market.price(p.high)});
        g.add(new String[] {"52-Week Range", Market.price(low52) + " - " + Market.price(high52)});
        g.add(new String[] {"Volume", String.valueOf(p.volume)});
        g.add(new String[] {"Turnover", money(p.turnover)});
        g = s.group();
        g.add(new String[] {"Trading", null});
        g.add(new String[] {"Board Lot", String.valueOf(p.lot)});
        g.add(new String[] {"Currency", p.ccy});
        if (c != null) {
            CompanyInfoHttp.Figures f = CompanyInfoHttp.figures(c, p, CompanyInfoHttp.periodEnds(false, 1).get(0), false);
            g.add(new String[] {"Market Cap (M)", money(c.shares * p.last / 1e6)});
            g.add(new String[] {"P/E", r2s(p.last / f.eps)});
            g.add(new String[] {"Dividend Yield (%)", r2s(f.dps / p.last * 100)});
        }
    }

    private void earnings(Section s, CompanyInfoHttp.Company c, Market.Product p) {
        if (c == null) return;
        for (String end : CompanyInfoHttp.periodEnds(false, 3)) {
            CompanyInfoHttp.Figures f = CompanyInfoHttp.figures(c, p, end, false);
            List<String[]> g = s.group();
            g.add(new String[] {"Year ended " + date(end), null});
            g.add(new String[] {"Net Profit (M)", money(f.netProfit)});
            g.add(new String[] {"EPS", r4s(f.eps)});
            g.add(new String[] {"DPS", r4s(f.dps)});
            g.add(new String[] {"Payout (%)", r2s(f.payout * 100)});
        }
    }

    private void strength(Section s, CompanyInfoHttp.Company c, Market.Product p) {
        if (c == null) return;
        String end = CompanyInfoHttp.periodEnds(false, 1).get(0);
        CompanyInfoHttp.Figures f = CompanyInfoHttp.figures(c, p, end, false);
        List<String[]> g = s.group();
        g.add(new String[] {"Year ended " + date(end), null});
        g.add(new String[] {"Current Ratio", r2s(f.currentAssets / f.currentLiabilities)});
        g.add(new String[] {"Debt / Equity (%)", r2s(f.longTermDebt / f.equity * 100)});
        g.add(new String[] {"Return on Equity (%)", r2s(f.netProfit / f.equity * 100)});
        g.add(new String[] {"NAV per Share", r4s(f.equity * 1e6 / c.shares)});
        g.add(new String[] {"Cash on Hand (M)", money(f.cashOnHand)});
    }

    /** Three partitions (income, balance sheet, per share), each the last three full or half years. */
    private void statements(Section s, CompanyInfoHttp.Company c, Market.Product p, boolean half) {
        if (c == null) return;
        s.partitions = java.util.Arrays.asList("Income Statement", "Balance Sheet", "Per Share");
        List<String> ends = CompanyInfoHttp.periodEnds(half, 3);
        List<String[]> income = s.group(), balance = s.group(), perShare = s.group();
        for (String end : ends) {
            CompanyInfoHttp.Figures f = CompanyInfoHttp.figures(c, p, end, half);
            String period = (half ? "Six months ended " : "Year ended ") + date(end);
            income.add(new String[] {period, null});
            income.add(new String[] {"Turnover (M)", money(f.turnover)});
            income.add(new String[] {"Operating Profit (M)", money(f.operatingProfit)});
            income.add(new String[] {"Net Profit (M)", money(f.netProfit)});
            balance.add(new String[] {period, null});
            balance.add(new String[] {"Total Assets (M)", money(f.totalAssets)});
            balance.add(new String[] {"Current Liabilities (M)", money(f.currentLiabilities)});
            balance.add(new String[] {"Equity (M)", money(f.equity)});
            perShare.add(new String[] {period, null});
            perShare.add(new String[] {"EPS", r4s(f.eps)});
            perShare.add(new String[] {"DPS", r4s(f.dps)});
        }
    }

    /** The products of the same exchange and group, each with its price and change. */
    private void peers(Section s, Market.Product p) {
        for (Market.Product o : market.products.values()) {
            if (!o.exchange.equals(p.exchange) || !o.product_group.equals(p.product_group) || !o.product_type.equals(p.product_type)) continue;
            List<String[]> g = s.group();
            g.add(new String[] {o.code + " " + o.names[0], null});
            g.add(new String[] {"Last", Market.price(o.last)});
            g.add(new String[] {"Change (%)", r2s((o.last - o.prevClose) / o.prevClose * 100)});
            CompanyInfoHttp.Company c = o.exchange.equals("HKEX") ? CompanyInfoHttp.COMPANIES.get(o.code) : null;
            if (c != null) g.add(new String[] {"Market Cap (M)", money(c.shares * o.last / 1e6)});
        }
    }

    // ---------------------------------------------------------------- helpers

    /** yyyyMMdd as dd/MM/yyyy */
    private static String date(String yyyyMMdd) {
        return yyyyMMdd.substring(6) + "/" + yyyyMMdd.substring(4, 6) + "/" + yyyyMMdd.substring(0, 4);
    }

    private static String money(double v) {
        return String.format(Locale.ENGLISH, "%,.2f", v);
    }

    private static String r2s(double v) {
        return String.format(Locale.ENGLISH, "%.2f", v);
    }

    private static String r4s(double v) {
        return String.format(Locale.ENGLISH, "%.4f", v);
    }

    private static double r3(double v) {
        return Math.round(v * 1000) / 1000.0;
    }

    private static int number(String s, int otherwise) {
        try {
            return Integer.parseInt(s.trim());
        } catch (Exception e) {
            return otherwise;
        }
    }
}
