package hk.com.lanberel.api;

import android.util.Base64;

import hk.com.lanberel.CommonUtils;
import hk.com.lanberel.ExtendedApplication;
import hk.com.lanberel.OrderHelper;
import hk.com.lanberel.pinencrypt.PinEncryptor;
import hk.com.lanberel.util.DeviceInfo;
import hk.com.lanberel.util.DzhiPriceSso;
import hk.com.lanberel.util.QuoteMeterManager;
import hk.com.lanberel.xml.XMLRequestMessage;
import hk.com.lanberel.xml.model.WatchlistEntryModel;
import hk.com.lanberel.xml.model.client_auth_response;
import hk.lanberel.ketradepro.util.JsonUtils;

import java.nio.charset.StandardCharsets;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

/**
 * The Class TradeRequestSender.
 */
public class TradeRequestSender implements QuoteMeterManager.UsageCallback {
    /**
     * description 队列管理类.
     */
    private static final TradeRequestSender instance;
    /**
     * This holds the last prepared add or update order so that it can be resent by
     * updatePriceWarnings.
     */
    private XmlRequestPacket lastOrderRequest = null;

    static {
        // The instance is created once, when the class is loaded, so getInstance never returns
        // null.
        instance = new TradeRequestSender();
    }

    /**
     * Instantiates a new trade request sender.
     */
    private TradeRequestSender() {
    }


    /**
     * Gets the single instance of TradeRequestSender.
     *
     * @return single instance of TradeRequestSender
     */
    public static TradeRequestSender getInstance() {
        return instance;
    }

    /**
     * Sends a keep alive request.
     *
     * @return true, if successful
     */
    public boolean sendKeepAlive() {
        XmlRequestPacket rqp = new XmlRequestPacket();
        XMLRequestMessage cmr = rqp.getRequestMessage();
        cmr.a_type = "keep_alive";

        if (rqp.prepare()) {
            SessionManager.getInstance().queueRequest(rqp);
            return true;
        }

        return false;
    }

    /**
     * Unregister Xinge.
     *
     * @return true, if successful
     */
    public boolean unregisterPushXinge() {
        XmlRequestPacket rqp = new XmlRequestPacket();
        XMLRequestMessage cmr = rqp.getRequestMessage();
        cmr.a_type = "unregister_push_xinge";
        // A user login unregisters by user code; a client login unregisters by account code.
        if (SessionManager.getInstance().getClientAuthResponse().isUserAuth()) {
            cmr.user_code = SessionManager.getInstance().getUserCode();
        } else {
            cmr.client_acc_code = SessionManager.getInstance().getClientAccCode();
        }

        if (rqp.prepare()) {
            SessionManager.getInstance().queueRequest(rqp);
            return true;
        }
        return false;
    }

    /**
     * request user bond initial information
     *
     * @return boolean
     */
    public boolean requestUserBondEnquiry() {
        XmlRequestPacket rqp = new XmlRequestPacket();
        XMLRequestMessage cmr = rqp.getRequestMessage();
        cmr.a_type = "user_bond_enq";
        cmr.user_code = SessionManager.getInstance().getUserCode();

        if (rqp.prepare()) {
            SessionManager.getInstance().queueRequest(rqp);
            return true;
        }
        return false;
    }

    /**
     * Request user cacc remark enquiry.
     *
     * @return true, if successful
     */
    public boolean requestUserCaccRemarkEnquiry() {
        XmlRequestPacket rqp = new XmlRequestPacket();
        XMLRequestMessage cmr = rqp.getRequestMessage();
        cmr.a_type = "user_cacc_remark_enq";
        cmr.user_code = SessionManager.getInstance().getUserCode();

        if (rqp.prepare()) {
            SessionManager.getInstance().queueRequest(rqp);
            return true;
        }
        return false;
    }

    /**
     * Request price quote information.
     *
     * @return true, if successful
     */
    public boolean requestPriceQuoteInfo() {
        XmlRequestPacket rqp = new XmlRequestPacket();
        XMLRequestMessage cmr = rqp.getRequestMessage();
        cmr.a_type = SessionManager.getInstance().getUserSetting().PriceQuoteInfoAPI();
        cmr.cacc_user_type = SessionManager.getInstance().getUserSetting().PriceQuoteInfoCaccUserType();
        cmr.cacc_user_code = SessionManager.getInstance().getUserCode();
        // The time stamp is in whole seconds since the epoch, not milliseconds.
        cmr.time_stamp = Long.toString(System.currentTimeMillis() / 1000);

        if (rqp.prepare()) {
            SessionManager.getInstance().queueRequest(rqp);
            return true;
        }
        return false;
    }

    /**
     * Request pg list tradable.
     *
     * @return true, if successful
     */
    public boolean requestUserPgListTradable() {
        XmlRequestPacket rqp = new XmlRequestPacket();
        XMLRequestMessage cmr = rqp.getRequestMessage();
        cmr.a_type = "user_pg_list_tradable";
        cmr.user_code = SessionManager.getInstance().getUserCode();

        if (rqp.prepare()) {
            SessionManager.getInstance().queueRequest(rqp);
            return true;
        }
        return false;
    }

    /**
     * Client Auth request wrapper.
     *
     * @param login  the login
     * @param pwd    the pwd
     * @param msgTag the msg tag
     * @return true, if successful
     */
    public boolean clientAuth(String login, String pwd, int msgTag) {
        XmlRequestPacket rqp = new XmlRequestPacket();
        XMLRequestMessage cmr = rqp.getRequestMessage();
        cmr.a_type = "client_auth";
        cmr.type = "INTERNET";
        // Upper-casing with Locale.ENGLISH keeps the result the same on devices whose default
        // locale has special case rules, such as Turkish dotted and dotless i. The same value is
        // stored as the last username.
        cmr.client_acc_code = login.toUpperCase(Locale.ENGLISH);
        cmr.pwd = pwd;
        SessionManager.getInstance().setLastClientAuthUsername(cmr.client_acc_code);
        SessionManager.getInstance().setLastClientAuthPassword(cmr.pwd);
        cmr.log_login = "N";
        cmr.master_user = "Y";
        cmr.require_price_entitlement = "Y";
        cmr.site_device_id = DeviceInfo.buildEncryptedDeviceToken();
        cmr.msg_tag = Integer.toString(msgTag);
        cmr.ip_address = DeviceInfo.getLocalIpAddress(true);
        // The bypass flag is sent only when the application enables it; otherwise the field is
        // absent.
        if (ExtendedApplication.loginPwdBypass) {
            cmr.login_pwd_bypass = "Y";
        }
        if (rqp.prepare()) {
            SessionManager.getInstance().setClientAuthState(1);
            // Authentication bypasses the queue and is sent immediately.
            SessionManager.getInstance().sendRequestImmediately(rqp);
            return true;
        }
        return false;
    }

    /**
     * request product master.
     *
     * @param exchangeCode the exchange code
     * @param typeCode     the type code
     * @return true, if successful
     */
    public boolean requestProductMaster(String exchangeCode, int typeCode) {
        XmlRequestPacket rqp = new XmlRequestPacket();
        XMLRequestMessage cmr = rqp.getRequestMessage();
        cmr.a_type = "product_master";
        cmr.type = Integer.toString(typeCode);
        cmr.exchange_code = exchangeCode;
        cmr.sorting = "contract_month DESC";

        if (rqp.prepare()) {
            SessionManager.getInstance().queueRequest(rqp);
            return true;
        }
        return false;
    }

    /**
     * Reset password.
     *
     * @param login_id         the login id
     * @param email            the email
     * @param validate_id_code the validate id code
     * @param id_code          the id code
     * @param mobile           the mobile
     * @return true, if successful
     */
    public boolean resetPassword(String login_id, String email, String validate_id_code, String id_code, String mobile) {
        XmlRequestPacket rqp = new XmlRequestPacket();
        XMLRequestMessage cmr = rqp.getRequestMessage();

        cmr.a_type = "reset_pwd";
        cmr.type = "INTERNET";
        cmr.message_prompt = "Y";
        cmr.login_id = login_id;

        cmr.email = email;
        cmr.validate_id_code = validate_id_code;
        cmr.id_code = id_code;
        cmr.mobile = mobile;

        if (rqp.prepare()) {
            SessionManager.getInstance().queueRequest(rqp);
            return true;
        }
        return false;
    }

    /**
     * request bank master.
     *
     * @return true, if successful
     */
    public boolean requestBankMaster() {
        XmlRequestPacket rqp = new XmlRequestPacket();
        XMLRequestMessage cmr = rqp.getRequestMessage();
        cmr.a_type = "bank_master";
        cmr.type = "D";
        cmr.internet_enabled = "Y";
        if (rqp.prepare()) {
            SessionManager.getInstance().queueRequest(rqp);
            return true;
        }
        return false;
    }

    /*
     * request pg list
     * @param typeCode the type code
     * @return true, if successful
     */
    public boolean requestPgList(int typeCode) {
        XmlRequestPacket rqp = new XmlRequestPacket();
        XMLRequestMessage cmr = rqp.getRequestMessage();
        cmr.a_type = "pg_list";
        cmr.type = Integer.toString(typeCode);
        if (rqp.prepare()) {
            SessionManager.getInstance().queueRequest(rqp);
            return true;
        }
        return false;
    }

    /**
     * request fund enquiry.
     *
     * @return true, if successful
     */
    // <a_type>fund_enq</a_type>
    // <client_acc_code>0000001</client_acc_code>
    // <is_all_fund>N</is_all_fund>
    // <fund_house_id>3</fund_house_id>
    public boolean requestFundEnquiry(String fundHouseId) {
        XmlRequestPacket rqp = new XmlRequestPacket();
        XMLRequestMessage cmr = rqp.getRequestMessage();

        cmr.a_type = "fund_enq";
        // The account code is omitted when the application allows fund enquiry without an account.
        if (!ExtendedApplication.fundEnquiryWithoutAccount) {
            cmr.client_acc_code = SessionManager.getInstance().getClientAccCode();
        }

        // A null fund house asks for all funds. A given id restricts the answer to that house.
        if (fundHouseId != null) {
            cmr.is_all_fund = "N";
            cmr.fund_house_id = fundHouseId;
        } else {
            cmr.is_all_fund = "Y";
        }

        if (rqp.prepare()) {
            SessionManager.getInstance().queueRequest(rqp);
            return true;
        }
        return false;
    }

    /**
     * Request User's Cme Info.
     *
     * @return the boolean
     */
    public boolean requestUserCmeInfo() {
        XmlRequestPacket rqp = new XmlRequestPacket();
        XMLRequestMessage cmr = rqp.getRequestMessage();
        cmr.a_type = "user_cme_info_enq";
        cmr.user_code = SessionManager.getInstance().getClientAuthResponse().master_user;
        if (rqp.prepare()) {
            // The wait flag is raised only once the request is ready, just before it is queued.
            SessionManager.getInstance().setShouldWaitForCMEInfo(true);
            SessionManager.getInstance().queueRequest(rqp);
            return true;
        }
        return false;
    }

    /**
     * Login request wrapper.
     *
     * @return the connection login request message
     */
    public XmlRequestPacket getConnectionLoginRequestMessage() {
        XmlRequestPacket rqp = new XmlRequestPacket();
        XMLRequestMessage cmr = rqp.getRequestMessage();
        cmr.a_type = "login";
        cmr.site = "TESTF";
        cmr.station = "TESTF";
        cmr.user = "ADMIN";
        cmr.password = "";
        cmr.order_recovery = "N";
        cmr.disable_notification = "N";

        if (rqp.prepare()) {
            return rqp;
        }

        return null;
    }


    /**
     * Login request wrapper.
     *
     * @return the price login request message
     */
    public LoginMessage getPriceLoginRequestMessage() {
        LoginMessage login = new LoginMessage();

        if (login.buildLogin()) {
            return login;
        }

        return null;
    }


