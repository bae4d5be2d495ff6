/*
 * Request envelope that Simple XML writes as a message root with type, language and msgnum
 * attributes plus optional child elements. Callers fill only the fields their request needs;
 * fields left null are omitted. Field initializers capture language and device details first. The
 * no-arg constructor then adds app, push, session and user values from ExtendedApplication,
 * AppSettings and SessionManager. The one-argument constructor skips those lookups and sets only
 * the message number and api_server_index, so which constructor is used decides what a request
 * carries.
 */
package hk.com.lanberel.xml;

import hk.com.lanberel.ExtendedApplication;
import hk.com.lanberel.api.SessionManager;
import hk.com.lanberel.util.AppLanguage;
import hk.com.lanberel.util.AppSettings;
import hk.com.lanberel.util.DeviceInfo;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * The root element is written as message. strict = false lets reading skip XML content that has no
 * matching field instead of failing.
 */
@Root(name = "message", strict = false)
public class XMLRequestMessage {
    // fields
    @Attribute(name = "type", required = false)
    public String a_type;

    /**
     * Read from AppLanguage when the object is created, so a request carries the locale in effect
     * at construction, not at send time.
     */
    @Attribute(name = "language", required = false)
    public String a_language = AppLanguage.getInstance().getWebserviceLocale();

    /**
     * Built in both constructors from device id, an underscore and the current milliseconds:
     * device "D1" at 1234567 ms gives "D1_1234567". Field initializers run before any constructor
     * body, so device_id is already set by then.
     */
    @Attribute(name = "msgnum", required = false)
    public String a_msgnum;

    /**
     * Element names come from the field names as written, case included (Cookie, RiskTolerance),
     * so renaming a field changes the XML the server receives.
     */
    @Element(required = false)
    public String device_id = DeviceInfo.getUniqueId();

    /**
     * Holds the OS version from DeviceInfo, not a platform name.
     */
    @Element(required = false)
    public String platform = DeviceInfo.getOsVersion();

    @Element(required = false)
    public String model = DeviceInfo.getDeviceModel();

    /**
     * Carries the same device model value as model, under a separate element name.
     */
    @Element(required = false)
    public String model_swtoken = DeviceInfo.getDeviceModel();

    @Element(required = false)
    public String version = DeviceInfo.getAppVersion();

    @Element(required = false)
    public String token;;

    @Element(required = false)
    public String app_id;

    @Element(required = false)
    public String app_type;

    @Element(required = false)
    public String test_case;

    @Element(required = false)
    public String password;

    @Element(required = false)
    public String old_pwd;

    @Element(required = false)
    public String new_pwd;

    @Element(required = false)
    public String reset_pwd;

    @Element(required = false)
    public String user_code;

    @Element(required = false)
    public String is_user_auth;

    /**
     * Set by the no-arg constructor to ExtendedApplication.versionName, but only while a session
     * is active; otherwise it stays null and is omitted.
     */
    @Element(required = false)
    public String Cookie;

    @Element(required = false)
    public String session_id;

    @Element(required = false)
    public String client_acc_code;

    @Element(required = false)
    public String login_id;

    @Element(required = false)
    public String encrypted_pin;

    @Element(required = false)
    public String pwd;

    @Element(required = false)
    public String code;

    /**
     * Set from ExtendedApplication.pushToken by the no-arg constructor, and only when Xinge push
     * is enabled.
     */
    @Element(required = false)
    public String t_push_token;

    @Element(required = false)
    public String master_user;

    @Element(required = false)
    public String reference1;

    @Element(required = false)
    public String reference2;

    @Element(required = false)
    public String reference;

    @Element(required = false)
    public String product_id;

    @Element(required = false)
    public String underlying_product_id;

    @Element(required = false)
    public String c_order_no;

    @Element(required = false)
    public String ignore_otp;

    @Element(required = false)
    public String otp;

    @Element(required = false)
    public String mode;

    @Element(required = false)
    public String bs_flag;

    @Element(required = false)
    public String is_all_fund;

    @Element(required = false)
    public String fund_bs_flag;

    @Element(required = false)
    public String log_login_remark;

    @Element(required = false)
    public String price;

    @Element(required = false)
    public String contract_month;

    @Element(required = false)
    public String order_type;

    @Element(required = false)
    public String order_validity;

    @Element(required = false)
    public String order_expiry_date;

    @Element(required = false)
    public String qty;

    @Element(required = false)
    public String id_code;

    @Element(required = false)
    public String trigger_price;

    @Element(required = false)
    public String condition_code;

    @Element(required = false)
    public String stop_price;

    @Element(required = false)
    public String disable_notification;

    @Element(required = false)
    public String hold_release_condition;

    @Element(required = false)
    public String bond_update_price;

    @Element(required = false)
    public String bond_price;

    @Element(required = false)
    public String bond_update_qty;

    @Element(required = false)
    public String bond_qty;

    @Element(required = false)
    public String bond_bs_flag;

