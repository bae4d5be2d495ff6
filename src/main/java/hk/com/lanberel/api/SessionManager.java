/*
 * Keeps the single trade-server session: the login state, the session key, the settings the server
 * sends, and the conversion of each incoming frame into a typed response object. onData decrypts a
 * frame and, when enabled, gunzips it. It then reads the type attribute from the first 1024 bytes,
 * parses the frame in parseResponse, shows any server error or prompt, and updates the cached
 * state for the types it knows. dispatchResponse then posts the result to a main-thread handler,
 * which notifies up to four listeners. Outgoing requests pass through sendOrQueueRequest, which
 * parks them until a connection_session_setting reply arrives; that reply releases only the
 * login-phase requests. After a login reply, applyClientAuth records the account and, when asked,
 * sends the follow-up requests that finish initialisation; reset clears this state before the next
 * login.
 */
package hk.com.lanberel.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import hk.lanberel.ketradepro.marketinfo.config.MarketInfoConfig;
import hk.lanberel.ketradepro.util.AppContext;
import hk.com.lanberel.CommonUtils;
import hk.com.lanberel.ExtendedApplication;
import hk.com.lanberel.OrderHelper;
import hk.com.lanberel.boa.trade.R;
import hk.com.lanberel.ui.ExtendedActivity;
import hk.com.lanberel.util.AppSettings;
import hk.com.lanberel.util.CacheStore;
import hk.com.lanberel.util.DeviceInfo;
import hk.com.lanberel.util.DzhiPriceSso;
import hk.com.lanberel.util.QuoteMeterManager;
import hk.com.lanberel.util.UiHelper;
import hk.com.lanberel.util.WatchlistManager;
import hk.com.lanberel.xml.model.AHMapping;
import hk.com.lanberel.xml.model.WatchlistModel;
import hk.com.lanberel.xml.model.XMLApiResponseMessage;
import hk.com.lanberel.xml.model.bank_master_enq_response;
import hk.com.lanberel.xml.model.bond_enq_response;
import hk.com.lanberel.xml.model.bond_enq_response_item;
import hk.com.lanberel.xml.model.bond_issuer_enq_response;
import hk.com.lanberel.xml.model.bond_issuer_enq_response_item;
import hk.com.lanberel.xml.model.bondtradedetails_enq_response;
import hk.com.lanberel.xml.model.cacc_remark_enq_response;
import hk.com.lanberel.xml.model.cash_io_enq_response;
import hk.com.lanberel.xml.model.ccy_enq_response;
import hk.com.lanberel.xml.model.ccy_enq_response_currency;
import hk.com.lanberel.xml.model.client_2nd_auth_response;
import hk.com.lanberel.xml.model.client_auth_response;
import hk.com.lanberel.xml.model.client_auth_response_msg;
import hk.com.lanberel.xml.model.client_auth_session_response;
import hk.com.lanberel.xml.model.client_balance_response;
import hk.com.lanberel.xml.model.client_bank_acc_enq_response;
import hk.com.lanberel.xml.model.client_info_auth_response;
import hk.com.lanberel.xml.model.client_ipo_enq_response;
import hk.com.lanberel.xml.model.client_trades_enq_response;
import hk.com.lanberel.xml.model.clientbondtrade_enq_response;
import hk.com.lanberel.xml.model.clientfeerate_enq_response;
import hk.com.lanberel.xml.model.clientfundholding_enq_response;
import hk.com.lanberel.xml.model.clientfundtrade_enq_response;
import hk.com.lanberel.xml.model.connection_session_setting_response;
import hk.com.lanberel.xml.model.cpf_form_response;
import hk.com.lanberel.xml.model.data_to_sign_response;
import hk.com.lanberel.xml.model.delete_price_alert_response;
import hk.com.lanberel.xml.model.device_check_register_response;
import hk.com.lanberel.xml.model.device_client_auth_response;
import hk.com.lanberel.xml.model.device_register_response;
import hk.com.lanberel.xml.model.device_unregister_response;
import hk.com.lanberel.xml.model.disclaimer_response;
import hk.com.lanberel.xml.model.duplicate_login_notification;
import hk.com.lanberel.xml.model.eid_auth_response;
import hk.com.lanberel.xml.model.etnet_token_enq_response;
import hk.com.lanberel.xml.model.exchange_holiday_count_response;
import hk.com.lanberel.xml.model.exchange_master_response;
import hk.com.lanberel.xml.model.fund_enq_response;
import hk.com.lanberel.xml.model.fund_enq_response_item;
import hk.com.lanberel.xml.model.fund_order_notification;
import hk.com.lanberel.xml.model.fundhouse_enq_response;
import hk.com.lanberel.xml.model.fundhouse_enq_response_item;
import hk.com.lanberel.xml.model.fundmartetdatainfo_enq_response;
import hk.com.lanberel.xml.model.fundtradedetails_enq_response;
import hk.com.lanberel.xml.model.gen_mobile_daily_statement_enq_response;
import hk.com.lanberel.xml.model.gen_mobile_monthly_statement_enq_response;
import hk.com.lanberel.xml.model.generate_bio_otp_response;
import hk.com.lanberel.xml.model.generate_e2e_session_response;
import hk.com.lanberel.xml.model.generate_user_bio_otp_response;
import hk.com.lanberel.xml.model.get_account_document_response;
import hk.com.lanberel.xml.model.get_completed_alert_response;
import hk.com.lanberel.xml.model.get_outstanding_alert_response;
import hk.com.lanberel.xml.model.get_stock_holding_response;
import hk.com.lanberel.xml.model.hkf_major_product_enq_response;
import hk.com.lanberel.xml.model.hkf_t1_session_enq_response;
import hk.com.lanberel.xml.model.init_session_response;
import hk.com.lanberel.xml.model.insert_price_alert_response;
import hk.com.lanberel.xml.model.ipo_master_enq_response;
import hk.com.lanberel.xml.model.logout_log_enq_response;
import hk.com.lanberel.xml.model.managed_client_acc_enq_response;
import hk.com.lanberel.xml.model.market_data_login_notification;
import hk.com.lanberel.xml.model.maximum_withdraw_balance_response;
import hk.com.lanberel.xml.model.mg_quote_enq_response;
import hk.com.lanberel.xml.model.mobile_daily_statement_enq_response;
import hk.com.lanberel.xml.model.mobile_monthly_statement_enq_response;
import hk.com.lanberel.xml.model.option_master_enq_response;
import hk.com.lanberel.xml.model.option_master_underlyingm_enq_response;
import hk.com.lanberel.xml.model.order_response;
import hk.com.lanberel.xml.model.order_trade_notification_response;
import hk.com.lanberel.xml.model.order_trades_enq_response;
import hk.com.lanberel.xml.model.pg_list_response;
import hk.com.lanberel.xml.model.portfolio_phillip_response;
import hk.com.lanberel.xml.model.portfolio_response;
import hk.com.lanberel.xml.model.pq_server_enq_response;
import hk.com.lanberel.xml.model.pre_auth_response;
import hk.com.lanberel.xml.model.preorder_suitability_check_response;
import hk.com.lanberel.xml.model.price_quote_info_enq_response;
import hk.com.lanberel.xml.model.product_info_enq_response;
import hk.com.lanberel.xml.model.product_io_response;
import hk.com.lanberel.xml.model.product_lite_response;
import hk.com.lanberel.xml.model.product_master_response;
import hk.com.lanberel.xml.model.quote_enq_response;
import hk.com.lanberel.xml.model.resend_otp_response;
import hk.com.lanberel.xml.model.response;
import hk.com.lanberel.xml.model.show_ccy_enq_response;
import hk.com.lanberel.xml.model.upload_info_enq_response;
import hk.com.lanberel.xml.model.user_cme_info_enq_response;
import hk.com.lanberel.xml.model.user_setting_response;
import hk.com.lanberel.xml.model.verify_bio_otp_response;
import hk.com.lanberel.xml.model.verify_user_bio_otp_response;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.core.Persister;

/**
 * Extends TradeServerConnection, which supplies setConnectionInfo, the last up-stream and
 * down-stream times, and the base enqueue, close, connect and onData. This class overrides
 * connect, close, enqueue, onConnected, onData and onError to add the session gate, the response
 * parsing and the listener dispatch on top of the base connection.
 */
public class SessionManager extends TradeServerConnection {

  /**
   * Created eagerly, so loading the class runs the constructor and starts the keep-alive task.
   * Several methods below read user settings through INSTANCE rather than this, and resetSession
   * closes INSTANCE, so they all act on this one object.
   */
  private static final SessionManager INSTANCE = new SessionManager();

  public static SessionManager getInstance() {
    return INSTANCE;
  }

  /**
   * When non-null, onData decrypts every incoming frame with this key before reading it; while it
   * is null, frames are read as plain bytes. reset does not clear it, so it carries over between
   * logins until setSessionKey replaces it.
   */
  protected String sessionKey;
  /**
   * Copied from the SessionID of each user_setting reply. onConnected uses it to re-authenticate a
   * logged-in account with clientAuthWithSession after a reconnect. reset does not clear it.
   */
  private String sessionId;

  /**
   * Filled by a user_cme_info_enq_response. isProductCodeQuoteAccessEnabled asks it about the four
   * exchange codes it checks; while it is null that check fails into its catch and returns false.
   */
  public user_cme_info_enq_response userCMEInfo;
  public exchange_master_response exchangeMaster;
  public exchange_holiday_count_response exchangeHolidayCount;
  public disclaimer_response disclaimer;
  public pq_server_enq_response pqServerEnquiry;

  /**
   * The a_type of the last XmlRequestPacket passed to enqueue. It stays null until the first such
   * request, and requests of other classes leave it unchanged.
   */
  private String lastRequestType;

  /**
   * Reference lists filled from the fund-house, fund, bond-issuer and bond replies in onData. The
   * fund and bond lists become empty lists when a reply has no items, while fundHouseList and
   * bondIssuerList take the item field as it is, which may be null. reset does not clear any of
   * the four.
   */
  private List<fundhouse_enq_response_item> fundHouseList;
  private List<fund_enq_response_item> fundList;
  private List<bond_issuer_enq_response_item> bondIssuerList;
  private List<bond_enq_response_item> bondList;

  /**
   * When true and an account is logged in, a keep-alive tick sends extendSession instead of a
   * plain keep-alive. reset sets it back to false.
   */
  private boolean shouldExtendSession = false;
  /**
   * refreshAuthState reads it on each 1001 handler message while tradeFlag is set: a value of 2
   * toggles the default language, and the state then returns to 1.
   */
  private int clientAuthState = 1;

  /**
   * Instance field initialisers run before this body, so pendingMessages and
   * connectionSessionSetting are set twice. reset() then clears the login state and also resets
   * the quote meter and the price SSO singletons, so constructing this object touches both. The
   * two timeouts are plain numbers whose units belong to the base connection.
   */
  public SessionManager() {
    // Built-in default address; setServerAddress replaces it through setConnectionInfo.
    host = "pns2.tradeserver.example";
    port = 28120;
    serializer = new Persister();
    automaticTimeout = 15;
    soTimeout = 15;

    pendingMessages = new ArrayList<ProtocolMessage>();
    connectionSessionSetting = null;

    reset();

    // one keep-alive timer for the process (a TimerTask is scheduled only once); each tick sends
    // only what the keep-alive settings, the login and the idle times allow
    new KeepAliveTask().start();
  }

  /**
   * onData reads the key at the start of each frame, so a frame that arrives encrypted before this
   * is called is parsed as plain bytes.
   */
  public void setSessionKey(String sessionKey) {
    this.sessionKey = sessionKey;
  }

  /**
   * Returns "" in place of null, so callers such as getCipherKey can pass the result on without
   * checking.
   */
  public String getSessionKey() {
    if (sessionKey != null) {
      return sessionKey;
    }
    return "";
  }

  /**
   * The Blowfish key of the trade-server frames; the same value as getSessionKey().
   */
  public String getCipherKey() {
    return getSessionKey();
  }

  /**
   * A boa.trade.server system property takes precedence over the given host and port. The property
   * is split at its last colon, so a value like "abc:9000" gives host "abc" and port 9000. A value
   * with no colon, or with the colon at index 0, is ignored and the arguments are used instead.
   */
  public void setServerAddress(String host, int port) {
    // -Dboa.trade.server=host:port (e.g. the stand-in trade server) replaces the built-in address
    String override = System.getProperty("boa.trade.server");
    if (override != null && override.lastIndexOf(':') > 0) {
      host = override.substring(0, override.lastIndexOf(':'));
      // Only the port part is trimmed. A non-numeric port throws NumberFormatException out of this
      // method before setConnectionInfo is reached.
      port = Integer.parseInt(override.substring(override.lastIndexOf(':') + 1).trim());
    }
    setConnectionInfo(host, port);
  }

