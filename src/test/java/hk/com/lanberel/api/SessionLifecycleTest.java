/*
 * Logs the app in through LoginHost against the local trade and price servers that
 * LoginHost.startStandIns starts once for the class, then checks what the SessionManager and
 * PriceStreamingManager singletons hold afterwards. Two tests build a bare TradeServerConnection
 * instead and never log in. The @After reset clears the shared session so every test starts
 * unconnected. The keep-alive test shrinks static timeouts and intervals on ExtendedApplication
 * and restores them in a finally block, because those statics outlive the test in the same JVM.
 * waitUpTo polls with plain sleeps and never runs the main looper itself.
 */
package hk.com.lanberel.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import hk.com.lanberel.ExtendedApplication;
import hk.com.lanberel.LoginHost;
import hk.com.lanberel.xml.model.connection_session_setting_response;
import hk.com.lanberel.xml.model.user_setting_response;

/**
 * The trade session's life against the stand-in servers, the app logged in through its own screens
 * (LoginHost): the connection brings connection_session_setting and user_setting, price streaming
 * starts at the address user_setting gives, and the keep-alive timer keeps both connections alive.
 */
@RunWith(RobolectricTestRunner.class)
public class SessionLifecycleTest {

    @BeforeClass
    public static void standIns() throws Exception {
        // Runs once per class; all tests share these servers, so the only state that has to be
        // cleared between tests is the session.
        LoginHost.startStandIns();
    }

    @After
    public void endSession() {
        // SessionManager is a singleton, so without this reset the next test's logIn could start
        // from a session that is already connected and logged in.
        SessionManager.getInstance().resetSession();
    }

    @Test
    public void connectingBringsTheSessionAndUserSettings() throws Exception {
        LoginHost.logIn("C1001", "pass1001");
        SessionManager session = SessionManager.getInstance();

        connection_session_setting_response connection = session.getConnectionSessionSetting();
        assertNotNull(connection);
        assertFalse(connection.SiteID.isEmpty());
        // Only checks that a key of some length arrived; the value itself comes from the server.
        assertTrue(connection.ConnectionKey.length() >= 4);
        user_setting_response setting = session.getUserSetting();
        assertNotNull(setting);
        assertFalse(setting.SessionID.isEmpty());
        // the login request waited for connection_session_setting and then went through
        assertTrue(session.isLoggedIn());
        // The session keeps the account code the login typed, "C1001" here.
        assertEquals("C1001", session.getClientAccCode());
    }

    @Test
    public void priceStreamingStartsAtTheAddressUserSettingGives() throws Exception {
        LoginHost.logIn("C1001", "pass1001");
        final user_setting_response setting = SessionManager.getInstance().getUserSetting();
        final PriceStreamingManager price = PriceStreamingManager.getInstance();

        // The price address in user_setting must be the local price server's port, so a price
        // connection seen afterwards can only have come from that setting.
        assertEquals("127.0.0.1:" + LoginHost.servers.price.port(), setting.PriceAPIHost + ":" + setting.PriceAPIPort);
        // Price streaming starts asynchronously once user_setting arrives, so the test polls
        // instead of asserting at once.
        LoginHost.waitFor("price connection", price::isConnected);
        assertEquals(setting.PriceAPIHost + ":" + setting.PriceAPIPort, price.getDefaultTradeServerAddress());
        // The login token for the price connection must be the PriceToken from user_setting,
        // unchanged.
        assertEquals(setting.PriceToken, price.getPriceLoginToken());
    }

