/*
 * Stand-in for the company-information JSON the app POSTs to MarketInfoConfig.mtsWebUrl
 * (user_setting SHKDataServerDomain + /mts.web/shk/, query parameters, no body):
 *   ci.aspx?it=icp|ipl|ibs|icf|idv|irw|irc&pc=code&lg=eng|big5|gb[&frt=a|i]
 *                profile, profit and loss, balance sheet, cash flow / per-share figures, dividend
 *                history, related warrants and CBBCs of one stock
 *   de.aspx?rpn=page&rpp=size&lg=   the market's dividend announcements, newest first
 *   ri.aspx?mp=N                    the industry list (MarketInfoHttp's data.php?indc= lists its stocks)
 * Each listed company has its reference facts (industry, chairman, listing date, shares issued,
 * bank or not); its statements are computed from them and the Market's previous close: earnings
 * follow from the market value at a price-earnings ratio drawn per company and period, the
 * balance sheet from the earnings, the dividend from the payout. Full years end on 31 Dec, half
 * years on 30 Jun; half-year figures are about half a year's. Warrants and CBBCs on a stock are
 * struck around its last price.
 */
package stubs.server;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

public class CompanyInfoHttp implements StandInServers.Service {

    /** Industries: code and names (eng, big5, gb). */
    static final String[][] INDUSTRIES = {
            {"IT", "Information Technology", "資訊科技業", "资讯科技业"},
            {"FIN", "Financials", "金融業", "金融业"},
            {"TEL", "Telecommunications", "電訊業", "电讯业"},
            {"CON", "Consumer Goods", "消費品製造業", "消费品制造业"},
            {"IND", "Industrials", "工業", "工业"},
            {"ETF", "Exchange Traded Funds", "交易所買賣基金", "交易所买卖基金"},
    };

    /** A listed company's reference facts. */
    static class Company {
        final String code, industry, chairman, listed;
        final long shares;
        final boolean bank;

        Company(String code, String industry, String chairman, String listed, long shares, boolean bank) {
            this.code = code;
            this.industry = industry;
            this.chairman = chairman;
            this.listed = listed;
            this.shares = shares;
            this.bank = bank;
        }
    }

    static final Map<String, Company> COMPANIES = new LinkedHashMap<String, Company>();

    static {
        add(new Company("00700", "IT", "Ma Huateng", "20040616", 9_390_000_000L, false));
        add(new Company("00005", "FIN", "Mark Tucker", "19910101", 17_800_000_000L, true));
        add(new Company("00939", "FIN", "Zhang Jinliang", "20051027", 240_417_000_000L, true));
        add(new Company("00941", "TEL", "Yang Jie", "19971023", 21_450_000_000L, false));
        add(new Company("01234", "CON", "Wang Dongxing", "20090925", 1_197_000_000L, false));
        add(new Company("02598", "IND", "Chan Tai Man", "", 600_000_000L, false));
        add(new Company("02800", "ETF", "", "19991112", 5_100_000_000L, false));
    }

    private static void add(Company c) {
        COMPANIES.put(c.code, c);
    }

    /** The industry code of an HKEX stock, or "" for none (used by MarketInfoHttp for data.php?indc=). */
    public static String industryOf(String code) {
        Company c = COMPANIES.get(code);
        return c == null ? "" : c.industry;
    }

    private Market market;

    public void install(StandInServers servers) {
        market = servers.market;
        servers.http.context("/mts.web/shk/", exchange -> answer(exchange));
    }

    private void answer(HttpExchange exchange) throws IOException {
        Map<String, String> q = MarketInfoHttp.query(exchange);
        String path = exchange.getRequestURI().getPath();
        String json;
        if (path.endsWith("/ci.aspx")) json = companyInfo(q);
        else if (path.endsWith("/de.aspx")) json = marketDividends(q);
        else if (path.endsWith("/ri.aspx")) json = industries();
        else {
            HttpStandIn.send(exchange, 404, "text/plain; charset=utf-8", "Not served by the stand-in: " + path);
            return;
        }
        StandInServers.log("company info " + exchange.getRequestURI());
        HttpStandIn.send(exchange, 200, "application/json; charset=utf-8", json);
    }

    // ---------------------------------------------------------------- ri.aspx, de.aspx

    String industries() {
        List<String> rows = new ArrayList<String>();
        for (String[] i : INDUSTRIES) {
            rows.add(new MarketInfoHttp.Json().put("ic", i[0]).put("ine", i[1]).put("inb", i[2]).put("ing", i[3]).toString());
        }
        return "{\"list\":[" + String.join(",", rows) + "]}";
    }