    /**
     * Request managed client acc enquiry.
     *
     * @param searchKeyword the search keyword
     * @return true, if successful
     */
    public boolean requestManagedClientAccEnquiry(String searchKeyword) {
        XmlRequestPacket rqp = new XmlRequestPacket();
        XMLRequestMessage cmr = rqp.getRequestMessage();
        cmr.a_type = "managed_client_acc_enq";
        cmr.user_code = SessionManager.getInstance().getUserCode();

        if (searchKeyword != null) {
            cmr.search_keyword = searchKeyword;
        }
        if (rqp.prepare()) {
            SessionManager.getInstance().queueRequest(rqp);
            return true;
        }
        return false;
    }

    /**
     * Request os order.
     *
     * @param loginId   the login id
     * @param sessionId the session id
     * @return true, if successful
     */
    public boolean requestOsOrder(String loginId, String sessionId) {
        XmlRequestPacket rqp = new XmlRequestPacket();
        XMLRequestMessage cmr = rqp.getRequestMessage();
        cmr.a_type = "os_order";
        cmr.login_id = loginId;
        cmr.session_id = sessionId;
        cmr.app_type = "2";
        cmr.order_filter = "4";

        if (rqp.prepare()) {
            SessionManager.getInstance().queueRequest(rqp);
            return true;
        }
        // When the request cannot be prepared, the method still tries to register for order and
        // trade updates with the login id.
        instance.registerOrderTrade(loginId);
        return false;
    }

    /**
     * Request ipo enquiry.
     *
     * @return true, if successful
     */
    public boolean requestIpoEnquiry() {
        XmlRequestPacket rqp = new XmlRequestPacket();
        XMLRequestMessage cmr = rqp.getRequestMessage();
        cmr.a_type = "ipo_enq";
        cmr.suppress_error = "Y";
        cmr.client_acc_code = SessionManager.getInstance().getClientAccCode();

        Date d = new Date();
        long time = d.getTime();
        // The pattern fixes the time part, so the close_time is always today's date at 00:00:01,
        // whatever the current clock time.
        SimpleDateFormat dformat2 = new SimpleDateFormat("yyyy-MM-dd 00:00:01", Locale.ENGLISH);
        cmr.close_time = dformat2.format(time);
        if (rqp.prepare()) {
            SessionManager.getInstance().queueRequest(rqp);
            return true;
        }
        return false;
    }

    /**
     * Request product enquiry.
     *
     * @param searchKeyword the search keyword
     * @param exchangeCode  the exchange code
     * @return true, if successful
     */
    public boolean requestProductEnquiry(String searchKeyword, String exchangeCode) {
        XmlRequestPacket rqp = new XmlRequestPacket();
        XMLRequestMessage cmr = rqp.getRequestMessage();
        cmr.a_type = "product_enq";
        cmr.search_keyword = searchKeyword;
        if (exchangeCode != null) {
            cmr.exchange_code = exchangeCode;
        }
        if (rqp.prepare()) {
            SessionManager.getInstance().queueRequest(rqp);
            return true;
        }
        return false;
    }

    /**
     * request portfolio.
     *
     * @return true, if successful
     */
    public boolean requestPortfolio() {
        // Without a selected account, nothing is built and the method returns false.
        if (SessionManager.getInstance().getClientAccCode() == null) return false;
        XmlRequestPacket rqp = new XmlRequestPacket();
        XMLRequestMessage cmr = rqp.getRequestMessage();
        cmr.a_type = "portfolio";
        cmr.show_zero_qty = "Y";
        cmr.localized_name = "Y";
        cmr.show_avail_limit_e = "Y";

        cmr.client_acc_code = SessionManager.getInstance().getClientAccCode();

        // Any failure while reading the quote settings is ignored, and the portfolio is still
        // requested without hkex_nominal.
        try {
            // hkex_nominal is set only in securities mode. "Y" means HKEX realtime quotes are
            // enabled.
            if (SessionManager.getInstance().getUserSetting().isSecuritiesMode()) {
                if (SessionManager.getInstance().isRealtimeQuote("HKEX")) {
                    cmr.hkex_nominal = "Y";
                } else {
                    cmr.hkex_nominal = "N";
                }
            }
        } catch (Throwable e) {
        }
        if (rqp.prepare()) {
            SessionManager.getInstance().queueRequest(rqp);
            return true;
        }
        return false;
    }

    /**
     * Request ccy enquiry.
     *
     * @return true, if successful
     */
    public boolean requestCcyEnquiry() {
        XmlRequestPacket rqp = new XmlRequestPacket();
        XMLRequestMessage cmr = rqp.getRequestMessage();
        cmr.a_type = "ccy_enq";
        if (rqp.prepare()) {
            SessionManager.getInstance().queueRequest(rqp);
            return true;
        }
        return false;
    }

    /**
     * Method to extend session.
     *
     * @return true, if successful
     */
    // <r type="extend_session">
    // </r>
    public boolean extendSession() {
        XmlRequestPacket rqp = new XmlRequestPacket();
        XMLRequestMessage cmr = rqp.getRequestMessage();
        cmr.a_type = "extend_session";
        if (rqp.prepare()) {
            // Session extension is sent immediately instead of being queued.
            SessionManager.getInstance().sendRequestImmediately(rqp);
            return true;
        }
        return false;
    }

    /**
     * Method to cacc auth with session id.
     *
     * @param sessionId the session id
     * @return true, if successful
     */
    public boolean clientAuthWithSession(String sessionId) {
        XmlRequestPacket rqp = new XmlRequestPacket();
        XMLRequestMessage cmr = rqp.getRequestMessage();
        cmr.a_type = "client_auth";
        cmr.session_id = sessionId;
        cmr.require_price_entitlement = "Y";
        cmr.site_device_id = DeviceInfo.buildEncryptedDeviceToken();
        if (rqp.prepare()) {
            SessionManager.getInstance().sendRequestImmediately(rqp);
            return true;
        }
        return false;
    }

    /**
     * Client auth of the init_session path: the login id and session id from init_session_response
     * with the PIN encrypted by its public key.
     *
     * @param login     the login
     * @param sessionId the session id
     * @param rsaPin    the encrypted pin
     * @return true, if successful
     */
    public boolean clientAuthWithPin(String login, String sessionId, String rsaPin) {
        XmlRequestPacket rqp = new XmlRequestPacket();
        XMLRequestMessage cmr = rqp.getRequestMessage();
        cmr.a_type = "client_auth";
        cmr.type = "INTERNET";
        cmr.client_acc_code = login.toUpperCase(Locale.ENGLISH);
        cmr.login_id = login;
        cmr.session_id = sessionId;
        cmr.encrypted_pin = rsaPin;
        SessionManager.getInstance().setLastClientAuthUsername(cmr.client_acc_code);
        cmr.require_price_entitlement = "Y";
        cmr.site_device_id = DeviceInfo.buildEncryptedDeviceToken();
        cmr.ip_address = DeviceInfo.getLocalIpAddress(true);
        if (rqp.prepare()) {
            SessionManager.getInstance().setClientAuthState(1);
            SessionManager.getInstance().sendRequestImmediately(rqp);
            return true;
        }
        return false;
    }

    /**
     * Asks the server for the price entitlement again: a client auth with the current session id,
     * whose reply carries price_entitlement.
     *
     * @return true, if successful
     */
    public boolean requestPriceEntitlement() {
        try {
            return clientAuthWithSession(SessionManager.getInstance().getUserSetting().SessionID);
        } catch (Throwable th) {
            th.printStackTrace();
        }
        return false;
    }

    /**
     * Update Cme Agreement.
     *
     * @param agreementCode the agreement code
     * @return the boolean
     */
    public boolean updateCmeAgreement(String agreementCode) {
        XmlRequestPacket rqp = new XmlRequestPacket();
        XMLRequestMessage cmr = rqp.getRequestMessage();
        cmr.a_type = "user_cme_agreement_update";
        cmr.user_code = SessionManager.getInstance().getClientAuthResponse().master_user;
        cmr.agreement_code = agreementCode;
        if (rqp.prepare()) {
            SessionManager.getInstance().queueRequest(rqp);
            return true;
        }
        return false;
    }

    /**
     * Request ipo master.
     *
     * @return true, if successful
     */
    public boolean requestIpoMaster() {
        XmlRequestPacket rqp = new XmlRequestPacket();
        XMLRequestMessage cmr = rqp.getRequestMessage();
        cmr.a_type = "ipo_master";
        cmr.client_acc_code = SessionManager.getInstance().getClientAccCode();

        Date d = new Date();
        long time = d.getTime();
        // Same fixed-time pattern as requestIpoEnquiry: today's date at 00:00:01.
        SimpleDateFormat dformat2 = new SimpleDateFormat("yyyy-MM-dd 00:00:01", Locale.ENGLISH);
        cmr.close_time = dformat2.format(time);
        if (rqp.prepare()) {
            SessionManager.getInstance().queueRequest(rqp);
            return true;
        }
        return false;
    }

    /**
     * Request client order.
     *
     * @return true, if successful
     */
    public boolean requestClientOrder() {
        XmlRequestPacket rqp = new XmlRequestPacket();
        XMLRequestMessage cmr = rqp.getRequestMessage();
        cmr.a_type = "client_order";
        cmr.show_os_order = "Y";
        cmr.client_acc_code = SessionManager.getInstance().getClientAccCode();
        // The input channel is sent only when the application uses the internet channel.
        if (ExtendedApplication.internetInputChannel) {
            cmr.input_channel = "I";
        }
        Date d = new Date();
        long time = d.getTime();
        SimpleDateFormat dformat = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
        // OrderJournalFromDay() is scaled by 1000 and added to a millisecond clock, so the setting
        // is in seconds and is negative to reach back in time. For example, -604800 gives
        // -604,800,000 ms, a from-date seven days ago. The 1000l literal keeps the product in long
        // arithmetic.
        cmr.from_trade_date = dformat.format(time + (SessionManager.getInstance().getUserSetting().OrderJournalFromDay() * 1000l));
        cmr.to_trade_date = dformat.format(time + (ExtendedApplication.orderJournalToDay * 1000l));
        // Digits in a SimpleDateFormat pattern are copied literally, so this prints the date as
        // yyyyMMdd followed by nine fixed zeros, i.e. midnight of the from-date.
        dformat = new SimpleDateFormat("yyyyMMdd000000000", Locale.ENGLISH);
        cmr.last_timestamp = dformat.format(time + (SessionManager.getInstance().getUserSetting().OrderJournalFromDay() * 1000l));

        if (rqp.prepare()) {
            SessionManager.getInstance().queueRequest(rqp);
            return true;
        }

        // When the request cannot be prepared, order/trade registration is still attempted for the
        // current account.
        instance.registerOrderTrade(SessionManager.getInstance().getClientAccCode());
        return false;
    }

    /**
     * Request os order refresh.
     *
     * @return true, if successful
     */
    public boolean requestOsOrderRefresh() {
        XmlRequestPacket rqp = new XmlRequestPacket();
        XMLRequestMessage cmr = rqp.getRequestMessage();
        cmr.a_type = "os_order";
        cmr.client_acc_code = SessionManager.getInstance().getClientAccCode();
        if (ExtendedApplication.internetInputChannel) {
            cmr.input_channel = "I";
        }

        if (rqp.prepare()) {
            SessionManager.getInstance().queueRequest(rqp);
            return true;
        }
        // A failed prepare still triggers order/trade registration for the current account.
        instance.registerOrderTrade(SessionManager.getInstance().getClientAccCode());
        return false;
    }

    /**
     * Request upload info.
     *
     * @return true, if successful
     */
    public boolean requestUploadInfo() {
        XmlRequestPacket rqp = new XmlRequestPacket();
        XMLRequestMessage cmr = rqp.getRequestMessage();
        cmr.a_type = "upload_info_enq";

        if (rqp.prepare()) {
            SessionManager.getInstance().queueRequest(rqp);
            return true;
        }
        return false;
    }

    /**
     * Method to init session.
     *
     * @return true, if successful
     */
    public boolean initSession() {
        XmlRequestPacket rqp = new XmlRequestPacket();
        XMLRequestMessage cmr = rqp.getRequestMessage();
        cmr.a_type = "init_session";
        cmr.device_id = DeviceInfo.getUniqueId();
        cmr.app_type = "2";

        if (rqp.prepare()) {
            SessionManager.getInstance().sendRequestImmediately(rqp);
            return true;
        }
        return false;
    }

