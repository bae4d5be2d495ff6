/*
 * Stand-in for the broker's IPO desk (part of the trade server stand-in, installed by
 * StandInServers.start()): the new issues on offer, each with its board lots (share quantities one
 * may apply for, and the amount each costs at the maximum offer price plus brokerage and levies), its
 * loan ratios, interest and handling charge; and the clients' applications, kept per account.
 * Requests answered: ipo_master (the issues closing at or after the request's close_time) with
 * ipo_master_response, ipo_enq (the account's applications for those issues) with ipo_enq_response,
 * ipo_add and ipo_cancel with a generic "response". An application is accepted only when the issue is
 * open (and, with a loan, its margin period too), the quantity is one of the issue's lots, the loan
 * ratio one the issue offers, the account has not applied for it yet and its cash in the issue's
 * currency covers the amount not lent plus interest and charges, less what its other applications
 * already hold. It can be cancelled while the issue is open. The IPO disclaimer page
 * (/ipo_disclaimer, the MobileIPODisclaimer* URLs of user_setting) is served on the HTTP stand-in.
 */
package stubs.server;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.WeakHashMap;

public class IpoDesk implements StandInServers.Service {

    /** Brokerage 1%, SFC levy 0.0027%, trading fee 0.00565%, AFRC levy 0.00015%, on top of the offer price. */
    public static final double FEES = 0.01 + 0.000027 + 0.0000565 + 0.0000015;

    private static final Map<StandInServers, IpoDesk> DESKS = new WeakHashMap<StandInServers, IpoDesk>();

    /** The IPO desk installed in these stand-ins. */
    public static synchronized IpoDesk of(StandInServers servers) {
        return DESKS.get(servers);
    }

    public static class Issue {
        public final String id, exchange, code, ccy;
        public final String[] names; // eng, big5, gb
        /** E: the broker takes electronic (app) applications; N: paper only */
        public final boolean electronic;
        public final double minPrice, maxPrice;
        public final long lotSize;
        /** the quantities one may apply for, in shares */
        public final long[] lots;
        /** percent: the largest loan, and the other ratios offered */
        public final int maxLoanRatio;
        public final int[] otherLoanRatios;
        /** yearly interest in percent on the loan, for interestDays days */
        public final double interestRate;
        public final int interestDays;
        public final int charge, loanCharge;
        public final boolean webCancel, waiveWebCharge;
        public final Date start, close, marginClose, allot, listing;
        public final long issuedShares;

        Issue(String id, String exchange, String code, String ccy, String eng, String big5, String gb, boolean electronic,
              double minPrice, double maxPrice, long lotSize, long[] lots, int maxLoanRatio, int[] otherLoanRatios,
              double interestRate, int interestDays, int charge, int loanCharge, boolean webCancel, boolean waiveWebCharge,
              Date start, Date close, long issuedShares) {
            this.id = id;
            this.exchange = exchange;
            this.code = code;
            this.ccy = ccy;
            this.names = new String[] {eng, big5, gb};
            this.electronic = electronic;
            this.minPrice = minPrice;
            this.maxPrice = maxPrice;
            this.lotSize = lotSize;
            this.lots = lots;
            this.maxLoanRatio = maxLoanRatio;
            this.otherLoanRatios = otherLoanRatios;
            this.interestRate = interestRate;
            this.interestDays = interestDays;
            this.charge = charge;
            this.loanCharge = loanCharge;
            this.webCancel = webCancel;
            this.waiveWebCharge = waiveWebCharge;
            this.start = start;
            this.close = close;
            this.marginClose = new Date(close.getTime() - 24L * 3600 * 1000);
            this.allot = new Date(close.getTime() + 4L * 24 * 3600 * 1000);
            this.listing = new Date(close.getTime() + 5L * 24 * 3600 * 1000);
            this.issuedShares = issuedShares;
        }

        /** What applying for qty shares costs: the shares at the maximum offer price plus fees. */
        public double amount(long qty) {
            return round2(qty * maxPrice * (1 + FEES));
        }

        public boolean allowsLot(long qty) {
            for (long l : lots) if (l == qty) return true;
            return false;
        }

        public boolean allowsLoanRatio(int ratio) {
            if (ratio == 0 || ratio == maxLoanRatio) return true;
            for (int r : otherLoanRatios) if (r == ratio) return true;
            return false;
        }

        public boolean open(Date now) {
            return !now.before(start) && now.before(close);
        }

        public String name(String language) {
            return "big5".equals(language) ? names[1] : "gb".equals(language) ? names[2] : names[0];
        }
    }

