/*
 * Stand-in for the broker's streaming price server, on 127.0.0.1. Same 4-byte little-endian
 * length frames as the trade server, plain text bodies. The app logs in with
 * LOGIN=yyyyMMdd-HHmmss-md5(token + stamp) using a token the stand-in trade server handed out in
 * user_setting, registers products (REGISTER=, REGISTER_LE=, REGISTER_DLY= EXCH:CODE), gets a
 * snapshot and then an update line each time the product's price moves in the Market, and
 * unregisters them (UNREGISTER..., or ***ALL***). KA= is echoed; REQUEST=EXCH:CODE:user:usage gets
 * one snapshot. Lines are EXCH<TAB>CODE<TAB>TYPE<TAB>key=value...
 */
package stubs.server;

import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class PriceServer {

    /** A login stamp may differ this much from the server clock (the app sends local time). */
    static final long STAMP_WINDOW_MILLIS = 26L * 3600 * 1000;

    private final Market market;
    private final ServerSocket server;
    /** price token -> the account code it was issued for ("" before login) */
    final Map<String, String> tokens = new ConcurrentHashMap<String, String>();
    /** quote-meter snapshot requests per user code */
    public final Map<String, Integer> snapshotUsage = new ConcurrentHashMap<String, Integer>();
    private final List<Client> clients = new CopyOnWriteArrayList<Client>();
    private volatile boolean running = true;

    public PriceServer(Market market, int port) throws IOException {
        this.market = market;
        this.server = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
        Thread t = new Thread(new Runnable() {
            public void run() {
                acceptLoop();
            }
        }, "stand-in price server");
        t.setDaemon(true);
        t.start();
    }

    public int port() {
        return server.getLocalPort();
    }

    /** Called by the trade server when it hands a token out in user_setting. */
    void issueToken(String token, String accountCode) {
        tokens.put(token, accountCode);
    }

    public int clientCount() {
        return clients.size();
    }

    public void stop() {
        running = false;
        try {
            server.close();
        } catch (IOException ignored) {
        }
        for (Client c : clients) c.close();
    }

    private void acceptLoop() {
        while (running) {
            try {
                Socket s = server.accept();
                Client c = new Client(s);
                clients.add(c);
                Thread t = new Thread(c, "stand-in price client " + s.getPort());
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                if (running) StandInServers.log("price server accept: " + e);
            }
        }
    }

    private class Client implements Runnable, Market.Listener {
        private final Socket socket;
        private final OutputStream out;
        private String token;
        /** "KIND|EXCH:CODE" with KIND one of FULL, LE, DLY */
        private final Set<String> subscriptions = ConcurrentHashMap.newKeySet();

        Client(Socket socket) throws IOException {
            this.socket = socket;
            this.out = new BufferedOutputStream(socket.getOutputStream());
        }

        public void run() {
            try {
                DataInputStream in = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
                byte[] body;
                while ((body = Wire.readFrame(in)) != null) {
                    handle(new String(body, StandardCharsets.UTF_8).trim());
                }
            } catch (IOException e) {
                // connection closed
            } finally {
                close();
            }
        }

        void close() {
            market.removeListener(this);
            clients.remove(this);
            try {
                socket.close();
            } catch (IOException ignored) {
            }
        }

        private void handle(String line) throws IOException {
            int eq = line.indexOf('=');
            String command = eq < 0 ? line : line.substring(0, eq);
            String arg = eq < 0 ? "" : line.substring(eq + 1);
            StandInServers.log("price <- " + line);
            if (command.equals("LOGIN")) {
                token = checkLogin(arg);
                if (token == null) {
                    StandInServers.log("price login refused: " + arg);
                    close();
                    return;
                }
                market.addListener(this);
                return;
            }
            if (token == null) {
                StandInServers.log("price: " + command + " before LOGIN, connection closed");
                close();
                return;
            }
            if (command.equals("KA")) {
                send("KA=" + arg);
            } else if (command.startsWith("REGISTER")) {
                String kind = kind(command.substring("REGISTER".length()));
                for (String key : arg.split(",")) {
                    Market.Product p = product(key);
                    if (p == null) {
                        send("REGISTER_FAILED=" + key);
                        continue;
                    }
                    subscriptions.add(kind + "|" + p.key());
                    send(line(p, kind, true));
                }
            } else if (command.startsWith("UNREGISTER")) {
                String kind = kind(command.substring("UNREGISTER".length()));
                for (String key : arg.split(",")) {
                    if (key.equals("***ALL***")) {
                        for (String s : subscriptions) if (s.startsWith(kind + "|")) subscriptions.remove(s);
                    } else {
                        subscriptions.remove(kind + "|" + key.trim());
                    }
                }
            } else if (command.equals("REQUEST")) {
                String[] parts = arg.split(":");
                Market.Product p = parts.length >= 2 ? market.product(parts[0], parts[1]) : null;
                if (parts.length >= 3) snapshotUsage.merge(parts[2], 1, Integer::sum);
                send(p == null ? "REQUEST_FAILED=" + arg : line(p, "FULL", true));
            } else {
                send("UNKNOWN=" + command);
            }
        }

        private String kind(String suffix) {
            return suffix.equals("_LE") ? "LE" : suffix.equals("_DLY") ? "DLY" : "FULL";
        }

        private Market.Product product(String key) {
            String[] parts = key.trim().split(":");
            return parts.length == 2 ? market.product(parts[0], parts[1]) : null;
        }

        /** The token whose md5(token + stamp) the login carries, or null. */
        private String checkLogin(String arg) {
            int dash = arg.lastIndexOf('-');
            if (dash < 0) return null;
            String stamp = arg.substring(0, dash);
            String hash = arg.substring(dash + 1);
            try {
                Date at = new SimpleDateFormat("yyyyMMdd-HHmmss", Locale.ENGLISH).parse(stamp);
                if (Math.abs(at.getTime() - System.currentTimeMillis()) > STAMP_WINDOW_MILLIS) return null;
            } catch (Exception e) {
                return null;
            }
            for (String t : tokens.keySet()) {
                if (Wire.md5(t + stamp).equalsIgnoreCase(hash)) return t;
            }
            return null;
        }

        public void onMove(Market.Product p) {
            try {
                for (String kind : new String[] {"FULL", "LE", "DLY"}) {
                    if (subscriptions.contains(kind + "|" + p.key())) send(line(p, kind, false));
                }
            } catch (IOException e) {
                close();
            }
        }

        private void send(String line) throws IOException {
            synchronized (out) {
                Wire.writeFrame(out, line.getBytes(StandardCharsets.UTF_8));
            }
        }
    }

    /** A snapshot (all fields) or an update (the fields a trade changes) of one product. */
    String line(Market.Product p, String kind, boolean snapshot) {
        StringBuilder sb = new StringBuilder();
        synchronized (market) {
            sb.append(p.exchange).append('\t').append(p.code).append('\t').append(kind.equals("DLY") ? "QUOTE_DLY" : "QUOTE");
            field(sb, 1, Market.price(p.last));
            if (snapshot) {
                field(sb, 2, p.names[0]);
                field(sb, 3, Market.price(p.prevClose));
                field(sb, 4, Market.price(p.open));
                field(sb, 9, p.lot);
                field(sb, 28, p.ccy);
                field(sb, 81, p.names[0] + "|" + p.names[1] + "|" + p.names[2]);
                if (p.suspended) field(sb, 30, "S");
            }
            field(sb, 5, Market.price(p.high));
            field(sb, 6, Market.price(p.low));
            field(sb, 7, p.volume);
            field(sb, 8, String.format(Locale.ENGLISH, "%.0f", p.turnover));
            field(sb, 11, Market.price(p.bid));
            field(sb, 12, Market.price(p.ask));
            field(sb, 24, p.bidQty);
            field(sb, 25, p.askQty);
            field(sb, 39, new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH).format(new Date(p.updated)));
            if (kind.equals("FULL")) {
                String bids = market.depth(p, true, 10), asks = market.depth(p, false, 10);
                field(sb, 16, brokers(p, bids, "-"));
                field(sb, 17, brokers(p, asks, "+"));
                field(sb, 18, bids);
                field(sb, 19, asks);
                List<String> trades = market.trades(p);
                if (!trades.isEmpty()) field(sb, 26, String.join("@", trades));
            }
        }
        return sb.toString();
    }

    /**
     * The broker queue of one side from its depth ("orders,price,qty@..."): per level its spread
     * marker ("-1s", "+2s"), then a broker number for each of its orders; entries end in ",,,,,@".
     */
    private static String brokers(Market.Product p, String depth, String sign) {
        StringBuilder sb = new StringBuilder();
        String[] levels = depth.split("@");
        for (int i = 0; i < levels.length; i++) {
            sb.append(sign).append(i + 1).append("s,,,,,@");
            for (int j = 0, n = Integer.parseInt(levels[i].split(",")[0]); j < n; j++) {
                sb.append(1000 + Math.floorMod((p.code + sign).hashCode() * 7919 + i * 379 + j * 2917, 9000)).append(",,,,,@");
            }
        }
        return sb.toString();
    }

    private static void field(StringBuilder sb, int key, Object value) {
        sb.append('\t').append(key).append('=').append(value);
    }
}