    /**
     * Send price login request.
     *
     * @return true, if successful
     */
    public boolean sendPriceLoginRequest() {
        // This sends a keep-alive message on the streaming connection, not a login message.
        KeepAliveMessage m = new KeepAliveMessage();

        if (m.buildKeepAlive()) {
            sendStreamingMessage(m);
            return true;
        } else {

            return false;
        }
    }

    /**
     * Request price quote info for client.
     *
     * @return true, if successful
     */
    public boolean requestPriceQuoteInfoClient() {
        XmlRequestPacket rqp = new XmlRequestPacket();
        XMLRequestMessage cmr = rqp.getRequestMessage();
        cmr.a_type = SessionManager.getInstance().getUserSetting().PriceQuoteInfoAPI();
        cmr.cacc_user_type = SessionManager.getInstance().getUserSetting().PriceQuoteInfoCaccUserType();
        cmr.cacc_user_code = SessionManager.getInstance().getClientAccCode();
        // The time stamp is in seconds, and the client account is the one queried instead of the
        // user code.
        cmr.time_stamp = Long.toString(System.currentTimeMillis() / 1000);

        if (rqp.prepare()) {
            SessionManager.getInstance().queueRequest(rqp);
            return true;
        }
        return false;
    }

    /**
     * Unsubscribe all codes.
     *
     * @return true, if successful
     */
    public boolean unsubscribeAll() {
        // All three feed variants are cleared: realtime full, realtime level-1, and delayed.
        sendPriceUnregister("***ALL***", false, false);
        sendPriceUnregister("***ALL***", true, false);
        sendPriceUnregister("***ALL***", false, true);

        return true;
    }

    /**
     * Registers the current user or client account for Xinge push.
     *
     * @return true, if successful
     */
    public boolean registerPushXinge() {
        XmlRequestPacket rqp = new XmlRequestPacket();
        XMLRequestMessage cmr = rqp.getRequestMessage();
        cmr.a_type = "register_push_xinge";
        // A user login registers by user code; a client login registers by account code.
        if (SessionManager.getInstance().getClientAuthResponse().isUserAuth()) {
            cmr.user_code = SessionManager.getInstance().getUserCode();
        } else {
            cmr.client_acc_code = SessionManager.getInstance().getClientAccCode();
        }

        if (rqp.prepare()) {
            SessionManager.getInstance().queueRequest(rqp);
            return true;
        }
        return false;
    }

    /**
     * Request pg list tradable.
     *
     * @return true, if successful
     */
    public boolean requestPgListTradable() {
        XmlRequestPacket rqp = new XmlRequestPacket();
        XMLRequestMessage cmr = rqp.getRequestMessage();
        cmr.a_type = "pg_list_tradable";
        cmr.client_acc_code = SessionManager.getInstance().getClientAccCode();

        if (rqp.prepare()) {
            SessionManager.getInstance().queueRequest(rqp);
            return true;
        }
        return false;
    }

    /**
     * Request mg quote.
     *
     * @param exchcode the exchcode
     * @param subcode  the subcode
     * @return true, if successful
     */
    public boolean requestMgQuote(String exchcode, String subcode) {
        XmlRequestPacket rqp = new XmlRequestPacket();
        XMLRequestMessage cmr = rqp.getRequestMessage();
        cmr.a_type = "mg_quote_enq";
        cmr.exchange_code = exchcode;
        cmr.product_code = subcode;

        if (rqp.prepare()) {
            SessionManager.getInstance().sendRequestImmediately(rqp);
            return true;
        }
        return false;
    }

    /**
     * Resend otp.
     *
     * @param type            the type
     * @param client_acc_code the client acc code
     * @return true, if successful
     */
    public boolean resendOtp(String type, String client_acc_code) {
        XmlRequestPacket rqp = new XmlRequestPacket();
        XMLRequestMessage cmr = rqp.getRequestMessage();
        cmr.a_type = "resend_otp";
        cmr.type = type;
        cmr.client_acc_code = client_acc_code;

        if (rqp.prepare()) {
            SessionManager.getInstance().sendRequestImmediately(rqp);
            return true;
        }
        return false;
    }

    /**
     * Request exchange master.
     *
     * @return true, if successful
     */
    // <r type="exchange_master"><input_channel>I</input_channel>
    // <show_order_type>Y</show_order_type></r>
    public boolean requestExchangeMaster(String input_channel) {
        XmlRequestPacket rqp = new XmlRequestPacket();
        XMLRequestMessage cmr = rqp.getRequestMessage();
        cmr.a_type = "exchange_master";
        cmr.input_channel = input_channel;
        cmr.show_order_type = "Y";
        cmr.show_default_order_type = "Y";

        if (rqp.prepare()) {
            SessionManager.getInstance().queueRequest(rqp);
            return true;
        }
        return false;
    }

    /**
     * Place order update.
     *
     * @param order_no the order no
     * @param price    the price
     * @param qty      the qty
     * @param wrapper  passed with wrapper2 to build the hold release condition
     * @param wrapper2 the hold flag or condition
     * @return true, if successful
     */
    public boolean placeOrderUpdate(String order_no, String price, String qty, String wrapper, String wrapper2) {
        XmlRequestPacket rqp = new XmlRequestPacket();
        XMLRequestMessage cmr = rqp.getRequestMessage();
        cmr.a_type = "order_action:Update";
        // The user code is sent as reference only under a user login, and the null check on the
        // auth response runs first.
        if (SessionManager.getInstance().getClientAuthResponse() != null && SessionManager.getInstance().getClientAuthResponse().isUserAuth()) {
            cmr.reference = SessionManager.getInstance().getUserCode();
        }

        cmr.client_acc_code = SessionManager.getInstance().getClientAccCode();

        if (price != null && price.length() > 0) {
            cmr.price = price;
        }

        cmr.ip_address = DeviceInfo.getLocalIpAddress(true);
        cmr.qty = qty;
        cmr.order_no = order_no;
        // No hold condition is built when wrapper2 is null, empty or "Y". Only other values
        // produce one from the wrapper pair.
        if (wrapper2 != null && !wrapper2.equals("") && !wrapper2.equals("Y")) {
            cmr.hold_release_condition = OrderHelper.getInstance().withOperatorPrefix(wrapper, wrapper2);
        }

        cmr.enable_price_warning = SessionManager.getInstance().getUserSetting().enablePriceWarning();
        cmr.enable_approval_warning = SessionManager.getInstance().getUserSetting().enableApprovalWarning();

        if (rqp.prepare()) {
            lastOrderRequest = rqp;
            SessionManager.getInstance().queueRequest(rqp);
            return true;
        }
        return false;
    }

    /**
     * Request cacc remark.
     *
     * @return true, if successful
     */
    public boolean requestCaccRemark() {
        XmlRequestPacket rqp = new XmlRequestPacket();
        XMLRequestMessage cmr = rqp.getRequestMessage();
        cmr.a_type = "cacc_remark_enq";
        cmr.client_acc_code = SessionManager.getInstance().getClientAccCode();

        if (rqp.prepare()) {
            SessionManager.getInstance().queueRequest(rqp);
            return true;
        }
        return false;
    }


    /**
     * Request product expiry.
     *
     * @param productID comma separated exchange:product codes
     * @return true, if successful
     */
    public boolean requestProductExpiry(String productID) {
        XmlRequestPacket rqp = new XmlRequestPacket();
        XMLRequestMessage cmr = rqp.getRequestMessage();
        cmr.a_type = "product_expiry_enq";
        cmr.product_ids = productID;

        if (rqp.prepare()) {
            SessionManager.getInstance().queueRequest(rqp);
            return true;
        }
        return false;
    }

    /**
     * Request product master search.
     *
     * @param exchangeCode  the exchange code
     * @param searchKeyword the search keyword
     * @param typeCode      the type code
     * @return true, if successful
     */
    public boolean requestProductMasterSearch(String exchangeCode, String searchKeyword, int typeCode) {
        XmlRequestPacket rqp = new XmlRequestPacket();
        XMLRequestMessage cmr = rqp.getRequestMessage();
        cmr.a_type = "product_master_search";
        cmr.type = Integer.toString(typeCode);
        cmr.exchange_code = exchangeCode;
        cmr.keyword = searchKeyword;

        if (rqp.prepare()) {
            SessionManager.getInstance().queueRequest(rqp);
            return true;
        }
        return false;
    }

    /**
     * <r type="hkf_t1_session_enq"> <exchange_code></exchange_code> </r>
     *
     * @param exchange_code the exchange code
     * @return true, if successful
     */

    public boolean requestHkfT1Session(String exchange_code) {
        XmlRequestPacket rqp = new XmlRequestPacket();
        XMLRequestMessage cmr = rqp.getRequestMessage();
        cmr.a_type = "hkf_t1_session_enq";
        cmr.exchange_code = exchange_code;
        if (rqp.prepare()) {
            SessionManager.getInstance().sendRequestImmediately(rqp);
            return true;
        }
        return false;
    }

    /**
     * Generates an end-to-end session for this device.
     *
     * @return true, if successful
     */
    public boolean generateE2eSession() {
        XmlRequestPacket rqp = new XmlRequestPacket();
        XMLRequestMessage cmr = rqp.getRequestMessage();
        cmr.a_type = "generate_e2e_session";
        cmr.site_device_id = DeviceInfo.buildEncryptedDeviceToken();
        if (rqp.prepare()) {
            SessionManager.getInstance().sendRequestImmediately(rqp);
            return true;
        }
        return false;
    }

    /**
     * Reset password.
     *
     * @param login_id the login id
     * @param email    the email
     * @return true, if successful
     */
    public boolean resetPasswordByEmail(String login_id, String email) {
        XmlRequestPacket rqp = new XmlRequestPacket();
        XMLRequestMessage cmr = rqp.getRequestMessage();

        cmr.a_type = "reset_pwd";
        cmr.type = "INTERNET";
        cmr.message_prompt = "Y";
        cmr.login_id = login_id;

        cmr.email = email;

        if (rqp.prepare()) {
            SessionManager.getInstance().queueRequest(rqp);
            return true;
        }
        return false;
    }

    /**
     * Request user fund enquiry.
     *
     * @param fundhouse_id the fundhouse id
     * @return true, if successful
     */
    public boolean requestUserFundEnquiry(String fundhouse_id) {
        XmlRequestPacket rqp = new XmlRequestPacket();
        XMLRequestMessage cmr = rqp.getRequestMessage();
        cmr.a_type = "user_fund_enq";
        // The user code is left out when fund enquiry without an account is enabled. A null fund
        // house id means all funds.
        if (!ExtendedApplication.fundEnquiryWithoutAccount) {
            cmr.user_code = SessionManager.getInstance().getUserCode();
        }

        if (fundhouse_id != null) {
            cmr.is_all_fund = "N";
            cmr.fund_house_id = fundhouse_id;
        } else {
            cmr.is_all_fund = "Y";
        }
        if (rqp.prepare()) {
            SessionManager.getInstance().queueRequest(rqp);
            return true;
        }
        return false;
    }

    /**
     * Request bond issuer.
     *
     * @return true, if successful
     */
    public boolean requestBondIssuer() {
        XmlRequestPacket rqp = new XmlRequestPacket();
        XMLRequestMessage cmr = rqp.getRequestMessage();
        cmr.a_type = "bond_issuer_enq";

        if (rqp.prepare()) {
            SessionManager.getInstance().queueRequest(rqp);
            return true;
        }
        return false;
    }

    /**
     * Request max withdraw balance.
     *
     * @param ccy the ccy
     * @return true, if successful
     */
    public boolean requestMaximumWithdrawBalance(String ccy) {
        XmlRequestPacket rqp = new XmlRequestPacket();
        XMLRequestMessage cmr = rqp.getRequestMessage();
        cmr.a_type = "maximum_withdraw_balance";
        cmr.ccy = ccy;
        cmr.client_acc_code = SessionManager.getInstance().getClientAccCode();

        if (rqp.prepare()) {
            SessionManager.getInstance().queueRequest(rqp);
            return true;
        }
        return false;
    }