    public static class Application {
        public final String id, account, createTime;
        public final Issue issue;
        public final long qty;
        public final int loanRatio;
        public final double amount, loan, interest, charge;

        Application(String id, String account, Issue issue, long qty, int loanRatio) {
            this.id = id;
            this.account = account;
            this.issue = issue;
            this.qty = qty;
            this.loanRatio = loanRatio;
            this.amount = issue.amount(qty);
            this.loan = round2(amount * loanRatio / 100.0);
            this.interest = round2(issue.interestRate * loan * issue.interestDays / 36500.0);
            this.charge = issue.waiveWebCharge ? 0 : issue.charge + (loanRatio > 0 ? issue.loanCharge : 0);
            this.createTime = format(new Date());
        }

        /** The cash the application holds: the amount not lent, the interest and the charge. */
        public double cashHeld() {
            return round2(amount - loan + interest + charge);
        }
    }

    public final Map<String, Issue> issues = new LinkedHashMap<String, Issue>();
    /** every account's applications, in the order made */
    public final List<Application> applications = new ArrayList<Application>();
    private int nextApplication = 1;
    private Accounts accounts;

    public static IpoDesk sample() {
        IpoDesk d = new IpoDesk();
        Date now = new Date();
        d.add(new Issue("IPO2601", "HKEX", "02698", "HKD", "Harbour Robotics Holdings", "港灣機械人控股", "港湾机械人控股", true,
                8.80, 10.20, 500, lots(500, 1000, 1500, 2000, 5000, 10000, 50000), 90, new int[] {50, 70}, 3.5, 7, 100, 50,
                true, false, days(now, -2), days(now, 3), 250000000L));
        d.add(new Issue("IPO2602", "HKEX", "09933", "HKD", "Lotus Green Energy", "蓮花綠色能源", "莲花绿色能源", true,
                25.00, 28.50, 200, lots(200, 400, 600, 1000, 2000), 0, new int[0], 0, 0, 50, 0,
                true, true, days(now, -1), days(now, 5), 80000000L));
        d.add(new Issue("IPO2603", "HKEX", "02771", "HKD", "Kowloon Bay Biotech", "九龍灣生物科技", "九龙湾生物科技", false,
                15.00, 16.80, 1000, lots(1000, 2000, 3000), 0, new int[0], 0, 0, 100, 0,
                false, false, days(now, -1), days(now, 4), 60000000L));
        d.add(new Issue("IPO2551", "HKEX", "06618", "HKD", "Tsing Yi Logistics", "青衣物流", "青衣物流", true,
                4.10, 4.60, 1000, lots(1000, 2000, 4000), 90, new int[0], 3.5, 7, 100, 50,
                true, false, days(now, -9), days(now, -2), 120000000L));
        return d;
    }

    public void install(final StandInServers servers) {
        IpoDesk sample = sample();
        issues.putAll(sample.issues);
        accounts = servers.accounts;
        synchronized (IpoDesk.class) {
            DESKS.put(servers, this);
        }
        servers.trade.onLoggedIn("ipo_master", (connection, r) -> master(r));
        servers.trade.onLoggedIn("ipo_enq", (connection, r) -> enquiry(connection.account(r), r));
        servers.trade.onLoggedIn("ipo_add", (connection, r) -> apply(connection.account(r), r));
        servers.trade.onLoggedIn("ipo_cancel", (connection, r) -> cancel(connection.account(r), r));
        servers.http.context("/ipo_disclaimer", exchange -> {
            String lang = LoginPages.lang(LoginPages.query(exchange).get("lang"));
            HttpStandIn.send(exchange, 200, "text/html; charset=utf-8", LoginPages.page(DISCLAIMER_TITLE, lang,
                    "<p>" + LoginPages.text(DISCLAIMER, lang) + "</p>"));
        });
    }

    void add(Issue issue) {
        issues.put(issue.id, issue);
    }

    // ---------------------------------------------------------------- requests

