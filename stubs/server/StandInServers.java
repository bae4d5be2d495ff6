/*
 * Stand-ins for the broker's trade server and streaming price server, run on 127.0.0.1 in one
 * Java program: started in-process by the tests and the app's start command (start()), or alone
 * (main) for a person who drives the app by hand:
 *   mvn -q -B test-compile exec:java -Dexec.mainClass=stubs.server.StandInServers -Dexec.classpathScope=test
 * They share real state: the Accounts (logins, cash, positions) and a Market whose prices move.
 * The app reaches the trade server through the system property boa.trade.server=host:port; the
 * price server's address and token reach the app in the trade server's user_setting.
 */
package stubs.server;

import java.io.IOException;

public class StandInServers {

    /** The Blowfish key of the trade-server frames: the session key BOAApplication gives the app. */
    public static final String SESSION_KEY = "<SESSION_KEY>";
    /** The system property the app reads for the trade server address, host:port. */
    public static final String TRADE_SERVER_PROPERTY = "boa.trade.server";
    /** Base of the HTTP URLs handed out in user_setting (property boa.http.base). */
    public static final String HTTP_BASE_PROPERTY = "boa.http.base";
    /** Key of the web-service auth codes (LanberelSHKWSEncryptionKey, QuoteMeterSecretKey). */
    public static final String WS_KEY = "StandInWSKey2026";
    public static final int DEFAULT_TRADE_PORT = 19810;
    public static final int DEFAULT_PRICE_PORT = 19811;

    static volatile boolean verbose = Boolean.getBoolean("boa.standin.verbose");

    public final Accounts accounts;
    public final Market market;
    public final PriceServer price;
    public final TradeServer trade;

    private StandInServers(Accounts accounts, Market market, PriceServer price, TradeServer trade) {
        this.accounts = accounts;
        this.market = market;
        this.price = price;
        this.trade = trade;
    }

    /** Starts both servers on free ports of 127.0.0.1, prices moving every second. */
    public static StandInServers start() throws IOException {
        return start(0, 0, System.getProperty(HTTP_BASE_PROPERTY, "http://127.0.0.1:19812"), 1000);
    }

    public static StandInServers start(int tradePort, int pricePort, String httpBase, long tickMillis) throws IOException {
        Accounts accounts = Accounts.sample();
        Market market = Market.sample();
        PriceServer price = new PriceServer(market, pricePort);
        TradeServer trade;
        try {
            trade = new TradeServer(SESSION_KEY, market, accounts, price, httpBase, tradePort);
        } catch (IOException e) {
            price.stop();
            throw e;
        }
        if (tickMillis > 0) market.start(tickMillis);
        return new StandInServers(accounts, market, price, trade);
    }

    public int tradePort() {
        return trade.port();
    }

    public int pricePort() {
        return price.port();
    }

    /** host:port, the value for the boa.trade.server property. */
    public String tradeAddress() {
        return "127.0.0.1:" + trade.port();
    }

    public void stop() {
        market.stop();
        trade.stop();
        price.stop();
    }

    static void log(String line) {
        if (verbose) System.out.println("[stand-in] " + line);
    }

    /** Starts the stand-ins alone and waits. Arguments: [tradePort [pricePort]]. */
    public static void main(String[] args) throws Exception {
        int tradePort = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_TRADE_PORT;
        int pricePort = args.length > 1 ? Integer.parseInt(args[1]) : DEFAULT_PRICE_PORT;
        verbose = true;
        final StandInServers servers = start(tradePort, pricePort,
                System.getProperty(HTTP_BASE_PROPERTY, "http://127.0.0.1:19812"), 1000);
        Runtime.getRuntime().addShutdownHook(new Thread(new Runnable() {
            public void run() {
                servers.stop();
            }
        }));
        System.out.println("Stand-in trade server on " + servers.tradeAddress() + ", price server on 127.0.0.1:" + servers.pricePort());
        System.out.println("Point the app at them with -D" + TRADE_SERVER_PROPERTY + "=" + servers.tradeAddress());
        for (Accounts.Account a : servers.accounts.byCode.values()) {
            System.out.println("  account " + a.code + " password " + a.password
                    + (a.twoFactorMode.equals("P") ? ", second password " + a.secondPassword
                    : a.twoFactorMode.equals("S") ? ", one-time password by SMS (printed here)"
                    : a.twoFactorMode.equals("E") ? ", one-time password by e-mail (printed here)" : ""));
        }
        System.out.println("Ctrl-C stops them.");
        Thread.currentThread().join();
    }
}
