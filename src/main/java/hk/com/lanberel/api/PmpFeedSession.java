/*
 * Bridges price registrations to push-feed servers, with one session per server URL. A
 * RegisterMessage given to queueMessage adds its normalized code to the topic lists and schedules
 * a connect; the connect task creates the PmpClient if needed and logs in, and handleClientConfig
 * then subscribes every topic with the fixed field list. Each subscribe update is merged into a
 * per-topic field cache and rendered by buildPriceResponse into a tab-separated key=value record
 * for FeedCallback.onData. A code message or a status of 2 or more drops the connection and
 * reconnects after 3 seconds, and an UnregisterRequest triggers a debounced unsubscribe on every
 * session. Work runs on Timer threads and in the handle methods; only scheduleConnect is
 * synchronized.
 */
package hk.com.lanberel.api;

import app.api.ResponseHandler;
import app.api.SubscribeRequest;
import app.api.TopicItem;
import app.pmp.model.PmpException;
import app.model.ClientConfig;
import app.model.CodeMessage;
import app.model.FormatItem;
import app.model.KeyMessage;
import app.model.QueryResult;
import app.model.StatusMessage;
import app.model.SubscribeResult;
import app.model.SubscribeValue;
import app.model.ValueResult;
import app.net.push.PmpClient;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class PmpFeedSession implements ResponseHandler {
    /**
     * Process-wide map from target URL to session; getSession adds entries and this class never
     * removes them.
     */
    private static HashMap<String, PmpFeedSession> sessions;
    /**
     * Null until the first connect task runs, and null again after a code message or a status of 2
     * or more. Package-private so UnsubscribeTask can read its status.
     */
    PmpClient connection;
    private FeedCallback callback;
    private String targetUrl;
    /**
     * Last known value of each field per topic. Updates are merged in, so a partial update still
     * yields a full record.
     */
    private HashMap<String, JSONObject> priceFields;
    /**
     * Replaced on each scheduleConnect, so only the most recently scheduled connect can still be
     * pending.
     */
    private Timer connectTimer;
    /**
     * Replaced by rescheduleUnsubscribe to debounce unsubscribe requests.
     */
    private Timer unsubscribeTimer;
    /**
     * Distinct tick codes, resubscribed after each client config and whenever a connect finds
     * status 0.
     */
    private ArrayList<String> topics;
    /**
     * Holds the same distinct codes in registration order; nothing here removes entries, so
     * unsubscribeTopics covers all of them.
     */
    private ArrayList<String> pendingTopics;

    static {
        PmpFeedSession.sessions = new HashMap<String, PmpFeedSession>();
    }

    public PmpFeedSession() {
        this.priceFields = new HashMap<String, JSONObject>();
        this.connectTimer = new Timer();
        this.unsubscribeTimer = new Timer();
        this.topics = new ArrayList<String>();
        this.pendingTopics = new ArrayList<String>();
    }

    public static void rescheduleUnsubscribe() {
        for (final PmpFeedSession session : PmpFeedSession.sessions.values()) {
            // The timer is cancelled and replaced on every call, so a burst of calls within 100 ms
            // sends one unsubscribe per session. This runs over all sessions, not just the
            // caller's.
            session.unsubscribeTimer.cancel();
            session.unsubscribeTimer = new Timer();
            session.unsubscribeTimer.schedule(new UnsubscribeTask(session), 100L);
        }
    }

    public void setCallback(final FeedCallback callback) {
        this.callback = callback;
    }

    // Quote fields followed by the ten-level depth fields
    private static String getFieldList() {
        // Level i owns ids 10000+10i through 10000+10i+5, e.g. level 2 is 10020 to 10025. The same
        // string goes into every subscribe and unsubscribe request.
        return String.format("%s,%s", "1,2,3,7,8,9,10,11,13,18,5,6,15,16,30",
                "10002,10001,10000,10003,10004,10005,10012,10011,10010,10013,10014,10015,10022,10021,10020,10023,10024,10025,10032,10031,10030,10033,10034,10035,10042,10041,10040,10043,10044,10045,10052,10051,10050,10053,10054,10055,10062,10061,10060,10063,10064,10065,10072,10071,10070,10073,10074,10075,10082,10081,10080,10083,10084,10085,10092,10091,10090,10093,10094,10095");
    }

    /**
     * Returns the session for the server URL that the token's feed prefix resolves to, creating
     * and registering it on first use. Tokens whose prefixes resolve to the same URL share one
     * session.
     */
    public static PmpFeedSession getSession(final String token, final boolean tls, final boolean nonZip) {
        final HashMap<String, PmpFeedSession> failSafeSessions = PmpFeedSession.sessions;
        final String[] queue = token.split(":");
        // The prefix is the text before the first colon, e.g. "HK:700" gives "HK"; a token without
        // a colon is used whole.
        final String feedPrefix = ((queue.length > 0) ? queue[0] : null);
        final String targetUrl = SessionManager.getInstance().pqServerEnquiry.getTargetURLString(feedPrefix, tls, nonZip);
        PmpFeedSession theSession = failSafeSessions.get(targetUrl);
        if (theSession == null) {
            theSession = new PmpFeedSession();
            theSession.targetUrl = targetUrl;
            PmpFeedSession.sessions.put(targetUrl, theSession);
        }
        return theSession;
    }

    /**
     * Abbreviates a numeric string, e.g. "2500" gives "2.50K" and "100" gives "100.0". Text that
     * does not parse, such as a depth value already abbreviated on an earlier update, is returned
     * unchanged.
     */
    private String formatNumber(final String raw) {
        String formatted = raw;
        try {
            final double value = Double.parseDouble(raw);
            formatted = this.formatAbbreviated(Double.valueOf(value));
        } catch (Throwable t) {
        }
        return formatted;
    }

    /**
     * Thresholds are checked from largest down, with two decimals, e.g. 1500000 gives "1.50M".
     * Values under 1000, including negatives, come back as Double.toString.
     */
    private String formatAbbreviated(final Double value) {
        if (value >= 1.0E9) {
            return String.format("%.2f%s", value / 1.0E9, "B");
        }
        if (value >= 1000000.0) {
            return String.format("%.2f%s", value / 1000000.0, "M");
        }
        if (value >= 1000.0) {
            return String.format("%.2f%s", value / 1000.0, "K");
        }
        return value + "";
    }

    /**
     * Merges one update into the topic's cached fields and renders the full cached state as one
     * UTF-8 record. A field 9, 11 or 10 that is not numeric makes parseDouble throw out of this
     * method, so the caller drops that update's record.
     */
    public byte[] buildPriceResponse(final JSONObject json, final String topic) throws Exception {
        JSONObject message = this.priceFields.get(topic);
        if (message == null) {
            this.priceFields.put(topic, message = new JSONObject());
        }
        final Iterator<String> iterator = json.keys();
        while (iterator.hasNext()) {
            try {
                final String key = iterator.next();
                final String value = json.getString(key);
                // A "-" value is skipped, so the field keeps its previous cached value.
                if (value.equals("-")) {
                    continue;
                }
                message.put(key, value);
                new StringBuilder().append("MessageListener : subscribeCallback value :: ").append(key).append(" ").append(value)
                        .toString();
            } catch (Throwable t) {
                new StringBuilder().append("MessageListener : subscribeCallback value :: ").append(t.getMessage())
                        .append("  :").append(t.getMessage()).toString();
                t.printStackTrace();
            }
        }
        final String today = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH)
                .format(System.currentTimeMillis());
        final StringBuilder priceString = new StringBuilder();
        if (message.has("3")) {
            new StringBuilder().append("pmp_fid_symbol : ok ").append(message.get("3")).append(" ").append(message.hashCode())
                    .append(" ").append(topic).toString();
            final Object emoji = "";
            // The record starts with an empty marker, the symbol from field 3 and the word QUOTE,
            // all tab-separated; without field 3 the symbol slot is empty.
            priceString.append(String.format("%s\t%s\t%s", emoji, message.get("3"), "QUOTE"));
        } else {
            final Object emoji = "";
            new StringBuilder().append("pmp_fid_symbol : not ok  ").append(message.hashCode()).append(" ").append(topic)
                    .toString();
            final Object defaultValue = "";
            priceString.append(String.format("%s\t%s\t%s", emoji, defaultValue, "QUOTE"));
        }
        // Commas are stripped in the cached object itself, so "1,234.5" is stored as "1234.5" and
        // parses as a number below.
        if (message.has("18")) {
            message.put("18", message.getString("18").replace(",", ""));
        }
        if (message.has("9")) {
            message.put("9", message.getString("9").replace(",", ""));
        }
        if (message.has("7")) {
            message.put("7", message.getString("7").replace(",", ""));
        }
        if (message.has("8")) {
            message.put("8", message.getString("8").replace(",", ""));
        }
        if (message.has("13")) {
            message.put("13", message.getString("13").replace(",", ""));
        }
        if (message.has("11")) {
            message.put("11", message.getString("11").replace(",", ""));
        }
        if (message.has("10")) {
            message.put("10", message.getString("10").replace(",", ""));
        }
        if (message.has("5")) {
            message.put("5", message.getString("5").replace(",", ""));
        }
        if (message.has("6")) {
            message.put("6", message.getString("6").replace(",", ""));
        }
        if (message.has("15")) {
            message.put("15", message.getString("15").replace(",", ""));
        }
        if (message.has("16")) {
            message.put("16", message.getString("16").replace(",", ""));
        }
        // Each present field is appended as a tab, the numeric key, "=" and the value.
        if (message.has("1")) {
            priceString.append(
                    String.format("\t%d=%s", PriceStreamingManager.DESCRIPTION_KEY, message.getString("1")));
        }
        // Fields 18 and 9 are both written under DEFAULT_TEXT_KEY, with 18 first.
        if (message.has("18")) {
            priceString.append(String.format("\t%d=%s", PriceStreamingManager.DEFAULT_TEXT_KEY,
                    message.getString("18")));
        }
        if (message.has("9")) {
            priceString.append(String.format("\t%d=%s", PriceStreamingManager.DEFAULT_TEXT_KEY,
                    message.getString("9")));
        }
        if (message.has("7")) {
            priceString.append(
                    String.format("\t%d=%s", PriceStreamingManager.RESERVED_KEY_5, message.getString("7")));
        }
        if (message.has("8")) {
            priceString.append(
                    String.format("\t%d=%s", PriceStreamingManager.RESERVED_KEY_6, message.getString("8")));
        }
        if (message.has("13")) {
            priceString.append(
                    String.format("\t%d=%s", PriceStreamingManager.RESERVED_KEY_4, message.getString("13")));
        }
        // The difference is printed with six decimals, e.g. 9 = "10.5" and 11 = "10.2" give
        // 0.300000.
        if (message.has("9") && message.has("11")) {
            priceString.append(String.format("\t%d=%f", PriceStreamingManager.RESERVED_KEY_3,
                    Double.parseDouble(message.getString("9")) - Double.parseDouble(message.getString("11"))));
        }
        // The value is scaled by 1000 before abbreviating, e.g. a field value of "1,500" becomes
        // 1500, then 1500000, then "1.50M".
        if (message.has("10")) {
            final String volume = this.formatAbbreviated(Double.parseDouble(message.getString("10")) * 1000.0);
            priceString.append(
                    String.format("\t%d=%s", PriceStreamingManager.RESERVED_KEY_8, volume));
        }
        if (message.has("5")) {
            priceString.append(
                    String.format("\t%d=%s", PriceStreamingManager.RESERVED_KEY_11, message.getString("5")));
        }
        if (message.has("6")) {
            priceString.append(
                    String.format("\t%d=%s", PriceStreamingManager.RESERVED_KEY_12, message.getString("6")));
        }
        if (message.has("15")) {
            priceString.append(
                    String.format("\t%d=%s", PriceStreamingManager.RESERVED_KEY_24, message.getString("15")));
        }
        if (message.has("16")) {
            priceString.append(
                    String.format("\t%d=%s", PriceStreamingManager.RESERVED_KEY_25, message.getString("16")));
        }
        // The topic is appended on every record, even when no other field is present.
        priceString.append(String.format("\t%d=%s", PriceStreamingManager.RESERVED_KEY_20001, topic));
        // Each level is written as ",a,b@" from offsets 0 and 1, e.g. "1,234" and "50000" at level
        // 0 give ",1.23K,50.00K@".
        if (message.has("10002") && message.has("10000") && message.has("10001")) {
            priceString.append(String.format("\t%d=", PriceStreamingManager.RESERVED_KEY_18));
            for (int i = 0; i < 10; ++i) {
                try {
                    final String buy1i = String.format("%d", 10000 + i * 10 + 0);
                    final String buy1j = String.format("%d", 10000 + i * 10 + 1);
                    // Abbreviated values are written back into the cache, which is why
                    // formatNumber must pass unparseable text through.
                    message.put(buy1i, this.formatNumber(message.getString(buy1i).replace(",", "")));
                    message.put(buy1j, this.formatNumber(message.getString(buy1j).replace(",", "")));
                    priceString.append(String.format(",%s,%s@", message.getString(buy1i), message.getString(buy1j)));
                } catch (Throwable t2) {
                    // Stops at the first level with a missing field, because getString throws; the
                    // levels already appended stay in the record.
                    break;
                }
            }
        }
        // Second depth block, built from offsets 3 and 4 of each level under RESERVED_KEY_19, with
        // the same stop rule.
        if (message.has("10005") && message.has("10003") && message.has("10003")) {
            priceString.append(String.format("\t%d=", PriceStreamingManager.RESERVED_KEY_19));
            for (int i = 0; i < 10; ++i) {
                try {
                    final String buy1i = String.format("%d", 10000 + i * 10 + 3);
                    final String buy1j = String.format("%d", 10000 + i * 10 + 4);
                    message.put(buy1i, this.formatNumber(message.getString(buy1i).replace(",", "")));
                    message.put(buy1j, this.formatNumber(message.getString(buy1j).replace(",", "")));
                    priceString.append(String.format(",%s,%s@", message.getString(buy1i), message.getString(buy1j)));
                } catch (Throwable t3) {
                    break;
                }
            }
        }
        new StringBuilder().append("MessageListener price_response_string : ").append(priceString).toString();
        return priceString.toString().getBytes("UTF-8");
    }

    /**
     * Always returns false; only RegisterMessage and UnregisterRequest have any effect, and every
     * other message type is ignored.
     */
    public boolean queueMessage(final ProtocolMessage new_message) {
        if (new_message == null) {
            return false;
        }
        if (new_message instanceof RequestMessage) {
            return false;
        }
        if (new_message instanceof LoginMessage) {
            return false;
        }
        if (new_message instanceof UnregisterRequest) {
            // Schedules unsubscribes across every session, not only this one.
            rescheduleUnsubscribe();
            return false;
        }
        if (new_message instanceof KeepAliveMessage) {
            return false;
        }
        if (new_message instanceof RegisterMessage) {
            // The code string must contain a colon, or this throws ArrayIndexOutOfBoundsException
            // to the caller. The text between the first and second colon is the tick code, e.g.
            // "HK:700" gives "700".
            String tickCode = ((RegisterMessage) new_message).getCodeString().split(":")[1];
            new StringBuilder().append("MessageListener 1 :   : queueMessage PriceRegisterRequestMessage ")
                    .append(tickCode).toString();
            // The regex matches two literal backslashes, so a tick code that already contains a
            // doubled backslash is used as it is.
            final String[] arr2 = tickCode.split("\\\\\\\\");
            if (arr2.length > 1) {
                new StringBuilder().append("reconstructFeedCode 2 : ").append(tickCode).toString();
            } else {
                // Otherwise each part between single backslashes gets a doubled-backslash prefix
                // and empty parts are dropped, e.g. A\B and \A\B both become \\A\\B, and 700
                // becomes \\700.
                final String[] arr3 = tickCode.split("\\\\");
                final StringBuilder result = new StringBuilder();
                for (int r = 0; r < arr3.length; ++r) {
                    new StringBuilder().append("reconstructFeedCode 1 : ").append(arr3[r]).toString();
                    if (!arr3[r].isEmpty()) {
                        result.append(String.format("\\\\%s", arr3[r]));
                    }
                }
                new StringBuilder().append("reconstructFeedCode 3 : ").append(result.toString()).toString();
                tickCode = result.toString();
            }
            // Both lists skip duplicates, so registering the same code again only reschedules the
            // connect.
            if (!this.topics.contains(tickCode)) {
                this.topics.add(tickCode);
            }
            new StringBuilder().append("MessageListener 1 :   : queueMessage PriceRegisterRequestMessage ")
                    .append(tickCode).append(" ")
                    .append(this.topics.size()).toString();
            if (!this.pendingTopics.contains(tickCode)) {
                this.pendingTopics.add(tickCode);
            }
            // Each registration pushes the connect back to 300 ms from now, so several
            // registrations in quick succession lead to one connect.
            this.scheduleConnect(300);
            return false;
        }

        return false;
    }

    /**
     * Synchronized so timer replacement from queueMessage and from the status and code handlers
     * happens one call at a time. The latest call's delay wins, and earlier connects that have not
     * yet run are cancelled.
     */
    synchronized void scheduleConnect(final int delay) {
        new StringBuilder().append("MessageListener : subscribeQueryConfirmCallback : loginPMP ")
                .append(this.targetUrl)
                .toString();
        this.connectTimer.cancel();
        (this.connectTimer = new Timer()).schedule(new TimerTask() {
            @Override
            public void run() {
                // With status 0 all topics are resubscribed at once; login is still attempted
                // afterwards.
                if (connection != null && connection.getStatus() == 0) {
                    subscribeTopics(topics, getFieldList());
                }
                // The client is created lazily here with a 5000 ms connection timeout; if creation
                // fails, connection stays null.
                if (connection == null) {
                    try {
                        PmpFeedSession.this.connection = new PmpClient(PmpFeedSession.this.targetUrl,
                                PmpFeedSession.this, 2);
                        PmpFeedSession.this.connection.setConnectionTimeout(5000);
                    } catch (PmpException e) {
                        e.printStackTrace();
                    } catch (Throwable ex) {
                        ex.printStackTrace();
                    }
                }
                // Login runs on each firing, including right after a new client is made. A null
                // connection throws here and is only printed, leaving the next scheduleConnect to
                // retry.
                try {
                    new StringBuilder().append("MessageListener : pmpConnection : loginPMP ")
                            .append(connection.getStatus()).toString();
                    connection.login("", "");
                } catch (PmpException e) {
                    e.printStackTrace();
                } catch (Throwable ex) {
                    ex.printStackTrace();
                }
            }
        }, delay);
    }

    /**
     * Sends one request of type 1 holding a TopicItem per topic, each asking for the full field
     * list; a send failure is printed and not retried here.
     */
    private void subscribeTopics(final ArrayList<String> topics, final String fieldList) {
        final SubscribeRequest subrequest = new SubscribeRequest();
        final TopicItem[] items = new TopicItem[topics.size()];
        for (int i = 0; i < topics.size(); ++i) {
            new StringBuilder().append("MessageListener : subscribeTopics : ").append(topics.get(i)).append("<<<>>>>")
                    .append(fieldList).toString();
            items[i] = new TopicItem();
            items[i].setTopicName(topics.get(i));
            items[i].setFileds(fieldList);
        }
        subrequest.setRequestType(1);
        subrequest.setSubscribeOrQueryBean(items);
        try {
            this.connection.send(subrequest);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void handleValueResult(final ValueResult value) throws PmpException {
        new StringBuilder().append("MessageListener : subscribeQueryConfirmCallback : ").append(value.toString())
                .toString();
        new StringBuilder().append("MessageListener : pmpConnection : subscribeQueryConfirmCallback ").append(this.connection.getStatus())
                .toString();
    }

    @Override
    public void handleClientConfig(final ClientConfig clientConfig) throws PmpException {
        new StringBuilder().append("MessageListener : loginCallback: ").append(clientConfig.toString()).toString();
        new StringBuilder().append("MessageListener : pmpConnection : loginCallback ").append(this.connection.getStatus()).append(" ").append(getFieldList()).toString();
        // Topics registered before the connection existed are subscribed here, once the client
        // config arrives.
        this.subscribeTopics(this.topics, getFieldList());
    }

    /**
     * Sends a type 2 request for every entry in pendingTopics, with the same field list used for
     * subscribing. A send failure, including one from a null connection, is caught and printed.
     */
    public void unsubscribeTopics() {
        final ArrayList<String> topics = this.pendingTopics;
        final String fieldList = getFieldList();
        final SubscribeRequest subrequest = new SubscribeRequest();
        final TopicItem[] items = new TopicItem[topics.size()];
        for (int i = 0; i < topics.size(); ++i) {
            items[i] = new TopicItem();
            items[i].setTopicName(topics.get(i));
            items[i].setFileds(fieldList);
        }
        subrequest.setRequestType(2);
        subrequest.setSubscribeOrQueryBean(items);
        try {
            this.connection.send(subrequest);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void handleSubscribeResult(final SubscribeResult subscribeResult) throws PmpException {
        new StringBuilder().append("MessageListener : subscribeCallback : ").append(subscribeResult.toString()).toString();
        new StringBuilder().append("MessageListener : pmpConnection : subscribeCallback ").append(this.connection.getStatus()).toString();
        final SubscribeValue[] returnValues = subscribeResult.getSubscribeReturnValues();
        try {
            // A failure outside the per-item try, such as malformed JSON in an item, abandons the
            // rest of this result.
            for (int i = 0; i < returnValues.length; ++i) {
                final FormatItem[] item = returnValues[i].getItem();
                for (final FormatItem formatItem : item) {
                    final JSONObject json = new JSONObject(formatItem.getVal());
                    // A failure while building one record skips only that item; the loop continues
                    // with the next one.
                    try {
                        final byte[] data = this.buildPriceResponse(json, returnValues[i].getTpc());
                        // With no callback set, records are still built, so the field cache stays
                        // current.
                        if (this.callback != null && data != null) {
                            this.callback.onData(data, returnValues[i].getTpc());
                        }
                    } catch (Throwable tx) {
                        tx.printStackTrace();
                    }
                }
            }
        } catch (Throwable t) {
            new StringBuilder().append("MessageListener : subscribeCallback value ::   :").append(t.getMessage())
                    .toString();
            t.printStackTrace();
        }
    }

    @Override
    public void handleQueryResult(final QueryResult queryResult) throws PmpException {
        new StringBuilder().append("MessageListener : queryCallback : ").append(queryResult.toString()).toString();
        new StringBuilder().append("MessageListener : pmpConnection : queryCallback ").append(this.connection.getStatus()).toString();
    }

    @Override
    public void handleStatusMessage(final StatusMessage statusMessage) throws PmpException {
        new StringBuilder().append("MessageListener : connectionStatusCallback : ").append(statusMessage.getStatus()).append(" ").append(statusMessage.toString()).toString();
        new StringBuilder().append("MessageListener : pmpConnection : connectionStatusCallback ").append(this.connection.getStatus()).toString();
        try {
            final int status = Integer.parseInt(statusMessage.getStatus());
            // A status of 2 or more drops the client and reconnects after 3000 ms without
            // notifying the callback. Lower or unparseable statuses report onStatus("", 1).
            if (status >= 2) {
                this.connection = null;
                this.scheduleConnect(3000);
                return;
            }
        } catch (Throwable t) {
        }
        if (this.callback != null) {
            this.callback.onStatus("", 1);
        }
    }

    @Override
    public void handleKeyMessage(final KeyMessage keyMessage) throws PmpException {
        new StringBuilder().append("MessageListener : debugCallback : ").append(keyMessage.toString()).toString();
        new StringBuilder().append("MessageListener : pmpConnection : debugCallback ").append(this.connection.getStatus()).toString();
    }

    @Override
    public void handleCodeMessage(final CodeMessage codeMessage) {
        new StringBuilder().append("MessageListener : exceptionCallback : ").append(codeMessage.toString()).toString();
        new StringBuilder().append("MessageListener : pmpConnection : exceptionCallback ").append(this.connection.getStatus()).toString();
        // Any code message discards the client, schedules a reconnect after 3000 ms and reports
        // onStatus("", 1).
        this.connection = null;
        this.scheduleConnect(3000);
        if (this.callback != null) {
            this.callback.onStatus("", 1);
        }
    }

    /**
     * onData receives each rendered record with its topic; onStatus is called with an empty string
     * and 1.
     */
    public interface FeedCallback {
        void onData(final byte[] p0, final String p1);

        void onStatus(final String p0, final int p1);
    }
}