    synchronized Wire.Reply master(Wire.Request r) {
        Date from = parse(r.get("close_time"));
        Wire.Reply reply = Wire.ok(r, "ipo_master_response");
        List<Issue> shown = new ArrayList<Issue>();
        for (Issue i : issues.values()) {
            if (from == null || !i.close.before(from)) shown.add(i);
        }
        for (Issue i : shown) {
            StringBuilder others = new StringBuilder();
            for (int o : i.otherLoanRatios) others.append(others.length() > 0 ? "," : "").append(o);
            reply.open("ipo").el("id", i.id).el("eipo", i.electronic ? "Y" : "N").el("name", i.name(r.language)).el("ccy", i.ccy)
                    .el("product_code", i.code).el("exchange_code", i.exchange)
                    .el("max_margin_ratio", i.maxLoanRatio).el("other_loan_ratio", others)
                    .el("interest_rate", i.interestRate).el("interest_day", i.interestDays)
                    .el("charge", i.charge).el("loan_charge", i.loanCharge)
                    .el("issued_shares", i.issuedShares)
                    .el("issue_price_range", Market.price(i.minPrice) + " - " + Market.price(i.maxPrice))
                    .el("allot_price", "")
                    .el("start_time", format(i.start)).el("close_time", format(i.close)).el("close_time_eipo", format(i.close))
                    .el("margin_close_time", format(i.marginClose)).el("allot_date", day(i.allot)).el("listing_date", day(i.listing))
                    .el("allow_web_cancel", i.webCancel ? "Y" : "N").el("waive_web_charge", i.waiveWebCharge ? "Y" : "N")
                    .el("remark", "").close("ipo");
        }
        for (Issue i : shown) {
            for (long q : i.lots) {
                reply.open("ipo_qty").el("id", i.id).el("qty", q).el("amount", String.format(Locale.ENGLISH, "%.2f", i.amount(q))).close("ipo_qty");
            }
        }
        return reply;
    }

    synchronized Wire.Reply enquiry(Accounts.Account account, Wire.Request r) {
        Date from = parse(r.get("close_time"));
        Date now = new Date();
        Wire.Reply reply = Wire.ok(r, "ipo_enq_response");
        for (Application a : applications) {
            if (!a.account.equals(account.code) || (from != null && a.issue.close.before(from))) continue;
            reply.open("application").el("id", a.id).el("exchange_code", a.issue.exchange).el("product_code", a.issue.code)
                    .el("name", a.issue.name(r.language)).el("ccy", a.issue.ccy).el("qty", a.qty)
                    .el("amount", money(a.amount)).el("loan_amt", money(a.loan)).el("interest", money(a.interest))
                    .el("charge", money(a.charge)).el("create_time", a.createTime)
                    .el("status", a.issue.open(now) ? "Pending" : "Closed").el("acknowledged", "N").el("acknowledged_user", "")
                    .el("actual_qty", 0).el("refund_am", "0.00")
                    .el("web_cancel", a.issue.webCancel && a.issue.open(now) ? "Y" : "N").close("application");
        }
        return reply;
    }

    synchronized Wire.Reply apply(Accounts.Account account, Wire.Request r) {
        Issue issue = issues.get(r.get("id", ""));
        if (issue == null || !issue.code.equals(r.get("product_code")) || !issue.exchange.equals(r.get("exchange_code"))) {
            return Wire.error(r, "response", NO_ISSUE, "Error.IPONotFound");
        }
        Date now = new Date();
        if (!issue.electronic || !issue.open(now)) return Wire.error(r, "response", CLOSED, "Error.IPOClosed");
        long qty;
        int ratio;
        try {
            qty = Long.parseLong(r.get("qty", "").trim());
            ratio = Integer.parseInt(r.get("loan_ratio", "0").trim());
        } catch (NumberFormatException e) {
            qty = -1;
            ratio = -1;
        }
        if (!issue.allowsLot(qty)) {
            return Wire.error(r, "response", formatted(BAD_QTY, r.language, qtys(issue)), "Error.IPOQty");
        }
        if (!issue.allowsLoanRatio(ratio)) return Wire.error(r, "response", BAD_RATIO, "Error.IPOLoanRatio");
        if (ratio > 0 && !now.before(issue.marginClose)) return Wire.error(r, "response", MARGIN_CLOSED, "Error.IPOMarginClosed");
        if (find(account.code, issue.exchange, issue.code) != null) return Wire.error(r, "response", APPLIED, "Error.IPOApplied");
        Application a = new Application("A" + (100000 + nextApplication), account.code, issue, qty, ratio);
        double free = available(account, issue.ccy);
        if (a.cashHeld() > free) {
            return Wire.error(r, "response", formatted(NO_CASH, r.language, issue.ccy + " " + money(a.cashHeld()), issue.ccy + " " + money(free)),
                    "Error.IPOInsufficientCash");
        }
        nextApplication++;
        applications.add(a);
        return Wire.ok(r, "response").el("information", "application_id=" + a.id);
    }

