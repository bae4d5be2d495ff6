/*
 * Binds a loopback socket for SessionManager to send to, and registers a listener that collects
 * every parsed reply; between tests it resets the shared singleton and closes the socket. feed()
 * encrypts a frame with encrypt(), passes it to onData and drains the main looper, so parsing and
 * callbacks have finished before the assertions run. awaitRequests() polls the list that the
 * socket's reader threads fill. The last two tests use OrderInputOrderModel alone, with no session
 * traffic.
 */
package hk.com.lanberel.api;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import hk.com.lanberel.CommonUtils;
import hk.com.lanberel.ui.activity.BOABeforeLoginMainActivity;
import hk.com.lanberel.ui.cashportfolio.CashPortfolioResponse;
import hk.com.lanberel.xml.model.OrderInputOrderModel;
import hk.com.lanberel.xml.model.XMLApiResponseMessage;
import hk.com.lanberel.xml.model.order_history;
import hk.com.lanberel.xml.model.order_response;
import hk.com.lanberel.xml.model.order_response_order;
import hk.com.lanberel.xml.model.order_trade_notification_response;
import hk.com.lanberel.xml.model.portfolio_response;
import hk.com.lanberel.xml.model.portfolio_response_product;

/**
 * Trade-server replies, written as the broker's server sends them (Blowfish-encrypted
 * {@code <message type=...>} bodies), go through SessionManager's own receive path (onData, which
 * decrypts, picks the class in parseResponse, stores what the session keeps and calls the screen's
 * listener). The checks are on the values the screens read. The app's requests go to a local
 * socket that records their types and only acknowledges them; the test hands the replies over.
 */
@RunWith(RobolectricTestRunner.class)
public class ParseResponseTest {

    /**
     * Bound to a loopback port chosen by the OS in setUp and closed in tearDown; closing it makes
     * accept() throw, which ends the acceptor thread.
     */
    private ServerSocket gateway;
    /**
     * Request types seen by the reader threads; it is synchronized because those threads add to it
     * while the test thread polls it.
     */
    private final List<String> requested = Collections.synchronizedList(new ArrayList<String>());
    /**
     * Every reply the listener was handed, in arrival order; tests read the last entry as the
     * reply to the frame just fed.
     */
    private final List<XMLApiResponseMessage> received = new ArrayList<XMLApiResponseMessage>();
    /**
     * SessionManager is a process-wide singleton, so whatever is set on it here is undone in
     * tearDown before the next test.
     */
    private final SessionManager session = SessionManager.getInstance();

    @Before
    public void setUp() throws IOException {
        // Port 0 asks the OS for a free port, 10 is the accept backlog, and binding to loopback
        // keeps the socket off other interfaces.
        gateway = new ServerSocket(0, 10, InetAddress.getLoopbackAddress());
        // Accepts connections until the socket is closed, giving each one its own reader so a new
        // connection is not held up behind an earlier one.
        Thread acceptor = new Thread(() -> {
            try {
                while (true) {
                    Socket s = gateway.accept();
                    Thread reader = new Thread(() -> recordRequests(s));
                    reader.setDaemon(true);
                    reader.start();
                }
            } catch (IOException closed) {
            }
        });
        // Daemon threads, so a blocked accept or read never keeps the JVM alive after the tests.
        acceptor.setDaemon(true);
        acceptor.start();
        // Points the session at the port the gateway actually got.
        session.setConnectionInfo("127.0.0.1", gateway.getLocalPort());
        session.setCallback(listener);
    }

    /** Stands for the screen's listener: keeps what it is handed. */
    private final ConnectionListener listener = new ConnectionListener() {
        public void onStarted() {
        }

        public void onMessageResult(ProtocolMessage msg, int type, int errCod) {
        }

        // Only parsed replies reach this method; they are stored for the assertions.
        public void onResponse2(XmlRequestPacket request, XMLApiResponseMessage response, int errCod) {
            received.add(response);
        }
    };

    @After
    public void tearDown() throws IOException {
        // Clears the listener and the screen before resetting the session, so nothing from this
        // test is delivered into the next one; the gateway is closed last.
        session.setCallback(null);
        session.setUIContext(null);
        session.resetSession();
        gateway.close();
    }

