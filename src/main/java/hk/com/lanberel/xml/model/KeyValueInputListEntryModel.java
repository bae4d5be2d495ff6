/*
 * Holds one entry of a key/value input list as public fields. The key names the field, the type
 * says how the entry is shown, and the value, title and hidden value come with it. The string
 * constants give the type names and the key names for stock, fund and bond orders. newInstance
 * fills an entry and drops the hidden value for editable types.
 */
package hk.com.lanberel.xml.model;

public class KeyValueInputListEntryModel {

    /**
     * Entry types. An entry of type input or password is the editable kind, and newInstance never
     * gives it a hidden value.
     */
    public static final String TYPE_INPUT = "input";
    public static final String TYPE_PASSWORD = "password"; //treat it as input, but with masks
    public static final String TYPE_TEXT = "text";
    public static final String TYPE_HIDDEN = "hidden";

    /**
     * This is the same string as TYPE_PASSWORD, but it is used as a key name, not as an entry
     * type.
     */
    public static final String KEY_PASSWORD = "password";

    public static final String KEY_QTY = "qty";
    public static final String KEY_PRICE = "price";
    public static final String KEY_STOP_PRICE = "stop_price";
    public static final String KEY_ORDER_NO = "order_no";
    public static final String KEY_PRODUCT_CODE = "product_code";
    public static final String KEY_PRODUCT_NAME = "product_name";

    public static final String KEY_COUNTER_ID = "counter_id";
    public static final String KEY_CLIENT_ACC_CODE = "client_acc_code";

    public static final String KEY_EXCHANGE_CODE = "exchange_code";
    public static final String KEY_ORDER_VALIDITY = "order_validity";
    public static final String KEY_ORDER_TYPE = "order_type";
    public static final String KEY_CONTRACT_SIZE = "contract_size";
    public static final String KEY_ORDER_ACTION = "order_action";
    public static final String KEY_ORDER_EXPIRY_DATE = "order_expiry_date";

    public static final String KEY_HOLD_RELEASE_CONDITION = "hold_release_condition";
    public static final String KEY_TRIGGER_PRICE = "trigger_price";
    public static final String KEY_TOTAL_AMOUNT = "total_amount";

    public static final String KEY_CONDITION_CODE = "condition_code";
    public static final String KEY_CCY = "ccy";


    /**
     * FUND_ORDER_KEY_QTY is the same string as KEY_QTY, so a qty entry reads the same in stock
     * lists and fund lists.
     */
    public static final String FUND_ORDER_KEY_QTY = KEY_QTY;
    public static final String FUND_ORDER_KEY_FUND_CODDE = "fund_code";
    public static final String FUND_ORDER_KEY_FUND_NAME = "fund_name";
    public static final String FUND_ORDER_KEY_DIVIDEND_CLASS = "dividend_class";
    public static final String FUND_ORDER_KEY_CLIENT_RISK_LV = "client_risk_lv";
    public static final String FUND_ORDER_KEY_FUND_RISK_LV = "fund_risk_lv";
    public static final String FUND_ORDER_KEY_TRAILER_FEE = "trailer_fee";
    public static final String FUND_ORDER_KEY_REDEMPETION_FREE = "redempetion_free";
    public static final String FUND_ORDER_KEY_SUBSCRIPTION_FREE = "subscription_free";
    public static final String FUND_ORDER_KEY_FUND_HOUSE = "fund_house";
    public static final String FUND_ORDER_KEY_ORDER_AMOUNT = "order_amount";
    public static final String FUND_ORDER_KEY_DUMMY_BUY = "dummy buy";
    public static final String FUND_ORDER_KEY_DUMMY_SELL = "dummy sell";


    /**
     * The bond keys share qty, order_amount, dummy buy and dummy sell with the fund keys. A key
     * alone therefore cannot tell a bond entry from a fund entry; only the bond code, name and
     * issuer keys are bond-specific.
     */
    public static final String BOND_ORDER_KEY_QTY = KEY_QTY;
    public static final String BOND_ORDER_KEY_BOND_CODE = "bond_code";
    public static final String BOND_ORDER_KEY_BOND_NAME = "bond_name";
    public static final String BOND_ORDER_KEY_BOND_ISSUER = "bond_issuer";
    public static final String BOND_ORDER_KEY_ORDER_AMOUNT = "order_amount";
    public static final String BOND_ORDER_KEY_DUMMY_BUY = "dummy buy";
    public static final String BOND_ORDER_KEY_DUMMY_SELL = "dummy sell";


    public static final String KEY_T1_SESSION = "t1_session";
    public static final String KEY_BS_FLAG_ORDER = "bs_flag_order";
    public static final String KEY_BS_FLAG = "bs_flag";
    public static final String KEY_C_ORDER_NO = "c_order_no";

    /**
     * Builds an entry from the arguments as given, except for hidden. type must be non-null,
     * because equals is called on it.
     */
    public static KeyValueInputListEntryModel newInstance(String key,
                                                          String type,
                                                          String value,
                                                          String title,
                                                          String hidden) {
        KeyValueInputListEntryModel kvielm = new KeyValueInputListEntryModel();
        kvielm.key = key;
        kvielm.type = type;
        kvielm.value = value;
        kvielm.title = title;
        // For TYPE_INPUT or TYPE_PASSWORD the hidden argument is ignored and null is stored. For
        // any other type, such as text or hidden, the argument is kept as passed.
        if (kvielm.type.equals(KeyValueInputListEntryModel.TYPE_INPUT) || kvielm.type.equals(KeyValueInputListEntryModel.TYPE_PASSWORD))
            kvielm.hidden = null;
        else
            kvielm.hidden = hidden;
        return kvielm;
    }

    /**
     * The fields are public and never checked. An entry built without newInstance can therefore
     * hold any combination, including a hidden value on an input entry.
     */
    public String key;
    public String value;
    public String type;
    public String title;
    public String hidden;

}
