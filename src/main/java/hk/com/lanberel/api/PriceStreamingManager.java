/*
 * Holds one connection to the price server and turns its tab-separated text messages into quote
 * maps keyed by the Integer tags below. Each parsed quote is merged into a cache keyed
 * "exchange:product", and its description is localized from the notification text. A copy is then
 * posted to a main-looper Handler, which passes it to the single registered
 * PriceStreamingCallback. On each connect, the stored option-master register commands are
 * replayed, the cache is reset and the price login request is queued through enqueueFirst. The
 * enqueue override records the code string of the last register or request message, and an
 * unregister clears the shared option-master command list.
 */
package hk.com.lanberel.api;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import hk.com.lanberel.ExtendedApplication;
import hk.com.lanberel.boa.trade.R;
import hk.com.lanberel.util.AppLanguage;
import hk.com.lanberel.util.DzhiPriceSso;
import hk.com.lanberel.util.UiHelper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PriceStreamingManager extends TradeServerConnection implements PmpFeedSession.FeedCallback {
    static public Integer DEFAULT_TEXT_KEY = 1; //'----'
    static public Integer DESCRIPTION_KEY = 2; //Description
    static public Integer RESERVED_KEY_3 = 3; //Reserved
    static public Integer RESERVED_KEY_4 = 4; //Reserved
    static public Integer RESERVED_KEY_5 = 5; //Reserved
    static public Integer RESERVED_KEY_6 = 6; //Reserved
    static public Integer RESERVED_KEY_7 = 7; //Reserved
    static public Integer RESERVED_KEY_8 = 8; //Reserved
    static public Integer LEVEL_KEY = 9;
    static public Integer RESERVED_KEY_10 = 10; //Reserved
    static public Integer RESERVED_KEY_11 = 11; //Reserved
    static public Integer RESERVED_KEY_12 = 12; //Reserved
    static public Integer RESERVED_KEY_16 = 16; //Reserved
    static public Integer RESERVED_KEY_17 = 17; //Reserved
    static public Integer RESERVED_KEY_18 = 18; //Reserved
    static public Integer RESERVED_KEY_19 = 19;
    static public Integer RESERVED_KEY_24 = 24; //Reserved
    static public Integer RESERVED_KEY_25 = 25; //Reserved
    static public Integer RESERVED_KEY_26 = 26; //Reserved
    static public Integer RESERVED_KEY_28 = 28; //Reserved
    static public Integer RESERVED_KEY_30 = 30; //Reserved
    static public Integer RESERVED_KEY_39 = 39;
    
    static public Integer NOTIFICATION_TEXT_KEY = 81; //Notification Text
    
    
    static final public Integer RESERVED_KEY_72 = 72; //Reserved
    
    static final public Integer RESERVED_KEY_90 = 90; //Reserved
    static final public Integer RESERVED_KEY_91 = 91; //Reserved
    static final public Integer RESERVED_KEY_92 = 92; //Reserved
    static final public Integer RESERVED_KEY_93 = 93; //Reserved
    
    
    static public Integer EXCHANGE_KEY = 10000;
    static public Integer PRODUCT_CODE_KEY = 10001;
    static public Integer TYPE_KEY = 10002;
    static public Integer TIMESTAMP_KEY = 10003;
    
    static public Integer RESERVED_KEY_20001 = 20001; //Reserved
    
    static public Integer LICENSE_TYPE_KEY = 10004;
    /**
     * The names below are aliases of the tags above. For example, KEY_LAST_PRICE and
     * DEFAULT_TEXT_KEY are the same tag, so the "----" placeholder from createQuoteMap fills the
     * last-price slot.
     */
    static public Integer EXCHANGE_CODE_KEY = EXCHANGE_KEY;
    static public Integer BID_PRICE_KEY = RESERVED_KEY_11;
    static public Integer ASK_PRICE_KEY = RESERVED_KEY_12;
    static public Integer BID_DEPTH_KEY = RESERVED_KEY_18;
    static public Integer ASK_DEPTH_KEY = RESERVED_KEY_19;
    static public Integer YIELD_KEY = RESERVED_KEY_72;
    static public Integer TOPIC_KEY = RESERVED_KEY_20001;
    
    static public Integer KEY_PRODUCT_CODE = PRODUCT_CODE_KEY;
    static public Integer KEY_PRODUCT_NAME = DESCRIPTION_KEY;
    static public Integer KEY_EXCHANGE_CODE = EXCHANGE_KEY;
    static public Integer KEY_UPDATE_TIME = TIMESTAMP_KEY;
    static public Integer KEY_LAST_PRICE = DEFAULT_TEXT_KEY;
    static public Integer KEY_BID_PRICE = RESERVED_KEY_11;
    static public Integer KEY_ASK_PRICE = RESERVED_KEY_12;
    static public Integer KEY_CHANGE = RESERVED_KEY_3;
    static public Integer KEY_HIGH_PRICE = RESERVED_KEY_5;
    static public Integer KEY_LOW_PRICE = RESERVED_KEY_6;
    /**
     * Per the trailing comment, the value holds "exchange,code,source" records joined by '@', the
     * layout parseProductCodes splits.
     */
    static public Integer KEY_PRODUCT_HOLDING = 10005; // "exchange,code,source@..." records
    static public Integer KEY_PENDING_ORDER = 10006;
    
    
    /**
     * Shared by every instance. onConnected reads it by the keys "0", "1", … up to size-1, so an
     * entry stored under any other key is replayed as a null raw string.
     */
    private static Map<String, String> optionMasterCommandList = new HashMap<String, String>();
    /**
     * Set to true only while onConnected is replaying the stored register commands, then set back
     * to false.
     */
    private static boolean optionMasterReconnectFlag = false;
    
    
    /**
     * Created eagerly when the class loads, so the constructor reads the user settings at that
     * moment.
     */
    final private static PriceStreamingManager instance = new PriceStreamingManager();
    private PriceStreamingCallback callback = null;
    
    private String priceLoginToken = "";
    
    /**
     * Runs on the main thread. 1002 carries a quote map, and arg1 == 1 marks the last one. 1003
     * carries a status with success in arg1 and pending in arg2. Any exception from the callback
     * is printed so it does not escape into the looper.
     */
    final Handler messageHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            try {
                if (msg.what == 1002) {
                    if (callback != null){
                        HashMap<Integer, String> map = (HashMap<Integer, String>) msg.obj;
                        callback.onQuotesReceived(map);
                        
                        // After the last quote is delivered, the callback is dropped, so later
                        // quotes reach no one until setCallback is called again.
                        if (msg.arg1 == 1){
                            callback = null;
                        }
                    }
                }
                else if (msg.what == 1003) {
                    if (callback != null){
                        callback.onRequestStatus((ProtocolMessage) msg.obj, msg.arg1, msg.arg2);
                    }
                }
            }
            catch (Throwable t) {
                t.printStackTrace();
            }
        }
    };
    
    /**
     * Returned by readHeader. Defaults to true.
     */
    private boolean shouldQuoteScreenAllowProductCodeChange = true;
    
    private String lastCodeString = null;
    
    /**
     * Keyed "exchange:product". onConnected replaces it with an empty map, so quotes from before a
     * reconnect are not merged into new ones.
     */
    protected HashMap<String, HashMap<Integer, String>> quoteCache = new HashMap<String, HashMap<Integer, String>>();

    protected PriceStreamingManager() {
        super();
        
        // Both fields belong to TradeServerConnection. They are set before the connection info,
        // from fixed values.
        this.automaticTimeout = 0;
        this.soTimeout = 8;
        
        // A failure here, such as a non-numeric port, is only printed. In that case the connection
        // info is not set, and the token is not set either because that step comes later, so it
        // stays "".
        try {
            String hostName = SessionManager.getInstance().getUserSetting().PriceAPIHost;
            String priceTrade = SessionManager.getInstance().getUserSetting().PriceToken;
            this.setConnectionInfo(hostName, Integer.parseInt(SessionManager.getInstance().getUserSetting().PriceAPIPort));
    
            this.setPriceLoginToken(priceTrade);
        }
        catch (Throwable t) {
            t.printStackTrace();
        }
    }
    
    /**
     * Reads no header. It only returns the flag set through
     * setShouldQuoteScreenAllowProductCodeChangeFromPriceFeed.
     */
    public boolean readHeader() {
        return this.shouldQuoteScreenAllowProductCodeChange;
    }
    
    /**
     * The same map as createQuoteMap, with only TYPE_KEY overwritten.
     */
    static public HashMap<Integer, String> createNonBlockQuoteMap(String exchangeCode, String productCode, String description, int quoteNumber) {
        HashMap<Integer, String> map = createQuoteMap(exchangeCode, productCode, description, quoteNumber);
        map.put(PriceStreamingManager.TYPE_KEY, "QUOTE_LOCAL_NON_BLOCK");
        return map;
    }
    
    /**
     * Sends a price login request as a keep-alive only when the feature is on, the token is
     * non-empty, and both directions have been idle at least their intervals. The intervals are
     * compared with millisecond differences. Example: now 10000, last upstream 4000, last
     * downstream 7000, intervals 5000 and 3000: 6000 >= 5000 and 3000 >= 3000, so a request is
     * sent. Any exception is swallowed.
     */
    void sendKeepAliveIfIdle(){
        if (ExtendedApplication.priceKeepAliveEnabled){
            try {
                if (this.getPriceLoginToken() != null){
                    if (!this.getPriceLoginToken().equals("")){
                        
                        long now = System.currentTimeMillis();
                        long upStreamIdle = (now - this.getLastUpStreamTime());
                        long downStreamIdle = (now - this.getLastDownStreamTime());
                        String nowLog = "keep_alive_enabled 2-2 tryToSendPriceKeepAliveMessage : " + now;
                        String upStreamLog = "keep_alive_enabled 2-3 tryToSendPriceKeepAliveMessage : " + this.getLastUpStreamTime();
                        String downStreamLog = "keep_alive_enabled 2-4 tryToSendPriceKeepAliveMessage : " + this.getLastDownStreamTime();
                        String upStreamIntervalLog = "keep_alive_enabled 2-5 tryToSendPriceKeepAliveMessage : " + ExtendedApplication.priceKeepAliveUpStreamInterval;
                        String downStreamIntervalLog = "keep_alive_enabled 2-6 tryToSendPriceKeepAliveMessage : " + ExtendedApplication.priceKeepAliveDownStreamInterval;
                        if (upStreamIdle >= ExtendedApplication.priceKeepAliveUpStreamInterval){
                            if (downStreamIdle >= ExtendedApplication.priceKeepAliveDownStreamInterval){
                                TradeRequestSender.getInstance().sendPriceLoginRequest();
                                
                                String sentLog = "keep_alive_enabled 2 tryToSendPriceKeepAliveMessage : " + now + " " + upStreamIdle
                                        + " " + downStreamIdle + " " + ExtendedApplication.priceKeepAliveUpStreamInterval
                                        + " " + ExtendedApplication.priceKeepAliveDownStreamInterval;
                            }
                        }
                    }
                }
            }
            catch(Throwable tt){
                
            }
        }
    }
    
    
    /**
     * Gives one array slot per '@' segment: a new EmptyStub for a segment with exactly three
     * comma-separated parts, otherwise null. Example: "HKEX,700,S@bad" gives [stub, null].
     * Trailing empty segments are dropped by split, so "a,b,c@" gives one slot.
     */
    static public EmptyStub[] parseProductCodes(String codeString) {
        String[] codes = codeString.split("\\@");
        List<EmptyStub> codeList = new ArrayList<EmptyStub>();
        
        for (int i = 0; i < codes.length; i++) {
            String code = codes[i];
            EmptyStub codeObjet = null;
            
            if (code != null) {
                String[] parts = code.split("\\,");
                if (parts.length == 3) {
                    codeObjet = new EmptyStub();
                    String exchangeCode = parts[0];
                    String priceProductCode = parts[1];
                    String source = parts[2];
                }
                
            }
            
            codeList.add(codeObjet);
            
        }
        
        return codeList.toArray(new EmptyStub[codeList.size()]);
    }

    /**
     * Connects on a thread of its own: connect() runs the read loop, so it must not run on the
     * caller's thread (the trade connection's reader).
     */
    public void connect(String host, int port) {
        this.setConnectionInfo(host, port);
        this.start2();
    }

    /**
     * Goes through the enqueue override, so the last code string is tracked.
     */
    public void sendMessage(ProtocolMessage message) {
        this.enqueue(message);
    }

    public String getLastCodeString() {
        return this.lastCodeString;
    }

    public String getPriceLoginToken() {
        return this.priceLoginToken;
    }

    /**
     * Only one callback is held. Setting a new one replaces the old one, and null stops delivery.
     */
    public void setCallback(PriceStreamingCallback callback) {
        if(callback != null) {
            String log = "PriceStreamingManager_setCallback " + callback.getClass();
        } else {
            String log = "PriceStreamingManager_setCallback " + callback;
        }
        
        this.callback = callback;
    }

    public void setPriceLoginToken(String priceLoginToken) {
        this.priceLoginToken = priceLoginToken;
    }

    public void setShouldQuoteScreenAllowProductCodeChangeFromPriceFeed(boolean isShouldQuoteScreenAllowProductCodeChangeFromPriceFeed) {
        this.shouldQuoteScreenAllowProductCodeChange = isShouldQuoteScreenAllowProductCodeChangeFromPriceFeed;
    }
    
    /**
     * Builds a local placeholder quote. The quote number is stored as text under LEVEL_KEY.
     */
    static public HashMap<Integer, String> createQuoteMap(String exchangeCode, String productCode, String description, int quoteNumber) {
        HashMap<Integer, String> map = new HashMap<Integer, String>();
        map.put(PriceStreamingManager.TYPE_KEY, "QUOTE_LOCAL");
        map.put(PriceStreamingManager.EXCHANGE_KEY, exchangeCode);
        map.put(PriceStreamingManager.PRODUCT_CODE_KEY, productCode);
        map.put(PriceStreamingManager.DESCRIPTION_KEY, description);
        map.put(PriceStreamingManager.LEVEL_KEY, "" + quoteNumber);
        map.put(PriceStreamingManager.DEFAULT_TEXT_KEY, "----");
        return map;
    }
    
    // Tab separated: exchange, product code, type, then tag=value fields.
    HashMap<Integer, String> parseQuoteMessage(String quoteMesssage) {
        // Returns null for null input, for fewer than three tab-separated fields, for a PRO_CHG
        // type, or on any outer failure.
        if (quoteMesssage == null) {
            return null;
        }
        
        try {
            String[] lines = quoteMesssage.split("[\\t]");
            if (lines.length < 3) {
                return null;
            } 
            else if (lines[2].equals("PRO_CHG")) {
                return null;
            }
        
            HashMap<Integer, String> map = new HashMap<Integer, String>();
            map.put(PriceStreamingManager.EXCHANGE_KEY, lines[0]);
            map.put(PriceStreamingManager.PRODUCT_CODE_KEY, lines[1]);
            map.put(PriceStreamingManager.TYPE_KEY, lines[2]);
            // Each field is split at its first '=', so "31=a=b" gives tag 31 with value "a=b".
            // Fields with no '=' are skipped.
            for (int i = 3, l = lines.length; i < l; i++) {
                try {
                    if (lines[i].length() > 0) {
                        String kv[] = null;

                        try {
                            String line = lines[i];
                            int equalSignIndex = line.indexOf('=');
                            if (equalSignIndex != -1) {
                                kv = new String[2];
                                kv[0] = line.substring(0, equalSignIndex);
                                kv[1] = line.substring(equalSignIndex + 1);
                            }
                        }
                        catch (Throwable e) {
                            kv = null;
                        }

                        if (kv != null) {
                            if (kv[1].length() > 0) {
                                String key = kv[0];
                                // A non-empty value is kept only if the exchange's tag filter
                                // allows it.
                                if (SessionManager.getInstance().getUserSetting().PriceQuoteTagFilteredForExchange(lines[0], key)){
                                    map.put(Integer.parseInt(key), kv[1]);
                                }
                            }
                            else {
                                // An empty value is stored as the configured default string
                                // without the filter check.
                                map.put(Integer.parseInt(kv[0]), SessionManager.getInstance().getUserSetting().PriceQuoteDefaultEmptyString());
                            }
                        }
                    }
                }
                catch (Throwable t) {
                    t.printStackTrace();
                }
            }

            // The time of local receipt. It overwrites any TIMESTAMP_KEY tag sent in the message.
            String dateline = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", java.util.Locale.ENGLISH).format(new Date());
            map.put(PriceStreamingManager.TIMESTAMP_KEY, dateline);
        
            return map;
        }
        catch (Throwable t) {
            return null;
        }
    }


    /**
     * Checks the local cache first and falls back to AlternatePriceCache when that setting is on.
     * A quote found there is not copied into quoteCache. Returns null if neither source has the
     * quote.
     */
    public HashMap<Integer, String> getCachedQuote(String exchangeCode, String productCode) {
        String key = String.format("%s:%s", exchangeCode, productCode);
        HashMap<Integer, String> quote = quoteCache.get(key);
        if (quote != null) {
            return quote;
        }
        
        try {
            if (SessionManager.getInstance().getUserSetting().AlternatePriceAPIInfoSupported()){
                HashMap<Integer, String> optionMasterQuote = AlternatePriceCache.getInstance().getCachedQuote(exchangeCode, productCode);
                quote = optionMasterQuote;
            }
        }
        catch (Throwable t) {
            t.printStackTrace();
        }
        
        return quote;
    }

    /**
     * When a cached map exists, new tags overwrite old ones, tags missing from the update keep
     * their old values, and the cached instance itself is returned and changed. This holds even
     * when that instance came from AlternatePriceCache.
     */
    protected HashMap<Integer, String> mergeWithCachedQuote(HashMap<Integer, String> quote) {
        if (quote == null) {
            return null;
        }
        
        String key = String.format("%s:%s", quote.get(EXCHANGE_KEY), quote.get(PRODUCT_CODE_KEY));
        HashMap<Integer, String> oldQuote = getCachedQuote(quote.get(EXCHANGE_KEY), quote.get(PRODUCT_CODE_KEY));
        
        if (oldQuote != null) {
            oldQuote.putAll(quote);
            return oldQuote;
        }
        else {
            // First sighting: the parsed map becomes the cache entry.
            this.quoteCache.put(key, quote);
            return quote;
        }
    }

    @Override
    public boolean close() {
        String log = "qqqpriceprice disconnectAllPorts" + this.host + " " + this.port;
        
        return super.close();
    }

    @Override
    protected void onConnected() {
        // Replays each stored raw register command as a new RegisterMessage. Each one passes
        // through the enqueue override, so the last code string ends up as the last replayed one.
        if(SessionManager.getInstance().getUserSetting().optionMasterRetryConnection().equals("Y")) {
            if(getOptionMasterCommandList().size() > 0) { setOptionMasterReconnectFlag(true);
                for(int i=0; i<getOptionMasterCommandList().size(); i++) {
                    String codeStringRaw =  getOptionMasterCommandList().get(i+"");
                    
                    String log = "codeStringRaw = " + codeStringRaw;
                    
                    RegisterMessage registerMessage = new RegisterMessage();
                    registerMessage.setCodeStringRaw(codeStringRaw);
                    registerMessage.buildRawRequest();
                    
                    this.enqueue(registerMessage);
                }setOptionMasterReconnectFlag(false);
            }
        }
    	
        // Cleared after the replay is queued and before any new data is merged.
        this.quoteCache = new HashMap<String, HashMap<Integer, String>>();

        // The login request is queued through enqueueFirst rather than enqueue, after the replayed
        // registrations.
        LoginMessage priceLoginRequest = TradeRequestSender.getInstance().getPriceLoginRequestMessage();
        priceLoginRequest.setPriceToken(restoreSoTimeout());
        priceLoginRequest.buildLogin();
        
        this.enqueueFirst(priceLoginRequest);
    }
    
    /**
     * Returns the current PriceToken from the settings, read on every call, not the
     * priceLoginToken field.
     */
    protected String restoreSoTimeout() {
        return SessionManager.getInstance().getUserSetting().PriceToken;
    }

    /**
     * The path is: parse, drop null, merge into the cache, localize the description, apply the
     * filters, then post.
     */
    @Override
    protected void onData(byte[] buffer, int start, int len) {
        try {
            // Decoded from the beginning of the buffer; start is not applied.
            String message = new String(buffer, 0, len,"UTF-8");
            
            getClass().getSimpleName();
            String readLog = "PriceStreamingManager_readByteBody_1 : " + message;
            
            HashMap<Integer, String> map = parseQuoteMessage(message);
            
            if(map == null) {return;}
            String parsedLog = "Notifi33 : " + map.get(PriceStreamingManager.DESCRIPTION_KEY);
            // From here on, map is the cached instance, so the description overwrite below also
            // persists in the cache.
            map = mergeWithCachedQuote(map);

            String mergedLog = "Notifi22 : " + map.get(PriceStreamingManager.DESCRIPTION_KEY);

            try{
                String notificationString = map.get(PriceStreamingManager.NOTIFICATION_TEXT_KEY);
                String notificationLog = "Notifi1 : " + notificationString;
                // The notification text is '|'-separated per language: language 1 takes segment 0,
                // 2 takes segment 1, 3 takes segment 2, and 2 and 3 fall back to segment 0 when
                // their segment is missing. An empty chosen segment leaves the description
                // unchanged. Example: "A|B" with language 3 has only two segments, so the
                // description becomes "A". If the notification tag is absent, the split throws and
                // the description is unchanged.
                String[] notificationArray = notificationString.split("\\|");

                int languageCode = AppLanguage.getInstance().getCurrentAppLangauge();
                if(languageCode == 1) {
                    if(notificationArray.length > 0){
                        if(!notificationArray[0].isEmpty()){
                            map.put(PriceStreamingManager.DESCRIPTION_KEY,notificationArray[0]);
                        }
                    }
                }else if(languageCode == 2) {
                    if(notificationArray.length > 1){
                        if(!notificationArray[1].isEmpty()){
                            map.put(PriceStreamingManager.DESCRIPTION_KEY,notificationArray[1]);
                        }
                    }else {
                        if(notificationArray.length > 0){
                            if(!notificationArray[0].isEmpty()){
                                map.put(PriceStreamingManager.DESCRIPTION_KEY,notificationArray[0]);
                            }
                        }
                    }
                }else if(languageCode == 3) {
                    if(notificationArray.length > 2){
                        if(!notificationArray[2].isEmpty()){
                            map.put(PriceStreamingManager.DESCRIPTION_KEY,notificationArray[2]);
                        }
                    }else {
                        if(notificationArray.length > 0){
                            if(!notificationArray[0].isEmpty()){
                                map.put(PriceStreamingManager.DESCRIPTION_KEY,notificationArray[0]);
                            }
                        }
                    }
                }

            }catch (Throwable e) {

            }
           
            String descriptionLog = "Notifi11 : " + map.get(PriceStreamingManager.DESCRIPTION_KEY);

            String exchangeCode = map.get(PriceStreamingManager.EXCHANGE_KEY);
            String productCode = map.get(PriceStreamingManager.PRODUCT_CODE_KEY);
            
            // While the DzhiPriceSso login is pending, only QUOTE_DLY quotes pass for HKEX. Other
            // exchanges are unaffected.
            if (DzhiPriceSso.getInstance().isLoginPending()) {
                String quoteType = map.get(PriceStreamingManager.TYPE_KEY);
                if (exchangeCode.equals("HKEX")) {
                    if (!quoteType.equals("QUOTE_DLY")) {
                        return;
                    }
                }
            }
            
            String key = String.format("%s:%s", exchangeCode, productCode);
            // Products set as hidden for the index bar are cached but never posted.
            if(SessionManager.getInstance().getUserSetting().IsIndexBarHiddenStreamingLanberelProductID(key)) {
                return;
            }


            HashMap<Integer, String> hMap = new HashMap<Integer, String>();

            Message m = new Message();
            // arg1 is 0, so streamed quotes never clear the callback.
            m.arg1 = 0;
            m.obj = new HashMap<Integer, String>(map);
            m.what = 1002;
            // The map sent is a copy of the cached instance, so later merges do not mutate the
            // object the UI received.
            messageHandler.sendMessage(m);
        }
        catch (Throwable t) {
            t.printStackTrace();
        }
    }
    
    /**
     * When isLast is true, unsubscribeAll is called before posting, and arg1 = 1 makes the handler
     * drop the callback after this map. The map is posted as given, not copied, and is delivered
     * after 50 ms.
     */
    public void postQuoteMessageDelayed50(HashMap<Integer, String> map, boolean isLast){
    	if (isLast){
            TradeRequestSender.getInstance().unsubscribeAll();
    	}
		
        HashMap<Integer, String> hMap = new HashMap<Integer, String>();

        Message m = new Message();
        m.arg1 = isLast ? 1 : 0;
        m.obj = map;
        m.what = 1002;
        messageHandler.sendMessageDelayed(m, 50);
    }

    
    /**
     * The same as postQuoteMessageDelayed50, but delivered after 200 ms.
     */
    public void postQuoteMessageDelayed200(HashMap<Integer, String> map, boolean isLast){
    	if (isLast){
            TradeRequestSender.getInstance().unsubscribeAll();
    	}
		
        HashMap<Integer, String> hMap = new HashMap<Integer, String>();

        Message m = new Message();
        m.arg1 = isLast ? 1 : 0;
        m.obj = map;
        m.what = 1002;
        messageHandler.sendMessageDelayed(m, 200);
    }

    
    
    /**
     * Feed callback entry point: the whole array is parsed and ip is ignored.
     */
    @Override
    public void onData(byte[] data, String ip) {
        if (data != null){
            onData(data, 0, data.length);
        }
    }

    /**
     * Posts a status with a null message, success 0 and pending 1, only if a callback is set at
     * posting time. The handler checks again on delivery.
     */
    @Override
    public void onStatus(String ip, int port) {
        if (callback != null){
            ProtocolMessage message = null;
            
            Message m = new Message();
            m.arg1 = 0;
            m.arg2 = 1;
            m.obj = message;
            m.what = 1003;
            messageHandler.sendMessage(m);
        }
    }
    
    /**
     * id is not used. If the prompt setting is on, the alert is shown on the current activity, and
     * any failure is swallowed.
     */
    @Override
    protected void onError(int id) {
    	try {
		    if (SessionManager.getInstance().getUserSetting().PriceConnectionErrorPromptEnabled()){
    		UiHelper.getInstance().showMessageRes(ExtendedApplication.getInstance().getCurrentActivity(), (R.string.alert_price_connectionerror));
    		}
		}
		catch (Throwable t) {
		}
    }

    @Override
    public void enqueue(ProtocolMessage adaptedMessage) {
        // The message is queued first. The tracking below only records state and does not block
        // queuing.
        super.enqueue(adaptedMessage);
        
        if (adaptedMessage instanceof RegisterMessage || adaptedMessage instanceof RequestMessage || adaptedMessage instanceof UnregisterRequest){
            
            if (adaptedMessage instanceof RegisterMessage){
                this.lastCodeString = ((RegisterMessage) adaptedMessage).getCodeString();
                String codeStringRaw = ((RegisterMessage) adaptedMessage).getCodeStringRaw();
            }
            else if (adaptedMessage instanceof RequestMessage){
                this.lastCodeString = ((RequestMessage) adaptedMessage).getCodeString();
            }
            
            // Any unregister clears the stored option-master commands when retry is "Y", so a
            // later reconnect replays none.
            if(!(adaptedMessage instanceof RegisterMessage) && adaptedMessage instanceof UnregisterRequest) {
                if(SessionManager.getInstance().getUserSetting().optionMasterRetryConnection() != null) {
                    if(SessionManager.getInstance().getUserSetting().optionMasterRetryConnection().equals("Y")) {
                        getOptionMasterCommandList().clear();
                    }
                }
            }
        }
    }
    
    /**
     * Exact string match. Returns false until a register or request message has been queued.
     */
    public boolean isLastCodeString(String codeString) {
        if (this.lastCodeString != null) {
            if (this.lastCodeString.equals(codeString)) {
                return true;
            }
            
            return false;
        }
        else {
            return false;
        }
    }

    /**
     * Returns the live shared map, so changes made by callers are what onConnected replays.
     */
    public static Map<String, String> getOptionMasterCommandList() {
        return optionMasterCommandList;
    }

    public static void setOptionMasterCommandList(Map<String, String> optionMasterCommandList) {
        PriceStreamingManager.optionMasterCommandList = optionMasterCommandList;
    }

    public static boolean isOptionMasterReconnectFlag() {
        return optionMasterReconnectFlag;
    }

    public static void setOptionMasterReconnectFlag(boolean optionMasterReconnectFlag) {
        PriceStreamingManager.optionMasterReconnectFlag = optionMasterReconnectFlag;
    }
    
    
    /**
     * Returns false without connecting when the mobile-gateway price feed is on. Missing settings
     * or a failure in this check fall through to the normal connect.
     */
    @Override
    public synchronized boolean connect(){
        try {
            if (SessionManager.getInstance().getUserSetting() != null) {
                if (SessionManager.getInstance().getUserSetting().MobileGatewayPricefeedEnabled()) {
                    return false;
                }
            }
        }
        catch (Throwable t) {
        }

        return super.connect();
    }


    public static PriceStreamingManager getInstance() {
        return instance;
    }

}