    /** LoginFragment2's login, the server's pushes and replies, and what the screens then read. */
    @Test
    public void loginCascade() throws Exception {
        TradeRequestSender.getInstance().clientAuth("c001", "secret", 101);
        // The connection opens with a keep_alive, and client_auth only goes out once the two
        // settings frames below have been fed.
        awaitRequests("keep_alive");
        feed(CONNECTION_SESSION_SETTING);
        feed(USER_SETTING);
        awaitRequests("client_auth");
        // The session is not logged in while client_auth is still unanswered.
        assertFalse(session.isLoggedIn());

        // Status 0 with the account details; handling it sends the four enquiries awaited below.
        feed(msg("client_auth_response", "<status>0</status><client_acc_code>C001</client_acc_code>"
                + "<client_acc_name>CHAN TAI MAN</client_acc_name><enable_internet_trading>Y</enable_internet_trading>"
                + "<enable_mobile_trading>Y</enable_mobile_trading><alert_change_pwd>false</alert_change_pwd>"
                + "<force_change_pwd>false</force_change_pwd><last_login_time>2026-12-13 17:02:11</last_login_time>"
                + "<two_factor_mode>N</two_factor_mode><client_session_id>S7A21</client_session_id>"
                + "<price_entitlement>HKEX|R|1|SRC|20991231,US|D|1|SRC|20991231</price_entitlement>"));
        // the follow-up enquiries applyClientAuth sends
        awaitRequests("bank_master", "ccy_enq", "exchange_holiday_count", "exchange_master");

        // Two banks, the second with an empty name, to check how a display entry reads without
        // one.
        feed(msg("bank_master_response", "<status>0</status>"
                + "<bank><ccy>HKD</ccy><bank_code>004</bank_code><bank_name>HSBC</bank_name><bank_acc>004-123-456789-001</bank_acc></bank>"
                + "<bank><ccy>USD</ccy><bank_code>012</bank_code><bank_name></bank_name><bank_acc>012-875-0-012345-6</bank_acc></bank>"));
        // Initialisation is not complete after bank_master alone; it is asserted complete only
        // after the other three replies.
        assertFalse(session.isInitCompleted());
        // Currencies in the order sent, with HKD marked as base; USD's 7.8000 is read back as the
        // number 7.8.
        feed(msg("ccy_enq_response", "<status>0</status>"
                + "<currency><ccy>HKD</ccy><base_ccy>Y</base_ccy><rate>1.0000</rate></currency>"
                + "<currency><ccy>USD</ccy><base_ccy>N</base_ccy><rate>7.8000</rate></currency>"
                + "<currency><ccy>CNY</ccy><base_ccy>N</base_ccy><rate>1.0850</rate></currency>"));
        // day_offset 5 matches OrderExpiryDateOffsetIncHoliday in USER_SETTING, and HKEX has 2
        // holidays.
        feed(msg("exchange_holiday_count_response", "<status>0</status><day_offset>5</day_offset>"
                + "<exchange><exchange_code>HKEX</exchange_code><holiday_count>2</holiday_count></exchange>"
                + "<exchange><exchange_code>US</exchange_code><holiday_count>0</holiday_count></exchange>"));
        // US is sent before HKEX, and HKEX lists E, L and SL, with L as default and SL not
        // internet-enabled; the assertions expect HKEX first and only E and L, with L leading.
        feed(msg("exchange_master_response", "<status>0</status>"
                + "<exchange><exchange_code>US</exchange_code><disallow_order_input>N</disallow_order_input><ordertypes>"
                + "<order_type><ordertype>L</ordertype><internet_enabled>Y</internet_enabled><default_order_type>Y</default_order_type></order_type>"
                + "</ordertypes></exchange>"
                + "<exchange><exchange_code>HKEX</exchange_code><disallow_order_input>N</disallow_order_input><ordertypes>"
                + "<order_type><ordertype>E</ordertype><internet_enabled>Y</internet_enabled><default_order_type>N</default_order_type></order_type>"
                + "<order_type><ordertype>L</ordertype><internet_enabled>Y</internet_enabled><default_order_type>Y</default_order_type></order_type>"
                + "<order_type><ordertype>SL</ordertype><internet_enabled>N</internet_enabled><default_order_type>N</default_order_type></order_type>"
                + "</ordertypes></exchange>"));

        // session, account and 2FA decision (action bar, LoginFragment2)
        assertEquals("SiteA01", session.getConnectionSessionSetting().SiteID);
        // Securities mode comes from APPMode in USER_SETTING.
        assertTrue(session.getUserSetting().isSecuritiesMode());
        assertEquals(5, session.getUserSetting().OrderExpiryDateOffsetIncHoliday());
        assertTrue(session.isLoggedIn());
        assertEquals("C001", session.getClientAccCode());
        assertEquals("CHAN TAI MAN", session.getClientAccName());
        assertFalse(session.getClientAuthResponse().shouldPromotFor2ndPasswordAuthDialog());
        assertFalse(session.getClientAuthResponse().force_change_pwd());
        // price entitlement (quote screens)
        assertTrue(session.isRealtimeQuote("HKEX"));
        // In price_entitlement, HKEX carries R and US carries D, which the session reads as
        // real-time and delayed; the third field, 1, is the value read back.
        assertTrue(session.isDelayedQuote("US"));
        assertEquals("1", session.getPriceEntitlementValue("HKEX"));
        // cash deposit form, currency pickers and conversions
        assertArrayEquals(new String[] {"HKD : HSBC 004-123-456789-001", "USD : 012-875-0-012345-6"},
                session.getBankMaster().getBankMasterForDisplay());
        // Completion is reached now that ccy_enq, the holiday counts and the exchange master have
        // all been fed.
        assertTrue(session.isInitCompleted());
        assertEquals("HKD", session.getBaseCCY());
        assertArrayEquals(new String[] {"HKD", "USD", "CNY"}, session.getCurrencyTitleArray());
        assertEquals(7.8, session.getExchangeRate("USD"), 1e-9);
        // order input: exchanges (default exchange first), order types (default first, internet only), expiry offset
        assertEquals(Arrays.asList("HKEX", "US"), session.getExchangeMaster().getExchange());
        // L leads HKEX's list as its default type, even though E was sent before it.
        assertEquals("L", session.getExchangeMaster().getExchangeOrderType("HKEX").get(0).ordertype);
        // Two, not three: SL is dropped because its internet_enabled is N.
        assertEquals(2, session.getExchangeMaster().getExchangeOrderType("HKEX").size());
        // The holiday count comes back as the string that was sent.
        assertEquals("2", session.getExchangeHolidayCount().getExchangeHolidayCount("HKEX"));
    }

