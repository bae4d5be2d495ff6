/*
 * Stand-ins for the broker's trade server, streaming price server and HTTP endpoints, run on
 * 127.0.0.1 in one Java program: started in-process by the tests and the app's start command
 * (start()), or alone (main) for a person who drives the app by hand:
 *   mvn -q -B test-compile exec:java -Dexec.mainClass=stubs.server.StandInServers -Dexec.classpathScope=test
 * They share real state: the Accounts (logins, cash, positions) and a Market whose prices move.
 * The app reaches the trade server through the system property boa.trade.server=host:port; the
 * price server's address and token and the HTTP URLs reach the app in the trade server's
 * user_setting. More request types and HTTP paths come from Service classes (see Service).
 */
package stubs.server;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Modifier;
import java.net.JarURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.jar.JarEntry;

public class StandInServers {

    /** The Blowfish key of the trade-server frames: the session key BOAApplication gives the app. */
    public static final String SESSION_KEY = "<SESSION_KEY>";
    /** The system property the app reads for the trade server address, host:port. */
    public static final String TRADE_SERVER_PROPERTY = "boa.trade.server";
    /** Overrides the base of the HTTP URLs in user_setting (default: the HttpStandIn). */
    public static final String HTTP_BASE_PROPERTY = "boa.http.base";
    /** Key of the web-service auth codes (LanberelSHKWSEncryptionKey, QuoteMeterSecretKey). */
    public static final String WS_KEY = "StandInWSKey2026";
    public static final int DEFAULT_TRADE_PORT = 19810;
    public static final int DEFAULT_PRICE_PORT = 19811;
    public static final int DEFAULT_HTTP_PORT = 19812;

    /**
     * Adds request types and HTTP paths to the stand-ins. Any top-level public class in package
     * stubs.server that implements it, with a public no-argument constructor, is found and
     * installed by start(): e.g. servers.trade.on("portfolio", (connection, request) -> ...) and
     * servers.http.context("/disclaimer", exchange -> ...).
     */
    public interface Service {
        void install(StandInServers servers);
    }

    static volatile boolean verbose = Boolean.getBoolean("boa.standin.verbose");

    public final Accounts accounts;
    public final Market market;
    public final PriceServer price;
    public final TradeServer trade;
    public final HttpStandIn http;

    private StandInServers(Accounts accounts, Market market, PriceServer price, TradeServer trade, HttpStandIn http) {
        this.accounts = accounts;
        this.market = market;
        this.price = price;
        this.trade = trade;
        this.http = http;
    }

    /** Starts the servers on free ports of 127.0.0.1, prices moving every second. */
    public static StandInServers start() throws IOException {
        return start(0, 0, 0, 1000);
    }

    /** Ports 0 pick free ones; tickMillis 0 keeps prices still until market.trade()/move() moves them. */
    public static StandInServers start(int tradePort, int pricePort, int httpPort, long tickMillis) throws IOException {
        Accounts accounts = Accounts.sample();
        Market market = Market.sample();
        HttpStandIn http = new HttpStandIn(httpPort);
        PriceServer price = null;
        TradeServer trade;
        try {
            price = new PriceServer(market, pricePort);
            trade = new TradeServer(SESSION_KEY, market, accounts, price, System.getProperty(HTTP_BASE_PROPERTY, http.base()), tradePort);
        } catch (IOException e) {
            http.stop();
            if (price != null) price.stop();
            throw e;
        }
        StandInServers servers = new StandInServers(accounts, market, price, trade, http);
        for (Service service : services()) service.install(servers);
        if (tickMillis > 0) market.start(tickMillis);
        return servers;
    }