    String marketDividends(Map<String, String> q) {
        String lang = q.getOrDefault("lg", "eng");
        int page = Math.max(1, number(q.get("rpn"), 1));
        int size = Math.max(1, number(q.get("rpp"), 10));
        List<Dividend> all = new ArrayList<Dividend>();
        synchronized (market) {
            for (Company c : COMPANIES.values()) {
                Market.Product p = market.product("HKEX", c.code);
                if (p != null) all.addAll(dividends(c, p));
            }
        }
        Collections.sort(all, new Comparator<Dividend>() {
            public int compare(Dividend a, Dividend b) {
                int byDate = b.announced.compareTo(a.announced);
                return byDate != 0 ? byDate : a.product.code.compareTo(b.product.code);
            }
        });
        List<String> rows = new ArrayList<String>();
        for (int i = (page - 1) * size; i < all.size() && i < page * size; i++) rows.add(all.get(i).json(lang));
        return "{\"list\":[" + String.join(",", rows) + "]}";
    }

    // ---------------------------------------------------------------- ci.aspx

    String companyInfo(Map<String, String> q) {
        String it = q.getOrDefault("it", "");
        String lang = q.getOrDefault("lg", "eng");
        String code = pad(q.getOrDefault("pc", "").trim());
        Company c = COMPANIES.get(code);
        boolean half = "i".equals(q.get("frt"));
        synchronized (market) {
            Market.Product p = market.product("HKEX", code);
            // the stock keys beside every report: pc, pn, ec, pt (S: a stock), cpt
            MarketInfoHttp.Json head = new MarketInfoHttp.Json().put("pc", code);
            if (p != null) head.put("pn", p.name(lang)).put("ec", p.exchange).put("pt", "S").put("cpt", "");
            if (c == null || p == null) return with(head, "list", "[]");
            switch (it) {
                case "icp":
                    return profile(head, c, p, lang).toString();
                case "ipl":
                case "ibs":
                    return with(head.put("bank", c.bank), "list", statements(c, p, half, it));
                case "icf":
                    return with(head, "list", statements(c, p, half, it));
                case "idv": {
                    List<String> rows = new ArrayList<String>();
                    for (Dividend d : dividends(c, p)) rows.add(d.json(lang));
                    return with(head, "list", "[" + String.join(",", rows) + "]");
                }
                case "irw":
                case "irc":
                    return with(head, "list", related(p, it.equals("irw") ? "W" : "C", lang));
                default:
                    return with(head, "list", "[]");
            }
        }
    }

    /** The object with one more member whose value is JSON text (an array). */
    private static String with(MarketInfoHttp.Json head, String key, String json) {
        String s = head.toString();
        return s.substring(0, s.length() - 1) + "," + MarketInfoHttp.Json.quote(key) + ":" + json + "}";
    }

    private static MarketInfoHttp.Json profile(MarketInfoHttp.Json head, Company c, Market.Product p, String lang) {
        String industry = industryName(c.industry, lang);
        String text = String.format(Locale.ENGLISH,
                "%s (%s) is listed on the Main Board of the Hong Kong Stock Exchange in the %s industry, "
                        + "trading in board lots of %d shares. Its %,d issued shares are worth %s %,.0f million at the previous close of %s.",
                p.name(lang), c.code, industry, p.lot, c.shares, p.ccy, c.shares * p.prevClose / 1e6, Market.price(p.prevClose));
        return head.put("cd", text).put("cm", c.chairman).put("i", industry).put("isc", String.valueOf(c.shares)).put("ad", c.listed);
    }

    private static String industryName(String code, String lang) {
        for (String[] i : INDUSTRIES) {
            if (i[0].equals(code)) return "big5".equals(lang) ? i[2] : "gb".equals(lang) ? i[3] : i[1];
        }
        return "";
    }

    /** The end dates of the last n closed periods, latest first (yyyyMMdd). */
    static List<String> periodEnds(boolean half, int n) {
        List<String> ends = new ArrayList<String>();
        Calendar now = Calendar.getInstance();
        int year = now.get(Calendar.YEAR);
        if (!half) {
            for (int i = 1; i <= n; i++) ends.add((year - i) + "1231");
        } else {
            // the half years ending 30 Jun (the interim reports), the current year's once June has passed
            int y = now.get(Calendar.MONTH) > Calendar.JUNE ? year : year - 1;
            for (int i = 0; i < n; i++) ends.add((y - i) + "0630");
        }
        return ends;
    }

    /** One period's figures, in millions of the stock's currency (per-share figures in units). */
    static class Figures {
        double turnover, operatingProfit, netProfit, netInterestIncome, otherOperatingIncome;
        double fixedAssets, currentAssets, totalAssets, otherLiabilities, currentLiabilities, equity;
        double liquidFunds, loans, deposits, longTermDebt, cashOnHand;
        double eps, dps, payout;
    }