    @Element(required = false)
    public String bond_product_id;

    @Element(required = false)
    public String bond_order_ccy;

    @Element(required = false)
    public String fund_house_id;

    @Element(required = false)
    public String fund_buy_price;

    @Element(required = false)
    public String fund_buy_product_id;

    @Element(required = false)
    public String fund_order_ccy;

    @Element(required = false)
    public String fund_buy_dividend_class;

    @Element(required = false)
    public String fund_sell_product_id;

    @Element(required = false)
    public String fund_sell_qty;

    @Element(required = false)
    public String fund_sell_dividend_class;

    @Element(required = false)
    public String fund_switch_out_product_id;

    @Element(required = false)
    public String fund_switch_out_qty;

    @Element(required = false)
    public String fund_switch_in_product_id;

    @Element(required = false)
    public String fund_switch_in_dividend_class;

    @Element(required = false)
    public String switch_out_product_id;

    @Element(required = false)
    public String switch_in_product_id;

    @Element(required = false)
    public String alert_id;

    @Element(required = false)
    public String alert_type;

    @Element(required = false)
    public String alert_price;

    @Element(required = false)
    public String buy_product_id;

    @Element(required = false)
    public String sell_product_id;

    @Element(required = false)
    public String fund_switchin_order_no;

    @Element(required = false)
    public String fund_switchout_order_no;

    @Element(required = false)
    public String show_zero_qty;

    @Element(required = false)
    public String ccy;

    @Element(required = false)
    public String enabled_only;

    @Element(required = false)
    public String last_timestamp;

    @Element(required = false)
    public String from_trade_date;

    @Element(required = false)
    public String to_trade_date;

    @Element(required = false)
    public String is_init_subscription;

    @Element(required = false)
    public String order_recovery;

    @Element(required = false)
    public String result_only;

    @Element(required = false)
    public String otpDestination;

    @Element(required = false)
    public String product_code;

    @Element(required = false)
    public String site;

    @Element(required = false)
    public String statement_file_path;

    @Element(required = false)
    public String localized_name;

    @Element(required = false)
    public String name_lang;

    @Element(required = false)
    public String remark;

    @Element(required = false)
    public String check_validate_risk_level;

    @Element(required = false)
    public String amount;

    @Element(required = false)
    public String station;

    @Element(required = false)
    public String cash_tran_type;

    @Element(required = false)
    public String bank_acc_id;

    @Element(required = false)
    public String bank_code;

    @Element(required = false)
    public String bank_acc;

    @Element(required = false)
    public String client_name;

    @Element(required = false)
    public String bio;

    @Element(required = false)
    public String email;

    @Element(required = false)
    public String mobile;

    @Element(required = false)
    public String file_id;

    @Element(required = false)
    public String user;

    @Element(required = false)
    public String fund_checking;

    @Element(required = false)
    public String create_user;

    @Element(required = false)
    public String product_ids;

    @Element(required = false)
    public String dividend_class;

    @Element(required = false)
    public String agreement_code;

    @Element(required = false)
    public String generate_seq;

    @Element(required = false)
    public String id;

    @Element(required = false)
    public String host_id;

    @Element(required = false)
    public String internet_login_id;

    @Element(required = false)
    public String cacc_user_type;

    @Element(required = false)
    public String cacc_user_code;

    @Element(required = false)
    public String msg_tag;

    @Element(required = false)
    public String message_prompt;

    @Element(required = false)
    public String suppress_error;

    @Element(required = false)
    public String push_token;

    @Element(required = false)
    public String inject_ip_address;

    @Element(required = false)
    public String ip_address;

    @Element(required = false)
    public String notification_type;

    /**
     * The annotation applies to all three fields of this declaration, so each one becomes its own
     * optional element.
     */
    @Element(required = false)
    public String search_keyword, sorting /* OrderBy */, keyword /* Keywords */;

    @Element(required = false)
    public String client_session_id;

    /**
     * The no-arg constructor fills this from the application's defaultLanguageCode; the
     * one-argument constructor takes it from its caller.
     */
    @Element(required = false)
    public String api_server_index;

    // signing
    @Element(required = false)
    public String data_to_sign;
    @Element(required = false)
    public String eid_sign;
    @Element(required = false)
    public String eid_sn;
    @Element(required = false)
    public String eid_issuer_sn;
    @Element(required = false)
    public String eid_issuer;

    @Element(required = false)
    public String log_login;

    @Element(required = false)
    public String site_device_id;
    @Element(required = false)
    public String day_offset;

    @Element(required = false)
    public String pushDevice;

    /**
     * Filled only by the no-arg constructor when Xinge push is enabled, as a comma-separated list
     * of KEY=Y pairs.
     */
    @Element(required = false)
    public String push_mapping;

    @Element(required = false)
    public String auto_token;

    @Element(required = false)
    public String ay_e2e_session_id;

    @Element(required = false)
    public String account_key;