    synchronized Wire.Reply cancel(Accounts.Account account, Wire.Request r) {
        Application a = find(account.code, r.get("exchange_code"), r.get("product_code"));
        if (a == null) return Wire.error(r, "response", NO_APPLICATION, "Error.IPONoApplication");
        if (!a.issue.webCancel || !a.issue.open(new Date())) return Wire.error(r, "response", NO_CANCEL, "Error.IPOCancelClosed");
        applications.remove(a);
        return Wire.ok(r, "response").el("information", "cancelled=" + a.id);
    }

    /** The account's application for the issue, or null. */
    public synchronized Application find(String account, String exchange, String code) {
        for (Application a : applications) {
            if (a.account.equals(account) && a.issue.exchange.equals(exchange) && a.issue.code.equals(code)) return a;
        }
        return null;
    }

    /** The account's applications, in the order made. */
    public synchronized List<Application> applicationsOf(String account) {
        List<Application> mine = new ArrayList<Application>();
        for (Application a : applications) if (a.account.equals(account)) mine.add(a);
        return mine;
    }

    /** Cash in ccy not held by the account's applications. */
    synchronized double available(Accounts.Account account, String ccy) {
        double cash;
        synchronized (accounts) {
            Double c = account.cash.get(ccy);
            cash = c == null ? 0 : c;
        }
        for (Application a : applications) {
            if (a.account.equals(account.code) && a.issue.ccy.equals(ccy)) cash -= a.cashHeld();
        }
        return round2(cash);
    }

    // ---------------------------------------------------------------- helpers and texts

    static long[] lots(long... qtys) {
        return qtys;
    }

    private static String qtys(Issue issue) {
        StringBuilder sb = new StringBuilder();
        for (long q : issue.lots) sb.append(sb.length() > 0 ? ", " : "").append(q);
        return sb.toString();
    }

    /** Today (at this time of day) moved by n days. */
    static Date days(Date now, int n) {
        Calendar c = Calendar.getInstance();
        c.setTime(now);
        c.add(Calendar.DAY_OF_MONTH, n);
        return c.getTime();
    }

    static double round2(double v) {
        return Math.round(v * 100) / 100.0;
    }

    static String money(double v) {
        return String.format(Locale.ENGLISH, "%.2f", v);
    }

    static String format(Date d) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH).format(d);
    }

    static String day(Date d) {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).format(d);
    }

    static Date parse(String s) {
        if (s == null || s.isEmpty()) return null;
        try {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH).parse(s);
        } catch (ParseException e) {
            return null;
        }
    }

    static String[] formatted(String[] texts, String language, Object... args) {
        String t = String.format(Wire.text(texts, language), args);
        return new String[] {t, t, t};
    }

    static final String[] DISCLAIMER_TITLE = {"IPO application terms", "新股認購條款", "新股认购条款"};
    static final String[] DISCLAIMER = {
            "Applications are made on the terms of the prospectus. The amount applied for, less any loan, plus interest and charges, is held from your account until allotment. Applying does not ensure any allotment.",
            "認購須按招股章程的條款作出。認購金額（扣除貸款）連同利息及手續費將於配發前從您的戶口凍結。認購並不保證獲得配發。",
            "认购须按招股章程的条款作出。认购金额（扣除贷款）连同利息及手续费将于配发前从您的户口冻结。认购并不保证获得配发。"};
    static final String[] NO_ISSUE = {"The IPO was not found.", "找不到該新股。", "找不到该新股。"};
    static final String[] CLOSED = {"The IPO is not open for application.", "該新股現不接受認購。", "该新股现不接受认购。"};
    static final String[] BAD_QTY = {"The quantity applied for must be one of: %s.", "認購數量必須為以下其中之一：%s。", "认购数量必须为以下其中之一：%s。"};
    static final String[] BAD_RATIO = {"The loan ratio is not offered for this IPO.", "此新股不提供該貸款比率。", "此新股不提供该贷款比率。"};
    static final String[] MARGIN_CLOSED = {"Margin financing for this IPO has closed.", "此新股的孖展認購已截止。", "此新股的孖展认购已截止。"};
    static final String[] APPLIED = {"You have already applied for this IPO.", "您已認購此新股。", "您已认购此新股。"};
    static final String[] NO_CASH = {"Insufficient cash: the application needs %s, available %s.",
            "現金不足：認購需要 %s，可用 %s。", "现金不足：认购需要 %s，可用 %s。"};
    static final String[] NO_APPLICATION = {"No application for this IPO was found.", "找不到此新股的認購。", "找不到此新股的认购。"};
    static final String[] NO_CANCEL = {"This application can no longer be cancelled.", "此認購已不能取消。", "此认购已不能取消。"};

}