    /** A period's figures: earnings from the market value at a P/E drawn for the company and period. */
    static Figures figures(Company c, Market.Product p, String end, boolean half) {
        Random r = new Random((c.code + ":" + end).hashCode());
        Figures f = new Figures();
        double marketValue = c.shares * p.prevClose / 1e6;
        double pe = 8 + r.nextDouble() * 22;
        double year = marketValue / pe;
        f.netProfit = half ? year * (0.42 + r.nextDouble() * 0.16) : year;
        f.operatingProfit = f.netProfit * (1.15 + r.nextDouble() * 0.2);
        f.turnover = f.operatingProfit / (0.12 + r.nextDouble() * 0.25);
        f.netInterestIncome = c.bank ? f.operatingProfit * (0.55 + r.nextDouble() * 0.2) : 0;
        f.otherOperatingIncome = c.bank ? f.operatingProfit * 0.6 - f.netInterestIncome * 0.3 : 0;
        f.equity = year * (4 + r.nextDouble() * 6);
        f.fixedAssets = f.equity * (0.3 + r.nextDouble() * 0.5);
        f.currentAssets = f.equity * (c.bank ? 6 : 0.6 + r.nextDouble());
        f.totalAssets = f.fixedAssets + f.currentAssets;
        f.currentLiabilities = (f.totalAssets - f.equity) * (0.4 + r.nextDouble() * 0.3);
        f.otherLiabilities = f.totalAssets - f.equity - f.currentLiabilities;
        f.longTermDebt = c.bank ? 0 : f.otherLiabilities * 0.7;
        f.cashOnHand = c.bank ? 0 : f.currentAssets * (0.2 + r.nextDouble() * 0.3);
        f.liquidFunds = c.bank ? f.currentAssets * 0.15 : 0;
        f.loans = c.bank ? f.currentAssets * 0.55 : 0;
        f.deposits = c.bank ? f.currentLiabilities * 0.9 : 0;
        f.payout = c.industry.equals("IT") ? 0.1 : 0.3 + r.nextDouble() * 0.4;
        f.eps = f.netProfit * 1e6 / c.shares;
        f.dps = Math.round(f.eps * f.payout * 1000) / 1000.0;
        return f;
    }

    private String statements(Company c, Market.Product p, boolean half, String it) {
        List<String> ends = periodEnds(half, 5);
        List<String> rows = new ArrayList<String>();
        for (int i = 0; i + 1 < ends.size(); i++) {
            Figures f = figures(c, p, ends.get(i), half);
            Figures before = figures(c, p, ends.get(i + 1), half);
            MarketInfoHttp.Json j = new MarketInfoHttp.Json().put("date", ends.get(i)).put("currency", p.ccy).put("unit", "Million");
            if (it.equals("ipl")) {
                j.put("turnover", r2(f.turnover)).put("operatingProfit", r2(f.operatingProfit)).put("netProfit", r2(f.netProfit))
                        .put("turnoverGrowth", r2(growth(f.turnover, before.turnover)))
                        .put("netProfitGrowth", r2(growth(f.netProfit, before.netProfit)))
                        .put("netInterestIncome", r2(f.netInterestIncome)).put("otherOperatingIncome", r2(f.otherOperatingIncome));
            } else if (it.equals("ibs")) {
                j.put("fixedAssets", r2(f.fixedAssets)).put("currentAssets", r2(f.currentAssets)).put("totalAssets", r2(f.totalAssets))
                        .put("otherLiabilities", r2(f.otherLiabilities)).put("currentLiabilities", r2(f.currentLiabilities))
                        .put("equity", r2(f.equity)).put("liquidFunds", r2(f.liquidFunds)).put("loans", r2(f.loans))
                        .put("deposits", r2(f.deposits)).put("longTermDebt", r2(f.longTermDebt)).put("cashOnHand", r2(f.cashOnHand));
            } else {
                double annualEps = half ? f.eps * 2 : f.eps;
                j.put("netProfit", r2(f.netProfit)).put("netProfitGrowth", r2(growth(f.netProfit, before.netProfit)))
                        .put("earningsPerShare", r4(f.eps)).put("epsGrowth", r2(growth(f.eps, before.eps)))
                        .put("dividendPerShare", f.dps).put("peRatio", r4(p.prevClose / annualEps))
                        .put("yield", r4(f.dps * (half ? 2 : 1) / p.prevClose * 100)).put("dividendPayout", r4(f.payout * 100))
                        .put("nav", r4(f.equity * 1e6 / c.shares));
            }
            rows.add(j.toString());
        }
        return "[" + String.join(",", rows) + "]";
    }

    /** A dividend declared for one period. */
    static class Dividend {
        final Market.Product product;
        final String yearEnd, announced, exDate, bookFrom, bookTo, payable, period;
        final double rate;