    @Test
    public void theKeepAliveTimerKeepsBothConnectionsAliveWhenIdle() throws Exception {
        LoginHost.logIn("C1001", "pass1001");
        final SessionManager session = SessionManager.getInstance();
        final PriceStreamingManager price = PriceStreamingManager.getInstance();
        LoginHost.waitFor("price connection", price::isConnected);
        // The app must not be flagged as sent to the background before the idle period is
        // measured.
        assertFalse(ExtendedApplication.getInstance().isLastSendToBackground());
        // a quote on the price connection (the keep-alive waits for its downstream to go idle)
        final long registered = System.currentTimeMillis();
        TradeRequestSender.getInstance().sendPriceRegister("HKEX:00700", false, false);
        // The lower bound makes sure the downstream time comes from this registration's snapshot
        // and not from login traffic; the upper bound rejects a time later than now.
        LoginHost.waitFor("snapshot", () -> price.getLastDownStreamTime() >= registered && price.getLastDownStreamTime() <= System.currentTimeMillis());

        // Saved so the finally block can put the shared statics back whatever the outcome.
        int[] saved = {ExtendedApplication.shortTimeoutMillis, ExtendedApplication.longTimeoutMillis,
                ExtendedApplication.priceKeepAliveUpStreamInterval, ExtendedApplication.priceKeepAliveDownStreamInterval};
        boolean[] savedFlags = {ExtendedApplication.keepAliveEnabled, ExtendedApplication.priceKeepAliveEnabled};
        try {
            // The chained assignment sets both flags to true.
            ExtendedApplication.keepAliveEnabled = ExtendedApplication.priceKeepAliveEnabled = true;
            // a second without traffic counts as idle here (the app's own limits are 30 s and 60 s)
            ExtendedApplication.shortTimeoutMillis = ExtendedApplication.longTimeoutMillis = 1000;
            // Both price keep-alive intervals are also set to one second, matching the timeouts
            // above.
            ExtendedApplication.priceKeepAliveUpStreamInterval = ExtendedApplication.priceKeepAliveDownStreamInterval = 1000;
            // Every timestamp checked below must be later than this, so traffic from login or from
            // the quote above does not count.
            final long idleFrom = System.currentTimeMillis();

            // the main looper is not run: only the keep-alive timer (20 s period) sends anything now
            waitUpTo(30000, "keep-alive and its answer on both connections", () ->
                    session.getLastUpStreamTime() > idleFrom && session.getLastDownStreamTime() > idleFrom
                            && price.getLastUpStreamTime() > idleFrom && price.getLastDownStreamTime() > idleFrom);
            // Beyond both connections seeing traffic, the one-second limits must not have dropped
            // either connection or the login.
            assertTrue(session.isConnected());
            assertTrue(session.isLoggedIn());
            assertTrue(price.isConnected());
        } finally {
            ExtendedApplication.shortTimeoutMillis = saved[0];
            ExtendedApplication.longTimeoutMillis = saved[1];
            ExtendedApplication.priceKeepAliveUpStreamInterval = saved[2];
            ExtendedApplication.priceKeepAliveDownStreamInterval = saved[3];
            ExtendedApplication.keepAliveEnabled = savedFlags[0];
            ExtendedApplication.priceKeepAliveEnabled = savedFlags[1];
        }
    }

    /**
     * The connection is created without setConnectionInfo and never connected.
     */
    @Test
    public void closingAConnectionThatNeverConnectedSucceeds() {
        // e.g. startPriceStreaming closes the price connection before its first connect
        assertTrue(new TradeServerConnection().close());
    }

    @Test
    public void aMessageTheServerCutsShortIsNotDelivered() throws Exception {
        // the header announces 10 bytes, the server sends 3 of them and closes
        final ServerSocket server = new ServerSocket(0);
        // Accepts exactly one client, writes the little-endian header announcing 10 bytes followed
        // by only 3 of them, then try-with-resources closes the socket, so the reader hits end of
        // stream 7 bytes short.
        new Thread(() -> {
            try (Socket s = server.accept()) {
                s.getOutputStream().write(new byte[] {10, 0, 0, 0, 'a', 'b', 'c'});
            } catch (IOException e) {
                e.printStackTrace();
            }
        }).start();
        final List<String> delivered = new ArrayList<String>();
        // The anonymous subclass records each message the read loop hands to onData.
        TradeServerConnection connection = new TradeServerConnection() {
            @Override
            protected void onData(byte[] data, int offset, int length) {
                delivered.add(new String(data, offset, length));
            }
        };
        // ServerSocket(0) bound a free ephemeral port, and getLocalPort reports it.
        connection.setConnectionInfo("127.0.0.1", server.getLocalPort());
        // connect returns when the read loop ends
        assertTrue(connection.connect());
        // connect has already returned, so the accept thread has finished with its socket and the
        // listener can close.
        server.close();
        // The 3 bytes of the incomplete message never reach onData.
        assertTrue(delivered.isEmpty());
    }

    /**
     * Checks the condition, throws once the deadline has passed, and otherwise sleeps 100 ms; with
     * 30000 ms that is roughly 300 checks, and any exception from the condition propagates.
     */
    private static void waitUpTo(long millis, String what, Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + millis;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting for " + what);
            Thread.sleep(100);
        }
    }
}