  /**
   * Null means the server has not yet sent its session setting, and sendOrQueueRequest parks
   * requests while it is null. close() sets it back to null, so after every reconnect requests are
   * parked again until a fresh setting arrives.
   */
  private connection_session_setting_response connectionSessionSetting = null;
  // requests waiting for the connection session setting before they can be sent
  private List<ProtocolMessage> pendingMessages = null;

  /**
   * Starts a new pending list, dropping any parked requests. It also clears the bank data, the
   * init flag, the CME wait flag, the quote-meter usage, the price SSO state, the identity strings
   * and the cached replies. sessionKey, sessionId, connectionSessionSetting, the callbacks,
   * uiContext, disclaimer, the fund and bond lists and availExchange are kept. Because
   * clientAccCode and accountName become "", isLoggedIn returns false afterwards.
   */
  public void reset() {
    pendingMessages = new ArrayList<ProtocolMessage>();

    setBankMaster(null);
    setClientBankAccount(null);
    setInitCompleted(false);
    setShouldWaitForCMEInfo(false);

    QuoteMeterManager.getInstance().resetUsage();

    DzhiPriceSso.getInstance().reset();

    clientAccCode = "";
    clientAccName = "";
    userCode = "";
    accountName = "";
    partnerLoginId = "";
    partnerSessionId = "";

    clientCcy = null;
    userCMEInfo = null;
    exchangeMaster = null;
    pqServerEnquiry = null;
    exchangeHolidayCount = null;
    userSetting = null;
    clientAuthResponse = null;
    client2ndAuthResponse = null;
    productGroup = null;
    tradableProductGroup = null;
    caccRemarkEnquiry = null;
    shouldExtendSession = false;
  }

  /**
   * Clears the login state and then closes both the trade connection and the price stream. The
   * close() override also replaces pendingMessages again and clears the session setting, so the
   * next connection starts gated.
   */
  public void resetSession() {
    reset();
    INSTANCE.close();
    PriceStreamingManager.getInstance().close();
  }

  public boolean isShouldExtendSession() {
    return shouldExtendSession;
  }

  /**
   * Returns false only when the last request sent was one of the three background types, so no
   * loading indicator is shown for them. It depends on enqueue having recorded lastRequestType.
   */
  public boolean shouldShowRequestLoading() {
    String logText = "------------------- shouldRegisterOrderTradeShowLoading : " + lastRequestType;
    return !(lastRequestType.equals("connection_session_setting") ||
        lastRequestType.equals("user_setting") ||
        lastRequestType.equals("register_order_trade"));
  }

  /**
   * Finds the first `type="` anywhere in the text and returns the characters up to the next double
   * quote. For example, `<x type="ccy_enq_response" status="0">` yields "ccy_enq_response". It
   * returns null for null input, for text with no type attribute, or when the closing quote is
   * missing. An earlier element's type attribute would win over a later one.
   */
  private String parseResponseType(String responseString) {
    if (responseString == null)
      return null;
    int index1 = responseString.indexOf("type=\"");
    if (index1 == -1)
      return null;

    // Skips the six characters of `type="` so the substring starts at the value itself.
    int valueStart = index1 + "type=\"".length();

    int index2 = responseString.indexOf("\"", valueStart);
    if (index2 == -1)
      return null;

    String logText = "getResponseTypeString : " + index1 + " " + index2 + " " + responseString.substring(valueStart, index2);

    String responseType = responseString.substring(valueStart, index2);

    return responseType;
  }

  /**
   * With accountName, decides isLoggedIn; "" means no account. setClientAccCode also mirrors it
   * into clientAuthResponse.
   */
  private String clientAccCode = "";

  private String clientAccName = "";

  /**
   * For a user login, the user's code; for an account login, the master_user. getPriceUserCode
   * prefers it over clientAccCode when it is non-empty.
   */
  private String userCode = "";

  private String accountName = "";

  /**
   * Partner login and session ids, sent with the exchange-master and price-server requests on the
   * account-name login path of applyClientAuth. reset sets both to "".
   */
  private String partnerLoginId = "";

  private String partnerSessionId = "";

  /**
   * Currency list from the last ccy reply that carried one. A reply without a currency list leaves
   * it unchanged; while it is null, getCurrencyList returns an empty list.
   */
  private ccy_enq_response clientCcy = null;

  private pg_list_response productGroup = null;

  private pg_list_response tradableProductGroup = null;

  private bank_master_enq_response bankMaster = null;

  private client_bank_acc_enq_response clientBankAccount = null;

  private cacc_remark_enq_response caccRemarkEnquiry = null;

  /**
   * The current login reply. buildPriceEntitlementMap reads its price_entitlement, and a
   * user_2nd_auth_response merges into it in parseResponse.
   */
  private client_auth_response clientAuthResponse = null;

  private client_2nd_auth_response client2ndAuthResponse = null;

  /**
   * Set by the user_setting reply. applyClientAuth does nothing and returns false while it is
   * null, so the user_setting reply must arrive before a login reply for that login to take
   * effect.
   */
  private user_setting_response userSetting = null;

  public String get__phillip_login_id() {
    return partnerLoginId;
  }

  public void set__phillip_login_id(String s) {
    this.partnerLoginId = s;
  }

  public String get__phillip_session_id() {
    return partnerSessionId;
  }

  public void set__phillip_session_id(String s) {
    this.partnerSessionId = s;
  }

  public String getClientAccCode() {
    return clientAccCode;
  }

  public String getClientAccName() {
    return clientAccName;
  }

  public String getUserCode() {
    return userCode;
  }

  public String getAccountName() {
    return accountName;
  }

  public user_cme_info_enq_response getUserCMEInfo() {
    return userCMEInfo;
  }

  public exchange_master_response getExchangeMaster() {
    return exchangeMaster;
  }

  public exchange_holiday_count_response getExchangeHolidayCount() {
    return exchangeHolidayCount;
  }

  public pq_server_enq_response getPQServerEnq() {
    return pqServerEnquiry;
  }

  public disclaimer_response getPhillip_disclaimer() {
    return disclaimer;
  }

  public void setPhillip_disclaimer(disclaimer_response disclaimer) {
    this.disclaimer = disclaimer;
  }

  public List<fundhouse_enq_response_item> getFundHouseList() {
    return fundHouseList;
  }

  public List<fund_enq_response_item> getFundList() {
    return fundList;
  }

  public List<bond_issuer_enq_response_item> getBondIssuerList() {
    return bondIssuerList;
  }

  public List<bond_enq_response_item> getBondList() {
    return bondList;
  }

  // exchange code -> entitlement fields ("|" separated), client level first, then account remarks
  HashMap<String, String[]> buildPriceEntitlementMap() {
    // Built anew on every call, so a change to the entitlement string or to the remark reply shows
    // at once. Entries in the client string are comma-separated, and their fields are
    // "|"-separated with the exchange code first. For "HKEX|R|1|SRC|X,SHA|S", only HKEX is kept,
    // because SHA has fewer than five fields.
    HashMap<String, String[]> mapResult = new HashMap<String, String[]>();

    // Throws NullPointerException when no login reply is stored; every caller catches it and takes
    // its fallback.
    String priceEntitlementByClient = clientAuthResponse.price_entitlement;

    if (priceEntitlementByClient != null) {
      String[] jointExchangeString = priceEntitlementByClient.split(",");
      for (int i = 0; i < jointExchangeString.length; i++) {
        String[] strs = jointExchangeString[i].split("\\|");
        if (strs.length >= 5) {
          // A later entry with the same exchange code replaces an earlier one.
          mapResult.put(strs[0], strs);
        }
      }
    }

    if (caccRemarkEnquiry != null) {
      // Added after the client entries, so for the same exchange code the remark fields replace
      // the client's.
      mapResult.putAll(caccRemarkEnquiry.getPriceEntitlement());
    }

    return mapResult;
  }

  /**
   * Returns field [3] of the exchange's entry, which is "SRC" for "HKEX|R|1|SRC|X". It returns ""
   * when no login reply is stored, when the exchange has no entry, or when the entry is too short.
   */
  public String getPriceEntitlementSource(String exchangeCode) {
    try {
      return buildPriceEntitlementMap().get(exchangeCode)[3];
    } catch (Throwable th) {
      return "";
    }
  }

  // entitlement field [2], the price category, e.g. "1" in "HKEX|R|1|SRC|20991231"
  public String getPriceEntitlementValue(String exchangeCode) {
    try {
      return buildPriceEntitlementMap().get(exchangeCode)[2];
    } catch (Throwable th) {
      return "";
    }
  }

  /**
   * The user code sent in quote-meter price requests: the user's code for a user login, else the
   * client account code.
   */
  public String getPriceUserCode(String exchangeCode) {
    if (userCode != null && !userCode.equals("")) {
      return userCode;
    }
    return clientAccCode;
  }

  public bank_master_enq_response getBankMaster() {
    return bankMaster;
  }

  public client_bank_acc_enq_response getClientBankAccount() {
    return clientBankAccount;
  }

  public cacc_remark_enq_response getCaccRemarkEnqResponse() {
    return caccRemarkEnquiry;
  }

  public pg_list_response getProductGroup() {
    return productGroup;
  }

  public pg_list_response getTradableProductGroup() {
    return tradableProductGroup;
  }

  public ccy_enq_response getClientCCY() {
    return clientCcy;
  }

  public user_setting_response getUserSetting() {
    return userSetting;
  }

  public client_auth_response getClientAuthResponse() {
    return clientAuthResponse;
  }

  public client_2nd_auth_response getClient2ndAuthResponse() {
    return client2ndAuthResponse;
  }

  public connection_session_setting_response getConnectionSessionSetting() {
    return connectionSessionSetting;
  }

  /**
   * Set false by reset and when a login's follow-up requests go out. It is set true when a ccy
   * reply arrives, on the account-name login path, and after a broker-mode second auth.
   */
  private boolean initCompleted = false;

  /**
   * Activity used for dialogs and for dismissing the progress dialog in onData and onError. When
   * it is null, those dialogs are skipped, except the status-11000 prompt, which uses the current
   * activity.
   */
  private ExtendedActivity uiContext = null;
  /**
   * Cleared when a login needs no CME info or when the user_cme_info reply arrives. It is set to
   * true only from outside this class.
   */
  private boolean shouldWaitForCMEInfo = false;

  public Context getUIContext() {
    return uiContext;
  }

  public void setUIContext(ExtendedActivity uiContext) {
    this.uiContext = uiContext;
  }

  /**
   * The handler notifies these in the order callback, second, third, logout. Only callback
   * receives the request and the response code; the others get null and -1. An exception from any
   * of the first three is swallowed for that listener alone, while one from logoutCallback reaches
   * the handler's outer catch.
   */
  private ConnectionListener callback = null;
  private ConnectionListener secondCallback = null;
  private ConnectionListener thirdCallback = null;
  private ConnectionListener logoutCallback = null;

  public void setCallback(ConnectionListener callback) {
    this.callback = callback;
  }

  public ConnectionListener getCallback() {
    return callback;
  }

  public void setSecondCallback(ConnectionListener secondCallback) {
    this.secondCallback = secondCallback;
  }

  public void setThirdCallback(ConnectionListener thirdCallback) {
    this.thirdCallback = thirdCallback;
  }

  public void setLogoutCallback(ConnectionListener logoutCallback) {
    this.logoutCallback = logoutCallback;
  }

  public ConnectionListener getLogoutCallback() {
    return logoutCallback;
  }

  public ConnectionListener getSecondCallback() {
    return secondCallback;
  }

  /**
   * Simple XML Persister, created in the constructor and used by parseResponse to map each frame
   * onto its model class.
   */
  private Serializer serializer = null;

  public void setShouldExtendSession(boolean shouldExtendSession) {
    this.shouldExtendSession = shouldExtendSession;
  }

  public void setShouldWaitForCMEInfo(boolean shouldWaitForCMEInfo) {
    this.shouldWaitForCMEInfo = shouldWaitForCMEInfo;
  }

  public boolean isShouldWaitForCMEInfo() {
    return shouldWaitForCMEInfo;
  }

  public void setLastClientAuthPassword(String password) {
  }

  public void setLastClientAuthUsername(String username) {
  }

