/*
 * Uses the app's SessionManager, TradeRequestSender and PriceStreamingManager directly, with no
 * screens, against servers from StandInServers.start, pointing the app at the trade server through
 * the system property set before any test runs. Each test sends a request through
 * TradeRequestSender, and waitFor polls until the effect shows up; because replies reach the
 * Listener on the main thread, waitFor drains the Robolectric main looper on every round. The
 * price test moves the market itself through servers.market.move and waits for the update to
 * arrive. @Before resets the session and clears its UI context, so the server's own error text
 * arrives unchanged.
 */
package hk.com.lanberel.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Callable;

import hk.com.lanberel.xml.model.XMLApiResponseMessage;
import hk.com.lanberel.xml.model.client_auth_response;
import stubs.server.Accounts;
import stubs.server.Market;
import stubs.server.StandInServers;
import stubs.server.TradeServer;

/**
 * The app's own SessionManager / TradeRequestSender / PriceStreamingManager against the stand-in
 * trade and price servers (stubs/server), reached through -Dboa.trade.server.
 */
@RunWith(RobolectricTestRunner.class)
public class TradeStandInTest {

    private static StandInServers servers;

    /** Collects what the session manager hands its primary listener on the main thread. */
    static class Listener implements ConnectionListener {
        /**
         * Filled on the main thread when the looper is idled, then read by the test thread between
         * idles.
         */
        final List<XMLApiResponseMessage> responses = new ArrayList<XMLApiResponseMessage>();

        public void onStarted() {
        }

        public void onMessageResult(ProtocolMessage msg, int type, int errCod) {
        }

        /**
         * Keeps every response in arrival order, whatever its type.
         */
        public void onResponse2(XmlRequestPacket request, XMLApiResponseMessage response, int errCod) {
            responses.add(response);
        }

        /**
         * Returns the first client_auth_response or null, which is what the waitFor conditions
         * poll on.
         */
        client_auth_response authReply() {
            for (XMLApiResponseMessage r : responses) if (r instanceof client_auth_response) return (client_auth_response) r;
            return null;
        }
    }

    @BeforeClass
    public static void startStandIns() throws Exception {
        // no random walk here: the test moves the price itself
        servers = StandInServers.start(0, 0, 0, 0);
        // Set before any test touches SessionManager; the assertion in @Before confirms the
        // address took effect.
        System.setProperty(StandInServers.TRADE_SERVER_PROPERTY, servers.tradeAddress());
    }

    @AfterClass
    public static void stopStandIns() {
        // Reset before the property is cleared and the servers stop, so no session from this class
        // carries over into later test classes in the JVM.
        SessionManager.getInstance().resetSession();
        System.clearProperty(StandInServers.TRADE_SERVER_PROPERTY);
        servers.stop();
    }

    @Before
    public void newSession() {
        SessionManager.getInstance().resetSession();
        // no screen: with one, the app swaps the server's "Invalid password" for its own text
        SessionManager.getInstance().setUIContext(null);
        // BOAApplication set the address; the property replaced its built-in host
        assertEquals(servers.tradeAddress(), SessionManager.getInstance().getDefaultTradeServerAddress());
    }

    /**
     * Gives up after 20 s; each round runs whatever the main looper has queued, then sleeps 50 ms
     * before checking again.
     */
    private static void waitFor(String what, Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting for " + what);
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
    }

    @Test
    public void goodPasswordLogsInWithTheAccountsData() throws Exception {
        final SessionManager session = SessionManager.getInstance();
        final Listener listener = new Listener();
        session.setCallback(listener);
        // The code is sent in lower case; the assertions below expect the session to hold "C1001".
        TradeRequestSender.getInstance().clientAuth("c1001", "pass1001", 0);

        // All three must hold, because init completion and the exchange master are checked
        // separately from the auth reply.
        waitFor("login cascade", () -> listener.authReply() != null && session.isInitCompleted() && session.getExchangeMaster() != null);

        Accounts.Account account = servers.accounts.get("C1001");
        assertEquals("0", listener.authReply().status);
        assertTrue(session.isLoggedIn());
        assertEquals("C1001", session.getClientAccCode());
        // The session's account name only has to match one of the account's names.
        assertTrue(Arrays.asList(account.names).contains(session.getClientAccName()));
        assertEquals(account.priceEntitlement, session.getClientAuthResponse().price_entitlement);
        assertTrue(session.isRealtimeQuote("HKEX"));
        assertTrue(session.isDelayedQuote("US"));
        assertEquals("HKD", session.getBaseCCY());
        // Compared with a 1e-9 tolerance, since both rates are doubles.
        assertEquals(servers.market.rates.get("USD"), session.getExchangeRate("USD"), 1e-9);
        assertEquals(servers.market.exchanges.size(), session.getExchangeMaster().exchange.size());
        assertNotNull(session.getBankMaster());
    }