    /** Account summary rows and holdings from portfolio_response; order history with a fill notice. */
    @Test
    public void portfolioAndOrderHistory() throws Exception {
        // Only the user settings and two currencies are needed for the conversions; no login is
        // fed.
        feed(USER_SETTING);
        feed(msg("ccy_enq_response", "<status>0</status>"
                + "<currency><ccy>HKD</ccy><base_ccy>Y</base_ccy><rate>1.0000</rate></currency>"
                + "<currency><ccy>USD</ccy><base_ccy>N</base_ccy><rate>7.8000</rate></currency>"));

        // A margin account with two holdings, two cash balances and two limits, sent as plain
        // numbers that the summary formats.
        feed(msg("portfolio_response", "<status>0</status><client_acc_code>C001</client_acc_code><acc_type>M</acc_type>"
                + "<total_cash>78000</total_cash><total_avail_cash>70200</total_avail_cash>"
                + "<total_mkt_value>140400</total_mkt_value><total_margin_value>84240</total_margin_value>"
                + "<avail_pp_e>154440</avail_pp_e><avail_limit_e>390000</avail_limit_e>"
                + "<pl>5580</pl><total_equity>218400</total_equity><margin_ratio>45.5</margin_ratio>"
                + "<product_pos>"
                + "<product><exchange_code>HKEX</exchange_code><product_code>00005</product_code><product_name>HSBC HOLDINGS</product_name>"
                + "<ccy>HKD</ccy><qty>2000</qty><avail_qty>2000</avail_qty><avg_cost>60.00</avg_cost><price>62.40</price>"
                + "<mv>124800</mv><pl>4800</pl><rate>1</rate></product>"
                + "<product><exchange_code>US</exchange_code><product_code>AAPL</product_code><product_name>APPLE INC</product_name>"
                + "<ccy>USD</ccy><qty>10</qty><avail_qty>10</avail_qty><avg_cost>190.00</avg_cost><price>200.00</price>"
                + "<mv>2000</mv><pl>100</pl><rate>7.8</rate></product>"
                + "</product_pos>"
                + "<cash_pos><cash><ccy>HKD</ccy><amt>62400</amt></cash><cash><ccy>USD</ccy><amt>2000</amt></cash></cash_pos>"
                + "<limits><limit><limit_code>TRADING-LIMIT</limit_code><limit_value>500000</limit_value><ccy>HKD</ccy></limit>"
                + "<limit><limit_code>CREDIT-LIMIT</limit_code><limit_value>390000</limit_value><ccy>HKD</ccy></limit></limits>"));
        // The portfolio reply is the last one the listener received.
        portfolio_response portfolio = (portfolio_response) received.get(received.size() - 1);

        // AccountSummaryFragment: rows in the chosen currency, amounts divided by its rate
        List<String> usd = new ArrayList<String>();
        // Each row's value is its portfolioName. Asking for USD divides HKD amounts by 7.8: 78000
        // / 7.8 = 10,000, 5580 / 7.8 ≈ 715.38 and 218400 / 7.8 = 28,000, shown with thousands
        // separators.
        for (CashPortfolioResponse row : portfolio.toAccountSummaryListEntryArray("USD")) {
            usd.add(row.portfolioName);
        }
        assertEquals(Arrays.asList("USD", "C001", "M", "10,000", "715.38", "28,000"), usd);
        // Index 3 is the cash row. In HKD its value stays 78,000, its label ends with the
        // currency, and it carries the per-currency cash positions as sent, unconverted.
        CashPortfolioResponse cashRow = portfolio.toAccountSummaryListEntryArray("HKD").get(3);
        assertTrue(cashRow.portfolioCode.endsWith("(HKD)"));
        assertEquals("78,000", cashRow.portfolioName);
        assertEquals("USD", cashRow.cashPositions.get(1).ccy);
        assertEquals("2000", cashRow.cashPositions.get(1).amt);
        // the extended layout shows the margin ratio as sent, in any currency
        hk.com.lanberel.ExtendedApplication.showExtendedAccountSummary = true;
        try {
            CashPortfolioResponse ratio = null;
            for (CashPortfolioResponse row : portfolio.toAccountSummaryListEntryArray("USD")) {
                // The ratio row is found by its label in the app's current language rather than by
                // its position.
                if (row.portfolioCode.equals(hk.com.lanberel.util.AppLanguage.getInstance().getStringRes(hk.com.lanberel.boa.trade.R.string.accountsummary_margin_ratio))) ratio = row;
            }
            // 45.5 is shown unconverted even though USD was asked for.
            assertEquals("45.5", ratio.portfolioName);
        } finally {
            hk.com.lanberel.ExtendedApplication.showExtendedAccountSummary = false;
        }
        // holdings list and credit limit (PortfolioProductFragment, AccountPortfolioFragment)
        portfolio_response_product hsbc = portfolio.product_pos.get(0);
        // Holding fields stay as the strings sent, with no formatting.
        assertEquals(Arrays.asList("HSBC HOLDINGS", "2000", "60.00", "62.40", "124800", "4800"),
                Arrays.asList(hsbc.product_name, hsbc.qty, hsbc.avg_cost, hsbc.price, hsbc.mv, hsbc.pl));
        // Limits keep the order they were sent in, so index 1 is the second limit.
        assertEquals("CREDIT-LIMIT", portfolio.limits.get(1).limit_code);
        assertEquals("390000", portfolio.limits.get(1).limit_value);

        // Three orders: 1001 with status FEX and trades of 1200 and 800, 1002 with status NEW and
        // nothing executed, 1003 with status CAN.
        feed(msg("client_order_response", "<status>0</status>"
                + order("1001", "HKEX", "00005", "HSBC HOLDINGS", "B", "62.40", "2000", "2000", "0", "FEX", "2026-12-14 09:31:05",
                        "<trades><trade><trade_id>T5001</trade_id><bs_flag>B</bs_flag><price>62.40</price><qty>1200</qty></trade>"
                                + "<trade><trade_id>T5002</trade_id><bs_flag>B</bs_flag><price>62.40</price><qty>800</qty></trade></trades>")
                + order("1002", "US", "AAPL", "APPLE INC", "S", "200.50", "10", "0", "10", "NEW", "2026-12-14 22:40:17", "")
                + order("1003", "HKEX", "00700", "TENCENT", "B", "380.00", "100", "0", "0", "CAN", "2026-12-14 10:02:44", "")));
        order_response orders = (order_response) received.get(received.size() - 1);
        // Builds the history from the reply's orders, in the order they were sent.
        order_history history = order_history.orderHistoryFrom_order_response_order(orders.order);
        assertEquals(2, history.get(0).trades.size());
        assertEquals("800", history.get(0).trades.get(1).qty);
        history.setOrderStatusSorting(order_history.OrderStatusSorting.Sorted);
        // Sorting by status puts 1002 (NEW) ahead of 1001 (FEX) and 1003 (CAN);
        // applySortingAndFiltering returns its own list, and get() still follows the order sent.
        assertEquals(Arrays.asList("1002", "1001", "1003"), orderNumbers(history.applySortingAndFiltering()));
        history.setOrderStatusFilter(order_history.OrderFilterType.NEW);
        // The NEW filter leaves only 1002.
        assertEquals(Arrays.asList("1002"), orderNumbers(history.applySortingAndFiltering()));

        // a pushed fill notice updates its row, as OrderHistoryFragment merges it
        feed(msg("trade_notification",
                order("1002", "US", "AAPL", "APPLE INC", "S", "200.50", "10", "4", "6", "PEX", "2026-12-14 22:41:03", "")
                        .replace("<order>", "").replace("</order>", "")));
        // The notice carries order 1002's fields at the top level of the message, because the
        // order tags were stripped when it was built.
        order_trade_notification_response fill = (order_trade_notification_response) received.get(received.size() - 1);
        // get(0) is still 1001, whose number differs, so merge leaves it and returns false; get(1)
        // is 1002, which takes the notice's status, quantities and price.
        assertFalse(history.get(0).merge(fill));
        assertTrue(history.get(1).merge(fill));
        assertEquals(Arrays.asList("PEX", "4", "6", "200.50"),
                Arrays.asList(history.get(1).order_status, history.get(1).exec_qty, history.get(1).outstand_qty, history.get(1).exec_price));
    }