    /**
     * <r type="pre_auth">
     * <client_acc_code></client_acc_code>
     * </r>
     *
     * @param client_acc_code the client acc code
     * @return true, if successful
     */
    public boolean preAuth(String client_acc_code) {
        XmlRequestPacket rqp = new XmlRequestPacket();
        XMLRequestMessage cmr = rqp.getRequestMessage();
        cmr.a_type = "pre_auth";
        cmr.client_acc_code = client_acc_code;
        if (rqp.prepare()) {
            SessionManager.getInstance().sendRequestImmediately(rqp);
            return true;
        }
        return false;
    }

    /**
     * Request client order.
     *
     * @param queryDate the query date
     * @return true, if successful
     */
    public boolean requestClientOrderFrom(String queryDate) {
        XmlRequestPacket rqp = new XmlRequestPacket();
        XMLRequestMessage cmr = rqp.getRequestMessage();
        cmr.a_type = "client_order";
        cmr.show_os_order = "Y";
        cmr.client_acc_code = SessionManager.getInstance().getClientAccCode();
        if (ExtendedApplication.internetInputChannel) {
            cmr.input_channel = "I";
        }

        Date d = new Date();
        long time = d.getTime();
        SimpleDateFormat dformat = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);

        if (queryDate != null) {
            cmr.from_trade_date = queryDate;
        } else {
            cmr.from_trade_date = dformat.format(time + (SessionManager.getInstance().getUserSetting().OrderJournalFromDay() * 1000l));
        }

        cmr.to_trade_date = dformat.format(time + (ExtendedApplication.orderJournalToDay * 1000l));
        // With an explicit queryDate, the timestamp is derived from that date, not from the
        // setting. If the date is not in yyyy-MM-dd form, parsing fails and last_timestamp stays
        // unset while from_trade_date still carries the raw string.
        if (queryDate != null) {
            SimpleDateFormat simpledateformat = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
            SimpleDateFormat simpledateformat1 = new SimpleDateFormat("yyyyMMdd000000000", Locale.ENGLISH);
            try {
                cmr.last_timestamp = simpledateformat1.format(simpledateformat.parse(queryDate));
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // This is the same nine-zero midnight stamp as requestClientOrder, offset by
            // OrderJournalFromDay() seconds.
            cmr.last_timestamp = new SimpleDateFormat("yyyyMMdd000000000", Locale.ENGLISH).format(time + (SessionManager.getInstance().getUserSetting().OrderJournalFromDay() * 1000l));
        }
        if (rqp.prepare()) {
            SessionManager.getInstance().queueRequest(rqp);
            return true;
        }
        // As in requestClientOrder, a failed prepare still triggers order/trade registration.
        instance.registerOrderTrade(SessionManager.getInstance().getClientAccCode());
        return false;
    }

    /**
     * Register order trade socket.
     *
     * @param clientAccCode the client acc code
     * @return true, if successful
     */
    public boolean registerOrderTrade(String clientAccCode) {
        // Registration happens only under a user login. Any failure is swallowed and reported as
        // false.
        if (SessionManager.getInstance().getClientAuthResponse() != null && SessionManager.getInstance().getClientAuthResponse().isUserAuth()) {
            try {
                XmlRequestPacket rqp = new XmlRequestPacket();
                XMLRequestMessage cmr = rqp.getRequestMessage();
                cmr.a_type = "register_order_trade";
                cmr.client_acc_code = clientAccCode;
                cmr.user_code = SessionManager.getInstance().getUserCode();
                if (rqp.prepare()) {
                    SessionManager.getInstance().queueRequest(rqp);

                    return true;
                }
            } catch (Throwable e) {

            }
        }

        return false;
    }

    /**
     * Request show ccy.
     *
     * @param filter_ccy the filter ccy
     * @return true, if successful
     */
    public boolean requestShowCcy(String filter_ccy) {
        XmlRequestPacket rqp = new XmlRequestPacket();
        XMLRequestMessage cmr = rqp.getRequestMessage();
        cmr.a_type = "show_ccy_enq";
        cmr.client_acc_code = SessionManager.getInstance().getClientAccCode();
        cmr.ccy = filter_ccy;

        if (rqp.prepare()) {
            SessionManager.getInstance().queueRequest(rqp);
            return true;
        }
        return false;
    }

    /**
     * Client logout request wrapper.
     *
     * @return true, if successful
     */
    public boolean clientLogout() {
        XmlRequestPacket rqp = new XmlRequestPacket();
        XMLRequestMessage cmr = rqp.getRequestMessage();
        cmr.a_type = "client_logout";
        cmr.client_acc_code = SessionManager.getInstance().getClientAccCode();
        cmr.station = "TESTF";

        if (rqp.prepare()) {
            SessionManager.getInstance().queueRequest(rqp);
            return true;
        }
        return false;
    }

    /**
     * request bond information        .
     *
     * @return boolean
     */
    public boolean requestBondEnquiry() {
        XmlRequestPacket rqp = new XmlRequestPacket();
        XMLRequestMessage cmr = rqp.getRequestMessage();
        cmr.a_type = "bond_enq";
        cmr.client_acc_code = SessionManager.getInstance().getClientAccCode();

        if (rqp.prepare()) {
            SessionManager.getInstance().queueRequest(rqp);
            return true;
        }
        return false;
    }

    /**
     * Request client order by session.
     *
     * @param loginId   the login id
     * @param sessionId the session id
     * @return true, if successful
     */
    public boolean requestClientOrderBySession(String loginId, String sessionId) {
        XmlRequestPacket rqp = new XmlRequestPacket();
        XMLRequestMessage cmr = rqp.getRequestMessage();
        cmr.a_type = "client_order";
        cmr.login_id = loginId;
        cmr.session_id = sessionId;
        cmr.app_type = "2";
        cmr.order_filter = "4";

        if (rqp.prepare()) {
            SessionManager.getInstance().queueRequest(rqp);
            return true;
        }
        // A failed prepare still triggers order/trade registration with the login id.
        instance.registerOrderTrade(loginId);
        return false;
    }

    /**
     * Request client order other.
     *
     * @param loginId   the login id
     * @param sessionId the session id
     * @return true, if successful
     */
    public boolean requestClientOrderOther(String loginId, String sessionId) {
        XmlRequestPacket rqp = new XmlRequestPacket();
        XMLRequestMessage cmr = rqp.getRequestMessage();
        cmr.a_type = "client_order_other";
        cmr.login_id = loginId;
        cmr.session_id = sessionId;
        cmr.app_type = "2";
        cmr.order_filter = "4";

        if (rqp.prepare()) {
            SessionManager.getInstance().queueRequest(rqp);
            return true;
        }
        return false;
    }

    /**
     * Method to change password.
     *
     * @param oldPassword the old password
     * @param newPassword the new password
     * @return true, if successful
     */
    public boolean changePassword(String oldPassword, String newPassword) {
        XmlRequestPacket rqp = new XmlRequestPacket();
        XMLRequestMessage cmr = rqp.getRequestMessage();
        cmr.a_type = "chg_pwd";
        cmr.type = "INTERNET";
        cmr.client_acc_code = SessionManager.getInstance().getClientAccCode();
        cmr.old_pwd = oldPassword;
        cmr.new_pwd = newPassword;
        cmr.message_prompt = "Y";
        if (rqp.prepare()) {
            SessionManager.getInstance().queueRequest(rqp);
            return true;
        }
        return false;
    }

    /**
     * Request exchange master.
     *
     * @param loginId   the login id
     * @param sessionId the session id
     * @return true, if successful
     */
    public boolean requestExchangeMasterBySession(String loginId, String sessionId) {
        XmlRequestPacket rqp = new XmlRequestPacket();
        XMLRequestMessage cmr = rqp.getRequestMessage();
        cmr.a_type = "exchange_master";
        cmr.login_id = loginId;
        cmr.session_id = sessionId;
        cmr.app_type = "2";
        cmr.show_order_type = "Y";
        cmr.show_default_order_type = "Y";

        if (rqp.prepare()) {
            SessionManager.getInstance().queueRequest(rqp);
            return true;
        }
        return false;
    }

    /**
     * Request pq server.
     *
     * @param loginId   the login id
     * @param sessionId the session id
     * @return true, if successful
     */
    public boolean requestPqServer(String loginId, String sessionId) {
        XmlRequestPacket rqp = new XmlRequestPacket();
        XMLRequestMessage cmr = rqp.getRequestMessage();
        cmr.a_type = "pq_server_enq";
        cmr.login_id = loginId;
        cmr.session_id = sessionId;
        cmr.app_type = "2";

        if (rqp.prepare()) {
            SessionManager.getInstance().queueRequest(rqp);
            return true;
        }
        return false;
    }

    /**
     * Register push device.
     *
     * @param deviceToken the device token
     * @return true, if successful
     */
    public boolean registerPushDevice(String deviceToken) {
        XmlRequestPacket rqp = new XmlRequestPacket();
        XMLRequestMessage cmr = rqp.getRequestMessage();
        cmr.a_type = "push_device_register";
        // The account code is taken from the auth response, not from the selected account, so a
        // prior auth is required.
        cmr.client_acc_code = SessionManager.getInstance().getClientAuthResponse().client_acc_code;
        cmr.push_token = deviceToken;

        if (rqp.prepare()) {
            SessionManager.getInstance().queueRequest(rqp);
            return true;
        }
        return false;
    }

    /**
     * Request client balance.
     *
     * @return true, if successful
     */
    public boolean requestClientBalance() {
        XmlRequestPacket rqp = new XmlRequestPacket();
        XMLRequestMessage cmr = rqp.getRequestMessage();
        cmr.a_type = "client_balance";
        cmr.client_acc_code = SessionManager.getInstance().getClientAccCode();

        if (rqp.prepare()) {
            SessionManager.getInstance().queueRequest(rqp);
            return true;
        }
        return false;
    }

    /**
     * Request fundhouse enquiry.
     *
     * @return true, if successful
     */
    public boolean requestFundhouseEnquiry() {
        XmlRequestPacket rqp = new XmlRequestPacket();
        XMLRequestMessage cmr = rqp.getRequestMessage();
        cmr.a_type = "fundhouse_enq";

        if (rqp.prepare()) {
            SessionManager.getInstance().queueRequest(rqp);
            return true;
        }
        return false;
    }

