/*
 * Stand-in for the broker's portfolio enquiries (part of the trade server stand-in): the
 * portfolio (portfolio, also asked by login and session) and the client balance (client_balance),
 * computed from the account's cash and positions, the market's current prices and rates and the
 * account's outstanding orders. (show_ccy_enq and maximum_withdraw_balance are the CashDesk's.)
 * Rules: a position's market value is its quantity times the product's last price (the previous
 * close before any trade), its cost the average cost of the fills times the quantity, its P/L
 * the difference; totals are in the base currency (the market's first, rate 1), each currency's
 * amount times its rate. The loan value of a holding is LOAN_PERCENT of its market value; the
 * credit limit (LOAN-E) is the loan value of all holdings, the trading limit (TRADING-LIMIT) the
 * cash plus that credit limit; what outstanding buy orders commit is used, the rest available.
 * Quantities sold by outstanding sell orders are not available to sell.
 */
package stubs.server;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class PortfolioDesk implements StandInServers.Service {

    /** the share of a holding's market value the broker lends against */
    static final double LOAN_PERCENT = 50;

    private StandInServers servers;

    public void install(final StandInServers servers) {
        this.servers = servers;
        TradeServer.Handler handler = (c, r) -> r.type.equals("portfolio") ? portfolio(c.account(r), r) : balance(c.account(r), r);
        servers.trade.onLoggedIn("portfolio", handler);
        servers.trade.onLoggedIn("client_balance", handler);
    }

    private double rate(String ccy) {
        Double rate = servers.market.rates.get(ccy);
        return rate == null ? 1 : rate;
    }

    /** The outstanding buy value per currency, and the outstanding sell quantity per product (EXCH:CODE). */
    private void outstanding(Accounts.Account a, Map<String, Double> buys, Map<String, Long> sells) {
        OrderBook book = OrderBook.of(servers);
        if (book == null) return;
        for (OrderBook.Order o : book.orders(a.code)) {
            if (o.outstanding() == 0) continue;
            Market.Product p = servers.market.product(o.exchange, o.code);
            if (p == null) continue;
            if (o.buy()) {
                double price;
                synchronized (servers.market) {
                    price = o.price > 0 ? o.price : p.last;
                }
                Double sum = buys.get(p.ccy);
                buys.put(p.ccy, (sum == null ? 0 : sum) + o.outstanding() * price);
            } else {
                Long sum = sells.get(p.key());
                sells.put(p.key(), (sum == null ? 0 : sum) + o.outstanding());
            }
        }
    }

    Wire.Reply portfolio(Accounts.Account a, Wire.Request r) {
        Map<String, Double> buys = new java.util.HashMap<String, Double>();
        Map<String, Long> sells = new java.util.HashMap<String, Long>();
        outstanding(a, buys, sells);
        boolean showZero = "Y".equals(r.get("show_zero_qty"));
        Wire.Reply reply = Wire.ok(r, "portfolio_response").el("client_acc_code", a.code).el("acc_type", "M");
        double totalCash = 0, totalMv = 0, totalMargin = 0, totalPl = 0, osBuy = 0;
        List<String[]> cash = new ArrayList<String[]>();
        reply.open("product_pos");
        synchronized (servers.accounts) {
            for (Map.Entry<String, Double> c : a.cash.entrySet()) {
                totalCash += c.getValue() * rate(c.getKey());
                cash.add(new String[] {c.getKey(), money(c.getValue())});
            }
            for (Map.Entry<String, Accounts.Position> e : a.positions.entrySet()) {
                Accounts.Position pos = e.getValue();
                if (pos.qty == 0 && !showZero) continue;
                String[] key = e.getKey().split(":", 2);
                Market.Product p = servers.market.product(key[0], key[1]);
                if (p == null) continue;
                double price, prevClose;
                synchronized (servers.market) {
                    price = p.last > 0 ? p.last : p.prevClose;
                    prevClose = p.prevClose;
                }
                double rate = rate(p.ccy);
                double mv = pos.qty * price;
                double pl = mv - pos.qty * pos.avgCost;
                Long sold = sells.get(p.key());
                long avail = Math.max(0, pos.qty - (sold == null ? 0 : sold));
                totalMv += mv * rate;
                totalMargin += mv * rate * LOAN_PERCENT / 100;
                totalPl += pl * rate;
                reply.open("product").el("product_code", p.code).el("product_name", p.name(r.language))
                        .el("product_group", p.product_group).el("exchange_code", p.exchange).el("ccy", p.ccy)
                        .el("prev_qty", pos.qty).el("qty", pos.qty).el("avail_qty", avail).el("avail_sell_qty", avail)
                        .el("os_sell_qty", sold == null ? 0 : sold).el("odd_lot_qty", pos.qty % p.lot)
                        .el("mv", money(mv)).el("rate", rate).el("prev_close", Market.price(prevClose))
                        .el("price", Market.price(price)).el("avg_cost", String.format(Locale.ENGLISH, "%.3f", pos.avgCost))
                        .el("contract_size", 1).el("pl", money(pl)).el("loan_percent", money(LOAN_PERCENT)).close("product");
            }
        }
        reply.close("product_pos");
        for (Map.Entry<String, Double> b : buys.entrySet()) osBuy += b.getValue() * rate(b.getKey());
        double availCash = 0;
        CashDesk desk = CashDesk.of(servers);
        for (String[] c : cash) {
            availCash += (desk != null ? desk.maxWithdrawable(a, c[0]) : Double.parseDouble(c[1])) * rate(c[0]);
        }
        double tradingLimit = totalCash + totalMargin;
        reply.el("total_cash", money(totalCash)).el("total_avail_cash", money(availCash)).el("total_mkt_value", money(totalMv))
                .el("total_margin_value", money(totalMargin)).el("os_buy", money(osBuy)).el("used_pp", money(osBuy))
                .el("avail_pp", money(tradingLimit - osBuy)).el("avail_pp_e", money(tradingLimit - osBuy))
                .el("avail_prev_pp", money(tradingLimit)).el("pl", money(totalPl)).el("avail_cash", money(availCash))
                .el("total_portfolio_value", money(totalCash + totalMv)).el("total_equity", money(totalCash + totalMv));
        if ("Y".equals(r.get("show_avail_limit_e"))) reply.el("avail_limit_e", money(tradingLimit - osBuy));
        reply.open("cash_pos");
        for (String[] c : cash) reply.open("cash").el("ccy", c[0]).el("amt", c[1]).close("cash");
        reply.close("cash_pos");
        reply.open("limits")
                .open("limit").el("limit_code", "LOAN-E").el("limit_value", money(totalMargin)).close("limit")
                .open("limit").el("limit_code", "TRADING-LIMIT").el("limit_value", money(tradingLimit)).close("limit")
                .close("limits");
        return reply;
    }

    /** cash_withdraw: what may be withdrawn, all currencies in the base currency. */
    Wire.Reply balance(Accounts.Account a, Wire.Request r) {
        CashDesk desk = CashDesk.of(servers);
        Map<String, Double> cash;
        synchronized (servers.accounts) {
            cash = new java.util.LinkedHashMap<String, Double>(a.cash);
        }
        double total = 0;
        for (Map.Entry<String, Double> c : cash.entrySet()) {
            total += (desk != null ? desk.maxWithdrawable(a, c.getKey()) : c.getValue()) * rate(c.getKey());
        }
        return Wire.ok(r, "client_balance_response").el("cash_withdraw", money(total));
    }

    private static String money(double v) {
        return String.format(Locale.ENGLISH, "%.2f", v);
    }
}