    @Element(required = false)
    public String RiskTolerance;
    @Element(required = false)
    public String PiAssessmentScore;
    @Element(required = false)
    public String RiskLevel;
    @Element(required = false)
    public String RawInvestStrategy;
    @Element(required = false)
    public String InvestmentStrategy;
    @Element(required = false)
    public String riskToleranceScore;
    @Element(required = false)
    public String knowledgeAndExperienceTotalScore;
    @Element(required = false)
    public String assetClassScore;
    @Element(required = false)
    public String productFamilyScore;
    @Element(required = false)
    public String exoticDerivativeScore;
    @Element(required = false)
    public String enable_approval_warning;

    @Element(required = false)
    public String order_no;

    @Element(required = false)
    public String enable_price_warning;

    @Element(required = false)
    public String MarketGroup;
    @Element(required = false)
    public String ProductFamily;
    @Element(required = false)
    public String AssetClass;
    @Element(required = false)
    public String ExoticDerivative;
    @Element(required = false)
    public String loan_ratio;
    @Element(required = false)
    public String receipt;
    @Element(required = false)
    public String receipt2;
    @Element(required = false)
    public String order_filter;
    @Element(required = false)
    public String cheque_no;
    @Element(required = false)
    public String deposit_method;
    @Element(required = false)
    public String settle_ccy;
    @Element(required = false)
    public String show_os_order;
    @Element(required = false)
    public String show_order_type;
    @Element(required = false)
    public String show_avail_limit_e;
    @Element(required = false)
    public String show_default_order_type;
    @Element(required = false)
    public String time_stamp;

    /**
     * A primitive int is never null, so unlike the String fields this element is always written,
     * as 0 when unset.
     */
    @Element(required = false)
    public int deposit_method_int;

    @Element(required = false)
    public String validate_id_code;

    @Element(required = false)
    public String internet_enabled;

    @Element(required = false)
    public String mobile_num;

    @Element(required = false)
    public String exchange_code;

    @Element(required = false)
    public String login_pwd_bypass;

    @Element(required = false)
    public String input_channel;

    @Element(required = false)
    public String require_price_entitlement;

    /**
     * Separate from a_type. a_type becomes the type attribute on message, while this becomes a
     * type child element, and both can be present at once.
     */
    @Element(required = false)
    public String type;

    @Element(required = false)
    public String close_time;

    @Element(required = false)
    public String counter_id;

    @Element(required = false)
    public String hkex_nominal;

    @Element(required = false)
    public String module_name;

    @Element(required = false)
    public String random_code;

    @Element(required = false)
    public String t1_session;

    /**
     * Fills the app, push, session and user fields from the application singletons. Each session
     * lookup sits in its own try block, so a failing lookup leaves only its own field null and the
     * rest still run.
     */
    public XMLRequestMessage() {
        AppSettings appSettings =  AppSettings.getInstance();
        int notificationSetting = appSettings.getPushNotificationSetting();
        // Without push enabled, t_push_token and push_mapping stay null and are left out of the
        // XML.
        if(ExtendedApplication.xingePushEnabled)
        {
            t_push_token = ExtendedApplication.pushToken;
            if(notificationSetting == 30) {
                push_mapping = "TRADE=Y,PALERT=Y,INBOX=Y";
            } else {
                push_mapping = "TRADE=Y,PALERT=Y,INBOX=Y";
            }
        }
        // app_id is set from ExtendedApplication.packageName whatever the push or session state.
        app_id = ExtendedApplication.packageName;
        a_msgnum = this.device_id + "_" + System.currentTimeMillis();
        if(ExtendedApplication.getInstance().sessionActive && ExtendedApplication.versionName != null)
            Cookie = ExtendedApplication.versionName;

        api_server_index = ExtendedApplication.getInstance().defaultLanguageCode;

        try {
            // user_code has no initializer, so it is null here and the condition comes down to the
            // session being inactive; the stored user code from SessionManager is then used.
            if(!ExtendedApplication.getInstance().sessionActive && (user_code == null || user_code.isEmpty())){
                user_code = SessionManager.getInstance().getUserCode();
            }
        }catch (Throwable e){
            e.printStackTrace();
        }

        try {
            // is_user_auth is only ever "Y" or null. A false result, a missing auth response or
            // any throwable leaves it null and omitted.
            if(SessionManager.getInstance().getClientAuthResponse().isUserAuth()){
                is_user_auth = "Y";
            }
        }catch (Throwable ignored){
        }

        try {
            // Any throwable while reading the user setting leaves client_session_id null.
            client_session_id =  SessionManager.getInstance().getUserSetting().SessionID;;
        }catch (Throwable ignored){
        }
    }
	
    /**
     * Skips every lookup made by the no-arg constructor, so app_id, the push, cookie, user and
     * session fields all stay null. Only the field initializers, the message number and the given
     * server index are set.
     */
    public XMLRequestMessage(String api_server_index) {
        a_msgnum = this.device_id + "_" + System.currentTimeMillis();
        this.api_server_index = api_server_index;
    }
}