  /**
   * onData shows an order or trade notification only when its text differs from this value.
   */
  private String lastNotificationText = "";
  /**
   * Bound to the main looper, so the listener calls run on the UI thread whichever thread called
   * onData or onError. Message 1000 carries a parsed response from dispatchResponse: obj is a map
   * with "request" and "response", and arg1 is the response code. Message 1001 comes from onError,
   * with obj null, arg1 -1 and arg2 the error code.
   */
  final Handler handler = new Handler(Looper.getMainLooper()) {

    @Override
    public void handleMessage(Message inputMessage) {

      try {

        if (inputMessage.what == 1000) {
          int _responseCode = inputMessage.arg1;
          // Reads the map built by dispatchResponse, so the keys "request" and "response" must
          // match in both places.
          XmlRequestPacket _request = (XmlRequestPacket) ((HashMap) inputMessage.obj).get("request");
          XMLApiResponseMessage _response = (XMLApiResponseMessage) ((HashMap) inputMessage.obj).get("response");
          String logText = "XMLApiResponseMessage _responseType1-2-2-1 : " + callback;
          try {
            if (callback != null) {
              callback.onResponse2(_request, _response, _responseCode);
            }
          } catch (Throwable th) {
          }

          logText = "XMLApiResponseMessage _responseType1-2-2-2 : " + secondCallback;

          try {
            if (secondCallback != null) {
              secondCallback.onResponse2(null, _response, -1);
            }
          } catch (Throwable th) {
          }

          logText = "XMLApiResponseMessage _responseType1-2-2-3 : " + thirdCallback;

          try {
            if (thirdCallback != null) {
              thirdCallback.onResponse2(null, _response, -1);
            }
          } catch (Throwable th) {
          }

          if (logoutCallback != null) {
            logoutCallback.onResponse2(null, _response, -1);
          }
        } else if (inputMessage.what == 1001) {

          try {
            // The auth state and the language are refreshed before any listener sees the error, so
            // listeners read the updated language code.
            refreshAuthState();
            if (callback != null) {
              callback.onMessageResult((ProtocolMessage) inputMessage.obj, inputMessage.arg1, inputMessage.arg2);
            }
          } catch (Throwable th) {

          }

          try {
            if (secondCallback != null) {
              secondCallback.onMessageResult((ProtocolMessage) inputMessage.obj, inputMessage.arg1, inputMessage.arg2);
            }
          } catch (Throwable th) {

          }

          try {
            if (thirdCallback != null) {
              thirdCallback.onMessageResult((ProtocolMessage) inputMessage.obj, inputMessage.arg1, inputMessage.arg2);
            }
          } catch (Throwable th) {

          }

          // Unlike the three listeners above, this call is not wrapped in its own try, so an
          // exception here is caught only by the outer catch.
          if (logoutCallback != null) {
            logoutCallback.onMessageResult((ProtocolMessage) inputMessage.obj, inputMessage.arg1, inputMessage.arg2);
          }
        }
      } catch (Throwable th) {
        th.printStackTrace();
      }
    }
  };

  /**
   * Drops parked requests and the session setting before the base close. Requests made after the
   * next connect therefore wait for a fresh connection_session_setting.
   */
  @Override
  public boolean close() {

    pendingMessages = new ArrayList<ProtocolMessage>();
    connectionSessionSetting = null;
    return super.close();
  }

  /**
   * Runs on each successful connection. When an account is logged in and a session id from
   * user_setting is known, it re-authenticates with that session id instead of asking for a new
   * login.
   */
  @Override
  protected void onConnected() {

    String logText = "handleOutputSteramReadyToWrite start disconnection 1 : " + this.isLoggedIn();
    logText = "handleOutputSteramReadyToWrite start disconnection 1 : " + sessionId;

    if (this.isLoggedIn() && sessionId != null) {
      TradeRequestSender.getInstance().clientAuthWithSession(sessionId);
    }
  }

  /**
   * The SSL flag is read from the application on every connect, so a change to it takes effect on
   * the next connection.
   */
  @Override
  public boolean connect() {

    this.setShouldSSLSupported(ExtendedApplication.getInstance().sslSupported);

    return super.connect();
  }

  /**
   * Acts only while tradeFlag is set. With clientAuthState 2 and language "0", the language
   * becomes "1" and the state becomes 1; a second call then leaves the language alone because the
   * state is already 1.
   */
  private void refreshAuthState() {
    if (ExtendedApplication.getInstance().tradeFlag) {
      if (this.clientAuthState == 2) {
        ExtendedApplication.getInstance().defaultLanguageCode = getToggledLanguageCode();
      }
      setClientAuthState(1);
    }
  }

  /**
   * Returns "1" for "0" and "0" for every other code, including "1".
   */
  public String getToggledLanguageCode() {
    if (ExtendedApplication.getInstance().defaultLanguageCode.equals("0")) {
      return "1";
    } else if (ExtendedApplication.getInstance().defaultLanguageCode.equals("1")) {
    }
    return "0";
  }

  /**
   * Stores the code and mirrors it into the login reply. For a user login with a non-empty code,
   * it registers for order and trade notifications on that account. isLoggedIn is checked after
   * the assignment, so a non-empty new code satisfies it by itself. Errors are printed, not
   * thrown.
   */
  public void setClientAccCode(String clientAccCode) {
    try {
      this.clientAccCode = clientAccCode;

      if (clientAuthResponse != null) {
        clientAuthResponse.client_acc_code = clientAccCode;
      }

      if (this.clientAccCode != null && !this.clientAccCode.equals("") &&
          isLoggedIn() && clientAuthResponse != null && clientAuthResponse.isUserAuth()) {
        TradeRequestSender.getInstance().registerOrderTrade(this.clientAccCode);
      }
    } catch (Throwable th) {
      th.printStackTrace();
    }
  }

  public void setClientAuthState(int clientAuthState) {
    this.clientAuthState = clientAuthState;
  }