    /**
     * Client auth request wrapper; the stored account key is RSA encrypted with the given public key.
     *
     * @param login  the login
     * @param pwd    the pwd
     * @param cert   the Base64 encoded public key
     * @param aye2e  the e2e session id
     * @param msgTag the msg tag
     * @return true, if successful
     */
    public boolean clientAuthEncrypted(String login, String pwd, String cert, String aye2e, int msgTag) {
        XmlRequestPacket rqp = new XmlRequestPacket();
        XMLRequestMessage cmr = rqp.getRequestMessage();
        // The certificate is decoded before the try block, so a malformed Base64 string throws out
        // of this method instead of returning false.
        byte[] originalCertByte = Base64.decode(cert, Base64.DEFAULT);
        try {
            cmr.a_type = "client_auth";
            cmr.type = "INTERNET";
            // The login is upper-cased with Locale.ENGLISH, as in clientAuth, and the stored
            // username and configMap lookup use this form.
            cmr.client_acc_code = login.toUpperCase(Locale.ENGLISH);
            cmr.pwd = pwd;
            SessionManager.getInstance().setLastClientAuthUsername(cmr.client_acc_code);
            SessionManager.getInstance().setLastClientAuthPassword(cmr.pwd);
            cmr.log_login = "N";
            cmr.master_user = "Y";
            cmr.require_price_entitlement = "Y";
            cmr.site_device_id = DeviceInfo.buildEncryptedDeviceToken();
            cmr.msg_tag = Integer.toString(msgTag);
            cmr.ip_address = DeviceInfo.getLocalIpAddress(true);

            // An account key is added only when configMap holds an entry for the upper-cased
            // login. Without an entry the request goes out with no account_key.
            if (ExtendedApplication.configMap.get(cmr.client_acc_code) != null) {
                KeyFactory kf = KeyFactory.getInstance("RSA");
                PublicKey publicKey = kf.generatePublic(new X509EncodedKeySpec(originalCertByte));
                Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
                cipher.init(Cipher.ENCRYPT_MODE, publicKey);
                // RSA/ECB/PKCS1Padding can encrypt at most the key size minus 11 bytes, which is
                // 245 bytes for a 2048-bit key. A longer stored value raises
                // IllegalBlockSizeException, which is caught below and makes the method return
                // false without sending.
                byte[] cipherText = cipher.doFinal(ExtendedApplication.configMap.get(cmr.client_acc_code).getBytes(StandardCharsets.UTF_8));
                String encodedCipherText = Base64.encodeToString(cipherText, Base64.NO_WRAP);
                cmr.account_key = "" + encodedCipherText;
            }
            cmr.ay_e2e_session_id = aye2e;

            if (rqp.prepare()) {
                // The auth state is set before the send so that a fast response finds the client
                // already marked as authenticating.
                SessionManager.getInstance().setClientAuthState(1);
                SessionManager.getInstance().sendRequestImmediately(rqp);

                return true;
            }

            return false;
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (NoSuchPaddingException e) {
            e.printStackTrace();
        } catch (InvalidKeySpecException e) {
            e.printStackTrace();
        } catch (InvalidKeyException e) {
            e.printStackTrace();
        } catch (BadPaddingException e) {
            e.printStackTrace();
        } catch (IllegalBlockSizeException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Request disclaimer.
     *
     * @param loginId   the login id
     * @param sessionId the session id
     * @return true, if successful
     */
    public boolean requestDisclaimer(String loginId, String sessionId) {
        XmlRequestPacket rqp = new XmlRequestPacket();
        XMLRequestMessage cmr = rqp.getRequestMessage();
        cmr.a_type = "disclaimer";
        cmr.login_id = loginId;
        cmr.session_id = sessionId;

        if (rqp.prepare()) {
            SessionManager.getInstance().queueRequest(rqp);
            return true;
        }
        return false;
    }

    /**
     * Release a held order.
     *
     * @param orderQty the order no
     * @return true, if successful
     */
    public boolean releaseHoldOrder(String orderQty) {
        XmlRequestPacket rqp = new XmlRequestPacket();
        XMLRequestMessage cmr = rqp.getRequestMessage();
        cmr.a_type = "order_action:ReleaseHold";
        if (SessionManager.getInstance().getClientAuthResponse() != null && SessionManager.getInstance().getClientAuthResponse().isUserAuth()) {
            cmr.reference = SessionManager.getInstance().getUserCode();
        }

        cmr.client_acc_code = SessionManager.getInstance().getClientAccCode();

        cmr.ip_address = DeviceInfo.getLocalIpAddress(true);
        cmr.order_no = orderQty;
        if (rqp.prepare()) {
            SessionManager.getInstance().queueRequest(rqp);
            return true;
        }
        return false;
    }

    /**
     * Request product info.
     *
     * @param exchcode the exchcode
     * @param subcode  the subcode
     * @return the boolean
     */
    public boolean requestProductInfo(String exchcode, String subcode) {
        XmlRequestPacket rqp = new XmlRequestPacket();
        XMLRequestMessage cmr = rqp.getRequestMessage();
        cmr.a_type = "product_info_enq";
        cmr.exchange_code = exchcode;
        cmr.product_code = subcode;

        if (rqp.prepare()) {
            SessionManager.getInstance().queueRequest(rqp);
            return true;
        }
        return false;
    }

    /**
     * Request product io.
     *
     * @param day the day
     * @return true, if successful
     */
    public boolean requestProductIo(int day) {
        XmlRequestPacket rqp = new XmlRequestPacket();
        XMLRequestMessage cmr = rqp.getRequestMessage();
        cmr.a_type = "product_io";
        cmr.client_acc_code = SessionManager.getInstance().getClientAccCode();
        Date d = new Date();
        long time = d.getTime();
        SimpleDateFormat dformat = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
        // The 1000l operand makes the whole product a long, so a large day count cannot overflow
        // int. For example, day = 30 gives 2,592,000,000 ms, which is beyond Integer.MAX_VALUE.
        // The range ends tomorrow so that today is fully included.
        cmr.from_trade_date = dformat.format(time - 1000l * 3600 * 24 * day);
        cmr.to_trade_date = dformat.format(time + 1000l * 3600 * 24);
        new StringBuilder("gogoogsdsdf: ").append(JsonUtils.toJson(cmr)).toString();
        if (rqp.prepare()) {
            SessionManager.getInstance().queueRequest(rqp);
            return true;
        }
        return false;
    }

    /**
     * Verify reset password otp.
     *
     * @param otp           the otp
     * @param gkey          the gkey
     * @param clientAccCode the client acc code
     * @return boolean
     */
    public boolean verifyResetPasswordOtp(String otp, String gkey, String clientAccCode) {
        XmlRequestPacket rqp = new XmlRequestPacket();
        XMLRequestMessage cmr = rqp.getRequestMessage();
        cmr.a_type = "verify_reset_pwd_otp";
        cmr.client_acc_code = clientAccCode;
        client_auth_response cood = SessionManager.getInstance().getClientAuthResponse();
        // This needs an existing auth response, because the token is derived from it together with
        // the otp and key.
        cmr.token = cood.getAuthTokenWithCode(otp, gkey);
        if (rqp.prepare()) {
            SessionManager.getInstance().queueRequest(rqp);
            return true;
        }
        return false;
    }

    /**
     * Change second password.
     *
     * @param __pwd the _pwd
     * @return true, if successful
     */
    public boolean changeSecondPassword(String __pwd) {
        XmlRequestPacket rqp = new XmlRequestPacket();
        XMLRequestMessage cmr = rqp.getRequestMessage();
        cmr.a_type = "chg_2nd_pwd";
        // The account comes from the auth response, so an auth must have happened first.
        cmr.client_acc_code = SessionManager.getInstance().getClientAuthResponse().client_acc_code;
        cmr.new_pwd = __pwd;

        if (rqp.prepare()) {
            SessionManager.getInstance().queueRequest(rqp);
            return true;
        }
        return false;
    }

    /**
     * Request cash out.
     *
     * @param ccy               the ccy
     * @param amt               the amt
     * @param remark            the remark
     * @param bankCode          the bank code
     * @param bankAcc           the bank acc
     * @param cash_tran_typeint the cash_tran_typeint
     * @return the message number, or null if not sent
     */
    public String requestCashOut(String ccy, String amt, String remark, String bankCode, String bankAcc, int cash_tran_typeint) {
        XmlRequestPacket rqp = new XmlRequestPacket();
        XMLRequestMessage cmr = rqp.getRequestMessage();
        cmr.a_type = "cash_out";
        cmr.client_acc_code = SessionManager.getInstance().getClientAccCode();
        // An empty FundCheckingEnabled() value leaves fund_checking unset.
        if (!SessionManager.getInstance().getUserSetting().FundCheckingEnabled().equals("")) {
            cmr.fund_checking = SessionManager.getInstance().getUserSetting().FundCheckingEnabled();
        }
        cmr.ccy = ccy;
        cmr.amount = amt;
        cmr.remark = remark;
        cmr.bank_code = bankCode;
        cmr.bank_acc = bankAcc;
        cmr.enabled_only = "Y";

        // Transaction types are sent only when the feature is on. 1 maps to OUT_TR and 2 to
        // OUT_CHQ; any other value leaves the type unset.
        if (ExtendedApplication.cashTranTypeEnabled) {
            if (cash_tran_typeint == 1) {
                cmr.cash_tran_type = "OUT_TR";
            } else if (cash_tran_typeint == 2) {
                cmr.cash_tran_type = "OUT_CHQ";
            }
        }

        if (rqp.prepare()) {
            SessionManager.getInstance().queueRequest(rqp);
            // The message number is read only after prepare() succeeds. Null means nothing was
            // queued.
            return cmr.a_msgnum;
        }
        return null;
    }

    /**
     * Request cash io.
     *
     * @param day the number of days back
     * @return boolean
     */
    public boolean requestCashIo2(int day) {
        XmlRequestPacket rqp = new XmlRequestPacket();
        XMLRequestMessage cmr = rqp.getRequestMessage();
        cmr.a_type = "cash_io";
        cmr.client_acc_code = SessionManager.getInstance().getClientAccCode();
        Date d = new Date();
        long time = d.getTime();
        SimpleDateFormat dformat = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
        // Same window as requestCashIo: from `day` days back up to tomorrow, computed in long
        // milliseconds.
        cmr.from_trade_date = dformat.format(time - 1000l * 3600 * 24 * day);
        cmr.to_trade_date = dformat.format(time + 1000l * 3600 * 24);

        if (rqp.prepare()) {
            SessionManager.getInstance().queueRequest(rqp);
            return true;
        }
        return false;
    }

    /**
     * Request exchange holiday count.
     *
     * @param abs_offset the day offset
     * @return boolean
     */
    public boolean requestExchangeHolidayCount(int abs_offset) {
        XmlRequestPacket rqp = new XmlRequestPacket();
        XMLRequestMessage cmr = rqp.getRequestMessage();
        cmr.a_type = "exchange_holiday_count";
        // The offset is sent as its decimal string.
        cmr.day_offset = abs_offset + "";

        if (rqp.prepare()) {
            SessionManager.getInstance().queueRequest(rqp);
            return true;
        }
        return false;
    }

    /**
     * Request portfolio.
     *
     * @param login   the login
     * @param session the session
     * @return true, if successful
     */
    public boolean requestPortfolioBySession(String login, String session) {
        // The request is refused when no account is selected, even though this variant identifies
        // itself by login and session.
        if (SessionManager.getInstance().getClientAccCode() == null) return false;
        XmlRequestPacket rqp = new XmlRequestPacket();
        XMLRequestMessage cmr = rqp.getRequestMessage();
        cmr.a_type = "portfolio";

        cmr.login_id = login;
        cmr.session_id = session;
        cmr.app_type = "2";

        if (rqp.prepare()) {
            SessionManager.getInstance().queueRequest(rqp);
            return true;
        }
        return false;
    }

    /**
     * Method to change password.
     *
     * @param oldPassword   the old password
     * @param newPassword   the new password
     * @param client_acc_no the client_acc_no
     * @return true, if successful
     */
    public boolean changePasswordForClient(String oldPassword, String newPassword, String client_acc_no) {
        XmlRequestPacket rqp = new XmlRequestPacket();
        XMLRequestMessage cmr = rqp.getRequestMessage();
        cmr.a_type = "chg_pwd";
        cmr.type = "INTERNET";
        cmr.client_acc_code = client_acc_no;
        cmr.old_pwd = oldPassword;
        cmr.new_pwd = newPassword;
        cmr.message_prompt = "Y";
        if (rqp.prepare()) {
            SessionManager.getInstance().queueRequest(rqp);
            return true;
        }
        return false;
    }

    /**
     * Client second auth with a code pair.
     *
     * @param wrapper  the first code
     * @param wrapper2 the second code
     * @return true, if successful
     */

    public boolean client2ndAuth(String wrapper, String wrapper2) {
        XmlRequestPacket rqp = new XmlRequestPacket();
        XMLRequestMessage cmr = rqp.getRequestMessage();
        cmr.a_type = "client_2nd_auth";
        // Under a user login the user code is sent in the client_acc_code field. This branch needs
        // a non-null auth response.
        if (SessionManager.getInstance().getClientAuthResponse() != null && SessionManager.getInstance().getClientAuthResponse().isUserAuth()) {
            cmr.client_acc_code = SessionManager.getInstance().getUserCode();
        } else {
            cmr.client_acc_code = SessionManager.getInstance().getClientAuthResponse().client_acc_code;
        }
        cmr.type = "INTERNET";
        client_auth_response cood = SessionManager.getInstance().getClientAuthResponse();
        cmr.token = cood.getAuthTokenWithCode(wrapper, wrapper2);
        if (rqp.prepare()) {
            SessionManager.getInstance().queueRequest(rqp);
            return true;
        }
        return false;
    }

    /**
     * Request client trades.
     *
     * @param queryDate the query date
     * @return true, if successful
     */
    public boolean requestClientTrades(String queryDate) {
        XmlRequestPacket rqp = new XmlRequestPacket();
        XMLRequestMessage cmr = rqp.getRequestMessage();
        cmr.a_type = "client_trades_enq";
        cmr.client_acc_code = SessionManager.getInstance().getClientAccCode();
        Date d = new Date();
        long time = d.getTime();
        SimpleDateFormat dformat = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);

        if (queryDate != null) {
            cmr.from_trade_date = queryDate;
        } else {
            // Without a queryDate, the start falls back to OrderJournalFromDay() seconds from now,
            // as in requestClientOrder.
            cmr.from_trade_date = dformat.format(time + (SessionManager.getInstance().getUserSetting().OrderJournalFromDay() * 1000l));
        }

        cmr.to_trade_date = dformat.format(time + (ExtendedApplication.orderJournalToDay * 1000l));
        new StringBuilder("kdjkfdqueueCNMClientTradeEnqMessage: ").append(JsonUtils.toJson(cmr)).toString();
        if (rqp.prepare()) {
            SessionManager.getInstance().queueRequest(rqp);
            return true;
        }
        return false;
    }

    /**
     * Request cash io.
     *
     * @param day the number of days back
     * @return true, if successful
     */
    public boolean requestCashIo(int day) {
        XmlRequestPacket rqp = new XmlRequestPacket();
        XMLRequestMessage cmr = rqp.getRequestMessage();
        cmr.a_type = "cash_io";
        cmr.client_acc_code = SessionManager.getInstance().getClientAccCode();
        Date d = new Date();
        long time = d.getTime();
        SimpleDateFormat dformat = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
        // From-date is `day` × 86,400,000 ms before now, and to-date is one day ahead. For
        // example, day = 7 spans eight calendar dates.
        cmr.from_trade_date = dformat.format(time - 1000l * 3600 * 24 * day);
        cmr.to_trade_date = dformat.format(time + 1000l * 3600 * 24);

        if (rqp.prepare()) {
            SessionManager.getInstance().queueRequest(rqp);
            return true;
        }
        return false;
    }

    /**
     * method to request quote.
     *
     * @param counter_id the counter id
     * @param loginId    the login id
     * @param sessionId  the session id
     * @return true, if successful
     */
    public boolean requestQuote(String counter_id, String loginId, String sessionId) {
        XmlRequestPacket rqp = new XmlRequestPacket();
        XMLRequestMessage cmr = rqp.getRequestMessage();
        cmr.a_type = "quote_enq";
        cmr.counter_id = counter_id;
        cmr.app_type = "2";
        cmr.mode = "2";
        cmr.login_id = loginId;
        cmr.session_id = sessionId;

        if (rqp.prepare()) {
            SessionManager.getInstance().sendRequestImmediately(rqp);
            return true;
        }
        return false;
    }

    /**
     * Add ipo order.
     *
     * @param exchangeCode the exchange code
     * @param productCode  the product code
     * @param qty          the qty
     * @param loanRatio    the loan ratio
     * @param id           the id
     * @return true, if successful
     */
    public boolean addIpoOrder(String exchangeCode, String productCode, String qty, String loanRatio, String id) {
        XmlRequestPacket rqp = new XmlRequestPacket();
        XMLRequestMessage cmr = rqp.getRequestMessage();
        cmr.a_type = "ipo_add";
        cmr.client_acc_code = SessionManager.getInstance().getClientAccCode();
        cmr.exchange_code = exchangeCode;
        cmr.product_code = productCode;
        cmr.qty = qty;
        cmr.loan_ratio = loanRatio;
        cmr.id = id;

        if (rqp.prepare()) {
            SessionManager.getInstance().queueRequest(rqp);
            return true;
        }
        return false;
    }

    /**
     * Request cash in.
     *
     * @param ccy         the ccy
     * @param amount      the amount
     * @param remark      the remark
     * @param bankAccId   the bank acc id
     * @param moduleName  the module name
     * @param depositWith the deposit with
     * @return the message number, or null if not sent
     */
    public String placeCashIn(String ccy, String amount, String remark, String bankAccId, String moduleName, int depositWith) {
        XmlRequestPacket rqp = new XmlRequestPacket();
        XMLRequestMessage cmr = rqp.getRequestMessage();
        cmr.a_type = "cash_in";
        cmr.client_acc_code = SessionManager.getInstance().getClientAccCode();
        cmr.ccy = ccy;
        cmr.amount = amount;
        cmr.remark = remark;
        cmr.bank_acc_id = bankAccId;
        cmr.module_name = moduleName;
        cmr.deposit_method_int = depositWith;

        if (rqp.prepare()) {
            SessionManager.getInstance().queueRequest(rqp);
            return cmr.a_msgnum;
        }
        return null;
    }

    /**
     * Client second auth that also resets the password.
     *
     * @param wrapper  the first code
     * @param wrapper2 the second code
     * @param _pwd     the new password
     * @param caccid   the caccid
     * @return true, if successful
     */

    public boolean client2ndAuthWithReset(String wrapper, String wrapper2, String _pwd, String caccid) {
        XmlRequestPacket rqp = new XmlRequestPacket();
        XMLRequestMessage cmr = rqp.getRequestMessage();
        cmr.a_type = "client_2nd_auth";
        cmr.client_acc_code = caccid;
        cmr.type = "INTERNET";
        client_auth_response cood = SessionManager.getInstance().getClientAuthResponse();
        // The token is derived from the current auth response, so one must already exist.
        cmr.token = cood.getAuthTokenWithCode(wrapper, wrapper2);
        cmr.reset_pwd = _pwd;
        if (rqp.prepare()) {
            SessionManager.getInstance().queueRequest(rqp);
            return true;
        }
        return false;
    }


    /**
     * Request cash in with an uploaded file.
     *
     * @param ccy          the ccy
     * @param amount       the amount
     * @param remark       the remark
     * @param bankAccId    the bank acc id
     * @param receipt      the receipt
     * @param depositMtd   the deposit method
     * @param chequeNo     the cheque no
     * @param moduleName   the module name
     * @param depositWith  the deposit with
     * @param generate_seq the generate seq
     * @param file_id      the file id
     * @param host_id      the host id
     * @return the message number, or null if not sent
     */
    public String placeCashInWithFile(String ccy, String amount, String remark, String bankAccId, String receipt, String depositMtd, String chequeNo, String moduleName, int depositWith, String generate_seq, String file_id, String host_id) {
        XmlRequestPacket rqp = new XmlRequestPacket();
        XMLRequestMessage cmr = rqp.getRequestMessage();
        cmr.a_type = "cash_in";
        cmr.client_acc_code = SessionManager.getInstance().getClientAccCode();
        cmr.ccy = ccy;
        cmr.amount = amount;
        cmr.remark = remark;
        cmr.bank_acc_id = bankAccId;
        cmr.deposit_method = depositMtd;
        cmr.cheque_no = chequeNo;
        cmr.receipt = receipt;
        cmr.module_name = moduleName;
        cmr.deposit_method_int = depositWith;
        cmr.generate_seq = generate_seq;
        cmr.file_id = file_id;
        cmr.host_id = host_id;

        if (rqp.prepare()) {
            SessionManager.getInstance().queueRequest(rqp);
            return cmr.a_msgnum;
        }
        return null;
    }

    /**
     * Request cash in with receipts.
     *
     * @param ccy         the ccy
     * @param amount      the amount
     * @param remark      the remark
     * @param bankAccId   the bank acc id
     * @param receipt     the receipt
     * @param receipt2    the second receipt
     * @param depositMtd  the deposit method
     * @param chequeNo    the cheque no
     * @param moduleName  the module name
     * @param depositWith the deposit with
     * @return the message number, or null if not sent
     */
    public String placeCashInWithReceipt(String ccy, String amount, String remark, String bankAccId, String receipt, String receipt2, String depositMtd, String chequeNo, String moduleName, int depositWith) {
        XmlRequestPacket rqp = new XmlRequestPacket();
        XMLRequestMessage cmr = rqp.getRequestMessage();
        cmr.a_type = "cash_in";
        cmr.client_acc_code = SessionManager.getInstance().getClientAccCode();
        cmr.ccy = ccy;
        cmr.amount = amount;
        cmr.remark = remark;
        cmr.bank_acc_id = bankAccId;
        cmr.deposit_method = depositMtd;
        cmr.cheque_no = chequeNo;

        // The receipt fields are set only when given, so null receipts are left out.
        if (receipt != null) {
            cmr.receipt = receipt;
        }

        if (receipt2 != null) {
            cmr.receipt2 = receipt2;
        }

        cmr.module_name = moduleName;
        cmr.deposit_method_int = depositWith;

        // With the feature on, deposit methods 1, 2 and 4 map to a type, and any other method
        // leaves cash_tran_type unset.
        if (ExtendedApplication.cashTranTypeEnabled) {
            if (depositWith == 1) {
                cmr.cash_tran_type = "IN_BANK_TF";
            } else if (depositWith == 2) {
                cmr.cash_tran_type = "BANK_IN_CHEQUE";
            } else if (depositWith == 4) {
                cmr.cash_tran_type = "FPS";
            }
        }

        if (rqp.prepare()) {
            SessionManager.getInstance().queueRequest(rqp);
            return cmr.a_msgnum;
        }
        return null;
    }

    /**
     * Cancel ipo order.
     *
     * @param exchangeCode the exchange code
     * @param productCode  the product code
     * @return true, if successful
     */
    public boolean cancelIpoOrder(String exchangeCode, String productCode) {
        XmlRequestPacket rqp = new XmlRequestPacket();
        XMLRequestMessage cmr = rqp.getRequestMessage();
        cmr.a_type = "ipo_cancel";
        cmr.suppress_error = "Y";
        cmr.client_acc_code = SessionManager.getInstance().getClientAccCode();
        cmr.exchange_code = exchangeCode;
        cmr.product_code = productCode;


        if (rqp.prepare()) {
            SessionManager.getInstance().queueRequest(rqp);
            return true;
        }
        return false;
    }

    /**
     * Add order.
     *
     * @param bsFlag            the bs flag
     * @param exchangeCode      the exchange code
     * @param productCode       the product code
     * @param orderType         the order type
     * @param price             the price
     * @param qty               the qty
     * @param orderValidity     the order validity
     * @param trigger_price     the trigger_price
     * @param stop_price        the stop_price
     * @param condition_code    the condition_code
     * @param order_expiry_date the order_expiry_date
     * @param orderT1Flag       the order t1 flag
     * @param holdFlag          "Y" to hold the order
     * @return true, if successful
     */
    public boolean addOrder(String bsFlag, String exchangeCode, String productCode, String orderType, String price, String qty, String orderValidity, String trigger_price, String stop_price,
                            String condition_code, String order_expiry_date, String orderT1Flag, String holdFlag) {
        XmlRequestPacket rqp = new XmlRequestPacket();
        XMLRequestMessage cmr = rqp.getRequestMessage();
        cmr.a_type = "order_action:Add";
        if (SessionManager.getInstance().getClientAuthResponse() != null && SessionManager.getInstance().getClientAuthResponse().isUserAuth()) {
            cmr.reference = SessionManager.getInstance().getUserCode();
        }
        cmr.bs_flag = bsFlag;
        cmr.client_acc_code = SessionManager.getInstance().getClientAccCode();
        cmr.exchange_code = exchangeCode;
        cmr.product_code = productCode;
        cmr.order_type = orderType;
        final String tCreateUser = SessionManager.getInstance().getUserCode();
        // create_user is set only for a non-empty user code.
        if (tCreateUser != null && !tCreateUser.equals(""))
            cmr.create_user = tCreateUser;
        // A price is sent only when the order type requires one and a non-empty price is given.
        // Other order types never carry a price field.
        if (OrderHelper.getInstance().isLimitType(orderType) && price != null && price.length() > 0) {
            cmr.price = price;
        }

        cmr.qty = qty;
        cmr.order_validity = orderValidity;
        // t1_session is always sent. Anything other than exactly "Y", including null, yields "N".
        if ("Y".equals(orderT1Flag)) {
            cmr.t1_session = "Y";
        } else {
            cmr.t1_session = "N";
        }
        // A held order is marked with the fixed condition "HOLD"; otherwise the field is left
        // unset.
        if ("Y".equals(holdFlag)) {
            cmr.hold_release_condition = "HOLD";
        }
        if (order_expiry_date != null && order_expiry_date.length() > 0) {
            cmr.order_expiry_date = order_expiry_date;
        }
        // Orders placed here always carry the internet input channel, whatever the application
        // flag says.
        cmr.input_channel = "I";
        cmr.enable_price_warning = SessionManager.getInstance().getUserSetting().enablePriceWarning();
        cmr.enable_approval_warning = SessionManager.getInstance().getUserSetting().enableApprovalWarning();

        cmr.ip_address = DeviceInfo.getLocalIpAddress(true);

        if (condition_code != null && condition_code.length() > 0) {
            cmr.condition_code = condition_code;
        }

        if (trigger_price != null && trigger_price.length() > 0) {
            cmr.trigger_price = trigger_price;
        }

        if (stop_price != null && stop_price.length() > 0) {
            cmr.stop_price = stop_price;
        }
        if (rqp.prepare()) {
            lastOrderRequest = rqp;
            SessionManager.getInstance().queueRequest(rqp);
            return true;
        }
        return false;
    }

    /**
     * Cancel order.
     *
     * @param orderQty the order no
     * @return true, if successful
     */
    public boolean cancelOrder(String orderQty) {
        XmlRequestPacket rqp = new XmlRequestPacket();
        XMLRequestMessage cmr = rqp.getRequestMessage();
        cmr.a_type = "order_action:Cancel";
        if (SessionManager.getInstance().getClientAuthResponse() != null && SessionManager.getInstance().getClientAuthResponse().isUserAuth()) {
            cmr.reference = SessionManager.getInstance().getUserCode();
        }

        cmr.client_acc_code = SessionManager.getInstance().getClientAccCode();

        cmr.ip_address = DeviceInfo.getLocalIpAddress(true);
        cmr.order_no = orderQty;
        if (rqp.prepare()) {
            SessionManager.getInstance().queueRequest(rqp);
            return true;
        }
        return false;
    }

    /**
     * Cancel all orders of the current client account.
     *
     * @return true, if successful
     */
    public boolean cancelAllCaccOrders() {
        XmlRequestPacket rqp = new XmlRequestPacket();
        XMLRequestMessage cmr = rqp.getRequestMessage();
        cmr.a_type = "mobile_order_action:CancelAllCacc";
        // The user code is sent as reference only under a user login, and a cancel-all covers the
        // current account.
        if (SessionManager.getInstance().getClientAuthResponse() != null && SessionManager.getInstance().getClientAuthResponse().isUserAuth()) {
            cmr.reference = SessionManager.getInstance().getUserCode();
        }

        cmr.client_acc_code = SessionManager.getInstance().getClientAccCode();

        cmr.ip_address = DeviceInfo.getLocalIpAddress(true);

        cmr.client_acc_code = SessionManager.getInstance().getClientAccCode();
        if (rqp.prepare()) {
            SessionManager.getInstance().queueRequest(rqp);
            return true;
        }
        return false;
    }

    /**
     * Method to cacc 2nd auth.
     *
     * @param wrapper   the code
     * @param authIndex unused
     * @return true, if successful
     */
    public boolean client2ndAuthToken(String wrapper, int authIndex) {
        XmlRequestPacket rqp = new XmlRequestPacket();
        XMLRequestMessage cmr = rqp.getRequestMessage();
        cmr.a_type = "client_2nd_auth";
        // As in client2ndAuth, a user login sends the user code as client_acc_code. The token
        // comes from the single-code form.
        if (SessionManager.getInstance().getClientAuthResponse() != null && SessionManager.getInstance().getClientAuthResponse().isUserAuth()) {
            cmr.client_acc_code = SessionManager.getInstance().getUserCode();
        } else {
            cmr.client_acc_code = SessionManager.getInstance().getClientAuthResponse().client_acc_code;
        }
        cmr.type = "INTERNET";
        cmr.token = SessionManager.getInstance().getClientAuthResponse().getAuthTokenWithCode(wrapper);
        if (rqp.prepare()) {
            SessionManager.getInstance().queueRequest(rqp);
            return true;
        }
        return false;
    }

    /**
     * Request watchlist prices.
     *
     * @param watchlistsEntries the watchlists entries
     * @param watchlistId       the watchlist id
     * @return true, if successful
     */
    public boolean requestWatchlistPrices(List<WatchlistEntryModel> watchlistsEntries, int watchlistId) {
        if (watchlistsEntries != null) {
            StringBuffer strBuffer = new StringBuffer();
            for (WatchlistEntryModel watchlistEntry : watchlistsEntries) {
                // Each entry becomes "exchange:product," and the trailing comma is dropped below.
                // For example, two entries give "A:1,B:2".
                strBuffer.append(String.format("%s:%s,", watchlistEntry.exchange_code, watchlistEntry.product_code));
            }
            // An empty list leaves the buffer empty, so the deletion is skipped and "" is sent,
            // the same as a null list.
            if (strBuffer.length() > 0) {
                strBuffer.deleteCharAt(strBuffer.length() - 1);
            }

            // The joined list is sent as a product expiry enquiry.
            return requestProductExpiry(strBuffer.toString());
        } else {

            return requestProductExpiry("");
        }

    }

    /**
     * Request client info auth.
     *
     * @param client_auth_type the client_auth_type
     * @param caccid           the caccid
     * @param name_lang        the name_lang
     * @param client_name      the client_name
     * @param mobile           the mobile
     * @param ignore_otp       "Y" to skip the otp
     * @return true, if successful
     */
    public boolean requestClientInfoAuth(String client_auth_type, String caccid, String name_lang, String client_name, String mobile, String ignore_otp) {
        XmlRequestPacket rqp = new XmlRequestPacket();
        XMLRequestMessage cmr = rqp.getRequestMessage();
        // ignore_otp must be non-null here, because equals is called on it directly. Only the
        // exact value "Y" is forwarded.
        if (ignore_otp.equals("Y")) {
            cmr.ignore_otp = ignore_otp;
        }

        cmr.a_type = "client_info_auth";
        cmr.type = client_auth_type;
        cmr.client_acc_code = caccid;

        cmr.name_lang = name_lang;
        cmr.client_name = client_name;
        cmr.mobile = mobile;

        if (rqp.prepare()) {
            SessionManager.getInstance().sendRequestImmediately(rqp);
            return true;
        }
        return false;
    }

    /**
     * Sends a price register request message to price server.
     *
     * @param codeString the code string
     * @param L1Only     the l1 only
     * @param delayed    the delayed
     */
    public boolean sendPriceRegister(String codeString, boolean L1Only, boolean delayed) {
        RegisterMessage m = new RegisterMessage();

        m.setUseLE(L1Only);

        m.setDelayed(delayed);
        m.setCodeString(codeString);

        if (m.buildRegister()) {
            // With the PMP feed on, the message goes through the session keyed by code string and
            // delay flag instead of the streaming managers. The callback is attached before
            // sending so that replies are routed.
            if (ExtendedApplication.getInstance().pmpFeedEnabled) {
                PmpFeedSession.getSession(codeString, m.getDelayed(), false).setCallback(PriceStreamingManager.getInstance());
                PmpFeedSession.getSession(codeString, m.getDelayed(), false).queueMessage(m);
            } else {

                sendStreamingMessage(m);
            }
        } else {

            return false;
        }

        return true;
    }

    /**
     * Sends a price unregister request message to price server.
     *
     * @param codeString the code string
     * @param L1Only     the l1 only
     * @param delayed    the delayed
     */
    private boolean sendPriceUnregister(String codeString, boolean L1Only, boolean delayed) {
        UnregisterRequest m = new UnregisterRequest();
        m.setUseLE(L1Only);
        m.setDelayed(delayed);
        m.setCodeString(codeString);

        if (m.buildUnregisterPayload()) {
            if (ExtendedApplication.getInstance().pmpFeedEnabled) {
                // The PMP path drops every session, whatever codeString was asked for.
                PmpFeedSession.rescheduleUnsubscribe();
            } else {
                sendStreamingMessage(m);
            }
            return true;
        }
        return false;
    }

    /**
     * Queue price register for exchange products.
     *
     * @param exchangeProducts the exchange products
     * @param L1Only           the l1 only
     * @return true, if successful
     */
    public boolean queuePriceRegisterForExchangeProducts(ArrayList<ExchangeProductPair> exchangeProducts, boolean L1Only) {
        // HKEX codes are collected here for quote-meter logging instead of being registered
        // directly. The meter's callback registers them later.
        ArrayList<String> productCodes = new ArrayList<String>();
        boolean otherHK = SessionManager.getInstance().isQuoteMeterEnabled("HKEX");
        new StringBuilder("logusage : queuePriceRegisterMessageForExchangeProduct").append(TradeRequestSender.class.getSimpleName()).toString();
        for (int i = 0; i < exchangeProducts.size(); i++) {
            ExchangeProductPair exchangeProduct = exchangeProducts.get(i);
            // The empty branches skip the product entirely: it is neither registered nor logged to
            // the meter. The order of checks matters, because a pending login for HKEX wins over
            // every other rule.
            if (DzhiPriceSso.getInstance().isLoginPending() && exchangeProduct.getExchangeCode().equals("HKEX")) {
            } else if (SessionManager.getInstance().getUserSetting().shouldApplyPriceFilterAfterSearch(exchangeProduct.getExchangeCode())) {
            } else if (!SessionManager.getInstance().getUserSetting().CCOGPriceEnabled() && OrderHelper.getInstance().isUnmappedChinaA(exchangeProduct.getExchangeCode(), exchangeProduct.getProductCode())) {
            } else if (otherHK && exchangeProduct.getExchangeCode().equals("HKEX")) {
                productCodes.add(exchangeProduct.getProductCode());
            } else {
                queuePriceRegister(exchangeProduct.getExchangeCode(), exchangeProduct.getProductCode(), L1Only);
            }
        }
        // 1 marks level-1-only usage and 2 marks full depth, matching the L1Only flag.
        int usageType = L1Only ? 1 : 2;
        new StringBuilder("logUsage : ").append(productCodes.size()).toString();
        // The callback is set on every call, so onUsageLogged on this instance receives the meter
        // result even when productCodes is empty.
        QuoteMeterManager.getInstance().setUsageCallback(this);
        QuoteMeterManager.getInstance().logUsage(usageType, productCodes);
        return true;
    }

    /**
     * Queues a price request for an exchanged product.
     *
     * @param exchangeCode the exchange code
     * @param productCode  the product code
     * @param L1Only       the l1 only
     * @return true, if successful
     */
    public boolean queuePriceRegister(String exchangeCode, String productCode, boolean L1Only) {
        boolean delayed = false;
        String logMessage = "isProductCodeQuoteAccessEnabled : queuePriceRegisterMessage " + exchangeCode + " " + productCode;
        // Codes without quote access are silently accepted: the method still returns true but
        // registers nothing.
        if (SessionManager.getInstance().isProductCodeQuoteAccessEnabled(exchangeCode, productCode)) {
            // While the DZHI price login is pending, HKEX codes skip the filters below
            if (DzhiPriceSso.getInstance().isLoginPending() && exchangeCode.equals("HKEX")) {
            }
            else if (SessionManager.getInstance().getUserSetting().shouldApplyPriceFilterAfterSearch(exchangeCode))
                return true;
            else if (!SessionManager.getInstance().getUserSetting().CCOGPriceEnabled() && OrderHelper.getInstance().isUnmappedChinaA(exchangeCode, productCode))
                return true;
            else if (!SessionManager.getInstance().isRealtimeQuote(exchangeCode)) {
                // Metered exchanges without realtime access return here. Their registration comes
                // from the meter callback instead.
                if (SessionManager.getInstance().isQuoteMeterEnabled(exchangeCode))
                    return true;

                // Delayed quotes have no level-1-only variant, so L1Only is forced off whenever
                // the delayed feed is chosen.
                if (SessionManager.getInstance().isDelayedQuote(exchangeCode)) {
                    L1Only = false;
                    delayed = true;
                }
            }

            // The register code string is "exchange:product", e.g. "HKEX:5".
            if (!sendPriceRegister(String.format("%s:%s", exchangeCode, productCode), L1Only, delayed)) {

                return false;
            }
        }

        return true;
    }

    /**
     * Cancel order with the session ids.
     *
     * @param orderNumber   the order no
     * @param clientOrderNo the c order no
     * @param loginId       the login id
     * @param sessionId     the session id
     * @param counterId     the counter id
     * @return true, if successful
     */
    public boolean cancelOrderWithIds(String orderNumber, String clientOrderNo, String loginId, String sessionId, String counterId) {
        XmlRequestPacket rqp = new XmlRequestPacket();
        XMLRequestMessage cmr = rqp.getRequestMessage();
        cmr.a_type = "order_action:Cancel";
        if (SessionManager.getInstance().getClientAuthResponse() != null && SessionManager.getInstance().getClientAuthResponse().isUserAuth()) {
            cmr.reference = SessionManager.getInstance().getUserCode();
        }

        cmr.client_acc_code = SessionManager.getInstance().getClientAccCode();

        cmr.ip_address = DeviceInfo.getLocalIpAddress(true);
        cmr.order_no = orderNumber;
        cmr.c_order_no = clientOrderNo;
        cmr.login_id = loginId;
        cmr.session_id = sessionId;
        cmr.counter_id = counterId;

        if (rqp.prepare()) {
            SessionManager.getInstance().queueRequest(rqp);
            return true;
        }
        return false;
    }


    /**
     * Add order with session ids.
     *
     * @param bsFlag            the bs flag
     * @param exchangeCode      the exchange code
     * @param productCode       the product code
     * @param orderType         the order type
     * @param price             the price
     * @param qty               the qty
     * @param orderValidity     the order validity
     * @param trigger_price     the trigger_price
     * @param stop_price        the stop_price
     * @param condition_code    the condition_code
     * @param order_expiry_date the order_expiry_date
     * @param orderT1Flag       the order t1 flag
     * @param login_id          the login id
     * @param session_id        the session id
     * @param counter_id        the counter id
     * @param settle_ccy        the settle ccy
     * @param encrypted_pin     the pin to encrypt
     * @return true, if successful
     */
    public boolean addOrderWithSession(String bsFlag, String exchangeCode, String productCode, String orderType, String price, String qty, String orderValidity, String trigger_price, String stop_price, String condition_code, String order_expiry_date, String orderT1Flag, String login_id, String session_id, String counter_id, String settle_ccy, String encrypted_pin) {
        XmlRequestPacket rqp = new XmlRequestPacket();
        XMLRequestMessage cmr = rqp.getRequestMessage();
        cmr.a_type = "order_action:Add";
        if (SessionManager.getInstance().getClientAuthResponse() != null && SessionManager.getInstance().getClientAuthResponse().isUserAuth()) {
            cmr.reference = SessionManager.getInstance().getUserCode();
        }
        cmr.login_id = login_id;
        cmr.session_id = session_id;
        cmr.counter_id = counter_id;
        cmr.settle_ccy = settle_ccy;

        cmr.bs_flag = bsFlag;
        cmr.exchange_code = exchangeCode;
        cmr.product_code = productCode;
        cmr.order_type = orderType;
        // The pin argument is encrypted here before it is placed on the request.
        cmr.encrypted_pin = PinEncryptor.encryptPin(encrypted_pin);

        final String tCreateUser = SessionManager.getInstance().getUserCode();
        if (tCreateUser != null && !tCreateUser.equals(""))
            cmr.create_user = tCreateUser;
        // Same price rule as addOrder: only for order types that require a price and only when the
        // price is non-empty.
        if (OrderHelper.getInstance().isLimitType(orderType) && price != null && price.length() > 0) {
            cmr.price = price;
        }

        cmr.qty = qty;
        cmr.order_validity = orderValidity;
        if ("Y".equals(orderT1Flag)) {
            cmr.t1_session = "Y";
        } else {
            cmr.t1_session = "N";
        }
        if (order_expiry_date != null && order_expiry_date.length() > 0) {
            cmr.order_expiry_date = order_expiry_date;
        }
        cmr.input_channel = "I";
        cmr.enable_price_warning = SessionManager.getInstance().getUserSetting().enablePriceWarning();
        cmr.enable_approval_warning = SessionManager.getInstance().getUserSetting().enableApprovalWarning();

        cmr.ip_address = DeviceInfo.getLocalIpAddress(true);

        if (condition_code != null && condition_code.length() > 0) {
            cmr.condition_code = condition_code;
        }

        if (trigger_price != null && trigger_price.length() > 0) {
            cmr.trigger_price = trigger_price;
        }

        if (stop_price != null && stop_price.length() > 0) {
            cmr.stop_price = stop_price;
        }
        if (rqp.prepare()) {
            lastOrderRequest = rqp;
            SessionManager.getInstance().queueRequest(rqp);
            return true;
        }
        return false;
    }

    /**
     * Method to insert price alert.
     *
     * @param exchange_code the exchange code
     * @param product_code  the product code
     * @param alert_type    the alert type
     * @param alert_prce    the alert prce
     * @return true, if successful
     */
    public boolean insertPriceAlert(String exchange_code, String product_code, String alert_type, String alert_prce) {
        XmlRequestPacket rqp = new XmlRequestPacket();
        XMLRequestMessage cmr = rqp.getRequestMessage();
        cmr.a_type = "insert_price_alert";
        cmr.client_acc_code = SessionManager.getInstance().getClientAccCode();
        cmr.exchange_code = exchange_code;
        cmr.product_code = product_code;
        cmr.alert_type = alert_type;
        cmr.alert_price = alert_prce;

        if (rqp.prepare()) {
            SessionManager.getInstance().queueRequest(rqp);
            return true;
        }
        return false;
    }

    /**
     * Resends the last order request with the chosen warnings disabled.
     *
     * @return true, if successful
     */
    public boolean updatePriceWarnings(boolean disablePriceWarnings, boolean disableApprovalWarnings) {


        // Only addOrder, addOrderWithSession and placeOrderUpdate set lastOrderRequest. Cancels
        // never replace it, so this resends the latest add or update.
        if (lastOrderRequest != null) {
            if (disablePriceWarnings) {
                // Warnings that are not disabled keep the value set when the order was first
                // built.
                lastOrderRequest.getRequestMessage().enable_price_warning = "N";
            }
            if (disableApprovalWarnings) {
                lastOrderRequest.getRequestMessage().enable_approval_warning = "N";

            }
            // The same packet is prepared again after its warning flags change, so the resent
            // message carries the updated values.
            if (lastOrderRequest.prepare()) {
                SessionManager.getInstance().queueRequest(lastOrderRequest);
                return true;
            } else {
                return false;
            }
        }

        return false;
    }

    /**
     * Send streaming message.
     *
     * @param message the message
     */
    public void sendStreamingMessage(ProtocolMessage message) {
        try {
            // Keep-alives go to the main streaming manager and, when supported, also to the
            // alternate price cache, so both connections stay open.
            if (message instanceof KeepAliveMessage) {
                PriceStreamingManager.getInstance().sendMessage(message);

                if (SessionManager.getInstance().getUserSetting().AlternatePriceAPIInfoSupported())
                    AlternatePriceCache.getInstance().sendMessage(message);


            } else if (message instanceof RequestMessage || message instanceof RegisterMessage || message instanceof UnregisterRequest) {
                String exchangeCode = null;
                if (message instanceof RequestMessage) {
                    exchangeCode = ((RequestMessage) message).getFeedPrefix();
                    String logMessage = "l_exchange : PriceRequestRequestMessage " + exchangeCode;
                } else if (message instanceof RegisterMessage) {
                    exchangeCode = ((RegisterMessage) message).getFeedPrefix();
                    String logMessage = "l_exchange : PriceRegisterRequestMessage " + exchangeCode;
                } else if (message instanceof UnregisterRequest) {
                    exchangeCode = ((UnregisterRequest) message).getExchangeCode();
                    String logMessage = "l_exchange : PriceUnRegisterRequestMessage " + exchangeCode;
                }
                // Messages with a known exchange go to exactly one backend, chosen per exchange.
                if (exchangeCode != null) {
                    if (SessionManager.getInstance().getUserSetting().AlternatePriceAPIInfoSupportedForExchange(exchangeCode)) {
                        String logMessage = "----- AlternatePriceStreamingManager l_exchange :  " + message + " " + exchangeCode;
                        AlternatePriceCache.getInstance().sendMessage(message);
                    } else {
                        String logMessage = "----- PriceStreamingManager l_exchange :  " + message + " " + exchangeCode;
                        PriceStreamingManager.getInstance().sendMessage(message);
                    }
                } else {
                    String logMessage = "----- StreamingManager l_exchange :  " + message + " " + exchangeCode;
                    PriceStreamingManager.getInstance().sendMessage(message);
                    if (SessionManager.getInstance().getUserSetting().AlternatePriceAPIInfoSupported())
                        AlternatePriceCache.getInstance().sendMessage(message);

                }

            }
        } catch (Throwable throwable) {

        }
    }

    /**
     * This receives the quote meter result. Restricted symbols are registered on the delayed feed,
     * and requested symbols are routed according to the message code.
     */
    @Override
    public void onUsageLogged(int requiredHkStock, int requiredCMiDay, int bandwidth, int totalBandwidth, String message, int from, ArrayList<String> requestedSymbols, ArrayList<String> restrictedSymbols, int requiredHkStockSnapshot) {

        new StringBuilder("logUsageSuccess start : ").append(QuoteMeterManager.getInstance().joinSymbols(requestedSymbols, ",")).toString();
        // A message of exactly "S" sends request messages for each symbol. Any other value falls
        // back to delayed registration.
        boolean routeToPmp = message.equals("S");
        try {
            for (int i = 0; i < restrictedSymbols.size(); i++) {
                // Text after the last dot of each symbol is dropped before it is paired with HKEX.
                // For example, "123.X" becomes "HKEX:123".
                String newPCode = CommonUtils.substringBeforeLast(restrictedSymbols.get(i), ".");
                sendPriceRegister(String.format("%s:%s", "HKEX", newPCode), false, true);
            }
        } catch (Throwable t) {

        }
        try {
            for (int i = 0; i < requestedSymbols.size(); i++) {
                String newSymbol = requestedSymbols.get(i);
                String newPCode = CommonUtils.substringBeforeLast(newSymbol, ".");
                String l_exchange = String.format("%s:%s", "HKEX", newPCode);
                if (routeToPmp) {
                    // When from is 1, the meter's timeoutMillis is bumped; otherwise
                    // lastRequestTime is bumped. This happens once per requested symbol.
                    if (from == 1)
                        QuoteMeterManager.getInstance().timeoutMillis = QuoteMeterManager.getInstance().timeoutMillis + 1;
                    else
                        QuoteMeterManager.getInstance().lastRequestTime = QuoteMeterManager.getInstance().lastRequestTime + 1;
                    RequestMessage rmBytes = new RequestMessage();
                    String codeString = String.format("%s:%s", "HKEX", newPCode);
                    rmBytes.setUsageType(from);
                    rmBytes.setCodeString(codeString);
                    rmBytes.setUserCode(SessionManager.getInstance().getPriceUserCode("HKEX"));
                    // A request that fails to build is skipped silently, and the loop continues
                    // with the next symbol.
                    if (rmBytes.buildRequest()) {
                        sendStreamingMessage(rmBytes);
                    }


                } else {
                    sendPriceRegister(l_exchange, false, true);
                }
            }
            String logMessage = "logUsageSuccess end : " + QuoteMeterManager.getInstance().joinSymbols(requestedSymbols, ",");
        } catch (Throwable t) {

        }

    }

    @Override
    public void onUsageUpdated(int requiredHkStock, int requiredCMiDay, int bandwidth, int totalBandwidth, String message, int totalSymbols) {

    }

    @Override
    public void onUsageFailed() {

    }

    @Override
    public void onLogFailed() {

    }

    /**
     * This is an immutable exchange/product code pair used to batch price registrations.
     */
    public static class ExchangeProductPair {
        private String exchangeCode;
        private String productCode;

        public ExchangeProductPair(String exchangeCode, String productCode) {
            this.exchangeCode = exchangeCode;
            this.productCode = productCode;
        }

        public String getExchangeCode() {
            return exchangeCode;
        }

        public String getProductCode() {
            return productCode;
        }
    }

}
