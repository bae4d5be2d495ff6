/*
 * Stand-in for the broker's stock transfer records (part of the trade server stand-in): the stock
 * deposits and withdrawals of a client account (product_io), of the client the request names when
 * the login manages it (see Connection.account(request)). The app only asks for them; nothing it
 * sends moves stock in or out. So the records are the transfers that brought each account's
 * opening holdings in: when installed, every position the Accounts hold becomes one approved
 * deposit ("Deposit", status Y) of its quantity, approved OPENING_DAYS before. The enquiry lists
 * the account's records approved from from_trade_date to to_trade_date (yyyy-MM-dd, both
 * included, either may be absent), newest first.
 */
package stubs.server;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class StockTransferDesk implements StandInServers.Service {

    /** How many days before the stand-ins started the opening holdings were transferred in. */
    static final int OPENING_DAYS = 7;

    private static final String[] BAD_DATE = {"Invalid date range", "日期範圍無效", "日期范围无效"};

    /** One stock deposit or withdrawal. */
    public static class Transfer {
        public final String account, exchange, code, tranType, status, approveTime;
        public final long qty;

        Transfer(String account, String exchange, String code, String tranType, long qty, String status, String approveTime) {
            this.account = account;
            this.exchange = exchange;
            this.code = code;
            this.tranType = tranType;
            this.qty = qty;
            this.status = status;
            this.approveTime = approveTime;
        }
    }

    /** oldest first */
    final List<Transfer> transfers = new ArrayList<Transfer>();

    public void install(StandInServers servers) {
        String opened = new SimpleDateFormat("yyyy-MM-dd 10:00:00", Locale.ENGLISH)
                .format(new Date(System.currentTimeMillis() - OPENING_DAYS * 24L * 3600 * 1000));
        synchronized (servers.accounts) {
            for (Accounts.Account a : servers.accounts.byCode.values()) {
                for (Map.Entry<String, Accounts.Position> e : a.positions.entrySet()) {
                    String[] key = e.getKey().split(":", 2);
                    transfers.add(new Transfer(a.code, key[0], key[1], "Deposit", e.getValue().qty, "Y", opened));
                }
            }
        }
        servers.trade.onLoggedIn("product_io", (c, r) -> history(c.account(r), r));
    }

    synchronized Wire.Reply history(Accounts.Account a, Wire.Request r) {
        String from = r.get("from_trade_date", "0000-00-00"), to = r.get("to_trade_date", "9999-99-99");
        if (!from.matches("\\d{4}-\\d{2}-\\d{2}") || !to.matches("\\d{4}-\\d{2}-\\d{2}") || from.compareTo(to) > 0) {
            return Wire.error(r, "product_io_response", BAD_DATE, "Error.DateRange");
        }
        Wire.Reply reply = Wire.ok(r, "product_io_response");
        for (int i = transfers.size() - 1; i >= 0; i--) {
            Transfer t = transfers.get(i);
            String day = t.approveTime.substring(0, 10);
            if (!t.account.equals(a.code) || day.compareTo(from) < 0 || day.compareTo(to) > 0) continue;
            reply.open("product").el("exchange_code", t.exchange).el("product_code", t.code).el("qty", t.qty)
                    .el("status", t.status).el("tran_type", t.tranType).el("approve_time", t.approveTime).close("product");
        }
        return reply;
    }
}