  /**
   * Chooses the model class from the type string; any type with no branch is read as a plain
   * response. Several types share a class, such as the order reply types and order_response. Some
   * branches rewrite the type field so that onData handles variants on one path. A read failure is
   * thrown to onData, which catches it.
   */
  protected XMLApiResponseMessage parseResponse(String responseType, ByteArrayInputStream requestStream) throws Exception {

    String logText = "XMLApiResponseMessage _responseType1-1 : " + responseType;

    XMLApiResponseMessage responseMobject = null;

    if (responseType.equals("os_order_response")) {
      responseMobject = serializer.read(order_response.class, requestStream);
    }

    else if (responseType.equals("user_setting")) {
      responseMobject = serializer.read(user_setting_response.class, requestStream);
    }
    else if (responseType.equals("connection_session_setting")) {
      responseMobject = serializer.read(connection_session_setting_response.class, requestStream);
    }
    else if (responseType.equals("client_order_response")) {
      responseMobject = serializer.read(order_response.class, requestStream);
    }
    else if (responseType.equals("client_trades_enq_response")) {
      responseMobject = serializer.read(client_trades_enq_response.class, requestStream);
    }
    else if (responseType.equals("os_order_response")) {
      responseMobject = serializer.read(order_response.class, requestStream);
    }
    else if (responseType.equals("client_order_other_response")) {
      responseMobject = serializer.read(order_response.class, requestStream);
    }

    else if (responseType.equals("response") || responseType.equals("force_logout_notification"))
      responseMobject = serializer.read(response.class, requestStream);
    else if (responseType.equals("ccy_enq_response"))
      responseMobject = serializer.read(ccy_enq_response.class, requestStream);
    else if (responseType.equals("user_cme_info_enq_response"))
      responseMobject = serializer.read(user_cme_info_enq_response.class, requestStream);
    else if (responseType.equals("exchange_master_response"))
      responseMobject = serializer.read(exchange_master_response.class, requestStream);
    else if (responseType.equals("pq_server_enq_response"))
      responseMobject = serializer.read(pq_server_enq_response.class, requestStream);
    else if (responseType.equals("order_notification") || responseType.equals("trade_notification"))
      responseMobject = serializer.read(order_trade_notification_response.class, requestStream);
    else if (responseType.equals("client_auth_response")) {
      // Marks an account login, which sends applyClientAuth down its account branch.
      responseMobject = serializer.read(client_auth_response.class, requestStream);
      ((client_auth_response) responseMobject).setIsUserAuth(false);
    } else if (responseType.equals("user_auth_response")) {
      // A user login is read into the same class and renamed to client_auth_response, so onData
      // handles both kinds of login in one branch; the isUserAuth flag keeps them apart.
      responseMobject = serializer.read(client_auth_response.class, requestStream);
      client_auth_response temp_response = (client_auth_response) responseMobject;
      temp_response.setIsUserAuth(true);
      temp_response.type = "client_auth_response";

      logText = "client_auth_response 1 mobile : " + temp_response.mobile
          + "client_auth_response 2 email : " + temp_response.email
          + "client_auth_response 1 user_code : " + temp_response.user_code
          + "client_auth_response 2 two_factor_mode : " + temp_response.two_factor_mode;
    } else if (responseType.equals("client_2nd_auth_response") || responseType.equals("verify_reset_pwd_otp_response"))

      responseMobject = serializer.read(client_2nd_auth_response.class, requestStream);
    else if (responseType.equals("user_2nd_auth_response")) {
      // Needs a stored login reply in clientAuthResponse. The second-auth fields are merged into
      // the stored reply, which is then re-applied without follow-up requests. The merged data is
      // copied back into this reply, which is renamed so that onData treats it as a
      // client_2nd_auth_response.
      responseMobject = serializer.read(client_2nd_auth_response.class, requestStream);
      client_auth_response currentAuthResponse = this.clientAuthResponse;
      client_2nd_auth_response secondAuthResponse = ((client_2nd_auth_response) responseMobject);
      currentAuthResponse.copyFrom(secondAuthResponse);

      applyClientAuth(this.clientAuthResponse, false);
      secondAuthResponse.copyFrom(this.clientAuthResponse);
      secondAuthResponse.type = "client_2nd_auth_response";
    } else if (responseType.equals("product_master_response"))
      responseMobject = serializer.read(product_master_response.class, requestStream);
    else if (responseType.equals("product_master_search_response"))
      responseMobject = serializer.read(product_master_response.class, requestStream);
    else if (responseType.equals("portfolio_response")) {
        // The account-name login mode decides which portfolio model fits the reply.
        if(ExtendedApplication.accountNameLoginMode){
          responseMobject = serializer.read(portfolio_phillip_response.class, requestStream);
        }else {
          responseMobject = serializer.read(portfolio_response.class, requestStream);
        }
    }

    else if (responseType.equals("duplicate_login_notification") || responseType.equals("duplicate_user_login_notification"))
      responseMobject = serializer.read(duplicate_login_notification.class, requestStream);

    else if (responseType.equals("bank_master_response"))
      responseMobject = serializer.read(bank_master_enq_response.class, requestStream);

    else if (responseType.equals("client_bank_acc_response"))
      responseMobject = serializer.read(client_bank_acc_enq_response.class, requestStream);

    else if (responseType.equals("ipo_master_response"))
      responseMobject = serializer.read(ipo_master_enq_response.class, requestStream);

    else if (responseType.equals("ipo_enq_response"))
      responseMobject = serializer.read(client_ipo_enq_response.class, requestStream);

    else if (responseType.equals("cash_io_response"))
      responseMobject = serializer.read(cash_io_enq_response.class, requestStream);

    else if (responseType.equals("product_io_response"))
      responseMobject = serializer.read(product_io_response.class, requestStream);

    else if (responseType.equals("pg_list_response"))
      responseMobject = serializer.read(pg_list_response.class, requestStream);

    else if (responseType.equals("pg_list_tradable_response") || responseType.equals("user_pg_list_tradable_response"))
      responseMobject = serializer.read(pg_list_response.class, requestStream);

    else if (responseType.equals("device_register_response"))
      responseMobject = serializer.read(device_register_response.class, requestStream);

    else if (responseType.equals("device_unregister_response"))
      responseMobject = serializer.read(device_unregister_response.class, requestStream);

    else if (responseType.equals("device_check_register_response"))
      responseMobject = serializer.read(device_check_register_response.class, requestStream);

    else if (responseType.equals("device_client_auth_response"))
      responseMobject = serializer.read(device_client_auth_response.class, requestStream);

    else if (responseType.equals("product_enq_response"))
      responseMobject = serializer.read(product_lite_response.class, requestStream);

    else if (responseType.equals("product_expiry_enq_response"))
      responseMobject = serializer.read(product_lite_response.class, requestStream);

    else if (responseType.equals("market_data_login_notification"))
      responseMobject = serializer.read(market_data_login_notification.class, requestStream);

    else if (responseType.equals("client_auth_session_response"))
      responseMobject = serializer.read(client_auth_session_response.class, requestStream);

    else if (responseType.equals("price_quote_info_enq_response") || responseType.equals("user_price_quote_info_enq_response"))
      responseMobject = serializer.read(price_quote_info_enq_response.class, requestStream);

    else if (responseType.equals("product_info_enq_response"))
      responseMobject = serializer.read(product_info_enq_response.class, requestStream);

    else if (responseType.equals("cacc_remark_enq_response") || responseType.equals("user_cacc_remark_enq_response"))
      responseMobject = serializer.read(cacc_remark_enq_response.class, requestStream);

    else if (responseType.equals("fundhouse_enq_response")) {
        responseMobject = serializer.read(fundhouse_enq_response.class, requestStream);

      } else if (responseType.equals("fund_enq_response") || responseType.equals("user_fund_enq_response"))
        responseMobject = serializer.read(fund_enq_response.class, requestStream);

      else if (responseType.equals("bond_issuer_enq_response")) {
        responseMobject = serializer.read(bond_issuer_enq_response.class, requestStream);

      } else if (responseType.equals("cpf_form_response"))
        responseMobject = serializer.read(cpf_form_response.class, requestStream);

      else if (responseType.equals("preorder_suitability_check_response")) {
        responseMobject = serializer.read(preorder_suitability_check_response.class, requestStream);
      }

      else if (responseType.equals("getAccountDocumentResponseMessage")) {
        // The type is set explicitly because onData can recognise this document only by text
        // search when it has no type attribute.
        responseMobject = serializer.read(get_account_document_response.class, requestStream);
        responseMobject.type = "getAccountDocumentResponseMessage";
      }


      else if (responseType.equals("clientfeerate_enq_response"))
        responseMobject = serializer.read(clientfeerate_enq_response.class, requestStream);
      else if (responseType.equals("clientfundtrade_enq_response"))
        responseMobject = serializer.read(clientfundtrade_enq_response.class, requestStream);
      else if (responseType.equals("clientfundholding_enq_response"))
        responseMobject = serializer.read(clientfundholding_enq_response.class, requestStream);
      else if (responseType.equals("fundtradedetails_enq_response"))
        responseMobject = serializer.read(fundtradedetails_enq_response.class, requestStream);
      else if (responseType.equals("fundmartetdatainfo_enq_response"))
        responseMobject = serializer.read(fundmartetdatainfo_enq_response.class, requestStream);
      else if (responseType.equals("managed_client_acc_enq_response"))
        responseMobject = serializer.read(managed_client_acc_enq_response.class, requestStream);


      else if (responseType.equals("order_trades_enq_response"))
        responseMobject = serializer.read(order_trades_enq_response.class, requestStream);

      else if (responseType.equals("option_master_underlyingm_enq_response"))
        responseMobject = serializer.read(option_master_underlyingm_enq_response.class, requestStream);
      else if (responseType.equals("option_master_enq_response"))
        responseMobject = serializer.read(option_master_enq_response.class, requestStream);


      else if (responseType.equals("generate_e2e_session_response"))
        responseMobject = serializer.read(generate_e2e_session_response.class, requestStream);

      else if (responseType.equals("clientbondtrade_enq_response"))
        responseMobject = serializer.read(clientbondtrade_enq_response.class, requestStream);
      else if (responseType.equals("bondtradedetails_enq_response"))
        responseMobject = serializer.read(bondtradedetails_enq_response.class, requestStream);
      else if (responseType.equals("bond_issuer_enq_response"))
        responseMobject = serializer.read(bond_issuer_enq_response.class, requestStream);
      else if (responseType.equals("bond_enq_response") || responseType.equals("user_bond_enq_response"))
        responseMobject = serializer.read(bond_enq_response.class, requestStream);

      else if (responseType.equals("data_to_sign_response"))
        responseMobject = serializer.read(data_to_sign_response.class, requestStream);
      else if (responseType.equals("mobile_daily_statement_enq_response"))
        responseMobject = serializer.read(mobile_daily_statement_enq_response.class, requestStream);
      else if (responseType.equals("gen_mobile_daily_statement_enq_response"))
        responseMobject = serializer.read(gen_mobile_daily_statement_enq_response.class, requestStream);
      else if (responseType.equals("mobile_monthly_statement_enq_response"))
        responseMobject = serializer.read(mobile_monthly_statement_enq_response.class, requestStream);
      else if (responseType.equals("gen_mobile_monthly_statement_enq_response"))
        responseMobject = serializer.read(gen_mobile_monthly_statement_enq_response.class, requestStream);
      else if (responseType.equals("eid_auth_response"))
        responseMobject = serializer.read(eid_auth_response.class, requestStream);
      else if (responseType.equals("etnet_token_enq_response"))
        responseMobject = serializer.read(etnet_token_enq_response.class, requestStream);
      else if (responseType.equals("pre_auth_response"))
        responseMobject = serializer.read(pre_auth_response.class, requestStream);
      else if (responseType.equals("upload_info_enq_response"))
        responseMobject = serializer.read(upload_info_enq_response.class, requestStream);
      else if (responseType.equals("resend_otp_response"))
        responseMobject = serializer.read(resend_otp_response.class, requestStream);
      else if (responseType.equals("client_info_auth_response"))
        responseMobject = serializer.read(client_info_auth_response.class, requestStream);
      else if (responseType.equals("logout_log_enq_response"))
        responseMobject = serializer.read(logout_log_enq_response.class, requestStream);
      else if (responseType.equals("generate_bio_otp_response"))
        responseMobject = serializer.read(generate_bio_otp_response.class, requestStream);
      else if (responseType.equals("verify_bio_otp_response"))
        responseMobject = serializer.read(verify_bio_otp_response.class, requestStream);
      else if (responseType.equals("generate_user_bio_otp_response"))
        responseMobject = serializer.read(generate_user_bio_otp_response.class, requestStream);
      else if (responseType.equals("verify_user_bio_otp_response"))
        responseMobject = serializer.read(verify_user_bio_otp_response.class, requestStream);
      else if (responseType.endsWith("insert_price_alert_response")) {
        // Matched by suffix, so any prefixed variant is read into one class and renamed to the
        // bare type for onData and the listeners.
        responseMobject = serializer.read(insert_price_alert_response.class, requestStream);
        ((insert_price_alert_response) responseMobject).type = "insert_price_alert_response";
      } else if (responseType.endsWith("delete_price_alert_response")) {
        responseMobject = serializer.read(delete_price_alert_response.class, requestStream);
        ((delete_price_alert_response) responseMobject).type = "delete_price_alert_response";
      } else if (responseType.endsWith("get_outstanding_alert_response")) {
        responseMobject = serializer.read(get_outstanding_alert_response.class, requestStream);
        ((get_outstanding_alert_response) responseMobject).type = "get_outstanding_alert_response";
      } else if (responseType.endsWith("get_completed_alert_response")) {
        responseMobject = serializer.read(get_completed_alert_response.class, requestStream);
        ((get_completed_alert_response) responseMobject).type = "get_completed_alert_response";
      } else if (responseType.equals("client_logout_response")) {
        responseMobject = serializer.read(logout_log_enq_response.class, requestStream);
      } else if (responseType.equals("exchange_holiday_count_response")) {
        responseMobject = serializer.read(exchange_holiday_count_response.class, requestStream);
      } else if (responseType.equals("mg_quote_enq_response")) {
        responseMobject = serializer.read(mg_quote_enq_response.class, requestStream);
      } else if (responseType.equals("quote_enq_response")) {
        responseMobject = serializer.read(quote_enq_response.class, requestStream);
      } else if (responseType.equals("show_ccy_enq_response")) {
        responseMobject = serializer.read(show_ccy_enq_response.class, requestStream);
      } else if (responseType.equals("maximum_withdraw_balance_response")) {
        responseMobject = serializer.read(maximum_withdraw_balance_response.class, requestStream);
      } else if (responseType.equals("init_session_response")){
        responseMobject = serializer.read(init_session_response.class, requestStream);
      } else if(responseType.equals("disclaimer_response")){
        responseMobject = serializer.read(disclaimer_response.class, requestStream);
      }  else if(responseType.equals("managed_client_acc_enq_response")){
        responseMobject = serializer.read(managed_client_acc_enq_response.class, requestStream);
      } else if(responseType.equals("get_stock_holding_response")){
        responseMobject = serializer.read(get_stock_holding_response.class, requestStream);
      } else if(responseType.equals("fund_order_notification")){
        responseMobject = serializer.read(fund_order_notification.class, requestStream);
      } else if(responseType.equals("client_balance_response")){
        responseMobject = serializer.read(client_balance_response.class, requestStream);
      }else if(responseType.equals("maximum_withdraw_balance_response")){
        responseMobject = serializer.read(maximum_withdraw_balance_response.class, requestStream);
      }else if (responseType.equals("hkf_t1_session_enq_response"))
        responseMobject = serializer.read(hkf_t1_session_enq_response.class, requestStream);
      else if (responseType.equals("hkf_major_product_enq_response"))
        responseMobject = serializer.read(hkf_major_product_enq_response.class, requestStream);
      else {
        // Unknown types still produce a base response, so the status, error and prompt handling in
        // onData works for them.
        responseMobject = serializer.read(response.class, requestStream);
    }
    logText = "XMLApiResponseMessage _responseType1-2 : " + responseType;
    return responseMobject;
  }

  public boolean isRealtimeQuoteById(int exchangeId) {
    // Converts the numeric exchange id to its code through OrderHelper before the string-based
    // check.
    return isRealtimeQuote(OrderHelper.getInstance().exchangeFromCode(exchangeId));
  }

  public boolean isSnapshotQuoteById(int exchangeId) {
    return isSnapshotQuote(OrderHelper.getInstance().exchangeFromCode(exchangeId));
  }

  /**
   * Field [1] of the exchange's entitlement entry decides when an entry exists: "D" is delayed,
   * and any other value returns false without the fallback. The fallback runs only when the lookup
   * throws, meaning no login reply, no entry, or a short entry. HKEX then counts as delayed and
   * SHA and SZA do not. Other exchanges in securities mode follow the market-data settings in
   * userSetting, or count as delayed when those are off. Outside securities mode the result is
   * false.
   */
  public boolean isDelayedQuote(String exchangeCode) {
    String entitlement = "";
    try {
      entitlement = buildPriceEntitlementMap().get(exchangeCode)[1];
      if (entitlement.equals("D")) {
        return true;
      }
    } catch (Throwable th) {
      if (exchangeCode.equals("HKEX")) {
        return true;
      } else if (exchangeCode.equals("SHA")) {
        return false;
      } else if (exchangeCode.equals("SZA")) {
        return false;
      } else {
        if (INSTANCE.getUserSetting().isSecuritiesMode()) {
          if (getUserSetting().LanberelReutersMarketDataEnabled() && getUserSetting().LanberelReutersMarketDataEnabledForExchange(exchangeCode)) {
            return getUserSetting().LanberelReutersEntitlementForExchange(exchangeCode).equals("D");
          } else {
            return true;
          }
        }
      }
    }
    return false;
  }

  /**
   * Works like isDelayedQuote but checks for "R". In the fallback, HKEX is not realtime, SHA and
   * SZA are, and any other exchange outside securities mode is realtime. For an entry
   * "HKEX|R|1|SRC|X", isRealtimeQuote("HKEX") returns true.
   */
  public boolean isRealtimeQuote(String exchangeCode) {
    String entitlement = "";
    try {
      entitlement = buildPriceEntitlementMap().get(exchangeCode)[1];
      if (entitlement.equals("R")) {
        return true;
      }
    } catch (Throwable th) {
      th.printStackTrace();
      if (exchangeCode.equals("HKEX")) {
        return false;
      } else if (exchangeCode.equals("SHA")) {
        return true;
      } else if (exchangeCode.equals("SZA")) {
        return true;
      } else {
        if (INSTANCE.getUserSetting().isSecuritiesMode()) {
          if (getUserSetting().LanberelReutersMarketDataEnabled() && getUserSetting().LanberelReutersMarketDataEnabledForExchange(exchangeCode)) {
            return getUserSetting().LanberelReutersEntitlementForExchange(exchangeCode).equals("R");
          } else {
            ExtendedApplication.getInstance();
            return false;
          }
        } else {
          return true;
        }
      }
    }
    return false;
  }

  /**
   * True only for field "S". When there is no entry, only the market-data settings in userSetting
   * can give true, and any failure there returns false.
   */
  public boolean isSnapshotQuote(String exchangeCode) {
    String entitlement = "";
    try {
      entitlement = buildPriceEntitlementMap().get(exchangeCode)[1];
      if (entitlement.equals("S")) {
        return true;
      }
    } catch (Throwable th) {
      th.printStackTrace();
      try {
        if (getUserSetting().LanberelReutersMarketDataEnabled() && getUserSetting().LanberelReutersMarketDataEnabledForExchange(exchangeCode)) {
          return getUserSetting().LanberelReutersEntitlementForExchange(exchangeCode).equals("S");
        }
      } catch (Throwable th1) {
        th1.printStackTrace();
      }
    }
    return false;
  }

  /**
   * Once the session setting is known, the request goes straight to enqueue. Before that, it is
   * parked in pendingMessages and a keep-alive is sent so the connection gets going. Exceptions
   * are printed and not thrown.
   */
  public boolean sendOrQueueRequest(ProtocolMessage request) {
    try {
      if (connectionSessionSetting != null) {
        enqueue(request);
      } else {
        // no session setting yet: park the request, then wake the connection up; the request is
        // sent once the setting arrives (parked first, so a setting that arrives at once finds it)
        pendingMessages.add(request);
        TradeRequestSender.getInstance().sendKeepAlive();
        return false;
      }
    } catch (Throwable th) {
      th.printStackTrace();
    }

    return false;
  }