    /** The Service classes next to this one (a classes directory or a jar), in name order. */
    static List<Service> services() {
        List<String> names = new ArrayList<String>();
        List<Service> found = new ArrayList<Service>();
        try {
            URL here = StandInServers.class.getResource("StandInServers.class");
            if ("file".equals(here.getProtocol())) {
                for (String f : new File(here.toURI()).getParentFile().list()) {
                    if (f.endsWith(".class") && !f.contains("$")) names.add(f.substring(0, f.length() - 6));
                }
            } else if ("jar".equals(here.getProtocol())) {
                Enumeration<JarEntry> entries = ((JarURLConnection) here.openConnection()).getJarFile().entries();
                while (entries.hasMoreElements()) {
                    String n = entries.nextElement().getName();
                    if (n.matches("stubs/server/[^/$]+\\.class")) names.add(n.substring(13, n.length() - 6));
                }
            }
            Collections.sort(names);
            for (String n : names) {
                Class<?> c = Class.forName("stubs.server." + n, true, StandInServers.class.getClassLoader());
                if (Service.class.isAssignableFrom(c) && !c.isInterface() && !Modifier.isAbstract(c.getModifiers())) {
                    found.add((Service) c.getDeclaredConstructor().newInstance());
                }
            }
        } catch (Exception e) {
            throw new IllegalStateException("stand-in services: " + e, e);
        }
        return found;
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

    /**
     * The system properties that point the app at these stand-ins: the trade server address and
     * the HTTP URLs the app has built in (read by SessionManager, ExtendedApplication,
     * BOAApplication, MarketInfoConfig and LoginFragment).
     */
    public Map<String, String> appProperties() {
        String web = http.base();
        Map<String, String> p = new LinkedHashMap<String, String>();
        p.put(TRADE_SERVER_PROPERTY, tradeAddress());
        p.put("boa.chart.base", web);
        p.put("boa.marketinfo.url", web);
        p.put("boa.ah.base", web);
        p.put("boa.app.update.url", web + "/app_update?platform=android");
        p.put("boa.help.url", web + "/help.html?lang=");
        p.put("boa.system.feature.url", web + "/system_feature");
        p.put("boa.disclaimer.url", web + "/disclaimer?lang=eng");
        p.put("boa.push.url", web + "/push/");
        p.put("boa.portal.url", web);
        p.put("lanberel.token.url", web + "/");
        p.put("lanberel.token.url2", web + "/");
        p.put("boa.token.registration.url", web + "/mts.web/Web2/front/ST/SoftwareTokenRegistrationWebView.aspx?site=LANBEREL&lang=");
        return p;
    }

    public void stop() {
        market.stop();
        trade.stop();
        price.stop();
        http.stop();
    }

    static void log(String line) {
        if (verbose) System.out.println("[stand-in] " + line);
    }

    /** Starts the stand-ins alone and waits. Arguments: [tradePort [pricePort [httpPort]]]. */
    public static void main(String[] args) throws Exception {
        int tradePort = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_TRADE_PORT;
        int pricePort = args.length > 1 ? Integer.parseInt(args[1]) : DEFAULT_PRICE_PORT;
        int httpPort = args.length > 2 ? Integer.parseInt(args[2]) : DEFAULT_HTTP_PORT;
        verbose = true;
        final StandInServers servers = start(tradePort, pricePort, httpPort, 1000);
        Runtime.getRuntime().addShutdownHook(new Thread(new Runnable() {
            public void run() {
                servers.stop();
            }
        }));
        System.out.println("Stand-in trade server on " + servers.tradeAddress() + ", price server on 127.0.0.1:" + servers.pricePort()
                + ", HTTP on " + servers.http.base());
        StringBuilder props = new StringBuilder();
        for (Map.Entry<String, String> e : servers.appProperties().entrySet()) props.append(" -D").append(e.getKey()).append('=').append(e.getValue());
        System.out.println("Point the app at them with:" + props);
        for (Accounts.Account a : servers.accounts.byCode.values()) {
            System.out.println("  account " + a.code + " password " + a.password
                    + (a.twoFactorMode.equals("P") ? ", second password " + a.secondPassword
                    : a.twoFactorMode.equals("S") ? ", one-time password by SMS (printed here)"
                    : a.twoFactorMode.equals("E") ? ", one-time password by e-mail (printed here)"
                    : a.twoFactorMode.equals("T") ? ", one-time password by software token (register with broker code LANBEREL)"
                    : a.twoFactorMode.equals("A") ? ", second password set at the login" : ""));
        }
        System.out.println("Ctrl-C stops them.");
        Thread.currentThread().join();
    }
}
