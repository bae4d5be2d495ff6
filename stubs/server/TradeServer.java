/*
 * Stand-in for the broker's trade server, on 127.0.0.1. Frames of a 4-byte little-endian length
 * and a body; bodies are <message type=...> XML, space-padded to a multiple of 8 bytes and
 * encrypted with Blowfish/ECB/NoPadding under the session key the app is given. On connect it
 * pushes connection_session_setting and user_setting (whose price address, token and URLs point
 * at the stand-ins; sent again on a login, with the account's APPMode and PushAccountPrefix),
 * then answers each request with a reply carrying the request's msgnum:
 * keep_alive, client_auth (password, second factor, session re-auth), client_2nd_auth,
 * resend_otp, the login cascade (bank_master, ccy_enq, exchange_master, cacc_remark_enq,
 * exchange_holiday_count, push_device_register, register_order_trade, price_quote_info_enq),
 * client_logout and the market enquiries (product_enq, product_expiry_enq, product_info_enq,
 * quote_enq, mg_quote_enq, product_master, product_master_search). Every reply is computed from
 * the Accounts and Market state and the request. A second login of the same account pushes
 * duplicate_login_notification to the first connection.
 */
package stubs.server;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.crypto.Cipher;

public class TradeServer {

    static final String SITE_ID = "STANDIN";
    static final int MAX_SECOND_FACTOR_FAILURES = 3;
    static final long OTP_LIFETIME_MILLIS = 5 * 60 * 1000;

    private final String sessionKey;
    private final Market market;
    private final Accounts accounts;
    private final PriceServer price;
    private final String httpBase;
    private final ServerSocket server;
    private final SecureRandom random = new SecureRandom();
    private volatile boolean running = true;

    /** SessionID (as sent in user_setting) -> session */
    final Map<String, Session> sessions = new ConcurrentHashMap<String, Session>();
    /** account code -> the connection it is logged in on */
    final Map<String, Connection> loggedIn = new ConcurrentHashMap<String, Connection>();
    private final List<Connection> connections = new CopyOnWriteArrayList<Connection>();

    /**
     * Answers one request type. Other classes in stubs.server add handlers with on(type, handler)
     * (see StandInServers.Service); the login and market types stay built in.
     */
    public interface Handler {
        /** The reply (Wire.ok(request, type)..., Wire.error(...)), or null to send none. */
        Wire.Reply reply(Connection connection, Wire.Request request) throws IOException;
    }

    private final Map<String, Handler> handlers = new ConcurrentHashMap<String, Handler>();

    /** The broker's setting for user_setting keys given here, over the defaults (e.g. IsFullVersion). */
    public final Map<String, String> userSettings = new ConcurrentHashMap<String, String>();

    /** Answers requests of this type (the message's type attribute, e.g. "portfolio") with the handler. */
    public void on(String type, Handler handler) {
        handlers.put(type, handler);
    }

    /** Drops the handler that on(type, handler) gave, so the type is answered as before. */
    public void off(String type) {
        handlers.remove(type);
    }

    /** Like on(type, handler), for requests that need a logged-in account: without one, the error reply instead. */
    public void onLoggedIn(String type, Handler handler) {
        on(type, (c, r) -> {
            Wire.Reply notLoggedIn = c.loginRequired(r);
            return notLoggedIn != null ? notLoggedIn : handler.reply(c, r);
        });
    }

    /** One login session: made per connection, taken over by a client_auth with its session_id. */
    public static class Session {
        public final String id, priceToken;
        public volatile Accounts.Account account; // password accepted
        public volatile boolean authenticated; // and the second factor, if any
        String randomCode, otp, hints;
        long otpExpiry;
        int secondFactorFailures;

        Session(String id, String priceToken) {
            this.id = id;
            this.priceToken = priceToken;
        }
    }

    public TradeServer(String sessionKey, Market market, Accounts accounts, PriceServer price, String httpBase, int port) throws IOException {
        this.sessionKey = sessionKey;
        this.market = market;
        this.accounts = accounts;
        this.price = price;
        this.httpBase = httpBase;
        this.server = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
        Thread t = new Thread(new Runnable() {
            public void run() {
                acceptLoop();
            }
        }, "stand-in trade server");
        t.setDaemon(true);
        t.start();
    }

    public int port() {
        return server.getLocalPort();
    }

    /** The last one-time password sent to an account (as the stand-in's SMS/e-mail log shows it). */
    public String lastOtp(String accountCode) {
        for (Session s : sessions.values()) {
            if (s.account != null && s.account.code.equals(accountCode) && s.otp != null) return s.otp;
        }
        return null;
    }

    public void stop() {
        running = false;
        try {
            server.close();
        } catch (IOException ignored) {
        }
        for (Connection c : connections) c.close();
    }

    private void acceptLoop() {
        while (running) {
            try {
                Socket s = server.accept();
                Connection c = new Connection(s);
                connections.add(c);
                Thread t = new Thread(c, "stand-in trade client " + s.getPort());
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                if (running) StandInServers.log("trade server accept: " + e);
            }
        }
    }