  // direct send, without the session-setting gate (keep-alives go this way too)
  public void queueRequest(ProtocolMessage request) {
    enqueue(request);
  }

  /**
   * Goes through the same session-setting gate, so the request is parked, not sent, while no
   * setting has arrived.
   */
  public boolean sendRequestImmediately(ProtocolMessage request) {
    return sendOrQueueRequest(request);
  }

  /**
   * HKEX quotes go through the quote meter when HKEX is a snapshot exchange in securities mode.
   */
  public boolean isQuoteMeterEnabled(String exchangeCode) {
    // The literal is the receiver of equals, so a null exchangeCode gives false instead of
    // throwing.
    return "HKEX".equals(exchangeCode) && QuoteMeterManager.getInstance().shouldCheckUsage();
  }

  /**
   * Replaces the client-level entitlement string and recomputes the license type. With no login
   * reply stored, the NullPointerException is swallowed and neither the string nor the license
   * type changes.
   */
  public void updatePriceEntitlement(String value) {
    try {
      String logText = "updatePriceEntitlement 1 : " + clientAuthResponse.price_entitlement;
      clientAuthResponse.price_entitlement = value;
      updateLicenseType();
      logText = "updatePriceEntitlement 2 : " + clientAuthResponse.price_entitlement;
    } catch (Throwable th) {

    }
  }

  /**
   * Clears the client entitlement and asks the server for it again. Until the answer arrives,
   * lookups use only the remark entries or the fallback branches of the quote checks.
   */
  public void resetPriceEntitlement() {
    updatePriceEntitlement(null);
    TradeRequestSender.getInstance().requestPriceEntitlement();
  }

  // called after a price SSO error
  public void readHeader() {
    resetPriceEntitlement();
  }

  /**
   * License type 1 when HKEX quotes are realtime, and 0 otherwise, whether the quotes are snapshot
   * or neither.
   */
  void updateLicenseType() {
    if (isRealtimeQuote("HKEX")){
      MarketInfoConfig.getInstance().setLicenseType(1);
    } else {
      if (isSnapshotQuote("HKEX")) {
        MarketInfoConfig.getInstance().setLicenseType(0);
      } else {
        MarketInfoConfig.getInstance().setLicenseType(0);
      }
    }

  }

  /**
   * Runs on each keep-alive tick. It acts only when keep-alive is enabled and an account is logged
   * in, and it stays silent while anything was sent within the short timeout or received within
   * the long one. Example: with a short timeout of 30000 and a long one of 60000, a last send
   * 40000 ms ago and a last receipt 50000 ms ago, the second check returns and nothing is sent.
   */
  void sendKeepAliveIfNeeded() {
    if (ExtendedApplication.keepAliveEnabled) {
      try{
        String logText = "keep_alive_enabled 2 tryToSendTradeKeepAliveMessage : " + this.isLoggedIn();
        if(this.isLoggedIn()){
          logText = "keep_alive_enabled 2-1 tryToSendTradeKeepAliveMessage : " + this.isLoggedIn();
          long now = System.currentTimeMillis();
          long outgoingDuration = now - getLastUpStreamTime();
          long incomingDuration = now - getLastDownStreamTime();
          logText = "keep_alive_enabled 2-2 tryToSendTradeKeepAliveMessage : " + now;
          logText = "keep_alive_enabled 2-3 tryToSendTradeKeepAliveMessage : " + getLastUpStreamTime();
          logText = "keep_alive_enabled 2-4 tryToSendTradeKeepAliveMessage : " + getLastDownStreamTime();
          logText = "keep_alive_enabled 2-5 tryToSendTradeKeepAliveMessage : " + ExtendedApplication.shortTimeoutMillis;
          logText = "keep_alive_enabled 2-6 tryToSendTradeKeepAliveMessage : " + ExtendedApplication.longTimeoutMillis;

          if (outgoingDuration < ExtendedApplication.shortTimeoutMillis) {
            return;
          }
          if (incomingDuration < ExtendedApplication.longTimeoutMillis) {
            return;
          }

          // An extend-session request also counts as outgoing traffic, so it replaces the plain
          // keep-alive and does not add to it.
          if (isShouldExtendSession() && isLoggedIn()) {
            TradeRequestSender.getInstance().extendSession();

          } else {
            TradeRequestSender.getInstance().sendKeepAlive();
          }

          logText = "keep_alive_enabled 2 tryToSendTradeKeepAliveMessage_1 : " + now + " " + outgoingDuration + " " + incomingDuration
              + " " + ExtendedApplication.shortTimeoutMillis + " " + ExtendedApplication.longTimeoutMillis;
        }
      } catch(Throwable th){
        th.printStackTrace();
      }
    }
  }

  /**
   * True when either an account code or an account name is set. It does not look at the connection
   * itself.
   */
  public boolean isLoggedIn() {
    boolean loggedin = false;
    if (clientAccCode != null && !clientAccCode.equals("")) {
      loggedin = true;
    }
    if (accountName != null && !accountName.equals("")) {
      loggedin = true;
    }

    return loggedin;
  }

  private void setInitCompleted(boolean initCompleted) {
    String logText = "------------ setInitCompleted : " + initCompleted;
    this.initCompleted = initCompleted;

  }

  public boolean isInitCompleted() {
    return this.initCompleted;
  }

  /**
   * Number of exchanges in the last exchange-master reply that allow order input. reset does not
   * clear it.
   */
  private int availExchange = 0;

  public void setAvailExchange(int availExchange) {
    this.availExchange = availExchange;
  }

  public int getAvailExchange() {
    return this.availExchange;
  }

  /**
   * Returns the rate of the first currency entry whose code equals ccy. Example: with a list
   * holding USD at "7.8", getExchangeRate("USD") is 7.8 and getExchangeRate("JPY") is 1.0. It also
   * returns 1.0 for a null ccy, before any currency reply, or when the rate is not a number.
   */
  public double getExchangeRate(String ccy) {

    try {
      List<ccy_enq_response_currency> ccyList = getCurrencyList();

      if (ccyList != null) {
        for (ccy_enq_response_currency currencyItem : ccyList) {
          if (ccy != null && ccy.equals(currencyItem.ccy)) {
            double exchange = Double.parseDouble(currencyItem.rate);
            return exchange;
          }
        }
      }
    } catch (Throwable th) {

    }

    return 1.0;
  }

  /**
   * clientCcy is stored only when its list is non-null, so once set it yields a list. Before that,
   * the NullPointerException is caught and a new empty list comes back, so additions to that list
   * are not kept.
   */
  public List<ccy_enq_response_currency> getCurrencyList() {

    try {
      return clientCcy.currency;
    } catch (Throwable th) {

    }

    return new ArrayList<ccy_enq_response_currency>();
  }

  /**
   * Returns the currency codes in list order, skipping null codes; the array is empty before any
   * currency reply.
   */
  public String[] getCurrencyTitleArray() {
    List<String> result = new ArrayList<String>();
    try {
      List<ccy_enq_response_currency> ccyList = getCurrencyList();
      if (ccyList != null) {
        for (ccy_enq_response_currency currencyItem : ccyList) {
          if (currencyItem.ccy != null) {
            result.add(currencyItem.ccy);
          }
        }
      }
    } catch (Throwable th) {

    }
    String[] resultArray = new String[result.size()];
    result.toArray(resultArray);
    return resultArray;
  }

  /**
   * Returns the first entry flagged "Y" whose code is not null; a flagged entry with a null code
   * is passed over. It returns "HKD" when no entry qualifies or no currencies are loaded.
   */
  public String getBaseCCY() {
    List<ccy_enq_response_currency> ccyList = getCurrencyList();

    if (ccyList != null) {
      for (ccy_enq_response_currency currencyItem : ccyList) {
        if ("Y".equals(currencyItem.base_ccy)) {
          String ccy = currencyItem.ccy;
          if (ccy != null) {
            return ccy;
          }
        }
      }
    }

    return "HKD";
  }

  // only the CME group exchanges are restricted by the user's CME info
  public boolean isProductCodeQuoteAccessEnabled(String exchangeCode, String productCode) {
    // A null exchangeCode throws here, stays false, and the method returns true.
    boolean cmeGroupExchange = false;
    try {
      cmeGroupExchange = exchangeCode.equals("CME") ||
              exchangeCode.equals("CBOT") ||
              exchangeCode.equals("NYMEX") ||
              exchangeCode.equals("COMEX");
    } catch (Throwable th) {
    }

    if (!cmeGroupExchange) {
      String logText = "isProductCodeQuoteAccessEnabled : isProductCodeQuoteAccessEnabledForExchange ex : " + exchangeCode + " " + productCode;
      return true;
    }

    try {
      String logText = "isProductCodeQuoteAccessEnabled : isProductCodeQuoteAccessEnabledForExchange <> || " + exchangeCode + " "
          + productCode + " " + INSTANCE.getUserCMEInfo();
      // When no CME info is stored, the NullPointerException makes this return false, so products
      // on these exchanges stay blocked until the info arrives.
      return INSTANCE.getUserCMEInfo().isProductCodeQuoteAccessEnabled(exchangeCode, productCode);
    } catch (Throwable th) {
      return false;
    }
  }

  /**
   * Called after each user_setting reply. The main and the alternate price connections sit in
   * separate try blocks, so a failure in the first, such as a non-numeric port, does not stop the
   * second.
   */
  public void startPriceStreaming() {
    try {
      String logText = "conststst StreamingManager " + userSetting.PriceAPIHost + " " + userSetting.PriceAPIPort;

      String host_1 = userSetting.PriceAPIHost;

      int port_1 = Integer
          .parseInt(userSetting.PriceAPIPort);
      String token_1 = userSetting.PriceToken;
      // Closing first means a repeated user_setting replaces the earlier stream instead of opening
      // a second one.
      PriceStreamingManager.getInstance().close();
      PriceStreamingManager.getInstance().setPriceLoginToken(token_1);
      PriceStreamingManager.getInstance().connect(host_1, port_1);
    } catch (Throwable th) {
      th.printStackTrace();
    }

    try {
      // The alternate connection is made only when userSetting reports support for it; it has its
      // own host, port and token.
      if (INSTANCE.getUserSetting().AlternatePriceAPIInfoSupported()) {
        String logText = "conststst StreamingManager " + userSetting.PriceAPIHost + " " + userSetting.PriceAPIPort;

        String host_1 = userSetting.AlternatePriceAPIInfoHost();

        int port_1 = Integer
            .parseInt(userSetting.AlternatePriceAPIInfoPort());
        String token_1 = userSetting.AlternatePriceAPIInfoToken();
        AlternatePriceCache.getInstance().close();
        AlternatePriceCache.getInstance().setPriceLoginToken(token_1);
        AlternatePriceCache.getInstance().connect(host_1, port_1);
      }
    } catch (Throwable th) {
      th.printStackTrace();
    }

  }

