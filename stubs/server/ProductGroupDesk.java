/*
 * Stand-in (server): the product groups of the derivatives mode. pg_list lists every exchange's
 * groups of the Market's products (one pg per exchange and product_group, with its names);
 * pg_list_tradable and user_pg_list_tradable list those of the exchanges the logged-in account
 * is entitled to (its price entitlement).
 */
package stubs.server;

import java.util.LinkedHashMap;
import java.util.Map;

public class ProductGroupDesk implements StandInServers.Service {

    /** product_group -> eng, big5, gb name */
    static final Map<String, String[]> NAMES = new LinkedHashMap<String, String[]>();

    static {
        NAMES.put("HSI", new String[] {"Hang Seng Index", "恒生指數", "恒生指数"});
        NAMES.put("STK", new String[] {"Stocks", "股票", "股票"});
        NAMES.put("ETF", new String[] {"Exchange Traded Funds", "交易所買賣基金", "交易所买卖基金"});
    }

    public void install(final StandInServers servers) {
        servers.trade.onLoggedIn("pg_list", (connection, r) -> groups(servers.market, r, null));
        for (String type : new String[] {"pg_list_tradable", "user_pg_list_tradable"}) {
            servers.trade.onLoggedIn(type, (connection, r) -> groups(servers.market, r, "," + connection.account().priceEntitlement));
        }
    }

    /** One pg per exchange and group of the market's products; with an entitlement, only its exchanges'. */
    private static Wire.Reply groups(Market market, Wire.Request r, String entitlement) {
        Map<String, Market.Product> groups = new LinkedHashMap<String, Market.Product>();
        synchronized (market) {
            for (Market.Product p : market.products.values()) {
                if (entitlement == null || entitlement.contains("," + p.exchange + "|")) groups.put(p.exchange + ":" + p.product_group, p);
            }
        }
        Wire.Reply reply = Wire.ok(r, r.type + "_response");
        for (Market.Product p : groups.values()) {
            String[] names = NAMES.getOrDefault(p.product_group, new String[] {p.product_group, p.product_group, p.product_group});
            reply.open("pg").el("exchange_code", p.exchange).el("pg_code", p.product_group)
                    .el("eng_name", names[0]).el("big5_name", names[1]).el("gb_name", names[2]).close("pg");
        }
        return reply;
    }
}