    /** A refused login: the pre-login screen shows the app's own text for the server's error; no session. */
    @Test
    public void errorReply() throws Exception {
        // The pre-login activity is built first so it can serve as the UI context that the error
        // dialog appears on.
        BOABeforeLoginMainActivity screen = Robolectric.setupActivity(BOABeforeLoginMainActivity.class);
        feed(CONNECTION_SESSION_SETTING);
        feed(USER_SETTING);
        // Giving the screen to the session lets a refused reply open a dialog on it; the listener
        // is set again after the screen's setup, so the reply still lands in received.
        session.setUIContext(screen);
        session.setCallback(listener);
        // Status 1 with errorCode Error.InvalidPassword; the dialog shows the app's own string for
        // that code, not the server's error text.
        feed("<message type=\"client_auth_response\" msgnum=\"ID_1765700000000\"><status>1</status>"
                + "<error>Invalid password</error><errorCode>Error.InvalidPassword</errorCode></message>");

        XMLApiResponseMessage reply = received.get(received.size() - 1);
        assertEquals("1", reply.getStatus());
        assertFalse(session.isLoggedIn());
        TextView message = ShadowAlertDialog.getLatestAlertDialog().findViewById(android.R.id.message);
        assertEquals(screen.getString(hk.com.lanberel.boa.trade.R.string.etoee_invalid_password), message.getText().toString());
    }