    @Test
    public void wrongPasswordGetsTheServersError() throws Exception {
        final Listener listener = new Listener();
        SessionManager.getInstance().setCallback(listener);
        // Read beforehand so the +1 check below counts only this attempt.
        int failedBefore = servers.accounts.get("C1003").failedLogins;
        TradeRequestSender.getInstance().clientAuth("C1003", "not-my-password", 0);

        waitFor("client_auth_response", () -> listener.authReply() != null);

        client_auth_response reply = listener.authReply();
        assertEquals("1", reply.status);
        // reply.error is passed as the failure message so the actual text shows if it is not one
        // of the server's invalid-password messages.
        assertTrue(reply.error, Arrays.asList(TradeServer.INVALID_PASSWORD).contains(reply.error));
        assertFalse(SessionManager.getInstance().isLoggedIn());
        assertEquals(failedBefore + 1, servers.accounts.get("C1003").failedLogins);
    }

    @Test
    public void registeredProductsPriceUpdateReachesTheCallback() throws Exception {
        // Each map is copied before it is stored, so what is recorded does not depend on what the
        // caller does with the map afterwards.
        final List<HashMap<Integer, String>> quotes = new ArrayList<HashMap<Integer, String>>();
        PriceStreamingManager.getInstance().setCallback(new PriceStreamingCallback() {
            public void onQuotesReceived(HashMap<Integer, String> map) {
                quotes.add(new HashMap<Integer, String>(map));
            }

            public void onRequestStatus(ProtocolMessage message, int success, int pending) {
            }
        });
        // connecting to the trade server brings user_setting, which starts price streaming
        TradeRequestSender.getInstance().sendKeepAlive();
        // Waits until both sides agree: the client reports itself connected and the price server
        // counts at least one client.
        waitFor("price connection", () -> PriceStreamingManager.getInstance().isConnected() && servers.price.clientCount() > 0);

        TradeRequestSender.getInstance().sendPriceRegister("HKEX:00700", false, false);
        waitFor("snapshot", () -> !quotes.isEmpty());
        HashMap<Integer, String> snapshot = quotes.get(0);
        assertEquals("00700", snapshot.get(PriceStreamingManager.PRODUCT_CODE_KEY));
        assertEquals("QUOTE", snapshot.get(PriceStreamingManager.TYPE_KEY));
        // Market.price is used to format the expected price the same way as the quote text.
        assertEquals(Market.price(servers.market.product("HKEX", "00700").last), snapshot.get(PriceStreamingManager.KEY_LAST_PRICE));

        // Moves the product by 5; the server pushes the change to registered clients.
        servers.market.move("HKEX", "00700", 5);
        final String moved = Market.price(servers.market.product("HKEX", "00700").last);
        // Only the latest quote is checked, since earlier updates may arrive before the moved
        // price.
        waitFor("update", () -> moved.equals(quotes.get(quotes.size() - 1).get(PriceStreamingManager.KEY_LAST_PRICE)));
        HashMap<Integer, String> update = quotes.get(quotes.size() - 1);
        assertEquals("HKEX", update.get(PriceStreamingManager.EXCHANGE_KEY));
        // The update must also carry the exchange and a bid that matches the server's current bid.
        assertEquals(Market.price(servers.market.product("HKEX", "00700").bid), update.get(PriceStreamingManager.BID_PRICE_KEY));
    }
}