    private String digits(int n) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < n; i++) sb.append(random.nextInt(10));
        return sb.toString();
    }

    private String hexId(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        return Wire.hex(b);
    }

    private static String now(String pattern) {
        return new SimpleDateFormat(pattern, Locale.ENGLISH).format(new Date());
    }

    /** One app connection; handlers get it with each request. */
    public class Connection implements Runnable {
        private final Socket socket;
        private final OutputStream out;
        final String connectionKey = hexId(8);
        volatile Session session;
        private boolean plaintext; // the app was given an empty key

        public Session session() {
            return session;
        }

        /** The account logged in on this connection (password and second factor passed), or null. */
        public Accounts.Account account() {
            Session s = session;
            return s != null && s.authenticated ? s.account : null;
        }

        /** The client account the request names (client_acc_code) when the logged-in account is it or manages it, else account(). */
        public Accounts.Account account(Wire.Request r) {
            Accounts.Account a = account(), named = accounts.get(r.get("client_acc_code"));
            return a != null && named != null && a.managedClients.contains(named.code) ? named : a;
        }

        /** null when an account is logged in, else the error reply to send instead. */
        public Wire.Reply loginRequired(Wire.Request r) {
            return account() != null ? null
                    : Wire.error(r, r.type + "_response", NOT_LOGGED_IN, "SESSION_REQUIRED").el("error_code", "SESSION_REQUIRED");
        }

        /** Sends an unsolicited message (e.g. an order or trade notification) on this connection. */
        public void push(Wire.Reply message) throws IOException {
            push(message.toString());
        }

        Connection(Socket socket) throws IOException {
            this.socket = socket;
            this.out = new BufferedOutputStream(socket.getOutputStream());
            this.session = newSession();
        }

        public void run() {
            try {
                push(connectionSessionSetting(this).toString());
                push(userSetting(session).toString());
                DataInputStream in = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
                byte[] body;
                while ((body = Wire.readFrame(in)) != null) {
                    String xml = Wire.decrypt(sessionKey, body);
                    if (xml == null || !xml.startsWith("<")) {
                        xml = new String(body, StandardCharsets.UTF_8).trim();
                        plaintext = xml.startsWith("<");
                    }
                    Wire.Request r = Wire.parse(xml);
                    if (r == null || r.type == null) {
                        StandInServers.log("trade: unreadable frame of " + body.length + " bytes");
                        continue;
                    }
                    StandInServers.log("trade <- " + r.type + (r.get("client_acc_code") != null ? " " + r.get("client_acc_code") : ""));
                    Wire.Reply reply;
                    try {
                        reply = handle(this, r);
                    } catch (RuntimeException e) {
                        // a fault in a handler must not leave the app waiting for its reply
                        e.printStackTrace();
                        reply = Wire.error(r, r.type + "_response", STAND_IN_FAULT, "Error.StandIn");
                    }
                    if (reply != null) {
                        StandInServers.log("trade -> " + reply.type);
                        push(reply.toString());
                    }
                }
            } catch (IOException e) {
                // connection closed
            } finally {
                close();
            }
        }

        void push(String xml) throws IOException {
            byte[] body = plaintext ? xml.getBytes(StandardCharsets.UTF_8) : Wire.encrypt(sessionKey, xml);
            synchronized (out) {
                Wire.writeFrame(out, body);
            }
        }

        void close() {
            connections.remove(this);
            Session s = session;
            if (s != null && s.account != null) {
                loggedIn.remove(s.account.code, this); // the session stays, for a client_auth with its session_id
            } else if (s != null) {
                sessions.remove(s.id);
                price.tokens.remove(s.priceToken);
            }
            try {
                socket.close();
            } catch (IOException ignored) {
            }
        }
    }

    public Market market() {
        return market;
    }

    public Accounts accounts() {
        return accounts;
    }

    public PriceServer price() {
        return price;
    }

    /** Pushes a message to the connection the account is logged in on; false when it is not. */
    public boolean pushTo(String accountCode, Wire.Reply message) {
        Connection c = loggedIn.get(accountCode);
        if (c == null) return false;
        try {
            c.push(message);
            return true;
        } catch (IOException e) {
            c.close();
            return false;
        }
    }

    private Session newSession() {
        Session s = new Session(hexId(12), hexId(8));
        sessions.put(s.id, s);
        price.issueToken(s.priceToken, "");
        return s;
    }

    // ---------------------------------------------------------------- pushes on connect

    private Wire.Reply connectionSessionSetting(Connection c) {
        return new Wire.Reply("connection_session_setting", null, null)
                .el("status", 0)
                .el("PubKey", Wire.md5("stand-in trade server " + SITE_ID))
                .el("SiteID", SITE_ID)
                .el("ConnectionKey", c.connectionKey);
    }

    private Wire.Reply userSetting(Session s) {
        String web = httpBase.endsWith("/") ? httpBase.substring(0, httpBase.length() - 1) : httpBase;
        Wire.Reply r = new Wire.Reply("user_setting", null, null)
                .el("status", 0)
                .el("SessionID", s.id)
                .el("APPMode", s.account != null ? s.account.appMode : "Securities")
                .el("DefaultExchange", "HKEX")
                .el("PriceAPIHost", "127.0.0.1")
                .el("PriceAPIPort", price.port())
                .el("PriceToken", s.priceToken)
                .el("MobileGatewayPricefeedEnabled", "N")
                .el("DZHSSOEnabled", "N")
                .el("OptionMasterRetryConnection", "N")
                .el("PriceConnectionErrorPromptEnabled", "Y")
                .el("PriceQuoteDefaultEmptyString", "--")
                .el("QuoteCheckProductSuspend", "Y")
                .el("AutoCompleteSearchEnabled", "Y")
                .el("EnableLocalNotification", "Y")
                .el("EnablePriceWarning", "Y")
                .el("EnableApprovalWarning", "Y")
                .el("OrderExpiryDateOffset", 0)
                .el("OrderExpiryDateOffsetIncHoliday", 5)
                .el("OrderJournalFromDay", 30)
                .el("PortfolioAutoRefreshTimeInterval", 30000)
                .el("ResendOTPTimeIntervalForSMS", 30)
                .el("ResendOTPTimeIntervalForEMAIL", 30)
                .el("indexbar_refresh_time_interval", 15)
                .el("indexes_table", "hk,china,global")
                .el("hk_indexes_code", MarketInfoHttp.codes(MarketInfoHttp.HK_INDEXES)).el("china_indexes_code", MarketInfoHttp.codes(MarketInfoHttp.CHINA_INDEXES))
                .el("world_indexes_code", MarketInfoHttp.codes(MarketInfoHttp.WORLD_INDEXES))
                .el("HKEXShowBrokerPlate", "Y")
                .el("IsFullVersion", userSettings.getOrDefault("IsFullVersion", "Y"))
                .el("ChartSupported", "HKEX,US")
                .el("LotCalcuationEnabled", "Y")
                .el("SecOrderInputShowTotalAmount", "Y")
                .el("MobDisclaimerVersion", 1)
                .el("SHKDataServerDomain", web)
                .el("DZHIQuoteMeterBaseURL", web + "/dzhi_qm/")
                .el("UrlMobileChartServerHost", web)
                .el("NVChartURLMapping", "ALL," + web.substring(0, web.indexOf("://")) + "," + web.substring(web.indexOf("://") + 3).replace(":", "%3A").replace("/", "%2F") + "%2Fchart%2Fhdata.php")
                .el("LanberelSHKWSEncryptionKey", StandInServers.WS_KEY)
                .el("QuoteMeterSecretKey", StandInServers.WS_KEY)
                .el("SoftwareTokenHelpPageLink", web + "/help/token")
                .el("PushAccountPrefix", s.account != null ? s.account.code + "_" : null)
                .el("IndexBarDisabled", "N");
        String[] langs = {"Eng", "Big5", "GB"};
        String[] codes = {"eng", "big5", "gb"};
        for (int i = 0; i < 3; i++) {
            r.el("UrlMobileDisclaimer" + langs[i], web + "/disclaimer?lang=" + codes[i]);
            r.el("UrlMobileDisclaimer" + langs[i] + "Extra", web + "/disclaimer_extra?lang=" + codes[i]);
            r.el("MobileIPODisclaimer" + langs[i], web + "/ipo_disclaimer?lang=" + codes[i]);
            r.el("FundQuoteURL" + langs[i], web + "/fund_quote?lang=" + codes[i]);
            r.el("MobileFundRPQForm" + langs[i], web + "/rpq?lang=" + codes[i]);
            r.el("UrlMobileCMEAgreement4A" + langs[i], web + "/cme_agreement_4a?lang=" + codes[i]);
            r.el("UrlMobileCMEAgreement7" + langs[i], web + "/cme_agreement_7?lang=" + codes[i]);
        }
        return r;
    }

    // ---------------------------------------------------------------- requests

    public static final String[] INVALID_PASSWORD = {"Invalid password", "密碼無效", "密码无效"};
    private static final String[] LOCKED = {"The account is locked after too many failed logins. Please contact customer service.",
            "登入失敗次數過多，帳戶已被鎖定，請聯絡客戶服務部。", "登入失败次数过多，账户已被锁定，请联络客户服务部。"};
    private static final String[] DEVICE = {"The device could not be verified. Please try again.", "未能核實裝置，請重試。", "未能核实装置，请重试。"};
    private static final String[] SESSION_EXPIRED = {"The session has expired. Please login again.", "連線已逾時，請重新登入。", "连线已逾时，请重新登入。"};
    private static final String[] NOT_LOGGED_IN = {"Please login first.", "請先登入。", "请先登入。"};
    private static final String[] WRONG_SECOND_PASSWORD = {"Incorrect second password", "第二密碼錯誤", "第二密码错误"};
    private static final String[] WRONG_OTP = {"Incorrect or expired one-time password", "一次性密碼錯誤或已過期", "一次性密码错误或已过期"};
    private static final String[] TOO_MANY = {"Too many attempts. Please login again.", "嘗試次數過多，請重新登入。", "尝试次数过多，请重新登入。"};
    private static final String[] STAND_IN_FAULT = {"The stand-in server failed on this request", "模擬伺服器處理此請求時出錯", "模拟服务器处理此请求时出错"};
    private static final String[] NO_PRODUCT = {"Product not found", "找不到產品", "找不到产品"};

    private static final List<String> MARKET_ENQUIRIES = Arrays.asList("product_enq", "product_expiry_enq", "product_info_enq",
            "quote_enq", "mg_quote_enq", "product_master", "product_master_search");

    private static Wire.Reply error(Wire.Request r, String type, String[] texts, String errorCode) {
        return Wire.error(r, type, texts, errorCode);
    }

    Wire.Reply handle(Connection c, Wire.Request r) throws IOException {
        Session s = c.session;
        String t = r.type;
        if (t.equals("keep_alive")) return new Wire.Reply("keep_alive_response", r.msgnum, null).el("status", 0);
        if (t.equals("client_auth")) return clientAuth(c, r);
        // no login waiting for its second factor: the OTP of another flow (a password reset, PasswordResetDesk)
        if ((t.equals("client_2nd_auth") || t.equals("resend_otp")) && s.randomCode == null && handlers.containsKey(t)) return handlers.get(t).reply(c, r);
        if (t.equals("client_2nd_auth")) return secondAuth(c, r);
        if (t.equals("resend_otp")) return resendOtp(s, r);
        if (t.equals("bank_master")) return bankMaster(r);
        if (t.equals("ccy_enq")) return ccyEnquiry(r);
        if (t.equals("exchange_master")) return exchangeMaster(r);
        if (t.equals("exchange_holiday_count")) return holidayCount(r);
        if (MARKET_ENQUIRIES.contains(t)) return marketEnquiry(r);
        Handler handler = handlers.get(t);
        if (handler != null) return handler.reply(c, r);

        // account requests need a login
        if (s.account == null) {
            return error(r, t + "_response", NOT_LOGGED_IN, "SESSION_REQUIRED").el("error_code", "SESSION_REQUIRED");
        }
        Accounts.Account a = s.account;
        if (t.equals("cacc_remark_enq") || t.equals("user_cacc_remark_enq")) {
            Wire.Reply reply = new Wire.Reply(t + "_response", r.msgnum, null).el("status", 0);
            for (Map.Entry<String, String> e : a.remarks.entrySet()) {
                reply.open("remark_detail").el("remark_code", e.getKey()).el("remark", e.getValue()).close("remark_detail");
            }
            return reply;
        }
        if (t.equals("push_device_register") || t.equals("register_push_xinge")) {
            String token = r.get("push_token", r.get("t_push_token"));
            if (token == null) return error(r, "response", new String[] {"No push token", "沒有推送編碼", "没有推送编码"}, "Error.PushToken");
            a.pushTokens.put(r.get("device_id", "?"), token);
            return new Wire.Reply("response", r.msgnum, null).el("status", 0).el("information", "push_registered=" + a.pushTokens.size());
        }
        if (t.equals("unregister_push_xinge")) {
            a.pushTokens.remove(r.get("device_id", "?"));
            return new Wire.Reply("response", r.msgnum, null).el("status", 0).el("information", "push_registered=" + a.pushTokens.size());
        }
        if (t.equals("register_order_trade")) {
            return new Wire.Reply("register_order_trade_response", r.msgnum, null).el("status", 0).el("client_acc_code", a.code);
        }
        if (t.equals("price_quote_info_enq") || t.equals("user_price_quote_info_enq")) return priceQuoteInfo(a, r);
        if (t.equals("extend_session")) return new Wire.Reply("extend_session_response", r.msgnum, null).el("status", 0);
        if (t.equals("client_logout")) {
            loggedIn.remove(a.code, c);
            a.lastLogoutTime = now("yyyy-MM-dd HH:mm:ss");
            s.account = null;
            s.authenticated = false;
            price.issueToken(s.priceToken, "");
            return new Wire.Reply("client_logout_response", r.msgnum, null).el("status", 0).el("client_acc_code", a.code);
        }
        // not served by this stand-in: answered so the app's lock-step goes on, without a prompt
        return new Wire.Reply(t + "_response", r.msgnum, "suppress_gts_msg_prompt").el("status", 1)
                .el("error", "The stand-in trade server does not serve " + t).el("errorCode", "Error.NotServed");
    }

    // ---------------------------------------------------------------- login

    /** The site_device_id the app builds: hex Blowfish(ConnectionKey, "hexTime_nonce__SiteID__md5(SiteID__device_id)"). */
    private boolean deviceTokenValid(Connection c, Wire.Request r) {
        String token = r.get("site_device_id");
        if (token == null || token.equals("") || token.length() % 16 != 0) return false;
        try {
            String plain = new String(Wire.blowfish(Cipher.DECRYPT_MODE, c.connectionKey, Wire.unhex(token)), StandardCharsets.UTF_8).trim();
            String[] parts = plain.split("__");
            if (parts.length != 3 || !parts[1].equals(SITE_ID)) return false;
            if (!parts[2].equalsIgnoreCase(Wire.md5(SITE_ID + "__" + r.get("device_id")))) return false;
            long at = Long.parseLong(parts[0].split("_")[0], 16) * 1000;
            return Math.abs(at - System.currentTimeMillis()) < 24L * 3600 * 1000;
        } catch (RuntimeException e) {
            return false;
        }
    }

    private Wire.Reply clientAuth(Connection c, Wire.Request r) throws IOException {
        Session s = c.session;
        if (!deviceTokenValid(c, r)) return error(r, "client_auth_response", DEVICE, "Error.Device");
        String sessionId = r.get("session_id");
        if (sessionId != null && r.get("pwd") == null && r.get("encrypted_pin") == null) {
            // re-authentication of a session after a reconnect, or a request for the entitlement
            Session old = sessions.get(sessionId);
            if (old == null || old.account == null || !old.authenticated) {
                return error(r, "client_auth_response", SESSION_EXPIRED, "Error.SessionExpired");
            }
            if (old != s) {
                s.account = old.account;
                s.authenticated = true;
                old.account = null;
                sessions.remove(old.id);
                completeLogin(c, s);
            }
            return authReply(s, r);
        }
        Accounts.Account a = accounts.get(r.get("client_acc_code"));
        if (a != null && a.locked()) return error(r, "client_auth_response", LOCKED, "Error.AccountLocked");
        if (a == null || !a.password.equals(r.get("pwd"))) {
            if (a != null) a.failedLogins++;
            return error(r, "client_auth_response", INVALID_PASSWORD, "Error.InvalidPassword");
        }
        a.failedLogins = 0;
        if (s.account != null && s.account != a) loggedIn.remove(s.account.code, c);
        s.account = a;
        s.secondFactorFailures = 0;
        // mode A: the password logs in; the second password is set afterwards (chg_2nd_pwd)
        s.authenticated = a.twoFactorMode.equals("N") || a.twoFactorMode.equals("A");
        if (s.authenticated) {
            completeLogin(c, s);
        } else {
            challenge(s);
        }
        return authReply(s, r);
    }

    /** A new random code (and a one-time password for SMS/e-mail), sent the way the account asks. */
    private void challenge(Session s) {
        s.randomCode = digits(8);
        if (s.account.twoFactorMode.equals("P")) {
            // the second password's characters asked this time: positions a < b of the first six, then the last or second-last
            int a = 1 + random.nextInt(5), b = a + 1 + random.nextInt(6 - a);
            s.hints = "P" + a + "P" + b + "L" + (1 + random.nextInt(2));
        }
        if (s.account.twoFactorMode.equals("S") || s.account.twoFactorMode.equals("E")) {
            s.otp = digits(6);
            s.otpExpiry = System.currentTimeMillis() + OTP_LIFETIME_MILLIS;
            String to = s.account.twoFactorMode.equals("S") ? "SMS to " + s.account.mobile : "e-mail to " + s.account.email;
            System.out.println("[stand-in trade server] " + to + ": one-time password for " + s.account.code + " is " + s.otp);
        }
    }

    private void completeLogin(Connection c, Session s) throws IOException {
        Accounts.Account a = s.account;
        price.issueToken(s.priceToken, a.code);
        // the account's mode and push prefix reach the app in a user_setting sent before the login reply
        c.push(userSetting(s).toString());
        Connection previous = loggedIn.put(a.code, c);
        if (previous != null && previous != c) {
            Session ps = previous.session;
            if (ps != null && ps.account == a) {
                ps.account = null;
                ps.authenticated = false;
            }
            try {
                previous.push(new Wire.Reply("duplicate_login_notification", null, null)
                        .el("status", 0).el("client_acc_id", a.code).toString());
            } catch (IOException e) {
                previous.close();
            }
        }
    }

    private static String mask(String s) {
        if (s == null) return null;
        int at = s.indexOf('@');
        if (at > 1) return s.charAt(0) + "***" + s.substring(at);
        return s.length() > 4 ? "****" + s.substring(s.length() - 4) : s;
    }

    private Wire.Reply authReply(Session s, Wire.Request r) {
        Accounts.Account a = s.account;
        // a user login (one that manages client accounts) is answered as user_auth_response
        boolean user = !a.managedClients.isEmpty();
        Wire.Reply reply = new Wire.Reply(user ? "user_auth_response" : "client_auth_response", r.msgnum, null)
                .el("status", 0)
                .el(user ? "user_code" : "client_acc_code", a.code)
                .el(user ? "account_name" : "client_acc_name", a.name(r.language))
                .el("enable_internet_trading", "Y")
                .el("enable_mobile_trading", "Y")
                .el("alert_change_pwd", "false")
                .el("force_change_pwd", a.mustChangePassword ? "True" : "false")
                .el("last_login_time", a.lastLoginTime)
                .el("last_logout_time", a.lastLogoutTime)
                .el("two_factor_mode", s.authenticated && !a.twoFactorMode.equals("A") ? "N" : a.twoFactorMode)
                .el("msg_tag", r.get("msg_tag"))
                .el("client_session_id", s.id);
        if ("Y".equals(r.get("require_price_entitlement"))) reply.el("price_entitlement", a.priceEntitlement);
        if (a.twoFactorMode.equals("A")) reply.el("restrict_activation_setup", a.restrictActivationSetup ? "True" : "False");
        if (user) {
            reply.el("default_acc", a.managedClients.get(0)).open("managed_clients");
            for (String code : a.managedClients) {
                Accounts.Account m = accounts.get(code);
                reply.open("client").el("client_acc_code", m.code).el("client_acc_name", m.name(r.language))
                        .el("enable_internet_trading", "Y").el("enable_mobile_trading", "Y").el("client_acc_type", "M").close("client");
            }
            reply.close("managed_clients");
        }
        if (!s.authenticated) {
            reply.el("random_code", s.randomCode);
            if (a.twoFactorMode.equals("P")) reply.el("second_pwd_hints", s.hints);
            if (a.twoFactorMode.equals("S")) reply.el("mobile", mask(a.mobile));
            if (a.twoFactorMode.equals("E")) reply.el("email", mask(a.email));
        } else {
            a.lastLoginTime = now("yyyy-MM-dd HH:mm:ss");
        }
        return reply;
    }

    private Wire.Reply secondAuth(Connection c, Wire.Request r) throws IOException {
        Session s = c.session;
        Accounts.Account a = s.account;
        if (a == null || s.randomCode == null) return error(r, "client_2nd_auth_response", NOT_LOGGED_IN, "Error.NotLoggedIn");
        boolean otpMode = !a.twoFactorMode.equals("P");
        String code = otpMode ? (System.currentTimeMillis() < s.otpExpiry ? s.otp : null) : askedCharacters(a.secondPassword, s.hints);
        // a software token ("T"): the code after the random_code prefix, checked against the account's tokens
        String token = r.get("token");
        if (a.twoFactorMode.equals("T") && token != null && token.startsWith(s.randomCode)
                && TokenServer.accepts(a, token.substring(s.randomCode.length()))) code = token.substring(s.randomCode.length());
        // the app sends DebugLog.authToken(random_code, code) = random_code + code
        if (code == null || !(s.randomCode + code).equals(r.get("token"))) {
            if (++s.secondFactorFailures >= MAX_SECOND_FACTOR_FAILURES) {
                s.account = null;
                s.randomCode = null;
                s.otp = null;
                return error(r, "client_2nd_auth_response", TOO_MANY, "Error.TooManyAttempts");
            }
            return error(r, "client_2nd_auth_response", otpMode ? WRONG_OTP : WRONG_SECOND_PASSWORD, "Error.SecondFactor");
        }
        s.authenticated = true;
        s.randomCode = null;
        s.otp = null;
        if (r.get("reset_pwd") != null && !r.get("reset_pwd").equals("N") && !r.get("reset_pwd").equals("")) {
            a.password = r.get("reset_pwd");
        }
        completeLogin(c, s);
        Wire.Reply reply = new Wire.Reply("client_2nd_auth_response", r.msgnum, null)
                .el("status", 0)
                .el("client_acc_code", a.code)
                .el("client_acc_name", a.name(r.language))
                .el("enable_internet_trading", "Y")
                .el("enable_mobile_trading", "Y")
                .el("last_login_time", a.lastLoginTime)
                .el("two_factor_mode", "N")
                .el("price_entitlement", a.priceEntitlement)
                .el("client_session_id", s.id);
        a.lastLoginTime = now("yyyy-MM-dd HH:mm:ss");
        return reply;
    }

    /** The characters of the second password that second_pwd_hints asked for ("P2P5L1": 2nd, 5th and last). */
    private static String askedCharacters(String pw, String hints) {
        if (pw == null || hints == null || pw.length() < 8) return null;
        int a = hints.charAt(1) - '0', b = hints.charAt(3) - '0', c = hints.charAt(5) - '0';
        return "" + pw.charAt(a - 1) + pw.charAt(b - 1) + pw.charAt(pw.length() - c);
    }

    private Wire.Reply resendOtp(Session s, Wire.Request r) {
        Accounts.Account a = s.account;
        if (a == null || s.authenticated || a.twoFactorMode.equals("P") || a.twoFactorMode.equals("N")) {
            return error(r, "resend_otp_response", NOT_LOGGED_IN, "Error.NotLoggedIn");
        }
        challenge(s);
        return new Wire.Reply("resend_otp_response", r.msgnum, null).el("status", 0).el("random_code", s.randomCode);
    }

    // ---------------------------------------------------------------- login cascade

    private Wire.Reply bankMaster(Wire.Request r) {
        String usage = r.get("type", "D");
        Wire.Reply reply = new Wire.Reply("bank_master_response", r.msgnum, null).el("status", 0);
        for (String[] b : Accounts.BANKS) {
            if (!b[4].contains(usage)) continue;
            reply.open("bank").el("ccy", b[0]).el("bank_code", b[1]).el("bank_name", b[2]).el("bank_acc", b[3]).close("bank");
        }
        return reply;
    }

    private Wire.Reply ccyEnquiry(Wire.Request r) {
        Wire.Reply reply = new Wire.Reply("ccy_enq_response", r.msgnum, null).el("status", 0);
        boolean first = true;
        synchronized (market) {
            for (Map.Entry<String, Double> e : market.rates.entrySet()) {
                reply.open("currency").el("ccy", e.getKey()).el("base_ccy", first ? "Y" : "N")
                        .el("rate", String.format(Locale.ENGLISH, "%.4f", e.getValue())).close("currency");
                first = false;
            }
        }
        return reply;
    }

    private Wire.Reply exchangeMaster(Wire.Request r) {
        boolean internetOnly = "I".equals(r.get("input_channel"));
        Wire.Reply reply = new Wire.Reply("exchange_master_response", r.msgnum, null).el("status", 0);
        for (Market.Exchange e : market.exchanges.values()) {
            reply.open("exchange").el("exchange_code", e.code).el("disallow_order_input", e.orderInput ? "N" : "Y");
            if ("Y".equals(r.get("show_order_type"))) {
                reply.open("ordertypes");
                for (int i = 0; i < e.orderTypes.length; i++) {
                    String[] ot = e.orderTypes[i];
                    if (internetOnly && !ot[1].equals("Y")) continue;
                    reply.open("order_type").el("ordertype", ot[0]).el("internet_enabled", ot[1]);
                    if ("Y".equals(r.get("show_default_order_type"))) reply.el("default_order_type", i == 0 ? "Y" : "N");
                    reply.close("order_type");
                }
                reply.close("ordertypes");
            }
            reply.close("exchange");
        }
        return reply;
    }

    private Wire.Reply holidayCount(Wire.Request r) {
        int offset;
        try {
            offset = Math.abs(Integer.parseInt(r.get("day_offset", "0")));
            if (offset > 3660) throw new NumberFormatException("more than ten years");
        } catch (NumberFormatException e) {
            return error(r, "exchange_holiday_count_response", new String[] {"Invalid day offset", "日數無效", "日数无效"}, "Error.DayOffset");
        }
        Wire.Reply reply = new Wire.Reply("exchange_holiday_count_response", r.msgnum, null).el("status", 0).el("day_offset", offset);
        for (Market.Exchange e : market.exchanges.values()) {
            reply.open("exchange").el("exchange_code", e.code).el("holiday_count", e.holidayCount(offset)).close("exchange");
        }
        return reply;
    }

    /** One access method per exchange the account is entitled to: exchange|type|category|source|expiry. */
    private Wire.Reply priceQuoteInfo(Accounts.Account a, Wire.Request r) {
        Wire.Reply reply = new Wire.Reply(r.type + "_response", r.msgnum, null).el("status", 0).open("iv_access_methods");
        for (String ent : a.priceEntitlement.split(",")) {
            String[] f = ent.split("\\|");
            if (f.length < 5) continue;
            reply.open("method").el("md_ivcode", f[3]).el("md_exchange_code", f[0]).el("md_offset_time", f[1].equals("D") ? 900 : 0)
                    .el("md_login", a.code).el("md_mob_conn_info", "127.0.0.1:" + price.port()).close("method");
        }
        return reply.close("iv_access_methods");
    }

    // ---------------------------------------------------------------- market

    private Wire.Reply marketEnquiry(Wire.Request r) {
        String t = r.type;
        String lang = r.language;
        if (t.equals("product_enq")) {
            Wire.Reply reply = new Wire.Reply("product_enq_response", r.msgnum, null).el("status", 0)
                    .el("last_process_product_master_time", market.productMasterTime).open("products");
            for (Market.Product p : market.search(r.get("search_keyword"), r.get("exchange_code"))) {
                reply.open("product").el("product_code", p.code).el("name", p.name(lang)).el("counter_id", p.counterId)
                        .el("exchange_code", p.exchange).close("product");
            }
            return reply.close("products");
        }
        if (t.equals("product_expiry_enq")) {
            // the asked products that are no longer in the market
            Wire.Reply reply = new Wire.Reply("product_expiry_enq_response", r.msgnum, null).el("status", 0)
                    .el("last_process_product_master_time", market.productMasterTime).open("products");
            for (String key : r.get("product_id", "").split(",")) {
                String[] f = key.trim().split(":");
                if (f.length == 2 && market.product(f[0], f[1]) == null) {
                    reply.open("product").el("product_code", f[1]).el("exchange_code", f[0]).close("product");
                }
            }
            return reply.close("products");
        }
        if (t.equals("product_master") || t.equals("product_master_search")) {
            List<Market.Product> list = market.search(t.equals("product_master") ? "" : r.get("keyword"), r.get("exchange_code"));
            if ("contract_month DESC".equals(r.get("sorting"))) {
                Collections.sort(list, new Comparator<Market.Product>() {
                    public int compare(Market.Product x, Market.Product y) {
                        return y.contract_month.compareTo(x.contract_month);
                    }
                });
            }
            Wire.Reply reply = new Wire.Reply(t + "_response", r.msgnum, null).el("status", 0).open("products");
            for (Market.Product p : list) {
                // the app's product tree reads product_type FUT/OPT/STK and sub type S (stock) or F
                // (future), and drops a product without a contract month: stocks carry "-"
                boolean future = p.product_type.equals("F");
                reply.open("product").el("product_code", p.code).el("name", p.name(lang)).el("exchange_code", p.exchange)
                        .el("product_group", p.product_group).el("product_type", future ? "FUT" : "STK")
                        .el("product_sub_type", future ? "F" : "S")
                        .el("contract_month", p.contract_month.equals("") ? "-" : p.contract_month).el("contract_size", p.lot)
                        .el("eng_name", p.names[0]).el("big5_name", p.names[1]).el("gb_name", p.names[2]).close("product");
            }
            return reply.close("products");
        }
        Market.Product p = t.equals("quote_enq") ? market.productByCounterId(r.get("counter_id", ""))
                : market.product(r.get("exchange_code", ""), r.get("product_code", ""));
        if (p == null) return error(r, t + "_response", NO_PRODUCT, "Error.ProductNotFound");
        synchronized (market) {
            if (t.equals("product_info_enq")) {
                return new Wire.Reply("product_info_enq_response", r.msgnum, null).el("status", p.suspended ? "S" : "0")
                        .el("exchange_code", p.exchange).el("product_code", p.code);
            }
            if (t.equals("mg_quote_enq")) {
                return new Wire.Reply("mg_quote_enq_response", r.msgnum, null).el("status", 0)
                        .el("exchange_code", p.exchange).el("product_code", p.code).el("command", "QUOTE")
                        .el("name", p.name(lang)).el("full_name", p.name(lang)).el("lot_size", p.lot)
                        .el("nominal", Market.price(p.last)).el("prev_close", Market.price(p.prevClose))
                        .el("day_open", Market.price(p.open)).el("day_high", Market.price(p.high)).el("day_low", Market.price(p.low))
                        .el("day_volume", p.volume).el("day_turnover", String.format(Locale.ENGLISH, "%.0f", p.turnover))
                        .el("bid", Market.price(p.bid)).el("ask", Market.price(p.ask))
                        .el("bid_volume", p.bidQty).el("ask_volume", p.askQty)
                        .el("updated", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH).format(new Date(p.updated)))
                        .el("mg_updated", now("yyyy-MM-dd HH:mm:ss"))
                        .el("pf_updated", new SimpleDateFormat("HH:mm:ss", Locale.ENGLISH).format(new Date(p.updated)));
            }
            if (t.equals("quote_enq")) {
                double limit = p.prevClose * 0.1;
                return new Wire.Reply("quote_enq_response", r.msgnum, null).el("status", 0)
                        .open("trade_info").el("counter_id", p.counterId).el("delay_indicator", "N").el("exchange", p.exchange)
                        .el("symbol", p.code).el("last_done", Market.price(p.last)).el("lot_size", p.lot)
                        .el("upper_limit", Market.price(p.prevClose + limit)).el("lower_limit", Market.price(p.prevClose - limit))
                        .open("settle_ccys").open("settle_ccy").el("settle_ccy_value", p.ccy).close("settle_ccy").close("settle_ccys")
                        .close("trade_info")
                        .open("counter_info").el("counter_name", p.name(lang)).el("pmp_topic", p.exchange + "." + p.code).close("counter_info")
                        .open("market_depth").el("pmp_topic", p.exchange + "." + p.code + ".depth").close("market_depth")
                        .open("basic_stock_info")
                        .open("stock_data").el("market_cap", String.format(Locale.ENGLISH, "%.0f", p.last * p.lot * 1000000))
                        .el("week_52_high", Market.price(Math.max(p.high, p.prevClose * 1.25)))
                        .el("week_52_low", Market.price(Math.min(p.low, p.prevClose * 0.8))).close("stock_data")
                        .close("basic_stock_info");
            }
        }
        return error(r, t + "_response", NO_PRODUCT, "Error.ProductNotFound");
    }
}