    /** The hit-ticks order form: the confirmed sell price is the one the sell button shows (ask minus ticks). */
    @Test
    public void hitSellStartsFromTheAsk() {
        // The model is filled from a quote map keyed by PriceStreamingManager constants, and
        // updateQuote must report success.
        OrderInputOrderModel model = new OrderInputOrderModel();
        HashMap<Integer, String> quote = new HashMap<Integer, String>();
        quote.put(PriceStreamingManager.EXCHANGE_KEY, "HKEX");
        quote.put(PriceStreamingManager.PRODUCT_CODE_KEY, "00005");
        quote.put(PriceStreamingManager.DESCRIPTION_KEY, "HSBC HOLDINGS");
        quote.put(PriceStreamingManager.DEFAULT_TEXT_KEY, "62.40");
        // Two depth lists of comma-separated entries joined by @, whose first entries are at 62.35
        // and 62.45.
        quote.put(PriceStreamingManager.RESERVED_KEY_18, "1,62.35,48000@2,62.30,16000@");
        quote.put(PriceStreamingManager.RESERVED_KEY_19, "1,62.45,20400@2,62.50,9600@");
        quote.put(PriceStreamingManager.LEVEL_KEY, "400");
        quote.put(PriceStreamingManager.RESERVED_KEY_10, "0.05");
        assertTrue(model.updateQuote(quote));
        // After one upTick, the expected 62.40 lies one 0.05 step below 62.45 and one step above
        // 62.35, so both hit prices meet there.
        model.upTick();

        // The pretty form drops the trailing zero, while the raw value parses to the same 62.40.
        assertEquals("62.4", model.getPrettyFormatHitSell());
        assertEquals(62.40, Double.parseDouble(model.getHitSell()), 1e-9);
        assertEquals(62.40, Double.parseDouble(model.getHitBuy()), 1e-9);
    }