  // withLanberel: also send the follow-up requests that complete the login
  private boolean applyClientAuth(client_auth_response response, boolean withLanberel) {
    // With no user_setting stored, nothing changes and false comes back. onData then hands the
    // frame to the base class without dispatching it, so listeners never see that login reply.
    if (userSetting == null) {
      return false;
    }

    String logText = "client_auth_response mobile : " + response.mobile + "client_auth_response email : " + response.email;

    // This block runs for an account login that carries an account code, or for any user login.
    if (response.client_acc_code != null || response.isUserAuth()) {
      clientAccCode = response.client_acc_code;
      if (response.client_acc_name != null) {
        clientAccName = response.client_acc_name;
      } else {
        clientAccName = clientAccCode;
      }

      this.clientAuthResponse = response;
      // For a user login, the reply's default client account becomes current and the display name
      // is the user code. For an account login, master_user becomes userCode. In both cases
      // setClientAccCode may also register for order and trade notifications.
      if (this.clientAuthResponse.isUserAuth()) {
        if (clientAuthResponse.user_code != null) {
          userCode = clientAuthResponse.user_code;
        }
        this.setClientAccCode(this.clientAuthResponse.defaultClientAccountCode());
        this.clientAccName = this.clientAuthResponse.user_code;
      } else {
        if (clientAuthResponse.master_user != null) {
          userCode = clientAuthResponse.master_user;
        }
        this.setClientAccCode(response.client_acc_code);
        this.clientAccName = response.client_acc_name;
      }

      // In derivatives mode, CME info is requested only when master_user is non-empty; otherwise
      // the wait flag is cleared at once so nothing blocks on it.
      if (userSetting.isDerivativesMode()) {
        if (response.master_user == null || response.master_user.equals("")) {
          if (withLanberel) {
            setShouldWaitForCMEInfo(false);
          }
        } else {
          if (withLanberel) {
            TradeRequestSender.getInstance().requestUserCmeInfo();
          }
        }
      } else {
        if (withLanberel) {
          setShouldWaitForCMEInfo(false);
        }
      }

      if (withLanberel) {
        setInitCompleted(false);
      }

      // Bond reference data is requested only when both the application flag and the user setting
      // are in securities mode; the user or client variant follows the login kind.
      if (ExtendedApplication.getInstance().securitiesModeFlag && INSTANCE.getUserSetting().isSecuritiesMode()) {
        if (withLanberel) {
          TradeRequestSender.getInstance().requestBondIssuer();
        }
        if (response.isUserAuth()) {
          if (withLanberel) {
            TradeRequestSender.getInstance().requestUserBondEnquiry();
          }
        } else {
          if (withLanberel) {
            TradeRequestSender.getInstance().requestBondEnquiry();
          }
        }
      }

      if (ExtendedApplication.getInstance().fundTradingEnabled) {
        if (withLanberel) {
          TradeRequestSender.getInstance().requestFundhouseEnquiry();
        }

        if (response.isUserAuth()) {
          if (withLanberel) {
            TradeRequestSender.getInstance().requestUserFundEnquiry(null);
          }
        } else {
          if (withLanberel) {
            TradeRequestSender.getInstance().requestFundEnquiry(null);
          }
        }
      }

      if (INSTANCE.getUserSetting().DZHSSOEnabled()) {
        if (response.isUserAuth()) {
          if (withLanberel) {
            TradeRequestSender.getInstance().requestPriceQuoteInfo();
          }
        } else {
          if (withLanberel) {
            TradeRequestSender.getInstance().requestPriceQuoteInfoClient();
          }
        }
      }


      // The remark reply feeds the price entitlement map and the market-data filters, so it is
      // requested when any of these three features is on.
      if (ExtendedApplication.getInstance().fundTradingEnabled || INSTANCE.getUserSetting().LanberelCaccRemarkPriceEntitlementEnabled() || INSTANCE.getUserSetting().LanberelReutersMarketDataEnabled()) {
        if (response.isUserAuth()) {
          if (withLanberel) {
            TradeRequestSender.getInstance().requestUserCaccRemarkEnquiry();
          }
        } else {
          if (withLanberel) {
            TradeRequestSender.getInstance().requestCaccRemark();
          }
        }
      }

      if (withLanberel) {
        TradeRequestSender.getInstance().requestBankMaster();
      }

      if (withLanberel) {
        TradeRequestSender.getInstance().requestCcyEnquiry();
      }

      // Push registration is sent only for a logged-in account and a stored token. A missing token
      // is logged and the rest of the login continues.
      if (isLoggedIn()) {
        try {
          String fcmToken = AppSettings.getInstance().getFcmToken();
          if (fcmToken != null) {
            if (withLanberel) {
              TradeRequestSender.getInstance().registerPushDevice(fcmToken);
            }
            logText = "Token = " + fcmToken;
          } else {
            Log.w("TradeStreamingManager", "fcmToken is null");
          }
        } catch (Throwable th) {
          th.printStackTrace();
        }
      }

      if (userSetting.isDerivativesMode()) {
        WatchlistModel wlm = WatchlistManager.getInstance()
            .getWatchList();

        if (withLanberel) {
          TradeRequestSender.getInstance().requestWatchlistPrices(
              wlm.item, 12345);
        }
        if (withLanberel) {
          TradeRequestSender.getInstance().requestPgList(12345);
        }

        if (response.isUserAuth()) {
          if (withLanberel) {
            TradeRequestSender.getInstance().requestUserPgListTradable();
          }
        } else {
          if (withLanberel) {
            TradeRequestSender.getInstance().requestPgListTradable();
          }
        }
      } else {

        // Outside derivatives mode, the product mapping is downloaded and the quote-meter usage
        // refreshed instead of the watchlist and product-group requests.
        if (withLanberel)
          AHMapping.getInstance().downloadHKSHProduct();
        if (withLanberel)
          QuoteMeterManager.getInstance().refreshUsageIfNeeded();
      }

      int offset = INSTANCE.getUserSetting()
          .OrderExpiryDateOffsetIncHoliday();
      // A holiday count is requested only for a positive offset; its reply is stored in
      // exchangeHolidayCount.
      if (offset > 0) {
        if (withLanberel) {
          TradeRequestSender.getInstance().requestExchangeHolidayCount(offset);

        }
      }
      if (withLanberel) {
        TradeRequestSender.getInstance().requestExchangeMaster("I");
      }

      if (isLoggedIn()) {
        userSetting.getPortfolioAutoRefreshTimeInterval();
      }

      // Recomputes the license type from the new login's entitlement, even when withLanberel is
      // false.
      this.updateLicenseType();

    }

    // The account-name path runs whether or not the block above ran. It sends its requests even
    // when withLanberel is false, and marks initialisation complete right away.
    if (response.account_name != null) {
      this.accountName = response.account_name;


      // Sends whatever partner ids are set at that moment; after reset they are "".
      TradeRequestSender.getInstance().requestExchangeMasterBySession(this.get__phillip_login_id(), this.get__phillip_session_id());
      TradeRequestSender.getInstance().requestPqServer(this.get__phillip_login_id(), this.get__phillip_session_id());
      this.setInitCompleted(true);
    }


    return true;
  }

  @Override
  public void enqueue(ProtocolMessage request) {
    try {
      String logText = "------------------- queueMessage : " + request.getClass();
      // The last request type is remembered so shouldShowRequestLoading can hide the spinner for
      // background requests. Requests that are not XmlRequestPacket leave it unchanged.
      lastRequestType = ((XmlRequestPacket) request).getRequestMessage().a_type;
    } catch (Throwable th) {

    }
    // super.enqueue runs even when recording the request type fails, so sending never depends on
    // that step.
    super.enqueue(request);
  }

  public void setProductGroup(pg_list_response _message) {
    this.productGroup = _message;
  }

  public void setTradableProductGroup(pg_list_response _message) {
    this.tradableProductGroup = _message;
  }

  public void setBankMaster(bank_master_enq_response bank_master_enq_response) {
    this.bankMaster = bank_master_enq_response;
  }

  public void setClientBankAccount(client_bank_acc_enq_response message) {
    this.clientBankAccount = message;
  }

