/*
 * Stand-in for the broker's price alerts (part of the trade server stand-in): insert_price_alert
 * stores an alert for the logged-in client (of the client the request names when the login manages
 * it) and answers insert_price_alert_response with the new alert_id. Rules: the product must be one
 * of the Market's (exchange_code and product_code), the alert type ">=" (price rises to) or "<="
 * (price falls to), and the price a number above 0 on the exchange's tick grid; otherwise status 1
 * with an error and no alert_id.
 */
package stubs.server;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

public class PriceAlertDesk implements StandInServers.Service {

    private static final Map<StandInServers, PriceAlertDesk> DESKS = new WeakHashMap<StandInServers, PriceAlertDesk>();

    /** The price-alert desk installed in these stand-ins. */
    public static synchronized PriceAlertDesk of(StandInServers servers) {
        return DESKS.get(servers);
    }

    /** One stored alert. */
    public static class Alert {
        public final String id, account, exchange, product, type;
        public final double price;

        Alert(String id, String account, String exchange, String product, String type, double price) {
            this.id = id;
            this.account = account;
            this.exchange = exchange;
            this.product = product;
            this.type = type;
            this.price = price;
        }
    }

    static final String[] NO_PRODUCT = {"No such product", "沒有此產品", "没有此产品"};
    static final String[] BAD_TYPE = {"Unknown alert type", "未知的提示類型", "未知的提示类型"};
    static final String[] BAD_PRICE = {"Invalid alert price", "提示價格無效", "提示价格无效"};

    private Market market;
    private int nextId = 70001;
    /** alert id -> alert, oldest first */
    final Map<String, Alert> alerts = new LinkedHashMap<String, Alert>();

    public void install(StandInServers servers) {
        this.market = servers.market;
        synchronized (PriceAlertDesk.class) {
            DESKS.put(servers, this);
        }
        servers.trade.onLoggedIn("insert_price_alert", (c, r) -> insert(c.account(r), r));
    }

    /** The account's alerts, oldest first. */
    public synchronized List<Alert> alerts(String account) {
        List<Alert> list = new ArrayList<Alert>();
        for (Alert a : alerts.values()) if (a.account.equals(account)) list.add(a);
        return list;
    }

    synchronized Wire.Reply insert(Accounts.Account a, Wire.Request r) {
        String type = "insert_price_alert_response";
        String exchange = r.get("exchange_code", ""), code = r.get("product_code", "");
        if (market.product(exchange, code) == null) return Wire.error(r, type, NO_PRODUCT, "Error.Product");
        String alertType = r.get("alert_type", "");
        if (!alertType.equals(">=") && !alertType.equals("<=")) return Wire.error(r, type, BAD_TYPE, "Error.AlertType");
        double price;
        try {
            price = Double.parseDouble(r.get("alert_price", "").trim());
        } catch (NumberFormatException e) {
            price = 0;
        }
        double ticks = price / Market.tickSize(exchange, price);
        if (!(price > 0) || Math.abs(ticks - Math.rint(ticks)) > 1e-6) return Wire.error(r, type, BAD_PRICE, "Error.Price");
        Alert alert = new Alert(String.valueOf(nextId++), a.code, exchange, code, alertType, price);
        alerts.put(alert.id, alert);
        return Wire.ok(r, type).el("alert_id", alert.id);
    }
}