    /** A good-till-date order keeps its expiry date when its validity code comes from data, not a literal. */
    @Test
    public void goodTillDateOrderKeepsItsExpiryDate() {
        OrderInputOrderModel model = new OrderInputOrderModel();
        // new StringBuilder(...).toString() gives a String equal to the literal but a different
        // object, so only an equals comparison recognises it as GTD.
        model.order_validity = new StringBuilder("GTD").toString();
        model.order_expiry_date = "2026-12-31";
        // validInput must leave a GTD order's expiry date in place.
        model.validInput();
        assertEquals("2026-12-31", model.order_expiry_date);
    }

    // ------------------------------------------------------------------ server side

    private static final String CONNECTION_SESSION_SETTING = "<message type=\"connection_session_setting\"><status>0</status>"
            + "<PubKey>9f2c6a1d0b7e44c1a3f85d26e0c9b713</PubKey><SiteID>SiteA01</SiteID><ConnectionKey>K4F9Q2</ConnectionKey></message>";

    /**
     * User settings that tests feed first; the Securities mode and the expiry offset of 5 that the
     * login test checks come from here.
     */
    private static final String USER_SETTING = "<message type=\"user_setting\"><status>0</status><SessionID>S7A21</SessionID>"
            + "<APPMode>Securities</APPMode><DefaultExchange>HKEX</DefaultExchange>"
            + "<PriceAPIHost>127.0.0.1</PriceAPIHost><PriceAPIPort>19811</PriceAPIPort><PriceToken>PT-3b8e</PriceToken>"
            + "<MobileGatewayPricefeedEnabled>Y</MobileGatewayPricefeedEnabled><DZHSSOEnabled>N</DZHSSOEnabled>"
            + "<EnableLocalNotification>N</EnableLocalNotification><OrderExpiryDateOffset>0</OrderExpiryDateOffset>"
            + "<OrderExpiryDateOffsetIncHoliday>5</OrderExpiryDateOffsetIncHoliday><OrderJournalFromDay>30</OrderJournalFromDay>"
            + "<PortfolioAutoRefreshTimeInterval>30</PortfolioAutoRefreshTimeInterval><CreditLimitCode>CREDIT-LIMIT</CreditLimitCode>"
            + "<indexbar_refresh_time_interval>15</indexbar_refresh_time_interval><indexes_table>hk,china,global</indexes_table>"
            + "</message>";

    /**
     * Wraps a body as the server's message element of the given type; every reply carries the same
     * fixed msgnum.
     */
    private static String msg(String type, String body) {
        return "<message type=\"" + type + "\" msgnum=\"ID_1765700000000\">" + body + "</message>";
    }

