/*
 * Stand-in for the broker's managed client account search (part of the trade server stand-in):
 * managed_client_acc_enq lists the client accounts the logged-in user manages whose code or name
 * (in any language) contains search_keyword, ignoring case; an empty keyword lists them all. A
 * client's own login manages no accounts, so it finds none.
 */
package stubs.server;

import java.util.Locale;

public class ClientAccDesk implements StandInServers.Service {

    public void install(final StandInServers servers) {
        servers.trade.onLoggedIn("managed_client_acc_enq", (connection, r) -> {
            Accounts.Account user = connection.account();
            String keyword = r.get("search_keyword", "").trim().toLowerCase(Locale.ENGLISH);
            Wire.Reply reply = Wire.ok(r, "managed_client_acc_enq_response").el("search_keyword", r.get("search_keyword"))
                    .open("client_accs");
            synchronized (servers.accounts) {
                for (String code : user.managedClients) {
                    Accounts.Account a = servers.accounts.get(code);
                    if (a == null || !matches(a, keyword)) continue;
                    reply.open("cacc").el("client_acc_code", a.code).el("name_eng", a.names[0]).el("name_big5", a.names[1])
                            .el("name_gb", a.names[2]).close("cacc");
                }
            }
            return reply.close("client_accs");
        });
    }

    private static boolean matches(Accounts.Account a, String keyword) {
        if (a.code.toLowerCase(Locale.ENGLISH).contains(keyword)) return true;
        for (String name : a.names) if (name.toLowerCase(Locale.ENGLISH).contains(keyword)) return true;
        return false;
    }
}