        Dividend(Market.Product product, String yearEnd, boolean interim, double rate) {
            this.product = product;
            this.yearEnd = yearEnd;
            this.period = interim ? "Interim" : "Final";
            this.rate = rate;
            this.announced = plusDays(yearEnd, interim ? 55 : 80);
            this.exDate = plusDays(announced, 28);
            this.bookFrom = plusDays(exDate, 2);
            this.bookTo = plusDays(exDate, 6);
            this.payable = plusDays(exDate, 30);
        }

        String json(String lang) {
            return new MarketInfoHttp.Json().put("pc", product.code).put("pn", product.name(lang)).put("ec", product.exchange)
                    .put("ad", announced).put("ed", exDate).put("bdf", bookFrom).put("bdt", bookTo).put("pd", payable)
                    .put("yed", yearEnd).put("dp", period).put("dt", "CD").put("dc", product.ccy).put("dr", rate)
                    .put("di", String.format(Locale.ENGLISH, "%s dividend %s %.3f per share for the period ended %s",
                            period, product.ccy, rate, yearEnd))
                    .toString();
        }
    }

    /** A company's dividends of the last two years (finals and interims), latest period first; none if it pays none. */
    List<Dividend> dividends(Company c, Market.Product p) {
        List<String> ends = new ArrayList<String>();
        ends.addAll(periodEnds(false, 2));
        ends.addAll(periodEnds(true, 2));
        Collections.sort(ends, Collections.reverseOrder());
        String today = new SimpleDateFormat("yyyyMMdd", Locale.ENGLISH).format(new java.util.Date());
        List<Dividend> out = new ArrayList<Dividend>();
        if (c.industry.equals("ETF") || c.listed.isEmpty()) return out;
        for (String end : ends) {
            boolean interim = end.endsWith("0630");
            Dividend d = new Dividend(p, end, interim, figures(c, p, end, interim).dps);
            if (d.rate > 0 && d.announced.compareTo(today) <= 0) out.add(d);
        }
        return out;
    }

    // ---------------------------------------------------------------- related warrants / CBBCs

    /** The warrants (W) or CBBCs (C) issued on a stock: calls/bulls and puts/bears struck around its last price. */
    private static String related(Market.Product p, String type, String lang) {
        List<String> rows = new ArrayList<String>();
        int base = Integer.parseInt(p.code) % 1000;
        int count = 2 + Integer.parseInt(p.code) % 3;
        String[] issuers = {"HS", "BI", "GS", "JP"};
        for (int i = 0; i < count * 2; i++) {
            boolean call = i % 2 == 0;
            double strike = r2(p.last * (call ? 1.05 + 0.05 * (i / 2) : 0.95 - 0.05 * (i / 2)));
            String code = String.format(Locale.ENGLISH, "%d%04d", type.equals("W") ? (call ? 1 : 2) : (call ? 5 : 6), base * 10 + i / 2);
            String kind = type.equals("W") ? (call ? "C" : "P") : (call ? "Bull" : "Bear");
            String name = String.format(Locale.ENGLISH, "%s%s@%s %s %.2f", p.name(lang).split(" ")[0].toUpperCase(Locale.ENGLISH),
                    issuers[i / 2 % issuers.length], type.equals("W") ? "EC" : "R", kind, strike);
            rows.add(new MarketInfoHttp.Json().put("pc", code).put("pn", name).put("ec", "HKEX").put("pt", type)
                    .put("cpt", call ? "C" : "P").toString());
        }
        return "[" + String.join(",", rows) + "]";
    }

    // ---------------------------------------------------------------- helpers

    /** Numeric codes padded to the five digits of HKEX codes ("700" -> "00700"). */
    static String pad(String code) {
        return code.matches("\\d{1,5}") ? String.format("%05d", Integer.parseInt(code)) : code;
    }

    private static String plusDays(String yyyyMMdd, int days) {
        try {
            SimpleDateFormat f = new SimpleDateFormat("yyyyMMdd", Locale.ENGLISH);
            Calendar c = Calendar.getInstance();
            c.setTime(f.parse(yyyyMMdd));
            c.add(Calendar.DAY_OF_MONTH, days);
            return f.format(c.getTime());
        } catch (java.text.ParseException e) {
            throw new IllegalArgumentException(yyyyMMdd, e);
        }
    }

    private static double growth(double now, double before) {
        return before == 0 ? 0 : (now - before) / Math.abs(before) * 100;
    }

    private static double r2(double v) {
        return Math.round(v * 100) / 100.0;
    }

    private static double r4(double v) {
        return Math.round(v * 10000) / 10000.0;
    }

    private static int number(String s, int otherwise) {
        try {
            return Integer.parseInt(s.trim());
        } catch (Exception e) {
            return otherwise;
        }
    }
}