  /**
   * Handles one received frame: decrypt, gunzip, find the type, parse, show messages, handle the
   * login and session types, update the cached state, then dispatch and pass the bytes to the base
   * class. Keep-alive replies and untyped frames go to the base class only. The duplicate-login,
   * -42 and certificate-failure paths return without dispatching and without calling super.onData.
   */
  @Override
  protected void onData(byte[] bytes, int offset, int len){
    byte[] _byte_received = bytes;
    String _responseType = "";

    try {
      String logText = "encryption : _byte_received " + bytes.length + " " + offset + " " + len;

      // When decryption returns null, the original buffer is used with its original offset and
      // length.
      if (sessionKey != null) {
        _byte_received = CommonUtils.decryptBlowfish(bytes, offset, len);
        if (_byte_received != null) {
          len = _byte_received.length;
          offset = 0;
        }
      }

      // Decompression runs only when compression is enabled and the bytes carry a gzip header;
      // after it, offset and len describe the whole unzipped buffer.
      if (ExtendedApplication.compressionSupported && CommonUtils.isGzipped(_byte_received)) {
        int originSize = _byte_received.length;

        _byte_received = CommonUtils.gunzip(_byte_received);

        if (_byte_received != null) {
          double savePCT = 100.0 - (double) originSize / _byte_received.length * 100.0;
          if (savePCT > 0) {
            String.format("compressionSupported %d %d  : data saved %.2f %% ", originSize, _byte_received.length, savePCT);
          } else {
            String.format("compressionSupported %d %d  : data can not saved %.2f %% ", originSize, _byte_received.length, savePCT);
          }
          len = _byte_received.length;
          offset = 0;
        }
      }

      // only the beginning of the payload is needed to find the response type
      final String _headerString;

      // Only the first 1024 bytes are decoded to find the type, so the type attribute must start
      // within them.
      if (len > 1024) {
        _headerString = new String(_byte_received, 0, 1024, "UTF-8");
      } else {
        _headerString = new String(_byte_received, 0, len, "UTF-8");
      }

      logText = "_headerString _responseType : " + _byte_received.length + " : " + len + " : " + _headerString;

      _responseType = parseResponseType(_headerString);

      logText = "XMLApiResponseMessage _headerString _responseType : " + _byte_received.length + " : " + len + " : " + _responseType;

      // A frame without a type attribute is still parsed when its header names the
      // account-document message; any other untyped frame goes to the base class unparsed.
      if (_responseType == null) {

        if(_headerString.contains("getAccountDocumentResponseMessage")) {
          _responseType = "getAccountDocumentResponseMessage";
        } else {
          super.onData(_byte_received, offset, len);
          return;
        }

      } else if (_responseType.equals("keep_alive_response")) {
        super.onData(_byte_received, offset, len);

        return;
      }

      // The progress dialog is dismissed for every typed reply except the three background types,
      // and except fund_order_action:Add replies in broker mode.
      if (this.uiContext != null) {
        if (!_responseType.equals("connection_session_setting") && !_responseType.equals("user_setting") && !_responseType.equals("register_order_trade_response") &&
            (!_responseType.startsWith("fund_order_action:Add") || !ExtendedApplication.brokerMode)) {
          this.uiContext.dismissProgressDialog();
        }
      }

      ByteArrayInputStream requestStream = new ByteArrayInputStream(_byte_received, offset, len);

      XMLApiResponseMessage responseMobject = null;
      try {
        // The type is then taken from the model, so renamed types, such as user_auth_response
        // becoming client_auth_response, reach the branches below under their new name. If parsing
        // throws, responseMobject stays null and _responseType keeps the header value.
        responseMobject = parseResponse(_responseType, requestStream);
        _responseType = responseMobject.type;
        responseMobject.validate();
      } catch (Throwable th) {
        th.printStackTrace();
      }

      try {
        // An error equal to errorBasicStockInfo is cleared, so the status handling below does not
        // show it as an error.
        if (responseMobject.error != null) {
          String errorBasicStockInfo = responseMobject.errorBasicStockInfo;
          if (errorBasicStockInfo != null) {
            if (errorBasicStockInfo.equals(responseMobject.error)) {
              responseMobject.error = null;
            }
          }
        }

        // A SESSION_REQUIRED error code sends an app-wide broadcast; the rest of the handling
        // continues.
        if ("SESSION_REQUIRED".equals(responseMobject.error_code)) {
          AppContext.getGlobalContext().sendBroadcast(AppContext.createIntent("calllWillAppear", "calllWillAppear", ""));
        }
      } catch (Throwable th) {

      }

      try {
        logText = "handleResponse:" + responseMobject.getClass();
        // A missing or non-numeric status throws, and the whole message-display block is skipped.
        final int status = Integer.parseInt(responseMobject.status);

        // Status 1 is an error. Unless msg_tag suppresses it, the error is shown: the server's
        // invalid-password text is replaced by the app's own string, a price-spread code gets a
        // confirm dialog with an optional hint, a trading-limit warning gets a confirm-all dialog,
        // an ErrorInject code in broker mode gets a generic login-failed message, and anything
        // else is shown as it is.
        if (status == 1) {
          String error = responseMobject.error;
          if (error != null && error.length() > 0 && this.uiContext != null) {
            if (responseMobject.msg_tag == null || !responseMobject.msg_tag.equals("suppress_gts_msg_prompt")) {
              if (responseMobject.error.equals(ExtendedApplication.getAppContext().getResources().getString((R.string.etoee_response_invalid_password)))) {
                responseMobject.error = ExtendedApplication.getAppContext().getResources().getString(R.string.etoee_invalid_password);
              }

              if (responseMobject.errorCode.contains("Error.PriceSpread")) {
                String message = responseMobject.error;

                if (ExtendedApplication.priceSpreadHintEnabled) {
                  message += "\n\n" + ExtendedApplication.getAppContext().getResources().getString(R.string.cssf_error_price_spread);
                }

                UiHelper.getInstance().showConfirmDialog(this.uiContext, message, new ConfirmClickListener(this));
              } else if (responseMobject.errorCode.contains("Msg.TradingLimitWarning")) {
                UiHelper.getInstance().showConfirmDialog(this.uiContext, responseMobject.error, new ConfirmAllClickListener(this));
              } else if (responseMobject.errorCode.contains("ErrorInject") && ExtendedApplication.brokerMode) {

                UiHelper.getInstance().showMessage(this.uiContext, ExtendedApplication.getAppContext().getString(R.string.BOCI_login_failed));

              } else {
                logText = "_response.error " + responseMobject.error;
                UiHelper.getInstance().showMessage(this.uiContext, responseMobject.error);
              }
            }
          }
        } else if (status == 10002 || status == 10003 || status == 0 || status == 1) {
          // Statuses 10002, 10003 and 0 carry a prompt. It is shown unless there is no UI context,
          // msg_tag suppresses it, the reply is a cpf form, or broker mode is on.
          String _message = responseMobject.message_prompt;
          if (_message != null && _message.length() > 0) {
            if (this.uiContext != null && (responseMobject.msg_tag == null || !responseMobject.msg_tag.equals("suppress_gts_msg_prompt"))
                && !_responseType.equals("cpf_form_response")) {
              if (ExtendedApplication.brokerMode) {
                _responseType.startsWith("fund_order_action");
              } else {
                UiHelper.getInstance().showMessage(this.uiContext, responseMobject.message_prompt);
              }
            }

            // These two statuses log the user out with the prompt text whether or not it was
            // shown.
            if (status == 10002 || status == 10003) {
              ExtendedApplication.getInstance().logout(responseMobject.message_prompt);
            }
          }
        } else if (status == 11000) {
          // Status 11000 shows a confirm dialog on the current activity, with a UrlClickListener
          // that carries target_url.
          final String _message = responseMobject.message_prompt;
          final String target_url = responseMobject.target_url;

          UiHelper.getInstance().showConfirmDialog(ExtendedApplication.getCurrentActivity(), _message, new UrlClickListener(this, target_url));
        }
      } catch (Throwable th) {
        th.printStackTrace();
      }

      logText = "XMLApiResponseMessage _responseType1-2-1 : " + _responseType;

      // Acted on only once bannerLoaded is set. Broker mode compares the notice with userCode, and
      // other modes with clientAccCode; a match logs out and ends the frame before any dispatch.
      if (ExtendedApplication.getInstance().bannerLoaded && _responseType.equals("duplicate_login_notification")) {

        duplicate_login_notification _response = (duplicate_login_notification) responseMobject;
        if (ExtendedApplication.getInstance().brokerMode) {
          if (_response.client_acc_id != null && _response.client_acc_id.equals(this.userCode)) {
            String _message = String.format(ExtendedApplication.getAppContext().getResources().getString(R.string.alert_duplicate_login), "");
            ExtendedApplication.getInstance().logout(_message);
            return;
          }
        } else {
          if (_response.client_acc_id != null && _response.client_acc_id.equals(this.clientAccCode)) {
            String _message = String.format(ExtendedApplication.getAppContext().getResources().getString(R.string.alert_duplicate_login), this.clientAccName);
            ExtendedApplication.getInstance().logout(_message);
            return;
          }
        }
      } else if (ExtendedApplication.getInstance().bannerLoaded && _responseType.equals("duplicate_user_login_notification")) {
        // The user variant matches on user_code against userCode, in every mode.
        duplicate_login_notification _response = (duplicate_login_notification) responseMobject;

        if (_response.user_code != null && _response.user_code.equals(this.userCode)) {
          String _message = String.format(ExtendedApplication.getAppContext().getResources().getString(R.string.alert_duplicate_login), this.userCode);
          ExtendedApplication.getInstance().logout(_message);
          return;
        }
      }

      // error code -42: the account has been logged in elsewhere
      try {
        // A missing or non-numeric errorCode throws here and is ignored. For -42, the server's own
        // error text replaces the default message when present.
        final int errorCode = Integer.parseInt(responseMobject.errorCode);

        if (errorCode == -42) {

          String _message = String.format(ExtendedApplication.getAppContext().getResources().getString(R.string.alert_duplicate_login), this.clientAccName);

          String _errorMessage = responseMobject.error;
          if (_errorMessage != null) {
            _message = _errorMessage;
          }

          ExtendedApplication.getInstance().logout(_message);
          return;
        }
      } catch (Throwable th) {

      }

      if (_responseType.equals("client_auth_response")) {

        // In account-name login mode, a reply without account_name is treated as a bad password:
        // the message is shown and the frame ends without dispatch.
        if (ExtendedApplication.accountNameLoginMode && ((client_auth_response) responseMobject).account_name == null) {

          UiHelper.getInstance().showMessageRes(this.uiContext, R.string.etoee_invalid_password);
          super.onData(_byte_received, offset, len);
          return;

        } else {
          if (ExtendedApplication.brokerMode) {

            // Broker mode sets the account and user codes from the reply before applyClientAuth,
            // so both hold the account code even if applyClientAuth returns false.
            this.clientAccCode = ((client_auth_response) responseMobject).client_acc_code;
            this.userCode = ((client_auth_response) responseMobject).client_acc_code;

            if (!this.applyClientAuth((client_auth_response) responseMobject, true)) {
              super.onData(_byte_received, offset, len);
              return;
            }

          } else {

            // Records whether the server skipped managed clients; any value other than "Y",
            // including null, counts as not skipped.
            if (((client_auth_response) responseMobject).managed_clients_skipped != null && ((client_auth_response) responseMobject).managed_clients_skipped.equals("Y")) {
              ExtendedApplication.managedClientsSkipped = true;
            } else {
              ExtendedApplication.managedClientsSkipped = false;
            }
            if (!this.applyClientAuth((client_auth_response) responseMobject, true)) {
              super.onData(_byte_received, offset, len);
              return;
            }
          }
        }
      }

      if (_responseType.equals("client_2nd_auth_response")) {
        // The second-auth reply is stored, and the managed-clients flag is set from it as for the
        // first login.
        this.client2ndAuthResponse = (client_2nd_auth_response) responseMobject;
        if (((client_2nd_auth_response) responseMobject).managed_clients_skipped != null && ((client_2nd_auth_response) responseMobject).managed_clients_skipped.equals("Y")) {
          ExtendedApplication.managedClientsSkipped = true;
        } else {
          ExtendedApplication.managedClientsSkipped = false;
        }

        if (ExtendedApplication.brokerMode) {
          // Broker mode looks only at the first detail's first account. The account numbered as
          // primary becomes clientAccCode; if several are marked, the last one wins. It is
          // assigned directly, so no notification registration is sent and the stored login reply
          // is not updated.
          client_auth_response_msg _msg = this.client2ndAuthResponse.response_msg.get(0);
          if (_msg != null && _msg.detail != null) {
            // take the account marked as primary
            for (int i = 0; i < _msg.detail.get(0).account.get(0).account_no.size(); i++) {
              if (_msg.detail.get(0).account.get(0).account_no.get(i).a_PRIMARY != null &&
                  _msg.detail.get(0).account.get(0).account_no.get(i).a_PRIMARY.equals("TRUE")) {
                this.clientAccCode = _msg.detail.get(0).account.get(0).account_no.get(i).value;
              }
            }
          }

          // Broker mode marks initialisation complete after the second auth, whether or not a
          // primary account was found.
          this.setInitCompleted(true);
        }
      }

      if (_responseType.equals("connection_session_setting")) {

        // Storing the setting opens the gate, so later sendOrQueueRequest calls go straight out.
        // When the certificate check fails, onError closes the connection, which clears this
        // setting and the parked requests again, and the frame ends.
        this.connectionSessionSetting = (connection_session_setting_response) responseMobject;

        if (!DeviceInfo.validateCert(this.connectionSessionSetting.PubKey)) {
          int message_id = R.string.alert_app_update_required;
          if (this.uiContext != null) {
            UiHelper.getInstance().showMessageRes(this.uiContext, message_id);
          }
          onError(4);
          return;
        }

        // send the queued login-phase requests, drop everything else
        while (pendingMessages.size() > 0) {
          XmlRequestPacket request = (XmlRequestPacket) pendingMessages.get(0);
          if (request.getRequestMessage().a_type.equals("device_client_auth") ||
              request.getRequestMessage().a_type.equals("client_auth") ||
              request.getRequestMessage().a_type.equals("device_check_register") ||
              request.getRequestMessage().a_type.equals("data_to_sign") ||
              request.getRequestMessage().a_type.equals("eid_auth") ||
              request.getRequestMessage().a_type.equals("etnet_token_enq") ||
              request.getRequestMessage().a_type.equals("pre_auth") ||
              request.getRequestMessage().a_type.equals("resend_otp") ||
              request.getRequestMessage().a_type.equals("client_info_auth") ||
              request.getRequestMessage().a_type.equals("generate_e2e_session") ||
              request.getRequestMessage().a_type.equals("init_session")) {

            // The device token is set before prepare, so whatever prepare builds from the request
            // message includes it.
            request.getRequestMessage().site_device_id = DeviceInfo.buildEncryptedDeviceToken();

            request.prepare();

            enqueue(request);
          }
          // Each parked request is removed whether it was sent or dropped, so the list is empty
          // when the loop ends.
          pendingMessages.remove(0);
        }
      }

      if (_responseType.equals("user_setting")) {

        // The reply becomes the settings source for applyClientAuth and the quote checks. Its
        // SessionID is kept for reconnects, and the price streams are restarted with its hosts and
        // tokens.
        this.userSetting = (user_setting_response) responseMobject;

        this.sessionId = this.userSetting.SessionID;

        this.startPriceStreaming();

        try {
          MarketInfoConfig.getInstance().setIndexesTable(this.userSetting.getIndexesTable());

          // The interval arrives in seconds and is floored at 10000 ms: "5" gives 5000, raised to
          // 10000, and "30" gives 30000. A non-numeric value throws, the catch sets 10000, and
          // every config step after this one is skipped.
          int interval = Integer.parseInt(this.userSetting.indexbar_refresh_time_interval) * 1000;
          if (interval < 10000) {
            interval = 10000;
          }
          MarketInfoConfig.getInstance().setIndexbarQuoteRequestInterval(interval);
          MarketInfoConfig.getInstance().setAutoCompleteSearch(this.userSetting.AutoCompleteSearchEnabled());
          if (userSetting.is_hk_indexes_realtime != null) {
            // Each index flag is applied only when the server sent it; "Y" means true, and any
            // other value means false.
            MarketInfoConfig.getInstance().setHKIndexesRealTime("Y".equals(userSetting.is_hk_indexes_realtime));
          }
          if (userSetting.is_china_indexes_realtime != null) {
            MarketInfoConfig.getInstance().setChinaIndexesRealTime("Y".equals(userSetting.is_china_indexes_realtime));
          }
          if (userSetting.is_world_indexes_realtime != null) {
            MarketInfoConfig.getInstance().setWorldIndexesRealTime("Y".equals(userSetting.is_world_indexes_realtime));
          }
          if (userSetting.HKEXShowBrokerPlate != null) {
            MarketInfoConfig.getInstance().setHKEXShowBrokerPlate("Y".equals(userSetting.HKEXShowBrokerPlate));
          }

          MarketInfoConfig.getInstance().setHKIndexesCode(this.userSetting.getHKIndexesCode());
          MarketInfoConfig.getInstance().setChinaIndexesCode(this.userSetting.getChinaIndexesCode());
          MarketInfoConfig.getInstance().setWorldIndexCode(this.userSetting.getWorldIndexCode());

          MarketInfoConfig.getInstance().setDebugLogging(this.userSetting.IsFullVersion());
          MarketInfoConfig.getInstance().setShowExtraQuote(this.userSetting.IsCNNewsSupported());
          MarketInfoConfig.getInstance().mtsWebUrl = this.userSetting.AYJSONModelRequestBaseURLCfg();
        } catch (Exception e) {
          MarketInfoConfig.getInstance().setIndexbarQuoteRequestInterval(10000);
        }
      }


      if (_responseType.equals("ccy_enq_response")) {
        // A reply without a currency list keeps the earlier list, yet initialisation is still
        // marked complete.
        if (((ccy_enq_response) responseMobject).currency != null) {
          this.clientCcy = (ccy_enq_response) responseMobject;
        }

        this.setInitCompleted(true);

      } else if (_responseType.equals("user_cme_info_enq_response")) {
        userCMEInfo = (user_cme_info_enq_response) responseMobject;

        // Clearing the wait flag tells callers that CME-restricted checks can now use userCMEInfo.
        this.setShouldWaitForCMEInfo(false);

      } else if (_responseType.equals("exchange_master_response")) {
        try {
          logText = "didLoginInitCompleted : " + this.callback;
          // The main listener's onStarted runs before the exchange master is stored here; the
          // stored reply is reached later through the dispatched response.
          if (this.callback != null) {
            this.callback.onStarted();
          }
        } catch (Throwable th) {
          th.printStackTrace();
        }

        this.exchangeMaster = (exchange_master_response) responseMobject;

        // availExchange is not cleared by reset(), so each exchange master reply recounts it from
        // zero.
        this.availExchange = 0;
        // Exchanges whose disallow_order_input is not "Y" are counted: three exchanges with "Y",
        // null and "N" give 2.
        for (int i = 0; i < this.exchangeMaster.getExchange().size(); i++) {
          String disallow_order_input = this.exchangeMaster.exchange.get(i).disallow_order_input;
          if (disallow_order_input == null || !disallow_order_input.equals("Y")) {
            this.availExchange++;
          }
        }

        MarketInfoConfig.getInstance().setAvailExchange(this.availExchange);

      } else if (_responseType.equals("pq_server_enq_response")) {
        try {
          logText = "didLoginInitCompleted : " + this.callback;
          // A pq_server reply, sent on the account-name login path, also signals onStarted to the
          // main listener.
          if (this.callback != null) {
            this.callback.onStarted();
          }
        } catch (Throwable th) {
          th.printStackTrace();
        }

        pqServerEnquiry = (pq_server_enq_response) responseMobject;
      } else if (_responseType.equals("order_notification") || _responseType.equals("trade_notification")) {
        final order_trade_notification_response _response = (order_trade_notification_response) responseMobject;

        String _exchange_code = _response.exchange_code;
        String _product_code = _response.product_code;
        String _product_name = _response.product_name;

        String big5_name = _response.big5_name;
        String gb_name = _response.gb_name;
        String eng_name = _response.eng_name;

        logText = "BIG_NAME = " + big5_name;
        logText = "GB_NAME = " + gb_name;
        logText = "ENG_NAME = " + eng_name;

        String outstanding_quantity = _response.outstand_qty;

        String executed_quantity = _response.exec_qty;
        String executed_price = _response.exec_price;

        String order_input_type = _response.input_channel;

        // When only internet orders should notify, orders whose input channel is not "I" are
        // skipped.
        boolean skipNotification = ExtendedApplication.internetOrderNotificationsOnly && !"I".equals(order_input_type);

        if (!skipNotification) {
          String order_status = _response.order_status;

          OrderHelper oh = OrderHelper.getInstance();

          String order_status_str = oh.getStatusTitle(order_status, false);

          String notification_text =
              String.format(
                  ExtendedApplication.getAppContext().getString(R.string.order_noti_format_str),
                  _exchange_code, _product_code, order_status_str,

                  executed_quantity, outstanding_quantity,
                  executed_price);

          if (INSTANCE.getUserSetting().EnableLocalNotification()) {
            logText = "Notifi_2 : " + notification_text;

            try {
              // A text equal to lastNotificationText is not shown again. order_no is parsed as the
              // notification id, so a non-numeric order_no throws after the toast is shown and
              // before the system notification, and the catch prints it.
              if (!lastNotificationText.equals(notification_text)) {
                AppContext.showToast(notification_text);

                logText = "Notifi_2-1 : " + notification_text;

                UiHelper.getInstance().showNotification(
                    ExtendedApplication.getAppContext().getString(R.string.app_name),
                    notification_text, ExtendedApplication.getCurrentActivity(), Integer.parseInt(_response.order_no));
              }
            } catch (Exception e) {
              e.printStackTrace();
            }

            logText = "Notifi_3 : " + notification_text;
          }
        }

      } else if (_responseType.equals("fund_order_notification")) {
        fund_order_notification _message = (fund_order_notification) responseMobject;

      } else if (_responseType.equals("bank_master_response")) {
        this.setBankMaster((bank_master_enq_response) responseMobject);
      } else if (_responseType.equals("client_bank_acc_response")) {
        this.setClientBankAccount((client_bank_acc_enq_response) responseMobject);
      } else if (_responseType.equals("pg_list_response")) {
        this.setProductGroup((pg_list_response) responseMobject);
      } else if (_responseType.equals("pg_list_tradable_response") || _responseType.equals("user_pg_list_tradable_response")) {
        this.setTradableProductGroup((pg_list_response) responseMobject);
      } else if (_responseType.equals("product_expiry_enq_response")) {

        try {
          // Expired products are removed from the watchlist; a failure there does not stop the
          // product-master time check.
          WatchlistManager.getInstance().removeProducts((product_lite_response) responseMobject);
        } catch (Throwable th) {

        }

        // When updateProductMasterTime reports true for the reply's time, every cached product
        // master is cleared so it is fetched again.
        boolean need_update_master = AppSettings.getInstance().updateProductMasterTime(((product_lite_response) responseMobject).last_process_product_master_time);
        if (need_update_master) {
          CacheStore.getInstance().clearAllProductMasterCache();
        }
      } else if (_responseType.equals("market_data_login_notification")) {
        market_data_login_notification _message = (market_data_login_notification) responseMobject;

        // The price SSO is told only about a client-type ("C") login whose code matches the
        // current account.
        if (_message.cacc_user_code != null
                && _message.cacc_user_code.length() > 0
                && _message.cacc_user_code
                .equals(this.clientAccCode)
                && "C".equals(_message.cacc_user_type)) {
          DzhiPriceSso.getInstance().isNewerSession(_message.session_id);
        }

      } else if (_responseType.equals("client_auth_session_response")) {
        client_auth_session_response _message = (client_auth_session_response) responseMobject;

        // A session auth reply starts the price SSO login.
        DzhiPriceSso.getInstance().login();
      }
      else if (_responseType.equals("price_quote_info_enq_response") || _responseType.equals("user_price_quote_info_enq_response")) {
        final price_quote_info_enq_response _response = (price_quote_info_enq_response) responseMobject;

        // The quote info must be stored before login so that the SSO login can use it.
        DzhiPriceSso.getInstance().setDZHIPriceQuoteInfoFromArray(_response);
        DzhiPriceSso.getInstance().login();
      } else if (_responseType.equals("cacc_remark_enq_response") || _responseType.equals("user_cacc_remark_enq_response")) {
        // Once stored, the remark entries take part in buildPriceEntitlementMap and override
        // client entries for the same exchange code.
        this.caccRemarkEnquiry = (cacc_remark_enq_response) responseMobject;

        if(INSTANCE.getUserSetting().LanberelReutersMarketDataEnabled()) {
          logText = "AfterSearchExchangePriceFilter 4 : " + INSTANCE.getUserSetting().AfterSearchExchangePriceFilter;

          // Each of the six codes is cleared and then appended, so each appears once in the filter
          // however many remark replies arrive.
          INSTANCE.getUserSetting().clearAfterSearchExchangePriceFilter("CAN");
          INSTANCE.getUserSetting().clearAfterSearchExchangePriceFilter("SG");
          INSTANCE.getUserSetting().clearAfterSearchExchangePriceFilter("SGX");
          INSTANCE.getUserSetting().clearAfterSearchExchangePriceFilter("UK");
          INSTANCE.getUserSetting().clearAfterSearchExchangePriceFilter("US");
          INSTANCE.getUserSetting().clearAfterSearchExchangePriceFilter("JP");

          INSTANCE.getUserSetting().appendAfterSearchExchangePriceFilter("CAN");
          INSTANCE.getUserSetting().appendAfterSearchExchangePriceFilter("SG");
          INSTANCE.getUserSetting().appendAfterSearchExchangePriceFilter("SGX");
          INSTANCE.getUserSetting().appendAfterSearchExchangePriceFilter("UK");
          INSTANCE.getUserSetting().appendAfterSearchExchangePriceFilter("US");
          INSTANCE.getUserSetting().appendAfterSearchExchangePriceFilter("JP");

          this.caccRemarkEnquiry.processLanberelReutersMarketDataEnabled();
          logText = "AfterSearchExchangePriceFilter 5 : " + INSTANCE.getUserSetting().AfterSearchExchangePriceFilter;

        }
      } else if (_responseType.equals("fundhouse_enq_response")) {
          // Stored as received, so it may be null when the reply has no items.
          fundHouseList = ((fundhouse_enq_response) responseMobject).item;
          if (fundHouseList != null) {
            logText = "--------------fund : fundhouse_enq_response ended : " + fundHouseList.size();
          }
      } else if (_responseType.equals("fund_enq_response") || _responseType.equals("user_fund_enq_response")) {
          // A reply with no items leaves an empty list, so getFundList returns a list after the
          // first fund reply.
          fund_enq_response _message = (fund_enq_response) responseMobject;
          if (_message.item != null) {
            this.fundList = _message.item;
          } else {
            this.fundList = new ArrayList<fund_enq_response_item>();
          }
          if (fundList != null) {
            logText = "--------------fund : fund_enq_response ended : " + fundList.size();
          }
      } else if (_responseType.equals("clientfeerate_enq_response")) {
        final clientfeerate_enq_response _response = (clientfeerate_enq_response) responseMobject;

        // Prints the fee-rate reply; it is still dispatched below like every other type.
        _response.print();

      } else if (_responseType.equals("clientfundtrade_enq_response")) {
        final clientfundtrade_enq_response _response = (clientfundtrade_enq_response) responseMobject;
      } else if (_responseType.equals("clientfundholding_enq_response")) {
        final clientfundholding_enq_response _response = (clientfundholding_enq_response) responseMobject;
      } else if (_responseType.equals("fundtradedetails_enq_response")) {
        final fundtradedetails_enq_response _response = (fundtradedetails_enq_response) responseMobject;
      } else if (_responseType.equals("clientbondtrade_enq_response")) {
        final clientbondtrade_enq_response _response = (clientbondtrade_enq_response) responseMobject;
      } else if (_responseType.equals("cpf_form_response")) {
        final cpf_form_response _response = (cpf_form_response) responseMobject;
      } else if (_responseType.equals("preorder_suitability_check_response")) {
        final preorder_suitability_check_response _response = (preorder_suitability_check_response) responseMobject;
      } else if (_responseType.contains("getAccountDocumentResponseMessage")) {
        final get_account_document_response _response = (get_account_document_response) responseMobject;
      } else if (_responseType.equals("bondtradedetails_enq_response")) {
        final bondtradedetails_enq_response _response = (bondtradedetails_enq_response) responseMobject;
      } else if (_responseType.equals("bond_issuer_enq_response")) {
        // Stored as received, so it may be null when the reply has no items.
        bondIssuerList = ((bond_issuer_enq_response) responseMobject).item;
        if (bondIssuerList != null) {
          logText = "--------------bond : bond_issuer_enq_response ended : " + bondIssuerList.size();
        }
      } else if (_responseType.equals("bond_enq_response") || _responseType.equals("user_bond_enq_response")) {
        // A reply with no items leaves an empty list, as for funds.
        bond_enq_response _message = (bond_enq_response) responseMobject;
        if (_message.item != null) {
          this.bondList = _message.item;
        } else {
          this.bondList = new ArrayList<bond_enq_response_item>();
        }
        if (bondList != null) {
          logText = "--------------bond : bond_enq_response ended : " + bondList.size();
        }
      } else if (_responseType.equals("etnet_token_enq_response")) {
        final etnet_token_enq_response _response = (etnet_token_enq_response) responseMobject;
      } else if (_responseType.equals("exchange_holiday_count_response")) {
        this.exchangeHolidayCount = (exchange_holiday_count_response) responseMobject;
      }

      logText = "XMLApiResponseMessage _responseType1-2-2 : " + _responseType;

      // Every parsed reply that reaches this point is dispatched, including types with no branch
      // above, with a null request and code -1.
      dispatchResponse(null, responseMobject, -1);

      requestStream.close();
    } catch (Throwable th) {
      String logText = "e = " + th.toString();
      th.printStackTrace();
    }
    // Runs after the try, so it also runs when a failure was caught above; only the early returns
    // skip it.
    super.onData(_byte_received, offset, len);
  }