    /**
     * Builds one order element: exec_price repeats price, validity is always DAY, create and
     * update times are the same value, and trades is inserted raw before the closing tag.
     */
    private static String order(String no, String exchange, String product, String name, String bs, String price, String qty,
                                String execQty, String outstandQty, String status, String updated, String trades) {
        return "<order><order_no>" + no + "</order_no><client_acc_code>C001</client_acc_code><exchange_code>" + exchange
                + "</exchange_code><product_code>" + product + "</product_code><product_name>" + name + "</product_name><bs_flag>"
                + bs + "</bs_flag><order_type>L</order_type><price>" + price + "</price><qty>" + qty + "</qty><exec_qty>" + execQty
                + "</exec_qty><exec_price>" + price + "</exec_price><outstand_qty>" + outstandQty + "</outstand_qty><order_status>"
                + status + "</order_status><order_validity>DAY</order_validity><input_channel>I</input_channel><create_time>"
                + updated + "</create_time><updated_time>" + updated + "</updated_time>" + trades + "</order>";
    }

    /** Hands a reply to the app as the server frames it. */
    private void feed(String xml) {
        // The frame goes to onData in one piece, as bare encrypted bytes without the 4-byte length
        // prefix that the socket side reads.
        byte[] frame = encrypt(xml);
        session.onData(frame, 0, frame.length);
        // Idling the main looper runs whatever onData posted there, such as listener calls and
        // dialogs, before feed returns.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Space-padded to 8 bytes and Blowfish-encrypted with the session key. */
    private static byte[] encrypt(String xml) {
        byte[] plain = xml.getBytes(StandardCharsets.UTF_8);
        // (n + 7) / 8 * 8 rounds up to a multiple of 8: 13 bytes become 16 with three spaces
        // appended, while 16 bytes stay 16 with no padding.
        byte[] padded = Arrays.copyOf(plain, (plain.length + 7) / 8 * 8);
        Arrays.fill(padded, plain.length, padded.length, (byte) ' ');
        return CommonUtils.encryptBlowfish(padded);
    }

    // The app sends its next request only after a frame has come back, so each one is acknowledged
    // with a keep_alive_response, which onData passes over unparsed.
    private void recordRequests(Socket s) {
        // Built once per connection; every request gets the same encrypted acknowledgement.
        byte[] ack = encrypt("<message type=\"keep_alive_response\"><status>0</status></message>");
        // The length prefix is little-endian, low byte first, so a 48-byte ack gives {48, 0, 0,
        // 0}.
        byte[] ackHeader = {(byte) ack.length, (byte) (ack.length >> 8), (byte) (ack.length >> 16), (byte) (ack.length >> 24)};
        try (DataInputStream in = new DataInputStream(s.getInputStream()); OutputStream out = s.getOutputStream()) {
            while (true) {
                byte[] header = new byte[4];
                in.readFully(header);
                // Reads the request's length the same way: a header of {0x10, 0x01, 0, 0} gives 16
                // + 256 = 272 body bytes.
                byte[] body = new byte[(header[0] & 0xFF) | (header[1] & 0xFF) << 8 | (header[2] & 0xFF) << 16 | (header[3] & 0xFF) << 24];
                in.readFully(body);
                // If decryption gives null, the raw bytes are searched instead, so a request that
                // was not encrypted is still recorded.
                byte[] xml = CommonUtils.decryptBlowfish(body, 0, body.length);
                String text = new String(xml != null ? xml : body, StandardCharsets.UTF_8);
                int at = text.indexOf("type=\"");
                // Records the value of the first type attribute, the text between type=" and the
                // next quote; a request without one is acknowledged but not recorded.
                if (at >= 0) requested.add(text.substring(at + 6, text.indexOf('"', at + 6)));
                out.write(ackHeader);
                out.write(ack);
                out.flush();
            }
        } catch (IOException closed) {
        }
    }

    private void awaitRequests(String... types) throws InterruptedException {
        // Polls every 50 ms for up to 5 seconds until all the given types have been seen, in any
        // order and among any others; if one is missing, the final assert lists everything that
        // was sent.
        long end = System.currentTimeMillis() + 5000;
        while (!requested.containsAll(Arrays.asList(types)) && System.currentTimeMillis() < end) {
            Thread.sleep(50);
        }
        assertTrue("requests sent: " + requested, requested.containsAll(Arrays.asList(types)));
    }

    /**
     * Order numbers of a list in its own order, used to compare sort and filter results.
     */
    private static List<String> orderNumbers(List<order_response_order> orders) {
        List<String> result = new ArrayList<String>();
        for (order_response_order o : orders) {
            result.add(o.order_no);
        }
        return result;
    }
}