  @Override
  protected void onError(final int errorCode) {
    // A connection error marks the price SSO disconnected and closes the connection, which clears
    // the queue and the session setting. It then reports errorCode to the callbacks as a 1001
    // message with arg1 -1.
    DzhiPriceSso.getInstance().onDisconnected();
    int message_id = R.string.alert_connectionerror;
    // close() clears the queue and the session setting before the message is shown, so requests
    // made from the listeners are parked until the next setting.
    close();
    if (this.uiContext != null) {
      this.uiContext.dismissProgressDialog();
      UiHelper.getInstance().showMessageRes(this.uiContext, message_id);
    }

    String logText = "handleConnectionError:   " + errorCode;
    Message msg = new Message();
    msg.arg1 = -1;
    msg.arg2 = errorCode;
    msg.obj = null;
    msg.what = 1001;
    handler.sendMessage(msg);
    ExtendedApplication.getInstance().fetchExternalIp();
  }

  // hands the response over to the main thread, where the callbacks are notified
  private void dispatchResponse(final XmlRequestPacket _request, final XMLApiResponseMessage _response, final int responseCode) {
    // Each response gets a new map and Message. handleMessage reads the keys "request" and
    // "response", so these names must match there.
    HashMap<String, Object> hashMap = new HashMap<>();
    Message msg = new Message();
    msg.arg1 = responseCode;
    hashMap.put("request", _request);
    hashMap.put("response", _response);
    msg.obj = hashMap;
    msg.what = 1000;
    // May be called from the reading thread; the handler runs the listener calls later on the main
    // thread, in posting order.
    handler.sendMessage(msg);
  }
}
